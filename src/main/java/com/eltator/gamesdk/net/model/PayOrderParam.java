/*
 * Order-submission reply that reads the pay_url value into orderString; toString re-serializes it,
 * along with BaseData's fields, as Gson JSON.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Usage : 提交订单
 */
public class PayOrderParam extends BaseData {
   @SerializedName("pay_url")
   private String orderString;

   public String getOrderString() {
      return orderString;
   }

   @Override
   public String toString() {
      return new Gson().toJson(this);
   }
}
