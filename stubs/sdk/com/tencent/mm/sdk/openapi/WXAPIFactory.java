// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): billing. There is no
// WeChat here: registerApp accepts the app, and sendReq answers unpaid (false) unless a test has
// set paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** Whether a request to WeChat gets paid. Only tests write it (and set it back). */
    public static boolean paid = false;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return paid;
            }
        };
    }
}
