/*
 * Toggles the network error view for one feed tab. It listens on EventPublish keys that end in the
 * tab id, and requests a feed refresh by publishing a refresh key with the same suffix. Listeners
 * are added in onCreate and removed in onDestroy, so events reach it only between those calls.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.presenter;

import android.os.Bundle;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;

/**
 * 当网络出现错误的时候，提示并给出重试机制
 */
public class NetworkErrorPresenter extends BasePresenter<NetworkErrorViewProxy> {

    /**
     * The tab id stays -1 when the bundle is null, and the one-argument constructor sets it to
     * -9998. Keys append it; for example, tab 2 listens on EVENT_ON_FEED_NETWORK_ERROR2.
     */
    private int mTabID = -1;

    public NetworkErrorPresenter(NetworkErrorViewProxy viewProxy) {
        super(viewProxy);
        mTabID = -9998;
    }

    public NetworkErrorPresenter(NetworkErrorViewProxy viewProxy, Bundle bundle) {
        super(viewProxy);
        if (bundle != null) {
            // A bundle without HOME_FEED_TAB_ID gives 0 from getInt.
            mTabID = bundle.getInt("HOME_FEED_TAB_ID");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_ON_FEED_NETWORK_ERROR" + mTabID, mEventListener);
        EventPublish.register("EVENT_ON_FEED_NETWORK_FINE" + mTabID, mEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These keys must match the ones registered in onCreate, so mTabID must not change between
        // the two calls.
        EventPublish.unRegister("EVENT_ON_FEED_NETWORK_ERROR" + mTabID, mEventListener);
        EventPublish.unRegister("EVENT_ON_FEED_NETWORK_FINE" + mTabID, mEventListener);
    }

    private IEventListener mEventListener = this::handleNetworkEvent;
    private boolean handleNetworkEvent(String eventKey, Object data) {
        // Only the error key shows the view. Any other key delivered here, which in practice is
        // the fine key, hides it.
        if (eventKey.equals("EVENT_ON_FEED_NETWORK_ERROR" + mTabID)) {
            mView.setErrorVisibility(View.VISIBLE);
        } else {
            mView.setErrorVisibility(View.GONE);
        }
        return true;
    }

    public final void refreshFeed() {
        // The refresh takes effect only if a component listens on this same tab-suffixed key.
        EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabID);
    }

}
