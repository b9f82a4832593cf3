/*
 * Header item for animated images: it finds the image view and the play control, and a click on
 * the item's root view asks the presenter to start or stop the image's animation.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.activity.BaseActivity;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderGifPresenter;

public class DetailHeaderGifViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderGifPresenter,
       FrameLayout> {

    public KwaiImageView mKwaiImageView;
    private View         mPlayBtn;

    public DetailHeaderGifViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void findViews() {
        mKwaiImageView = (KwaiImageView) findViewById(R.id.detail_header_item_img);
        mPlayBtn = findViewById(R.id.detail_header_play_ctl);
    }

    private void onPlayButtonClick(View view) {
        // Both the play control and the Animatable of the image's current controller go to a
        // static presenter method, so no presenter instance is used here.
        DetailHeaderGifPresenter.toggleAnimation(mPlayBtn, mKwaiImageView.getController().getAnimatable());
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(view -> {
            onPlayButtonClick(view);
        });
    }
}
