/*
 * Stand-in for the Agora RTC engine (a camera, microphone and media server that cannot run here):
 * a plain engine that lets the app run. Joining a channel answers success; renderer views are
 * plain SurfaceViews; mute calls are kept. Tests play the media server through eventHandler().
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
