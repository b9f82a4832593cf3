/*
 * Static entry points that take a context, activity or support fragment plus an IAuth code and
 * return AuthCenterFactory's result. Each overload only forwards, so an unsupported code throws
 * from the factory.
 */
package com.android.kwai.foundation.login;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.kwai.foundation.login.thirdpart.AuthCenterFactory;
import com.android.kwai.foundation.login.thirdpart.IAuth;
import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;

public final class KwaiAuthCenter {
  private KwaiAuthCenter() {}

  /**
   * 获取第三方的实例
   * @param context
   * @param auth
   * @return
   */
  public static IThirdAuthCenter getThirdCenter(Context context, @IAuth int auth) {
    return AuthCenterFactory.create(context, auth);
  }

  /**
   * 获取第三方的实例
   * @param activity
   * @param auth
   * @return
   */
  public static IThirdAuthCenter getThirdCenter(Activity activity, @IAuth int auth) {
    return AuthCenterFactory.create(activity, auth);
  }

  /**
   * 获取第三方的实例
   * @param fm
   * @param auth
   * @return
   */
  public static IThirdAuthCenter getThirdCenter(Fragment fm, @IAuth int auth) {
    // When the fragment is not attached, getActivity returns null and that null is what reaches
    // the factory.
    return AuthCenterFactory.create(fm.getActivity(), auth);
  }


}
