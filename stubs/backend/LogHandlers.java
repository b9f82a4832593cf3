/*
 * Stand-in for the app's backend: the log and rating endpoints of the replacement server in
 * stubs/backend (CollectLogSender, BizRealShowSender, BizQualitySender, Kanas uploads, IScoreService).
 * Each accepted upload is kept in the store with the number of entries it held.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import backend.Store.User;

final class LogHandlers {
    private LogHandlers() {
    }

    static void register(Map<String, BackendServer.Route> routes, Store s) {
        // octet-stream LogBatch protobuf (gunzipped by Req)
        routes.put("rest/n/log/client/collect", r -> keep(s, "collect", r.did(), r.body));
        // Kanas BatchReportEvent protobuf; the app's Kanas uploader posts here
        routes.put("rest/kanas/log/collect", r -> keep(s, "kanas", r.did(), r.body));
        // form field log = Base64 RealShowPackage
        routes.put("rest/n/log/show", r -> {
            try {
                return keep(s, "show", r.did(), Base64.getMimeDecoder().decode(r.param("log", "")));
            } catch (IllegalArgumentException e) {
                return Req.err(2, "log is not Base64");
            }
        });
        // form field net_cost_info_array = JSON array of NetCostInfo
        routes.put("rest/n/log/performance", r -> {
            String json = r.param("net_cost_info_array", "");
            JsonArray items;
            try {
                items = JsonParser.parseString(json).getAsJsonArray();
            } catch (RuntimeException e) {
                return Req.err(2, "net_cost_info_array is not a JSON array");
            }
            s.logs.add(new Store.Log("performance", r.did(), items.size(), json.getBytes(StandardCharsets.UTF_8)));
            return Req.ok();
        });
        routes.put("rest/n/score/record", r -> {
            int score = r.intParam("score", 0);
            if (score < 1 || score > 5) {
                return Req.err(2, "score must be 1 to 5");
            }
            User me = r.user();
            s.scores.put(me != null ? me.id : r.did(), score);
            return Req.ok();
        });
    }

    /** Keeps one protobuf upload; its entries are the top-level fields (the repeated log list). */
    private static Object keep(Store s, String kind, String did, byte[] proto) {
        if (proto.length == 0) {
            return Req.err(2, "empty log");
        }
        int entries = 0;
        try {
            CodedInputByteBufferNano in = CodedInputByteBufferNano.newInstance(proto);
            // Uploads are only counted and kept, never decoded: each top-level field skipped
            // counts as one entry, so a message with three repeated log entries counts 3.
            for (int tag = in.readTag(); tag != 0 && in.skipField(tag); tag = in.readTag()) {
                entries++;
            }
        } catch (IOException e) {
            return Req.err(2, "log is not a protobuf message");
        }
        s.logs.add(new Store.Log(kind, did, entries, proto));
        return Req.ok();
    }
}
