/*
 * Top bar of the pick screen. It builds an adapter from the activity, the presenter and the
 * multiple-select flag, then attaches it. Center clicks go to expand toggling and start clicks go
 * to back navigation.
 */
package xyz.fenverio.lolita.business.main.pick.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.topbar.PickTopBarAdapter;

public class PickTopBarViewProxy extends ViewProxy<PickTopBarPresenter, TopBarView> {

  public PickTopBarAdapter mPickTopBarAdapter;

  /**
   * Fixed at construction and passed to the adapter in initObjects.
   */
  private final boolean isMultipleSelect;

  public PickTopBarViewProxy(
      BaseActivity baseUiActivity, int rootViewId,
      boolean isMultipleSelect) {
    super(baseUiActivity, rootViewId);
    this.isMultipleSelect = isMultipleSelect;
  }

  /** @inheritDoc */
  @Override
  public void initObjects() {
    // Casts the context to Activity, so this proxy must be hosted in an Activity.
    mPickTopBarAdapter = new PickTopBarAdapter((Activity) getContext(), mPresenter,
            isMultipleSelect
    );
  }

  /** @inheritDoc */
  @Override
  public void initData() {
    mView.setAdapter(mPickTopBarAdapter);
  }

  /** @inheritDoc */
  @Override
  public void setListener() {
    mView.setOnCenterClickListener(this::onCenterClick);
    mView.setOnStartClickListener(this::onStartClick);
  }

  private void onCenterClick(View view) {
    PickTopBarPresenter presenter = mPresenter;
    PickTopBarAdapter adapter = mPickTopBarAdapter;
    // Only toggle when the current bottom tab has top bar navigation data
    if (presenter.mTopBarNavDataMap.get(presenter.mPickBottomBarPresenter.getSelectedTab()) != null) {
      presenter.toggleExpand(adapter);
    }
  }

  private void onStartClick(View view) {
    PickTopBarPresenter presenter = mPresenter;
    // When the adapter has no level to go back to, the start button closes the hosting activity;
    // otherwise it publishes a back event for subscribers to handle navigation.
    if (!mPickTopBarAdapter.canGoBack()) {
      ((BaseActivity) presenter.getContext()).finish();
      return;
    }
    EventPublish.publish("EVENT_PICK_NAV_BACK_PRESSED");
  }
}
