/*
 * Sends the QA click broadcast to the app's own package and checks that only the click listeners
 * registered in QAListeners fire, each once, while the long-click listener stays at zero.
 */
package com.android.kwai.qahelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QAButtonClickReceiverTest {

    @Test
    public void clickBroadcastReachesTheClickListenersOnly() {
        // One-element arrays let the lambdas count while the locals stay effectively final.
        final int[] clicks = {0};
        final int[] longClicks = {0};
        ClickListener click = () -> clicks[0]++;
        LongClickListener longClick = () -> longClicks[0]++;
        QAListeners.addClickListener(click);
        QAListeners.addLongClickListener(longClick);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // setPackage keeps the broadcast inside this app. idle then delivers it to the
            // receiver on the main looper.
            app.sendBroadcast(new Intent("android.kwai.qahelper.Click.Action")
                    .setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, clicks[0]);
            assertEquals(0, longClicks[0]);
        } finally {
            // QAListeners is static, so listeners are removed in finally to keep them out of later
            // tests even when an assert fails.
            QAListeners.removeClickListener(click);
            QAListeners.removeLongClickListener(longClick);
        }
    }
}
