// Stand-in for the chat service's YWLoginParam: who signs in to chat (no chat server checks it here).
package com.alibaba.mobileim;

public class YWLoginParam {
    private YWLoginParam() {
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam();
    }
}
