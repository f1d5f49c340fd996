// Stand-in for MobSDK, the sign-in and share service's set-up: there is no service to register with here.
package com.mob;

import android.content.Context;

public final class MobSDK {
    private MobSDK() {
    }

    public static void init(Context context) {
    }
}
