/*
 * Exercises HttpUtility and PayService against answers served through SdkServers for app id 1001.
 * Before each test, StandIn.start starts SdkServers and sets a Robolectric Activity as the SDK
 * context. The first test reads a plain answer and checks the headers the client sent, then reads
 * gzip and identity bodies from a raw local socket opened by serveOnce. The second maps a refused
 * call, an unknown host and a slow route to HttpUtility's result states. The third drives each
 * PayService call and its failure cases.
 */
package com.eltator.gamesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltator.gamesdk.net.exception.NetworkException;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.HeepayInfo;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.net.service.PayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.GZIPOutputStream;

import standin.SdkServers;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    /**
     * Endpoint for the user-center and error calls; its recorded requests are looked up by host
     * and path without the scheme.
     */
    private static final String API = "https://www.gamesdk.example/api/h5/sdk.php";

    @Before
    public void setUp() {
        // Runs before every test, so each test gets a fresh Activity; the app id 1001 shows up
        // again in expected URLs such as prepaid.php?appid=1001.
        StandIn.start("1001");
    }

    @Test
    public void readsPlainAndGzipAnswers() throws Exception {
        HttpUtility http = new HttpUtility();
        HttpCallResult plain = http.callHttpRequestAndResponse("https://apisdk.gamesdk.example/p_change.php",
                "utf8", "sign=x&do=wft_wx", HttpUtility.HttpMethod.POST);
        assertEquals(200, plain.state);
        // result holds the answer body as a string, not as parsed JSON, so it is compared as exact
        // text.
        assertEquals("{\"ret\":1,\"data\":{\"pd\":\"wft_wx\"}}", plain.result);

        HttpCallResult api = http.callHttpRequestAndResponse(API, "utf8", "do=userCenter&appid=1001",
                HttpUtility.HttpMethod.POST);
        assertTrue(api.result, api.result.contains("\"prepaid_url\":\"https://pay.gamesdk.example/prepaid.php?appid=1001\""));
        // The test treats the last entry returned by received as the request it just made.
        java.util.List<SdkServers.Call> calls = SdkServers.received("www.gamesdk.example/api/h5/sdk.php");
        // The client sends a User-Agent ending in "; JXTW" and asks for gzip, which is why the
        // gzip branch below is tested.
        assertTrue(calls.get(calls.size() - 1).exchange.getRequestHeaders().getFirst("User-Agent").endsWith("; JXTW"));
        assertEquals("gzip", calls.get(calls.size() - 1).exchange.getRequestHeaders().getFirst("Accept-Encoding"));

        // JDK's HttpServer writes "Content-encoding", which a JVM's HttpURLConnection does not match as
        // "Content-Encoding" (Android's does): a gzip answer needs a raw socket here.
        int port = serveOnce("gzip", "中文 answer");
        // The gzip body holds non-ASCII text, so this checks both that the body is inflated and
        // that it is decoded with the "utf8" charset argument.
        HttpCallResult zipped = http.callHttpRequestAndResponse("http://localhost:" + port + "/", "utf8", "a=1",
                HttpUtility.HttpMethod.POST);
        assertEquals(200, zipped.state);
        assertEquals("中文 answer", zipped.result);
        // Each serveOnce socket accepts a single connection, so a second request needs a new
        // server and port.
        port = serveOnce("identity", "plain answer");
        assertEquals("plain answer", http.callHttpRequestAndResponse("http://localhost:" + port + "/", "utf8", "a=1",
                HttpUtility.HttpMethod.POST).result);
    }

    private static int serveOnce(String encoding, String text) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                // Skips the request line and headers up to the blank line; the request body is
                // left unread because the answer does not depend on it.
                while (!in.readLine().isEmpty()) {
                    // request head
                }
                // Despite its name, this buffer also holds the identity body; its size becomes the
                // Content-Length in both cases.
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                if (encoding.equals("gzip")) {
                    try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                        gz.write(text.getBytes("utf-8"));
                    }
                } else {
                    zipped.write(text.getBytes("utf-8"));
                }
                OutputStream out = socket.getOutputStream();
                // Content-Length is the byte count after compression, and Connection: close tells
                // the client the body ends when the socket closes.
                out.write(("HTTP/1.1 200 OK\r\nContent-Encoding: " + encoding + "\r\nContent-Length: " + zipped.size()
                        + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
                zipped.writeTo(out);
                out.flush();
            } catch (Exception e) {
                // An error on this thread cannot fail the test directly; it shows up as a wrong
                // result in the caller's assertions.
                e.printStackTrace();
            }
        }).start();
        // The socket is already bound and listening when the port is returned, so the client can
        // connect before the thread reaches accept.
        return server.getLocalPort();
    }

    @Test
    public void mapsErrorsTimeoutsAndUnreachableHosts() {
        HttpUtility http = new HttpUtility();
        HttpCallResult refused = http.callHttpRequestAndResponse(API, "utf8", "do=noSuchCall",
                HttpUtility.HttpMethod.POST);
        // A server answer that rejects the do parameter maps to CALLRESULT_SERVER_ERROR and keeps
        // the server's message as result; getErrMsg puts a fixed prefix and a comma in front of
        // it.
        assertEquals(HttpUtility.CALLRESULT_SERVER_ERROR, refused.state);
        assertEquals("unknown do: noSuchCall", refused.result);
        assertEquals("服务器出错,unknown do: noSuchCall", http.getErrMsg(refused));

        // A host with no route gives CALLRESULT_USER_ERROR, and the result text contains the host
        // name.
        HttpCallResult unreachable = http.callHttpRequestAndResponse("https://nowhere.unlisted.example/x",
                "utf8", "a=1", HttpUtility.HttpMethod.POST);
        assertEquals(HttpUtility.CALLRESULT_USER_ERROR, unreachable.state);
        assertTrue(unreachable.result, unreachable.result.contains("nowhere.unlisted.example"));

        // Registers a route that answers only after sleeping 1500 ms; the interrupt flag is
        // restored if the sleep is cut short.
        SdkServers.route("www.gamesdk.example/test/slow", call -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            call.reply("late");
        });
        // The extra argument of 300 is a timeout well under the handler's 1500 ms sleep, so the
        // call gives up and reports CALLRESULT_TIMEOUT with a fixed message.
        HttpCallResult slow = http.callHttpRequestAndResponse("https://www.gamesdk.example/test/slow",
                "utf8", "a=1", HttpUtility.HttpMethod.POST, 300);
        assertEquals(HttpUtility.CALLRESULT_TIMEOUT, slow.state);
        assertEquals("访问网络超时", slow.result);
    }

    @Test
    public void payServiceCalls() throws Exception {
        PayService pay = new PayService();
        // This call returns a plain String, an order string that starts with app_id, out_trade_no
        // and total_amount, not a result object.
        String order = pay.alipayUpload("1001", "h5", "s1", "6", "tom", "a7", "m", "ord-1", "p1");
        assertTrue(order, order.startsWith("app_id=1001&out_trade_no=ord-1&total_amount=6&sign="));

        // The other upload calls return parsed objects: ret 1 on success, the order id echoed
        // back, and data prefixed with the payment type.
        AlipayOrderResult union = pay.UpmpUpload("1001", "h5", "s1", "6", "tom", "a7", "m", "ord-2", "p1");
        assertEquals(1, union.getRet());
        assertEquals("ord-2", union.getOrderid());
        assertTrue(union.getData().startsWith("unionpay:"));
        AlipayOrderResult wechat = pay.wechatUpload("1001", "h5", "s1", "6", "tom", "a7", "m", "ord-3", "p1");
        assertTrue(wechat.getData().startsWith("wft_wx:"));
        HeepayInfo heepay = pay.heepayWechatUpload("1001", "h5", "s1", "6", "tom", "a7", "m", "ord-4", "p1");
        assertEquals("ord-4", heepay.getAgent_bill_id());
        assertEquals("a7", heepay.getAgent_id());
        assertNotNull(heepay.getToken_id());

        // The flag calls return raw JSON text, so the test matches substrings for the do and
        // platform fields.
        assertTrue(pay.getChargePlatformFlag("1001", "h5", "tom", "a7", "s9").contains("\"do\":\"pay\",\"platform\":\"h5\""));
        assertTrue(pay.getLoginPlatformFlag("1001", "qq", "a7", "s9").contains("\"do\":\"login\",\"platform\":\"qq\""));
        assertEquals(0, pay.getPayResult("ord-1"));

        try {
            // A non-numeric amount makes the server refuse the order, and UpmpUpload turns that
            // into a NetworkException whose message is the same prefixed text that getErrMsg
            // builds.
            pay.UpmpUpload("1001", "h5", "s1", "six", "tom", "a7", "m", "ord-5", "p1");
            fail("a refused order must throw");
        } catch (NetworkException e) {
            assertEquals("服务器出错,paymoney error: six", e.getMessage());
        }
        // A zero amount makes the string-returning call give null instead of throwing.
        assertEquals(null, pay.alipayUpload("1001", "h5", "s1", "0", "tom", "a7", "m", "ord-6", "p1"));
    }
}
