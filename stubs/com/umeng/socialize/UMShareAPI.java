/*
 * Stand-in for the umeng share and sign-in SDK's UMShareAPI (a service that is not rebuilt here):
 * it only hands out one instance per application.
 */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }
}
