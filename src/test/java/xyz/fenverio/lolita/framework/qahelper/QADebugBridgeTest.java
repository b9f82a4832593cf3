/*
 * Fakes the QA helper as a bound service so that HomeActivity can be driven through its lifecycle.
 * The stub records every notify call in calls, and the helper's click and long-click actions
 * arrive as broadcasts limited to the app's package. Each step is followed by idle so that
 * binding, dialogs and receivers queued on the main looper run before the asserts. The chosen Hi
 * option is kept in "hi_type", and the effect of a click is seen through the "app_link_info"
 * storage.
 */
package xyz.fenverio.lolita.framework.qahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.qahelper.QAServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

/**
 * With the QA helper app on the device, the home screen binds its service, shows its floating
 * button and runs the Hi action its button's clicks ask for, until home is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class QADebugBridgeTest {
    /**
     * Action of the bind intent the home screen sends. It is taken off Robolectric's unbindable
     * list and mapped to the stub below.
     */
    private static final String SERVICE = "android.kwai.qahelper.remoteService";

    @Test
    public void homeBindsTheQaHelperAndItsButtonRunsTheChosenHiAction() {
        Application app = RuntimeEnvironment.getApplication();
        // the QA helper app, installed on this device
        List<String> calls = new ArrayList<>();
        // Each callback appends a tag, so the order of calls can be compared as one list.
        QAServer.Stub helper = new QAServer.Stub() {
            @Override
            public void notifyClickWithData(String action) {
                calls.add("data:" + action);
            }

            @Override
            public void notifyClick() {
                calls.add("show");
            }

            @Override
            public void notifyLongClick() {
                calls.add("hide");
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        ((ShadowInstrumentation) Shadow.extract(ShadowInstrumentation.getInstrumentation())).getUnbindableActions().remove(SERVICE);
        // A bindService call with this action and package connects to the helper stub under the
        // given component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE).setPackage("android.kwai.qahelper"),
                new ComponentName("android.kwai.qahelper", "android.kwai.qahelper.QAService"), helper);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("is_from_push", false)).setup();
        idle();
        // On binding, home first passes its package name and then asks the button to show.
        assertEquals(List.of("data:" + app.getPackageName(), "show"), calls);

        // the helper's button is pressed long (the helper sends to the package it was given): the
        // Hi options; the second one is chosen
        app.sendBroadcast(new Intent("android.kwai.qahelper.LongClick.Action").setPackage(app.getPackageName()));
        idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second option, which is why "hi_type" must then be 1.
        options.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, SharedStorage.getInstance().getIntOrDefault("hi_type", -1));
        // a click runs it: the deep link ad is stored as if it had come in
        app.sendBroadcast(new Intent("android.kwai.qahelper.Click.Action").setPackage(app.getPackageName()));
        idle();
        assertEquals("lolita://home/hot?adPhotoId=1234567890123",
                SharedStorage.of("app_link_info").getStringOrDefault("app_link_data", null));

        // home gone: the button is hidden, the service unbound, and clicks run nothing
        SharedStorage.of("app_link_info").remove("app_link_data");
        // The stored link was cleared just before this, so the final null check shows that the
        // later click stored nothing.
        home.pause().stop().destroy();
        idle();
        assertEquals("hide", calls.get(calls.size() - 1));
        // Exactly one service connection is released when home is destroyed.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        app.sendBroadcast(new Intent("android.kwai.qahelper.Click.Action").setPackage(app.getPackageName()));
        idle();
        assertNull(SharedStorage.of("app_link_info").getStringOrDefault("app_link_data", null));
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
