/*
 * Holds the two reporting URL format strings, one for trace logs and one for heartbeats. The
 * public constructor keeps the built-in defaults, and createUriConfig replaces both at once.
 */
package com.eltator.reportbus.util;

public class UrlConfig {
    /**
     * Default templates have three %s slots filled in order with uid, user name and platform.
     */
    private String traceUrl =
            "http://datahub.reporting.example/log.gif?activity=ods_sdk_step_log&uid=%s&user_name=%s&platform=%s";
    private String heartUrl =
            "http://datahub.reporting.example/log.gif?activity=ods_sdk_heartbeat_log&uid=%s&user_name=%s&platform=%s";

    /**
     * Private, so custom URLs can only be supplied through createUriConfig; the arguments are
     * stored as given, including null.
     */
    private UrlConfig(String traceUrl, String heartUrl) {
        this.traceUrl = traceUrl;
        this.heartUrl = heartUrl;
    }

    public UrlConfig() {
    }

    public static UrlConfig createUriConfig(String traceUrl, String heartUrl) {
        return new UrlConfig(traceUrl, heartUrl);
    }

    public String getTraceUrl() {
        return traceUrl;
    }

    public String getHeartUrl() {
        return heartUrl;
    }
}
