/*
 * Stand-in for ExoPlayer (the video renderer): the served versions lack ExoPlayerFactory and
 * ExtractorMediaSource and pull androidx. It renders nothing: it reads the duration from the
 * media file and runs the playback clock.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;

/** file: and asset: locally, everything else through the given factory. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        this.context = context.getApplicationContext();
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        // Only asset and file URIs are opened locally, whereas ExoPlayer's version also opens
        // content and raw-resource URIs itself.
        return uri -> {
            if ("asset".equals(uri.getScheme())) {
                return context.getAssets().open(uri.getPath().substring(1));
            }
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            return baseFactory.createDataSource().open(uri);
        };
    }
}
