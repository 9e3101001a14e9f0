/*
 * Part of the SDK servers' stand-in (see SdkServers): the data hub that ReportBus uploads to,
 * http://datahub.reporting.example/log.gif. activity=ods_sdk_step_log takes a batch of reports (des_data,
 * a JSON array) and answers what it took; activity=ods_sdk_heartbeat_log takes a heartbeat and answers with
 * its token and how many beats of that token it has had, plus the orders below.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DataHubEndpoints {

    public static final String PATH = "datahub.reporting.example/log.gif";

    /*
     * What the heartbeat answer orders the client (skip the session; "dialog", "user_logout" or "app_logout"
     * with the notice's texts). The real server decides per player; here none unless a test sets them.
     */
    public static volatile int skipSession;
    public static volatile String playero = "";
    public static volatile String antiOauthContent = "";
    public static volatile String msge = "";

    private static final Map<String, AtomicInteger> BEATS = new ConcurrentHashMap<>();

    public static final SdkServers.Endpoint LOG = call -> {
        String activity = call.param("activity");
        if ("ods_sdk_step_log".equals(activity)) {
            step(call);
        } else if ("ods_sdk_heartbeat_log".equals(activity)) {
            heartbeat(call);
        } else {
            call.reply(400, error(400, "unknown activity: " + activity));
        }
    };

    private DataHubEndpoints() {
    }

    static void register() {
        SdkServers.route(PATH, LOG);
    }

    private static void step(SdkServers.Call call) throws java.io.IOException {
        JsonArray reports;
        try {
            JsonElement data = JsonParser.parseString(String.valueOf(call.param("des_data")));
            reports = data.isJsonArray() ? data.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            reports = null;
        }
        if (reports == null || reports.isEmpty()) {
            call.reply(400, error(400, "des_data is no list of reports"));
            return;
        }
        JsonArray clickIds = new JsonArray();
        for (JsonElement report : reports) {
            JsonElement clickId = report.isJsonObject() ? report.getAsJsonObject().get("click_id") : null;
            clickIds.add(clickId == null ? "" : clickId.getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.addProperty("uid", call.param("uid"));
        answer.addProperty("platform", call.param("platform"));
        answer.addProperty("count", reports.size());
        answer.add("click_ids", clickIds);
        call.reply(answer.toString());
    }

    private static void heartbeat(SdkServers.Call call) throws java.io.IOException {
        String token = call.param("hToken");
        if (token == null || token.isEmpty()) {
            call.reply(400, error(400, "hToken missing"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.addProperty("uid", call.param("uid"));
        answer.addProperty("hToken", token);
        answer.addProperty("beats", BEATS.computeIfAbsent(token, t -> new AtomicInteger()).incrementAndGet());
        answer.addProperty("skipSession", skipSession);
        answer.addProperty("playero", playero);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("antiOauthContent", antiOauthContent);
        wrapper.addProperty("msge", msge);
        answer.add("wrapper", wrapper);
        call.reply(answer.toString());
    }

    private static String error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
