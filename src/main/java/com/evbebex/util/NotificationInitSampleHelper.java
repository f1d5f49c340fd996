/*
 * The constructor only takes the pointcut this class is bound to and hands it to IMNotification
 * unchanged.
 */
package com.evbebex.util;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;

/**
 * 聊天消息通知的定制，绑定在 NOTIFICATION_POINTCUT 上；不改任何项，通知保持即时通讯的默认样式。
 */
public class NotificationInitSampleHelper extends IMNotification {
    public NotificationInitSampleHelper(Pointcut pointcut) {
        super(pointcut);
    }
}
