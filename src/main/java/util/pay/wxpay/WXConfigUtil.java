/*
 * Gives the WXPay SDK the app ID, merchant ID and API key held in Constants, no certificate
 * stream, and connect and read timeouts of 8000 and 10000 ms.
 */
package util.pay.wxpay;

import com.github.wxpay.sdk.WXPayConfig;

import java.io.InputStream;

/**
 * The merchant settings WXPay places orders with.
 */
public class WXConfigUtil implements WXPayConfig {

    @Override
    public String getAppID() {
        return Constants.APP_ID;
    }

    @Override
    public String getMchID() {
        return Constants.MCH_ID;
    }

    @Override
    public String getKey() {
        return Constants.API_KEY;
    }

    @Override
    public InputStream getCertStream() {
        return null;
    }

    @Override
    public int getHttpConnectTimeoutMs() {
        return 8000;
    }

    @Override
    public int getHttpReadTimeoutMs() {
        return 10000;
    }
}
