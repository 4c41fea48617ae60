/*
 * Writes msg to Android's error log under the tag Debugger.
 */
package com.pellalix.utility;

import android.util.Log;

public class Debugger {
    public static void LogE(String msg) {
        Log.e("Debugger", msg);
    }
}
