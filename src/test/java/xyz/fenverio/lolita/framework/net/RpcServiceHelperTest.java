/*
 * Exercises services built by RpcServiceHelper against the base URL taken from the lolita.base.url
 * system property. The order of steps matters. The infra token call is made first, while logged
 * out, and must fail. A third-party login then stores a LoginBean through LoginManager, and the
 * same call is repeated and must return a token for that user. The callback helper writes either
 * the data or the exception into one reference, so every step waits on the same non-null
 * condition.
 */
package xyz.fenverio.lolita.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.login.apis.ILoginService;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.services.apis.ImApiService;
import xyz.fenverio.lolita.framework.services.apis.bean.TokenBean;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class RpcServiceHelperTest {

    @Test
    public void callsGoToTheConfiguredHostWithTheSessionOfTheLoggedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(System.getProperty("lolita.base.url"), RpcServiceHelper.getBaseUrl());

        // logged out: the infra token call has no session to name and is refused
        AtomicReference<Object> refused = new AtomicReference<>();
        // With no saved login the request fails, so the callback stores an Exception instead of
        // data.
        RpcServiceHelper.createService(app, ImApiService.class).getInfraToken(callback(refused));
        AppTestApplication.waitFor(() -> refused.get() != null);
        assertTrue(refused.get() instanceof Exception);

        Map<String, Object> params = new HashMap<>();
        params.put("platform", "facebook");
        params.put("access_token", "fb-token-1");
        AtomicReference<Object> login = new AtomicReference<>();
        RpcServiceHelper.createService(app, ILoginService.class).postThirdPlatformLogin(params, callback(login));
        AppTestApplication.waitFor(() -> login.get() != null);
        LoginBean bean = (LoginBean) login.get();
        assertNotNull(bean.getToken());
        // The login type is stored before the bean is saved, so both are present when the next
        // request builds its common params.
        SharedStorage.getInstance().putInt("login_type_key", 1);
        LoginManager.SingletonHolder.getInstance().saveLoginBean(bean);

        // the common params now carry the session token
        AtomicReference<Object> token = new AtomicReference<>();
        RpcServiceHelper.createService(app, ImApiService.class).getInfraToken(callback(token));
        AppTestApplication.waitFor(() -> token.get() != null);
        TokenBean tokenBean = (TokenBean) token.get();
        // The token returned must name the same user id as the login, which shows the request
        // carried that user's session.
        assertEquals(bean.getUserInfo().getUserId(), tokenBean.getInfraToken().getUserId());
        assertNull(tokenBean.getErrorMessage());
    }

    @SuppressWarnings("unchecked")
    private static <T> IRpcService.Callback<T> callback(AtomicReference<Object> result) {
        return new IRpcService.CallbackAdapter<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFailure(Exception e, T data) {
                // The exception is stored in place of any data passed with it, so an instanceof
                // Exception check separates failure from success.
                result.set(e);
            }
        };
    }
}
