/*
 * Customizes the IM kit's chat page through two hooks the kit calls. getCustomTitleView builds a
 * title bar with the peer's display name and a back button, and getDefaultHeadImageResId supplies
 * the fallback avatar. The name comes from the contact service of the kit for the logged-in user.
 */
package com.evbebex.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.evbebex.R;

public class ChattingUI extends IMChattingPageUI {
    public ChattingUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomTitleView(final Fragment fragment, Context context, LayoutInflater layoutInflater, YWConversation conversation) {
        // A throwaway RelativeLayout parent with attachToRoot false lends layout params to the
        // title view without adding it to any parent, so the kit can place it.
        final View titleView = layoutInflater.inflate(R.layout.demo_custom_chatting_title, new RelativeLayout(context), false);
        LinearLayout layout_back = titleView.findViewById(R.id.layout_back);
        final TextView textView = titleView.findViewById(R.id.nicheng);
        // The cast assumes a one-to-one conversation; a body of another type throws
        // ClassCastException here.
        YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
        IYWContact contact = conversationBody.getContact();
        String userId = contact.getUserId();
        String appKey = contact.getAppKey();


        // The kit is fetched again from the stored user id and app key, and its contact service
        // resolves the peer's userId and appKey to the name shown in the title.
        YWIMKit mIMKit= YWAPI.getIMKitInstance(SPUtils.getData(Constance.USER_ID,""), Constance.TALK_APPID);
        IYWContactService contactService = mIMKit.getContactService();
        IYWContact contactProfileInfo = contactService.getContactProfileInfo(userId, appKey);
        textView.setText(contactProfileInfo.getShowName());
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole activity hosting the chat fragment, not only the fragment.
                fragment.getActivity().finish();
            }
        });
        return titleView;
    }

    @Override
    public int getDefaultHeadImageResId() {
        return R.mipmap.message_icon;
    }
}
