// Stand-in for the chat service's SysUtil: tells the app's own process from the chat service's background process (":TCMSSevice").
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class SysUtil {
    private static Application application;

    private SysUtil() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return processName(context).endsWith(":TCMSSevice");
    }

    /** True in the process named after the package; needs setApplication first. */
    public static boolean isMainProcess() {
        return processName(application).equals(application.getPackageName());
    }

    /** This process's name; the package name when the system lists no process with this pid. */
    private static String processName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid() && process.processName != null) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
