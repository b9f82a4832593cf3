/*
 * Drives a Flutter screen end to end under Robolectric. openRoute builds a run intent whose
 * "route" extra holds the route name followed by its query, and the activity is built from that
 * same intent. Its native view's channels are then called as Dart would call them. The call helper
 * folds a reply, an error or an unhandled method into one comparable value, so device params, an
 * unknown method and a native page launch can all be checked with plain equality.
 */
package xyz.fenverio.lolita.framework.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterNativeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class KwaiFlutterActivityTest {

    /** What the Dart side gets back from a channel call. */
    private static Object call(FlutterNativeView dart, String channel, String method, Object args) {
        // The helper reads answer as soon as invokeFromDart returns, so only a reply delivered
        // before that point is seen; any later reply leaves "no answer".
        AtomicReference<Object> answer = new AtomicReference<>("no answer");
        dart.invokeFromDart(channel, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.set(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // Errors become "error " plus the code, so code "E1" gives "error E1" and can be
                // compared against a string.
                answer.set("error " + code);
            }

            @Override
            public void notImplemented() {
                answer.set("not implemented");
            }
        });
        return answer.get();
    }

    @Test
    public void aRouteOpensAndItsChannelsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        KwaiFlutterActivity.openRoute(app, "notify", Collections.singletonMap("tab", "likes"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_RUN, intent.getAction());
        // The map {tab=likes} is appended to the route name as a query, giving "notify?tab=likes".
        assertEquals("notify?tab=likes", intent.getStringExtra("route"));

        KwaiFlutterActivity activity = Robolectric.buildActivity(KwaiFlutterActivity.class, intent).setup().get();
        FlutterNativeView dart = activity.getFlutterView().getFlutterNativeView();

        assertEquals(ScreenSize.getDeviceId(), call(dart, "common_param", "getDeviceId", null));
        // The common param map's "did" entry must equal the id that getDeviceId returns, so both
        // calls read the same device id.
        assertEquals(ScreenSize.getDeviceId(),
                ((Map<?, ?>) call(dart, "common_param", "getHttpCommonParam", null)).get("did"));
        assertEquals("not implemented", call(dart, "common_param", "getSomethingElse", null));

        Map<String, Object> param = new HashMap<>();
        param.put("url", "https://m.webapp.example/notice");
        Map<String, Object> args = new HashMap<>();
        args.put("route", "NativePageRoute.InnerWebView");
        args.put("param", param);
        // A known route answers true and hands param's url to a web view screen, which is read
        // from the activity's started-activity queue.
        assertEquals(true, call(dart, "android_page", "startPage", args));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getDataString().endsWith("https://m.webapp.example/notice"));

        // The same args are reused with only the route changed, so the notImplemented reply comes
        // from the unknown route and not from a missing param.
        args.put("route", "NativePageRoute.Unknown");
        assertEquals("not implemented", call(dart, "android_page", "startPage", args));
    }
}
