/*
 * Drives the bar of the cover-selection screen through a close/tick adapter. Tick copies the
 * chosen cover file into the result directory, then finishes the activity with RESULT_OK,
 * returning the path and horizontal offset. Close calls the presenter's popEditVideo. The cover
 * path and offset are shared as static fields on the presenter class rather than held here.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import java.io.File;

import xyz.fenverio.lolita.business.edit.adapter.CloseTickTopBarAdapter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.SelectCoverBottomBarPresenter;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;

public class SelectCoverBottomBarViewProxy extends ViewProxy<SelectCoverBottomBarPresenter,
        TopBarView> {

    public CloseTickTopBarAdapter mEditBottomBarAdapter;

    public SelectCoverBottomBarViewProxy(BaseFragment parentFragment,
                                         int rootViewId) {
        super(parentFragment, rootViewId);
    }

    @Override
    public void initObjects() {
        // The cast assumes the hosting context is an Activity.
        mEditBottomBarAdapter = new CloseTickTopBarAdapter((Activity)
                getContext());
    }

    @Override
    public void initData() {
        // Uses the adapter created in initObjects, so initObjects must run first.
        mView.setAdapter(mEditBottomBarAdapter);
    }

    /**
     * 把封面复制到结果目录后带着路径和偏移量返回
     */
    private void onEndClick(View v) {
        String coverPath = SelectCoverBottomBarPresenter.coverPath;
        Intent intent = new Intent();
        // A null path is returned as null, and a path whose file no longer exists is returned
        // unchanged without copying.
        if (coverPath != null) {
            File file = new File(coverPath);
            if (file.exists()) {
                // The copy keeps the source file's name inside the result directory.
                File dest = new File(CacheDirs.getResultDir().getAbsolutePath(), file.getName());
                String content = dest.getAbsolutePath();
                FileUtils2.copyFile(coverPath, content);
                coverPath = content;
                // Updating the static field makes the extra below, and any later reader, use the
                // copied path.
                SelectCoverBottomBarPresenter.coverPath = coverPath;
            }
        }
        intent.putExtra("EXTRA_COVER_PATH",
                SelectCoverBottomBarPresenter.coverPath);
        intent.putExtra("EXTRA_OFFSET_X",
                SelectCoverBottomBarPresenter.coverOffsetX);
        // Both extras are read from the presenter's static fields, so the offset is whatever was
        // last stored there.
        mPresenter.getAttachActivity().setResult(Activity.RESULT_OK, intent);
        mPresenter.getAttachActivity().finish();
    }

    @Override
    public void setListener() {
        mView.setOnEndClickListener(v -> onEndClick(v));
        mView.setOnStartClickListener(v -> onStartClick(v));
    }

    private void onStartClick(View v) {
        SelectCoverBottomBarPresenter.popEditVideo();
    }
}
