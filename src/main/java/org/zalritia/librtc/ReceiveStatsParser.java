/*
 * Turns each batch of WebRTC legacy stats for a received stream into a flat JSON summary of
 * bitrate, frame rate, loss ratio and volume. Bitrate and loss are deltas between consecutive
 * calls, so the last-seen counters live in fields and one instance must follow one stream across
 * samples. The first sample that carries a counter only records a baseline. The audio level is
 * also pushed to the engine as a single-speaker volume update while the batch is scanned. A metric
 * not refreshed in a batch keeps its previous value in the output.
 */
package org.zalritia.librtc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

public class ReceiveStatsParser {
    /**
     * Cumulative counters from the previous sample. Zero means no baseline yet, so the next sample
     * that carries the counter only stores it and produces no rate.
     */
    int lastAudioBytes;
    int lastVideoBytes;
    int lastAudioPacketsLost;
    int lastVideoPacketsLost;
    int lastAudioPacketsReceived;
    int lastVideoPacketsReceived;

    //video
    String frameRateReceived = null;
    //audio
    String audioOutputLevel = null;

    //common
    long reportTime = 0;
    double systemCpuRate = 0.0;
    double appCpuRate = 0.0;

    /**
     * Reset to "down" on every call; SendStatsParser writes "up" for the same key.
     */
    String flowType = "down";
    /**
     * Output metrics kept between calls. Each is overwritten only when its source values appear,
     * so a batch without them repeats the last figure.
     */
    int videoKbps = 0;
    double videoLostFrameRate = 0;
    int videoFps = 0;
    double audioLostFrameRate = 0;
    int audioVolume = 0;
    int audioKbps = 0;


    /**
     * Divisor for the bitrate math, matching the 2000 ms stats period that ReceiveStream requests
     * when ICE connects. Bytes times 8 over milliseconds gives kbit/s directly.
     */
    private int sampleIntervalMs = 2000;
    /**
     * Top of the reported audio output level, used to scale the level to 0..255.
     */
    private final short maxAudioLevel = Short.MAX_VALUE;

    /**
     * Flattens a report's name/value list into a map; if a name repeats, its last value wins.
     */
    private Map<String, String> toValueMap(StatsReport report) {
        Map<String, String> map = new HashMap<>();
        for (StatsReport.Value value : report.values) {
            map.put(value.name, value.value);
        }
        return map;
    }


    /**
     * Scans every report. Receive-side ssrc reports go to the video or audio branch by a track-id
     * substring, and those branches update the delta state. The bandwidth estimate and the active
     * candidate pair are only formatted into local text. CPU figures and identifiers are then
     * added and the JSON is built. pubId must parse as an int whenever an audio level is present.
     */
    public JSONObject buildReport(String pubId, String roomId, String subId, String streamName, StatsReport[] reports) throws JSONException {
        StringBuilder msg = new StringBuilder();
        StringBuilder candidateDesc = new StringBuilder();
        StringBuilder videoReport = new StringBuilder();

        int videoKbpsLast = videoKbps;
        int audioKbpsLast = audioKbps;


        JSONObject stats = new JSONObject();
        flowType = "down";
        for (StatsReport report : reports) {
            //视频相关属性
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                Map<String, String> values = toValueMap(report);
                final String trackId = values.get("googTrackId");
                if (trackId != null && trackId.contains("URTCGatewayV0")) {

                    frameRateReceived = values.get("googFrameRateReceived");
                    // The frame rate is the reported received rate taken as is, not a delta.
                    videoFps = Integer.parseInt(frameRateReceived);
                    videoReport.append(report.id).append("\n");
                    for (StatsReport.Value report_val : report.values) {
                        videoReport.append(report_val.name.replace("goog", "")).append("=").append(report_val.value).append("\n");
                    }

                    //计算码率
                    if (lastVideoBytes == 0) {
                        String bytesReceived = values.get("bytesReceived");
                        if (bytesReceived != null) {
                            // The counter is parsed as a long and then narrowed to int.
                            lastVideoBytes = (int) Long.parseLong(bytesReceived);
                        }
                    } else {
                        String bytesReceived = values.get("bytesReceived");
                        if (bytesReceived != null) {
                            int currentBytes = (int) Long.parseLong(bytesReceived);
                            // A counter below the baseline, for example after counting restarts,
                            // rebases it, so that interval reports 0 kbps instead of a negative
                            // rate.
                            if (currentBytes - lastVideoBytes < 0) {
                                lastVideoBytes = currentBytes;
                            }
                            // Example: 1,000,000 then 1,050,000 bytes gives 50,000 * 8 / 2000 =
                            // 200 kbps.
                            videoKbps = ((currentBytes - lastVideoBytes) * 8 / sampleIntervalMs);
                            lastVideoBytes = currentBytes;
                        }
                    }

                    //计算丢包率

                    if (lastVideoPacketsReceived == 0) {
                        String packetsReceived = values.get("packetsReceived");
                        String packetsLost = values.get("packetsLost");
                        if (packetsReceived != null) {
                            lastVideoPacketsReceived = Integer.parseInt(packetsReceived);
                        }
                        if (packetsLost != null) {
                            lastVideoPacketsLost = Integer.parseInt(packetsLost);
                        }
                    } else {
                        String packetsReceived = values.get("packetsReceived");
                        String packetsLost = values.get("packetsLost");
                        if (packetsLost != null && packetsReceived != null) {
                            int currentLost = Integer.parseInt(packetsLost);
                            int currentReceived = Integer.parseInt(packetsReceived);
                            // No new packets, or a counter reset, gives a 0 ratio and avoids
                            // dividing by zero.
                            if ((currentReceived - lastVideoPacketsReceived) <= 0) {
                                videoLostFrameRate = 0d;
                            } else {
                                // Lost packets per received packet over the interval, as a
                                // fraction and not a percent: lost 10→15 and received 1000→1500
                                // give 5 / 500 = 0.01.
                                videoLostFrameRate = (currentLost - lastVideoPacketsLost) / (double) (currentReceived - lastVideoPacketsReceived);
                            }
                            lastVideoPacketsLost = currentLost;
                            lastVideoPacketsReceived = currentReceived;
                        }
                    }

                }


                //音频相关属性
                if (trackId != null && trackId.contains("URTCGatewayA0")) {
                    audioOutputLevel = values.get("audioOutputLevel");
                    if (audioOutputLevel != null) {
                        //归一化到[0,255]
                        audioVolume = Integer.parseInt(audioOutputLevel) * 255 / maxAudioLevel;

                        RtcTypes.IntPair[] speakers = {
                                new RtcTypes.IntPair(Integer.parseInt(pubId), audioVolume)
                        };
                        // Reports this stream's volume to the engine as one speaker keyed by the
                        // publisher id, once per batch that carries an audio level.
                        URtcEngine.getInstance().onAudioVolumes(speakers, 1, audioVolume);
                    }


                    //计算码率
                    if (lastAudioBytes == 0) {
                        String bytesReceived = values.get("bytesReceived");
                        if (bytesReceived != null) {
                            lastAudioBytes = Integer.parseInt(bytesReceived);
                        }
                    } else {
                        String bytesReceived = values.get("bytesReceived");
                        if (bytesReceived != null) {
                            int currentBytes = Integer.parseInt(bytesReceived);
                            if (currentBytes - lastAudioBytes < 0) {
                                lastAudioBytes = currentBytes;
                            }
                            audioKbps = ((currentBytes - lastAudioBytes) * 8 / sampleIntervalMs);
                            lastAudioBytes = currentBytes;
                        }
                    }

                    //计算丢包率

                    if (lastAudioPacketsReceived == 0) {
                        String packetsReceived = values.get("packetsReceived");
                        String packetsLost = values.get("packetsLost");
                        if (packetsReceived != null) {
                            lastAudioPacketsReceived = Integer.parseInt(packetsReceived);
                        }
                        if (packetsLost != null) {
                            lastAudioPacketsLost = Integer.parseInt(packetsLost);
                        }
                    } else {
                        String packetsReceived = values.get("packetsReceived");
                        String packetsLost = values.get("packetsLost");
                        if (packetsLost != null && packetsReceived != null) {
                            int currentLost = Integer.parseInt(packetsLost);
                            int currentReceived = Integer.parseInt(packetsReceived);
                            if ((currentReceived - lastAudioPacketsReceived) <= 0) {
                                audioLostFrameRate = 0d;
                            } else {
                                audioLostFrameRate = (currentLost - lastAudioPacketsLost) / (double) (currentReceived - lastAudioPacketsReceived);
                            }
                            lastAudioPacketsLost = currentLost;
                            lastAudioPacketsReceived = currentReceived;
                        }
                    }

                }

            } else if (report.id.equals("bweforvideo")) {
                Map<String, String> values = toValueMap(report);
                msg.append(report.id).append("\n");
                for (StatsReport.Value report_val : report.values) {
                    msg.append(report_val.name.replace("goog", "").replace("Available", "")).append("=").append(report_val.value).append("\n");
                }
            } else if (report.type.equals("googCandidatePair")) {
                Map<String, String> values = toValueMap(report);
                String isActiveStr = values.get("googActiveConnection");
                if (isActiveStr != null && isActiveStr.equals("true")) {
                    candidateDesc.append(report.id).append("\n");
                    for (StatsReport.Value report_val : report.values) {
                        candidateDesc.append(report_val.name.replace("goog", "")).append("=").append(report_val.value).append("\n");
                    }

                }
            }
        }
        // The timestamp and CPU figures are taken once per call, after all reports are scanned.
        reportTime = System.currentTimeMillis();
        appCpuRate = PerfMonitor.getInstance().getCpuUsage();
        systemCpuRate = PerfMonitor.getInstance().getMemoryUsage();


        stats.put("reportTime", reportTime);
        stats.put("systemCpuRate", systemCpuRate);
        stats.put("appCpuRate", appCpuRate);


        stats.put("streamName", streamName);
        stats.put("pubId", pubId);
        stats.put("subId", subId);
        stats.put("roomId", roomId);


        // Cached and freshly computed metrics go out together, so a value not refreshed in this
        // batch repeats its last figure.
        stats.put("flowType", flowType);
        stats.put("videoKbps", videoKbps);
        stats.put("videoFps", videoFps);
        stats.put("videoLostFrameRate", videoLostFrameRate);
        stats.put("audioKbps", audioKbps);
        stats.put("audioLostFrameRate", audioLostFrameRate);
        stats.put("audioVolume", audioVolume);
        return stats;
    }
}
