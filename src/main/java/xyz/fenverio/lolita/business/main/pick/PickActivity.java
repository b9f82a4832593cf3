/*
 * Activity for picking material. It supplies its layout, then builds a top bar presenter, a
 * navigation data presenter and a bottom bar presenter, each on its own view proxy or on this
 * activity. The bottom bar presenter is then handed to the top bar presenter so the top bar can
 * reach it.
 */
package xyz.fenverio.lolita.business.main.pick;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickBottomBarPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickLibraryNavDataPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

/**
 * 选择素材
 */

public class PickActivity extends StatusBarActivity implements IBaseView {

  private PickTopBarPresenter topBarPresenter;

  /**
   * Adds FLAG_ACTIVITY_NEW_TASK when started from an Application context, because Android requires
   * a new task to start an activity outside an activity context.
   */
  public static void start(Context context) {
    Intent starter = new Intent(context, PickActivity.class);
    if (context instanceof Application) {
      starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(starter);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.pick_activity_layout;
  }

  @Override
  public void initObjects() {
    // The false flag is the one PickChatActivity passes as true.
    PickTopBarViewProxy pickTopBarViewProxy = new PickTopBarViewProxy(this, R.id.pick_top_bar_view,
        false);
    topBarPresenter = new PickTopBarPresenter(pickTopBarViewProxy);
    // Not stored; it is constructed with this activity as its view.
    new PickLibraryNavDataPresenter(this);

    PickBottomBarViewProxy pickBottomBarViewProxy = new PickBottomBarViewProxy(this,
        R.id.pick_bottom_tab);
    PickBottomBarPresenter pickBottomBarPresenter = new PickBottomBarPresenter(
        pickBottomBarViewProxy);

    // Set last, once both presenters exist.
    topBarPresenter.mPickBottomBarPresenter = pickBottomBarPresenter;
  }

  @Override
  public boolean isClearFragmentsInBundle() {
    return true;
  }

  @Override
  public boolean onBackPressedCall() {
    return false;
  }

}
