/*
 * Stand-in for the app's backend: accounts, sessions, push and notices of the replacement server in
 * stubs/backend (ILoginService, PhoneGateApi, ImApiService, INotifyService, IPushTokenRegisterService,
 * IPushMessagePullService, IPushStatisticService).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import backend.Store.Notice;
import backend.Store.Session;
import backend.Store.User;

final class AccountHandlers {
    /** Login types the app knows: 1 phone, 3 Facebook, 4 Google. */
    private static final Map<String, Integer> PLATFORMS = Map.of("facebook", 3, "google", 4);
    /** Log kind under which push token bindings are kept. */
    private static final String PUSH_BIND = "push_bind";

    private AccountHandlers() {
    }

    static void register(Map<String, BackendServer.Route> routes, Store s) {
        Map<String, String[]> bindings = new HashMap<>(); // did -> {provider, provider token, user id}
        Map<String, Long> pulled = new HashMap<>(); // did -> last notice id it pulled
        routes.put("rest/n/user/thirdPlatformLogin", r -> thirdPlatformLogin(r, s));
        routes.put("rest/n/user/refreshToken", r -> refreshToken(r, s));
        routes.put("rest/n/user/logout", r -> logout(r, s));
        routes.put("rest/n/user/getInfraToken", r -> {
            Session session = s.sessions.get(String.valueOf(r.token()));
            return session == null ? Req.needLogin() : Req.ok("infraToken", s.infraToken(session));
        });
        routes.put("rest/n/notify/count/new", r -> {
            User me = r.user();
            return Req.ok("count", me == null ? 0 : s.notices.stream().filter(n -> n.user.equals(me.id)).count());
        });
        routes.put("api/base/account/authcode", r -> authCode(r, s));
        routes.put("api/base/account/check_user", r -> auth(1, "ok", Req.obj("registered", s.accounts.containsKey(phoneKey(r)))));
        routes.put("api/base/account/check_code", r -> codeMatches(r, s) ? auth(1, "ok", new JsonObject()) : auth(2, "Wrong code", null));
        routes.put("api/base/account/phone_register", r -> phoneLogin(r, s, true));
        routes.put("api/base/account/phone_login", r -> phoneLogin(r, s, false));
        routes.put("api/base/account/logout", r -> {
            s.sessions.remove(String.valueOf(r.token()));
            return auth(1, "ok", new JsonObject());
        });
        routes.put("rest/n/push/bind", r -> {
            User me = r.user();
            bindings.put(r.did(), new String[] {r.param("provider", ""), r.param("provider_token", ""), me == null ? null : me.id});
            s.logs.add(new Store.Log(PUSH_BIND, r.did(), 1, r.param("provider_token", "").getBytes()));
            return Req.ok("bind_interval_ms", s.seed.get("push_bind_interval_ms").getAsLong());
        });
        routes.put("rest/lolita/push/get", r -> pushGet(r, s, bindings, pulled));
        routes.put("rest/n/push/stat/receive", r -> pushStat(r, s, "push_receive"));
        routes.put("rest/n/push/stat/click", r -> pushStat(r, s, "push_click"));
    }

    /** AuthResponse of PhoneGateApi: {status, message, result}. */
    private static JsonObject auth(int status, String message, JsonObject result) {
        return Req.obj("status", status, "message", message, "result", result);
    }

    private static String phoneKey(Req r) {
        return "phone:" + r.param("country_code", "").replaceAll("\\D", "") + ":" + r.param("phone_number", "").replaceAll("\\D", "");
    }

    /** Sends a six-digit code; with no sms gateway here it is logged and kept for Store.smsCode. */
    private static Object authCode(Req r, Store s) {
        String key = phoneKey(r).substring("phone:".length());
        if (key.startsWith(":") || key.endsWith(":")) {
            return auth(2, "Phone number and country code are required", null);
        }
        String code = String.format("%06d", s.random.nextInt(1_000_000));
        s.smsCodes.put(key, code);
        System.out.println("[backend stand-in] sms to +" + key.replace(':', ' ') + ": your code is " + code);
        return auth(1, "ok", new JsonObject());
    }

    private static boolean codeMatches(Req r, Store s) {
        String code = s.smsCodes.get(phoneKey(r).substring("phone:".length()));
        return code != null && code.equals(r.param("code"));
    }

    /** phone_login needs a registered number, phone_register a new one; both need the sms code. */
    private static Object phoneLogin(Req r, Store s, boolean register) {
        if (!codeMatches(r, s)) {
            return auth(2, "Wrong code", null);
        }
        String key = phoneKey(r);
        String userId = s.accounts.get(key);
        if (register == (userId != null)) {
            return auth(2, register ? "This number is already registered" : "This number is not registered", null);
        }
        if (register) {
            User u = s.newUser(r.param("name", "User " + key.substring(key.length() - 4)));
            u.phone = "+" + key.substring("phone:".length()).replace(':', ' ');
            s.accounts.put(key, u.id);
            userId = u.id;
        }
        s.smsCodes.remove(key.substring("phone:".length()));
        return auth(1, "ok", s.loginBean(s.login(userId, 1)));
    }

    /** The access token stands for the platform account: a new one registers a new user. */
    private static Object thirdPlatformLogin(Req r, Store s) {
        Integer type = PLATFORMS.get(r.param("platform", ""));
        String accessToken = r.param("access_token", "");
        if (type == null || accessToken.isEmpty()) {
            return Req.err(2, "Unsupported platform or empty access token");
        }
        String key = r.param("platform") + ":" + accessToken;
        String userId = s.accounts.get(key);
        if (userId == null) {
            User u = s.newUser(r.param("platform").substring(0, 1).toUpperCase() + r.param("platform").substring(1) + " user");
            s.accounts.put(key, u.id);
            userId = u.id;
        }
        return s.loginBean(s.login(userId, type));
    }

    /** A valid token is swapped for a new one; an unknown one gets 1001 (the app logs out). */
    private static Object refreshToken(Req r, Store s) {
        Session old = s.sessions.remove(String.valueOf(r.token()));
        if (old == null) {
            return Req.err(1001, "Your login has expired");
        }
        return s.loginBean(s.login(old.user, old.type));
    }

    private static Object logout(Req r, Store s) {
        s.sessions.remove(String.valueOf(r.token()));
        return Req.ok();
    }

    /** Notices of the device's user that this device has not pulled yet, as PushMessageList. */
    private static Object pushGet(Req r, Store s, Map<String, String[]> bindings, Map<String, Long> pulled) {
        User me = r.user();
        String[] bound = bindings.get(r.did());
        String userId = me != null ? me.id : bound == null ? null : bound[2];
        long after = pulled.getOrDefault(r.did(), 0L);
        JsonArray list = new JsonArray();
        for (Notice n : s.notices) {
            if (n.user.equals(userId) && n.id > after) {
                list.add(Req.obj("id", String.valueOf(n.id), "title", n.title, "body", n.body, "uri", n.uri,
                        "createTime", n.created, "offlineExpireMillis", 86_400_000L, "server_key", "notice_" + n.id,
                        "style", 0, "badge", 1, "push_message_type", 1));
                after = n.id;
            }
        }
        pulled.put(r.did(), after);
        return Req.ok("push_messages", list);
    }

    private static Object pushStat(Req r, Store s, String kind) {
        if (r.param("message_id", "").isEmpty()) {
            return Req.err(2, "message_id is required");
        }
        s.logs.add(new Store.Log(kind, r.did(), 1, Req.GSON.toJson(r.params).getBytes()));
        return Req.ok();
    }
}
