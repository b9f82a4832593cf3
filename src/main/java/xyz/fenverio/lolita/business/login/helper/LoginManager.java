/*
 * Holds the process-wide login session: a LoginBean mirrored as JSON in SharedStorage under
 * LOGIN_INFO_CACHE_KEY, plus the login type under login_type_key, which isLoggedIn and
 * logoutWithCallback switch on. Login for types 3 and 4 signs in through a third-party auth
 * center, then exchanges the platform token with postThirdPlatformLogin. Success saves the bean,
 * stores the type and publishes EVENT_ON_LOGIN_SUCCESS, which runs the action queued by
 * startLogin. Logout signs out of the platform, calls postLogout and wipes both storage keys. The
 * singleton starts with loginBean null, so loadLoginCache must run before memory reflects a stored
 * session.
 */
package xyz.fenverio.lolita.business.login.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.login.KwaiAuthCenter;
import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.android.kwai.foundation.login.thirdpart.facebook.FacebookLoginCallback;
import com.android.kwai.foundation.login.thirdpart.facebook.FacebookLogoutCallback;
import com.android.kwai.foundation.login.thirdpart.google.GoogleLoginCallback;
import com.android.kwai.foundation.login.thirdpart.google.GoogleLogoutCallback;
import com.android.kwai.foundation.network.IRpcService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.apis.ILoginService;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.services.apis.bean.InfraToken;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class LoginManager {
    /**
     * Actions to run after the next successful login. startLogin clears the list before adding, so
     * it holds at most one entry from that path.
     */
    private List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Runs every queued action when a login succeeds. Any exception is swallowed so one failing
     * action cannot stop the rest, and each entry is removed through the iterator, which avoids a
     * ConcurrentModificationException and leaves the list empty afterwards.
     */
    private IEventListener loginSuccessListener = (event, v) -> {
        if (event.equals("EVENT_ON_LOGIN_SUCCESS")) {
            Iterator<Runnable> iterator = pendingActions.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                try {
                    runnable.run();
                } catch (Exception ignored) {
                }
                iterator.remove();
            }
        }
        return false;
    };

    /**
     * After a profile edit, copies the new fields into the cached UserInfo and re-saves the bean,
     * so the JSON cache matches memory.
     */
    private IEventListener<ProfileBean.ProfileInfo> profileEditListener = (event, v) -> {
        if (event.equals("EVENT_PROFILE_EDIT_DONE_MODIFY_LOGIN_INFO")) {
            LoginBean loginBean = this.loginBean;
            if (loginBean != null && v != null) {
                loginBean.getUserInfo().update(v);
            }
            saveLoginBean(this.loginBean);
        }
        return false;
    };

    /**
     * Private so the only instance is the one SingletonHolder creates; both listeners are
     * registered when that instance is first built.
     */
    private LoginManager() {
        pendingActions.clear();
        EventPublish.register("EVENT_ON_LOGIN_SUCCESS", loginSuccessListener);
        EventPublish.register("EVENT_PROFILE_EDIT_DONE_MODIFY_LOGIN_INFO",
                profileEditListener);
    }

    /**
     * Current session, or null when logged out. It is public and shared, written by
     * loadLoginCache, saveLoginBean and clearLoginInfo.
     */
    public LoginBean loginBean;

    /**
     * Restores loginBean from the JSON cache. An empty cache leaves the current value untouched,
     * and malformed JSON sets it to null.
     */
    public final void loadLoginCache() {
        String loginData = SharedStorage.getInstance().getStringOrDefault("LOGIN_INFO_CACHE_KEY",
                "");
        if (!TextUtils.isEmpty(loginData)) {
            try {
                Gson gson = new Gson();
                loginBean = gson.fromJson(loginData, LoginBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                loginBean = null;
            }
        }
    }

    /**
     * Null when no session is cached; otherwise whatever infra token the bean holds, which may
     * itself be null.
     */
    public final InfraToken getInfraToken() {
        if (null == loginBean) return null;
        return loginBean.getInfraToken();
    }

    /**
     * Returns false without saving when isLoggedIn says no, and that check may itself wipe the
     * stored session.
     */
    public final boolean updateInfraToken(InfraToken token) {
        if (!isLoggedIn()) return false;

        loginBean.setInfraToken(token);
        saveLoginBean(loginBean);
        return true;
    }

    /**
     * Being logged in needs both a cached bean and a stored login type; a missing key reads as -1
     * and wipes the session. Type 1 trusts the cache. Types 3 and 4 also ask the matching
     * third-party auth center and wipe the session if it reports signed out. Any other stored type
     * throws. For example, a login reply with type 2 is stored as-is, and the next call then
     * throws IllegalArgumentException.
     */
    public final boolean isLoggedIn() {
        if (loginBean == null) return false;
        final int type = SharedStorage.getInstance().
                getIntOrDefault("login_type_key", -1);
        switch (type) {
            case -1:
                clearLoginInfo();
                return false;
            case 1:
                return true;
            case 3:
                // Index 3 is the same auth center the login path drives with Facebook callbacks,
                // so this checks that the platform session still exists.
                IThirdAuthCenter authCenter =
                        KwaiAuthCenter.getThirdCenter(ContextProvider.getContext(),
                                3);
                if (!authCenter.isLogin()) {
                    clearLoginInfo();
                }
                return authCenter.isLogin();
            case 4:
                authCenter = KwaiAuthCenter.getThirdCenter(ContextProvider.getContext(),
                        4);
                if (!authCenter.isLogin()) {
                    clearLoginInfo();
                }
                return authCenter.isLogin();
            default:
                throw new IllegalArgumentException("不支持的类型");
        }
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    public static final class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();

        public static LoginManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Result callback for login and logout. A user cancellation arrives as onFailure2 with a
     * CancelException, so callers can tell it apart by type.
     */
    public interface LoginCallback {
        void onSuccess2();

        void onFailure2(Exception e);
    }

    /**
     * Returns true when already logged in, so the caller proceeds itself; r is not run in that
     * case. Otherwise it opens the login screen, queues r to run after login succeeds, and returns
     * false.
     */
    public static boolean runIfLoggedIn(int from, Runnable r) {
        if (!SingletonHolder.getInstance().isLoggedIn()) {
            SingletonHolder.getInstance().startLogin(from, r);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces any earlier queued action: if a second login starts before the first succeeds, only
     * the newest r runs. A null r still opens the screen but queues nothing.
     */
    public final void startLogin(int from, final Runnable r) {
        pendingActions.clear();
        LoginActivity.start(ContextProvider.getContext(), from);
        if (r == null) return;
        pendingActions.add(r);
    }

    /**
     * from selects the route. 1 opens the mobile_phone_login screen, and callback is not invoked
     * here. 3 and 4 sign in with the Facebook or Google auth center and then exchange the platform
     * token with the server. Any other value throws IllegalArgumentException.
     */
    public final void login(final FragmentActivity activity,
                                            int from,
                                            final LoginCallback callback) {
        switch (from) {
            case 1:
                KwaiFlutterActivity.openRouteForResult(activity, "mobile_phone_login");
                break;
            case 3:
                final IThirdAuthCenter thirdCenterFacebook =
                        KwaiAuthCenter.getThirdCenter(activity, 3);
                thirdCenterFacebook.login(new FacebookLoginCallback() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        // A non-cancelable progress dialog blocks the activity while the token
                        // exchange runs; onComplete dismisses it.
                        final ProgressDialogFragment progressDialog =
                                new ProgressDialogFragment();
                        progressDialog.setCancelable(false);
                        progressDialog.show(activity.getSupportFragmentManager(),
                                "progress_dialog");
                        Map<String, Object> params = new HashMap<>();
                        params.put("platform", "facebook");
                        // access token string of the Facebook login result
                        params.put("access_token", loginResult.getAccessToken().getToken());

                        ILoginService loginService =
                                RpcServiceHelper.createService(
                                        activity, ILoginService.class);
                        loginService.postThirdPlatformLogin(params,
                                new IRpcService.Callback<LoginBean>() {

                                    @Override
                                    public void onComplete(boolean isCanceled) {
                                        // dismissAllowingStateLoss tolerates a reply that arrives
                                        // after the activity saved its state, where a plain
                                        // dismiss would throw.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismissAllowingStateLoss();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(LoginBean baseResult) {
                                        // The server's type is stored alongside the bean, so later
                                        // isLoggedIn and logout calls pick the path for this
                                        // login.
                                        SharedStorage.getInstance().putInt("login_type_key",
                                                baseResult.getType());
                                        saveLoginBean(baseResult);
                                        if (callback != null) {
                                            callback.onSuccess2();
                                        }
                                        // Published after onSuccess2 returns; this event triggers
                                        // the action queued in pendingActions.
                                        EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
                                    }

                                    @Override
                                    public void onFailure(Exception e, LoginBean errorBean) {
                                        // A server rejection also signs out of the platform, so
                                        // isLoggedIn will not later find a signed-in platform with
                                        // no session behind it.
                                        clearLoginInfo();
                                        thirdCenterFacebook.logout(null);
                                        if (callback != null) {
                                            callback.onFailure2(e);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailed(Exception error) {
                        // Platform sign-in failed, so any stale cached session is dropped before
                        // reporting.
                        clearLoginInfo();
                        if (callback != null) {
                            callback.onFailure2(error);
                        }
                    }

                    @Override
                    public void onCancel() {
                        clearLoginInfo();
                        if (callback != null) {
                            callback.onFailure2(new CancelException());
                        }
                    }
                });
                break;
            case 4:
                final IThirdAuthCenter thirdCenterGoogle =
                        KwaiAuthCenter.getThirdCenter(activity, 4);
                thirdCenterGoogle.login(new GoogleLoginCallback() {
                    @Override
                    public void onSuccess(GoogleSignInAccount signInAccount) {
                        final ProgressDialogFragment progressDialog =
                                new ProgressDialogFragment();
                        progressDialog.setCancelable(false);
                        progressDialog.show(activity.getSupportFragmentManager(),
                                "progress_dialog");
                        Map<String, Object> params = new HashMap<>();
                        params.put("platform", "google");
                        // Google sends its ID token under the same access_token key that the
                        // Facebook branch uses.
                        params.put("access_token", signInAccount.getIdToken());

                        ILoginService loginService =
                                RpcServiceHelper.createService(
                                        activity, ILoginService.class);
                        loginService.postThirdPlatformLogin(params,
                                new IRpcService.Callback<LoginBean>() {

                                    @Override
                                    public void onComplete(boolean isCanceled) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismissAllowingStateLoss();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(LoginBean baseResult) {
                                        SharedStorage.getInstance().putInt("login_type_key",
                                                baseResult.getType());
                                        saveLoginBean(baseResult);
                                        if (callback != null) {
                                            callback.onSuccess2();
                                        }
                                        EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
                                    }

                                    @Override
                                    public void onFailure(Exception e, LoginBean errorBean) {
                                        // Same rollback as the Facebook branch: local state is
                                        // wiped and the platform is signed out.
                                        clearLoginInfo();
                                        thirdCenterGoogle.logout(null);
                                        if (callback != null) {
                                            callback.onFailure2(e);
                                        }

                                    }
                                });
                    }

                    @Override
                    public void onFailed(Exception error) {
                        clearLoginInfo();
                        if (callback != null) {
                            callback.onFailure2(error);
                        }

                    }

                    @Override
                    public void onCancel() {
                        clearLoginInfo();
                        if (callback != null) {
                            callback.onFailure2(new CancelException());
                        }

                    }
                });
                break;
            default:
                throw new IllegalArgumentException("不支持的类型");
        }
    }

    /**
     * Returns an empty string rather than null when logged out, though the bean's own token may
     * still be null.
     */
    public final String getToken() {
        if (null != loginBean) {
            return loginBean.getToken();
        }

        return "";
    }

    /**
     * Returns an empty string when there is no bean or no userInfo, so callers need no null check.
     */
    public final String getUserId2() {
        if (null != loginBean &&
                null != loginBean.getUserInfo()) {
            return loginBean.getUserInfo().getUserId();
        }

        return "";
    }

    /**
     * Starts the asynchronous logout, then clears local state at once without waiting for any
     * reply.
     */
    public final void logout2() {
        logoutWithCallback(null);
        clearLoginInfo();
    }

    /**
     * Chooses the logout path from the stored login type. -1 only clears local state, with no
     * callback or event. 1 calls the server and clears only on its success. 3 and 4 sign out of
     * the platform first, then send postLogout without waiting and clear locally. Failures and
     * cancellations leave the session intact, and unknown types throw IllegalArgumentException.
     */
    public final void logoutWithCallback(final LoginCallback callback) {
        final int mode = SharedStorage.getInstance().
                getIntOrDefault("login_type_key", -1);
        switch (mode) {
            case -1:
                clearLoginInfo();
                break;
            case 1:
                postLogout2(ContextProvider.getContext(),
                        new IRpcService.Callback<BizBaseBean>() {

                            @Override
                            public void onComplete(boolean isCanceled) {

                            }

                            @Override
                            public void onSuccess(BizBaseBean baseResult) {
                                clearLoginInfo();
                                if (callback != null) {
                                    callback.onSuccess2();
                                }
                                EventPublish.publish("EVENT_ON_LOGOUT_SUCCESS");
                            }

                            @Override
                            public void onFailure(Exception e, BizBaseBean errorBean) {
                                if (callback != null) {
                                    callback.onFailure2(e);
                                }
                            }
                        });
                break;
            case 3: {
                IThirdAuthCenter authCenter =
                        KwaiAuthCenter.getThirdCenter(ContextProvider.getContext(),
                                3);
                authCenter.logout(new FacebookLogoutCallback() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The server logout is sent with a null callback, and local state is
                        // cleared right away rather than after its reply.
                        postLogout2(ContextProvider.getContext(), null);
                        clearLoginInfo();
                        if (callback != null) {
                            callback.onSuccess2();
                        }
                        EventPublish.publish("EVENT_ON_LOGOUT_SUCCESS");
                    }

                    @Override
                    public void onFailed(Exception error) {
                        if (callback != null) {
                            callback.onFailure2(error);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onFailure2(new CancelException());
                        }
                    }
                });
                break;
            }
            case 4: {
                IThirdAuthCenter authCenter = KwaiAuthCenter.getThirdCenter(ContextProvider.getContext(),
                        4);
                authCenter.logout(new GoogleLogoutCallback() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        postLogout2(ContextProvider.getContext(), null);
                        clearLoginInfo();
                        if (callback != null) {
                            callback.onSuccess2();
                        }
                        EventPublish.publish("EVENT_ON_LOGOUT_SUCCESS");
                    }

                    @Override
                    public void onFailed(Exception error) {
                        if (callback != null) {
                            callback.onFailure2(error);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onFailure2(new CancelException());
                        }
                    }
                });
                break;
            }
            default:
                throw new IllegalArgumentException("不支持的类型");
        }
    }

    /**
     * Static so it needs no instance; it creates a new service object on each call.
     */
    static void postLogout2(
            Context context, IRpcService.Callback<BizBaseBean> callback) {
        ILoginService logoutService = RpcServiceHelper.createService(context, ILoginService.class);
        logoutService.postLogout(callback);
    }

    /**
     * Writes the JSON first, then swaps the in-memory bean, then tags crash reports and analytics
     * with the user id. Exceptions are printed and swallowed. With a null bean, Gson writes the
     * text null, loginBean becomes null, and the user-id step throws and is swallowed.
     * loadLoginCache later reads that text back as a null bean.
     */
    public final void saveLoginBean(LoginBean loginBean) {
        try {
            Gson gson = new Gson();
            String loginData = gson.toJson(loginBean);
            SharedStorage.getInstance().putString("LOGIN_INFO_CACHE_KEY", loginData);
            this.loginBean = loginBean;
            CrashReport.setUserId(loginBean.getUserInfo().getUserId());
            KwaiEvent.getIns().setUserId(loginBean.getUserInfo().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both storage keys and drops the in-memory bean. It does not sign out of any platform
     * or contact the server.
     */
    public final void clearLoginInfo() {
        SharedStorage.getInstance().remove("login_type_key");
        SharedStorage.getInstance().remove("LOGIN_INFO_CACHE_KEY");
        loginBean = null;
    }

    /**
     * Refreshes only while isLoggedIn holds. On success the returned bean's type and contents
     * replace the stored ones, and every result is also passed through loginCallbackAdapter.
     */
    public final void refreshToken2() {
        final IRpcService.Callback<LoginBean> loginCallbackAdapter = new IRpcService.Callback<LoginBean>() {

            @Override
            public void onComplete(boolean b) {

            }

            @Override
            public void onSuccess(LoginBean res) {
                LoginCallback callback = null;
                if (callback != null) {
                    callback.onSuccess2();
                }
            }

            @Override
            public void onFailure(Exception e, LoginBean res) {
                LoginCallback callback = null;
                if (callback != null) {
                    callback.onFailure2(e);
                }
            }
        };

        // isLoggedIn may wipe the session here; in that case no request is sent.
        if (isLoggedIn()) {
            Context context = ContextProvider.getContext();
            IRpcService.Callback<LoginBean> refreshTokenCallback = new IRpcService.Callback<LoginBean>() {
                @Override
                public void onSuccess(LoginBean res) {
                    SharedStorage.getInstance().putInt(
                            "login_type_key", res.getType());
                    saveLoginBean(res);

                    if (loginCallbackAdapter != null) {
                        loginCallbackAdapter.onSuccess(res);
                    }
                }

                @Override
                public void onFailure(Exception e, LoginBean res) {
                    if (loginCallbackAdapter != null) {
                        loginCallbackAdapter.onFailure(e, res);
                    }
                }

                @Override
                public void onComplete(boolean isCanceled) {
                    if (loginCallbackAdapter != null) {
                        loginCallbackAdapter.onComplete(isCanceled);
                    }
                }
            };
            RpcServiceHelper.createService(context, ILoginService.class)
                    .refreshToken(null, refreshTokenCallback);
        }
    }
}
