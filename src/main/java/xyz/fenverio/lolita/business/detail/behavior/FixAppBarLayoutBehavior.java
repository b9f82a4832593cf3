/*
 * Replaces the AppBarLayout's default behavior so that a touch on the header stops any fling that
 * is still running. Every intercepted touch goes through stopFlingAnimation. On ACTION_DOWN it
 * aborts the OverScroller that the grandparent behavior class keeps in its mScroller field, then
 * passes the event to the superclass unchanged. onNestedPreScroll separately stops non-touch
 * nested scrolls once the header is back at its top offset.
 */
package xyz.fenverio.lolita.business.detail.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * 能 {@link CoordinatorLayout} Child 快速响应点击事件
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

  public FixAppBarLayoutBehavior() {
  }

  /**
   * Inflation constructor, used when the behavior is named in a layout attribute. It hands attrs
   * to the superclass.
   */
  public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
    return stopFlingAnimation(parent, child, ev);
  }

  /**
   * 快速点停顶部支持
   */
  @Override
  public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                      int dx, int dy, int[] consumed, int type) {
    // Acts only for type 1 (non-touch) with the top and bottom offset at 0. The superclass call below runs in every case.
    if (1 == type && getTopAndBottomOffset() == 0) {
      // Ends the target's non-touch nested scroll, so no further fling steps arrive once the
      // header has reached that offset.
      ViewCompat.stopNestedScroll(target, type);
    }
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
  }

  /**
   * 用户点击时停止fling动画.
   *
   * @param coordinatorLayout coordinatorLayout
   * @param abl               appBarLayout
   * @param event             event
   * @return 父类的拦截结果
   */
  private boolean stopFlingAnimation(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                                     MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      try {
        // For an instance of this class, two getSuperclass calls step past AppBarLayout.Behavior
        // to its parent, where mScroller is looked up. If that field does not exist, the catch
        // below only prints the error and interception goes on as normal.
        final Field fs = getClass().getSuperclass()
            .getSuperclass()
            .getDeclaredField("mScroller");
        fs.setAccessible(true);
        Object o = fs.get(FixAppBarLayoutBehavior.this);
        // A null field fails the instanceof test, so nothing is aborted before a scroller has been
        // set.
        if (o instanceof OverScroller) {
          ((OverScroller) o).abortAnimation();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The return value is always the superclass's decision; aborting the scroller never changes
    // whether the touch is intercepted.
    return super.onInterceptTouchEvent(coordinatorLayout, abl, event);
  }
}
