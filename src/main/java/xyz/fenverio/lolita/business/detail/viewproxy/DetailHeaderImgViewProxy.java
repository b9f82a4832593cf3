/*
 * Header item that shows a single still image; it adds nothing beyond the base header proxy and
 * binds its presenter to an image view.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import cn.elnenia.android.lib.activity.BaseActivity;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderImgPresenter;

public class DetailHeaderImgViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderImgPresenter, KwaiImageView> {

    public DetailHeaderImgViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }
}
