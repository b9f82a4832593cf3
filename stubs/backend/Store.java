/*
 * Stand-in for the app's backend: the in-memory store of the replacement server in stubs/backend.
 * It starts from seed.json (users, posts, comments, relations, config) and the media files beside
 * it, and builds the JSON shapes the app's beans read (Feed, User, Comment, profileInfo, LoginBean).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class Store {
    static final class User {
        String id;
        String name;
        String sex;
        String head;
        String description;
        String phone;
        String email;
        long birthday;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> blocked = new HashSet<>();
    }

    static final class Post {
        String id;
        String user;
        String title;
        String file;
        String thumb;
        int type;
        int width;
        int height;
        long duration;
        long created;
        boolean deleted;
        final List<Integer> tabs = new ArrayList<>();
        final Set<String> likedBy = new LinkedHashSet<>();
    }

    static final class Comment {
        String id;
        String photo;
        String user;
        String content;
        String prefix;
        String replyTo;
        long timestamp;
        final Set<String> likedBy = new HashSet<>();
    }

    static final class Session {
        String token;
        String user;
        int type;
    }

    static final class Notice {
        long id;
        String user;
        String title;
        String body;
        String uri;
        long created;
    }

    static final class Log {
        final String kind;
        final String did;
        final int entries;
        final byte[] data;

        Log(String kind, String did, int entries, byte[] data) {
            this.kind = kind;
            this.did = did;
            this.entries = entries;
            this.data = data;
        }
    }

    static final int IMAGE = 2;
    static final int VIDEO = 1;
    static final int GIF = 3;

    final String base;
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** "facebook:token", "google:token", "phone:86:138..." to a user id. */
    final Map<String, String> accounts = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Integer> cursors = new HashMap<>();
    final Map<String, Integer> scores = new HashMap<>();
    final List<Log> logs = new ArrayList<>();
    final Map<String, byte[]> media = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    private long seq = 10000;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend/seed.json is not on the class path", e);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = Req.GSON.fromJson(o, User.class);
            users.put(u.id, u);
            String[] phone = u.phone.replace("+", "").split(" ");
            accounts.put("phone:" + phone[0] + ":" + phone[1], u.id);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            users.get(e.getAsJsonArray().get(0).getAsString()).following.add(e.getAsJsonArray().get(1).getAsString());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsString();
            p.user = o.get("user").getAsString();
            p.type = o.get("type").getAsInt();
            p.title = o.get("title").getAsString();
            p.file = o.get("file").getAsString();
            p.thumb = o.has("thumb") ? o.get("thumb").getAsString() : p.file;
            p.created = now - (100 - posts.size()) * 60_000L;
            o.getAsJsonArray("tabs").forEach(t -> p.tabs.add(t.getAsInt()));
            o.getAsJsonArray("liked_by").forEach(u -> p.likedBy.add(u.getAsString()));
            measure(p);
            posts.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            addComment(o.get("photo").getAsString(), o.get("user").getAsString(), o.get("content").getAsString(), null);
        }
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- media ----

    String url(String file) {
        return base + "media/" + file;
    }

    /** A media file: uploaded ones from memory, seeded ones from the class path; null if unknown. */
    byte[] media(String name) {
        byte[] data = media.get(name);
        if (data == null && !name.contains("/") && !name.contains("..")) {
            try (InputStream in = Store.class.getResourceAsStream("/backend/media/" + name)) {
                if (in != null) {
                    data = in.readAllBytes();
                    media.put(name, data);
                }
            } catch (IOException e) {
                return null;
            }
        }
        return data;
    }

    /** Width and height from the image (or the video's thumbnail), duration from an MP4's mvhd box. */
    void measure(Post p) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(media(p.type == VIDEO ? p.thumb : p.file)));
            p.width = img == null ? 720 : img.getWidth();
            p.height = img == null ? 1280 : img.getHeight();
        } catch (IOException | RuntimeException e) {
            p.width = 720;
            p.height = 1280;
        }
        p.duration = p.type == VIDEO ? mp4Duration(media(p.file)) : 0;
    }

    static long mp4Duration(byte[] mp4) {
        byte[] tag = "mvhd".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; mp4 != null && i + 24 < mp4.length; i++) {
            if (mp4[i] == tag[0] && mp4[i + 1] == tag[1] && mp4[i + 2] == tag[2] && mp4[i + 3] == tag[3]) {
                ByteBuffer b = ByteBuffer.wrap(mp4, i + 4, mp4.length - i - 4);
                int version = b.get() & 0xff;
                b.position(b.position() + 3 + (version == 1 ? 16 : 8));
                long scale = b.getInt() & 0xffffffffL;
                long units = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : units * 1000 / scale;
            }
        }
        return 0;
    }

    // ---- users, sessions, relations ----

    User userByToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : users.get(s.user);
    }

    Session login(String userId, int type) {
        Session s = new Session();
        s.token = newToken();
        s.user = userId;
        s.type = type;
        sessions.put(s.token, s);
        return s;
    }

    User newUser(String name) {
        User u = new User();
        u.id = nextId();
        u.name = name;
        u.sex = "";
        u.description = "";
        u.head = "head_u" + (1 + users.size() % 4) + ".png";
        users.put(u.id, u);
        return u;
    }

    /** Blocked in either direction (a null viewer blocks nobody). */
    boolean blockedEither(User viewer, String other) {
        User o = users.get(other);
        return viewer != null && o != null && (viewer.blocked.contains(other) || o.blocked.contains(viewer.id));
    }

    int fans(String userId) {
        return (int) users.values().stream().filter(u -> u.following.contains(userId)).count();
    }

    void notice(String userId, String actorId, String body, String uri) {
        if (userId == null || userId.equals(actorId)) {
            return;
        }
        Notice n = new Notice();
        n.id = Long.parseLong(nextId());
        n.user = userId;
        n.title = users.get(actorId).name;
        n.body = body;
        n.uri = uri;
        n.created = System.currentTimeMillis();
        notices.add(n);
    }

    // ---- posts and comments ----

    boolean visible(Post p, User viewer) {
        return p != null && !p.deleted && !blockedEither(viewer, p.user);
    }

    /** Visible posts, newest first. */
    List<Post> feed(User viewer, java.util.function.Predicate<Post> filter) {
        return posts.values().stream().filter(p -> visible(p, viewer) && filter.test(p))
                .sorted(Comparator.comparingLong((Post p) -> p.created).reversed()).collect(Collectors.toList());
    }

    List<Comment> commentsOf(String photoId) {
        return comments.stream().filter(c -> c.photo.equals(photoId))
                .sorted(Comparator.comparingLong((Comment c) -> c.timestamp).reversed()).collect(Collectors.toList());
    }

    Comment addComment(String photoId, String userId, String content, Comment replyTo) {
        Comment c = new Comment();
        c.id = nextId();
        c.photo = photoId;
        c.user = userId;
        c.content = content;
        c.replyTo = replyTo == null ? null : replyTo.id;
        c.prefix = replyTo == null ? "" : "reply @" + users.get(replyTo.user).name;
        c.timestamp = System.currentTimeMillis() + comments.size();
        comments.add(c);
        return c;
    }

    // ---- JSON shapes ----

    JsonArray urls(String file) {
        JsonArray a = new JsonArray();
        a.add(Req.obj("url", url(file)));
        return a;
    }

    JsonObject user(User u, User viewer) {
        return Req.obj("id", u.id, "name", u.name, "head", urls(u.head),
                "following", viewer != null && viewer.following.contains(u.id), "sex", u.sex, "privacy", false,
                "is_fans", viewer != null && u.following.contains(viewer.id), "follow_pending", false);
    }

    /** One Feed: photo (with multiple_rate, watermark_multi and thumbnail), user, count, pass_back. */
    JsonObject feed(Post p, User viewer) {
        JsonObject rates = new JsonObject();
        for (String size : new String[] {"high", "mid", "low"}) {
            rates.add(size, Req.obj("size", size, "isDefault", "high".equals(size), "urls", urls(p.file)));
        }
        if (p.type == GIF) {
            rates.add("gif", Req.obj("size", "gif", "isDefault", false, "urls", urls(p.file)));
        }
        JsonObject photo = Req.obj("id", p.id, "title", p.title, "duration", String.valueOf(p.duration),
                "width", p.width, "height", p.height, "type", p.type, "multiple_rate", rates,
                "watermark_multi", rates.deepCopy(), "isLiked", viewer != null && p.likedBy.contains(viewer.id),
                "thumbnail", urls(p.thumb));
        List<Comment> all = commentsOf(p.id);
        JsonArray great = new JsonArray();
        all.stream().filter(c -> !c.likedBy.isEmpty()).sorted(Comparator.comparingInt((Comment c) -> -c.likedBy.size()))
                .limit(2).forEach(c -> great.add(comment(c, viewer)));
        return Req.obj("photo", photo, "user", user(users.get(p.user), viewer),
                "count", Req.obj("like", p.likedBy.size(), "comment", all.size(), "forward", 0),
                "pass_back", Req.obj("expLevel", 0, "expInfo", "", "exp_tag", "lolita_" + p.id),
                "great_comments", great);
    }

    JsonArray feeds(List<Post> list, User viewer) {
        JsonArray a = new JsonArray();
        list.forEach(p -> a.add(feed(p, viewer)));
        return a;
    }

    JsonObject comment(Comment c, User viewer) {
        User author = users.get(c.user);
        return Req.obj("photo_id", c.photo, "type", 0, "author_id", c.user, "content", c.content,
                "contentPrefix", c.prefix, "comment_id", c.id, "timestamp", c.timestamp,
                "user_id", posts.get(c.photo).user, "author_name", author.name, "author_gender", author.sex,
                "headurls", urls(author.head), "is_liked", viewer != null && c.likedBy.contains(viewer.id),
                "like_count", c.likedBy.size());
    }

    JsonObject profile(User u, User viewer) {
        List<Post> own = feed(viewer, p -> p.user.equals(u.id));
        return Req.obj("user_id", u.id, "name", u.name, "headurls", urls(u.head), "bigHeadurls", urls(u.head),
                "gender", u.sex, "birthday", u.birthday, "description", u.description,
                "isFollowing", viewer != null && viewer.following.contains(u.id),
                "isBlocked", viewer != null && viewer.blocked.contains(u.id),
                "followingCount", u.following.size(), "fansCount", fans(u.id), "postsCount", own.size(),
                "likeCount", own.stream().mapToInt(p -> p.likedBy.size()).sum());
    }

    JsonObject infraToken(Session s) {
        return Req.obj("serviceId", "lolita.im", "serviceToken", "im-" + s.token, "userId", s.user,
                "serviceSecurity", Integer.toHexString(s.token.hashCode()));
    }

    /** LoginBean: userInfo, token, type and infraToken. */
    JsonObject loginBean(Session s) {
        User u = users.get(s.user);
        JsonObject info = Req.obj("user_id", u.id, "name", u.name, "head", urls(u.head), "small_head", urls(u.head),
                "gender", u.sex, "birthday", u.birthday, "description", u.description, "phone", u.phone,
                "email", u.email);
        return Req.ok("userInfo", info, "token", s.token, "type", s.type, "infraToken", infraToken(s));
    }

    /** Next page cursor: offset after this page, or "no_more" once the list is used up. */
    static String next(int offset, int size, int total) {
        return offset + size >= total ? "no_more" : String.valueOf(offset + size);
    }

    static int offset(String pcursor) {
        if ("no_more".equals(pcursor)) {
            return Integer.MAX_VALUE;
        }
        try {
            return pcursor == null || pcursor.isEmpty() ? 0 : Math.max(0, Integer.parseInt(pcursor));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> page(List<T> all, int offset, int count) {
        return offset >= all.size() ? new ArrayList<>() : all.subList(offset, Math.min(all.size(), offset + count));
    }

    /** Whether the user is one of the backend's (seeded or registered); the IM server replacement asks. */
    public synchronized boolean hasUser(String id) {
        return users.containsKey(id);
    }

    // ---- logs (tests and the stand-alone run read these) ----

    public synchronized int logCount(String kind) {
        return (int) logs.stream().filter(l -> l.kind.equals(kind)).count();
    }

    public synchronized int logEntries(String kind) {
        return logs.stream().filter(l -> l.kind.equals(kind)).mapToInt(l -> l.entries).sum();
    }

    /** The sms code last sent to a phone ("86", "13800000001"), as an sms gateway would have delivered it. */
    public synchronized String smsCode(String countryCode, String phone) {
        return smsCodes.get(countryCode + ":" + phone);
    }
}
