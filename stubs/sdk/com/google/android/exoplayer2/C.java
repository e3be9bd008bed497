/*
 * Stand-in for ExoPlayer (the video renderer): the served versions lack ExoPlayerFactory and
 * ExtractorMediaSource and pull androidx. It renders nothing: it reads the duration from the
 * media file and runs the playback clock.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
}
