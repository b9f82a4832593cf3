/*
 * Drives the profile's pull-to-refresh. refreshProfile publishes a profile-refresh event, logs a
 * pull-down click and, one second later, turns off the refresh indicator on the main thread. A
 * refresh also runs after the upload-success event, and whenever the page becomes visible while a
 * user is logged in.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileRefreshViewProxy;

public class ProfileRefreshPresenter extends BasePresenter<ProfileRefreshViewProxy> {

  private IEventListener mUploadEventListener = (s, o) -> onUploadFileSuccess(s, o);
  private Handler mUiHandler;
  public int mUserInfoHeight = 0;
  public boolean mOldTitleState = false;

  public ProfileRefreshPresenter(ProfileRefreshViewProxy view) {
    super(view);
    // A main-looper handler makes hideRefreshing touch the view on the UI thread even if
    // refreshProfile is called from another thread.
    mUiHandler = new Handler(Looper.getMainLooper());
  }

  private boolean onUploadFileSuccess(String eventName, Object data) {
    // Guards by name, so only the upload-success event triggers a refresh.
    if (eventName.equals("EVENT_UPLOAD_FILE_SUCCESS")) {
      refreshProfile();
    }
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if(hidden) {
      return;
    }
    if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
      refreshProfile();
    }
  }

  public final void refreshProfile() {
    EventPublish.publish("EVENT_PROFILE_REFRESH");
    // The indicator is cleared after a fixed 1000 ms, not when the refresh itself finishes.
    mUiHandler.postDelayed(this::hideRefreshing, 1000);

    FeedEventReporter.logPullDownClick();
  }

  private void hideRefreshing() {
    mView.mView.setRefreshing(false);
  }
}
