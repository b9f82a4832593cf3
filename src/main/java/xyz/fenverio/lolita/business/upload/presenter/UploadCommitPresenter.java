/*
 * Drives the submit button. It logs a post click with the description, save-to-album setting and
 * media type. Then it stops with a toast if offline, or runs the submit steps at once if logged
 * in, or after a login flow otherwise. The submit steps finish the pick and edit screens and the
 * upload screen and ask the home screen to show the feed tab. They then start UploadService with
 * the cover path and text taken from the sibling presenters and open HomeActivity. On destroy it
 * deletes the cover frames extracted for the edited video, which it locates through a
 * PreviewController shared in MemoryStorage.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadCommitViewProxy;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;

public class UploadCommitPresenter extends BasePresenter<UploadCommitViewProxy>
{
    private UploadEditPresenter mEditPresenter;
    private UploadImagePresenter mUploadImagePresenter;
    /**
     * Taken from MemoryStorage in onCreate; when it is null, onDestroy skips frame cleanup.
     */
    private PreviewController mPreviewController;
    private boolean isPhoto;

    public UploadCommitPresenter(UploadCommitViewProxy viewProxy,
            boolean isPhoto,
            UploadEditPresenter presenter,
            UploadImagePresenter imagePresenter)
    {
        super(viewProxy);
        mEditPresenter = presenter;
        mUploadImagePresenter = imagePresenter;
        this.isPhoto = isPhoto;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        MemoryStorage.getInstance();
        mPreviewController = (PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (null != mPreviewController)
        {
            String videoPath = mPreviewController.sourcePath;
            File videoFile = new File(videoPath);
            String videoName = videoFile.getName();
            // The source file name needs a dot; for "/dir/clip.mp4" the prefix is "clip" and the
            // folder deleted below is "frame_clip/cover" under the frame cache directory.
            String videoNamePrefix = videoName.substring(0, videoName.lastIndexOf("."));

            String frameDirPrefix = "frame_";
            File frameDir = new File(CacheDirs.getFrameDir(), frameDirPrefix + videoNamePrefix);
            if (frameDir.exists())
            {
                File coverDir = new File(frameDir, "cover");
                FileUtils2.deleteDir(coverDir.getAbsolutePath());
            }
        }
    }

    public final void commit()
    {
        // Read only for the log payload here; the save presenter owns this key.
        boolean saveToAlbum = SharedStorage.get().getBooleanOrDefault("upload_save_to_album", false);
        // The type sent in the log is the enum ordinal of IMAGE or VIDEO.
        int type = isPhoto ? Feed.Photo.Type.IMAGE.ordinal() : Feed.Photo.Type.VIDEO.ordinal();
        String desc = mEditPresenter.getEditText();

        JsonObject map = new JsonObject();
        map.addProperty("postText", desc);
        map.addProperty("isSavePrevious", saveToAlbum);
        map.addProperty("type", type);

        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().type(1)
                .urlPackagePage(30229)
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(map))
                .elementPackageAction2("POST_BUTTON"))
                .log();

        // When offline the user gets a toast and nothing is closed or uploaded.
        if (!NetworkUtil.isNetworkConnected(getContext()))
        {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }

        // A logged-in user submits at once; otherwise startLogin gets submitAfterLogin as its
        // callback, which runs the same two steps.
        if (LoginManager.SingletonHolder.getInstance().isLoggedIn())
        {
            closeUploadPages();
            mView.disableSubmit();
            return;
        }

        LoginManager.SingletonHolder.getInstance().startLogin(0, UploadCommitPresenter.this::submitAfterLogin);
    }

    private void submitAfterLogin()
    {
        closeUploadPages();
        mView.disableSubmit();
    }

    /**
     * Each of the three editing activities is finished only if found in the stack. Any exception
     * there is just printed, so the upload still starts.
     */
    private void closeUploadPages()
    {
        try
        {
            int position = ActivityStack.indexOf(PickActivity.class);
            if (position != -1)
            {
                BaseActivity pickActivity = ActivityStack.takeInstance(position);
                pickActivity.finish();
            }

            int editPhotoPosition = ActivityStack.indexOf(EditPhotoActivity.class);
            if (editPhotoPosition != -1)
            {
                BaseActivity editPhotoActivity = ActivityStack.takeInstance(editPhotoPosition);
                editPhotoActivity.finish();
            }

            int editCoverPosition = ActivityStack.indexOf(EditCoverActivity.class);
            if (editCoverPosition != -1)
            {
                BaseActivity editCoverActivity = ActivityStack.takeInstance(editCoverPosition);
                editCoverActivity.finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Without an attached activity, no events are published and no upload or home screen is
        // started.
        BaseActivity activity = getAttachActivity();
        if (null == activity)
        {
            return;
        }

        // The activity is finished first but still serves as the Context for starting the service
        // and HomeActivity below.
        activity.finish();

        EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_feed");
        EventPublish.publish("EVENT_REQUEST_SWITCH_CHILD_TAB", Integer.valueOf(0));

        // Uses the image presenter's current cover path, which reflects any cover picked after the
        // screen opened, and reads the description again.
        UploadService.startUpload(activity,
                mUploadImagePresenter.mCoverPath,
                mEditPresenter.getEditText(),
                isPhoto);

        HomeActivity.start(activity, false);
    }
}
