/*
 * Runs the video tab of the media picker: while the tab is visible it keeps the adapter in step
 * with loaded video lists and logs show and hide events, and a tapped video goes through checks, a
 * modal progress dialog and an encode-config load before the editor opens. After loading, a
 * PreviewController prepares the file; it either opens the editor at once or first transcodes the
 * video into a temp cache file. The click flow, the dialog's dismiss handler and the export
 * callbacks share mController, mExportTask and two flags. isBeingClick blocks a second tap, and
 * isCancelExport, set when the dialog is dismissed, stops the editor from opening. Every exit path
 * releases the controller before openEditPage, which refuses to run while it is still held.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.editor.ExportListenerAdapter;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.util.List;
import java.util.UUID;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.main.pick.encodeconfig.EncodeConfigLoader;
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoRecyclerViewProxy;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public class VideoRecyclerPresenter extends BasePresenter<VideoRecyclerViewProxy> {
    /**
     * Replaced on each accepted tap; its dismiss listener is the cancel path, so it is cleared
     * before the code closes the dialog itself on success.
     */
    ProgressDialogFragment mBizProgressDialog;
    /**
     * Built fresh per tap and released on every exit path; openEditPage checks its released flag.
     */
    PreviewController mController;
    /**
     * Non-null only while a transcode runs, which lets onProgressDismiss choose between cancelling
     * the export and releasing the controller directly.
     */
    ExportTask mExportTask;
    /**
     * Holds the last config delivered by the loader; transCodec takes the config as an argument
     * instead.
     */
    private EncodeConfig mEncodeConfig;
    /**
     * Mirrors onHiddenChanged so onResume and onPause skip their show and hide logs while the tab
     * is hidden; onHiddenChanged logs those transitions itself.
     */
    private boolean isHidden;
    /**
     * Reset on each accepted tap and set by onProgressDismiss; openEditPage returns early while it
     * is true.
     */
    private boolean isCancelExport;
    /**
     * Re-entry guard for onVideoClick, cleared when the duration check fails, when the loader
     * succeeds or fails, and when the dialog is dismissed.
     */
    private boolean isBeingClick;

    public VideoRecyclerPresenter(VideoRecyclerViewProxy proxy) {
        super(proxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
        PickStatsLogger.logVideoPickerShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is not on screen, so resuming it must not log a show event.
        if (!isHidden) {
            KwaiEvent.getIns().legacy()
                    .showEvent()
                    .action(3)
                    .status(1)
                    .urlPackagePage2("VIDEO_PICKER")
                    .log();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden) {
            PickStatsLogger.logVideoPickerHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (isHidden) {
            // While hidden, load-done events are not delivered here, so the adapter is not diffed
            // or scrolled behind the visible tab.
            EventPublish.unRegister("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
            PickStatsLogger.logVideoPickerHide();
        } else {
            EventPublish.register("EVENT_VIDEOS_LOAD_DONE", mVideoPhotosLoadListener);
            PickStatsLogger.logVideoPickerShow();
        }
    }

    public final void onVideoClick(PickPhotoItemBean photoItem) {
        if (isBeingClick) {
            return;
        }
        isBeingClick = true;
        // Durations are in milliseconds, so the accepted range is 3 s to 5 min inclusive: 2999 and
        // 300001 are rejected, while 3000 and 300000 pass.
        if (photoItem.getDuration() < 3000
                || photoItem.getDuration() > 300000) {
            KwaiToast.error(getContext(), R.string.toast_pick_video_time_out_of_range).show();
            isBeingClick = false;
            return;
        }
        // A controller still prepared from an earlier tap is freed before mController is replaced
        // below.
        if (mController != null && mController.prepared) {
            mController.release();
        }

        // The unified log protos have no video package: the duration goes in the URL params.
        JsonObject media = new JsonObject();
        media.addProperty("duration", photoItem.getDuration());
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(17)
                .urlPackageParams(media.toString())
                .elementPackageType(1)
                .elementPackageAction2("CLICK_PHOTO_PICK"))
                .log();
        // Clears a cancellation left over from an earlier tap so it cannot block this video's
        // editor.
        isCancelExport = false;
        if (mBizProgressDialog != null) {
            mBizProgressDialog.dismissAllowingStateLoss();
        }
        mBizProgressDialog = new ProgressDialogFragment();
        mBizProgressDialog.setCanceledOnTouchOutside(false);
        // Any dismissal that still has this listener attached counts as a cancel.
        mBizProgressDialog.setOnDismissListener(dialog -> onProgressDismiss(dialog));
        mBizProgressDialog.show(getAttachFragment().getChildFragmentManager(), "transCodec");
        mController = new PreviewController(getContext());
        EncodeConfigLoader.loadEncodeConfig(getContext(), new IRpcService.CallbackAdapter<EncodeConfig>() {
            @Override
            public final void onSuccess(EncodeConfig encodeConfig) {
                try {
                    long startTime = SystemClock.elapsedRealtime();
                    mEncodeConfig = encodeConfig;
                    // A new session id is stored per tap and read straight back, so prepare
                    // receives the id of this import.
                    MemoryStorage.getInstance().put("EDIT_SESSION_ID", UUID.randomUUID().toString());
                    if (mController.prepare(photoItem.getImagePath(), false,
                            (String) MemoryStorage.getInstance().get("EDIT_SESSION_ID"))) {
                        // Videos the controller can edit directly skip export; the rest go through
                        // transCodec, which also owns closing the dialog.
                        if (mController.needsTranscode()) {
                            transCodec(encodeConfig, photoItem, startTime);
                        } else {
                            // Status 7 marks a completed import, logged here with zero elapsed
                            // time and no export task; the export callbacks log 7, 8 and 9 for
                            // finish, error and cancel.
                            PickStatsLogger.logVideoImport(mController.pageTag, 7, mController.getTrackWidth(), mController.getTrackHeight()
                                    , (long) mController.getDuration(), new File(photoItem.getImagePath()).length()
                                    , 0L, null, false);
                            // Must happen before openEditPage, which returns at once if the
                            // controller is not released.
                            mController.release();
                            openEditPage(photoItem);
                            // The listener is removed first so this programmatic close is not
                            // handled as a user cancel.
                            mBizProgressDialog.setOnDismissListener(null);
                            mBizProgressDialog.dismissAllowingStateLoss();
                        }

                    } else {
                        // prepare returning false means the file could not be opened for editing,
                        // so the tap ends with an error toast.
                        KwaiToast.error(getContext(), R.string.toast_video_is_error).show();
                        if (mController != null && mController.prepared)
                            mController.release();
                        mBizProgressDialog.setOnDismissListener(null);
                        mBizProgressDialog.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; isBeingClick is still cleared afterwards so
                    // later taps work.
                    e.printStackTrace();
                }
                isBeingClick = false;
            }

            @Override
            public final void onFailure(Exception e, EncodeConfig encodeConfig) {
                // On a config load failure the dialog is closed without the cancel handler, and
                // the tap ends silently.
                mBizProgressDialog.setOnDismissListener(null);
                mBizProgressDialog.dismissAllowingStateLoss();
                if (mController != null && mController.prepared)
                    mController.release();
                isBeingClick = false;
            }
        });
    }

    private void onProgressDismiss(DialogInterface dialog) {
        // Set first so an export that finishes during cancellation does not open the editor.
        isCancelExport = true;
        // Aborts the encode-config request if it is still pending.
        if (EncodeConfigLoader.cancelFeature != null) {
            EncodeConfigLoader.cancelFeature.cancel();
        }
        if (mExportTask != null) {
            // Cancelling leads to onCancelled, which releases the controller and deletes the
            // partial file; releasing here is needed only when no export exists.
            mExportTask.cancel();
        } else {
            if (mController != null && mController.prepared) {
                mController.release();
            }
        }
        isBeingClick = false;
    }

    final void openEditPage(PickPhotoItemBean photoItem) {
        // Skipping on a cancelled import keeps a dismissed dialog from being followed by the
        // editor.
        if (isCancelExport) return;
        if (!mController.released) return;
        // An editor already in the activity stack means another import got there first, so no
        // second one starts.
        if (ActivityStack.indexOf(EditPhotoActivity.class) != -1) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        BottomParamWrapper wrapper;
        // Videos longer than 60000 ms open with the crop-time panel, so a 90 s clip lands there,
        // while clips up to exactly 60 s open at the root panel.
        if (photoItem.getDuration() > 60000) {
            wrapper = BottomParamWrapper.createCropTime();
        } else {
            wrapper = BottomParamWrapper.createRoot();
        }
        EditPhotoActivity.start(context, photoItem.getImagePath(), wrapper);
    }

    private UnConsumedEventListener<List<PickPhotoItemBean>> mVideoPhotosLoadListener = new UnConsumedEventListener<List<PickPhotoItemBean>>() {
        @Override
        public void onUnconsumedEvent(String tag, List<PickPhotoItemBean> obj) {
            // Diffs the new list against the adapter's items and dispatches only the changes, then
            // shows the top of the list.
            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mView.mRecyclerAdapter, obj).dispatchUpdatesToAdapter();
            mView.mView.scrollToPosition(0);
        }
    };

    private void transCodec(EncodeConfig encodeConfig, final PickPhotoItemBean photoItem, final long startTime) {
        try {
            EditorSdk2.ExportOptions options = EditorSdk2Utils.createDefaultExportOptions();
            // The export size comes from the prepared project bounded by the config's import width
            // and height.
            Pair<Integer, Integer> wh = EditorSdk2Utils.getExportSize(mController.project, encodeConfig.getImportParams().getWidth(), encodeConfig.getImportParams().getHeight());
            options.width = wh.first;
            options.height = wh.second;
            // Empty x264 settings in the config leave the SDK defaults in place.
            if (!TextUtils.isEmpty(encodeConfig.getImportParams().getX264Params())) {
                options.x264Params = encodeConfig.getImportParams().getX264Params();
            }
            if (!TextUtils.isEmpty(encodeConfig.getImportParams().getX264Preset())) {
                options.x264Preset = encodeConfig.getImportParams().getX264Preset();
            }
            options.noFastStart = true;
            String name = Integer.toHexString(mController.sourcePath.hashCode()) + "_" + new File(mController.sourcePath).getName();
            // Names derive from a hash of the source path plus the file name. For "a.mp4" the work
            // file is "trans_codec_<hash>_a.mp4" and the finished one is
            // "finish_ex_trans_codec_<hash>_a.mp4".
            final File dst = new File(CacheDirs.getTempDir(), "trans_codec_" + name);
            final File finishFile = new File(CacheDirs.getTempDir(), "finish_ex_trans_codec_" + name);
            // A finished file for this source path and name is reused, skipping the export; only
            // the finish step produces that name, so it always holds a complete output.
            if (finishFile.exists()) {
                mBizProgressDialog.setOnDismissListener(null);
                mBizProgressDialog.dismissAllowingStateLoss();
                mController.release();
                photoItem.setImagePath(finishFile.getAbsolutePath());
                openEditPage(photoItem);
                mExportTask = null;
                return;
            }
            // A leftover work file from an interrupted export is removed before exporting into it
            // again.
            if (dst.exists()) {
                dst.delete();
            }
            L.i("transCodec", "begin trans codec:" + dst.getAbsolutePath());
            // Each callback releases the task and controller and sets mExportTask to null, so a
            // later dismissal falls back to releasing the controller.
            mExportTask = mController.export(getContext(), dst, options, new ExportListenerAdapter() {
                @Override
                public final void onError(ExportTask exportTask) {
                    super.onError(exportTask);
                    mBizProgressDialog.dismissAllowingStateLoss();
                    PickStatsLogger.logVideoImport(mController.pageTag, 8, mController.getTrackWidth(), mController.getTrackHeight()
                            , (long) mController.getDuration(), new File(photoItem.getImagePath()).length()
                            , SystemClock.elapsedRealtime() - startTime, exportTask, true);
                    exportTask.release();
                    mController.release();
                    mExportTask = null;
                    // The work file name is rebuilt from the same path hash so the partial output
                    // can be deleted.
                    String name = Integer.toHexString(mController.sourcePath.hashCode()) + "_" + new File(mController.sourcePath).getName();
                    File dst = new File(CacheDirs.getTempDir(), "trans_codec_" + name);
                    L.i("transCodec", "error trans codec:" + dst.getAbsolutePath());
                    if (dst.exists()) {
                        dst.delete();
                    }
                }

                @Override
                public final void onCancelled(ExportTask exportTask) {
                    mBizProgressDialog.dismissAllowingStateLoss();
                    PickStatsLogger.logVideoImport(mController.pageTag, 9, mController.getTrackWidth(), mController.getTrackHeight()
                            , (long) mController.getDuration(), new File(photoItem.getImagePath()).length()
                            , SystemClock.elapsedRealtime() - startTime, exportTask, true);
                    exportTask.release();
                    mController.release();
                    mExportTask = null;
                    // Same naming as transCodec, so the file removed is the one the cancelled
                    // export was writing.
                    String name = Integer.toHexString(mController.sourcePath.hashCode()) + "_" + new File(mController.sourcePath).getName();
                    File dst = new File(CacheDirs.getTempDir(), "trans_codec_" + name);
                    L.i("transCodec", "cancel trans codec:" + dst.getAbsolutePath());
                    if (dst.exists()) {
                        dst.delete();
                    }
                }

                @Override
                public final void onFinished(ExportTask exportTask, EditorSdk2.RenderRange[] actualRenderRanges) {
                    mBizProgressDialog.setOnDismissListener(null);
                    mBizProgressDialog.dismissAllowingStateLoss();
                    // The rename to the finish name is what makes the cache check in transCodec
                    // reuse this file for later taps on the same video.
                    File finishFile = FileUtils2.renameFile(dst, "finish_ex_" + dst.getName());
                    L.i("transCodec", "finish trans codec:" + finishFile.getAbsolutePath());
                    // The item now points at the transcoded file, so the log's size and the editor
                    // both use it.
                    photoItem.setImagePath(finishFile.getAbsolutePath());
                    PickStatsLogger.logVideoImport(mController.pageTag, 7, mController.getTrackWidth(), mController.getTrackHeight()
                            , (long) mController.getDuration(), new File(photoItem.getImagePath()).length()
                            , SystemClock.elapsedRealtime() - startTime, exportTask, true);
                    exportTask.release();
                    mController.release();
                    mExportTask = null;
                    openEditPage(photoItem);
                }
            });
        } catch (Exception e) {
            // A setup failure is logged as status 8 like an export error, and the dialog is closed
            // with its cancel listener still attached.
            e.printStackTrace();
            PickStatsLogger.logVideoImport(mController.pageTag, 8, mController.getTrackWidth(), mController.getTrackHeight()
                    , (long) mController.getDuration(), new File(photoItem.getImagePath()).length()
                    , SystemClock.elapsedRealtime() - startTime, null, true);
            mController.release();
            mBizProgressDialog.dismissAllowingStateLoss();
        }
    }

}
