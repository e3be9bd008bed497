/*
 * Stand-in for ExoPlayer (the video renderer): the served versions lack ExoPlayerFactory and
 * ExtractorMediaSource and pull androidx. It renders nothing: it reads the duration from the
 * media file and runs the playback clock.
 */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
