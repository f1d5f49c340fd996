/*
 * Keeps a fixed-size list of eight strings and hands one instance of this class to SmilySDKBase
 * through init. getSmilies returns that same list on each call.
 */
package com.evbebex.util;

import com.alibaba.mobileim.SmilySDKBase;

import java.util.Arrays;
import java.util.List;

/**
 * 自定义表情：封装成 SmilySDKBase 的形式，由 init() 注册给即时通讯，聊天界面可选用。
 */
public class SmilyCustomSample extends SmilySDKBase {
    private static final List<String> SMILIES = Arrays.asList(
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDE4F");

    public static void init() {
        SmilySDKBase.register(new SmilyCustomSample());
    }

    @Override
    public List<String> getSmilies() {
        return SMILIES;
    }
}
