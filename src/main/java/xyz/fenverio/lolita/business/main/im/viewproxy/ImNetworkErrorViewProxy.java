/*
 * Network error panel. A click on the retry button publishes a retry through the presenter's
 * static method, and setErrorVisibility shows or hides the whole panel.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImNetworkErrorPresenter;

/**
 * 网络异常Proxy
 */
public class ImNetworkErrorViewProxy extends ViewProxy<ImNetworkErrorPresenter, View> {

  private TextView mRetryBtn; // 点击按钮

  /**
   * <br>初始化
   */
  public ImNetworkErrorViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  @Override
  public void findViews() {
    // super.findViews is not called here. If the layout has no retry button, the field stays null
    // and setListener skips the click hookup.
    mRetryBtn = (TextView) findViewById(R.id.network_error_retry_btn);
  }

  /**
   * <pre> 设置事件监听 </pre>
   */
  @Override
  public void setListener() {
    if (mRetryBtn != null) {
      mRetryBtn.setOnClickListener(this::onRetryClick);
    }
  }

  /**
   * 重试
   */
  private void onRetryClick(View view) {
    // Static call, so the retry is published without going through this proxy's presenter
    // instance.
    ImNetworkErrorPresenter.publishRetry();
  }

  /**
   * <br>设置view是否展示
   *
   * @param visibility 展示
   */
  public final void setErrorVisibility(int visibility) {
    mView.setVisibility(visibility);
  }
}
