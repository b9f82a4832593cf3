/*
 * Builds the profile screen by pairing each section of its layout with a view proxy, bound to that
 * section's view id, and a presenter that drives it. Everything is wired inside initObjects, after
 * the base class has finished its own setup. The sections are the top bar, the not-logged-in area,
 * the user info block, the tab layout and the pull-to-refresh view. Only the top bar presenter is
 * kept in a field; the other presenters are built and no reference is kept here.
 */
package xyz.fenverio.lolita.business.main.profile;

import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileNotLoginPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfilePresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileRefreshPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTabLayoutPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTopBarPresenter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileUserInfoPresenter;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileNotLoginViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileRefreshViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTabLayoutViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileTopBarViewProxy;
import xyz.fenverio.lolita.business.main.profile.viewproxy.ProfileUserInfoViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarFragment;

public final class ProfileFragment extends StatusBarFragment implements IBaseView {

  private ProfileTopBarPresenter topBarPresenter;

  @Override
  public final int getStatusBarColor() {
    return getResources().getColor(R.color.profile_topbar_background_color);
  }

  @Override
  public final void initObjects() {
    // The base setup runs first, so the proxies below can look up their view ids in the fragment.
    super.initObjects();

    ProfileTopBarViewProxy topBarViewProxy = new ProfileTopBarViewProxy(this,
        R.id.profile_topbar_view);
    topBarPresenter = new ProfileTopBarPresenter(topBarViewProxy);

    ProfileNotLoginViewProxy notLoginViewProxy = new ProfileNotLoginViewProxy(this,
        R.id.profile_not_login);
    new ProfileNotLoginPresenter(notLoginViewProxy);

    // This presenter gets the fragment itself as its view, through IBaseView, rather than a proxy
    // for a single layout section.
    new ProfilePresenter((this));
    ProfileUserInfoViewProxy userInfoViewProxy = new ProfileUserInfoViewProxy(this,
        R.id.profile_user_info_layout);
    new ProfileUserInfoPresenter(userInfoViewProxy);
    ProfileTabLayoutViewProxy tabLayoutViewProxy = new ProfileTabLayoutViewProxy(this,
        R.id.profile_tab_layout);
    new ProfileTabLayoutPresenter(tabLayoutViewProxy);

    // Each proxy needs its id to exist in the layout returned by getLayoutResId, or the lookup has
    // no view to bind to.
    ProfileRefreshViewProxy refreshViewProxy = new ProfileRefreshViewProxy(this,
        R.id.profile_refresh_view);
    new ProfileRefreshPresenter(refreshViewProxy);
  }

  @Override
  public final int getLayoutResId() {
    return R.layout.profile_launcher_fragment_layout;
  }
}
