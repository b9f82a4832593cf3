/*
 * Runs the A/B client end to end against a local backend from BackendServer. KwaiAB.init starts a
 * config fetch, and the test waits for it before checking an experiment that applies at once and
 * one that is deferred. It then sends a hand-written JSON answer through ABInterceptor on a
 * separate OkHttpClient and checks that later reads switch to that config. KwaiAB is static and
 * the "ab_test_file" prefs persist, so the test clears those prefs before it starts. tearDown
 * stops the backend after every run.
 */
package com.android.kwai.foundation.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import backend.BackendServer;

import com.android.kwai.foundation.R;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiABTest {

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so the next test can start its own backend.
        BackendServer.stop();
    }

    /** The app context, with ab_test_host_url set to the stand-in backend on this machine. */
    private static Context withAbHost(Application app, String host) {
        Resources appRes = app.getResources();
        // Copies the app Resources over the same assets and overrides only getString.
        // ab_test_host_url returns the given host, and every other id is delegated, so KwaiAB.init
        // reads the backend address without any resource overlay.
        Resources res = new Resources(appRes.getAssets(), appRes.getDisplayMetrics(), appRes.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.ab_test_host_url ? host : super.getString(id);
            }
        };
        // The wrapper hands out the overridden Resources and leaves every other call to the real
        // application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep, about ten seconds in all. Each round idles
        // the main looper so that callbacks posted there can run; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void readsGroupAndParamsOfFetchedAndInterceptedConfigs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the application to the context provider used by SharedStorage.getApplyPrefs, so it
        // must run before any prefs are touched.
        new cn.elnenia.android.lib.BaseApplication() {
        }.initContextProvider(app);
        // Clearing the stored config keeps a deferred experiment from an earlier run from already
        // being readable.
        SharedStorage.getApplyPrefs("ab_test_file").clear();
        String base = BackendServer.start();

        // The device and user ids are set before init, because init starts the fetch.
        KwaiAB.setDid("device-ab");
        KwaiAB.setUserId("user-ab");
        KwaiAB.init(withAbHost(app, base));

        // "now" experiments apply as soon as the config is fetched
        await(() -> KwaiAB.read("feed_card_style").getGroup() != null);
        ABReader cardStyle = KwaiAB.read("feed_card_style");
        // getGroup returns a boxed value, which the await above guarantees is non-null. For
        // example, group 0 expects style "plain" and any other group expects "rounded".
        int group = cardStyle.getGroup();
        assertEquals(group == 0 ? "plain" : "rounded", cardStyle.getParamString("style"));
        // The event map holds the group as a string, keyed by the experiment name.
        assertEquals(String.valueOf(group), KwaiAB.getEventMap().get("feed_card_style"));
        assertTrue(SharedStorage.getApplyPrefs("ab_test_file").getBoolean("ab_test_last_update_success"));
        // "next" experiments wait for the next start, which reads the stored config
        assertNull(KwaiAB.read("upload_hint").getGroup());
        // Rebuilds the readers from the stored config, as a fresh start would, so the deferred
        // experiment becomes visible.
        KwaiAB.prepareReader();
        ABReader uploadHint = KwaiAB.read("upload_hint");
        assertNotNull(uploadHint.getGroup());
        assertEquals(uploadHint.getGroup() == 1, uploadHint.getParamBoolean("show"));

        // any JSON answer with "experiments" updates the config, and the caller still gets the body
        String body = "{\"result\":1,\"experiments\":[{\"effective_type\":\"now\",\"name\":\"feed_card_style\","
                + "\"group\":7,\"params\":{\"style\":\"square\",\"size\":3}}]}";
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body));
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ABInterceptor()).build();
            // ABInterceptor must read the body to update the config and still pass it on
            // unchanged, so the caller sees the exact string that was enqueued.
            try (Response response = client.newCall(new Request.Builder().url(server.url("/rest/n/config/coldStart")).build()).execute()) {
                assertEquals(body, response.body().string());
            }
        }
        ABReader intercepted = KwaiAB.read("feed_card_style");
        assertTrue(intercepted.isGroup(7));
        assertEquals("square", intercepted.getParamString("style"));
        assertEquals(3, intercepted.getParamInt("size"));
        // An absent int param reads as -1.
        assertEquals(-1, intercepted.getParamInt("missing"));
        // An experiment with no config has no group, so isGroup(0) returns false instead of
        // throwing.
        assertFalse(KwaiAB.read("unknown").isGroup(0));
    }
}
