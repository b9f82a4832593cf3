package com.android.kwai.foundation.login.thirdpart;

/**
 * The interface to manage the third login modules.
 */
public interface IThirdAuthCenter<LOGIN_SUCCESS_RESULT, LOGOUT_SUCCESS_RESULT> {
  /**
   * do the third login.
   *  @param callback
   */
  void login(AuthCallback<LOGIN_SUCCESS_RESULT> callback);
  /**
   * do the third logout.
   *  @param callback
   */
  void logout(AuthCallback<LOGOUT_SUCCESS_RESULT> callback);
  boolean isLogin();

  /**
   * T is LOGIN_SUCCESS_RESULT for login and LOGOUT_SUCCESS_RESULT for logout.
   */
  public interface AuthCallback<T> {
    void onSuccess(T result);
    void onFailed(Exception e);
    void onCancel();
  }
}
