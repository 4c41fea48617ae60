// Stand-in for com.android.support.Main, outside code that the launcher starts first and that is
// not part of this project. It does nothing but log.
package com.android.support;

import android.content.Context;
import android.util.Log;

public class Main {

    public static void Start(Context context) {
        Log.i("Main", "Start " + context.getPackageName());
    }
}
