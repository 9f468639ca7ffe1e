package com.britevik.common;

import java.text.DecimalFormat;

public class Global {

    /**
     * Server fields may be missing or hold the text "null"; both read as "".
     */
    public static String clearNull(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    /**
     * At most two decimals and no trailing zeros, so 15.0 shows as "15" and 10.5 as "10.5".
     */
    public static String fmtMoney(float money) {
        return new DecimalFormat("0.##").format(money);
    }
}
