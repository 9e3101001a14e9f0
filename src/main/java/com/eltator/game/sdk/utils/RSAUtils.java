/*
 * Thin wrapper over Android Base64 with DEFAULT flags; TwAPI uses encode to store the login
 * answer.
 */
package com.eltator.game.sdk.utils;

import android.util.Base64;

public class RSAUtils {

    public static class Base64Utils {

        public static byte[] decode(String base64) {
            return Base64.decode(base64, Base64.DEFAULT);
        }

        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.DEFAULT);
        }
    }
}
