/*
 * Supplies the IM kit's conversation list title bar by inflating one fixed layout; the fragment
 * argument is not used.
 */
package com.evbebex.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.evbebex.R;

public class ConversationUI extends IMConversationListUI{
    public ConversationUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        // The temporary RelativeLayout parent only lends layout params; the view is returned
        // unattached for the kit to place.
        return inflater.inflate(R.layout.demo_conversation_custom_chatting_title, new RelativeLayout(context), false);
    }
}
