/*
 * Creates one feed fragment per tab. The tab names, ids and count come from the view pager
 * presenter and its tab layout presenter.
 */
package xyz.fenverio.lolita.business.main.home.launcher.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.elnenia.android.lib.fragment.BaseFragment;

import com.kwai.android.widget.support.viewpager.KwaiFragmentPagerAdapter;

import xyz.fenverio.lolita.business.main.home.feed.follow.FollowFragment;
import xyz.fenverio.lolita.business.main.home.feed.hot.HotFragment;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;

public final class FeedPagerAdapter extends KwaiFragmentPagerAdapter {

  private ViewPagerPresenter presenter;

  public FeedPagerAdapter(ViewPagerPresenter presenter,
	  FragmentManager fragmentManager) {
	super(fragmentManager);
	this.presenter = presenter;
  }


  @Override
  public Fragment instantiateItem(ViewGroup container, int position,
	  Bundle bundle) {
	// Each key is removed and then rewritten, so the given bundle carries this position's index,
	// tab name and tab id.
	bundle.remove("HOME_FEED_FRAGMENT_INDEX");
	bundle.putInt("HOME_FEED_FRAGMENT_INDEX", position);
	bundle.remove("HOME_FEED_TAG_NAME");
	bundle.putString("HOME_FEED_TAG_NAME", presenter.getTabName(position));
	int feedId = presenter.getTabId(position);
	bundle.remove("HOME_FEED_TAB_ID");
	bundle.putInt("HOME_FEED_TAB_ID", feedId);
	Fragment fragment = null;
	// Tab id -2 is the only value routed to FollowFragment; any other id, e.g. 5, creates a
	// HotFragment with the same bundle.
	if (feedId != -2) {
	  fragment = BaseFragment.instantiate(presenter.getContext(),
		  HotFragment.class.getName(), bundle);
	} else {
	  fragment = BaseFragment.instantiate(presenter.getContext(),
		  FollowFragment.class.getName(), bundle);
	}
	return fragment;
  }

  @Override
  public int getCount() {
	// The page count is read from the tab layout, so pages and tabs stay equal in number.
	return presenter.mTabLayoutPresenter.getTabCount();
  }

  @Override
  public CharSequence getPageTitle(int position) {
	return presenter.getTabName(position);
  }
}
