/*
 * Drives the navigator's progress indicator. The indicator stays visible only while no navigation
 * data was passed in, and is hidden when a load-done or load-error event arrives. Listeners are
 * registered in onCreate and removed in onDestroy.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.viewproxy.NavLoadingViewProxy;

public class NavLoadingPresenter extends BasePresenter<NavLoadingViewProxy> {
    private PickNavBean mNavBean;

    /**
     * Each lambda is kept in a field so that the same instance is passed to register and
     * unRegister.
     */
    private IEventListener<NavLoadDoneEvent> mLibraryLoadDoneListener = (s, event) -> {
        NavLoadingPresenter.this.onLibraryLoadDone(s, event);
        return false;
    };

    private IEventListener<Object> mLibraryLoadErrorListener = (s, o) -> {
        NavLoadingPresenter.this.onLibraryLoadError(s, o);
        return false;
    };

    public NavLoadingPresenter(NavLoadingViewProxy viewProxy, PickNavBean navBean) {
        super(viewProxy);

        mNavBean = navBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The indicator is shown first and hidden at once when a nav bean was given. It therefore
        // remains only when the data must still arrive by event.
        this.mView.setProgressVisible(true);
        EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mLibraryLoadDoneListener);
        EventPublish.register("EVENT_PICK_NAV_LOAD_ERROR", mLibraryLoadErrorListener);
        if (null != mNavBean) {
            this.mView.setProgressVisible(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mLibraryLoadDoneListener);
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_ERROR", mLibraryLoadErrorListener);
    }

    private boolean onLibraryLoadDone(String eventKey, NavLoadDoneEvent navLoadDoneEvent) {
        this.mView.setProgressVisible(false);
        return false;
    }

    private boolean onLibraryLoadError(String eventKey, Object errorBean) {
        this.mView.setProgressVisible(false);
        return false;
    }
}
