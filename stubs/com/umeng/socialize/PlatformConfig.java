/*
 * Stand-in for the umeng share and sign-in SDK's PlatformConfig (a service that is not rebuilt
 * here): it keeps the platforms' app keys and nothing more.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    public static final Map<String, String[]> keys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("qzone", new String[]{appId, appKey});
    }
}
