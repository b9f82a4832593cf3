/*
 * Shows the profile's not-logged-in view when no user is logged in and hides it otherwise,
 * checking on resume and each time the page becomes visible. It also listens for the
 * logout-success event and shows the view at once. The listener is registered on create and on
 * becoming visible, and removed when the page is hidden or destroyed.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileNotLoginViewProxy;

public class ProfileNotLoginPresenter extends
    BasePresenter<ProfileNotLoginViewProxy> {

  /**
   * Kept in a field so the same instance is passed to both register and unRegister.
   */
  private IEventListener mLogoutEventListener = (s, o) -> onLogoutSuccess(s, o);

  public ProfileNotLoginPresenter(ProfileNotLoginViewProxy view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
        mView.setVisible(false);
      } else {
        mView.setVisible(true);
      }
    } else {
      EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
      return;
    }
    // Reached only when the page is visible; it registers the listener again after the hidden
    // branch removed it.
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutEventListener);
  }

  private boolean onLogoutSuccess(String type, Object o) {
    mView.setVisible(true);
    return false;
  }

  public static void logoutUser() {
    LoginManager.SingletonHolder.getInstance().startLogin(0, null);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
      mView.setVisible(false);
    } else {
      mView.setVisible(true);
    }
  }
}
