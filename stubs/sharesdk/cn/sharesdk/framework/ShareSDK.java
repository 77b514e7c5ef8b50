// Stand-in for ShareSDK, which no registry here serves: just the call the app makes.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty here, unlike ShareSDK, which sets itself up.
     */
    public static void initSDK(Context context) {
    }
}
