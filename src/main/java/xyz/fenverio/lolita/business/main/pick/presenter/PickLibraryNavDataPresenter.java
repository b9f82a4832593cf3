/*
 * Loads the library tab's navigation data from a JSON copy cached in shared prefs, then from the
 * network. onCreate creates the RPC service, registers a listener so that each
 * "EVENT_REQUEST_PICK_NAV_LOAD" publish reruns the load, and loads once; onDestroy unregisters the
 * listener. The first source accepted puts the bean into MemoryStorage and publishes a load-done
 * event tagged LIBRARY. The network response always overwrites the prefs cache, but it is
 * published only when no cached copy was read. This keeps one load from announcing twice, and the
 * fresh data reaches listeners on the next load.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;

import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.IPickService;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy.PickBottomTab;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class PickLibraryNavDataPresenter extends BasePresenter<PickActivity> {
    private IPickService mLibraryService;

    /**
     * Created once in the constructor, so the same instance is both registered and unregistered.
     */
    private IEventListener mReLoadNavDataListener;

    public PickLibraryNavDataPresenter(PickActivity view) {
        super(view);
        mReLoadNavDataListener = (obj, param) -> {
            return onNavDataReload(obj, param);
        };
    }

    /**
     * Ignores the event name and its parameter: every request reloads from both the cache and the
     * network.
     */
    private boolean onNavDataReload(String obj, Object param) {
        loadNavData();
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before loadNavData, which calls this service.
        mLibraryService = RpcServiceHelper.createService(getContext(), IPickService.class);
        EventPublish.register("EVENT_REQUEST_PICK_NAV_LOAD", mReLoadNavDataListener);
        loadNavData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_PICK_NAV_LOAD", mReLoadNavDataListener);
    }

    private void loadNavData() {
        String cacheData = null;
        boolean notifyFromNetwork = true;
        if (SharedStorage.getApplyPrefs("pick_photo_cache")
                .contains("pick_library_navigator_data")) {
            cacheData = SharedStorage.getApplyPrefs("pick_photo_cache")
                    .getString("pick_library_navigator_data");
            // If parsing fails, the exception is swallowed and notifyFromNetwork stays true, so
            // the network result is published in place of the cache.
            try {
                PickNavBean navData = new Gson().fromJson(cacheData, PickNavBean.class);
                //将存储的Nav Data进行存储
                MemoryStorage.getInstance()
                        .put("CACHE_PICK_LIBRARY_NAVIGATION_DATA", navData);
                EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE",
                        new NavLoadDoneEvent(navData, PickBottomTab.LIBRARY));
                // Cleared only after the cached bean has been stored and published.
                notifyFromNetwork = false;
            } catch (Exception e) {
            }
        }
        // An effectively final copy, needed for capture by the anonymous callback.
        boolean needNotify = notifyFromNetwork;
        mLibraryService.loadPickNavData(new IRpcService.Callback<PickNavBean>() {
            // Writes the cache on every success, even when nothing is published, so the next load
            // starts from this response.
            @Override
            public void onSuccess(PickNavBean pickNavBean) {
                //更新本地的nav data
                SharedStorage.getApplyPrefs("pick_photo_cache")
                        .putString("pick_library_navigator_data",
                                new Gson().toJson(pickNavBean));
                if (needNotify) {
                    //将存储的Nav Data进行存储
                    MemoryStorage.getInstance()
                            .put("CACHE_PICK_LIBRARY_NAVIGATION_DATA", pickNavBean);
                    EventPublish.publish("EVENT_PICK_NAV_LOAD_DONE",
                            new NavLoadDoneEvent(pickNavBean, PickBottomTab.LIBRARY));
                }
            }

            @Override
            public void onFailure(Exception e, PickNavBean pickNavBean) {
                // With a cached copy already published, a network failure is silent.
                if (needNotify) {
                    EventPublish.publish("EVENT_PICK_NAV_LOAD_ERROR");
                }
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
    }
}
