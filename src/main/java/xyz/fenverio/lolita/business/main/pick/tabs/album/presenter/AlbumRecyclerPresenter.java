/*
 * Feeds published photo lists into the album recycler and logs page show and hide as the tab
 * becomes visible or hidden. The load listener registered in onCreate applies the selection shadow
 * to each incoming list, diffs it into the adapter and scrolls back to the top. mSelectedCount is
 * written by AlbumRecyclerAdapter's click handler and decides whether the shadow applies.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.view.SelectItemView;

public class AlbumRecyclerPresenter extends BasePresenter<AlbumRecyclerViewProxy> {

    private boolean isHidden;
    /**
     * AlbumRecyclerAdapter.onItemClicked raises and lowers this count, and the load listener reads
     * it to shadow items in newly published lists.
     */
    public int mSelectedCount = 0;

    public boolean isMultipleSelect;

    public AlbumRecyclerPresenter(AlbumRecyclerViewProxy view, boolean isMultipleSelect) {
        super(view);
        this.isMultipleSelect = isMultipleSelect;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_ALBUM_PHOTOS_LOAD_DONE",
                mAlbumPhotosLoadListener);
        PickStatsLogger.logPageShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ALBUM_PHOTOS_LOAD_DONE",
                mAlbumPhotosLoadListener);
        // isHidden gates the hide log in onDestroy and onPause, because onHiddenChanged(true) has
        // already logged one.
        if (!isHidden) {
            PickStatsLogger.logPageHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            KwaiEvent.getIns().legacy().showEvent()
                    .action(3)
                    .status(1)
                    .urlPackagePage(30226)
                    .log();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden) {
            PickStatsLogger.logPageHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (hidden) {
            PickStatsLogger.logPageHide();
        } else {
            PickStatsLogger.logPageShow();
        }
    }

    private UnConsumedEventListener<List<PickPhotoItemBean>> mAlbumPhotosLoadListener =
            new UnConsumedEventListener<List<PickPhotoItemBean>>() {
                @Override
                public void onUnconsumedEvent(String eventName, List<PickPhotoItemBean> data) {

                    // While something is selected, every incoming bean that is not SELECTED is
                    // shadowed, so switching albums keeps other items untappable just as the click
                    // handler does.
                    if (isMultipleSelect && mSelectedCount > 0) {
                        for (PickPhotoItemBean bean : data) {
                            if (!bean.getState().equals(SelectItemView.STATE.SELECTED)) {
                                bean.setState(SelectItemView.STATE.UNSELECTED_WITH_SHADOW);
                            }
                        }
                    }

                    // The diff updates only the changed items, and each new list starts scrolled
                    // to its top.
                    KwaiDiffUtil.Instance.newIns()
                            .calculateDiffInnerItemAndUpdate(mView.mRecyclerAdapter, data)
                            .dispatchUpdatesToAdapter();

                    mView.mView.scrollToPosition(0);
                }
            };

}
