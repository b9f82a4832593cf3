/*
 * Drives the pick screen's bottom bar of album, library and video tabs. An album or library click
 * updates the current tab, text colors and indicators. It then asks the presenter to show that
 * tab, publishes a tab-changed event and logs a stats event. A video click is handed to the
 * presenter. selectVideoTab applies only the video tab's visuals and leaves showing and publishing
 * to its caller.
 */
package xyz.fenverio.lolita.business.main.pick.viewproxy;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.business.main.pick.presenter.PickBottomBarPresenter;
import xyz.fenverio.lolita.framework.data.Font;

public class PickBottomBarViewProxy extends ViewProxy<PickBottomBarPresenter, TopBarView> {

  /**
   * Text color for the selected tab; the other two tabs get COLOR_INACTIVE.
   */
  public static final int COLOR_ACTIVE = Color.parseColor("#FF121212");
  public static final int COLOR_INACTIVE = Color.parseColor("#FF9E9E9E");

  public TextView mAlbumTv;
  public TextView mLibraryTv;
  public TextView mVideoTv;
  public View mAlbumIndicator;
  public View mLibraryIndicator;
  public View mVideoIndicator;
  /**
   * Starts as UNKNOW, so the first click on album or library passes the already-selected check.
   */
  public PickBottomTab mCurrentTab = PickBottomTab.UNKNOW;
  private ViewGroup mAlbumBtn;
  private ViewGroup mLibraryBtn;
  private ViewGroup mVideoBtn;

  public PickBottomBarViewProxy(
      BaseActivity baseUiActivity, int rootViewId) {
    super(baseUiActivity, rootViewId);
  }

  /** @inheritDoc */
  @Override
  public void findViews() {
    mAlbumBtn = (ViewGroup) findViewById(R.id.pick_bottom_album_btn);
    mLibraryBtn = (ViewGroup) findViewById(R.id.pick_bottom_library_btn);
    mVideoBtn = (ViewGroup) findViewById(R.id.pick_bottom_video_btn);

    mAlbumTv = (TextView) (findViewById(R.id.pick_bottom_album_tv));
    mLibraryTv = (TextView) (findViewById(R.id.pick_bottom_library_tv));
    mVideoTv = (TextView) findViewById(R.id.pick_bottom_video_tv);

    mAlbumIndicator = findViewById(R.id.pick_bottom_album_indicator);
    mLibraryIndicator = (findViewById(R.id.pick_bottom_library_indicator));
    mVideoIndicator = (findViewById(R.id.pick_bottom_video_indicator));
  }

  /** @inheritDoc */
  @Override
  public void initData() {
    mAlbumTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    mLibraryTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    mVideoTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
  }

  /** @inheritDoc */
  @Override
  public void setListener() {
    mAlbumBtn.setOnClickListener(this::onAlbumClick);
    mLibraryBtn.setOnClickListener(this::onLibraryClick);
    mVideoBtn.setOnClickListener(this::onVideoClick);
  }

  /**
   * Works through the presenter's view reference rather than through this directly. The guard
   * makes a repeat click on the current tab do nothing, so no duplicate event or log is emitted.
   */
  private void onAlbumClick(View view) {
    PickBottomBarPresenter presenter = mPresenter;
    if (presenter.mView.mCurrentTab != PickBottomTab.ALBUM) {
      PickBottomBarViewProxy barView = presenter.mView;
      barView.mCurrentTab = PickBottomTab.ALBUM;
      barView.mAlbumTv.setTextColor(COLOR_ACTIVE);
      barView.mLibraryTv.setTextColor(COLOR_INACTIVE);
      barView.mVideoTv.setTextColor(COLOR_INACTIVE);
      barView.mAlbumIndicator.setVisibility(View.VISIBLE);
      barView.mLibraryIndicator.setVisibility(View.INVISIBLE);
      barView.mVideoIndicator.setVisibility(View.INVISIBLE);
      // The tab state is stored before showTab and the event are called, and both of them pass the
      // newly stored tab.
      presenter.showTab(presenter.mView.mCurrentTab);
      EventPublish.publish("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", presenter.mView.mCurrentTab);
      KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30226).elementPackageType(1)
              .elementPackageAction2("ENTER_LOCAL_ALBUM_LIST").log();
    }
  }

  /**
   * Follows the same sequence as the album click, but ends with the library stats logger instead
   * of the click event.
   */
  private void onLibraryClick(View view) {
    PickBottomBarPresenter presenter = mPresenter;
    if (presenter.mView.mCurrentTab != PickBottomTab.LIBRARY) {
      PickBottomBarViewProxy barView = presenter.mView;
      barView.mCurrentTab = PickBottomTab.LIBRARY;
      barView.mAlbumTv.setTextColor(COLOR_INACTIVE);
      barView.mLibraryTv.setTextColor(COLOR_ACTIVE);
      barView.mVideoTv.setTextColor(COLOR_INACTIVE);
      barView.mAlbumIndicator.setVisibility(View.INVISIBLE);
      barView.mLibraryIndicator.setVisibility(View.VISIBLE);
      barView.mVideoIndicator.setVisibility(View.INVISIBLE);
      presenter.showTab(presenter.mView.mCurrentTab);
      EventPublish.publish("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", presenter.mView.mCurrentTab);
      PickStatsLogger.logLibraryListEnter();
    }
  }

  /**
   * Unlike the other two tabs, this click has no guard and no visual update; the presenter decides
   * what happens.
   */
  private void onVideoClick(View view) {
    mPresenter.syncCurrentTab();
  }

  /**
   * Updates only the field, colors and indicators; it does not show a tab, publish an event or log
   * anything.
   */
  public final void selectVideoTab() {
    mCurrentTab = (PickBottomTab.VIDEO);
    mVideoTv.setTextColor(COLOR_ACTIVE);
    mAlbumTv.setTextColor(COLOR_INACTIVE);
    mLibraryTv.setTextColor(COLOR_INACTIVE);
    mVideoIndicator.setVisibility(View.VISIBLE);
    mAlbumIndicator.setVisibility(View.INVISIBLE);
    mLibraryIndicator.setVisibility(View.INVISIBLE);
  }

  public enum PickBottomTab {
    ALBUM, LIBRARY, VIDEO, UNKNOW
  }
}
