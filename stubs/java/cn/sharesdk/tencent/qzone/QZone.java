// Stand-in for the sign-in and share service's QQ Zone platform: its name, given to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
