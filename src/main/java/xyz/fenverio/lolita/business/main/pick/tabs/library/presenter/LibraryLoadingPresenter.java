/*
 * Controls the library tab's progress and error indicators and fetches photos for the current
 * navigator item. onCreate first shows cached navigator data from shared preferences and then
 * listens on the event bus. Nav load done or error events update the cursor and indicators, and a
 * nav item selection triggers loadPhotos. Results go out as EVENT_LIBRARY_DATA_LOAD_* events
 * carrying the photo list. Listener registration follows onCreate and onDestroy and is dropped
 * while the tab is hidden.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;

import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.IPickService;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryLoadingViewProxy;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class LibraryLoadingPresenter extends BasePresenter<LibraryLoadingViewProxy> {

    private IEventListener<PickNavItemBean> mOnNavSelectItemListener = (eventCode, event) -> onNavItemSelected(eventCode, event);

    private IEventListener<NavLoadDoneEvent> mNavDataLoadDone = (eventCode, event) -> onNavLoadDone(eventCode, event);

    /**
     * One listener serves both nav events and branches on the event code, ignoring any other code.
     * On done it adopts the default photos of the freshly loaded navigator.
     */
    private boolean onNavLoadDone(String eventCode, NavLoadDoneEvent event) {
        if ("EVENT_PICK_NAV_LOAD_ERROR".equals(eventCode)) {
            mView.setProgressVisible(false);
            mView.setErrorVisible(true);
        } else if ("EVENT_PICK_NAV_LOAD_DONE".equals(eventCode)) {
            // Replaces the cursor and current nav item set from the cache in onCreate.
            final PickPhotosBean bean = event.getPickNavBean().getDefaultPhotos();
            mCurrentPCursor = bean.getPcursor();
            mCurrentNavItemBean = PickNavItemBean.parse(bean);
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_SUCCESS", bean.getList());
            mView.setProgressVisible(false);
            mView.setErrorVisible(false);
        }
        return false;
    }

    private boolean onNavItemSelected(String eventCode, PickNavItemBean event) {
        // The selection becomes current before loading; if a load is already running, the item is
        // stored but no fetch starts.
        mCurrentNavItemBean = event;
        loadPhotos();
        return false;
    }

    public IPickService mPickService;

    /**
     * Page cursor from the latest response; it starts empty, and hasNoMore reports true once it
     * equals "no_more".
     */
    public String mCurrentPCursor = "";
    /**
     * Null until cached or fresh nav data arrives or an item is selected; loadPhotos does nothing
     * while it is null.
     */
    public PickNavItemBean mCurrentNavItemBean;

    public LibraryLoadingPresenter(LibraryLoadingViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView.setProgressVisible(true);
        mView.setErrorVisible(false);
        // The service is created before the listeners are registered, because a nav selection
        // calls loadPhotos, which uses it.
        mPickService = RpcServiceHelper.createService(getContext(), IPickService.class);

        EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.register("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
        EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);

        // Show the cached navigator data first
        try {
            // Any exception while reading, parsing or unpacking the cache lands in the catch and
            // shows the error view, and later nav events can still replace it.
            final PickPhotosBean bean = new Gson()
                .fromJson(SharedStorage.getApplyPrefs("pick_photo_cache").getString("pick_library_navigator_data"), PickNavBean.class)
                .getDefaultPhotos();
            mCurrentPCursor = bean.getPcursor();
            mCurrentNavItemBean = PickNavItemBean.parse(bean);
            mView.setProgressVisible(false);
            mView.setErrorVisible(false);
            EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_SUCCESS", bean.getList());
        } catch (Exception e) {
            e.printStackTrace();
            mView.setProgressVisible(false);
            mView.setErrorVisible(true);
            return;
        }
    }

    /**
     * Prevents overlapping requests; loadPhotos sets it, and the completion callbacks clear it.
     */
    public boolean isLoading = false;

    public final void loadPhotos() {
        if (isLoading) {
            return;
        }
        if (mCurrentNavItemBean == null) {
            return;
        }
        isLoading = true;
        mView.setProgressVisible(true);
        mView.setErrorVisible(false);
        // Requests 30 photos for the current nav item with an empty cursor, so this always fetches
        // the first page, and the response cursor replaces mCurrentPCursor.
        mPickService.fetchPhotos(30, "", mCurrentNavItemBean.getId(), new IRpcService.Callback() {
            @Override
            public void onSuccess(Object o) {
                mView.setErrorVisible(false);
                final PickPhotosBean pickBean = (PickPhotosBean) o;
                mCurrentPCursor = pickBean.getPcursor();
                EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_SUCCESS", pickBean.getList());
            }

            @Override
            public void onFailure(Exception e, Object o) {
                final PickPhotosBean pickBean = (PickPhotosBean) o;
                EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_FAILURE");
                // Failure events carry no list; the progress view is hidden afterwards in
                // onComplete.
                mView.setErrorVisible(true);
            }

            @Override
            public void onComplete(boolean b) {
                // Clearing isLoading here is what lets the next selection start a fetch.
                mView.setProgressVisible(false);
                isLoading = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
        EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While the tab is hidden it ignores nav events, so a selection made then does not trigger
        // a fetch when the tab is shown again.
        if (hidden) {
            EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
            EventPublish.unRegister("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
            EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
        } else {
            EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
            EventPublish.register("EVENT_PICK_NAV_LOAD_ERROR", mNavDataLoadDone);
            EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mOnNavSelectItemListener);
        }
    }

    /**
     * True only when the stored cursor is exactly "no_more"; an empty or null cursor counts as
     * having more.
     */
    public final boolean hasNoMore() {
        return "no_more".equals(mCurrentPCursor);
    }

}
