/*
 * Shows a debug overlay for Hodor. It inflates a root layout into itself, binds the two view
 * models to their sub-panels, then binds its own tab and switch views and shows the last chosen
 * page. After startTimer, refresh runs on the timer thread every 500 ms: it fills one shared
 * HodorDebugInfo from Hodor.instance() and posts render to the UI thread, which passes the data
 * only to the inner status view model. The selected page is held in a static field, so a new
 * instance opens on the tab chosen last. stopTimer cancels the Timer and ends its thread.
 */
package com.kwai.hodor.debuginfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kwai.hodor.Hodor;
import com.kwai.hodor.debuginfo.model.HodorDebugInfo;
import com.kwai.hodor.debuginfo.view_model.HodorConfigPanelViewModel;
import com.kwai.hodor.debuginfo.view_model.HodorInnerStatusViewModel;
import com.kwai.hodor.debuginfo.view_model.HodorViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.R;

public class HodorDebugInfoView extends FrameLayout {
    /**
     * Period between refreshes; the first refresh runs with no delay.
     */
    private static final int REFRESH_INTERVAL_MS = 500;

    /**
     * Non-null only while refreshing; set and cleared only inside the synchronized startTimer and
     * stopTimer.
     */
    Timer mTimer;
    View mRootView;
    Context mContext;


    @BindView(R.id.tv_hodor_switch)
    View mSwitchButton;
    @BindView(R.id.fl_hodor_content)
    ViewGroup mFlHodorContent;
    @BindView(R.id.tab_btn_inner_status)
    View mTabBtnInnerStatus;
    @BindView(R.id.tab_btn_config_panel)
    View mTabBtnConfigPanel;

    HodorConfigPanelViewModel mHodorConfigPanelViewModel = new HodorConfigPanelViewModel();
    HodorInnerStatusViewModel mHodorInnerStatusViewModel = new HodorInnerStatusViewModel();
    /**
     * The pages showPage toggles; each one is matched by its getPageType value.
     */
    List<HodorViewModel> mHodorViewModels = new ArrayList<HodorViewModel>();

    /**
     * Reused by every refresh: written on the timer thread by getDebugInfo and read on the UI
     * thread by render.
     */
    private HodorDebugInfo mHodorDebugInfo;


    public HodorDebugInfoView(Context context) {
        this(context, null);
    }

    public HodorDebugInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HodorDebugInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The list must be filled before showPage runs at the end of the constructor, because
        // showPage iterates it.
        mHodorViewModels.add(mHodorConfigPanelViewModel);
        mHodorViewModels.add(mHodorInnerStatusViewModel);
        mHodorDebugInfo = new HodorDebugInfo();


        mContext = context;
        // Passing this as root attaches the layout to this FrameLayout, and inflate then returns
        // this, so mRootView is the view itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.hodor_debug_info_root, this);
        mHodorConfigPanelViewModel.bind(mRootView.findViewById(R.id.hodor_config_panel));
        mHodorInnerStatusViewModel.bind(mRootView.findViewById(R.id.hodor_debug_info_inner_status));
        // Fills the @BindView fields; initViews and showPage use them, so this call has to come
        // before both.
        ButterKnife.bind(this, mRootView);
        initViews();
        showPage(mLastShowPageType);
    }

    // 1 = config panel, 2 = inner status
    private static int mLastShowPageType = 2;

    /**
     * Shows only the view model whose getPageType equals pageType and selects the matching tab.
     * For example, showPage(1) shows the config panel, whose getPageType returns 1, and calls
     * setShow(false) on the other model.
     */
    private void showPage(int pageType) {
        for (HodorViewModel hodorViewModel : mHodorViewModels) {
            hodorViewModel.setShow(hodorViewModel.getPageType() == pageType);
        }
        mLastShowPageType = pageType;

        mTabBtnConfigPanel.setSelected(pageType == 1);
        mTabBtnInnerStatus.setSelected(pageType == 2);
    }

    private void initViews() {
        mSwitchButton.setOnClickListener(v -> mFlHodorContent.setVisibility(mFlHodorContent.getVisibility() == VISIBLE ? GONE : VISIBLE));
        mTabBtnInnerStatus.setOnClickListener(v -> showPage(2));
        mTabBtnConfigPanel.setOnClickListener(v -> showPage(1));
    }

    /**
     * A second call while running returns without creating another Timer. The task runs refresh at
     * once, then every REFRESH_INTERVAL_MS on the Timer's own thread.
     */
    public synchronized void startTimer() {
        if (null != mTimer) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        }, 0, REFRESH_INTERVAL_MS);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is set to null and the next
     * startTimer creates a new one.
     */
    public synchronized void stopTimer() {
        if (null == mTimer) {
            return;
        }
        mTimer.cancel();
        mTimer = null;
    }

    private void refresh() {
        // Runs on the timer thread; getDebugInfo fills the shared object in place.
        Hodor.instance().getDebugInfo(mHodorDebugInfo);
        // Views may only be changed on the UI thread, so rendering is posted through the root
        // view.
        mRootView.post(() -> render(mHodorDebugInfo));
    }


    private void render(HodorDebugInfo hodorDebugInfo) {
        // Only the inner status page gets live data; the config panel is not refreshed here.
        mHodorInnerStatusViewModel.render(mContext, hodorDebugInfo);
    }
}
