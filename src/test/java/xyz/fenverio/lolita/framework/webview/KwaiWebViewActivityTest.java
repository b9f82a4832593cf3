package xyz.fenverio.lolita.framework.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.webview.jsbridge.WebViewJsBridge;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class KwaiWebViewActivityTest {

    private static ShadowWebView open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        KwaiWebViewActivity.launch(app, url, "Help");
        Intent intent = shadowOf(app).getNextStartedActivity();
        KwaiWebViewActivity activity = Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup().get();
        KwaiWebView webView = activity.findViewById(R.id.webview_realview);
        return shadowOf(webView);
    }

    @Test
    public void anAppPageGetsTheCommonParamsAndABridgeThatAnswers() {
        ShadowWebView web = open("https://m.webapp.example/help?from=menu");

        Uri loaded = Uri.parse(web.getLastLoadedUrl());
        assertEquals("menu", loaded.getQueryParameter("from"));
        assertEquals(ScreenSize.getDeviceId(), loaded.getQueryParameter("did"));
        assertEquals("ar-EG", loaded.getQueryParameter("Accept-Language"));
        assertEquals(ScreenSize.getDeviceId(), web.getLastAdditionalHttpHeaders().get("did"));

        WebViewJsBridge bridge = (WebViewJsBridge) web.getJavascriptInterface("KwaiJsBridgeBiz");
        assertNotNull(bridge);
        assertFalse(bridge.isLogin());
        assertNull(bridge.getUserInfo());
        assertTrue(bridge.getSystemInfo().contains("\"did\":\"" + ScreenSize.getDeviceId() + "\""));

        LoginBean user = new Gson().fromJson(
                "{\"token\":\"t-1\",\"type\":1,\"userInfo\":{\"user_id\":\"1001\",\"name\":\"Mia\"}}", LoginBean.class);
        SharedStorage.getInstance().putInt("login_type_key", 1);
        LoginManager.SingletonHolder.getInstance().saveLoginBean(user);
        assertTrue(bridge.isLogin());
        assertEquals("1001", new Gson().fromJson(bridge.getUserInfo(), LoginBean.class).getUserInfo().getUserId());
    }

    @Test
    public void anOutsidePageGetsNeitherTheParamsNorTheBridge() {
        ShadowWebView web = open("https://other.example/page");

        Uri loaded = Uri.parse(web.getLastLoadedUrl());
        assertNull(loaded.getQueryParameter("did"));
        assertEquals("ar-EG", loaded.getQueryParameter("Accept-Language"));
        assertNull(web.getJavascriptInterface("KwaiJsBridgeBiz"));
    }

    @Test
    public void aPageWithAnUntrustedCertificateIsNotLoaded() {
        ShadowWebView web = open("https://m.webapp.example/help");
        boolean[] proceededCancelled = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceededCancelled[0] = true;
            }

            @Override
            public void cancel() {
                proceededCancelled[1] = true;
            }
        };
        SslCertificate certificate = new SslCertificate("m.webapp.example", "Other CA", new Date(), new Date());
        web.getWebViewClient().onReceivedSslError(null, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://m.webapp.example/help"));
        assertTrue(proceededCancelled[1]);
        assertFalse(proceededCancelled[0]);
    }

    @Test
    public void aLoadingThatThePageClosesAtOnceGoesAway() {
        ShadowWebView web = open("https://m.webapp.example/help");
        WebViewJsBridge bridge = (WebViewJsBridge) web.getJavascriptInterface("KwaiJsBridgeBiz");
        bridge.showLoading("Wait", true);
        bridge.closeLoading();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
    }
}
