/*
 * Stand-in for the app's backend: feeds, photos, comments, relations, profiles and IM users of the
 * replacement server in stubs/backend (IFeedService, IWorkService, ICommentService,
 * IProfileService, IProfileFeedService, IGuestProfileService, ImUserService).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import backend.Store.Comment;
import backend.Store.Post;
import backend.Store.User;

final class FeedHandlers {
    private static final int HOT_PAGE = 6;

    private FeedHandlers() {
    }

    static void register(Map<String, BackendServer.Route> routes, Store s) {
        routes.put("rest/n/feed/hot", r -> hot(r, s));
        routes.put("rest/n/feed/following", r -> following(r, s));
        routes.put("rest/n/photo/like", r -> like(r, s));
        routes.put("rest/n/photo/delete", r -> delete(r, s));
        routes.put("rest/n/photo/getPhotos", r -> getPhotos(r, s));
        routes.put("rest/n/photo/comment/list", r -> comments(r, s));
        routes.put("rest/n/photo/comment/add", r -> addComment(r, s));
        routes.put("rest/n/photo/comment/like", r -> likeComment(r, s));
        routes.put("rest/n/photo/comment/delete", r -> deleteComment(r, s));
        routes.put("rest/n/relation/follow", r -> follow(r, s, true));
        routes.put("rest/n/relation/unfollow", r -> follow(r, s, false));
        routes.put("rest/n/relation/block", r -> block(r, s));
        routes.put("rest/n/user/profile", r -> profile(r, s));
        routes.put("rest/n/posts/userPosts", r -> posts(r, s, r.param("user_id", "")));
        routes.put("rest/n/posts/mainProfileUserPosts", r -> r.user() == null ? Req.needLogin() : posts(r, s, r.user().id));
        routes.put("rest/n/im/user/info", r -> imUsers(r, s));
        routes.put("rest/n/im/user/recommend", r -> imRecommend(r, s));
    }

    private static JsonObject feedList(Store s, List<Post> page, User viewer, String pcursor, int type) {
        return Req.ok("pcursor", pcursor, "llsid", s.nextId(), "host-name", "backend-stand-in", "type", type,
                "feeds", s.feeds(page, viewer));
    }

    /** Hot: each call gives the next batch of the tab for this caller, going round the tab's posts. */
    private static Object hot(Req r, Store s) {
        User me = r.user();
        int tab = r.intParam("tab_id", 1);
        List<Post> all = s.feed(me, p -> p.tabs.contains(tab));
        String key = (me != null ? me.id : r.did()) + "#" + tab;
        int at = all.isEmpty() ? 0 : s.cursors.getOrDefault(key, 0) % all.size();
        List<Post> batch = new ArrayList<>();
        for (int i = 0; i < Math.min(HOT_PAGE, all.size()); i++) {
            batch.add(all.get((at + i) % all.size()));
        }
        // The pcursor the app sends back is ignored here: the position lives in the store, per
        // caller and tab, and wraps around. With 8 posts, the first call gives posts 0 to 5 and
        // stores 6; the next gives 6, 7, 0, 1, 2, 3 and stores 12.
        s.cursors.put(key, at + batch.size());
        return feedList(s, batch, me, String.valueOf(at + batch.size()), tab);
    }

    /** Following: posts of followed users, plus recommended users (3+ posts each) until both run out. */
    private static Object following(Req r, Store s) {
        User me = r.user();
        int count = r.intParam("count", 20);
        List<Post> all = s.feed(me, p -> me != null && me.following.contains(p.user));
        int at = Store.offset(r.param("pcursor"));
        List<Post> page = Store.page(all, at, count);
        List<User> candidates = s.users.values().stream()
                .filter(u -> me == null || (!u.id.equals(me.id) && !me.following.contains(u.id) && !s.blockedEither(me, u.id)))
                .filter(u -> s.feed(me, p -> p.user.equals(u.id)).size() >= 3).collect(Collectors.toList());
        int userAt = Store.offset(r.param("user_pcursor"));
        JsonArray recommend = new JsonArray();
        for (User u : Store.page(candidates, userAt, 3)) {
            recommend.add(Req.obj("user", s.user(u, me), "photos", s.feeds(Store.page(s.feed(me, p -> p.user.equals(u.id)), 0, 3), me)));
        }
        String userNext = Store.next(userAt, recommend.size(), candidates.size());
        String next = Store.next(at, page.size(), all.size());
        if ("no_more".equals(next) && !"no_more".equals(userNext)) {
            next = String.valueOf(Math.min(all.size(), at + page.size()));
        }
        JsonObject out = feedList(s, page, me, next, r.intParam("tab_id", -2));
        out.add("recommend_users", recommend);
        out.addProperty("user_pcursor", userNext);
        return out;
    }

    private static Object like(Req r, Store s) {
        User me = r.user();
        Post p = s.posts.get(r.param("photo_id", ""));
        if (me == null) {
            return Req.needLogin();
        }
        if (!s.visible(p, me)) {
            return Req.err(2, "This post no longer exists");
        }
        if (Boolean.parseBoolean(r.param("cancel", "false"))) {
            p.likedBy.remove(me.id);
        } else if (p.likedBy.add(me.id)) {
            s.notice(p.user, me.id, "liked your post", "lolita://work/" + p.id);
        }
        return Req.ok("isLiked", p.likedBy.contains(me.id), "like", p.likedBy.size());
    }

    private static Object delete(Req r, Store s) {
        User me = r.user();
        Post p = s.posts.get(r.param("photo_id", ""));
        if (me == null) {
            return Req.needLogin();
        }
        if (p == null || p.deleted || !p.user.equals(me.id)) {
            return Req.err(2, "Only the author can delete this post");
        }
        p.deleted = true;
        return Req.ok();
    }

    private static Object getPhotos(Req r, Store s) {
        User me = r.user();
        List<Post> found = Arrays.stream(r.param("photo_ids", "").split(",")).map(String::trim)
                .map(s.posts::get).filter(p -> s.visible(p, me)).collect(Collectors.toList());
        // The ids are looked up in one pass with no paging, so pcursor is always "no_more" and
        // type is always 0.
        return Req.ok("pcursor", "no_more", "llsid", s.nextId(), "host-name", "backend-stand-in", "type", 0,
                "photos", s.feeds(found, me));
    }

    private static Object comments(Req r, Store s) {
        User me = r.user();
        Post p = s.posts.get(r.param("photo_id", ""));
        if (!s.visible(p, me)) {
            return Req.err(2, "This post no longer exists");
        }
        List<Comment> all = s.commentsOf(p.id);
        int at = Store.offset(r.param("pcursor"));
        List<Comment> page = Store.page(all, at, r.intParam("count", 20));
        JsonArray list = new JsonArray();
        page.forEach(c -> list.add(s.comment(c, me)));
        return Req.ok("commentCount", String.valueOf(all.size()), "pcursor", Store.next(at, page.size(), all.size()),
                "comments", list);
    }

    private static Object addComment(Req r, Store s) {
        User me = r.user();
        Post p = s.posts.get(r.param("photo_id", ""));
        String content = r.param("content", "").trim();
        if (me == null) {
            return Req.needLogin();
        }
        if (!s.visible(p, me)) {
            return Req.err(2, "This post no longer exists");
        }
        if (content.isEmpty()) {
            return Req.err(2, "The comment is empty");
        }
        String replyId = r.param("replyToCommentId", "");
        Comment replyTo = s.comments.stream().filter(c -> c.id.equals(replyId) && c.photo.equals(p.id)).findFirst().orElse(null);
        Comment c = s.addComment(p.id, me.id, content, replyTo);
        s.notice(p.user, me.id, "commented: " + content, "lolita://work/" + p.id);
        if (replyTo != null && !replyTo.user.equals(p.user)) {
            s.notice(replyTo.user, me.id, "replied: " + content, "lolita://work/" + p.id);
        }
        return Req.ok("timestamp", c.timestamp, "comment_id", c.id, "content", c.content, "contentPrefix", c.prefix);
    }

    private static Object likeComment(Req r, Store s) {
        User me = r.user();
        Comment c = s.comments.stream().filter(x -> x.id.equals(r.param("comment_id"))).findFirst().orElse(null);
        if (me == null) {
            return Req.needLogin();
        }
        if (c == null) {
            return Req.err(2, "This comment no longer exists");
        }
        if (Boolean.parseBoolean(r.param("cancel", "false"))) {
            c.likedBy.remove(me.id);
        } else {
            c.likedBy.add(me.id);
        }
        return Req.ok("like_count", c.likedBy.size());
    }

    /** The comment author or the post's author may delete; replies to it go with it. */
    private static Object deleteComment(Req r, Store s) {
        User me = r.user();
        Post p = s.posts.get(r.param("photo_id", ""));
        Comment c = s.comments.stream().filter(x -> x.id.equals(r.param("comment_id")) && p != null && x.photo.equals(p.id))
                .findFirst().orElse(null);
        if (me == null) {
            return Req.needLogin();
        }
        if (c == null || !(c.user.equals(me.id) || p.user.equals(me.id))) {
            return Req.err(2, "This comment can't be deleted");
        }
        List<String> gone = s.comments.stream().filter(x -> x == c || c.id.equals(x.replyTo)).map(x -> x.id)
                .collect(Collectors.toList());
        s.comments.removeIf(x -> gone.contains(x.id));
        return Req.ok("deletedCommentIds", gone);
    }

    /** Result 109 carries a message the app shows as a toast. */
    private static Object follow(Req r, Store s, boolean follow) {
        User me = r.user();
        User other = s.users.get(r.param("user_id", ""));
        if (me == null) {
            return Req.needLogin();
        }
        if (other == null || s.blockedEither(me, other.id)) {
            return Req.err(109, "This user is not available");
        }
        if (other.id.equals(me.id)) {
            return Req.err(109, "You can't follow yourself");
        }
        if (!follow) {
            me.following.remove(other.id);
        } else if (me.following.add(other.id)) {
            s.notice(other.id, me.id, "started following you", "lolita://notifications");
        }
        return Req.ok();
    }

    private static Object block(Req r, Store s) {
        User me = r.user();
        User other = s.users.get(r.param("user_id", ""));
        if (me == null) {
            return Req.needLogin();
        }
        if (other == null || other.id.equals(me.id)) {
            return Req.err(2, "This user can't be blocked");
        }
        me.blocked.add(other.id);
        me.following.remove(other.id);
        other.following.remove(me.id);
        return Req.ok();
    }

    /** user_id empty means the caller's own profile. */
    private static Object profile(Req r, Store s) {
        User me = r.user();
        String id = r.param("user_id", me == null ? "" : me.id);
        User u = s.users.get(id);
        if (u == null) {
            return Req.err(2, id.isEmpty() ? "Please log in first" : "User not found");
        }
        return Req.ok("profileInfo", s.profile(u, me));
    }

    private static Object posts(Req r, Store s, String userId) {
        User me = r.user();
        if (!s.users.containsKey(userId)) {
            return Req.err(2, "User not found");
        }
        List<Post> all = s.feed(me, p -> p.user.equals(userId));
        int at = Store.offset(r.param("pcursor"));
        List<Post> page = Store.page(all, at, r.intParam("count", 20));
        return feedList(s, page, me, Store.next(at, page.size(), all.size()), 0);
    }

    private static JsonObject imUser(Store s, User u, User me) {
        return Req.obj("target", u.id, "name", u.name, "head", s.urls(u.head),
                "photos", s.feeds(Store.page(s.feed(me, p -> p.user.equals(u.id)), 0, 3), me));
    }

    private static Object imUsers(Req r, Store s) {
        User me = r.user();
        JsonArray users = new JsonArray();
        Arrays.stream(r.param("user_ids", "").split(",")).map(String::trim).map(s.users::get).filter(Objects::nonNull)
                .filter(u -> !s.blockedEither(me, u.id)).forEach(u -> users.add(imUser(s, u, me)));
        return Req.ok("users", users, "pcursor", "no_more");
    }

    /** People to chat with: the ones the caller follows first, then the others. */
    private static Object imRecommend(Req r, Store s) {
        User me = r.user();
        List<User> all = s.users.values().stream().filter(u -> me == null || (!u.id.equals(me.id) && !s.blockedEither(me, u.id)))
                .sorted((a, b) -> Boolean.compare(me != null && me.following.contains(b.id), me != null && me.following.contains(a.id)))
                .collect(Collectors.toList());
        int at = Store.offset(r.param("pcursor"));
        List<User> page = Store.page(all, at, 10);
        JsonArray users = new JsonArray();
        page.forEach(u -> users.add(imUser(s, u, me)));
        return Req.ok("users", users, "pcursor", Store.next(at, page.size(), all.size()));
    }
}
