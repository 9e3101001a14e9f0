/*
 * Checks two model conversions. InitBean is read from the INITLOGINDATA preference and comes back
 * null when the key is missing or its text is not JSON. ServerAccountsBean's account list becomes
 * LoginInfo entries in the same order.
 */
package com.eltator.gamesdk.net.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void initBeanReadsBackSavedInitData() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet, so obj gives null rather than an empty bean.
        assertNull(InitBean.obj(context));
        SPUtils.put(context, "INITLOGINDATA", "{\"ret\":1,\"check\":1,\"user_privacy_url\":\"https://p.example/u\","
                + "\"treatySwitchDetail\":{\"gametitle\":\"T\"}}");
        InitBean bean = InitBean.obj(context);
        assertEquals(1, bean.getRet());
        assertEquals(1, bean.getCheck());
        assertEquals("https://p.example/u", bean.getUserPrivacyUrl());
        assertEquals("T", bean.getTreatySwitchDetail().getGametitle());
        // A gametext missing from the JSON reads back as an empty string, not null.
        assertEquals("", bean.getTreatySwitchDetail().getGametext());
        SPUtils.put(context, "INITLOGINDATA", "not json");
        assertNull(InitBean.obj(context));
    }

    @Test
    public void serverAccountsBecomeLoginInfos() {
        ServerAccountsBean bean = new Gson().fromJson("{\"ret\":1,\"data\":[{\"uname\":\"a\",\"pwd\":\"1\"},"
                + "{\"uname\":\"b\",\"pwd\":\"2\"}]}", ServerAccountsBean.class);
        List<LoginInfo> infos = ServerAccountsBean.swapToLoginInfoList(bean.getData());
        assertEquals(2, infos.size());
        // Order is kept: the second account, b with pwd 2, becomes the second LoginInfo, with
        // uname read by getU and pwd by getP.
        assertEquals("b", infos.get(1).getU());
        assertEquals("2", infos.get(1).getP());
    }
}
