// Stand-in for the chat service's emoji registration: an emoji set an app registers, offered by the chatting screen.
package com.alibaba.mobileim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SmilySDKBase {
    private static final Map<Class<?>, SmilySDKBase> REGISTERED = new LinkedHashMap<Class<?>, SmilySDKBase>();

    /** Registers the set; registering a set of the same class again replaces it. */
    public static void register(SmilySDKBase smilies) {
        REGISTERED.put(smilies.getClass(), smilies);
    }

    /** The emoji, each as the text put into a message. */
    public abstract List<String> getSmilies();

    static List<String> allSmilies() {
        List<String> all = new ArrayList<String>();
        for (SmilySDKBase smilies : REGISTERED.values()) {
            all.addAll(smilies.getSmilies());
        }
        return all;
    }
}
