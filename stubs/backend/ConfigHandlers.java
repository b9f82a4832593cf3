/*
 * Stand-in for the app's backend: configuration endpoints of the replacement server in
 * stubs/backend (IHomeApi cold start, IABRpcService, StickerService, IFontService,
 * IEditOptionsService, IPickService, QADebugCtl server list, the IM SDK's resource config).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import backend.Store.User;

final class ConfigHandlers {
    private ConfigHandlers() {
    }

    static void register(Map<String, BackendServer.Route> routes, Store s) {
        String publicKey = rsaPublicKey();
        routes.put("rest/n/config/coldStart", r -> coldStart(r, s, publicKey));
        routes.put("rest/n/config/abtest", r -> abTest(r, s));
        routes.put("rest/n/sticker/list", r -> stickers(s, st -> st.get("tab").getAsInt() == r.intParam("tabId", -1), 0, Integer.MAX_VALUE));
        routes.put("rest/n/sticker/search", r -> {
            String q = r.param("q", "").toLowerCase(Locale.ROOT);
            return stickers(s, st -> q.isEmpty() || st.get("keywords").toString().toLowerCase(Locale.ROOT).contains(q),
                    r.intParam("offset", 0), r.intParam("limit", 40));
        });
        routes.put("rest/n/config/font", r -> fonts(r, s));
        routes.put("rest/n/config/encodeConfig", r -> {
            JsonObject out = s.seed.getAsJsonObject("encode_config").deepCopy();
            out.addProperty("result", 1);
            return out;
        });
        routes.put("rest/n/config/library", r -> library(s));
        routes.put("rest/n/config/library/getPhotos", r -> libraryPhotos(s, r.intParam("classification_id", -1),
                r.param("pcursor"), r.intParam("page_size", 30)));
        routes.put("server_hosts", r -> Req.obj("urls", List.of(s.base)));
        routes.put("config/resource/check", r -> resourceConfig(s));
    }

    /** A fresh RSA public key per server run, sent as the app's "secure_rsa_key". */
    private static String rsaPublicKey() {
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(1024);
            return Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ColdStartBean; the score dialog is offered until this user or device has sent a score. */
    private static Object coldStart(Req r, Store s, String publicKey) {
        JsonObject out = s.seed.getAsJsonObject("cold_start").deepCopy();
        User me = r.user();
        boolean scored = s.scores.containsKey(r.did()) || (me != null && s.scores.containsKey(me.id));
        out.addProperty("show_score_in_feed", !scored);
        out.addProperty("app_encrypt_key", publicKey);
        out.addProperty("result", 1);
        return out;
    }

    /** Each experiment puts the user (or device) in a stable group and sends that group's params. */
    private static Object abTest(Req r, Store s) {
        String who = r.param("user_id", r.param("did", r.did()));
        JsonArray experiments = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("ab_experiments")) {
            JsonObject x = e.getAsJsonObject();
            int group = Math.floorMod((who + x.get("name").getAsString()).hashCode(), x.get("groups").getAsInt());
            JsonObject params = new JsonObject();
            for (Entry<String, JsonElement> p : x.getAsJsonObject("params").entrySet()) {
                params.add(p.getKey(), p.getValue().getAsJsonArray().get(group));
            }
            experiments.add(Req.obj("effective_type", x.get("effective_type").getAsString(),
                    "name", x.get("name").getAsString(), "group", group, "params", params));
        }
        return Req.ok("experiments", experiments);
    }

    /** GiphyList: stickerLists of {id, url}. */
    private static Object stickers(Store s, java.util.function.Predicate<JsonObject> filter, int offset, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("stickers")) {
            if (filter.test(e.getAsJsonObject())) {
                JsonObject st = e.getAsJsonObject();
                found.add(Req.obj("id", st.get("id").getAsString(), "url", s.url(st.get("file").getAsString())));
            }
        }
        return Req.ok("stickerLists", Store.page(found, Math.max(0, offset), Math.max(0, limit)));
    }

    private static Object fonts(Req r, Store s) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("fonts")) {
            JsonObject f = e.getAsJsonObject();
            all.add(Req.obj("id", f.get("id").getAsString(), "font_name", f.get("font_name").getAsString(),
                    "url", s.url(f.get("file").getAsString()), "img_url", s.url(f.get("img").getAsString())));
        }
        int at = Store.offset(r.param("pcursor"));
        List<JsonObject> page = Store.page(all, at, r.intParam("page_size", 30));
        return Req.ok("pcursor", Store.next(at, page.size(), all.size()), "fontList", page);
    }

    /** The library folders as a tree (PickNavBean) with the first folder's first page. */
    private static Object library(Store s) {
        JsonArray folders = s.seed.getAsJsonArray("library");
        JsonObject first = (JsonObject) libraryPhotos(s, folders.get(0).getAsJsonObject().get("id").getAsInt(), "", 30);
        return Req.ok("folder_list", folderList(s, folders), "default_photos", first);
    }

    private static JsonArray folderList(Store s, JsonArray folders) {
        JsonArray out = new JsonArray();
        for (JsonElement e : folders) {
            JsonObject f = e.getAsJsonObject();
            JsonArray photos = f.getAsJsonArray("photos");
            out.add(Req.obj("id", f.get("id").getAsInt(), "type", "folder", "name", f.get("name").getAsString(),
                    "count", photos.size(), "image_url", s.url(photos.get(0).getAsString()),
                    "children", f.has("children") ? folderList(s, f.getAsJsonArray("children")) : new JsonArray()));
        }
        return out;
    }

    private static JsonObject findFolder(JsonArray folders, int id) {
        for (JsonElement e : folders) {
            JsonObject f = e.getAsJsonObject();
            JsonObject found = f.get("id").getAsInt() == id ? f
                    : f.has("children") ? findFolder(f.getAsJsonArray("children"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** PickPhotosBean: one page of a folder's photos. */
    private static Object libraryPhotos(Store s, int folderId, String pcursor, int pageSize) {
        JsonObject folder = findFolder(s.seed.getAsJsonArray("library"), folderId);
        if (folder == null) {
            return Req.err(2, "No such folder");
        }
        List<JsonObject> all = new ArrayList<>();
        JsonArray photos = folder.getAsJsonArray("photos");
        for (int i = 0; i < photos.size(); i++) {
            Store.Post measured = new Store.Post();
            measured.file = photos.get(i).getAsString();
            measured.type = Store.IMAGE;
            s.measure(measured);
            all.add(Req.obj("id", folderId * 1000 + i, "type", "photo", "name", measured.file, "width", measured.width,
                    "height", measured.height, "size", Math.max(1, s.media(measured.file).length / 1024),
                    "modifyMills", 0L, "duration", 0, "image_url", s.url(measured.file)));
        }
        int at = Store.offset(pcursor);
        List<JsonObject> page = Store.page(all, at, pageSize);
        return Req.ok("id", folderId, "name", folder.get("name").getAsString(), "list", page,
                "pcursor", Store.next(at, page.size(), all.size()));
    }

    /** The IM SDK's resource rules, pointing its downloads at this server. */
    private static Object resourceConfig(Store s) {
        String url = s.base + "rest/v2/app/download?resourceId={RESOURCE_ID}";
        JsonObject rule = Req.obj("type", -1, "url", url, "scale", "&w={w}&h={h}", "webpUrl", url,
                "webpScaleUrl", url + "&w={w}&h={h}", "needVerify", false);
        return Req.obj("defaultRule", rule, "rules", new JsonArray(), "backupRules", new JsonObject());
    }
}
