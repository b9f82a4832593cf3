/*
 * Hosts the home launcher screen. In initObjects it pairs presenters with view proxies found by
 * layout id: messages, tab layout and view pager. It also builds back-refresh and feed presenters.
 * The tab layout and view pager presenters hold references to each other, and the feed presenter
 * is given the view pager presenter.
 */
package xyz.fenverio.lolita.business.main.home.launcher;

import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.BackRefreshPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.FeedPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.IMessagePresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.TabLayoutPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.IMessageViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.TabLayoutViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.ViewPagerViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarFragment;

public final class LauncherFragment extends StatusBarFragment implements
	IBaseView {

  private ViewPagerPresenter viewPagerPresenter;

  private TabLayoutPresenter tabLayoutPresenter;

  @Override
  public int getLayoutResId() {
	return R.layout.feed_launcher_fragment_layout;
  }

  @Override
  public void initObjects() {
	super.initObjects();
	IMessageViewProxy iMessageViewProxy = new IMessageViewProxy(this,
		R.id.launcher_fragment_chat_root);
	new IMessagePresenter(iMessageViewProxy);
	TabLayoutViewProxy tabLayoutViewProxy = new TabLayoutViewProxy(this,
		R.id.launcher_fragment_tablayout);
	tabLayoutPresenter = new TabLayoutPresenter(tabLayoutViewProxy);
	ViewPagerViewProxy viewPagerViewProxy = new ViewPagerViewProxy(
		this, R.id.launcher_fragment_viewpager);
	viewPagerPresenter = new ViewPagerPresenter(viewPagerViewProxy,
		tabLayoutPresenter);
	// The view pager presenter gets the tab presenter through its constructor. The reverse link
	// has to be assigned afterwards because the tab presenter is created first.
	tabLayoutPresenter.mViewPagerPresenter = viewPagerPresenter;
	new BackRefreshPresenter(this, viewPagerPresenter);
	FeedPresenter feedPresenter = new FeedPresenter(this);
	feedPresenter.mPagerPresenter = viewPagerPresenter;
  }

  @Override
  public int getContainerId() {
	// The container id is the tab layout root, not the fragment's whole layout.
	return R.id.launcher_fragment_tablayout_root;
  }

  @Override
  public int getStatusBarColor() {
	return getResources().getColor(R.color.status_bar_bg);
  }
}
