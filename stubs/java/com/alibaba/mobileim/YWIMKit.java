// Stand-in for the chat service's YWIMKit: one user's chat, kept in memory; sign-in is answered at once.
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YWIMKit {
    static final String EXTRA_USER = "com.alibaba.mobileim.user";
    static final String EXTRA_PEER = "com.alibaba.mobileim.peer";
    static final String EXTRA_APP_KEY = "com.alibaba.mobileim.appKey";
    private final String userId;
    private final String appKey;
    /** Each conversation's messages, by the other user's id, in the order the conversations began. */
    private final Map<String, List<String>> conversations = new LinkedHashMap<String, List<String>>();

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, IWxCallback callback) {
            callback.onSuccess();
        }
    };

    /** The chat service holds no profile of its own here: a user is shown by their id. */
    private final IYWContactService contactService = new IYWContactService() {
        @Override
        public IYWContact getContactProfileInfo(String userId, String appKey) {
            return contact(userId, appKey);
        }

        @Override
        public void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback) {
            List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
            for (String id : userIds) {
                YWProfileInfo profile = new YWProfileInfo();
                profile.userId = id;
                profile.nick = id;
                profiles.add(profile);
            }
            callback.onSuccess(profiles);
        }

        @Override
        public void notifyContactProfileUpdate(String userId, String appKey) {
            // the chat screens read profiles each time they are built
        }
    };

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    /** Opens the chatting screen with the user peerId. */
    public Intent getChattingActivityIntent(String peerId, String appKey) {
        return new Intent(YWAPI.application, ChattingActivity.class)
                .putExtra(EXTRA_USER, userId).putExtra(EXTRA_PEER, peerId).putExtra(EXTRA_APP_KEY, appKey);
    }

    /** A new conversation list screen for this user. */
    public Fragment getConversationFragment() {
        Bundle args = new Bundle();
        args.putString(EXTRA_USER, userId);
        args.putString(EXTRA_APP_KEY, appKey);
        Fragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    YWConversation conversation(String peerId, String appKey) {
        return new YWConversation(new YWP2PConversationBody(contact(peerId, appKey)));
    }

    /** The messages with peerId, in the order sent; the conversation begins when this is first asked for. */
    List<String> messages(String peerId) {
        List<String> messages = conversations.get(peerId);
        if (messages == null) {
            messages = new ArrayList<String>();
            conversations.put(peerId, messages);
        }
        return messages;
    }

    /** The other users of the conversations holding a message. */
    List<String> peers() {
        List<String> peers = new ArrayList<String>();
        for (Map.Entry<String, List<String>> conversation : conversations.entrySet()) {
            if (!conversation.getValue().isEmpty()) {
                peers.add(conversation.getKey());
            }
        }
        return peers;
    }

    private static IYWContact contact(final String userId, final String appKey) {
        return new IYWContact() {
            @Override
            public String getAppKey() {
                return appKey;
            }

            @Override
            public String getAvatarPath() {
                return null;
            }

            @Override
            public String getShowName() {
                return userId;
            }

            @Override
            public String getUserId() {
                return userId;
            }
        };
    }
}
