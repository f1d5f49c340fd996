// Stand-in for the chat service's notification advice base: the advice an app binds to NOTIFICATION_POINTCUT.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

/** No other user can send a message here, so the stand-in posts no chat notifications and asks nothing of this advice. */
public abstract class IMNotification {
    public IMNotification(Pointcut pointcut) {
    }
}
