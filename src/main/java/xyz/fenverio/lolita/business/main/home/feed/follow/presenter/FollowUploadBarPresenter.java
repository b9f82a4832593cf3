/*
 * Drives a bar above the follow feed that mirrors a background upload: the cover image, a percent
 * label with a progress bar, a success view or an error view. Upload events arrive through
 * EventPublish (registered in onCreate, unregistered in onDestroy) and all go to
 * handleUploadEvent. onResume instead rebuilds the bar from UploadService state, and saved
 * instance state carries the error flag, progress and label across recreation. Whenever the bar is
 * shown, the list in FollowRecyclerPresenter is pushed down by the bar's height; when it is
 * hidden, the list is moved back to zero.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowUploadBarViewProxy;
import xyz.fenverio.lolita.business.upload.service.FloatHolder;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.framework.data.CountFormatter;

/**
 * 关注流 正在上传 Container
 */
public class FollowUploadBarPresenter extends BasePresenter<FollowUploadBarViewProxy> {

    /**
     * Main-looper handler used only for the delayed hide after success; every upload event clears
     * it so an older timer cannot hide the bar during a newer upload.
     */
    private Handler mDelayHandler = new Handler(Looper.getMainLooper());

    private FollowRecyclerPresenter mRecyclerPresenter;

    /**
     * Pattern "0" with US symbols prints a whole number with ASCII digits on any locale, so 42.6
     * becomes "43".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0",
            new DecimalFormatSymbols(Locale.US));

    /**
     * Kept in one field so the exact instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private IEventListener<Object> mUploadIEventListener = this::handleUploadEvent;

    public FollowUploadBarPresenter(FollowUploadBarViewProxy viewProxy,
            FollowRecyclerPresenter recyclerPresenter) {
        super(viewProxy);
        mRecyclerPresenter = recyclerPresenter;
    }

    /**
     * Each branch changes the list offset only when bar visibility actually flips, so repeated
     * progress events do not move the list again; BEGIN is the only show path that animates.
     */
    private boolean handleUploadEvent(String event, Object data) {
        mDelayHandler.removeCallbacksAndMessages(null);
        switch (event) {
            case "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY":
                if (mView.isBarVisible()) {
                    mView.setBarVisible(false);
                    updateListPadding(true);
                }
                break;
            case "EVENT_UPLOAD_FILE_BEGIN":
                // For BEGIN the payload is the local cover path; any other type makes this cast
                // throw.
                String localCover = (String) data;
                if (!mView.isBarVisible()) {
                    mView.setBarVisible(true);
                    updateRecyclerPadding(true);
                }
                // Starts each upload from an empty bar and a "0%" label before any progress event
                // arrives.
                mView.mSmoothProgressBar.resetProgress();
                mView.showProgress();
                mView.setUploadingText(CountFormatter.getString(getContext(),
                        R.string.upload_progress_msg, mDecimalFormat.format(0) + "%"));
                mView.loadImage(Uri.fromFile(new File(localCover)));
                break;
            case "EVENT_UPLOAD_FILE_SUCCESS":
                if (!mView.isBarVisible()) {
                    mView.setBarVisible(true);
                    updateRecyclerPadding(false);
                }
                mView.mProgressRoot.setVisibility(View.GONE);
                mView.mSuccessRoot.setVisibility(View.VISIBLE);
                mView.mErrorRoot.setVisibility(View.GONE);
                // Hides the bar after 3000 ms unless another upload event arrives first and
                // cancels it.
                mDelayHandler.postDelayed(FollowUploadBarPresenter.this::hideBar,
                        TimeUnit.SECONDS.toMillis(3));
                break;
            case "EVENT_UPLOAD_FILE_PROGRESS_CHANGE":
                if (!mView.isBarVisible()) {
                    mView.setBarVisible(true);
                    updateRecyclerPadding(false);
                }
                // The same ratio drives both the label and the bar, so 57.4 shows "57%".
                FloatHolder floatHolder = (FloatHolder) data;
                mView.setUploadingText(CountFormatter.getString(getContext(), R.string.upload_progress_msg,
                        mDecimalFormat.format(floatHolder.ratio) + "%"));
                mView.setProgress(floatHolder.ratio);
                break;
            case "EVENT_UPLOAD_FILE_FAILURE":
                if (!mView.isBarVisible()) {
                    mView.setBarVisible(true);
                    updateRecyclerPadding(false);
                }
                mView.showError();
                break;
            default:
                break;
        }
        return false;
    }
    private void hideBar() {
        mView.setBarVisible(false);
        updateListPadding(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The error flag is read from UploadService, while progress and label are copied from the
        // views as currently shown.
        outState.putBoolean("UPLOADING_BAR_IN_ERROR", UploadService.hasErrorCache());
        outState.putFloat("UPLOADING_BAR_PROGRESS", mView.mSmoothProgressBar.getProgress());
        outState.putString("UPLOADING_BAR_PROGRESS_TEXT",
                mView.mUploadingText.getText().toString());
    }


    @Override
    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
        super.onRestoreSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isError = savedInstanceState.getBoolean("UPLOADING_BAR_IN_ERROR");
            // The bar comes back if an upload is still running or was in error when state was
            // saved.
            mView.setBarVisible(UploadService.isUploading() || isError);
            if (mView.isBarVisible()) {
                // Deferred with post so the work runs after the view is laid out;
                // updateRecyclerPadding reads the bar's measured height.
                mView.getAndroidView().post(
                        () -> restoreUploadState(isError, savedInstanceState));
            }
        }
    }

    private void restoreUploadState(boolean isError, Bundle savedInstanceState) {
        // Cover path is looked up in MemoryStorage; the empty default skips image loading.
        String coverPath = MemoryStorage.getInstance()
                .getOrDefault("CACHE_UPLOADING_COVER_PATH", "");
        if (!TextUtils.isEmpty(coverPath)) {
            mView.loadImage(Uri.fromFile(new File(coverPath)));
        }
        if (isError) {
            mView.showError();
        } else {
            mView.showProgress();
            // Only the non-error branch uses the saved progress and label; the error view ignores
            // them.
            float progress = savedInstanceState.getFloat("UPLOADING_BAR_PROGRESS");
            String progressText = savedInstanceState.getString("UPLOADING_BAR_PROGRESS_TEXT");
            mView.setUploadingText(progressText);
            mView.setProgress(progress);
        }
        updateRecyclerPadding(true);
    }

    /**
     * Shifts the list by the bar height minus the decoration offset and moves the shadow by that
     * offset: a 120 px bar with a 20 px offset gives a 100 px list shift and a 20 px shadow shift.
     */
    private void updateRecyclerPadding(boolean animation) {
        mRecyclerPresenter.translateList(
                mView.getAndroidView().getMeasuredHeight() - mRecyclerPresenter
                        .getDecorationOffset(), animation);
        mRecyclerPresenter.setShadowTranslateY(mRecyclerPresenter.getDecorationOffset());
    }

    /**
     * Undoes updateRecyclerPadding by returning both the list and the shadow to zero.
     */
    public final void updateListPadding(boolean animation) {
        mRecyclerPresenter.translateList(0, animation);
        mRecyclerPresenter.setShadowTranslateY(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Exactly the five events that handleUploadEvent switches on; each has a matching
        // unRegister in onDestroy.
        EventPublish.register("EVENT_UPLOAD_FILE_PROGRESS_CHANGE", mUploadIEventListener);
        EventPublish.register("EVENT_UPLOAD_FILE_BEGIN", mUploadIEventListener);
        EventPublish.register("EVENT_UPLOAD_FILE_SUCCESS", mUploadIEventListener);
        EventPublish.register("EVENT_UPLOAD_FILE_FAILURE", mUploadIEventListener);
        EventPublish.register("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY", mUploadIEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A running upload takes precedence over a cached error; with neither, the bar is hidden.
        if (UploadService.isUploading()) {
            String coverPath = MemoryStorage.getInstance()
                    .getOrDefault("CACHE_UPLOADING_COVER_PATH", "");
            mView.setBarVisible(true);
            mView.showProgress();
            if (!TextUtils.isEmpty(coverPath)) {
                mView.loadImage(Uri.fromFile(new File(coverPath)));
            }
            // Deferred like restoreUploadState so the list shift uses the bar's measured height.
            mView.getAndroidView().post(this::updateBarUploading);
        } else if (UploadService.hasErrorCache()) {
            mView.setBarVisible(true);
            mView.showError();
            // In the error case the cover comes from UploadService, not from the MemoryStorage
            // key.
            String localCover = UploadService.getErrorCoverPath();
            if (!TextUtils.isEmpty(localCover)) {
                mView.loadImage(Uri.fromFile(new File(localCover)));
            }
            mView.getAndroidView().post(this::updateBarError);
        } else {
            mView.setBarVisible(false);
            // Not animated, since this runs on every resume.
            updateListPadding(false);
        }
    }

    private void updateBarUploading() {
        updateRecyclerPadding(false);
    }

    private void updateBarError() {
        updateRecyclerPadding(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_UPLOAD_FILE_PROGRESS_CHANGE",
                mUploadIEventListener);
        EventPublish.unRegister("EVENT_UPLOAD_FILE_BEGIN", mUploadIEventListener);
        EventPublish.unRegister("EVENT_UPLOAD_FILE_SUCCESS", mUploadIEventListener);
        EventPublish.unRegister("EVENT_UPLOAD_FILE_FAILURE", mUploadIEventListener);
        EventPublish.unRegister("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY", mUploadIEventListener);
    }

}
