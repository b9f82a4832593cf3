/*
 * Drives a strip of video thumbnails under a draggable selection rectangle that picks the time
 * range kept from a clip. onCreate takes the shared PreviewController from MemoryStorage and sizes
 * the strip so its visible width spans at most 60 seconds of video. It then builds one FrameBean
 * per thumbnail cell with the seconds that cell covers, requests thumbnail images, and clears the
 * clip range so the whole source can be previewed. While the rectangle is dragged,
 * computeSelectedRange and xToFrameIndex turn its edges into seconds, which are stored in
 * mRangeBean, sought to and published. Confirm applies mRangeBean and saves the scroll state for
 * the next onCreate; cancel reapplies the range backed up at creation.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.video.frame.FrameProcessor;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.CropFragmentSavedState;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.TimeRange;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.view.CropTimeRectView;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.FrameSelectorViewProxy;
import xyz.fenverio.lolita.business.edit.video.trace.VideoTraceHelper;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class FrameSelectorPresenter
        extends BasePresenter<FrameSelectorViewProxy>
        implements CropTimeRectView.CropSelectorListener {
    /**
     * Pixel width of the whole strip for the full video, set in onCreate; pixel positions are
     * divided by it to get seconds.
     */
    private int mListWidthShouldBe = 0;

    /**
     * Size in pixels of one thumbnail cell; xToFrameIndex divides by the width to find a cell
     * index.
     */
    private int mSingleWidth;
    private int mSingleHeight;

    /**
     * Range currently selected; it starts as mInitialRangeBackup and is replaced on every drag
     * step, then read by confirm, the end of a drag and play-time updates.
     */
    public TimeRange mRangeBean;

    /**
     * Start-padding dimension minus the drag bar width, applied to both sides of the rectangle
     * view.
     */
    private int mFramePadding;

    /**
     * Fetched in onCreate; every other handler reads it, so they depend on onCreate having run
     * first.
     */
    public PreviewController mPreviewController;

    /**
     * Only index 0 is read, as the screen width.
     */
    private int[] mScreenWH = new int[2];

    /**
     * The listeners are kept in fields so the same instances can be passed to unRegister in
     * onDestroy.
     */
    private IEventListener<Double> mPreviewPlayTimeUpdateListener =
            (eventCode, data) -> onPreviewPlayTimeUpdate(eventCode, data);

    private IEventListener<Object> mEditCropTimeConfirmListener =
            (eventCode, data) -> onCropTimeConfirm(eventCode, data);

    private IEventListener<Object> mEditCropTimeCancelListener =
            (eventCode, data) -> onCropTimeCancel(eventCode, data);

    /**
     * Set in onCreate and onResume; onPause reports the time elapsed since then.
     */
    private long mStartMills;

    /**
     * Clip range in effect when the panel opened; cancel restores it.
     */
    private TimeRange mInitialRangeBackup;

    public FrameSelectorPresenter(FrameSelectorViewProxy viewProxy) {
        super(viewProxy);
    }

    /**
     * Maps absolute player time to a fraction of the selected range, e.g. start 10 s, duration 20
     * s, time 15 s give a seek bar at 0.25.
     */
    private boolean onPreviewPlayTimeUpdate(String event, Double currentTime) {
        if (null != mRangeBean) {
            mView.mCropTimeRectView.setSeekBarPercent((float) ((currentTime - mRangeBean.start) / mRangeBean.duration));
        }
        return false;
    }

    /**
     * Saves the first visible cell, its offset and the selected rectangle into the controller's
     * extras so a later onCreate can restore the strip. It then applies mRangeBean as the clip
     * range, keeps the playback position and reports the cost.
     */
    private boolean onCropTimeConfirm(String event, Object payload) {
        PreviewController previewController = mPreviewController;
        FrameSelectorViewProxy viewProxy = mView;
        LinearLayoutManager layoutManager = (LinearLayoutManager) viewProxy
                .mRecyclerView
                .getLayoutManager();
        int frameIndex = layoutManager.findFirstVisibleItemPosition();
        View firstItemView = layoutManager.findViewByPosition(frameIndex);
        // Offset of the first visible cell past the start padding, e.g. left -30 px with a 40 px
        // padding gives -70.
        float scrollOffsetX = firstItemView.getLeft()
                - firstItemView.getContext().getResources()
                .getDimension(R.dimen.edit_video_crop_time_frame_padding_start);

        CropFragmentSavedState savedState =
                new CropFragmentSavedState(
                        frameIndex,
                        (int) scrollOffsetX,
                        viewProxy.mCropTimeRectView.getSelectedFrameRectF());
        previewController.putExtra("frame_selector_state", savedState);

        // Times only the range change and the seek, reported as cost_time.
        long startRealtime = SystemClock.elapsedRealtime();
        // Read before setRange while player time is still on the uncut source, e.g. 25 s with a
        // range starting at 10 s seeks to 15 s in the trimmed clip.
        double trimStartTime = mPreviewController.previewPlayer.getCurrentTime() - mRangeBean.start;
        mPreviewController
                .getTimeRangeEditor()
                .setRange(mRangeBean.start, mRangeBean.duration)
                .getResult();
        mPreviewController.previewPlayer.seek(trimStartTime);
        // Length of the project after trimming, in milliseconds.
        long duration = (long) (EditorSdk2Utils.getComputedDuration(mPreviewController.project) * 1000);
        long elapsed = SystemClock.elapsedRealtime() - startRealtime;
        int status = VideoTraceHelper.STATUS.SUCCESS.mStatus;
        // Locale.US keeps the numbers in ASCII digits whatever the device locale.
        String urlPackageParams = String.format(
                Locale.US,
                "video_duration=%d&cost_time=%d&status=%d",
                duration,
                elapsed,
                status);
        KwaiEvent
                .getIns()
                .legacy()
                .clickEvent()
                .type(1)
                .urlPackagePage(30393)
                .urlPackageParams(urlPackageParams)
                .elementPackageType(1)
                .elementPackageAction2("CLICK_NEXT")
                .log();
        // Listeners such as SelectedDurationPresenter get the final range before the panel goes
        // back to the root tool.
        EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mRangeBean);
        EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", BottomParamWrapper.createRoot());
        return false;
    }

    /**
     * Reapplies the backed-up range and maps the source time into it, clamped to [0, duration],
     * e.g. time 5 s with a backup starting at 10 s seeks to 0.
     */
    private boolean onCropTimeCancel(String event, Object payload) {
        double currentTime = mPreviewController.previewPlayer.getCurrentTime() - mInitialRangeBackup.start;
        mPreviewController
                .getTimeRangeEditor()
                .setRange(mInitialRangeBackup.start, mInitialRangeBackup.duration)
                .getResult();
        currentTime = Math.max(Math.min(currentTime, mInitialRangeBackup.duration), 0.0);
        mPreviewController.previewPlayer.seek(currentTime);
        EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mInitialRangeBackup);
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mStartMills = SystemClock.elapsedRealtime();
        EventPublish.register(
                "EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE",
                mPreviewPlayTimeUpdateListener);
        EventPublish.register(
                "EVENT_EDIT_CROP_TIME_CONFIRM",
                mEditCropTimeConfirmListener);
        EventPublish.register(
                "EVENT_EDIT_CROP_TIME_CANCEL",
                mEditCropTimeCancelListener);

        mPreviewController = (PreviewController) MemoryStorage
                .getInstance()
                .get("CACHE_EDIT_SDK_CONTROLLER");
        mScreenWH = ScreenSize.getScreenSize();

        mSingleWidth = (int) getContext()
                .getResources()
                .getDimension(R.dimen.edit_video_crop_time_line_frame_width);
        mSingleHeight = (int) getContext()
                .getResources()
                .getDimension(R.dimen.edit_video_crop_time_line_frame_height);
        // The cast truncates, so 59.8 s counts as 59 s in the width sum below.
        int duration = (int) mPreviewController.getDuration();

        // the visible width of the list covers at most 60 seconds of video
        float totalWidth = (mScreenWH[0]
                - (int) (mView
                .mRecyclerView.getPaddingStart()
                + mView
                .mRecyclerView.getPaddingEnd()
                + mView.getContext()
                .getResources()
                .getDimension(
                        R.dimen.edit_video_crop_time_frame_padding_start
                )
                + mView.getContext()
                .getResources()
                .getDimension(
                        R.dimen.edit_video_crop_time_frame_padding_end
                ))) * duration;
        // Example: screen 1080 px minus 120 px of paddings leaves 960 px. At 120 s this gives
        // 115200 / 60 = 1920 px; at 30 s the strip is just 960 px.
        mListWidthShouldBe = (int) Math.ceil(
                totalWidth / (
                        duration > 60.0F
                                ? 60.0F
                                : duration
                ));

        // Whole cells only; a leftover width adds one narrower last cell, e.g. 1920 / 100 = 19
        // cells with 20 px left gives 20 cells, the last 20 px wide.
        int frameCountInScreenShouldBe = mListWidthShouldBe / mSingleWidth;
        mFramePadding = (int) getContext()
                .getResources()
                .getDimension(R.dimen.edit_video_crop_time_frame_padding_start);
        // Taking off the drag bar width leaves the bar plus this padding equal to the
        // start-padding dimension.
        mFramePadding -= mView
                .mCropTimeRectView
                .getDragBarWidth();
        L.i("padding", "left:" + mFramePadding + " right:" + mFramePadding);
        mView.mCropTimeRectView.setPadding(mFramePadding, 0, mFramePadding, 0);

        mView.mCropTimeRectView.setAllowToDraw(true);
        int occupyWidth = mSingleWidth * frameCountInScreenShouldBe;
        int available = mListWidthShouldBe - occupyWidth;
        if (available > 0) {
            frameCountInScreenShouldBe += 1;
        }

        List<FrameBean> frameBeans = new ArrayList<>();

        // Each cell's seconds are duration * x / list width, with x including the scroll offset.
        // E.g. list 1920 px, 120 s and 100 px cells: cell 3 (300 to 400 px) covers 18.75 s to 25
        // s.
        for (int i = 0; i < frameCountInScreenShouldBe; i++) {
            RectF rect = new RectF();
            rect.left = mSingleWidth * i;
            rect.top = 0;
            rect.right = rect.left + mSingleWidth;
            rect.bottom = rect.top + mSingleHeight;

            int computeWidth = mListWidthShouldBe;
            double absMax = mPreviewController.getDuration();
            double startTm = absMax * (
                    rect.left
                            + mView.mRecyclerView.computeHorizontalScrollOffset()
            ) / computeWidth;
            double endTm = absMax * (
                    rect.right
                            + mView.mRecyclerView.computeHorizontalScrollOffset()
            ) / computeWidth;
            FrameBean bean = new FrameBean(i, startTm, endTm);
            frameBeans.add(bean);
            if (i == frameCountInScreenShouldBe - 1 && available > 0) {
                bean.customWidth = available;
                bean.hasCustomWidth = true;
            }
        }
        L.i("FrameGenerate", " frameCountInScreenShouldBe: duration:" + duration);

        // Pushes the new beans into the adapter; the list read back below comes from the adapter.
        KwaiDiffUtil
                .Instance
                .newIns()
                .calculateDiffInnerItemAndUpdate(mView.mAdapter, frameBeans)
                .dispatchUpdatesToAdapter();

        List<FrameBean> frameList = mView.mAdapter.getInnerItemDataListBeNewone();
        // The last cell's right edge is computed with the full cell width and can overshoot, e.g.
        // 2000 px on a 1920 px list gives 125 s, so its end is pinned to the real duration.
        frameList.get(frameList.size() - 1).endSeconds = mPreviewController.getDuration();
        EditorSdk2.TimeRange initialRange = mPreviewController.getClipRange();
        double startSeconds = initialRange.start;
        // Clamps the clip length into [3, 60] seconds, e.g. 90 s becomes 60 and 2 s becomes 3.
        double duration2 = clampDuration(0, initialRange.duration);
        mInitialRangeBackup = new TimeRange(startSeconds, duration2);
        double absMax2 = mListWidthShouldBe;
        double max = mPreviewController.getDuration();
        // Pixels equal to 3 seconds, the shortest range the rectangle allows, e.g. 3 * (1920 - 20)
        // / 120 = 47.5 px.
        float minDistance = (float) (3 * (absMax2 - mFramePadding) / max);
        L.i("onDragging", " startSeconds:" + startSeconds + " endSeconds:" + max + " minDistance:" + minDistance + " padding:" + mFramePadding);
        mView.mCropTimeRectView.setMinDistance(minDistance);
        mRangeBean = mInitialRangeBackup;
        // The initial range is published so the duration label shows it before any drag.
        EventPublish.publishStick("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mRangeBean);

        // Read before clearRange while time is still relative to the clip, e.g. 5 s into a clip
        // starting at 10 s seeks to 15 s in the uncut source.
        double playerTime = mPreviewController.previewPlayer.getCurrentTime();
        double trimStartTime = playerTime + mInitialRangeBackup.start;
        mPreviewController.getTimeRangeEditor().clearRange().getResult();
        mPreviewController.previewPlayer.seek(trimStartTime);

        // Thumbnail size keeps the video's aspect ratio while covering a cell, e.g. 720x1280 with
        // 100 px cells asks for 100x177; integer division rounds down.
        int videoWidth = mPreviewController.getProjectWidth();
        int videoHeight = mPreviewController.getProjectHeight();
        int width;
        int height;
        if (videoHeight > videoWidth) {
            width = mSingleWidth;
            height = mSingleWidth * videoHeight / videoWidth;
        } else if (videoHeight < videoWidth) {
            height = mSingleHeight;
            width = mSingleHeight * videoWidth / videoHeight;
        } else {
            width = mSingleWidth;
            height = mSingleHeight;
        }

        FrameProcessor
                .requestFrames(
                        mPreviewController,
                        frameCountInScreenShouldBe,
                        width,
                        height,
                        "crop",
                        new ThumbnailGenerator2.ThumbnailListener() {
                            @Override
                            public void onThumbnails(
                                    PreviewController controller,
                                    List infos,
                                    double interval) {
                            }

                            // Each thumbnail replaces the bean at its index with a copy carrying
                            // the image path, then diffs the list into the adapter; an index past
                            // the list is ignored.
                            @Override
                            public void onThumbnail(
                                    PreviewController controller,
                                    Object url,
                                    int index,
                                    long pts,
                                    double timestamp) {
                                String str = (String) url;
                                List<FrameBean> frames = mView.mAdapter.getInnerItemDataListBeNewone();
                                if (index < frames.size()) {
                                    FrameBean bean = frames.remove(index).copy();
                                    bean.framePath = str;
                                    L.i("FrameGenerate", "bean:" + bean.toString());
                                    frames.add(index, bean);
                                    KwaiDiffUtil
                                            .Instance
                                            .newIns()
                                            .calculateDiffInnerItemAndUpdate(mView.mAdapter, frames)
                                            .dispatchUpdatesToAdapter();
                                }

                            }
                        });

        // State saved by an earlier confirm restores the strip's scroll position and rectangle.
        final CropFragmentSavedState savedState =
                (CropFragmentSavedState) mPreviewController
                        .getExtra("frame_selector_state");
        if (null != savedState) {
            mView.restoreState(savedState);
        }
        // Show event action 1 is logged here, 3 on resume and 2 with a time cost on pause.
        long duration4Trace = (long) (mPreviewController.getDuration() * 1000);
        KwaiEvent
                .getIns()
                .legacy()
                .showEvent()
                .urlPackagePage(30393)
                .urlPackageParams("video_duration:" + duration4Trace)
                .action(1)
                .log();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the start time makes onPause report only the time since the last resume.
        mStartMills = SystemClock.elapsedRealtime();
        long duration4Trace = (long) (mPreviewController.getDuration() * 1000);
        KwaiEvent
                .getIns()
                .legacy()
                .showEvent()
                .urlPackagePage(30393)
                .urlPackageParams("video_duration:" + duration4Trace)
                .action(3)
                .log();
    }

    @Override
    public void onPause() {
        super.onPause();
        long duration = (long) (mPreviewController.getDuration() * 1000);
        // Milliseconds since the last create or resume, narrowed to int.
        int elapsed = (int) (SystemClock.elapsedRealtime() - mStartMills);
        KwaiEvent
                .getIns()
                .legacy()
                .showEvent()
                .timeCost(elapsed)
                .urlPackagePage(30393)
                .urlPackageParams("video_duration:" + duration)
                .action(2)
                .log();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister(
                "EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE",
                mPreviewPlayTimeUpdateListener);
        EventPublish.unRegister(
                "EVENT_EDIT_CROP_TIME_CONFIRM",
                mEditCropTimeConfirmListener);
        EventPublish.unRegister(
                "EVENT_EDIT_CROP_TIME_CANCEL",
                mEditCropTimeCancelListener);
    }

    @Override
    public final void onTouchDown() {
    }

    /**
     * When a drag ends, the player returns to the start of the selected range.
     */
    @Override
    public final void onFrameChanged(
            boolean leftDrag,
            CropTimeRectView rectView,
            int viewWidth,
            RectF rect) {
        mPreviewController.previewPlayer.seek(mRangeBean.start);
    }

    @Override
    public final void onFrameChanging(
            boolean leftDrag,
            CropTimeRectView rectView,
            int viewWidth,
            RectF rect) {
        double[] selectedSeconds = computeSelectedRange(rect);
        // null means the frame under the start or end edge has no view, so this drag step is ignored.
        if (selectedSeconds == null) {
            return;
        }
        double start = selectedSeconds[0];
        double end = selectedSeconds[1];
        L.i("onDragging", " startSeconds:" + start + " endSeconds:" + end);
        // Duration is clamped to [3, 60] while start and end are kept as computed, e.g. 10 s to 11
        // s stores a 3 s duration.
        double duration = clampDuration(start, end);
        TimeRange range = new TimeRange(duration, start, end);
        mRangeBean = range;

        if (mView.mCropTimeRectView.isRtl()) {
            if (!leftDrag) {
                mPreviewController.previewPlayer.seek(start);
            } else {
                mPreviewController.previewPlayer.seek(end);
            }
        } else {
            if (leftDrag) {
                mPreviewController.previewPlayer.seek(start);
            } else {
                mPreviewController.previewPlayer.seek(end);
            }
        }
        EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", mRangeBean);
    }

    /**
     * Finds the frame under each edge of the rectangle and interpolates inside it. Returns {start,
     * end} in seconds, or null when the start or end frame's view is absent. In RTL the start comes from
     * the right edge, measured from the view's right side. Example (LTR): frame 2–4 s, view left
     * at 200 px, width 100 px, rect.left at 250 px give 3 s.
     */
    public final double[] computeSelectedRange(RectF rect) {
        double startSeconds;
        double endSeconds;
        double[] ret = new double[2];
        List<FrameBean> beans = mView.mAdapter.getInnerItemDataListBeNewone();
        if (mView.mCropTimeRectView.isRtl()) {
            int startIndex = clampIndex(beans, xToFrameIndex((int) rect.right));
            FrameBean startFrame = beans.get(startIndex);
            View startIndexView = mView.findFrameViewAt(startIndex);
            L.i("startAndEnd", "rtl startIndex:" + startIndex);
            if (null == startIndexView) {
                return null;
            }
            int endIndex = clampIndex(beans, xToFrameIndex((int) rect.left));
            FrameBean endFrame = beans.get(endIndex);
            View endIndexView = mView.findFrameViewAt(endIndex);
            L.i("startAndEnd", "rtl endIndex:" + endIndex);
            if (null == endIndexView) {
                return null;
            }

            double startFrameDuration = startFrame.endSeconds - startFrame.startSeconds;
            // In RTL time grows leftward, so the offset is measured from the cell's right side,
            // e.g. right 300 px, rect.right 250 px, 100 px width and a 2 s cell give 1 s.
            double startSecondsOffset = (startIndexView.getRight() - rect.right) * startFrameDuration / startIndexView.getMeasuredWidth();
            startSeconds = startSecondsOffset + startFrame.startSeconds;
            L.i("startAndEnd", "rtl startSeconds:" + startSeconds + " right:" + rect.right);

            double endFrameDuration = endFrame.endSeconds - endFrame.startSeconds;
            double duration3 = (endIndexView.getRight() - rect.left) * endFrameDuration / endIndexView.getMeasuredWidth();
            endSeconds = endFrame.startSeconds + duration3;
            // Only the last cell is capped at its end time, since the rectangle can reach past the
            // strip's real end.
            if (endIndex == mView.mAdapter.getInnerItemDataList().size() - 1 && endSeconds > endFrame.endSeconds) {
                endSeconds = endFrame.endSeconds;
            }
            L.i("startAndEnd", "rtl endSeconds:" + endSeconds + " endFrameDur:" + endFrameDuration);
            ret[0] = startSeconds;
            ret[1] = endSeconds;
            return ret;
        } else {
            int startIndex = clampIndex(beans, xToFrameIndex((int) rect.left));
            FrameBean startFrame = beans.get(startIndex);
            View startIndexView = mView.findFrameViewAt(startIndex);
            L.i("startAndEnd", "ltr startIndex:" + startIndex);
            if (null == startIndexView) {
                return null;
            }
            int endIndex = clampIndex(beans, xToFrameIndex((int) rect.right));
            FrameBean endFrame = beans.get(endIndex);
            View endIndexView = mView.findFrameViewAt(endIndex);
            L.i("startAndEnd", "ltr endIndex:" + endIndex);
            if (null == endIndexView) {
                return null;
            }

            double startFrameDuration = startFrame.endSeconds - startFrame.startSeconds;
            // Fraction of the cell left of the edge times the cell's seconds, added to the cell's
            // start.
            double startSecondsOffset = (rect.left - startIndexView.getLeft()) * startFrameDuration / startIndexView.getMeasuredWidth();
            startSeconds = startFrame.startSeconds + startSecondsOffset;
            L.i("startAndEnd", "ltr startSeconds:" + startSeconds + " startFrameDur:" + startFrameDuration);

            double endFrameDuration = endFrame.endSeconds - endFrame.startSeconds;
            double duration3 = (rect.right - endIndexView.getLeft()) * endFrameDuration / endIndexView.getMeasuredWidth();
            endSeconds = endFrame.startSeconds + duration3;
            if (endIndex == mView.mAdapter.getInnerItemDataList().size() - 1 && endSeconds > endFrame.endSeconds) {
                endSeconds = endFrame.endSeconds;
            }
            L.i("startAndEnd", "ltr endSeconds:" + endSeconds + " endFrameDur:" + endFrameDuration);
            ret[0] = startSeconds;
            ret[1] = endSeconds;
            return ret;
        }
    }

    /**
     * Clamps into [0, size - 1], e.g. 25 with 20 beans becomes 19; with no beans the result is -1.
     */
    public static int clampIndex(List<FrameBean> beans, int index) {
        if (index >= beans.size()) {
            index = beans.size() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Adds the scroll offset and divides by the cell width with integer division, e.g. offset 150,
     * x 260, width 100 give cell 4. In RTL that becomes 20 - 4 = 16 for 20 cells, which can reach
     * size, so callers clamp.
     */
    public final int xToFrameIndex(int x) {
        int iOffsetX = mView.mRecyclerView.computeHorizontalScrollOffset();
        // in RTL layouts frames are counted from the right edge
        if (mView.mCropTimeRectView.isRtl()) {
            return mView
                    .mAdapter
                    .getInnerItemDataList()
                    .size()
                    - (iOffsetX + x) / mSingleWidth;
        }
        return (iOffsetX + x) / mSingleWidth;
    }

    /**
     * Returns end minus start held within [3, 60] seconds, e.g. 90 becomes 60 and 1.5 becomes 3.
     */
    public static double clampDuration(double startSeconds, double endSeconds) {
        double duration2 = endSeconds - startSeconds;
        if (duration2 > 60.0) {
            duration2 = 60.0;
        }
        if (duration2 < 3) {
            duration2 = 3;
        }
        return duration2;
    }
}
