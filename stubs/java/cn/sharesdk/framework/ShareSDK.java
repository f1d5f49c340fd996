// Stand-in for the sign-in and share service's ShareSDK: hands out a platform; every platform name gets the same stand-in.
package cn.sharesdk.framework;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
