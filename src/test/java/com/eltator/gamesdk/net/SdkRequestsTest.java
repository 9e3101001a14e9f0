/*
 * Checks SDK requests that finish in the background and end up in SharedPreferences or a listener.
 * EventInfo and UserCenterConfig fetch, save and read back data, and TwDownUtil hands JSON and
 * bitmaps to a callback. Each test starts from StandIn.start. It then polls with StandIn.await,
 * which idles the main looper between checks so that posted results get delivered.
 */
package com.eltator.gamesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.EventInfo;
import com.eltator.gamesdk.net.model.UserCenterConfig;
import com.eltator.gamesdk.netControl.TwDownUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.ApiEndpoints;
import standin.SdkServers;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = StandIn.start("1001");
    }

    @Test
    public void eventInfoSavesEventAndCachesItsIcon() throws Exception {
        EventInfo.eventInfo(activity);
        // eventInfo returns before its work is done, so the test waits for the event_info key
        // before reading it.
        StandIn.await(() -> SPUtils.contains(activity, "event_info"));
        EventInfo saved = new Gson().fromJson((String) SPUtils.get(activity, "event_info", ""), EventInfo.class);
        String icon = saved.getData().getEvent().getIcon();
        assertEquals("https://www.gamesdk.example/static/icon.png?appid=1001", icon);
        assertTrue(saved.getData().getEvent().isStatus());

        // The icon is cached on disk under the md5 of its full URL, so the query string is part of
        // the cache key.
        File cached = ImageLoader.getInstance().getDiskCacheDir(activity, ImageLoader.getInstance().md5(icon));
        StandIn.await(cached::exists);
        // The served icon is 8 pixels wide, so decoding the cached file checks that a usable image
        // was written, not just an empty file.
        assertEquals(8, BitmapFactory.decodeFile(cached.getPath()).getWidth());
    }

    @Test
    public void eventInfoWithoutARunningEventIsStillSaved() throws Exception {
        // Replaces the sdk.php route with an answer that has no event; the finally block
        // re-registers the normal endpoints so later tests see the usual answers.
        SdkServers.route("www.gamesdk.example/api/h5/sdk.php", call -> call.reply("{\"ret\":1,\"data\":{}}"));
        try {
            EventInfo.eventInfo(activity);
            StandIn.await(() -> SPUtils.contains(activity, "event_info"));
        } finally {
            ApiEndpoints.register();
        }
        // An answer without an event is still saved, and its event field reads back as null.
        assertNull(new Gson().fromJson((String) SPUtils.get(activity, "event_info", ""), EventInfo.class).getData().getEvent());
    }

    @Test
    public void userCenterConfigRequestedSavedAndReadBack() throws Exception {
        UserCenterConfig.requestAndSave(activity);
        // from gives null until the saved config exists, which is the condition waited on here.
        StandIn.await(() -> UserCenterConfig.from(activity) != null);
        UserCenterConfig config = UserCenterConfig.from(activity);
        assertEquals("https://pay.gamesdk.example/prepaid.php?appid=1001", config.getPrepaidUrl());
        assertEquals(1, config.getGameCircleBean().getStatus());
        assertEquals("https://www.gamesdk.example/circle.php?appid=1001", config.getGameCircleBean().getUrl());
    }

    @Test
    public void downHandsJsonAndBitmapOnMainThread() throws Exception {
        Map<String, Object> results = new HashMap<>();
        // The listener asserts that it runs on the main looper; it is delivered only when await
        // idles that looper.
        TwDownUtil.OnDownCompelet collect = (url, result, length, context) -> {
            assertTrue(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
            results.put(url, result);
        };
        String json = "https://www.gamesdk.example/api/h5/sdk.php?do=userCenter&appid=77";
        String png = "https://www.gamesdk.example/static/icon.png?appid=77";
        // Both calls pass null as the second argument and share one listener; results are keyed by
        // URL, and the test waits for both entries.
        TwDownUtil.down(activity, null, TwDownUtil.TYPE_JSON, json, collect);
        TwDownUtil.down(activity, null, TwDownUtil.TYPE_IAMGE, png, collect);
        StandIn.await(() -> results.size() == 2);
        // Appid 77 differs from the SDK's configured 1001, showing that the answer follows the
        // URL's own query.
        assertTrue(String.valueOf(results.get(json)).contains("circle.php?appid=77"));
        Bitmap bitmap = (Bitmap) results.get(png);
        assertNotNull(bitmap);
        assertEquals(8, bitmap.getHeight());
    }
}
