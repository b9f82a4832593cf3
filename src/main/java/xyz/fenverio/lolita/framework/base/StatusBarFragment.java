/*
 * Fragment base that adds a colored status-bar strip from initObjects, using a
 * FragmentStatusBarDecorator whose hooks call back into this fragment for the color and the
 * container id.
 */
package xyz.fenverio.lolita.framework.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.statusbar.FragmentStatusBarDecorator;

public abstract class StatusBarFragment extends BaseFragment {

  /**
   * With the default NO_ID container id, the strip goes in at index 0 of the fragment's root view.
   * If that root view is null, no strip is added.
   */
  @Override public void initObjects() {
    final StatusBarFragment fragment = this;
    FragmentStatusBarDecorator decorator = new FragmentStatusBarDecorator() {
      @Override public final int getStatusBarColor(Activity rowActivity) {
        return fragment.getStatusBarColor();
      }

      @Override public final ViewGroup getContainer() {
        return StatusBarFragment.getContainer();
      }

      @Override public final int getContainerId() {
        return fragment.getContainerId();
      }

      @Override public final int getContainerIndex() {
        return StatusBarFragment.getContainerIndex();
      }
    };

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
   * Override to return a view id; the decorator then finds that child with findViewById and uses
   * it as the container instead of the root view.
   */
  public int getContainerId() {
    return View.NO_ID;
  }
}
