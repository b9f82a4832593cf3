/*
 * Keeps one app-wide RecycledViewPool and fills it ahead of time with recommend-user view holders,
 * inflated off the main thread with AsyncLayoutInflater, so a RecyclerView sharing this pool can
 * reuse them instead of inflating. Filling works as a chain: each inflate callback wraps one view
 * in a holder, stamps its view type by reflection, adds it to the pool and starts the next inflate
 * until the pool holds as many holders of that type as the visible row count.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.helper;

import android.support.v4.view.AsyncLayoutInflater;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;

import java.lang.reflect.Field;

import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters.FollowRecommendRecycleAdapter;

public final class FollowRecycledViewPoolHelper {

    /**
     * Static, so holders placed by preCacheRecommendView stay available to any RecyclerView that
     * attaches this pool through getPool.
     */
    private static final RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();

    public static RecyclerView.RecycledViewPool getPool() {
        return pool;
    }

    public static void preCacheRecommendView() {
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(ContextProvider.getContext());
        // Holders are filed under this type, so it must match the type the recommend adapter uses
        // for these rows, or the pool will not hand them out.
        int viewType = KwaiViewType.makeKwaiViewType(
                1102,
                8192);
        int visibleRowCount = FollowRecommendRecycleAdapter.calcVisibleRowCount();
        L.i(FollowRecycledViewPoolHelper.class.getSimpleName(),
                "preCacheRecommendView: " + visibleRowCount);

        registerViewInflater(inflater, viewType, FollowRecommendRecycleAdapter.UserFeedViewHolder.class,
                FollowRecommendRecycleAdapter.UserFeedViewHolder.LAYOUT_ID, visibleRowCount);
    }

    // Inflates one holder at a time and re-registers itself until the pool holds the target count
    private static void registerViewInflater(
            AsyncLayoutInflater inflater,
            int viewType,
            Class<? extends RecyclerView.ViewHolder> clz,
            int layoutResId,
            int target) {
        // Checked here and again in the callback because the pool count can change between
        // starting an inflate and its completion.
        if (pool.getRecycledViewCount(viewType) >= target) {
            return;
        }

        inflater.inflate(layoutResId, null, (view, resId, parent) -> {
            // Ignores callbacks for any other layout delivered on this inflater.
            if (resId != layoutResId) {
                return;
            }
            if (pool.getRecycledViewCount(viewType) >= target) {
                return;
            }

            // A null holder, from a missing View constructor or a failed reflective write, ends
            // the chain early.
            RecyclerView.ViewHolder holder = createViewHolder(view, clz, viewType);
            if (holder == null) {
                return;
            }
            pool.putRecycledView(holder);

            if (pool.getRecycledViewCount(viewType) >= target) {
                return;
            }

            registerViewInflater(inflater, viewType, clz, layoutResId, target);
        });
    }

    private static RecyclerView.ViewHolder createViewHolder(
            View view, Class<? extends RecyclerView.ViewHolder> clz, int itemViewType) {
        try {
            // Requires a public constructor taking a single View; otherwise the exception is
            // printed and null is returned.
            RecyclerView.ViewHolder holder = clz.getConstructor(View.class)
                    .newInstance(view);
            if (setItemViewType(holder, itemViewType)) {
                return holder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // The view type has no public setter, so it is written via reflection
    private static boolean setItemViewType(RecyclerView.ViewHolder holder, int viewType) {
        try {
            // Without this write the holder keeps its default type and would be filed under the
            // wrong pool bucket.
            Field field = RecyclerView.ViewHolder.class.getDeclaredField("mItemViewType");
            field.setAccessible(true);
            field.set(holder, viewType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
