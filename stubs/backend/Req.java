/*
 * Stand-in for the app's backend: one HTTP request to the replacement server in stubs/backend.
 * Reads query, form, JSON and multipart bodies into one parameter map, finds the calling user
 * from the token the app's common params carry, and writes JSON or raw replies.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

final class Req {
    static final Gson GSON = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** A raw reply: bytes with a content type. */
    static final class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** An uploaded multipart file. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    final HttpExchange ex;
    final Store store;
    String path;
    byte[] body = new byte[0];
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> params = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();

    Req(HttpExchange ex, Store store) {
        this.ex = ex;
        this.store = store;
    }

    void parse() throws IOException {
        path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
        path = URLDecoder.decode(path, "UTF-8");
        form(ex.getRequestURI().getRawQuery(), query);
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        // A body is gunzipped whenever it starts with the gzip magic bytes, whatever the
        // Content-Encoding header says.
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.contains("multipart/")) {
            multipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.contains("json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void form(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException e) {
                // not form data after all (e.g. a raw upload without its own content type)
            }
        }
    }

    private void multipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int headerEnd = indexOf(body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = PART_NAME.matcher(headers);
            Matcher file = PART_FILE.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    files.put(name.group(1), new Part(file.group(1), content));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A body field, else a query parameter, else null. */
    String param(String name) {
        String v = params.get(name);
        return v != null ? v : query.get(name);
    }

    String param(String name, String fallback) {
        String v = param(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The session token from the common params: query or body "token", a "token" header or cookie. */
    String token() {
        String t = param("token");
        if (t == null || t.isEmpty()) {
            t = header("token");
        }
        String cookie = header("Cookie");
        if ((t == null || t.isEmpty()) && cookie != null) {
            Matcher m = Pattern.compile("(?:^|;\\s*)token=([^;]+)").matcher(cookie);
            t = m.find() ? m.group(1) : null;
        }
        return t;
    }

    /** The logged-in caller, or null. */
    Store.User user() {
        return store.userByToken(token());
    }

    /** The device id from the common params ("did"), or "" . */
    String did() {
        return param("did", "");
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    /** A success reply: result 1 plus the given fields. */
    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("result", 1);
        return o;
    }

    /** A failure reply; BizNetLogicRecognize logs out on 1001 and also asks for login on 1002. */
    static JsonObject err(int code, String message) {
        return obj("result", code, "error_msg", message);
    }

    static JsonObject needLogin() {
        return err(1002, "Please log in first");
    }

    void send(int status, JsonElement json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Sends bytes; a "Range: bytes=a-b" request gets 206 with that part (downloads resume with it). */
    void sendRaw(Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = raw.data.length - 1;
        int status = 200;
        String range = header("Range");
        // A Range with several spans, another unit or any spaces fails this match and gets the
        // whole file with 200, as HTTP allows for a server that ignores Range.
        if (range != null && range.matches("bytes=\\d*-\\d*")) {
            String[] ab = range.substring(6).split("-", -1);
            from = ab[0].isEmpty() ? 0 : Integer.parseInt(ab[0]);
            to = ab[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ab[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + raw.data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + raw.data.length);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : to - from + 1);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.data, from, to - from + 1);
            }
        }
    }
}
