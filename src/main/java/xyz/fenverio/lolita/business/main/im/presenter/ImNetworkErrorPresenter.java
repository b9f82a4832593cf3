package xyz.fenverio.lolita.business.main.im.presenter;

import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;

public class ImNetworkErrorPresenter extends BasePresenter<ImNetworkErrorViewProxy> {
        private IEventListener mNetworkEventListener;

        public ImNetworkErrorPresenter(ImNetworkErrorViewProxy viewProxy) {
                super(viewProxy);
                // Stored in a field so the same listener instance is passed to both register and
                // unRegister.
                mNetworkEventListener = (eventKey, eventData) ->
                        onNetworkEvent(eventKey, eventData);

        }

        /**
         * Only the error key shows the error view, and any other key, including the fine event,
         * hides it. Always returns true.
         */
        private boolean onNetworkEvent(String key, Object eventData) {
                if (key.equals("EVENT_ON_IM_MESSAGE_NETWORK_ERROR")) {
                        mView.setErrorVisibility(View.VISIBLE);
                } else {
                        mView.setErrorVisibility(View.GONE);
                }
                return true;
        }

        @Override
        public void onCreate() {
                super.onCreate();
                EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_FINE",
                        mNetworkEventListener);
                EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR",
                        mNetworkEventListener);
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_FINE",
                        mNetworkEventListener);
                EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR",
                        mNetworkEventListener);
        }

        /**
         * The retry key is not one of the two keys this presenter registers for.
         */
        public static void publishRetry() {
                EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY");
        }
}
