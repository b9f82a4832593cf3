/*
 * Builds the upload screen from separate presenter and view-proxy pairs for the top bar, cover
 * preview, description box, save-to-album switch and submit button. Callers open it through start,
 * which puts the cover path and a photo-or-video flag into the intent extras. parseBundle copies
 * those extras into fields, and initObjects passes them to the presenters, so they must be filled
 * before initObjects runs. The commit presenter is handed the edit and image presenters so that at
 * submit time it reads the typed description and the cover path the user picked last.
 */
package xyz.fenverio.lolita.business.upload;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.presenter.UploadCommitPresenter;
import xyz.fenverio.lolita.business.upload.presenter.UploadEditPresenter;
import xyz.fenverio.lolita.business.upload.presenter.UploadImagePresenter;
import xyz.fenverio.lolita.business.upload.presenter.UploadSavePresenter;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadCommitViewProxy;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadEditViewProxy;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadImageViewProxy;
import xyz.fenverio.lolita.business.upload.viewproxy.UploadSaveViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

public class UploadActivity extends StatusBarActivity
{
    private static final String KEY_COVER_PATH = "KEY_COVER_PATH";
    private static final String KEY_PHOTO_FLAG = "KEY_PHOTO_FLAG";

    private ReturnableTopBarPresenter topBarPresenter;
    private UploadImagePresenter imagePresenter;
    private UploadEditPresenter editPresenter;
    private boolean isPhoto;
    private String coverPath;

    /**
     * Android only lets a non-activity context start an activity in a new task, so the new-task
     * flag is added when the caller passes the Application.
     */
    public static void start(Context context, String coverPath, boolean isPhoto)
    {
        Intent intent = new Intent(context, UploadActivity.class);
        if (context instanceof Application)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_COVER_PATH, coverPath);
        intent.putExtra(KEY_PHOTO_FLAG, isPhoto);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId()
    {
        return R.layout.upload_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle)
    {
        if (null != bundle)
        {
            // Stays null if the launcher gave no cover path.
            coverPath = bundle.getString(KEY_COVER_PATH, null);
            // A missing flag counts as a photo, which hides the cover picker and shows the save
            // switch.
            isPhoto = bundle.getBoolean(KEY_PHOTO_FLAG, true);
        }
    }

    @Override
    public void initData()
    {
        // An empty string leaves the top bar with no center title.
        String title = "";
        topBarPresenter.mView.setCenterText(title);
    }

    @Override
    public void initObjects()
    {
        ReturnableTopBarViewProxy proxy = new ReturnableTopBarViewProxy(this, R.id.upload_topbar_view);
        topBarPresenter = new ReturnableTopBarPresenter(proxy);

        UploadImageViewProxy imageViewProxy = new UploadImageViewProxy(this, R.id.upload_preview_container);
        imagePresenter = new UploadImagePresenter(this, imageViewProxy, isPhoto, coverPath);

        UploadEditViewProxy editViewProxy = new UploadEditViewProxy(this, R.id.upload_edit_root);
        editPresenter = new UploadEditPresenter(editViewProxy);

        UploadSaveViewProxy saveViewProxy = new UploadSaveViewProxy(this, R.id.upload_save_switch_root);
        // The save and commit presenters are only constructed and not kept in fields, unlike the
        // three above.
        new UploadSavePresenter(saveViewProxy, isPhoto);

        UploadCommitViewProxy commitViewProxy = new UploadCommitViewProxy(this, R.id.upload_submit_btn);
        new UploadCommitPresenter(commitViewProxy, isPhoto, editPresenter, imagePresenter);
    }
}
