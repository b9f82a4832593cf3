/*
 * Loads the logged-in user's profile for the profile screen and keeps the user-info view in step
 * with it. Each bind first shows a JSON copy cached in the "feed" prefs, then fetches from the
 * server through the profile service, binds that result and rewrites the cache. Listeners
 * registered on the event bus in onCreate and removed in onDestroy handle login, profile refresh,
 * like-count and post-count events, and answer title-bar state events with the user's name.
 * mProfileInfo holds the last bound profile and is shared by those handlers and the click
 * handling. Showing the page again, or resuming it while shown, reloads it.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import android.text.TextUtils;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileUserInfoViewProxy;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class ProfileUserInfoPresenter extends BasePresenter<xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileUserInfoViewProxy> {
    private static final String TAG = "ProfileUserInfoPresente";

    /**
     * Created once in the constructor from the presenter's context and used for every server
     * fetch.
     */
    private final IProfileService mProfileService;
    /**
     * Last profile bound to the view, from cache or server. It is null until the first bind, and
     * while null the like-count, post-count, title and edit-profile paths skip their work.
     */
    private ProfileBean.ProfileInfo mProfileInfo;
    /**
     * Set when a fetch starts and cleared only in the callback's onComplete, so refresh calls that
     * arrive while a fetch is running are dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Starts true and becomes false in onCreate; onHiddenChanged keeps it current, and onResume
     * reloads only while it is false.
     */
    private boolean isHidden = true;
    /**
     * Handle of the latest fetch, cancelled in onDestroy; each new fetch overwrites it.
     */
    private ICancelFeature mUserInfoCancel;

    public ProfileUserInfoPresenter(ProfileUserInfoViewProxy viewProxy) {
        super(viewProxy);
        mProfileService = RpcServiceHelper.createService(getContext(), IProfileService.class);
    }

    /**
     * The listeners are kept in final fields so that the same instances passed to register can
     * later be passed to unRegister.
     */
    private final IEventListener mLoginListener = (evt, data) -> onLoginEvent(evt, data);
    private final IEventListener mRefreshListener = (evt, data) -> onRefreshEvent(evt, data);
    private final IEventListener mDeleteUploadCacheFeedListener = (evt, data) -> onDeleteUploadCacheFeed(evt, data);
    private final IEventListener mTitleStateListener = (evt, data) -> onTitleStateEvent(evt, data);

    private boolean onLoginEvent(String evt, Object data) {
        // 登录成功刷新信息
        if ("EVENT_ON_LOGIN_SUCCESS".equals(evt)) {
            // The user ID is read at event time, so the fetch uses the account that just logged
            // in.
            String userId = LoginManager.SingletonHolder.getInstance().getUserId2();
            bindUserInfo(userId);
        }
        return false;
    }

    private boolean onRefreshEvent(String evt, Object data) {
        // 刷新信息
        if (evt.equals("EVENT_PROFILE_REFRESH")
            || evt.equals("EVENT_PROFILE_REFRESH_USER_INFO")) {
            String userId = LoginManager.SingletonHolder.getInstance().getUserId2();
            refreshUserInfo(userId);
        } else if (evt.equals("EVENT_PROFILE_REFRESH_USER_LIKE_INFO")) {
            // 刷新点赞数量
            int diff = ((int) data);
            L.d(TAG, "refreshUserLikeInfo() called with: diff = [" + diff + "]");
            // 个人信息还没有拉取到，不处理点赞数量
            if (mProfileInfo == null) {
                return false;
            }
            mProfileInfo.setLikeCount(mProfileInfo.getLikeCount() + diff);
            mView.setUserInfo(mProfileInfo);
        } else if (evt.equals("EVENT_PROFILE_REFRESH_USER_POST_INFO")) {
            // Re-renders the stored post count; the view adds locally cached uploads to it.
            refreshPostsCount();
        }
        return false;
    }

    private boolean onDeleteUploadCacheFeed(String evt, Object data) {
        // Any upload-cache deletion event re-renders the post count, which lowers the
        // cached-upload part of the total.
        refreshPostsCount();
        return false;
    }

    private boolean onTitleStateEvent(String evt, Object data) {
        // 用户信息标题栏状态更新
        if (evt.equals("EVENT_PROFILE_CHANGE_TITLE_STATE")) {
            // The payload is the Boolean from ProfileRefreshViewProxy, true once the header has
            // scrolled fully out of view. The name is then published as the title; in every other
            // case, including no profile yet, an empty title is published.
            if (mProfileInfo != null && ((boolean) data)) {
                EventPublish.publish("EVENT_PROFILE_CHANGE_TITLE_CONTENT", mProfileInfo.getName());
            } else {
                EventPublish.publish("EVENT_PROFILE_CHANGE_TITLE_CONTENT", "");
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
        EventPublish.register("EVENT_PROFILE_REFRESH", mRefreshListener);
        EventPublish.register("EVENT_PROFILE_REFRESH_USER_INFO", mRefreshListener);
        EventPublish.register("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", mRefreshListener);
        EventPublish.register("EVENT_PROFILE_REFRESH_USER_POST_INFO", mRefreshListener);
        EventPublish.register("EVENT_DELETE_UPLOAD_CACHE_FEED", mDeleteUploadCacheFeedListener);
        EventPublish.register("EVENT_PROFILE_CHANGE_TITLE_STATE", mTitleStateListener);
        // 创建后默认处于显示状态
        isHidden = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The field is updated before the branch so that onResume sees the new state.
        isHidden = hidden;
        L.d(TAG, "onHiddenChanged() called with: hidden = [" + hidden + "]");
        // Only the general refresh event is dropped while hidden; login, user-info, like, post,
        // upload-cache and title listeners stay registered.
        if (hidden) {
            // 切走时不需要初始化，事件监听直接 unRegister
            EventPublish.unRegister("EVENT_PROFILE_REFRESH", mRefreshListener);
        } else {
            // 切换回来即进行初始化操作
            EventPublish.register("EVENT_PROFILE_REFRESH", mRefreshListener);
            initSelfUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            // 处理下 fragment 从其他 Activity 或者 Fragment 返回时的刷新了
            initSelfUserInfo();
        }
    }

    /**
     * Entry point for showing or resuming the page. With no logged-in user it returns and the view
     * keeps whatever it showed before.
     */
    private void initSelfUserInfo() {
        L.d(TAG, "initSelfUserInfo() called");
        // 必须先登录
        if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            return;
        }

        String userId = LoginManager.SingletonHolder.getInstance().getUserId2();
        bindUserInfo(userId);
    }

    /**
     * The order matters: the cached profile gives instant content, and the server result then
     * replaces it. An empty or null user ID skips both steps.
     */
    private void bindUserInfo(String userId) {
        // 检查输入
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // 先读取缓存
        loadUserInfoFromCache(userId);

        // 然后刷新服务器数据
        refreshUserInfo(userId);
    }

    private void refreshUserInfo(String userId) {
        L.d(TAG, "refreshUserInfo() called with: userId = [" + userId + "]");
        // A second call while a fetch is running returns here. For example, a login event that
        // arrives during a fetch started by onResume does not start another fetch.
        if (isLoading) {
            return;
        }

        isLoading = true;

        mUserInfoCancel = mProfileService.fetchProfileUserInfo(userId, new IRpcService.Callback() {
            @Override
            public void onFailure(Exception var1, Object profileBean) {
                // A failure is only logged; the view keeps whatever profile, cached or earlier,
                // was already bound.
                L.d(TAG, "onFailure() called with: var1 = [" + var1 + "], profileBean = [" + profileBean + "]");
            }

            @Override
            public void onSuccess(Object data) {
                ProfileBean profileBean = (ProfileBean) data;
                L.d(TAG, "onSuccess() called with: var1 = [" + profileBean + "]");

                // This publish runs before the attachment check, so the login info is updated even
                // when the fragment has gone.
                if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
                    // 更新登录信息
                    EventPublish.publish("EVENT_PROFILE_EDIT_DONE_MODIFY_LOGIN_INFO", profileBean.getProfileInfo());
                }
                // 所在 Fragment 已不在界面上时不再绑定数据
                if (getAttachFragment() == null || !getAttachFragment().isAdded()) return;
                // The cache is written only after a result has been bound to an attached fragment,
                // so a detached fragment leaves the old cache entry in place.
                bindProfileInfoToView(profileBean.getProfileInfo());
                // notify cache data has refreshed.
                saveUserInfoToCache(profileBean.getProfileInfo(), userId);
            }

            @Override
            public void onComplete(boolean var1) {
                // isLoading is reset only here, so a new fetch can start once this callback has
                // run.
                isLoading = false;
            }
        });
    }

    /**
     * Reuses the count stored in mProfileInfo instead of fetching, because setPostsCount adds the
     * current upload-cache count itself.
     */
    private void refreshPostsCount() {
        // 个人信息还没有拉取到，不处理发布数量
        if (mProfileInfo == null) {
            return;
        }
        mView.setPostsCount(mProfileInfo.getPostsCount());
    }

    /**
     * A null profile also clears mProfileInfo, while the view keeps showing its previous content
     * because setUserInfo ignores null.
     */
    private void bindProfileInfoToView(ProfileBean.ProfileInfo profileInfo) {
        L.d(TAG, "bindProfileInfoToView() called with: profileInfo = [" + profileInfo + "]");
        mProfileInfo = profileInfo;
        mView.setUserInfo(mProfileInfo);
    }

    /*============================================ 缓存=======================================================*/
    private void loadUserInfoFromCache(String userId) {
        // Reads the "feed" prefs under "feed_cache_key_" + userId, e.g. "feed_cache_key_42"; the
        // key must match saveUserInfoToCache. Unparseable JSON is caught and the entry
        // removed, so later loads skip it until a new server result is saved.
        L.d(TAG, "loadUserInfoFormCache() called with: userId = [" + userId + "]");
        // hasn't cached yet.
        if (!SharedStorage.getApplyPrefs("feed")
            .contains("feed_cache_key_" + userId)) return;

        try {
            String json = SharedStorage.getApplyPrefs("feed")
                .getStringOrDefault("feed_cache_key_" + userId, null);
            if (!TextUtils.isEmpty(json)) {
                L.d(TAG, "loadUserInfoFormCache: loaded cache");
                TypeToken<ProfileBean.ProfileInfo> token = new TypeToken<ProfileBean.ProfileInfo>() {
                };
                Gson gson = new Gson();
                ProfileBean.ProfileInfo profileInfo = gson.fromJson(json, token.getType());
                bindProfileInfoToView(profileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // clear error.
            SharedStorage.getApplyPrefs("feed")
                .remove("feed_cache_key_" + userId);
        }
    }

    /**
     * Uses the same "feed" prefs and key format that loadUserInfoFromCache reads, replacing any
     * earlier entry for this user.
     */
    private void saveUserInfoToCache(ProfileBean.ProfileInfo profileInfo, String userId) {
        L.d(TAG, "saveUserInfoToCache() called with: profileBean = [" + profileInfo + "], userId = [" + userId + "]");
        Gson gson = new Gson();
        String data = gson.toJson(profileInfo);
        SharedStorage.getApplyPrefs("feed").putString("feed_cache_key_" + userId, data);
    }
    /*============================================ 缓存结束 ===================================================*/

    public void onViewClick(View v) {
        // Called by the four click handlers of ProfileUserInfoViewProxy, which pass the clicked
        // view; the action is chosen by its ID, and an avatar click does nothing.
        int id = v.getId();
        if (id == R.id.profile_edit_profile_btn) {
            // profile - edit profile
            KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction2("CLICK_EDIT_BUTTON")
                .log();
            // With no profile bound yet, a click on the edit button only logs the event.
            if (mProfileInfo != null) {
                // On Android the separator is "/", so this resolves to the bundled asset
                // profileEdit/profileEdit.html.
                String url = "file:///android_asset" + File.separator + "profileEdit" + File.separator + "profileEdit.html";
                KwaiWebViewActivity.WebViewParams params = new KwaiWebViewActivity.WebViewParams("");
                // The current profile is sent to the page as JSON under the "userInfo" key.
                Map<String, String> map = new HashMap<>();
                final Gson gson = new Gson();
                String json = gson.toJson(mProfileInfo);
                map.put("userInfo", json);
                KwaiWebViewActivity.launch(getContext(), url, params, map);
            }
        } else if (id == R.id.profile_avatar_iv) {
            // 点击了头像
        } else if (id == R.id.profile_user_following_count_tv) {
            // profile - following
            KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction2("CLICK_FOLLOWING")
                .log();
            // Opens the Flutter "follow" route; a fan-count click opens "fans" the same way.
            KwaiFlutterActivity.openRoute(getContext(), "follow");
        } else if (id == R.id.profile_user_fan_count_tv) {
            // profile - follower
            KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction2("CLICK_FOLLOWER")
                .log();
            KwaiFlutterActivity.openRoute(getContext(), "fans");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // UnRegister Event。
        EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginListener);
        EventPublish.unRegister("EVENT_PROFILE_REFRESH", mRefreshListener);
        EventPublish.unRegister("EVENT_PROFILE_REFRESH_USER_INFO", mRefreshListener);
        EventPublish.unRegister("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", mRefreshListener);
        EventPublish.unRegister("EVENT_PROFILE_REFRESH_USER_POST_INFO", mRefreshListener);
        EventPublish.unRegister("EVENT_DELETE_UPLOAD_CACHE_FEED", mDeleteUploadCacheFeedListener);
        EventPublish.unRegister("EVENT_PROFILE_CHANGE_TITLE_STATE", mTitleStateListener);
        // Cancels the fetch still in flight, if any; without a fetch the handle is null and this
        // step is skipped.
        if (mUserInfoCancel != null) {
            mUserInfoCancel.cancel();
        }
    }
}
