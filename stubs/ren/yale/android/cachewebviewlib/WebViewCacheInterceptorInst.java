/*
 * Stand-in for the CacheWebView library's WebViewCacheInterceptorInst (not served by any registry): a small
 * working disk cache of the web resources a WebView fetches, with only the members the SDK calls.
 */
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewCacheInterceptorInst {

    private static final String[] CACHED = {".js", ".css", ".png", ".jpg", ".jpeg", ".gif", ".webp", ".svg",
            ".mp3", ".ogg", ".woff", ".woff2", ".ttf", ".json"};
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    /** On Android java.io.tmpdir is the app's cache folder. */
    private final File dir = new File(System.getProperty("java.io.tmpdir"), "cachewebview");

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    /** A cacheable http(s) resource from the disk cache, fetched and kept there first when missing; else null. */
    public WebResourceResponse interceptRequest(String url) {
        if (url == null || !url.startsWith("http") || !isCached(url)) {
            return null;
        }
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        try {
            if (!file.exists()) {
                fetch(url, file);
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                String mime = in.readUTF();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                return new WebResourceResponse(mime, "UTF-8", new ByteArrayInputStream(body.toByteArray()));
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public void clearCache() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static boolean isCached(String url) {
        String path = url.split("[?#]")[0].toLowerCase();
        for (String ending : CACHED) {
            if (path.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    private void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String mime = connection.getContentType() == null ? "application/octet-stream"
                    : connection.getContentType().split(";")[0].trim();
            dir.mkdirs();
            try (InputStream in = connection.getInputStream();
                 DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.writeUTF(mime);
                copy(in, out);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
