// Stand-in for the chat service's YWProfileInfo: a user's profile as the chat service holds it.
package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {
    public String userId;
    public String nick;
    public String icon;
}
