/*
 * Stand-in for the umeng share and sign-in SDK's Config (a service that is not rebuilt here).
 */
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
