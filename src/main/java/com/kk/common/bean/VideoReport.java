/*
 * Carries a playback progress report for one resource; the constructor sets the id and progress,
 * resourceTotalTime stays 0 until its setter runs, and no getters exist.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class VideoReport {

    public VideoReport(long resourceId, long progress) {
        this.resourceId = resourceId;
        this.resourceProgress = progress;
    }

    private long resourceId;
    private long resourceProgress;
    private long resourceTotalTime;

    public void setResourceProgress(long resourceProgress) {
        this.resourceProgress = resourceProgress;
    }

    public void setResourceTotalTime(long resourceTotalTime) {
        this.resourceTotalTime = resourceTotalTime;
    }

}
