/*
 * Adds a colored view of status-bar height to a fragment's own layout. It uses the given
 * container, else the view with getContainerId, else the fragment's root view.
 */
package xyz.fenverio.lolita.framework.statusbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elnenia.android.lib.fragment.BaseFragment;

public class FragmentStatusBarDecorator extends StatusBarDecorator {
  public final void decorate(BaseFragment fragment) {
    ImageView statusBarView = createStatusBarView(fragment.getActivity());
    ViewGroup container = getContainer();
    if (container == null) {
      int containerId = getContainerId();
      container = containerId == View.NO_ID ? (ViewGroup) fragment.getView()
          : (ViewGroup) fragment.findViewById(containerId);
    }

    int containerIndex = getContainerIndex();
    // Unlike the activity version, a null container, such as a fragment with no view, skips the
    // insertion silently.
    if (container != null) {
      container.addView(statusBarView, containerIndex);
    }
  }
}
