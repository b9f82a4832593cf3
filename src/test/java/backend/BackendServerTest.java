package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();
    private String base;

    @Before
    public void setUp() throws IOException {
        base = BackendServer.start();
        assertEquals(base, System.getProperty("lolita.base.url"));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private JsonObject post(String path, RequestBody body) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(base + path).post(body).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private JsonObject form(String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return post(path, form.build());
    }

    private JsonObject json(String path, String json) throws IOException {
        return post(path, RequestBody.create(JSON, json));
    }

    private String facebookLogin(String accessToken) throws IOException {
        JsonObject login = form("rest/n/user/thirdPlatformLogin", "platform", "facebook", "access_token", accessToken);
        assertEquals(3, login.get("type").getAsInt());
        return login.get("token").getAsString();
    }

    @Test
    public void followingFeedPagesFollowedPostsUntilNoMore() throws IOException {
        String token = facebookLogin("fb-1");
        assertEquals(1, form("rest/n/relation/follow?token=" + token, "user_id", "1002").get("result").getAsInt());

        JsonObject first = json("rest/n/feed/following?token=" + token, "{\"pcursor\":\"\",\"user_pcursor\":\"\",\"count\":2,\"tab_id\":-2}");
        assertEquals(2, first.getAsJsonArray("feeds").size());
        assertEquals("2", first.get("pcursor").getAsString());
        for (JsonElement rec : first.getAsJsonArray("recommend_users")) {
            assertNotEquals("1002", rec.getAsJsonObject().getAsJsonObject("user").get("id").getAsString());
        }
        JsonObject second = json("rest/n/feed/following?token=" + token, "{\"pcursor\":\"2\",\"user_pcursor\":\""
                + first.get("user_pcursor").getAsString() + "\",\"count\":2,\"tab_id\":-2}");
        JsonArray feeds = second.getAsJsonArray("feeds");
        assertEquals(1, feeds.size());
        assertEquals("1002", feeds.get(0).getAsJsonObject().getAsJsonObject("user").get("id").getAsString());
        assertTrue(feeds.get(0).getAsJsonObject().getAsJsonObject("user").get("following").getAsBoolean());
        assertEquals("no_more", second.get("pcursor").getAsString());
    }

    @Test
    public void hotFeedGivesTheNextBatchOnEachCall() throws IOException {
        JsonObject a = json("rest/n/feed/hot?did=d1", "{\"tab_id\":1}");
        JsonObject b = json("rest/n/feed/hot?did=d1", "{\"tab_id\":1}");
        String firstA = a.getAsJsonArray("feeds").get(0).getAsJsonObject().getAsJsonObject("photo").get("id").getAsString();
        String firstB = b.getAsJsonArray("feeds").get(0).getAsJsonObject().getAsJsonObject("photo").get("id").getAsString();
        assertNotEquals(firstA, firstB);
    }

    @Test
    public void likeTogglesCountAndLikedFlag() throws IOException {
        String token = facebookLogin("fb-2");
        assertEquals(1002, form("rest/n/photo/like", "photo_id", "5001", "cancel", "false").get("result").getAsInt());

        form("rest/n/photo/like?token=" + token, "photo_id", "5001", "cancel", "false");
        JsonObject liked = form("rest/n/photo/getPhotos?token=" + token, "photo_ids", "5001")
                .getAsJsonArray("photos").get(0).getAsJsonObject();
        assertTrue(liked.getAsJsonObject("photo").get("isLiked").getAsBoolean());
        assertEquals(3, liked.getAsJsonObject("count").get("like").getAsInt());

        form("rest/n/photo/like?token=" + token, "photo_id", "5001", "cancel", "true");
        JsonObject unliked = form("rest/n/photo/getPhotos?token=" + token, "photo_ids", "5001")
                .getAsJsonArray("photos").get(0).getAsJsonObject();
        assertEquals(false, unliked.getAsJsonObject("photo").get("isLiked").getAsBoolean());
        assertEquals(2, unliked.getAsJsonObject("count").get("like").getAsInt());
    }

    @Test
    public void addedCommentIsListedFirstAndCounted() throws IOException {
        String token = facebookLogin("fb-3");
        JsonObject added = form("rest/n/photo/comment/add?token=" + token, "photo_id", "5001", "content", "nice one",
                "replyToCommentId", "");
        JsonObject list = form("rest/n/photo/comment/list", "photo_id", "5001", "count", "20");
        assertEquals("3", list.get("commentCount").getAsString());
        JsonObject top = list.getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals(added.get("comment_id").getAsString(), top.get("comment_id").getAsString());
        assertEquals("nice one", top.get("content").getAsString());
        assertEquals("no_more", list.get("pcursor").getAsString());
    }

    @Test
    public void uploadBecomesAPostOfTheUploader() throws IOException {
        String token = facebookLogin("fb-4");
        byte[] png = BackendServer.store().media("img_red.png");
        JsonObject upload = post("rest/n/photo/upload?token=" + token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", "mine.png", RequestBody.create(MediaType.parse("multipart/form-data"), png))
                .addFormDataPart("photo_type", "2").addFormDataPart("title", "my first").build());
        String id = upload.getAsJsonObject("data").getAsJsonObject("photo").get("id").getAsString();

        JsonObject posts = json("rest/n/posts/mainProfileUserPosts?token=" + token, "{\"pcursor\":\"\",\"count\":20}");
        JsonObject photo = posts.getAsJsonArray("feeds").get(0).getAsJsonObject().getAsJsonObject("photo");
        assertEquals(id, photo.get("id").getAsString());
        assertEquals(2, photo.get("type").getAsInt());
        assertEquals(90, photo.get("width").getAsInt());
        String url = photo.getAsJsonArray("thumbnail").get(0).getAsJsonObject().get("url").getAsString();
        try (Response media = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(png, media.body().bytes());
        }
    }

    @Test
    public void phoneLoginTokenIdentifiesTheCallerUntilLogout() throws IOException {
        form("api/base/account/authcode", "phone_number", "13800000001", "country_code", "86");
        String code = BackendServer.store().smsCode("86", "13800000001");
        assertEquals(2, form("api/base/account/phone_login", "phone_number", "13800000001", "country_code", "86",
                "code", "x").get("status").getAsInt());
        JsonObject login = form("api/base/account/phone_login", "phone_number", "13800000001", "country_code", "86",
                "code", code).getAsJsonObject("result");
        String token = login.get("token").getAsString();

        JsonObject profile = form("rest/n/user/profile?token=" + token, "user_id", "");
        assertEquals("1001", profile.getAsJsonObject("profileInfo").get("user_id").getAsString());
        form("rest/n/user/logout?token=" + token);
        assertEquals(1002, form("rest/n/photo/like?token=" + token, "photo_id", "5002", "cancel", "false")
                .get("result").getAsInt());
    }

    @Test
    public void collectedLogBatchesAreKeptAndCounted() throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(new byte[] {0x0a, 0x02, 0x08, 0x01, 0x0a, 0x00, 0x0a, 0x00}); // three "logs" entries
        }
        RequestBody batch = RequestBody.create(MediaType.parse("application/octet-stream"), gz.toByteArray());
        assertEquals(1, post("rest/n/log/client/collect?did=d1&encoding=gzip&ud=0", batch).get("result").getAsInt());
        assertEquals(2, post("rest/n/log/client/collect?did=d1", RequestBody.create(null, new byte[] {0x0a, 0x05}))
                .get("result").getAsInt());
        assertEquals(1, BackendServer.store().logCount("collect"));
        assertEquals(3, BackendServer.store().logEntries("collect"));
    }
}
