/*
 * Shows the loading spinner and error panel for the library tab and handles the retry button. A
 * retry depends on whether the loading presenter has a current nav item. With none, the view shows
 * the spinner, hides the error and publishes a request to load the navigation first. With one, the
 * presenter loads the photos again.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter;

public class LibraryLoadingViewProxy extends ViewProxy<LibraryLoadingPresenter, View> {

  private View mProgressBar;
  private View mLoadError;
  private View mRefreshBtn;

  public LibraryLoadingViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void findViews() {
    mProgressBar = findViewById(R.id.library_load_progress);
    mLoadError = findViewById(R.id.library_load_error);
    mRefreshBtn = findViewById(R.id.network_error_retry_btn);
  }

  @Override
  public void setListener() {
    super.setListener();
    mRefreshBtn.setOnClickListener(view -> onRefreshClick(view));
  }

  private void onRefreshClick(View v) {
    // Without a nav item there is no id to fetch photos for, so the navigation has to be loaded
    // first.
    if (mPresenter.mCurrentNavItemBean == null) {
      mPresenter.mView.setProgressVisible(true);
      mPresenter.mView.setErrorVisible(false);
      EventPublish.publish("EVENT_REQUEST_PICK_NAV_LOAD");
    } else {
      mPresenter.loadPhotos();
    }
  }

  public final void setProgressVisible(boolean visible) {
    // INVISIBLE rather than GONE keeps the view's space in the layout while it is hidden.
    mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public final void setErrorVisible(boolean visible) {
    mLoadError.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
