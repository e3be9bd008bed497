/*
 * Web version info; needUpdate is true only for status 2 or 3, so status 1 gives false.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

@Keep
public class WebVersion {
    public String desc;
    public int status;
    public String url;
    public String verName;

    public boolean needUpdate() {
        return status == 2 || status == 3;
    }
}
