/*
 * Forwards debug messages unchanged to Android's Log.d under the given tag.
 */
package com.melvibex.melvibex.logging;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
