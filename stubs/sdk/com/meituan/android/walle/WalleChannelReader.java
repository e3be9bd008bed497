/*
 * Stand-in for the Walle channel reader, which no reachable registry serves. The channel is
 * written into a signed APK's signing block; the app runs here from no APK, so there is none.
 */
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        // Always null here, while Walle returns the channel stored in the APK.
        return null;
    }
}
