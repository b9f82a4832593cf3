/*
 * Binds the clear-cache row. A click removes the image disk cache, two cache directories and one
 * preference group, then shows an info toast. The row's background is tinted in initData.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.ClearCachePresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;

/**
 * ViewProxy of Clear cache button
 */
public class ClearCacheViewProxy extends ViewProxy<ClearCachePresenter, View> {

    public ClearCacheViewProxy(
            BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void initData() {
        DrawableTint.tintBackground(mView);
    }

    /**
     * The steps run in order on the calling thread: image disk cache, general cache directory,
     * images directory, then the edit_cache preferences. The toast appears after all of them
     * return. Its text says the clean is processing, because this code does not check whether any
     * deletion finished or succeeded.
     */
    private void clearCache(View v) {
        ClearCachePresenter presenter = mPresenter;
        KwaiImg.clearDiskCache();
        FileUtils2.deleteDir(CacheDirs.getCacheDir().getAbsolutePath());
        FileUtils2.deleteDir(CacheDirs.getImagesDir().getAbsolutePath());
        SharedStorage.getApplyPrefs("edit_cache").clear2();
        KwaiToast.info(presenter.getContext(), R.string.toast_clean_processing).show();
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(v -> clearCache(v));
    }
}
