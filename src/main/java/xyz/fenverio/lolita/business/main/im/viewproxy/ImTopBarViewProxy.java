/*
 * Drives the notice top bar. initObjects builds the end button adapter and initData attaches it,
 * so initObjects must run first. Tapping the end view logs a click, stores an empty notice count,
 * publishes it to other pages and opens the notify route. Tapping the start view closes the host
 * activity.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.main.im.presenter.ImTopBarPresenter;
import xyz.fenverio.lolita.business.main.im.topbar.ImMessageEndButton;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

/**
 * <pre>
 *  功能：消息通知的TopBar的ViewProxy
 * </pre>
 */
public class ImTopBarViewProxy extends ViewProxy<ImTopBarPresenter, TopBarView> {

  public ImMessageEndButton mImTopBarAdapter; // Adapter

  public ImTopBarViewProxy(BaseActivity activity, int layoutId) {
    super(activity, layoutId);
  }

  /**
   * 初始化组件
   */
  @Override
  public void initObjects() {
    super.initObjects();

    // The context is cast to Activity, so this proxy only works when built from an activity.
    mImTopBarAdapter = new ImMessageEndButton((Activity) getContext(), mPresenter);
  }

  /**
   * 初始化数据逻辑
   */
  @Override
  public void initData() {
    super.initData();

    mView.setAdapter(mImTopBarAdapter);
    // Refreshes the bar right after attaching, so the end button is drawn from the adapter's
    // current state.
    mImTopBarAdapter.notifyDataSetChanged();
  }

  /**
   * 设置事件监听
   */
  @Override
  public void setListener() {
    super.setListener();

    // 通知按钮点击事件
    mView.setOnEndClickListener(this::onEndClick);
    // 返回按钮点击事件
    mView.setOnStartClickListener(this::onStartClick);
  }

  private void onEndClick(View view) {
    KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(30210).elementPackageType(1)
        .elementPackageAction2("ENTER_NEWS").log();
    // 清空通知数量并通知其他页面
    NotifyCountBean bean = new NotifyCountBean();
    MemoryStorage.getInstance();
    // An empty count bean replaces the cached one, and the same object is then published. Readers
    // of the cache and event subscribers therefore see the same value.
    MemoryStorage.put("CACHE_NOTIFY_COUNT_INFO", bean);
    EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE", bean);
    // 打开通知页面
    KwaiFlutterActivity.openRoute(mPresenter.getContext(), "notify");
  }

  private void onStartClick(View view) {
    ((BaseActivity) mPresenter.mView.getContext()).finish();
  }

  public final void setEndViewVisible(boolean isShowNoticeCount) {
    View endView = mView.getEndView();
    if (endView != null) {
      // INVISIBLE keeps the end view's space, so the bar layout does not shift when the count is
      // hidden.
      endView.setVisibility(isShowNoticeCount ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
