/*
 * Plays the videos of one lesson. onCreate wires the views and listeners, then loadLessons fetches
 * the lesson's video list from the server, fills the list adapter and starts the first video at
 * its saved progress. Choosing another list item runs playVideo, which releases the current
 * SimpleExoPlayer and calls startPlay; startPlay builds a new player on the SurfaceView, picks a
 * media source from the URL's content type and has ReportManager start tracking the video.
 * Playback starts at once only on Wi-Fi, when UserSession allows 4G play, or after the
 * mobile-network start button is tapped; otherwise the player is created but not prepared. The
 * play-bar callbacks, the player listener and the lifecycle methods all share currentVideo, player
 * and playbackParameters, while enterFullscreen and exitFullscreen move the same views between a
 * landscape overlay layout and a portrait stacked layout.
 */
package com.bratera.main.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ImageLoader;
import util.SystemUtils;

import com.bratera.eiduo.dfkt.R;
import com.bratera.widget.PlayVideoBar;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.VideoInfo;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.common.UserSession;

import java.util.List;

/**
 * video player main Activity
 */
public class PlayActivity extends BaseActivity {

    /**
     * Intent extra key for the lesson id. start and startForResult write it, and onCreate reads it
     * with a default of 0 and passes the value to loadLessons.
     */
    private static final String KEY_LESSON_ID = "key_lesson_id";

    /** list of videos in current module */
    private RecyclerView recyclerView;
    /**
     * Holds the server's video list and sends selections to playVideo. It also supplies the
     * selected video for the mobile-network start button and the next video for the end-of-play
     * panel.
     */
    private VideoListAdapter videoAdapter;
    /** click area to control playback when video is playing */
    private View surfaceContainer;
    /** shows the number of videos */
    private TextView videoCountText;
    /** horizontal divider line */
    private View horizontalLine;
    /** click to exit full-screen, or to close the screen */
    private View backButton;
    /** current playing video name in full-screen mode */
    private TextView videoNameText;
    /** the container layout of play list */
    private View listLayout;
    /** playback control bar */
    private PlayVideoBar playBar;
    /** overlay showing the playback controls */
    private ControlsOverlay controlsOverlay;
    /** is playback paused by user */
    private boolean pausedByUser;
    /** starts playing video in mobile network */
    private TextView startButton;
    /** play in mobile network tip */
    private View mobileTipLayout;
    /** shown when there is no playable video */
    private View noVideoTip;
    /** shown when playback fails */
    private View payErrorLayout;
    /** click to refresh video status if it has been paid */
    private View refreshButton;
    /** video poster displayed before started playing */
    private ImageView posterImage;
    /** video loading progress bar */
    private View loadingProgress;
    /** global control layout when playback completes */
    private View playEndLayout;
    /** displays next section name in global control */
    private TextView nextNameText;
    /** click to play next section */
    private TextView nextPlayButton;
    /** click to replay the video */
    private View replayButton;
    /** whether the video's duration is known */
    private boolean durationKnown;
    /** whether playing video in mobile network is allowed */
    private boolean mobilePlayAllowed;
    /** tracks and reports playback progress */
    private ReportManager reportManager;
    /** displays selectable playback speeds */
    private SpeedPanel speedPanel;

    /** video player */
    private SimpleExoPlayer player;
    /** video info */
    private VideoInfo currentVideo;
    /** play speed passed to exo */
    private PlaybackParameters playbackParameters;
    /** bandwidth meter */
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /** factory used for creating MediaSource */
    private DataSource.Factory dataSourceFactory;

    /** surface the video is rendered on */
    private SurfaceView surfaceView;
    /** keeps the video's aspect ratio */
    private AspectRatioFrameLayout aspectLayout;
    /** set to true when switching to full-screen */
    private boolean isFullscreen;

    /**
     * Builds the views and their listeners, then requests the lesson's video list; nothing plays
     * until that request succeeds and calls startPlay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_play_back);
        controlsOverlay = new ControlsOverlay(findViewById(R.id.root));
        // The overlay's listener hides the speed panel. The panel is only created at the end of
        // this method, so stopSpeedTimer must tolerate a null speedPanel.
        controlsOverlay.setListener(this::stopSpeedTimer);
        aspectLayout = findViewById(R.id.aspect_layout);
        surfaceView = findViewById(R.id.surface_view);
        surfaceView.setKeepScreenOn(true);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        videoAdapter = new VideoListAdapter(this, recyclerView);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(videoAdapter);

        // Picking a list item replaces whatever is playing, because playVideo releases the old
        // player before starting the new video.
        videoAdapter.setSelectListener(this::playVideo);

        playBar = findViewById(R.id.play_bar);
        playBar.setPlayBarListen(new PlayVideoBar.PlayBarListener() {
            @Override
            public void onFullScreen() {
                enterFullscreen();
            }

            @Override
            public void onCatalogue() {
                // The catalogue button shows the list panel if it is showing nothing, and hides it
                // if it is on screen.
                if (listLayout.isShown()) {
                    listLayout.setVisibility(View.GONE);
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSpeed() {
                speedPanel.toggleVisibility();
            }

            @Override
            public void onSeekProgress(long position, boolean forward) {
                controlsOverlay.updateSeekTime(position, forward);
            }

            @Override
            public void onDurationKnown(long duration) {
                // The play bar reports the duration once the media has loaded, so the poster, the
                // spinner and the no-video tip are cleared here, and the total time is sent to the
                // report manager for the current video.
                posterImage.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                noVideoTip.setVisibility(View.GONE);
                durationKnown = true;

                if (currentVideo != null) reportManager.updateTotalTime(currentVideo.id, duration);
            }

            @Override
            public void onPlay(boolean success) {
                // Resuming playback restarts progress reporting, schedules the controls to hide,
                // and clears pausedByUser so that onResume may later restart playback.
                if (currentVideo != null) reportManager.resumeReporting(currentVideo.id);
                controlsOverlay.scheduleHide();
                pausedByUser = false;
            }

            @Override
            public void onPause(boolean byUser) {
                // The report manager stops counting while paused and the controls stay visible.
                // byUser is remembered so that onResume does not restart a video the user paused.
                if (currentVideo != null) reportManager.pauseReporting(currentVideo.id);
                controlsOverlay.show();
                pausedByUser = byUser;
            }

            @Override
            public void onNearEnd() {
                Logger.info(tag, "onPlayComplete90 " + currentVideo.hasWatch);
                // set this video watched
                if (currentVideo != null && !currentVideo.hasWatch) {
                    // The video is flagged as watched only once. notifyDataSetChanged makes the
                    // list redraw that item's watched state.
                    currentVideo.hasWatch = true;
                    videoAdapter.notifyDataSetChanged();
                }
            }
        });

        videoCountText = findViewById(R.id.tv_video_count);
        // The count shows 0 until loadLessons replaces it with the number of videos returned.
        videoCountText.setText(AppUtils.getStringFormatted(R.string.kk_back_play_count, 0));
        horizontalLine = findViewById(R.id.im_hori_line);
        backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(this::onBackClick);
        videoNameText = findViewById(R.id.tv_video_name);
        surfaceContainer = findViewById(R.id.surface_contain);
        surfaceContainer.setOnClickListener(this::onSurfaceClick);
        // The play bar gets the same container that handles taps, so both work on one video area.
        playBar.setVideoArea(surfaceContainer);
        listLayout = findViewById(R.id.list_layout);
        // The empty listener makes the list panel clickable, so its taps are consumed and never
        // fall through to the video container beneath it in full-screen mode.
        listLayout.setOnClickListener(PlayActivity::onNoopClick);
        noVideoTip = findViewById(R.id.tv_no_video_tip);
        posterImage = findViewById(R.id.im_poster);
        loadingProgress = findViewById(R.id.linear_progress);

        // The mobile-network tip is inflated only on mobile data when 4G play is not allowed. In
        // every other case startButton stays null, which is why startPlay checks it before setting
        // its text.
        boolean allow4g = UserSession.getInstance().isPlayIn4gAllowed();
        if (AppUtils.isMobileConnected() && !allow4g) {
            if (mobileTipLayout == null)
                mobileTipLayout = ((ViewStub) findViewById(R.id.stub_mobile_layout)).inflate();
            startButton = mobileTipLayout.findViewById(R.id.tv_start);
            startButton.setOnClickListener(this::onStartClick);
            // don't display control panel
            controlsOverlay.hideControls();
        }

        playEndLayout = findViewById(R.id.real_play_end);
        nextNameText = findViewById(R.id.tv_next_name);
        nextPlayButton = findViewById(R.id.tv_next_play);
        replayButton = findViewById(R.id.tv_replay);
        nextPlayButton.setOnClickListener(this::onNextClick);
        // The replay button is wired to onTokenDialogConfirm, which rewinds the current player to
        // 0.
        replayButton.setOnClickListener(this::onTokenDialogConfirm);

        reportManager = new ReportManager();
        // The report manager pulls its data through this source. The position is the player's
        // millisecond position cast to int, 0 when there is no player, and the list is null when
        // there is no adapter.
        reportManager.setSource(new ReportManager.PlayerSource() {
            @Override
            public int getCurrentPosition() {
                return player == null ? 0 : (int) player.getCurrentPosition();
            }

            @Override
            public List<VideoInfo> getVideoList() {
                return videoAdapter == null ? null : videoAdapter.getItems();
            }
        });
        // A missing extra yields lesson id 0, which is still sent to the server.
        loadLessons(getIntent().getIntExtra(KEY_LESSON_ID, 0));

        // The speed panel is created last; its selections go to setSpeed.
        speedPanel = new SpeedPanel(this, findViewById(R.id.root));
        speedPanel.setListener(this::setSpeed);
    }

    private void stopSpeedTimer() {
        // Guarded because the overlay can call this before onCreate has created speedPanel.
        if (speedPanel != null) speedPanel.hide();
    }

    /**
     * plays the given video
     */
    private void playVideo(VideoInfo video) {
        // release old play
        releasePlayer();
        // A new video clears any error left by the previous one.
        if (payErrorLayout != null) payErrorLayout.setVisibility(View.GONE);
        // begin play using new video
        boolean autoPlay = isPlayAllowed();
        // resourceProgress is scaled from seconds to the milliseconds seekTo expects, so 90
        // becomes 90000. Multiplying as a long keeps large values from overflowing int.
        startPlay(autoPlay, video, ((long) video.resourceProgress) * 1000);
    }

    private void onBackClick(View v) {
        // Back first leaves full-screen; only in portrait does it close the activity.
        if (isFullscreen) {
            exitFullscreen();
        } else {
            finish();
        }
    }

    private void onSurfaceClick(View aV) {
        // In full-screen with the list panel open, a tap on the video only closes the panel
        // instead of toggling the controls.
        if (isFullscreen && listLayout.isShown()) {
            listLayout.setVisibility(View.GONE);
        } else {
            controlsOverlay.toggle();
        }
    }

    /**
     * Does nothing on purpose; the listener exists only to make the list layout consume clicks.
     */
    private static void onNoopClick(View aV) {
    }
    private void onStartClick(View aV) {
        mobileTipLayout.setVisibility(View.GONE);
        // Starts the selected video from position 0 with autoPlay true. The player may already
        // exist unprepared from an earlier non-autoplay startPlay, and this call prepares it.
        // Because mobilePlayAllowed is only ever set to true here, every later selection in this
        // activity autoplays even on mobile data.
        startPlay(true, videoAdapter.getSelectedVideo(),0);
        mobilePlayAllowed = true;
    }

    private void onNextClick(View aV) {
        videoAdapter.clickNext();
    }

    private void onTokenDialogConfirm(View aV) {
        // Replay needs both a current video and a live player; otherwise the tap is ignored.
        if (currentVideo == null || player == null) return;

        player.seekTo(0);
        playEndLayout.setVisibility(View.GONE);
        // Reporting restarts from the beginning, because showPlayEnd stopped it when playback
        // ended.
        if (currentVideo != null) reportManager.startReporting(currentVideo.id, currentVideo.serialNumber);
    }

    /**
     * user has chosen the playback speed
     */
    private void setSpeed(float speed) {
        // The choice is kept in playbackParameters even when no player exists, so startPlay
        // applies it to each newly built player; picking 1.5 makes every later video run at 1.5x.
        playBar.setSpeed(speed);
        playbackParameters = new PlaybackParameters(speed);
        if (player != null) {
            player.setPlaybackParameters(playbackParameters);
            Logger.debug(tag, "set speed => "+speed);
        }
    }

    private boolean isPlayAllowed() {
        // Mobile data is acceptable when the user setting allows 4G or the start button has
        // already been tapped in this activity.
        return AppUtils.isWifiConnected()
                || UserSession.getInstance().isPlayIn4gAllowed()
                || mobilePlayAllowed;
    }

    public static void start(Context context, int lessonId) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra(KEY_LESSON_ID, lessonId);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, since it is cast to one for startActivityForResult; any
     * other context throws ClassCastException.
     */
    public static void startForResult(Context context, int lessonId, int requestCode) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra(KEY_LESSON_ID, lessonId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** user has no right to play current video */
    private void showPayError() {
        // The ViewStub is inflated only on the first error, because a stub can be inflated only
        // once. Later errors reuse the stored layout and its refresh listener.
        if (payErrorLayout == null) {
            // inflate the stub view
            payErrorLayout = ((ViewStub) findViewById(R.id.stub_pay_error)).inflate();
            refreshButton = payErrorLayout.findViewById(R.id.tv_refresh);
            refreshButton.setOnClickListener(this::onUpgradeClick);
        }
        payErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * try to re-start playback
     */
    private void onUpgradeClick(View aV) {
        // Without a network the retry would fail at once, so only a toast is shown and the error
        // layout stays.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showToast(AppUtils.getStringById(R.string.kk_no_network));
            return;
        }
        // continue play this video
        long position = player == null ? 0 : player.getCurrentPosition();
        // The position is read before releasePlayer, which nulls the player. The same video then
        // restarts with autoPlay from where it stopped, or from 0 if there was no player.
        releasePlayer();
        startPlay(true, currentVideo, position);
        payErrorLayout.setVisibility(View.GONE);
    }

    public void enterFullscreen() {
        // Below JELLY_BEAN the window is made full-screen with FLAG_FULLSCREEN; otherwise, when
        // SystemUtils reports at least JELLY_BEAN, it switches to immersive mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            SystemUtils.setImmersiveMode(this);
        }
        // isFullscreen decides what the back button, onBackPressed and taps on the video do.
        isFullscreen = true;
        videoNameText.setVisibility(View.VISIBLE);
        videoCountText.setBackgroundResource(R.color.transparent);
        videoCountText.setTextColor(AppUtils.getColorById(R.color.kk_white));
        horizontalLine.setBackgroundColor(getResources().getColor(R.color.kk_313334));
        recyclerView.setBackgroundResource(R.color.transparent);
        videoAdapter.setHorizontal(isFullscreen);
        // The list becomes a full-height panel 326dp wide on the right edge over the video, hidden
        // until the catalogue button opens it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.width = AppUtils.dpToPx(326.0F);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        listLayout.setLayoutParams(layoutParams);
        listLayout.setVisibility(View.GONE);
        listLayout.setBackgroundResource(R.color.kk_black_80);
        // The video container fills the whole landscape screen.
        ViewGroup.LayoutParams layoutParams1 = surfaceContainer.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceContainer.setLayoutParams(layoutParams1);
        playBar.showPortraitControls();
    }

    public void exitFullscreen() {
        // Returns to portrait. On KITKAT and later the translucent status and navigation flags are
        // cleared before SystemUtils restores the stable layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            SystemUtils.setStableLayout(this);
        }
        isFullscreen = false;
        videoNameText.setVisibility(View.GONE);
        videoCountText.setBackgroundResource(com.luck.picture.lib.R.color.white);
        videoCountText.setTextColor(AppUtils.getColorById(R.color.kk_76808E));
        horizontalLine.setBackgroundColor(getResources().getColor(R.color.kk_dedede));
        recyclerView.setBackgroundResource(com.luck.picture.lib.R.color.white);
        videoAdapter.setHorizontal(isFullscreen);
        // The list sits under the video. Its 186dp top margin equals the container height set
        // below, so the list starts where the video ends.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin = AppUtils.dpToPx(186.0F);
        layoutParams.leftMargin = 0;
        listLayout.setLayoutParams(layoutParams);
        listLayout.setBackgroundResource(R.color.transparent);
        listLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams1 = surfaceContainer.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = AppUtils.dpToPx(186.0F);
        surfaceContainer.setLayoutParams(layoutParams1);
        // The video container goes back to the 186dp portrait height, the same height the poster
        // is resized to in startPlay.
        playBar.showLandscapeControls();
    }

    /**
     * If {@code autoPlay} is true, the loading progress is shown and
     * playback starts at once.
     */
    private void startPlay(boolean autoPlay, VideoInfo video, long position) {
        // A null video, an empty URL or an invalid URL only shows the no-video tip; currentVideo
        // and the player are left as they were.
        if (video == null || TextUtils.isEmpty(video.url) || !URLUtil.isValidUrl(video.url)) {
            noVideoTip.setVisibility(View.VISIBLE);
            return;
        }
        // Reset for each new video, so a duration from the previous video is not assumed.
        durationKnown = false;
        currentVideo = video;
        // a video is available, so hide the no-video tip
        noVideoTip.setVisibility(View.GONE);
        if (autoPlay) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        // hide real play end layout
        playEndLayout.setVisibility(View.GONE);

        // This must run before createMediaSource, which reads the dataSourceFactory field rather
        // than taking it as a parameter.
        dataSourceFactory = createDataSourceFactory(true);
        // No extension is passed, so the content type is inferred from the URI itself.
        MediaSource mediaSource = createMediaSource(Uri.parse(video.url), null);

        // A player is created only when none exists, which is after releasePlayer or on the first
        // start. Its listeners and surface are attached once per player instance.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this);
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The UI changes are posted with runOnUiThread. READY hides the end-of-play
                    // panel and ENDED shows it, while every state change, these two included, is
                    // also passed to the play bar.
                    switch (playbackState) {
                        case Player.STATE_READY:
                            runOnUiThread(this::hidePlayEnd);
                            break;
                        case Player.STATE_ENDED:
                            runOnUiThread(this::showPlayEnd);
                            break;
                    }
                    playBar.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    // Every player error leads to the pay-error layout with its refresh button,
                    // whatever caused it.
                    runOnUiThread(this::handlePlayError);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onSeekProcessed() {
                }

                /**
                 * when play completed, display next video info and a replay button
                 */
                private void showPlayEnd() {
                    // When there is no next video, the next-section button and the name are
                    // hidden, leaving only replay.
                    VideoInfo next = videoAdapter.getNextVideo();
                    playEndLayout.setVisibility(View.VISIBLE);
                    if (next == null) {
                        nextPlayButton.setVisibility(View.GONE);
                        nextNameText.setVisibility(View.GONE);
                    } else {
                        nextPlayButton.setVisibility(View.VISIBLE);
                        nextNameText.setVisibility(View.VISIBLE);
                        nextNameText.setText(AppUtils.getStringFormatted(R.string.kk_next_section_with_name, next.name));
                    }
                    loadingProgress.setVisibility(View.GONE);
                    // Ending stops reporting for this video. The watched flag is set here too, in
                    // case playback ended before the play bar's onNearEnd fired.
                    reportManager.stopReporting(currentVideo.id);
                    // set current video watched
                    if (currentVideo != null && !currentVideo.hasWatch) {
                        currentVideo.hasWatch = true;
                        videoAdapter.notifyDataSetChanged();
                    }
                }

                private void hidePlayEnd() {
                    playEndLayout.setVisibility(View.GONE);
                }

                private void handlePlayError() {
                    showPayError();
                    playBar.stopPlayback();
                    loadingProgress.setVisibility(View.GONE);
                }
            });

            player.addVideoListener(new VideoListener() {

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // A zero width or height falls back to ratio 1. Otherwise the ratio is width
                    // times the pixel ratio over height: 1920x1080 with pixel ratio 1 gives about
                    // 1.78.
                    float aspectRatio = (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
                    aspectLayout.setAspectRatio(aspectRatio);
                }
            });

            playBar.setPlayer(player);
            // The play bar receives the new player each time one is created, because the old one
            // was released.
            player.setVideoSurfaceView(surfaceView);
        }

        // Without autoPlay the media source is never given to the player, so nothing loads; the
        // seek and playWhenReady false only set it up until onStartClick calls startPlay with
        // autoPlay true.
        if (autoPlay) {
            player.prepare(mediaSource);
        }
        player.seekTo(position);
        player.setPlayWhenReady(autoPlay);

        // Reapplies the speed chosen earlier, so a new player keeps the user's speed.
        if (playbackParameters != null) {
            player.setPlaybackParameters(playbackParameters);
        }
        videoNameText.setText(video.name);
        if (startButton != null) {
            // When the file size is known, the mobile-data start button shows it; otherwise it
            // shows the plain play text.
            if (video.size > 0) {
                String size = AppUtils.formatFileSize(video.size);
                startButton.setText(size);
            } else {
                startButton.setText(AppUtils.getStringById(R.string.kk_play));
            }
        }
        String url = video.poster;
        // The poster is resized to the screen's short side by 186dp, the portrait video height,
        // and is shown until onDurationKnown hides it.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadResized(this, url, AppConfig.screenShortSide,
                    AppUtils.dpToPx(186.0F), posterImage);
            posterImage.setVisibility(View.VISIBLE);
        }

        // Reporting starts even when autoPlay is false and playback is waiting for the start
        // button.
        reportManager.startReporting(video.id, video.serialNumber);
    }

    private MediaSource createMediaSource(Uri uri, String extension) {
        int type;
        // A non-empty extension overrides the URI when choosing the type, being checked as a file
        // suffix such as ".m3u8".
        if (TextUtils.isEmpty(extension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + extension);
        }
        switch (type) {
            // DASH and SmoothStreaming load chunks through dataSourceFactory, which has the
            // bandwidth meter, and load the manifest through a separate factory that has none.
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            // Any other type is logged and still played with the extractor source, the same as
            // TYPE_OTHER.
            default: {
                app.util2.Logger.logWarn(tag, "Unsupported type: " + type);
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
        }
    }

    /** Returns a new DataSource factory. */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // true shares the activity's single bandwidthMeter; false passes null, so nothing is
        // measured.
        return buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /** Returns a {@link DataSource.Factory}. */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory hands http and https URIs to the HTTP factory below and handles
        // other schemes itself.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /** Returns an {@link HttpDataSource.Factory}. */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app label that SystemUtils returns.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, SystemUtils.getAppLabel()),
                bandwidthMeter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume makes the same togglePlay(false) call as onPause, but skips it when
        // pausedByUser is set, which the play bar's onPause callback sets from byUser and onPlay
        // clears.
        if (player != null && !pausedByUser) {
            playBar.togglePlay(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The play bar is only toggled when it reports playing, so a video that is already paused
        // is left alone.
        if (player != null && playBar.isPlaying()) {
            playBar.togglePlay(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Full-screen is left first, so a back press in landscape does not close the activity.
        if (isFullscreen) {
            exitFullscreen();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the report manager, then releases the player and cancels the overlay animations,
        // so nothing keeps running after the activity is gone.
        reportManager.release();
        releasePlayer();
        controlsOverlay.cancelAnimations();
    }

    private void releasePlayer() {
        // Setting player to null makes the next startPlay build a fresh instance with new
        // listeners.
        playBar.stopUpdates();
        if (player != null) {
            player.release();
            player = null;
        }
        // Watch time is reported for the last started video even when no player existed.
        if (currentVideo != null) {
            reportManager.reportWatchTime(currentVideo.id);
        }
    }

    private void loadLessons(int lessonId) {
        // The loading dialog stays up until either callback dismisses it.
        showDefaultLoading();
        // get all video info of current lesson from server
        CommonApi api = CommonApi.initRetrofit();
        api.getVideoList(lessonId, new ResponseCallback<List<VideoInfo>>() {
            @Override
            public void onSuccess(@NonNull List<VideoInfo> data) {
                // Only a non-empty list fills the adapter and starts playback; an empty list only
                // resets the count to 0.
                if (data != null && data.size() > 0) {
                    videoAdapter.setItems(data);
                    videoCountText.setText(AppUtils.getStringFormatted(R.string.kk_back_play_count,
                            data.size()));
                    VideoInfo toPlay = data.get(0);
                    // The first video starts at its saved progress, in seconds scaled to
                    // milliseconds, and autoplays only if isPlayAllowed permits it on the current
                    // network.
                    startPlay(isPlayAllowed(), toPlay, toPlay.resourceProgress*1000L);
                } else {
                    videoCountText.setText(AppUtils.getStringFormatted(R.string.kk_back_play_count, 0));
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the server's message is shown as a toast and the list stays empty.
                AppUtils.showToast(message);
                dismissLoadingDialog();
            }
        });
    }
}
