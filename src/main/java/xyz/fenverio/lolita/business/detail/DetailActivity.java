/*
 * The detail screen for one feed. The start helpers put the Feed into the intent as Gson JSON,
 * with a tab id, a list position and a source tag. parseBundle reads them back and finishes the
 * activity if no feed results, and initObjects then builds a presenter for each screen area around
 * its view proxy. The recycler presenter is shared with the edit button and top bar presenters,
 * and its feed is returned as the result on back. Static tables, filled once in the static block,
 * map each photo type to its header item presenter, view proxy, layout and view id.
 */
package xyz.fenverio.lolita.business.detail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.presenter.BaseDetailHeaderItemPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailAppBarLayoutPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailEditBtnPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderGifPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderImgPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderVideoPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailRecyclerPresenter;
import xyz.fenverio.lolita.business.detail.presenter.DetailTopBarPresenter;
import xyz.fenverio.lolita.business.detail.viewproxy.BaseDetailHeaderItemViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailAppBarLayoutViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailEditBtnViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderGifViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderImgViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderVideoViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailRecyclerViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailTopBarViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.LolitaActivity;

public class DetailActivity extends LolitaActivity implements IBaseView {

    private static final String BUNDLE_KEY_TAB_ID = "BUNDLE_KEY_TAB_ID";
    private static final String BUNDLE_KEY_POSITION = "BUNDLE_KEY_POSITION";
    private static final String BUNDLE_KEY_FEED = "BUNDLE_KEY_FEED";
    private static final String BUNDLE_KEY_SOURCE = "BUNDLE_KEY_SOURCE";

    /**
     * Keys of the result intent set in onBackPressedCall, for the caller that started this
     * activity for a result.
     */
    public static final String RESULT_EXTRA_KEY_FEED_INDEX = "RESULT_EXTRA_KEY_FEED_INDEX";
    public static final String RESULT_EXTRA_KEY_FEED = "RESULT_EXTRA_KEY_FEED";
    public static final String RESULT_EXTRA_KEY_TAB_ID = "RESULT_EXTRA_KEY_TAB_ID";

    /**
     * Index of the feed in the caller's list; -1 when started from a plain context.
     */
    private int tabId;
    private int position;
    private Feed feed;
    private String source = "";
    /**
     * Slide animations run on entry and exit unless the source is "push".
     */
    private boolean slideAnimEnabled;
    private DetailAppBarLayoutPresenter appBarLayoutPresenter;
    private DetailRecyclerPresenter recyclerPresenter;

    /**
     * All four tables share one key, the ordinal of Feed.Photo.Type, so a type's entries sit at
     * the same key in each.
     */
    public static final SparseArray<Class> presenterClasses = new SparseArray<>();
    public static final SparseArray<Class> viewProxyClasses = new SparseArray<>();
    public static final SparseIntArray layoutResIds = new SparseIntArray();
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        registerHeaderItem(Feed.Photo.Type.VIDEO, DetailHeaderVideoPresenter.class,
                DetailHeaderVideoViewProxy.class, R.layout.detail_header_video_item_layout,
                R.id.detail_header_video_view_player);
        registerHeaderItem(Feed.Photo.Type.IMAGE, DetailHeaderImgPresenter.class,
                DetailHeaderImgViewProxy.class, R.layout.detail_header_img_item_layout,
                R.id.detail_header_item_img);
        registerHeaderItem(Feed.Photo.Type.GIF, DetailHeaderGifPresenter.class,
                DetailHeaderGifViewProxy.class, R.layout.detail_header_gif_item_layout,
                R.id.detail_header_gif_root);
    }

    public DetailActivity() {
    }

    private static void registerHeaderItem(Feed.Photo.Type type,
                                           Class<? extends BaseDetailHeaderItemPresenter> presenterClass,
                                           Class<? extends BaseDetailHeaderItemViewProxy> viewProxyClass,
                                           int layoutResId, int viewId) {
        // Keys are enum ordinals, so reordering the Feed.Photo.Type constants changes which key
        // each type uses.
        int key = type.ordinal();
        presenterClasses.put(key, presenterClass);
        viewProxyClasses.put(key, viewProxyClass);
        layoutResIds.put(key, layoutResId);
        viewIds.put(key, viewId);
    }

    public static void startFromContext(final Context context,
                                        final int tabId,
                                        final Feed feed, String src) {
        Intent intent = new Intent(context, DetailActivity.class);
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no calling task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(BUNDLE_KEY_TAB_ID, tabId);
        intent.putExtra(BUNDLE_KEY_SOURCE, src);
        intent.putExtra(BUNDLE_KEY_FEED, new Gson().toJson(feed));
        // No result is requested here, so the position is -1.
        intent.putExtra(BUNDLE_KEY_POSITION, -1);

        context.startActivity(intent);
    }

    public static void startFromFragment(final BaseFragment fragment,
                                         final int tabId,
                                         final Feed feed, final int position, String src) {
        // A detached fragment has no context to build the intent, so nothing is started.
        if (fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), DetailActivity.class);

        intent.putExtra(BUNDLE_KEY_TAB_ID, tabId);
        intent.putExtra(BUNDLE_KEY_SOURCE, src);
        intent.putExtra(BUNDLE_KEY_FEED, new Gson().toJson(feed));
        intent.putExtra(BUNDLE_KEY_POSITION, position);

        // The request code is fixed at 1000 for every fragment caller.
        fragment.startActivityForResult(intent, 1000);
    }


    public static void startFromActivity(final Activity activity,
                                         final int tabId, final Feed feed, final int position, String src, int requestCode) {
        Intent intent = new Intent(activity, DetailActivity.class);

        intent.putExtra(BUNDLE_KEY_TAB_ID, tabId);
        intent.putExtra(BUNDLE_KEY_SOURCE, src);
        intent.putExtra(BUNDLE_KEY_FEED, new Gson().toJson(feed));
        intent.putExtra(BUNDLE_KEY_POSITION, position);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void beforeContentViewLoaded() {
        super.beforeContentViewLoaded();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String src = b.getString(BUNDLE_KEY_SOURCE, "");
            // With no extras the flag stays false, so neither slide animation plays.
            slideAnimEnabled = !"push".equals(src);
        }

        if (slideAnimEnabled) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
        }
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.detail_activity_layout;
    }

    @Override
    public void parseBundle(Bundle b) {
        if (b != null) {
            tabId = b.getInt(BUNDLE_KEY_TAB_ID);
            // A missing position defaults to -1, the same value startFromContext uses.
            position = b.getInt(BUNDLE_KEY_POSITION, -1);
            String feedJson = b.getString(BUNDLE_KEY_FEED);
            // Gson returns null for null JSON, so a missing feed extra leaves feed null and
            // triggers the finish below.
            feed = new Gson().fromJson(feedJson, Feed.class);
            source = b.getString(BUNDLE_KEY_SOURCE, "");
        }

        if (feed == null) {
            finish();
        }
    }

    @Override
    public boolean onBackPressedCall() {
        // The recycler presenter's feed is taken as the latest state, so changes made on this
        // screen go back to the caller.
        feed = recyclerPresenter.mFeed;
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_KEY_FEED_INDEX, position);
        intent.putExtra(RESULT_EXTRA_KEY_FEED, new Gson().toJson(feed));
        intent.putExtra(RESULT_EXTRA_KEY_TAB_ID, tabId);
        // The position and tab id go back with the feed so the caller can find the entry to
        // replace.
        setResult(RESULT_OK, intent);
        return super.onBackPressedCall();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-out replaces the default exit animation.
        if (slideAnimEnabled) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
        }
    }

    @Override
    public void initObjects() {
        // finished in parseBundle: no feed to build the presenters around
        if (feed == null) {
            return;
        }
        DetailAppBarLayoutViewProxy appBarLayoutViewProxy = new DetailAppBarLayoutViewProxy(this,
                R.id.detail_header_app_bar_layout);
        appBarLayoutPresenter = new DetailAppBarLayoutPresenter(appBarLayoutViewProxy);

        DetailHeaderViewProxy headerViewProxy = new DetailHeaderViewProxy(this,
                R.id.detail_header_container);
        // This activity keeps no reference to the header presenter; it gets the app bar presenter
        // to work with.
        new DetailHeaderPresenter(headerViewProxy, feed, tabId,
                source, appBarLayoutPresenter);

        DetailRecyclerViewProxy recyclerViewProxy = new DetailRecyclerViewProxy(this,
                R.id.detail_recycler_view);
        // Kept in a field: the edit button and top bar presenters receive it, and
        // onBackPressedCall reads its feed.
        recyclerPresenter = new DetailRecyclerPresenter(recyclerViewProxy, feed, tabId,
                position);

        DetailEditBtnViewProxy editBtnViewProxy = new DetailEditBtnViewProxy(this,
                R.id.detail_edit_btn);
        new DetailEditBtnPresenter(editBtnViewProxy, feed, tabId, recyclerPresenter);

        DetailTopBarViewProxy topBarViewProxy = new DetailTopBarViewProxy(this,
                R.id.detail_topbar_viewgroup);
        new DetailTopBarPresenter(topBarViewProxy, tabId, position, feed, recyclerPresenter,
                appBarLayoutPresenter);

        // The screen-level presenter uses this activity as its IBaseView.
        new DetailPresenter(this, feed, tabId, position, source);
    }
}
