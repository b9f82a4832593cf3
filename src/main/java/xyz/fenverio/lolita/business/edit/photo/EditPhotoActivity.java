/*
 * Hosts photo editing. Static start helpers put the photo path, an optional bottom parameter and,
 * for the share flow, a share flag into the intent. The framework callbacks then read the state
 * and wire presenter and view-proxy pairs for the preview, the top bar and a switcher. While the
 * activity lives, a sticker count of zero is kept in MemoryStorage; onDestroy removes it and
 * clears the FrameProcessor cache.
 */
package xyz.fenverio.lolita.business.edit.photo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elnenia.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.widget.support.dialog.KwaiDialog;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditPreviewPresenter;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditSwitcherPresenter;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditTopBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditPreviewViewProxy;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditTopBarViewProxy;
import xyz.fenverio.lolita.business.edit.video.frame.FrameProcessor;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

/**
 * 图片编辑Activity
 *
 */
public class EditPhotoActivity extends StatusBarActivity implements IBaseView {

    public static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";

    public static final String EXTRA_BOTTOM_PARAM = "EXTRA_BOTTOM_PARAM";

    public static final String EXTRA_FROM_SHARE = "EXTRA_FROM_SHARE";

    private String photoPath;

    private boolean fromShare;

    public static void start(Context context, String photoPath) {
        start(context, photoPath, null);
    }

    public static void start(Context context, String photoPath, BottomParamWrapper param) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_BOTTOM_PARAM, param);
        context.startActivity(intent);
    }

    public static void startFromShare(Context context, String photoPath,
        BottomParamWrapper param) {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_BOTTOM_PARAM, param);
        intent.putExtra(EXTRA_FROM_SHARE, true);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.edit_activity_layout;
    }

    @Override
    public void parseBundle(Bundle savedInstanceState) {
        super.parseBundle(savedInstanceState);
        // The path and share flag are read only from the passed bundle. When that bundle is null
        // or lacks the path, photoPath stays empty and the activity finishes.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(EXTRA_PHOTO_PATH);
            fromShare = savedInstanceState.getBoolean(EXTRA_FROM_SHARE);
        }
        if (TextUtils.isEmpty(photoPath)) {
            finish();
        }
    }

    /**
     * A new intent for a live instance does not load another photo. It only shows the
     * edit_project_already_exists message, and both buttons just dismiss the dialog.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        new KwaiDialog.Builder(this)
                .content(getString(R.string.edit_project_already_exists))
                .cancelable(true, true)
                .negativeButton("取消", Dialog::dismiss)
                .positiveButton("确认", Dialog::dismiss)
                .show();
    }

    @Override
    public void initData() {
        super.initData();
        // Resets the preview sticker count to zero for this editing session; onDestroy removes the
        // same key.
        MemoryStorage.getInstance()
                .put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", 0);
    }

    @Override
    public final int getContainerId() {
        return R.id.edit_top_bar_root_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MemoryStorage.getInstance()
                .remove("CACHE_PREVIEW_TEXTURE_STICKER_COUNT");
        FrameProcessor.clearCache();
    }

    @Override
    public void initObjects() {
        // Each presenter is built with its view proxy and is kept in no field here. photoPath must
        // already be set by parseBundle. The bottom parameter comes straight from the intent, so
        // it is null when start was called without one.
        EditPreviewViewProxy previewViewProxy = new EditPreviewViewProxy(
                this, R.id.edit_preview_view
        );
        new EditPreviewPresenter(previewViewProxy, photoPath);

        EditTopBarViewProxy topBarViewProxy = new EditTopBarViewProxy(this, R.id.edit_top_bar_view);
        new EditTopBarPresenter(topBarViewProxy);

        BottomParamWrapper param = getIntent().getParcelableExtra(EXTRA_BOTTOM_PARAM);
        new EditSwitcherPresenter(this, fromShare, param);
    }

    public static int getContainerIndex() {
        return 0;
    }

    @Override
    public boolean isClearFragmentsInBundle() {
        return true;
    }

    @Override
    public boolean onBackPressedCall() {
        return false;
    }
}
