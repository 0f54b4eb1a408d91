// Stand-in for the ADX ad network's log switch (an ad service, not served).
package com.adxcorp.util;

public class ADXLogUtil {
    private static boolean logEnable;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
