/*
 * Maps an IAuth code to a concrete third-party auth center.
 */
package com.android.kwai.foundation.login.thirdpart;

import android.content.Context;

import com.android.kwai.foundation.login.thirdpart.facebook.FacebookThirdAuthCenter;
import com.android.kwai.foundation.login.thirdpart.google.GoogleThirdAuthCenter;

public class AuthCenterFactory {
  private AuthCenterFactory() {}
  public static IThirdAuthCenter create(Context context, @IAuth int auth) {
    switch (auth) {
      case IAuth.FACEBOOK: {
        return new FacebookThirdAuthCenter(context, auth);
      }
      case IAuth.GOOGLE: {
        return new GoogleThirdAuthCenter(context, auth);
      }

      // PHONE, EMAIL and INSTAGRAM are valid IAuth codes with no center here, so create(ctx, 1)
      // throws "auth is wrong 1".
      default: {
        throw new IllegalArgumentException("auth is wrong " + auth);
      }
    }
  }
}
