/*
 * Stand-in for the app's backend: media of the replacement server in stubs/backend. Serves the
 * seeded and uploaded files (feeds, avatars, stickers, fonts; Range requests for resumed
 * downloads), turns IUploadArtifactService's multipart upload into a post, and stores the IM SDK's
 * attachments (rest/v2/app/upload, rest/v2/applyToken, api/upload[/resume], rest/v2/app/download).
 */
package backend;

import com.google.gson.JsonArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import backend.Store.Post;
import backend.Store.User;

final class MediaHandlers {
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "gif", "image/gif",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "webp", "image/webp", "mp4", "video/mp4", "ttf", "font/ttf");

    private MediaHandlers() {
    }

    static void register(Map<String, BackendServer.Route> routes, Store s) {
        Map<String, String> resources = new HashMap<>(); // resource id -> media name
        Map<String, String> byMd5 = new HashMap<>(); // Content-MD5 -> ks:// uri
        Map<String, String[]> pending = new HashMap<>(); // upload token -> {resource id, uri}
        routes.put("media/", r -> file(s, r.path.substring("media/".length())));
        routes.put("rest/n/photo/upload", r -> upload(r, s));
        routes.put("rest/v2/app/upload", r -> {
            String id = s.nextId();
            String uri = "ks://" + r.header("target") + "/" + id;
            resources.put(id, "im" + id + Objects.toString(r.header("file-type"), ""));
            s.media.put(resources.get(id), r.body);
            byMd5.put(md5(r.body), uri);
            return Req.obj("uri", uri);
        });
        routes.put("rest/v2/applyToken", r -> {
            String known = byMd5.get(r.header("Content-Md5"));
            if (known != null) {
                return Req.obj("code", 5, "uri", known);
            }
            String id = s.nextId();
            String token = s.newToken();
            String uri = "ks://" + r.header("target") + "/" + id;
            resources.put(id, "im" + id + Objects.toString(r.header("file-type"), ""));
            pending.put(token, new String[] {id, uri});
            return Req.obj("code", 0, "uri", uri, "token", token, "endPoints", endPoints(s));
        });
        routes.put("api/upload", r -> {
            String[] p = pending.remove(r.param("upload_token", ""));
            if (p == null) {
                return Req.err(2, "Unknown upload token");
            }
            s.media.put(resources.get(p[0]), r.body);
            byMd5.put(md5(r.body), p[1]);
            return Req.ok("uri", p[1]);
        });
        // Resume always answers fragment 0 for a known token, so the app sends its whole file
        // again; api/upload then stores the body of that single request.
        routes.put("api/upload/resume", r -> pending.containsKey(r.param("upload_token", ""))
                ? Req.ok("fragment_index", 0, "endpoint", endPoints(s)) : Req.err(2, "Unknown upload token"));
        routes.put("rest/v2/app/download", r -> {
            String id = r.param("resourceId", "");
            String name = resources.get(id.substring(id.lastIndexOf('/') + 1));
            return name == null ? Req.err(404, "No such resource") : file(s, name);
        });
    }

    private static Object file(Store s, String name) {
        byte[] data = s.media(name);
        if (data == null) {
            return Req.err(404, "No such file: " + name);
        }
        return new Req.Raw(TYPES.getOrDefault(ext(name), "application/octet-stream"), data);
    }

    private static String ext(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String md5(byte[] data) throws NoSuchAlgorithmException {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
    }

    private static JsonArray endPoints(Store s) {
        JsonArray a = new JsonArray();
        a.add(Req.obj("ip", "127.0.0.1", "port", URI.create(s.base).getPort(), "protocol", "http"));
        return a;
    }

    /**
     * Multipart parts photo (file), photo_type ("1" video, "2" image), title and an optional cover
     * file become a new post of the caller; the reply's "data" is that post as a Feed.
     */
    private static Object upload(Req r, Store s) throws IOException {
        User me = r.user();
        Req.Part photo = r.files.get("photo");
        if (me == null) {
            return Req.needLogin();
        }
        if (photo == null || photo.data.length == 0) {
            return Req.err(2, "No file was uploaded");
        }
        Post p = new Post();
        p.id = s.nextId();
        p.user = me.id;
        p.title = r.param("title", "");
        String ext = ext(photo.filename).isEmpty() ? ("1".equals(r.param("photo_type")) ? "mp4" : "png") : ext(photo.filename);
        p.type = "1".equals(r.param("photo_type")) ? Store.VIDEO : "gif".equals(ext) ? Store.GIF : Store.IMAGE;
        p.file = "up" + p.id + "." + ext;
        s.media.put(p.file, photo.data);
        Req.Part cover = r.files.get("cover");
        if (cover != null && cover.data.length > 0) {
            p.thumb = "up" + p.id + "_cover." + (ext(cover.filename).isEmpty() ? "png" : ext(cover.filename));
            s.media.put(p.thumb, cover.data);
        } else if (p.type == Store.VIDEO) {
            // no cover: a plain grey frame stands in until one is uploaded
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage grey = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            Graphics g = grey.getGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 90, 160);
            ImageIO.write(grey, "png", png);
            p.thumb = "up" + p.id + "_cover.png";
            s.media.put(p.thumb, png.toByteArray());
        } else {
            p.thumb = p.file;
        }
        p.created = System.currentTimeMillis();
        p.tabs.add(s.seed.getAsJsonObject("cold_start").get("default_tab_id").getAsInt());
        s.measure(p);
        s.posts.put(p.id, p);
        return Req.ok("data", s.feed(p, me));
    }
}
