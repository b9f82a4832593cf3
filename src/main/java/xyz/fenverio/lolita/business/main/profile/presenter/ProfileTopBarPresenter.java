/*
 * Keeps the profile top bar's title in step with text updates from two sources: direct
 * onTextChanged calls and the change-title event, whose data becomes the title. On logout it
 * removes two stored notification keys. On resume it clears the title when no user is logged in.
 * Both event listeners are registered in onCreate and removed in onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTopBarViewProxy;
import xyz.fenverio.lolita.framework.widge.topbar.listener.TextChangeListener;

public class ProfileTopBarPresenter extends
    BasePresenter<ProfileTopBarViewProxy> implements TextChangeListener {

  private UnConsumedEventListener mLogoutListener = new UnConsumedEventListener() {
    @Override
    public void onUnconsumedEvent(String type, Object o) {
      SharedStorage.getInstance().remove2("notify_profile_dot_clicked");
      SharedStorage.getInstance().remove2("notify_count");
    }
  };
  private IEventListener mOnTitleContentChangeListener =
      (s, o) -> onTitleContentChanged(s, o);

  public ProfileTopBarPresenter(ProfileTopBarViewProxy view) {
    super(view);
  }

  private boolean onTitleContentChanged(String eventName, Object data) {
    // The event data must be a String or null; any other type throws ClassCastException.
    mView.setTitle((String) data);
    return true;
  }

  @Override
  public final void onTextChanged(String text) {
    mView.setTitle(text);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutListener);
    EventPublish.register("EVENT_PROFILE_CHANGE_TITLE_CONTENT", mOnTitleContentChangeListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutListener);
    EventPublish.unRegister("EVENT_PROFILE_CHANGE_TITLE_CONTENT", mOnTitleContentChangeListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
      L.i("Profile", "登录");
    } else {
      L.i("Profile", "没登录");
      // An empty string blanks the title for a logged-out user.
      onTextChanged("");
    }
  }
}
