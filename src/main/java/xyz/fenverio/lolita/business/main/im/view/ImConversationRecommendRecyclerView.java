/*
 * Horizontal list that turns the refresh presenter's pull-to-refresh on or off before each touch
 * goes on to normal dispatch. A touch going down turns it off, a move at least half as wide as it
 * is tall keeps it off, a steeper move turns it on, and ending or cancelling the gesture turns it
 * back on.
 */
package xyz.fenverio.lolita.business.main.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;

import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRefreshPresenter;

public class ImConversationRecommendRecyclerView extends KwaiRecyclerView {

  /**
   * Must be set through setImConversationRefreshPresenter before any touch arrives, since every
   * down, move, up and cancel event calls it.
   */
  private ImConversationRefreshPresenter refreshPresenter;

  private int lastTouchX;
  private int lastTouchY;

  public ImConversationRecommendRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int x = (int) ev.getRawX();
    int y = (int) ev.getRawY();

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = x;
        lastTouchY = y;
        refreshPresenter.setRefreshEnabled(false);
        break;
      case MotionEvent.ACTION_MOVE:
        // Deltas are measured from the previous event, not the down point, so each step is judged
        // on its own. For example dx 30 and dy 50 gives 60 >= 50, so refresh stays off, while dx
        // 20 and dy 50 gives 40 < 50 and turns it on.
        int deltaX = Math.abs(x - lastTouchX);
        int deltaY = Math.abs(y - lastTouchY);
        lastTouchX = x;
        lastTouchY = y;
        // 横向滑动时禁止下拉刷新
        if (deltaX * 2 >= deltaY) {
          refreshPresenter.setRefreshEnabled(false);
        } else {
          refreshPresenter.setRefreshEnabled(true);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        refreshPresenter.setRefreshEnabled(true);
        break;
    }

    // The event still reaches the list's own handling, whatever the toggle decided.
    return super.dispatchTouchEvent(ev);
  }

  public void setImConversationRefreshPresenter(ImConversationRefreshPresenter presenter) {
    this.refreshPresenter = presenter;
  }
}
