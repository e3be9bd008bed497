/*
 * Says whether an update is needed, and Gson fills its details from the JSON key versionDto.
 */
package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UpdateBack {
	public boolean needUpdate;
	@SerializedName("versionDto")
	public UpdateInfo updateInfo;
}
