/*
 * Activity base that, once the content view is loaded, inserts a colored status-bar strip through
 * an ActivityStatusBarDecorator whose color and container choices are delegated back to this
 * activity.
 */
package xyz.fenverio.lolita.framework.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.statusbar.ActivityStatusBarDecorator;

public abstract class StatusBarActivity extends LolitaActivity {

  @Override public void onContentViewLoaded() {
    super.onContentViewLoaded();

    final StatusBarActivity activity = this;
    // The anonymous decorator forwards each hook here, so subclasses change the strip by
    // overriding getStatusBarColor or getContainerId.
    ActivityStatusBarDecorator decorator = new ActivityStatusBarDecorator() {
      @Override
      public final int getStatusBarColor(Activity rowActivity) {
        return activity.getStatusBarColor();
      }

      @Override public final ViewGroup getContainer() {
        return StatusBarActivity.getContainer();
      }

      @Override public final int getContainerId() {
        return activity.getContainerId();
      }

      @Override public final int getContainerIndex() {
        return StatusBarActivity.getContainerIndex();
      }
    };

    // Runs after super.onContentViewLoaded, so the content view already exists when the decorator
    // looks for its container.
    decorator.decorate(this);
  }

  protected int getStatusBarColor() {
    return getResources().getColor(R.color.status_bar_bg);
  }

  public static ViewGroup getContainer() {
    return null;
  }

  public static int getContainerIndex() {
    return 0;
  }

  /**
   * NO_ID makes the decorator fall back to the first child of android.R.id.content.
   */
  public int getContainerId() {
    return View.NO_ID;
  }
}
