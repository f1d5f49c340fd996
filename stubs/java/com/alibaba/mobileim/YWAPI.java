// Stand-in for the chat service's YWAPI: no chat server is reachable, so each user's chat kit lives in this process's memory.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class YWAPI {
    private static final Map<String, YWIMKit> KITS = new HashMap<String, YWIMKit>();
    static Application application;

    private YWAPI() {
    }

    /** Starts the chat service afresh for this process: no kit and no conversation yet. */
    public static void init(Application app, String appKey) {
        application = app;
        KITS.clear();
    }

    /** The user's chat kit; one per user, whichever app key names it. */
    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = KITS.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            KITS.put(userId, kit);
        }
        return kit;
    }
}
