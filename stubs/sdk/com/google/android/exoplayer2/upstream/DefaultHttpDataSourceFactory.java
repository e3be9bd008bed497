/*
 * Stand-in for ExoPlayer (the video renderer): the served versions lack ExoPlayerFactory and
 * ExtractorMediaSource and pull androidx. It renders nothing: it reads the duration from the
 * media file and runs the playback clock.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            // No connect or read timeout is set, whereas ExoPlayer's default is 8 seconds for
            // each.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("response code " + connection.getResponseCode() + ": " + uri);
            }
            return connection.getInputStream();
        };
    }
}
