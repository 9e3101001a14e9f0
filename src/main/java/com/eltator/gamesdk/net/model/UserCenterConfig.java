/*
 * Fetches the user-center configuration and caches it in shared preferences under user_config as
 * Base64 of its Gson JSON. requestAndSave clears the entry, posts do=userCenter with the app id
 * and writes the reply in onNext. from decodes and parses that entry and returns null while it is
 * absent, which includes the time between the clear and the reply.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserCenterConfig extends BaseData {
   public static UserCenterConfig from(Context context) {
      // String.valueOf keeps a stored value that is not a string from failing a cast, and the
      // empty default sends a missing entry to null below.
      String config = String.valueOf(SPUtils.get(context, "user_config", ""));
      if (!TextUtils.isEmpty(config)) {
         // The stored text was encoded as Base64 with default flags, so it is decoded with the
         // same flags before Gson reads it.
         return new Gson().fromJson(new String(Base64.decode(config, Base64.DEFAULT)), UserCenterConfig.class);
      }
      return null;
   }

   public static void requestAndSave(final Context context) {
      SPUtils.remove(context, "user_config");
      TwHttpUtils.getInstance().postBASE_URL().addDo("userCenter").addParams("appid", TwBaseInfo.gAppId).build()
            .execute(new CallBackAdapter<UserCenterConfig>(UserCenterConfig.class) {
               @Override
               protected void onError(int code, String message) {
                  super.onError(code, message);
               }

               @Override
               protected void onNext(UserCenterConfig userCenterConfig) {
                  String json = userCenterConfig.toString();
                  SPUtils.put(context, "user_config",
                              Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
               }
            });

   }

   private Data data;

   public Data getData() {
      return data;
   }

   public GetGameCssBean.GameCircleBean getGameCircleBean() {
      return data != null ? data.gameCircleBean : null;
   }

   public String getPrepaidUrl() {
      // Null data and an empty prepaid_url both give null, so callers only need to test for null.
      return data != null && !TextUtils.isEmpty(data.prepaid_url) ? data.prepaid_url : null;
   }

   @Override
   public String toString() {
      return new Gson().toJson(this);
   }

   public class Data {
      @SerializedName("game_circle")
      GetGameCssBean.GameCircleBean gameCircleBean;
      String         prepaid_url;
   }
}
