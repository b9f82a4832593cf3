/*
 * Reports which users were shown in the follow recommendations. reportRecommendUsers stores the
 * list in a static field and sends a FOLLOW page event, and traceRecommendShow later sends a show
 * event with the given action for that stored list. Both encode the users as a small JSON object
 * of their ids.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.tracer;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.PageEvent;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;

public final class FollowTracerHelper {

    /**
     * Shared between calls; traceRecommendShow uses whatever list was last passed to
     * reportRecommendUsers.
     */
    public static List<UserFeed> recommendUsers;

    public static void traceRecommendShow(int action) {
        L.d(FollowTracerHelper.class.getSimpleName(), "traceFollowRecommend:" + action);
        String urlPackageParam = buildUrlPackageParams(recommendUsers);

        KwaiEvent.getIns().legacy().showEvent()
                .action(action)
                .urlPackagePage(2)
                .urlPackageParams(urlPackageParam)
                .log();
    }

    public static void reportRecommendUsers(List<UserFeed> userFeeds) {
        recommendUsers = userFeeds;

        String urlPackageParam = buildUrlPackageParams(userFeeds);
        Kanas.Holder.INSTANCE.addPageEvent(PageEvent.builder()
                .name("FOLLOW")
                .params(urlPackageParam)
                .build());
    }

    public static String buildUrlPackageParams(List<UserFeed> userFeeds) {
        // Yields an empty string when no list has been reported yet or the given list is empty.
        if (recommendUsers == null || userFeeds.isEmpty()) {
            return "";
        }

        JsonArray jsonArray = new JsonArray();
        for (UserFeed userFeed : userFeeds) {
            jsonArray.add(userFeed.getUser().getId());
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "reco");
        // For users with ids a and b the result is {"type":"reco","reco_user":[a,b]}.
        jsonObject.add("reco_user", jsonArray);
        return jsonObject.toString();
    }

}
