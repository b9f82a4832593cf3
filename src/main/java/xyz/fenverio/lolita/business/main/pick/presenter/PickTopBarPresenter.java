/*
 * Drives the pick screen's top bar, keeping per-bottom-tab navigation data and the current
 * selection. It reacts to published events to update the bar's title, its expanded state and its
 * send button. Expanding swaps a navigator fragment into the container, with the current tab's
 * data passed in as JSON. Listeners are registered in onCreate and removed in onDestroy.
 * mPickBottomBarPresenter must be assigned before any event arrives, since several handlers call
 * it without a null check.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.NavigatorFragment;
import xyz.fenverio.lolita.business.main.pick.topbar.PickTopBarAdapter;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy.PickBottomTab;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickTopBarViewProxy;

/**
 * present top navigator bar logic
 */
public class PickTopBarPresenter extends BasePresenter<PickTopBarViewProxy> {
    public static String selectedPhotoPathKey = "SELECTED_PHOTO_PATH";
    /**
     * Package-private because PickResultCallback writes the compressed photo path under this key.
     */
    static String selectedCompressedPhotoPathKey = "SELECTED_COMPRESSED_PHOTO_PATH";

    public interface PickBottomTabProvider {
        PickBottomTab getSelectedTab();
    }

    /**
     * Navigation data per bottom tab, filled from load-done events or from the memory cache on tab
     * changes. It is serialized as the navigator's full data.
     */
    public Map<PickBottomTab, PickNavBean> mTopBarNavDataMap = new HashMap<>();
    /**
     * Remembers the chosen item for each tab, so switching tabs and back restores that tab's title
     * and selection.
     */
    private Map<PickBottomTab, PickNavItemBean> mTopBarCurrentSelectMap = new HashMap<>();
    private IEventListener<Boolean> mSwitchExpandListener;
    private IEventListener<NavLoadDoneEvent> mNavDataLoadDone;
    private UnConsumedEventListener<PickNavItemBean> mNavItemSelectedListener;
    private UnConsumedEventListener<PickBottomTab> mBottomTabChangedListener;
    private IEventListener<String> mSelectChatPhotoListener;
    public PickBottomTabProvider mPickBottomBarPresenter;
    /**
     * Paths of chosen chat photos. A select appends even when the path is already present, and an
     * unselect removes a single occurrence.
     */
    public List<String> mSelectedChatPhoto = new ArrayList<>();

    public PickTopBarPresenter(PickTopBarViewProxy view) {
        super(view);

        // Listeners are kept in fields so the same instances handed to register in onCreate can be
        // passed to unRegister in onDestroy.
        mSwitchExpandListener = this::onNavigatorExpandSwitch;
        mNavDataLoadDone = this::onNavDataLoadDone;

        // listens on navItemChange
        mNavItemSelectedListener = new UnConsumedEventListener<PickNavItemBean>() {
            @Override
            public final void onUnconsumedEvent(String key, PickNavItemBean value) {
                // The selection is stored under the tab that is selected at event time, not under
                // a tab carried by the event.
                saveCurrentSelect(mPickBottomBarPresenter.getSelectedTab(), value);
                mView.mPickTopBarAdapter.setTitle(value.getName());
            }
        };
        // listens on tab changed
        mBottomTabChangedListener = new UnConsumedEventListener<PickBottomTab>() {
            @Override
            public final void onUnconsumedEvent(String key, PickBottomTab value) {
                // For LIBRARY, ALBUM and VIDEO, cached navigation data is read from MemoryStorage
                // under that tab's key. The title then comes from the saved selection or the
                // default, or shows a placeholder when nothing is cached. Any other tab only
                // updates the adapter's bottom tab.
                mView.mPickTopBarAdapter.setBottomTab(value);
                if (value == PickBottomTab.LIBRARY) {
                    if (MemoryStorage.getInstance().contains(
                            "CACHE_PICK_LIBRARY_NAVIGATION_DATA")) {
                        PickNavBean pickNavBean =
                                (PickNavBean) MemoryStorage.getInstance().get(
                                        "CACHE_PICK_LIBRARY_NAVIGATION_DATA");
                        mTopBarNavDataMap.put(value, pickNavBean);
                        PickNavItemBean item = mTopBarCurrentSelectMap.get(value);
                        // On the first visit to a tab, its default item is parsed and saved, so
                        // later visits reuse it instead of reparsing.
                        if (item == null) {
                            item = PickNavItemBean.parse(pickNavBean.getDefaultPhotos());
                            saveCurrentSelect(value, item);
                        }
                        mView.mPickTopBarAdapter.setTitle(item.getName());
                    } else {
                        mView.mPickTopBarAdapter.setTitle("------");
                    }
                } else if (value == PickBottomTab.ALBUM) {
                    if (MemoryStorage.getInstance().contains(
                            "CACHE_PICK_ALBUM_NAVIGATION_DATA")) {
                        PickNavBean pickNavBean =
                                (PickNavBean) MemoryStorage.getInstance().get(
                                        "CACHE_PICK_ALBUM_NAVIGATION_DATA");
                        mTopBarNavDataMap.put(value, pickNavBean);
                        PickNavItemBean item = mTopBarCurrentSelectMap.get(value);
                        if (item == null) {
                            item = PickNavItemBean.parse(pickNavBean.getDefaultPhotos());
                            saveCurrentSelect(value, item);
                        }
                        mView.mPickTopBarAdapter.setTitle(item.getName());
                    } else {
                        mView.mPickTopBarAdapter.setTitle("------");
                    }
                } else if (value == PickBottomTab.VIDEO) {
                    if (MemoryStorage.getInstance().contains(
                            "CACHE_PICK_VIDEO_NAVIGATION_DATA")) {
                        PickNavBean pickNavBean =
                                (PickNavBean) MemoryStorage.getInstance().get(
                                        "CACHE_PICK_VIDEO_NAVIGATION_DATA");
                        mTopBarNavDataMap.put(value, pickNavBean);
                        PickNavItemBean item = mTopBarCurrentSelectMap.get(value);
                        if (item == null) {
                            item = PickNavItemBean.parse(pickNavBean.getDefaultPhotos());
                            saveCurrentSelect(value, item);
                        }
                        mView.mPickTopBarAdapter.setTitle(item.getName());
                    } else {
                        mView.mPickTopBarAdapter.setTitle("------");
                    }
                }
            }
        };
        mSelectChatPhotoListener = this::onChatPhotoSelectionChanged;

        // defaults
        mTopBarNavDataMap.clear();
    }

    /**
     * Toggles only when the requested state differs from the current one. A request to expand an
     * already expanded bar therefore does nothing and publishes nothing.
     */
    private boolean onNavigatorExpandSwitch(String eventName, Boolean expand) {
        if (expand) {
            if (!mView.mPickTopBarAdapter.isExpanded()) {
                toggleExpand(mView.mPickTopBarAdapter);
            }
        } else {
            if (mView.mPickTopBarAdapter.isExpanded()) {
                toggleExpand(mView.mPickTopBarAdapter);
            }
        }
        return true;
    }

    private boolean onNavDataLoadDone(String eventName, NavLoadDoneEvent navLoadDoneEvent) {
        final PickNavBean pickNavBean = navLoadDoneEvent.getPickNavBean();
        // Data is stored for the event's tab even when another tab is showing. Only the title
        // waits until that tab is the selected one.
        mTopBarNavDataMap.put(navLoadDoneEvent.getPickBottomTab(), pickNavBean);

        if (mPickBottomBarPresenter.getSelectedTab() == navLoadDoneEvent.getPickBottomTab()) {
            // The title comes from the default photos, and the current-selection map is left
            // untouched here.
            String name = pickNavBean.getDefaultPhotos().getName();
            mView.mPickTopBarAdapter.setTitle(name);
        }

        return false;
    }

    /**
     * One listener serves both the select and unselect events, told apart by the event name it
     * receives.
     */
    private boolean onChatPhotoSelectionChanged(String name, String value) {
        if ("EVENT_SELECT_CHAT_PHOTO".equals(name)) {
            mSelectedChatPhoto.add(value);
        } else if ("EVENT_UNSELECT_CHAT_PHOTO".equals(name)) {
            mSelectedChatPhoto.remove(value);
        }

        // Send stays enabled while at least one photo is selected. For example, select A then
        // unselect A gives size 0 and disables it.
        if (mSelectedChatPhoto.size() > 0) {
            mView.mPickTopBarAdapter.setSendEnabled(true);
        } else {
            mView.mPickTopBarAdapter.setSendEnabled(false);
        }
        return true;
    }

    protected final void saveCurrentSelect(PickBottomTab tab, PickNavItemBean item) {
        mTopBarCurrentSelectMap.put(tab, item);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both chat photo events are bound to the same listener and each must be unregistered
        // separately, as done in onDestroy.
        EventPublish.register("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", mSwitchExpandListener);
        EventPublish.register("EVENT_PICK_NAV_ITEM_SELECTED", mNavItemSelectedListener);
        EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.register("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", mBottomTabChangedListener);
        EventPublish.register("EVENT_SELECT_CHAT_PHOTO", mSelectChatPhotoListener);
        EventPublish.register("EVENT_UNSELECT_CHAT_PHOTO", mSelectChatPhotoListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", mSwitchExpandListener);
        EventPublish.unRegister("EVENT_PICK_NAV_ITEM_SELECTED", mNavItemSelectedListener);
        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mNavDataLoadDone);
        EventPublish.unRegister("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", mBottomTabChangedListener);
        EventPublish.unRegister("EVENT_SELECT_CHAT_PHOTO", mSelectChatPhotoListener);
        EventPublish.unRegister("EVENT_UNSELECT_CHAT_PHOTO", mSelectChatPhotoListener);
    }

    /**
     * show the navigator or not.
     */
    public final void toggleExpand(PickTopBarAdapter adapter) {
        // The flag flips first, so the checks below see the new state. Going from collapsed to
        // expanded shows the fragment, hides the close icon and publishes true; collapsing does
        // the reverse and publishes false.
        adapter.setExpanded(!adapter.isExpanded());
        if (adapter.isExpanded()) {
            showNavigatorFragment(true);
            adapter.setShowCloseIcon(false);
        } else {
            showNavigatorFragment(false);
            adapter.setShowCloseIcon(true);
        }

        EventPublish.publish("EVENT_NAVIGATOR_EXPAND_LISTENER", adapter.isExpanded());
    }

    private void showNavigatorFragment(boolean isShow) {
        // The context of mView is cast to BaseActivity, so this view must live in such an
        // activity.
        final FragmentManager fragmentManager =
                ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        final FragmentTransaction transaction =
                fragmentManager.beginTransaction();
        Fragment fragment =
                fragmentManager.findFragmentByTag("navigator_fragment");
        // An existing fragment found by tag is reused. Otherwise a fresh NavigatorFragment is
        // created.
        if (fragment == null) {
            fragment = new NavigatorFragment();
        }
        if (isShow) {
            Bundle args = new Bundle();
            // Gson serializes a missing map entry as the string "null", so a tab whose data has
            // not loaded still gets both arguments.
            args.putString("NAVIGATION_FULL_DATA_PARAM",
                    new Gson().toJson(
                            mTopBarNavDataMap.get(mPickBottomBarPresenter.getSelectedTab())));
            args.putString("NAVIGATION_CURRENT_DATA_PARAM",
                    new Gson().toJson(
                            mTopBarCurrentSelectMap.get(mPickBottomBarPresenter.getSelectedTab())));
            fragment.setArguments(args);
            transaction.replace(
                    R.id.pick_navigator_fragment_container,
                    fragment,
                    "navigator_fragment");
        } else {
            // The fragment is removed, whether it was found by tag or just created.
            transaction.remove(fragment);
        }
        transaction.commit();
        // Running pending transactions applies the change at once, so a later findFragmentByTag
        // sees the fragment that was added or removed.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished only when the navigator is collapsed. With it expanded, only
        // the base back handling runs.
        if (!mView.mPickTopBarAdapter.isExpanded()) {
            ((BaseActivity) getContext()).finish();
        }
    }
}
