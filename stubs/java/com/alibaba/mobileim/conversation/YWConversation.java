// Stand-in for the chat service's YWConversation: a one-to-one conversation, as handed to the chatting screen's advice.
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final YWP2PConversationBody body;

    public YWConversation(YWP2PConversationBody body) {
        this.body = body;
    }

    public YWP2PConversationBody getConversationBody() {
        return body;
    }
}
