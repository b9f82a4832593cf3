/*
 * Makes an activity's status bar transparent with light-aware icons and inserts a colored view of
 * status-bar height into a container, so the area behind the status bar shows the chosen color.
 */
package xyz.fenverio.lolita.framework.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

public class ActivityStatusBarDecorator extends StatusBarDecorator {
  public final void decorate(Activity activity) {
    StatusBarCompat.setStatusBarBgLightning(activity, getStatusBarColor(activity));
    StatusBarCompat.setStatusBarFullTransparent(activity);
    ImageView statusBarView = createStatusBarView(activity);
    // The container is chosen in this order: an explicit container, then the view found by
    // getContainerId, then the first child of android.R.id.content.
    ViewGroup container = getContainer();
    if (container == null) {
      int containerId = getContainerId();
      if (containerId == View.NO_ID) {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View childAt = contentView.getChildAt(0);
        // A ViewGroup child takes the strip directly; a plain View is moved into a new vertical
        // LinearLayout so the strip can sit above it.
        if (childAt instanceof ViewGroup) {
          container = (ViewGroup) childAt;
        } else {
          // 状态栏着色
          contentView.removeView(childAt);
          LinearLayout linearLayout = new LinearLayout(activity);
          linearLayout.setLayoutParams(
              new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT
              )
          );
          linearLayout.setOrientation(LinearLayout.VERTICAL);
          // The view was removed from contentView first, because a view that still has a parent
          // cannot be added elsewhere. The strip later takes index 0 and pushes this view below
          // it.
          linearLayout.addView(childAt, 0);
          contentView.addView(linearLayout);
          container = linearLayout;
        }
      } else {
        container = activity.findViewById(containerId);
      }
    }
    // With the default index 0, the strip becomes the container's first child.
    container.addView(statusBarView, getContainerIndex());
  }

}
