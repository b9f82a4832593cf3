/*
 * Keeps the navigator's drill-down state as a stack of item lists, whose top is the list on
 * screen. onCreate registers for load-done and back-pressed events and seeds the stack from the
 * given tree, searching for the list that holds the preselected item. Folder clicks in
 * NavigatorAdapter push onto the public stack, back presses pop it, and a load-done event pushes
 * the loaded root. showItems is shared with the adapter and only redraws; it never touches the
 * stack.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import xyz.fenverio.lolita.business.main.pick.bean.NavLoadDoneEvent;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.adapter.NavigatorAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.viewproxy.NavRecyclerViewProxy;

public class NavRecyclerPresenter extends BasePresenter<NavRecyclerViewProxy> {
    private PickNavBean mNavBean;
    private PickNavItemBean mCurrentItemBean;
    /**
     * The bottom entry is normally the root list. When a back press empties the stack, a collapse
     * request is published instead of a redraw.
     */
    public Stack<List<PickNavItemBean>> mDataStack = new Stack<>();

    private IEventListener<NavLoadDoneEvent> mLibraryLoadDoneListener = (s, event) -> {
        NavRecyclerPresenter.this.onLibraryLoadDone(s, event);
        return false;
    };

    private IEventListener<Object> mTopBarBackpressedListener = (s, o) -> {
        NavRecyclerPresenter.this.onTopBarBackPressed(s, o);
        return false;
    };

    public NavRecyclerPresenter(NavRecyclerViewProxy viewProxy,
                                PickNavBean navBean,
                                PickNavItemBean currentBean) {
        super(viewProxy);

        mNavBean = navBean;
        mCurrentItemBean = currentBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventPublish.register("EVENT_PICK_NAV_LOAD_DONE", mLibraryLoadDoneListener);
        EventPublish.register("EVENT_PICK_NAV_BACK_PRESSED", mTopBarBackpressedListener);
        if (null != this.mNavBean) {
            if (null != this.mCurrentItemBean) {
                if (null != this.mNavBean) {
                    // Rebuild the stack of lists leading to the current item; fall back to the root list
                    final List<PickNavItemBean> itemBeanList = this.mNavBean.getList();
                    boolean found = false;
                    // Each top-level item is searched in turn. The root list is pushed for it and
                    // popped again if the item's subtree has no match.
                    for (PickNavItemBean navItemBean : itemBeanList) {
                        final List<List<PickNavItemBean>> dstList = new ArrayList<>();
                        if (!navItemBean.isEmptyChildren()) {
                            dstList.add(navItemBean.getChildren());
                        }
                        mDataStack.push(itemBeanList);
                        // Top-level items are compared whether they are folders or leaves. The
                        // comparison uses equals, not identity.
                        if (mCurrentItemBean.equals(navItemBean)) {
                            found = true;
                            break;
                        }
                        // Depth-first search over nested lists, taking the last-added list first.
                        // Each visited list is pushed while it is scanned and popped if it holds
                        // no match. On success, the stack holds only the root and the list
                        // directly containing the match, not every list between them.
                        L1:
                        while (!dstList.isEmpty()) {
                            final List<PickNavItemBean> itemBeans = dstList.remove(dstList.size() -
                                    1);
                            mDataStack.push(itemBeans);
                            for (PickNavItemBean itemBean : itemBeans) {
                                if (!itemBean.isEmptyChildren()) {
                                    dstList.add(itemBean.getChildren());
                                } else if (mCurrentItemBean.equals(itemBean)) {
                                    found = true;
                                    break L1;
                                }
                            }
                            mDataStack.pop();
                        }
                        if (found) {
                            break;
                        }
                        mDataStack.pop();
                    }
                    // With no match, the stack resets to just the root list.
                    if (!found) {
                        mDataStack.clear();
                        mDataStack.push(this.mNavBean.getList());
                    }
                }
            } else if (null != mNavBean) {
                mDataStack.clear();
                mDataStack.push(this.mNavBean.getList());
            }
            // When a current item was given, the stack top is either its containing list or the
            // root.
            if (null != this.mCurrentItemBean) {
                this.showItems(mDataStack.peek());
            } else {
                this.showItems(this.mNavBean.getList());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventPublish.unRegister("EVENT_PICK_NAV_LOAD_DONE", mLibraryLoadDoneListener);
        EventPublish.unRegister("EVENT_PICK_NAV_BACK_PRESSED", mTopBarBackpressedListener);
    }

    private boolean onLibraryLoadDone(String eventKey, NavLoadDoneEvent navLoadDoneEvent) {

        final PickNavBean loadedBean = navLoadDoneEvent.getPickNavBean();
        this.showItems(loadedBean.getList());
        // The loaded list is shown, then pushed on top of whatever the stack already holds.
        this.mDataStack.push(loadedBean.getList());
        return false;
    }

    private boolean onTopBarBackPressed(String eventKey, Object eventObject) {
        this.onBackPressed();
        return false;
    }

    public final void showItems(List<PickNavItemBean> itemBeanList) {
        if (null != itemBeanList && !itemBeanList.isEmpty()) {
            NavigatorAdapter mAdapter = mView.mNavigatorAdapter;
            // The diff is computed against the adapter's old items before they are replaced, so
            // this order must stay. Every callback triggers a full refresh; the diff only decides
            // whether a refresh happens at all.
            DiffUtil.DiffResult result = KwaiDiffUtil.Instance.newIns().calculateDiffInnerItem(mAdapter,
                    itemBeanList);
            mAdapter.setInnerItemDataList(itemBeanList);
            result.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRemoved(int position, int count) {
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onMoved(int position, int count) {
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    mAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // For example, [root, children] pops to [root] and redraws root. A second press empties
        // the stack and publishes the collapse request.
        if (!mDataStack.empty()) {
            mDataStack.pop();
        }
        if (mDataStack.empty()) {
            EventPublish.publish("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", false);
        } else {
            showItems(mDataStack.peek());
        }
    }
}
