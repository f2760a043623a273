// Stand-in for the MobTools initialiser of the ShareSDK (com.mob.MobSDK), which is not served
// here. It only keeps the application context; the stand-in share needs no keys.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }
}
