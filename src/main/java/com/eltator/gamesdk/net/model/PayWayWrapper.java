/*
 * Reply wrapper that maps the JSON data object onto PayWay, whose only value, key pd, is read
 * through getPayDo; both are null when absent.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.annotations.SerializedName;

public class PayWayWrapper extends BaseData {
    @SerializedName("data")
    private PayWay payWay;

    public PayWay getPayWay() {
        return payWay;
    }

    /**
     * Usage : 支付方式
     */
    public class PayWay {
        @SerializedName("pd")
        private String payDo;

        public String getPayDo() {
            return payDo;
        }
    }
}
