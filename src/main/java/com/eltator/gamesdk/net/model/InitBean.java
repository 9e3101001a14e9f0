/*
 * Model of the app's initialization data: several int switches, a user_privacy_url string, a
 * passport check value with its text, and a TreatySwitchDetail block of four strings. obj rebuilds
 * an instance from the JSON text kept in shared preferences under INITLOGINDATA, and toString
 * produces Gson JSON of the whole object.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Usage : 初始化应用的信息：是否实名制等
 */
public class InitBean extends BaseData {
	private int                                    check;
	private int                                    onceLoginStatus;
	@SerializedName("user_privacy_url")
	private String                                 userPrivacyUrl; // 隐私协议地址
	private int                                    regHidden;
	private int                                    yinHidden;
	private int                                    treatySwitch;
	private TreatySwitchDetail treatySwitchDetail;
	private String                                 passportCheckStr;
	/**
	 * Set explicitly to 0, the same as Java's default for the other int fields, so an absent value
	 * reads as 0.
	 */
	private int                                    passportCheck = 0;
	/**
	 * 本地保存
	 */
	public static InitBean obj(Context context) {
		// Because of the empty-string default, a missing entry and a stored empty string both end
		// in null.
		String loginData = (String) SPUtils.get(context, "INITLOGINDATA", "");
		if (!TextUtils.isEmpty(loginData)) {
			// JsonUtils does the parsing; the stored text has to be JSON of this class's shape for
			// the fields to come back.
			return JsonUtils.fromJson(loginData, InitBean.class);
		}
		return null;
	}

	public int getCheck() {
		return check;
	}

	public int getOnceLoginStatus() {
		return onceLoginStatus;
	}

	public int getPassportCheck() {
		return passportCheck;
	}

	public String getPassportCheckStr() {
		return passportCheckStr;
	}

	public int getRegHidden() {
		return regHidden;
	}

	public int getTreatySwitch() {
		return treatySwitch;
	}

	public TreatySwitchDetail getTreatySwitchDetail() {
		return treatySwitchDetail;
	}

	public String getUserPrivacyUrl() {
		return userPrivacyUrl;
	}

	public int getYinHidden() {
		return yinHidden;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public void setOnceLoginStatus(int onceLoginStatus) {
		this.onceLoginStatus = onceLoginStatus;
	}

	public void setPassportCheck(int passportCheck) {
		this.passportCheck = passportCheck;
	}

	public void setPassportCheckStr(String passportCheckStr) {
		this.passportCheckStr = passportCheckStr;
	}

	public void setRegHidden(int regHidden) {
		this.regHidden = regHidden;
	}

	public void setTreatySwitch(int treatySwitch) {
		this.treatySwitch = treatySwitch;
	}

	public void setTreatySwitchDetail(TreatySwitchDetail treatySwitchDetail) {
		this.treatySwitchDetail = treatySwitchDetail;
	}

	public void setYinHidden(int yinHidden) {
		this.yinHidden = yinHidden;
	}

	@Override
	public String toString() {
		// Produces Gson JSON of all instance fields, with the nested TreatySwitchDetail included.
		return new Gson().toJson(this);
	}

	/**
	 * The getters never return null, and a missing value reads as an empty string; the setters
	 * store whatever they are given, null included.
	 */
	public class TreatySwitchDetail {
		private String gameage;

		private String gametext;
		private String gametextment;

		private String gametitle;

		public String getGameage() {
			return gameage == null ? "" : gameage;
		}

		public String getGametext() {
			return gametext == null ? "" : gametext;
		}

		public String getGametextment() {
			return gametextment == null ? "" : gametextment;
		}

		public String getGametitle() {
			return gametitle == null ? "" : gametitle;
		}

		public void setGameage(String gameage) {
			this.gameage = gameage;
		}

		public void setGametext(String gametext) {
			this.gametext = gametext;
		}

		public void setGametextment(String gametextment) {
			this.gametextment = gametextment;
		}

		public void setGametitle(String gametitle) {
			this.gametitle = gametitle;
		}

	}
}
