/*
 * Presenter for the home screen's tab bar: it swaps a feed fragment and a profile fragment in one
 * container, keeps the view's tab highlight in step, and logs show and click events. Switch
 * requests arrive from the view's tab clicks through onFeedTabSelected and onProfileTabSelected,
 * or as events published under "EVENT_REQUEST_PAGE_SWITCH". While the screen is paused, an
 * event-driven request is stored and replayed 100 ms after onResume. mCurrentFragmentTag is the
 * shared state: it decides whether a selection switches pages, whether a feed selection scrolls to
 * top instead, and which event onResume and onPause log. onCreate shows the feed and registers the
 * listener, and onDestroy unregisters the same listener.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.UserPackage;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.velbeno.gifshow.log.builder.stat.InfoBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;
import xyz.fenverio.lolita.business.main.launcher.log.EventTracker;
import xyz.fenverio.lolita.business.main.launcher.viewproxy.PageSwitcherViewProxy;
import xyz.fenverio.lolita.business.main.profile.ProfileFragment;

public class PageSwitcherPresenter extends BasePresenter<PageSwitcherViewProxy> {
    /**
     * Empty until the first switch. After that it holds "page_feed" or "page_profile", and
     * showFeedPage uses emptiness to recognise the first switch.
     */
    private String mCurrentFragmentTag = "";
    /**
     * Fragment now visible; switchFragment hides it before showing or adding the next one.
     */
    private Fragment mCurrentFragment;
    /**
     * One instance per tag, created in the constructor; used only when the FragmentManager has no
     * fragment with that tag yet.
     */
    private Map<String, BaseFragment> mFragmentMap = new HashMap<>();
    /**
     * Kept in a field so the instance passed to register is the same one passed to unRegister in
     * onDestroy.
     */
    private IEventListener<String> mPageSwitchListener = (event, param) -> handleSwitchRequest(event, param);
    /**
     * True between onResume and onPause, and false before the first onResume, so early events are
     * deferred.
     */
    private boolean isResume;
    /**
     * Deferred switch requests. It never holds more than one, because handleSwitchRequest clears
     * it first.
     */
    private List<Runnable> mPaddingSwitch = new ArrayList<>();

    /**
     * param is the target tag. Unknown tags and requests for the page already shown are ignored,
     * and it returns false in every case. Example: while paused, "page_profile" then "page_feed"
     * arrive, and only the feed request is left to replay.
     */
    private boolean handleSwitchRequest(String event, String param) {
        mPaddingSwitch.clear();
        if ("page_feed".equals(param)) {
            if (!mCurrentFragmentTag.equals(param)) {
                if (isResume) {
                    onFeedTabSelected();
                } else {
                    // The deferred runnable checks the tag again when it runs, because a tab click
                    // may reach the target page first.
                    mPaddingSwitch.add(() -> requestFeedPage(param));
                }
            }
        } else if ("page_profile".equals(param)) {
            if (!mCurrentFragmentTag.equals(param)) {
                if (isResume) {
                    onProfileTabSelected();
                } else {
                    mPaddingSwitch.add(() -> requestProfilePage(param));
                }
            }
        }
        return false;
    }

    private void requestProfilePage(String param) {
        if (!mCurrentFragmentTag.equals(param)) {
            onProfileTabSelected();
        }
    }

    private void requestFeedPage(String param) {
        if (!mCurrentFragmentTag.equals(param)) {
            onFeedTabSelected();
        }
    }

    public PageSwitcherPresenter(PageSwitcherViewProxy pageSwitcherViewProxy) {
        super(pageSwitcherViewProxy);
        // 初始化Map
        mFragmentMap.clear();
        mFragmentMap.put("page_feed", new LauncherFragment());
        mFragmentMap.put("page_profile", new ProfileFragment());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tag is still empty here, so this shows the feed page rather than publishing
        // scroll-to-top.
        onFeedTabSelected();
        EventPublish.register("EVENT_REQUEST_PAGE_SWITCH", mPageSwitchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Replays the deferred requests through a Handler on this thread's looper, 100 ms after
        // resume, and then empties the list so they are not run twice.
        List<Runnable> listenerListCopy = new ArrayList<>(mPaddingSwitch);
        if (!listenerListCopy.isEmpty()) {
            for (Runnable runnable : listenerListCopy) {
                new Handler().postDelayed(runnable, 100);
            }
            mPaddingSwitch.clear();
        }
        // Logs a show event for whichever page is visible when the screen comes back.
        if (TextUtils.equals(mCurrentFragmentTag, "page_feed")) {
            int curTabId = getCurrentTabId();
            InfoBuilder infoBuilder = new InfoBuilder();
            infoBuilder.page = 30225;
            infoBuilder.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", curTabId);
            KwaiEvent.getIns().legacy().showEvent().action(3).urlPackage(
                infoBuilder.build()).log();
        } else if (TextUtils.equals(mCurrentFragmentTag, "page_profile")) {
            ContentPackage contentPackage = new ContentPackage();
            contentPackage.userPackage = new UserPackage();
            contentPackage.userPackage.id = LoginManager.SingletonHolder.getInstance().getUserId2();
            KwaiEvent.getIns().legacy().showEvent().urlPackagePage(30210).action(
                3).contentPackage(contentPackage).log();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // requests from now on wait for onResume
        isResume = false;
        // Logs a final event for the visible page as the screen is paused.
        if (TextUtils.equals(mCurrentFragmentTag, "page_feed")) {
            EventTracker.logSingleFeedClick(getCurrentTabId());
        } else if (TextUtils.equals(mCurrentFragmentTag, "page_profile")) {
            EventTracker.logUserProfileShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_PAGE_SWITCH", mPageSwitchListener);
    }

    /**
     * If the manager already holds a fragment with this tag, the current one is hidden and that
     * one is shown. Otherwise the instance from mFragmentMap is added to the container. A tag
     * missing from both returns with no commit and no state change.
     */
    private void switchFragment(String fragmentTag) {
        // Requires the view's context to be a BaseActivity, otherwise the cast throws.
        FragmentManager fragmentManager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = mFragmentMap.get(fragmentTag);
            if (fragment == null) {
                return;
            }
            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }

            // Guard so the same instance is not added twice.
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.home_activity_fragment_container, fragment,
                    fragmentTag);
            }
        } else {
            if (mCurrentFragment != null) {
                fragmentTransaction.hide(mCurrentFragment);
            }
            fragmentTransaction.show(fragment);
        }

        // Tag and fragment are recorded before the commit, so they stay updated even if the catch
        // block below runs.
        mCurrentFragment = fragment;
        mCurrentFragmentTag = fragmentTag;
        fragmentTransaction.commit();
        try {
            // Applies the commit at once instead of waiting for the main loop. A failure is
            // logged, reported to the crash reporter and shown as a toast.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            L.e("PageSwitcherPresenter", "preloadPage: ", e);
            CrashReport.postCatchedException(new RuntimeException("switchPage:" + e.toString()));
            KwaiToast.info(getContext(), R.string.toast_server_error).show();
        }
    }

    /**
     * If the feed is already shown, it publishes a scroll-to-top event whose name ends in the tab
     * id, e.g. tab 5 gives "EVENT_REQUEST_FEED_SCROLL_TO_TOP5". In that case the view's highlight
     * is not touched here.
     */
    public final void onFeedTabSelected() {
        if (!"page_feed".equals(mCurrentFragmentTag)) {
            showFeedPage();
        } else {
            EventPublish.publish(
                "EVENT_REQUEST_FEED_SCROLL_TO_TOP" + String.valueOf(getCurrentTabId()));
        }
    }

    /**
     * Does nothing when the profile is already shown. Otherwise it logs, switches, and then
     * highlights the profile tab.
     */
    public final void onProfileTabSelected() {
        if (!"page_profile".equals(mCurrentFragmentTag)) {
            int curTabId = getCurrentTabId();
            ContentPackage contentPackage = new ContentPackage();
            contentPackage.userPackage = new UserPackage();
            contentPackage.userPackage.id = LoginManager.SingletonHolder.getInstance().getUserId2();
            KwaiEvent.getIns().legacy().showEvent().urlPackagePage(30210).action(
                1).contentPackage(contentPackage).log();
            EventTracker.logSingleFeedClick(curTabId);
            switchFragment("page_profile");
            mView.setProfileTabSelected();
        }
    }

    private void showFeedPage() {
        EventTracker.logSingleFeedShow(getCurrentTabId());
        // On the first switch the tag is empty, so no profile event is logged.
        if (!TextUtils.isEmpty(mCurrentFragmentTag)) {
            EventTracker.logUserProfileShow();
        }
        switchFragment("page_feed");
        mView.setMainTabSelected();
    }

    /**
     * Uses the in-memory "CACHE_CURRENT_TAB_ID" value, falling back to the prefs value, then to
     * Integer.MIN_VALUE when neither is set. The prefs value is read on every call because Java
     * evaluates the default argument first.
     */
    private static int getCurrentTabId() {
        return MemoryStorage.getInstance()
            .getOrDefault("CACHE_CURRENT_TAB_ID", SharedStorage
                .getApplyPrefs("sliding_tab").getIntOrDefault(
                    "tab_default_tab_id", Integer.MIN_VALUE));
    }

}
