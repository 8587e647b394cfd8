package util;

import android.util.Base64;

import util.pay.wxpay.MD5;

/**
 * The data and sign parameters of the signed test API: the JSON in Base64, and the MD5 of that.
 */
public class EncodeUtil {

    public static String getData(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    public static String getSign(String data) {
        return MD5.getMessageDigest(data.getBytes());
    }
}
