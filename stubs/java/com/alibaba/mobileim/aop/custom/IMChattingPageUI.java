// Stand-in for the chat service's IMChattingPageUI: the advice an app gives the chatting screen (its title view).
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public abstract class IMChattingPageUI {
    public IMChattingPageUI(Pointcut pointcut) {
    }

    /** The view shown as the chatting screen's title; null keeps the screen's own. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        return null;
    }

    /** The image shown for a user with no avatar; 0 for none. */
    public int getDefaultHeadImageResId() {
        return 0;
    }
}
