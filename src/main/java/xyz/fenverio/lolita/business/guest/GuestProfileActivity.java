/*
 * Shows a guest user's profile built from three view-proxy and presenter pairs for the list, top
 * bar and refresh views. The screen starts from either a user id alone or a Feed passed as JSON,
 * and initObjects picks presenter constructors from the fields parseBundle fills. On back press,
 * the list presenter's feed is returned with the original position and tab id.
 */
package xyz.fenverio.lolita.business.guest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.presenter.GuestPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestTopbarPresenter;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRecyclerViewProxy;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRefreshViewProxy;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestTopbarViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

public class GuestProfileActivity extends StatusBarActivity implements IBaseView {

  private Feed feed = null;
  private String userId = null;
  private int position = -1;
  private int tabId;
  private GuestRecyclerPresenter recyclerPresenter;

  @Override
  public int getContentLayoutResId() {
    return R.layout.guest_profile_activity_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    // Any exception while reading, such as malformed feed JSON, is caught and printed, and the
    // fields not yet read keep their defaults (userId null, position -1, tabId 0).
    if (bundle != null) {
      try {
        Gson gson = new Gson();
        feed = gson.fromJson(bundle.getString("EXTRA_KEY_FEED"), Feed.class);
        userId = bundle.getString("EXTRA_KEY_USERID");
        position = bundle.getInt("EXTRA_KEY_POSITION", -1);
        tabId = bundle.getInt("EXTRA_KEY_TABID");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Without a user id the screen closes, whether the extra was absent or an exception was thrown
    // before userId was read.
    if (userId == null) {
      finish();
    }
  }

  @Override
  public void initObjects() {
    super.initObjects();

    // bindPresenter
    GuestRecyclerViewProxy recyclerViewProxy = new GuestRecyclerViewProxy(this, R.id.guest_profile_recycler_view);
    // A Feed takes precedence; the user id alone is used only when no feed was passed, as with
    // launch.
    if (feed == null) {
      recyclerPresenter = new GuestRecyclerPresenter(recyclerViewProxy, userId);
    } else {
      recyclerPresenter = new GuestRecyclerPresenter(recyclerViewProxy, feed);
    }

    GuestTopbarViewProxy topbarViewProxy = new GuestTopbarViewProxy(this, R.id.guest_profile_top_bar);
    if (feed == null) {
      new GuestTopbarPresenter(topbarViewProxy, userId, recyclerPresenter);
    } else {
      new GuestTopbarPresenter(topbarViewProxy, feed, position, tabId, recyclerPresenter);
    }

    GuestRefreshViewProxy refreshViewProxy = new GuestRefreshViewProxy(this, R.id.guest_profile_refresh);
    GuestRefreshPresenter refreshPresenter;
    if (feed == null) {
      refreshPresenter = new GuestRefreshPresenter(refreshViewProxy, userId);
    } else {
      refreshPresenter = new GuestRefreshPresenter(refreshViewProxy,feed);
    }
    // The list and refresh presenters hold references to each other, so both must exist before
    // this cross-wiring.
    recyclerPresenter.mRefreshPresenter = refreshPresenter;
    refreshPresenter.mPresenter = recyclerPresenter;

    // The activity itself is GuestPresenter's view, which is why it implements IBaseView.
    new GuestPresenter(this, userId);
  }

  @Override
  public boolean onBackPressedCall() {
    // The feed is read back from the list presenter, so the caller receives its current state;
    // with a null feed no result is set.
    feed = recyclerPresenter.mFeed;
    if (feed != null) {
      Intent intent = new Intent();
      intent.putExtra("RESULT_EXTRA_KEY_POSITION", position);
      intent.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(feed));
      intent.putExtra("RESULT_EXTRA_KEY_TAB_ID", tabId);
      setResult(RESULT_OK, intent);
    }
    return super.onBackPressedCall();
  }

  public static void launch(Context context, String userId) {
    Intent intent = new Intent(context, GuestProfileActivity.class);
    intent.putExtra("EXTRA_KEY_USERID", userId);
    context.startActivity(intent);
  }

  public static void launchForResult(BaseFragment baseFragment, Feed feed, int tabId, int position) {
    Intent intent = new Intent(baseFragment.getContext(), GuestProfileActivity.class);
    Gson gson = new Gson();
    intent.putExtra("EXTRA_KEY_FEED", gson.toJson(feed));
    // Requires feed and its user to be non-null; the user id is sent separately so parseBundle
    // finds it even when a feed is present.
    intent.putExtra("EXTRA_KEY_USERID", feed.getUser().getId());
    intent.putExtra("EXTRA_KEY_POSITION", position);
    intent.putExtra("EXTRA_KEY_TABID", tabId);
    // Request code 1001 is what the calling fragment receives in onActivityResult.
    baseFragment.startActivityForResult(intent, 1001);
  }
}
