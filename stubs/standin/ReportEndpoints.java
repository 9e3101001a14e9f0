/*
 * Part of the SDK servers' stand-in (see SdkServers): the endpoints, each answering from what it received.
 * The report endpoint (TWH5Report): report.game-sdk.example/api/sdk_up_data.php takes do (game_reg or pay),
 * ad_id and ext (the order id of a pay) and answers whether it took them, echoing what it recorded.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

final class ReportEndpoints {

    private ReportEndpoints() {
    }

    static void register() {
        SdkServers.route("report.game-sdk.example/api/sdk_up_data.php", call -> {
            String action = call.param("do");
            boolean known = "game_reg".equals(action) || "pay".equals(action) && notEmpty(call.param("ext"));
            try {
                JSONObject answer = new JSONObject();
                answer.put("ret", known && notEmpty(call.param("ad_id")) ? 1 : 0);
                answer.put("do", action);
                answer.put("ad_id", call.param("ad_id"));
                answer.put("ext", call.param("ext"));
                call.reply(answer.toString());
            } catch (JSONException e) {
                call.reply(500, e.toString());
            }
        });
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
