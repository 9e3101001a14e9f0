/*
 * Computes an MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package com.eltator.gamesdk.net.utilss;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名
 */
public class MD5 {

	/**
	 * @return 字符串 utf-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getMD5String(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("utf-8"));
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// High nibble first: byte 0xA3 (-93) gives (b>>4)&0xf = 10, which is 'a', then
				// b&0xf = 3; the masks drop sign bits and keep leading zeros, so 0x05 gives "05".
				builder.append(Character.forDigit((b >> 4) & 0xf, 16));
				builder.append(Character.forDigit(b & 0xf, 16));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must be present on every Java platform, so these branches are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
