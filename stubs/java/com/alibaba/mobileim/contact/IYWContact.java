// Stand-in for the chat service's IYWContact: a chat user as shown in the chat screens.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getAppKey();

    String getAvatarPath();

    String getShowName();

    String getUserId();
}
