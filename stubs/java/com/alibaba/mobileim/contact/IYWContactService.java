// Stand-in for the chat service's IYWContactService: users' profiles as the chat service holds them.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface IYWContactService {
    IYWContact getContactProfileInfo(String userId, String appKey);

    /** Answers with one List of YWProfileInfo, one per user id. */
    void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback);

    void notifyContactProfileUpdate(String userId, String appKey);
}
