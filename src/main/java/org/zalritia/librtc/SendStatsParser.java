/*
 * Turns each batch of WebRTC legacy stats for a published stream into the same JSON summary as the
 * receive side, marked "up". Loss ratios and audio bitrate are deltas against counters kept in
 * fields from the previous call, so one instance must follow one stream. Video bitrate instead
 * comes straight from the encoder's actual bitrate in the bandwidth-estimate report. Resolution
 * and the target encoder bitrate are kept in fields but not written to the JSON, and the capture
 * level is pushed to the engine as a single-speaker volume.
 */
package org.zalritia.librtc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

public class SendStatsParser {
    /**
     * Previous cumulative counters, where zero means no baseline yet. There is no video byte
     * counter, because video bitrate is not derived from deltas here.
     */
    int lastAudioBytes;
    int lastVideoPacketsSent;
    int lastAudioPacketsLost;
    int lastVideoPacketsLost;
    int lastAudioPacketsSent;


    //video
    String frameRateSent = null;
    /**
     * Raw strings from the last bandwidth-estimate and video ssrc reports.
     */
    String targetEncBitrate = null;
    String actualEncBitrate = null;
    String frameWidth = null;
    String frameHeight = null;

    //audio
    String audioInputLevel = null;

    //common
    long reportTime = 0;
    double systemCpuRate = 0.0;
    double appCpuRate = 0.0;


    String flowType = "up";

    /**
     * Set from the encoder's actual bitrate, not from byte deltas.
     */
    int videoKbps = 0;

    double videoLostFrameRate = 0;

    int videoFps = 0;

    double audioLostFrameRate = 0;

    int audioVolume = 0;

    int audioKbps = 0;



    private final short maxAudioLevel = Short.MAX_VALUE;
    /**
     * Divisor for the audio bitrate delta; bytes * 8 / ms gives kbit/s.
     */
    private int sampleIntervalMs = 2000; //default is 2s.
    private JSONArray history = new JSONArray();

    private Map<String, String> toValueMap(StatsReport report) {
        Map<String, String> map = new HashMap<>();
        for (StatsReport.Value value : report.values) {
            map.put(value.name, value.value);
        }
        return map;
    }


    /**
     * Same scan as the receive side, but for send-direction ssrc reports and the ARDAMS track ids.
     * pubId must parse as an int whenever an audio input level is present.
     */
    public JSONObject buildReport(String pubId, String roomId, String streamName, StatsReport[] reports) throws JSONException {
        StringBuilder msg = new StringBuilder();
        StringBuilder candidateDesc = new StringBuilder();
        StringBuilder videoReport = new StringBuilder();

        int videoKbpsLast = videoKbps;
        int audioKbpsLast = audioKbps;
        JSONObject stats = new JSONObject();
        flowType = "up";
        Map<String, Object> ssrcMap = new HashMap<>();
        for (StatsReport report : reports) {
            //视频相关属性
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
                Map<String, String> values = toValueMap(report);
                final String trackId = values.get("googTrackId");
                if (trackId != null && trackId.contains("ARDAMSv0")) {

                    frameRateSent = values.get("googFrameRateSent");
                    videoFps = Integer.parseInt(frameRateSent);
                    videoReport.append(report.id).append("\n");
                    for (StatsReport.Value report_val : report.values) {
                        videoReport.append(report_val.name.replace("goog", "")).append("=").append(report_val.value).append("\n");
                    }

                    //分辨率
                    frameWidth = values.get("googFrameWidthSent");
                    frameHeight = values.get("googFrameHeightSent");

                    //计算丢包率
                    if (lastVideoPacketsSent == 0) {
                        String packetsSent = values.get("packetsSent");
                        String packetsLost = values.get("packetsLost");
                        if (packetsSent != null) {
                            lastVideoPacketsSent = Integer.parseInt(packetsSent);
                        }
                        if (packetsLost != null) {
                            lastVideoPacketsLost = Integer.parseInt(packetsLost);
                        }
                    } else {
                        String packetsSent = values.get("packetsSent");
                        String packetsLost = values.get("packetsLost");
                        if (packetsLost != null && packetsSent != null) {
                            int currentLost = Integer.parseInt(packetsLost);
                            int currentSent = Integer.parseInt(packetsSent);
                            if ((currentSent - lastVideoPacketsSent) <= 0) {
                                videoLostFrameRate = 0d;
                            } else {
                                // Example: lost 2→4 over sent 500→900 gives 2 / 400 = 0.005.
                                videoLostFrameRate = (currentLost - lastVideoPacketsLost) / (double) (currentSent - lastVideoPacketsSent);
                            }
                            lastVideoPacketsLost = currentLost;
                            lastVideoPacketsSent = currentSent;
                        }
                    }
                }

                //音频相关属性
                if (trackId != null && trackId.contains("ARDAMSa0")) {
                    audioInputLevel = values.get("audioInputLevel");
                    if (audioInputLevel != null) {
                        //归一化到[0,255]
                        audioVolume = Integer.parseInt(audioInputLevel) * 255 / maxAudioLevel;
                        RtcTypes.IntPair[] speakers = {
                                new RtcTypes.IntPair(Integer.parseInt(pubId), audioVolume)
                        };
                        // Pushed to the engine keyed by the publisher id, through the same volume
                        // callback the receive side uses.
                        URtcEngine.getInstance().onAudioVolumes(speakers, 1, audioVolume);
                    }

                    //计算码率
                    if (lastAudioBytes == 0) {
                        String bytesSent = values.get("bytesSent");
                        if (bytesSent != null) {
                            lastAudioBytes = Integer.parseInt(bytesSent);
                        }
                    } else {
                        String bytesSent = values.get("bytesSent");
                        if (bytesSent != null) {
                            int currentBytes = Integer.parseInt(bytesSent);
                            // A counter below the baseline rebases it, giving 0 kbps for that
                            // interval. Otherwise, 120,000→130,000 bytes gives 10,000 * 8 / 2000 =
                            // 40 kbps.
                            if (currentBytes - lastAudioBytes < 0) {
                                lastAudioBytes = currentBytes;
                            }
                            audioKbps = ((currentBytes - lastAudioBytes) * 8 / sampleIntervalMs);
                            lastAudioBytes = currentBytes;
                        }
                    }

                    //计算丢包率
                    if (lastAudioPacketsSent == 0) {
                        String packetsSent = values.get("packetsSent");
                        String packetsLost = values.get("packetsLost");
                        if (packetsSent != null) {
                            lastAudioPacketsSent = Integer.parseInt(packetsSent);
                        }
                        if (packetsLost != null) {
                            lastAudioPacketsLost = Integer.parseInt(packetsLost);
                        }
                    } else {
                        String packetsSent = values.get("packetsSent");
                        String packetsLost = values.get("packetsLost");
                        if (packetsLost != null && packetsSent != null) {
                            int currentLost = Integer.parseInt(packetsLost);
                            int currentSent = Integer.parseInt(packetsSent);
                            if ((currentSent - lastAudioPacketsSent) <= 0) {
                                audioLostFrameRate = 0d;
                            } else {
                                audioLostFrameRate = (currentLost - lastAudioPacketsLost) / (double) (currentSent - lastAudioPacketsSent);
                            }
                            lastAudioPacketsLost = currentLost;
                            lastAudioPacketsSent = currentSent;
                        }
                    }

                }

            } else if (report.id.equals("bweforvideo")) {
                Map<String, String> values = toValueMap(report);
                targetEncBitrate = values.get("googTargetEncBitrate");
                actualEncBitrate = values.get("googActualEncBitrate");
                // Converts the encoder bitrate from bits per second to kbit/s by integer division,
                // so 850,500 gives 850.
                videoKbps = Integer.parseInt(actualEncBitrate) / 1000;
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
            ssrcMap.putAll(ssrcMap);
        }

        // CPU figures and the timestamp are read once, after every report is scanned.
        appCpuRate = PerfMonitor.getInstance().getCpuUsage();
        systemCpuRate = PerfMonitor.getInstance().getMemoryUsage();
        reportTime = System.currentTimeMillis();


        stats.put("reportTime", reportTime);
        stats.put("systemCpuRate", systemCpuRate);
        stats.put("appCpuRate", appCpuRate);


        stats.put("streamName", streamName);
        stats.put("pubId", pubId);
        stats.put("roomId", roomId);


        // Unlike the receive summary, there is no subscriber id.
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
