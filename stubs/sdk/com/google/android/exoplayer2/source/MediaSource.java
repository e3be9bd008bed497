/*
 * Stand-in for ExoPlayer (the video renderer): the served versions lack ExoPlayerFactory and
 * ExtractorMediaSource and pull androidx. It renders nothing: it reads the duration from the
 * media file and runs the playback clock.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A media file: reads the duration and size from its ISO/MP4 headers (boxes mvhd and tkhd). */
public class MediaSource {
    private final Uri uri;
    private final DataSource.Factory factory;
    public int width;
    public int height;

    public MediaSource(Uri uri, DataSource.Factory factory) {
        this.uri = uri;
        this.factory = factory;
    }

    /**
     * ExoPlayer's MediaSource is an interface with no such call; this one returns only the mvhd
     * duration, so a file without an mvhd box ends in an IOException.
     */
    public long readDurationMs() throws IOException {
        long duration = -1;
        try (DataInputStream in = new DataInputStream(factory.createDataSource().open(uri))) {
            duration = readBoxes(in, Long.MAX_VALUE, duration);
        }
        if (duration < 0) {
            throw new IOException("unrecognized media: " + uri);
        }
        return duration;
    }

    private long readBoxes(DataInputStream in, long length, long duration) throws IOException {
        while (length >= 8) {
            long size;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (java.io.EOFException e) {
                return duration;
            }
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long body = size - 8;
            if (type.equals("moov") || type.equals("trak")) {
                duration = readBoxes(in, body, duration);
            } else if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long scale = in.readInt() & 0xffffffffL;
                long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                // For example, 90000 units at a scale of 1000 give 90000 ms, and a scale of 0 is
                // treated as 1.
                duration = units * 1000 / Math.max(scale, 1);
                in.skipBytes((int) (body - (version == 1 ? 32 : 20)));
            } else if (type.equals("tkhd")) {
                in.skipBytes((int) (body - 8));
                width = in.readInt() >>> 16;
                height = in.readInt() >>> 16;
            } else if (size < 8 || in.skipBytes((int) body) < body) {
                return duration;
            }
            length -= size;
        }
        return duration;
    }
}
