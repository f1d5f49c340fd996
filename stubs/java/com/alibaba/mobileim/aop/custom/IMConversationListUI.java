// Stand-in for the chat service's IMConversationListUI: the advice an app gives the conversation list (its title view).
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public abstract class IMConversationListUI {
    public IMConversationListUI(Pointcut pointcut) {
    }

    /** The view shown above the conversation list; null for none. */
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }
}
