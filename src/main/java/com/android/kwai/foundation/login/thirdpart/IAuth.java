/*
 * Integer codes for login methods, checked at compile time by @IntDef; source retention keeps the
 * annotation out of the runtime classes.
 */
package com.android.kwai.foundation.login.thirdpart;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({IAuth.EMAIL, IAuth.FACEBOOK,  IAuth.GOOGLE, IAuth.INSTAGRAM, IAuth.PHONE})
@Retention(RetentionPolicy.SOURCE)
public @interface IAuth {
  public final static int PHONE = 1;
  public final static int EMAIL = 2;
  public final static int FACEBOOK = 3;
  public final static int GOOGLE = 4;
  public final static int INSTAGRAM = 5;
}
