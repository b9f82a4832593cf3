/*
 * Full-screen player for one feed item. Callers start it with one of two static methods, which put
 * the tab id, source, position and the Feed as JSON into the intent and wait for a result.
 * parseBundle reads these back and finishes the screen when no feed can be rebuilt. initObjects
 * wires a top bar and a player view proxy to their presenters and passes the parsed values on.
 * Pressing back returns the position, feed JSON and tab id to the caller.
 */
package xyz.fenverio.lolita.business.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.fragment.BaseFragment;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.video.presenter.VideoPlayerPresenter;
import xyz.fenverio.lolita.business.video.presenter.VideoPlayerTopBarPresenter;
import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerTopBarViewProxy;
import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerViewProxy;
import xyz.fenverio.lolita.framework.base.LolitaActivity;

public class VideoPlayerActivity extends LolitaActivity {
  private int tabId;
  private int position;
  private Feed feed;
  /**
   * Starts as "" and is read back with a "" default, so it stays non-null even when the bundle or
   * the extra is missing.
   */
  private String source = "";

  private VideoPlayerTopBarPresenter topBarPresenter;

  public static void startFromFragment(BaseFragment fragment, int tabId, Feed feed, int position, String source) {
    Intent intent = new Intent(fragment.getContext(), VideoPlayerActivity.class);
    intent.putExtra("BUNDLE_KEY_TAB_ID", tabId);
    intent.putExtra("BUNDLE_KEY_SOURCE", source);
    intent.putExtra("BUNDLE_KEY_FEED", new Gson().toJson(feed));
    intent.putExtra("BUNDLE_KEY_POSITION", position);
    // Both start methods use request code 1010, so the caller's result handling sees the same code
    // either way.
    fragment.startActivityForResult(intent, 1010);
  }

  public static void startFromActivity(Activity activity, Feed feed, int position, String source) {
    Intent intent = new Intent(activity, VideoPlayerActivity.class);
    // With no tab to report, -9999 is sent as the tab id; it is stored and returned unchanged on
    // back.
    intent.putExtra("BUNDLE_KEY_TAB_ID", -9999);
    intent.putExtra("BUNDLE_KEY_SOURCE", source);
    intent.putExtra("BUNDLE_KEY_FEED", new Gson().toJson(feed));
    intent.putExtra("BUNDLE_KEY_POSITION", position);
    activity.startActivityForResult(intent, 1010);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.video_player_activity_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    if (bundle != null) {
      // A missing tab id reads as 0, while a missing position reads as -1.
      tabId = bundle.getInt("BUNDLE_KEY_TAB_ID");
      position = bundle.getInt("BUNDLE_KEY_POSITION", -1);

      String feedJson = bundle.getString("BUNDLE_KEY_FEED");
      // Gson returns null for a null string, and for the "null" that toJson writes for a null
      // feed. Both cases lead to finish below.
      feed = new Gson().fromJson(feedJson, Feed.class);

      source = bundle.getString("BUNDLE_KEY_SOURCE", "");
    }

    if (feed == null) {
      // Without a feed there is nothing to play, so the screen closes.
      finish();
    }
  }

  @Override
  public void beforeContentViewLoaded() {
    super.beforeContentViewLoaded();

    // The bars are hidden before the layout is set, and onResume hides them again when the screen
    // comes back to the front.
    hideSystemUi();
  }

  @Override
  public void onResume() {
    super.onResume();

    hideSystemUi();
  }

  private void hideSystemUi() {
    // With IMMERSIVE_STICKY, a swipe shows the bars only briefly, and they hide again on their
    // own.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  @Override
  public boolean onBackPressedCall() {
    // The result must be set before the activity finishes, so it is stored before the call to
    // super. The feed goes back as JSON, the same form in which it arrived.
    Intent intent = new Intent();
    intent.putExtra("RESULT_EXTRA_KEY_FEED_INDEX", position);
    intent.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(feed));
    intent.putExtra("RESULT_EXTRA_KEY_TAB_ID", tabId);
    setResult(RESULT_OK, intent);
    return super.onBackPressedCall();
  }

  @Override
  public void initObjects() {
    // The top bar presenter is kept in a field and also passed to VideoPlayerPresenter. The player
    // presenter is only created here, not stored.
    final VideoPlayerTopBarViewProxy topBarViewProxy = new VideoPlayerTopBarViewProxy(
        (BaseActivity) getContext(),
        R.id.video_player_top_container);
    topBarPresenter = new VideoPlayerTopBarPresenter(topBarViewProxy);

    final VideoPlayerViewProxy viewProxy = new VideoPlayerViewProxy(
        this,
        R.id.video_player_view);
    new VideoPlayerPresenter(
        viewProxy, feed, tabId, position, topBarPresenter);
  }
}
