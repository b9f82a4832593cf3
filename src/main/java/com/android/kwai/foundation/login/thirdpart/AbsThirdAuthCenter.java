/*
 * Base for third-party auth centers that keeps the application context of the given context, not
 * the context itself, plus the IAuth code.
 */
package com.android.kwai.foundation.login.thirdpart;

import android.content.Context;

public abstract class AbsThirdAuthCenter<LOGIN_SUCCESS_RESULT,  LOGOUT_SUCCESS_RESULT>
    implements IThirdAuthCenter<LOGIN_SUCCESS_RESULT, LOGOUT_SUCCESS_RESULT> {
  protected Context mContext;
  protected int mAuth;


  public AbsThirdAuthCenter(Context context, int auth) {
    this.mContext = context.getApplicationContext();
    this.mAuth = auth;
  }
}
