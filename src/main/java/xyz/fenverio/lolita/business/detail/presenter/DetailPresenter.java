/*
 * Logs page show events for the feed detail screen across its lifecycle and manages a short-lived
 * loading dialog. onCreate logs the first show and stamps mCreateMills, onResume logs later
 * returns and restamps it, and onPause logs the time since the latest stamp. On Android M and
 * older, the dialog is shown in onCreate and dismissed 800 ms after each resume.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.LogManager;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public class DetailPresenter extends BasePresenter<DetailActivity> {
    private Feed mFeed;
    private int mTabId;
    private int mInnerPosition = -1;
    private String mSource; // 跳转来源 refer
    /**
     * Lets onResume skip the event for the first resume, since onCreate has already logged that
     * show.
     */
    private boolean isFirstResume = true;
    /**
     * Elapsed-realtime stamp of the latest create or non-first resume. onPause subtracts it to get
     * the time spent on the page.
     */
    private long mCreateMills;
    private ProgressDialogFragment mDialog;

    public DetailPresenter(DetailActivity detailActivity, Feed feed, int tabId, int innerPosition,
                           String source) {
        super(detailActivity);
        mFeed = feed;
        mTabId = tabId;
        mSource = source;
        mInnerPosition = innerPosition;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isFirstResume = true;
        mCreateMills = SystemClock.elapsedRealtime();

        mDialog = new ProgressDialogFragment();
        mDialog.dimBackground = true;

        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 286;
        if (!TextUtils.isEmpty(mSource)) {
            // With a non-empty source, params become the base params followed by &entry= and the
            // source. A null or empty source leaves that suffix off.
            urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId) + "&entry=" + mSource;
        } else {
            urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId);
        }
        urlPackage.url = "";
        KwaiEvent.getIns().legacy().showEvent().action(1).status(1).urlPackage(urlPackage)
                .referUrlPackage(urlPackage).referElementPackage(null).contentPackage(null).log();

        // The dialog is shown only on these API levels. On newer ones, dismissLoadingDialog finds
        // it not showing and does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "loading");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isFirstResume) {
            UrlPackage urlPackage = new UrlPackage();
            urlPackage.category = 1;
            urlPackage.page = 286;
            if (!TextUtils.isEmpty(mSource)) {
                urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId) + "&entry=" + mSource;
            } else {
                urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId);
            }
            urlPackage.url = "";
            KwaiEvent.getIns().legacy().showEvent().action(3).status(1).urlPackage(urlPackage)
                    .referUrlPackage(urlPackage).referElementPackage(null).contentPackage(null).log();
            // 更新时间
            mCreateMills = SystemClock.elapsedRealtime();
        }
        isFirstResume = false;

        // The Handler binds to the calling thread's looper, so the dismissal runs on that thread.
        // It is posted on every resume, and the null and isShowing checks make repeated posts
        // harmless.
        new Handler().postDelayed(() -> dismissLoadingDialog(), 800);
    }

    private void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The difference is cast to int. For example, a stamp at 10,000 ms and a pause at 25,000
        // ms gives 15,000. The refer packages here come from LogManager rather than from the
        // page's own package.
        int duration = (int) (SystemClock.elapsedRealtime() - mCreateMills);
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 286;
        if (!TextUtils.isEmpty(mSource)) {
            urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId) + "&entry=" + mSource;
        } else {
            urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId);
        }
        urlPackage.url = "";
        KwaiEvent.getIns().legacy().showEvent().timeCost(duration).action(2).status(1)
                .urlPackage(urlPackage).referUrlPackage(LogManager.getInstance().secondaryLogType)
                .referElementPackage(LogManager.getInstance().secondaryLogDetail).contentPackage(null).log();
    }
}
