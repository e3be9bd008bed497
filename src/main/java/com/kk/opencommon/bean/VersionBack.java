/*
 * Version check payload: web is typed, while app is a plain Object with no fixed structure.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

@Keep
public class VersionBack {
    public WebVersion web;
    public Object app;
}
