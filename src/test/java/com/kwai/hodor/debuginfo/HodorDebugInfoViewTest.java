/*
 * Checks HodorDebugInfoView: clicking a tab button shows that tab's panel and hides the other one,
 * and the add-worker button raises the Hodor singleton's max concurrent count by one and shows the
 * new value in the count text. Because the limit is read just before the click, the check holds
 * whatever value the shared singleton started with.
 */
package com.kwai.hodor.debuginfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.kwai.hodor.Hodor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.danmaku.ijk.media.player.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HodorDebugInfoViewTest {

    @Test
    public void tabsSwitchPagesAndWorkerButtonsChangeTheLimit() {
        HodorDebugInfoView view = new HodorDebugInfoView(RuntimeEnvironment.getApplication());
        View configPanel = view.findViewById(R.id.hodor_config_panel);
        View innerStatus = view.findViewById(R.id.hodor_debug_info_inner_status);

        view.findViewById(R.id.tab_btn_config_panel).performClick();
        assertEquals(View.VISIBLE, configPanel.getVisibility());
        assertEquals(View.GONE, innerStatus.getVisibility());

        // Hodor.instance() is process-wide, so the raised limit stays in place for any later code
        // in the same run.
        int before = Hodor.instance().getMaxConcurrentCount();
        view.findViewById(R.id.tv_add_thread_worker).performClick();
        assertEquals(before + 1, Hodor.instance().getMaxConcurrentCount());
        assertEquals(String.valueOf(before + 1),
                ((TextView) view.findViewById(R.id.tv_current_thread_worker_cnt)).getText().toString());

        view.findViewById(R.id.tab_btn_inner_status).performClick();
        assertEquals(View.GONE, configPanel.getVisibility());
        assertEquals(View.VISIBLE, innerStatus.getVisibility());
    }
}
