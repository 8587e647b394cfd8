package util.pay.wxpay;

import java.util.Map;
import java.util.TreeMap;

/**
 * The MD5 sign of a WeChat Pay request: its non-empty parameters in key order as
 * k1=v1&k2=v2&...&key=API_KEY, digested and upper-cased.
 */
public class WxMD5Util {

    public static String createSign(String charset, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty() && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(Constants.API_KEY);
        try {
            return MD5.getMessageDigest(sb.toString().getBytes(charset)).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }
}
