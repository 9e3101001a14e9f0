/*
 * Fetches a URL with GET into a byte array and turns it into a Bitmap or a UTF-8 string. Both
 * public getters go through getByteByURL. That method records the reply's content length in the
 * static mTotalLength. When the length matches a stored value, it skips an image download and
 * signals the handler instead. null means failure or skip.
 */
package com.eltator.gamesdk.netControl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.webkit.WebSettings;

import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TwHttpUtil {

	private static boolean mIsImageViewExies;
	/**
	 * Written by every getByteByURL call; it is -1 when the server sends no content length.
	 */
	public static int mTotalLength;

	/**
	 * Only sets the static flag, so every use of the class sees the change.
	 */
	public TwHttpUtil(boolean b) {
		mIsImageViewExies = b;
	}

	/**
	 * 图片下载
	 * 
	 * @param urlpath
	 * @param hanlder
	 * @param context
	 * @return
	 */
	public static Bitmap getBitmap(String urlpath, Handler hanlder,
			Context context) {
		byte[] data = getByteByURL(urlpath, hanlder, context);// 获取网络流的字节数组
		if (data != null) {// 下载成功
			// decodeByteArray returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);

		} else {
			return null;
		}

	}

	/**
	 * 根据url路径获取字节数组
	 * 
	 * @param urlpath
	 * @return
	 */
	private static byte[] getByteByURL(String urlpath, Handler hanlder,
			Context context) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlpath);

			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			// The global context is cast to Activity; if it is not one, the exception is caught
			// below and null is returned. getDefaultUserAgent needs API 17 or later.
			if (CommonFunctionUtils.getAPIVersion((Activity) TwBaseInfo.gContext) > 17) {
				String useragent;
				useragent = WebSettings.getDefaultUserAgent(TwBaseInfo.gContext)
						+ "; JXTW";
				conn.setRequestProperty("User-Agent", useragent);

			} else {
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			mTotalLength = conn.getContentLength();
			// The skip applies only when a handler is given. For example, with a saved length of
			// 5120 and a reply of 5120, message 1 is sent and null is returned without reading the
			// body.
			if (hanlder != null
					&& mTotalLength == TwUtils.getIntKeyForValue(context,
							"eltator_image_length")) {//如果是图片下载 且长度与已保存的相同
				hanlder.sendEmptyMessage(0x1);
				return null;
			}
			byte[] flush = new byte[2048];
		
			int len;
			while ((len = in.read(flush)) != -1) {

				baos.write(flush, 0, len);

			}
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on every path, including the early skip return and any exception.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * 获取json数据
	 * 
	 * @param url
	 */
	public static String getJSON(String url, Handler hanlder, Context context) {
		byte[] data = getByteByURL(url, hanlder, context);
		if (data != null) {// 下载成功
			try {
				return new String(data, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
