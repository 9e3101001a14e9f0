/*
 * Part of the SDK servers' stand-in (see SdkServers): the crash endpoints, not the real service. The crash
 * report (com.renreria.crash) is accepted when its required fields are there and its sign verifies; the log
 * upload (TwUploadLog) is accepted when it names its file.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public final class CrashEndpoints {

    public static final String CRASH = "report.game-sdk.example/api/crash.php";
    public static final String UPLOAD_LOG = "report.game-sdk.example/api/upload_log.php";

    /** The fields the client signs (ReportTask.generateSignMap and the exception type). */
    private static final List<String> SIGNED = Arrays.asList("abi", "appversion", "brand", "crashversion",
            "exceptiontype", "model", "osversion", "packagename", "time");
    private static final List<String> REQUIRED = Arrays.asList("sign", "content", "platform_id");

    private CrashEndpoints() {
    }

    /** Sets the crash endpoints; a test that routed its own may call this to put them back. */
    public static void register() {
        SdkServers.route(CRASH, CrashEndpoints::crash);
        SdkServers.route(UPLOAD_LOG, call -> {
            String name = call.param("filename");
            if (name == null || name.isEmpty()) {
                call.reply("{\"ret\":0,\"msg\":\"filename missing\"}");
                return;
            }
            String content = call.param("content") == null ? "" : call.param("content");
            call.reply("{\"ret\":1,\"filename\":\"" + name.replace("\"", "") + "\",\"size\":"
                    + content.getBytes(StandardCharsets.UTF_8).length + "}");
        });
    }

    private static void crash(SdkServers.Call call) throws java.io.IOException {
        for (String field : SIGNED) {
            if (call.param(field) == null) {
                call.reply("{\"ret\":0,\"msg\":\"" + field + " missing\"}");
                return;
            }
        }
        for (String field : REQUIRED) {
            String value = call.param(field);
            if (value == null || value.isEmpty()) {
                call.reply("{\"ret\":0,\"msg\":\"" + field + " missing\"}");
                return;
            }
        }
        StringBuilder text = new StringBuilder();
        for (String field : SIGNED) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field).append('=').append(call.param(field));
        }
        String sign = md5(text.toString());
        if (!sign.equals(call.param("sign"))) {
            call.reply("{\"ret\":0,\"msg\":\"sign error\"}");
            return;
        }
        call.reply("{\"ret\":1,\"msg\":\"ok\",\"id\":\"" + sign.substring(0, 12) + "\"}");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
