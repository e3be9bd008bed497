/*
 * Describes an available update: text, version fields, download link, and force and gray flags.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

@Keep
public class UpdateInfo {
	public String content;
	public boolean forceUpdate;
	public String title;
	public String versionCode;
	public String versionName;
	public String downloadUrl;
	public boolean isGray; // 是否为灰度
}
