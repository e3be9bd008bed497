/*
 * Tracks each video's viewing progress and the total watch time, and sends both to the server
 * through CommonApi while a video plays. PlayerSource supplies the video list and the current
 * position. reportMap is built from that list on first use, keyed by video id, and holds each
 * video's progress and total length in seconds. startReporting registers the resource and then
 * drives an inner WatchReporter. On one shared Handler, WatchReporter sends the whole map every 30
 * seconds and the watched minutes after every 60 one-second ticks. setSource must be called before
 * updateTotalTime or the first progress tick, and release ends reporting.
 */
package com.bratera.main.play;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.kk.common.Logger;
import com.kk.common.bean.VideoInfo;
import com.kk.common.bean.VideoReport;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager {
    private PlayerSource source;
    private Map<Long, VideoReport> reportMap;
    private WatchReporter reportTimer;
    private double lastScore;
    private Handler handler = new Handler();

    public void setSource(PlayerSource source) {
        this.source = source;
    }

    /**
     * reportMap is built here on the first call from the source's list, so the source must already
     * be set; ids not in that list are ignored. The duration arrives in milliseconds and is stored
     * in seconds, so 125400 becomes 125.
     */
    public void updateTotalTime(long videoId, long totalDuration) {
        if (reportMap == null) {
            reportMap = new HashMap<>();
            for (VideoInfo info : source.getVideoList()) {
                VideoReport reportTime = new VideoReport(info.id, info.resourceProgress);
                reportMap.put(info.id, reportTime);
            }
        }
        VideoReport report = reportMap.get(videoId);
        if (report == null) {
            return;
        }
        report.setResourceTotalTime(totalDuration / 1000);
    }

    public void startReporting(long id, String token) {
        CommonApi.initRetrofit().submitResourceRecord(id, token, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                // The server's response is kept as lastScore and is sent, cut to a long, with
                // every watch-time report.
                lastScore = (double) data;
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
        // One WatchReporter is reused for later videos; start resets its counters and its pending
        // ticks.
        if (reportTimer == null) {
            reportTimer = new WatchReporter(handler);
        }
        reportTimer.start(id);
    }

    public void reportWatchTime(long id) {
        if (reportTimer == null) {
            return;
        }
        reportTimer.sendWatchTime();
    }


    public void stopReporting(long id) {
        if (reportTimer == null) {
            return;
        }
        reportTimer.stopAndReport();
    }


    public void pauseReporting(long videoId) {
        if ( reportTimer == null) return;

        reportTimer.pause();
    }

    public void resumeReporting(long videoId) {
        if ( reportTimer == null) return;
        reportTimer.resume();
    }

    public void release() {
        if ( reportTimer != null) {
            // stop sends one final progress report and one watch tick. Clearing the shared handler
            // afterwards drops any ticks still queued.
            reportTimer.stop();
        }
        source = null;
        handler.removeCallbacksAndMessages(null);
    }

    public interface PlayerSource {
        int getCurrentPosition();
        List<VideoInfo> getVideoList();
    }

    private class WatchReporter {

        /**
         * Progress is sent every 30000 ms.
         */
        private long reportIntervalMs = 30*1000;
        /**
         * Seconds counted by watchRunnable since start; watch time is reported as whole minutes of
         * this count.
         */
        private int watchSeconds;
        private boolean stopped;
        private long videoId;

        private Handler handler;

        private Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Without a source, for example after release, the tick neither reports nor
                // reschedules, which ends the 30-second loop.
                if (source == null || source.getVideoList() == null) {
                    return;
                }
                if (reportMap == null) {
                    reportMap = new HashMap<>();
                    for (VideoInfo info : source.getVideoList()) {
                        VideoReport reportTime = new VideoReport(info.id, info.resourceProgress);
                        reportMap.put(info.id, reportTime);
                    }
                }

                VideoReport vr = reportMap.get(videoId);
                if (vr != null) {
                    // The current position is converted from milliseconds to seconds and stored
                    // for the video being reported.
                    vr.setResourceProgress(source.getCurrentPosition()/1000);
                }
                sendProgress();
                // Once stopped, the runnable runs one more time and is not queued again.
                if (!stopped) {
                    handler.postDelayed(this, reportIntervalMs);
                }
            }
        };

        //每隔一分钟上报一次
        private Runnable watchRunnable = new Runnable() {
            @Override
            public void run() {
                watchSeconds++;
                Logger.info("OkHttpManager watchTimeRun", "watchTimeS="+watchSeconds);
                // Minutes are reported on every 60th tick, so at 120 seconds watchSeconds/60 sends
                // 2.
                if (watchSeconds % 60 == 0) { //向服务器上报播放时长
                    sendWatchTime();
                }
                if (!stopped) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        public WatchReporter(Handler handler) {
            this.handler = handler;
        }

        private void sendProgress() {
            CommonApi.initRetrofit().reportVideoRecords(reportMap, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(@NonNull Object data) {
                }

                @Override
                public void onFailure(String code, String message) {
                }
            });
        }

        public void start(long videoId) {
            watchSeconds = 0;
            lastScore = 0;
            stopped = false;
            this.videoId = videoId;
            // Removing all callbacks first keeps the previous video's ticks from running next to
            // the new ones. The first watch tick comes after 1 s and the first progress report
            // after 30 s.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(progressRunnable, reportIntervalMs);
            handler.postDelayed(watchRunnable, 1000);
        }

        public void stop() {
            stopped = true;
            // Both runnables run directly after stopped is set, which sends one last progress
            // report and counts one more second without queuing either runnable again.
            progressRunnable.run();
            watchRunnable.run();
        }

        public void stopAndReport() {
            // Pending callbacks are removed first, so neither runnable fires again from the queue
            // after this final direct run.
            handler.removeCallbacks(watchRunnable);
            handler.removeCallbacks(progressRunnable);
            stopped = true;
            progressRunnable.run();
            watchRunnable.run();
        }

        public void sendWatchTime() {
            CommonApi.initRetrofit().reportWatchProgress((long) lastScore, watchSeconds/60, new ResponseCallback<Object>() {
                @Override
                public void onSuccess(@NonNull Object data) {
                }

                @Override
                public void onFailure(String code, String message) {
                }
            });
        }

        public void pause() {
            // Pausing stops only the per-second counter and reports the minutes so far; the
            // 30-second progress loop keeps running.
            handler.removeCallbacks(watchRunnable);
            sendWatchTime();
        }

        public void resume() {
            // Posting with no delay makes the first tick after resuming count a second at once.
            handler.post( watchRunnable);
        }
    }


}
