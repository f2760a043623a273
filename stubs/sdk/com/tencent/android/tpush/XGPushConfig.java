// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served here:
// its configuration; only the debug switch is used.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    /** With debug on, the stand-in logs the token it hands out. */
    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
