/*
 * Sets up the vertical conversation list with an adapter built from the presenter, a vertical
 * layout manager and an item touch helper that lets rows be swiped away but not dragged. When a
 * swipe finishes, the callback looks up the row's item and drops the entry with the same id from
 * the adapter's second list. It then hands that list back to the presenter and removes the
 * conversation from the IM manager. During a swipe only the row's inner container moves, and that
 * offset is reset when the row is released.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;
import com.kwai.imsdk.KwaiIMManager;

import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.analytics.ImEventTracker;
import xyz.fenverio.lolita.business.main.im.message.ImMessageItem;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationListPresenter;
import xyz.fenverio.lolita.business.main.im.topbar.ConversationListAdapter;

/**
 * <pre>
 *  功能：Im IM会话Proxy
 * </pre>
 */
public class ImConversationListViewProxy extends ViewProxy<ImConversationListPresenter, KwaiRecyclerView> {

  /**
   * Public because the swipe callback reaches it through the presenter's view reference and reads
   * both of its item lists.
   */
  public ConversationListAdapter mImConversationListAdapter; // Adapter
  private KwaiLinearLayoutManager mKwaiLinearLayoutManager; // LayoutManager

  public ImConversationListViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  /**
   * 初始化数据逻辑
   */
  @Override
  public void initData() {
    super.initData();

    // 初始化 adapter
    mImConversationListAdapter = new ConversationListAdapter(getContext(), mPresenter);

    // 初始化 layoutManager
    mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext());
    // 设置滚动速度比率
    mKwaiLinearLayoutManager.setScrollHorizontalSpeedRate(0.85f);
    // 设置方向（纵向）
    mKwaiLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);

    // 设置layoutManager
    mView.setLayoutManager(mKwaiLinearLayoutManager);
    // 设置adapter
    mView.setAdapter(mImConversationListAdapter);

    // 配置滑动删除
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
        new ItemTouchHelper.Callback() {
          @Override
          public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 只允许向起始方向滑动，不允许拖动
            return 4112;
          }

          @Override
          public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 删除被滑走的会话
            ImConversationListPresenter presenter = mPresenter;
            // The item is read from the inner item list at this adapter position, so that list
            // must stay in step with the adapter's positions.
            int adapterPosition = viewHolder.getAdapterPosition();
            ImMessageItem swipedItem = (ImMessageItem) presenter.mView.mImConversationListAdapter
                .getInnerItemDataList().get(adapterPosition);
            List<ImMessageItem> items = presenter.mView.mImConversationListAdapter
                .getInnerItemDataListBeNewone();
            // Only the first entry whose id equals the swiped item's id is reported and removed.
            // With no match, the list goes to the presenter unchanged and nothing is reported.
            Iterator<ImMessageItem> iterator = items.iterator();
            while (iterator.hasNext()) {
              if (iterator.next().id.equals(swipedItem.id)) {
                ImEventTracker.reportDeleteClick(swipedItem.target);
                iterator.remove();
                break;
              }
            }
            // The presenter gets the list without the row before the conversation is removed from
            // the IM manager.
            presenter.updateConversations(items);
            KwaiIMManager.getDefault().removeConversation(swipedItem);
          }

          @Override
          public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
              RecyclerView.ViewHolder target) {
            // Returning false means a drag never reorders rows.
            return false;
          }

          @Override
          public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Turns the presenter's refreshing state off while a row is being swiped and back on
            // once the helper goes idle. Other states leave it unchanged.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
              mPresenter.setRefreshing(true);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
              mPresenter.setRefreshing(false);
            }
          }

          @Override
          public void onChildDraw(Canvas c, RecyclerView recyclerView,
              RecyclerView.ViewHolder viewHolder, float dX, float dY,
              int actionState, boolean isCurrentlyActive) {
            // super is not called, so the default translation of the whole row is not applied and
            // only the container slides, by dX.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
              View view = viewHolder.itemView.findViewById(R.id.im_message_conversation_container);
              ((LinearLayout) view).setTranslationX(dX);
            }
          }

          @Override
          public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Clears the offset set in onChildDraw so a released or reused row does not stay
            // shifted. The null check covers rows without that container.
            View view = viewHolder.itemView.findViewById(R.id.im_message_conversation_container);
            if (view != null) {
              view.setTranslationX(0f);
            }
          }
        }
    );
    itemTouchHelper.attachToRecyclerView(mView);
  }

  @Override
  public void setListener() {
  }
}
