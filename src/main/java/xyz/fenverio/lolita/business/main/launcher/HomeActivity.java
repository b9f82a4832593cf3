/*
 * Home screen activity that is launched with a flag saying whether a push notification opened it.
 * The static start helper stores the flag as an intent extra, parseBundle reads it back, and
 * initObjects hands it to HomePresenter. initObjects also sets up the status bar, the tab switcher
 * and the rating presenter, and runs the media store migration.
 */
package xyz.fenverio.lolita.business.main.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elnenia.android.lib.mvp.IBaseView;

import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.presenter.HomePresenter;
import xyz.fenverio.lolita.business.main.launcher.presenter.HomeRatePresenter;
import xyz.fenverio.lolita.business.main.launcher.presenter.MediaStoreMigrator;
import xyz.fenverio.lolita.business.main.launcher.presenter.PageSwitcherPresenter;
import xyz.fenverio.lolita.business.main.launcher.viewproxy.PageSwitcherViewProxy;
import xyz.fenverio.lolita.framework.base.LolitaActivity;

/**
 * Page : 首页
 */
public class HomeActivity extends LolitaActivity implements IBaseView {

  /**
   * Stays false when the bundle is null or has no "is_from_push" entry.
   */
  private boolean isFromPush = false;

  /**
   * The extra key must match the one read in parseBundle, or the flag always arrives as false.
   */
  public static void start(Context context, boolean isFromPush) {
    Intent intent = new Intent(context, HomeActivity.class);
    intent.putExtra("is_from_push", isFromPush);
    context.startActivity(intent);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.home_activity_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    if (bundle != null) {
      isFromPush = bundle.getBoolean("is_from_push", false);
    }
  }

  @Override
  public void findViews() {

  }

  @Override
  public void initObjects() {
    // Dark status bar icons over a fully transparent bar, so the layout draws behind it.
    StatusBarCompat.setStatusBarBgLightning(this, true);
    StatusBarCompat.setStatusBarFullTransparent(this);
    // HomePresenter gets the flag parsed earlier, so parseBundle has to run before this for push
    // launches to be seen.
    new HomePresenter(this, isFromPush);
    PageSwitcherViewProxy mainTabBar = new PageSwitcherViewProxy(this, R.id.home_activity_switch_tab_root);
    new PageSwitcherPresenter(mainTabBar);

    MediaStoreMigrator.migrateMediaStore();
    new HomeRatePresenter(this);
  }

  @Override
  public boolean onBackPressedCall() {
    return false;
  }
}
