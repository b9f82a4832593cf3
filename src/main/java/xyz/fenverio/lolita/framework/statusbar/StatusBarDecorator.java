/*
 * Base for the status-bar decorators: builds the colored strip view and supplies default hooks
 * that subclasses override to pick the color, the container and the insertion index.
 */
package xyz.fenverio.lolita.framework.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.R;

public abstract class StatusBarDecorator {

  protected final ImageView createStatusBarView(Activity activity) {
    ImageView statusBarView = new ImageView(activity);
    statusBarView
        .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarCompat.getStatusHeight(activity)));
    statusBarView.setBackgroundColor(getStatusBarColor(activity));
    return statusBarView;
  }

  public int getStatusBarColor(Activity activity) {
    return activity.getResources().getColor(R.color.status_bar_bg);
  }

  protected ViewGroup getContainer() {
    return null;
  }

  protected int getContainerId() {
    // NO_ID means no explicit id, and the decorators then fall back to their default container.
    return View.NO_ID;
  }

  protected int getContainerIndex() {
    return 0;
  }
}
