/*
 * Reads and changes the running BackendServer's store directly, so screen tests can set up
 * sessions, comments and posts and then check the likes, deletions, follows and blocks the app
 * sent. Every call goes through store() at call time, so it follows whatever store BackendServer
 * holds at that moment. Lookups by id assume the post or user exists.
 */
package backend;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Test access to the backend replacement's store for the detail, guest profile and dispatch
 * tests: sign-in sessions, extra comments, and what the app changed on the server.
 */
public final class ScreenSeed {
    private ScreenSeed() {
    }

    private static Store store() {
        return BackendServer.store();
    }

    /** The LoginBean JSON of a new phone-login session (type 1) of the user. */
    public static String login(String userId) {
        return store().loginBean(store().login(userId, 1)).toString();
    }

    /** Adds n comments of the user to the photo, "c1" ... "cn"; returns the last one's id. */
    public static String addComments(String photoId, String userId, int n) {
        // Stays null when n is 0 or less, since then no comment is added.
        String id = null;
        for (int i = 1; i <= n; i++) {
            id = store().addComment(photoId, userId, "c" + i, null).id;
        }
        return id;
    }

    /** "content|prefix|author" of the photo's comments, newest first. */
    public static List<String> comments(String photoId) {
        return store().commentsOf(photoId).stream().map(c -> c.content + "|" + c.prefix + "|" + c.user)
                .collect(Collectors.toList());
    }

    public static boolean photoLikedBy(String photoId, String userId) {
        // Throws NullPointerException for an unknown photo id, because posts.get returns null.
        return store().posts.get(photoId).likedBy.contains(userId);
    }

    public static boolean commentLikedBy(String commentId, String userId) {
        // Scans every comment, and is false when no comment has this id.
        return store().comments.stream().anyMatch(c -> c.id.equals(commentId) && c.likedBy.contains(userId));
    }

    public static boolean photoDeleted(String photoId) {
        return store().posts.get(photoId).deleted;
    }

    /**
     * A new post of the user (type 1 video, 2 image, 3 GIF) on a seeded media file, the newest;
     * width and height as given (a video's size is its thumbnail's).
     */
    public static String addPost(String userId, int type, String file, String thumb, int width, int height) {
        Store.Post p = new Store.Post();
        p.id = store().nextId();
        p.user = userId;
        p.type = type;
        p.title = "post " + p.id;
        p.file = file;
        p.thumb = thumb;
        // measure(p) runs before width and height are set, so the given size replaces any size
        // that measure wrote.
        store().measure(p);
        p.width = width;
        p.height = height;
        // Adding the current post count keeps posts made in the same millisecond in order: with 10
        // posts stored, created is now + 10, so this post sorts as the newest.
        p.created = System.currentTimeMillis() + store().posts.size();
        store().posts.put(p.id, p);
        return p.id;
    }

    /** Deletes the post on the server, as its author would elsewhere. */
    public static void deletePhoto(String photoId) {
        store().posts.get(photoId).deleted = true;
    }

    public static boolean follows(String userId, String otherId) {
        return store().users.get(userId).following.contains(otherId);
    }

    public static boolean blocks(String userId, String otherId) {
        return store().users.get(userId).blocked.contains(otherId);
    }
}
