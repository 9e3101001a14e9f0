/*
 * Part of the SDK servers' stand-in (see SdkServers): the log server that Boom talks to,
 * https://api.logserver.example. /api/log/check gives a tag computed from the device info it received
 * and the upload rule; /api/log/report accepts an ended event that carries a tag it gave.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class LogServerEndpoints {

    public static final String CHECK_PATH = "api.logserver.example/api/log/check";
    public static final String REPORT_PATH = "api.logserver.example/api/log/report";

    /** The rule's exclude list (stack entries whose events are not to be sent): empty unless a test sets it. */
    public static final List<String> EXCLUDES = new CopyOnWriteArrayList<>();

    private static final String[] DEVICE_KEYS = {"os", "device_brand", "model", "system_version",
            "resolution"};
    private static final Set<String> TAGS = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger EVENTS = new AtomicInteger();

    /** Answers the device check: the tag of this device, or no flag when the device info is incomplete. */
    public static final SdkServers.Endpoint CHECK = call -> {
        JsonObject device = parse(call.body);
        JsonObject data = new JsonObject();
        StringBuilder identity = new StringBuilder();
        boolean complete = device != null;
        for (int i = 0; complete && i < DEVICE_KEYS.length; i++) {
            JsonElement value = device.get(DEVICE_KEYS[i]);
            complete = value != null && !value.isJsonNull() && !value.getAsString().isEmpty();
            identity.append(complete ? value.getAsString() : "").append('|');
        }
        if (complete) {
            String tag = "boom-" + sha256(identity.toString()).substring(0, 16);
            TAGS.add(tag);
            data.addProperty("flag", tag);
            JsonObject rule = new JsonObject();
            JsonArray exclude = new JsonArray();
            for (String entry : EXCLUDES) {
                exclude.add(entry);
            }
            rule.add("exclude", exclude);
            data.add("rule", rule);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", complete ? "ok" : "device info incomplete");
        answer.add("data", data);
        call.reply(answer.toString());
    };

    /** Accepts an event with a name and a tag this server gave; any other gets code 1. */
    public static final SdkServers.Endpoint REPORT = call -> {
        JsonObject event = parse(call.body);
        JsonObject answer = new JsonObject();
        String flag = event == null || !event.has("flag") ? "" : event.get("flag").getAsString();
        String name = event == null || !event.has("boom_event") ? "" : event.get("boom_event").getAsString();
        if (!TAGS.contains(flag)) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "unknown flag: " + flag);
        } else if (name.isEmpty()) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "boom_event missing");
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            JsonObject data = new JsonObject();
            data.addProperty("id", EVENTS.incrementAndGet());
            data.addProperty("boom_event", name);
            answer.add("data", data);
        }
        call.reply(answer.toString());
    };

    private LogServerEndpoints() {
    }

    static void register() {
        SdkServers.route(CHECK_PATH, CHECK);
        SdkServers.route(REPORT_PATH, REPORT);
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
