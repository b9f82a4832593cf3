/*
 * Wires the close and save buttons of the sticker panel bar to event-bus messages. findViews must
 * run before setListener, which attaches click handlers to the views that findViews found. Save
 * reads the selected sticker list held by the presenter's selected-sticker presenter. It publishes
 * that list with the add-confirm event when the list has entries, then publishes the back event.
 * Close goes through the presenter's static helper instead.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerBottomBarPresenter;

public class StickerBottomBarViewProxy extends ViewProxy<StickerBottomBarPresenter, TopBarView> {

    private View mCloseBtn;
    private View mSaveBtn;

    public StickerBottomBarViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void findViews() {
        super.findViews();
        mCloseBtn = findViewById(R.id.sticker_fragment_tab_bar_close_btn);
        mSaveBtn = findViewById(R.id.sticker_fragment_tab_bar_save_btn);
    }

    @Override
    public void setListener() {
        mCloseBtn.setOnClickListener(this::onCloseClick);
        mSaveBtn.setOnClickListener(this::onSaveClick);

    }

    private void onSaveClick(View view) {
        List<StickerViewState> stickerModelList = mPresenter.mStickerSelectedPresenter.mStickerModelList;
        // A null or empty list skips the confirm event, but the back event below is still
        // published.
        if(stickerModelList!=null&&stickerModelList.size()>0){
            EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM",stickerModelList);
        }
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }

    private void onCloseClick(View view) {
        StickerBottomBarPresenter.postBackFragmentEvent();
    }
}
