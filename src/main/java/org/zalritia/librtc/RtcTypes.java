/*
 * Groups the shared enums, value holders and callback contracts of the RTC library in one
 * interface, so every nested type is implicitly public and static and the int constants are public
 * static final. The state enums carry explicit numeric codes read through getCode. RtcEngine2
 * lists the engine's operations along with its own stats and option holders. EngineConfig bundles
 * what an engine needs to start, and the last three interfaces describe media state, media control
 * and frame delivery.
 */
package org.zalritia.librtc;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;
import org.webrtc.StatsReport;
import org.webrtc.VideoFrame;

public interface RtcTypes
{
	/**
	 * Codes run 0 to 6 in declaration order, so here getCode equals ordinal(); reordering the
	 * constants would break that match.
	 */
	enum EngineState
	{
		IDLE(0),
		INITIALIZED(1),
		JOINED(2),
		RUNNING(3),
		STOPPED(4),
		LEAVED(5),
		DESTROYED(6);

		private final int code;

		EngineState(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	}

	enum ConnectionState
	{
		DISCONNECTED(0),
		CONNECTED(1),
		RECONNECTING(2);

		private final int code;

		ConnectionState(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	}

	/**
	 * Codes start at 1, unlike the other enums: UDP is 1 while its ordinal is 0, so getCode and
	 * ordinal() differ by one for every constant.
	 */
	enum TransportProtocol
	{
		UDP(1),
		TCP(2),
		EITHER(3);

		private final int code;

		TransportProtocol(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return this.code;
		}
	}

	class IntPair
	{
		public int first;
		public int second;

		public IntPair(int f, int s)
		{
			this.first = f;
			this.second = s;
		}
	}

	/**
	 * An implementation must provide every method; the nested holder classes are plain
	 * public-field containers whose fields start at 0.
	 */
	interface RtcEngine2
	{
		class IntRange
		{
			public int min;
			public int max;
		}

		/**
		 * Byte and packet counters are ints, so they hold values only up to Integer.MAX_VALUE,
		 * about 2.1 billion.
		 */
		class EngineStats
		{
			public int bytesSent;
			public int bytesReceived;
			public int packetsSent;
			public int packetsLost;
			public int framesEncoded;
			public int framesDecoded;
			public int rttMs;
			public int jitterMs;
			public int width;
			public int height;
			public int fps;
			public double audioLevel;
			public double totalEnergy;
		}

		class AudioOptions
		{
			public int sampleRate;
			public int channels;
			public int bitsPerSample;
			public int frameSize;
			public int echoCancellation;
			@Deprecated
			public int noiseSuppression;
			public int gainControl;
		}

		int modeSend = 0;
		int modeRecv = 1;
		int modeBoth = 2;

		void start();

		void setPriority(int priority);

		void setQuality(int quality);

		void setBrightness(int brightness);

		void setLogLevel(int logLevel);

		void setRegion(int groupId, int x, int y, int width);

		void setViewLayout(int peer, List<String> streams, int count);

		void setResolution(int width, int height);

		void setBitrateRange(int min, int max, int start);

		/**
		 * Edges come in l, t, b, r order, bottom before right.
		 */
		void setCropRegion(int l, int t, int b, int r);

		void setEncoderParams(int bitrate, int fps, int gop, int width, int height);

		void setSessionParam(int idx, int key, String value);

		void setAudioFormat(int codec, int profile, short sampleRate, short channels);

		void setTrackId(int idx, String value);

		void setStreamMetadata(int idx, String key, String value);

		void setStreamList(int role, List<String> tracks, int count);

		void setTrackEnabled(int idx, boolean enable);

		void setRunnableTask(Runnable task);

		void joinRoom(String roomId);

		void setPublishState(String sessionId, int state);

		void setStreamMuted(String streamId, int isAudio, boolean mutedFlag);

		void publishStream(String sessionId, int role, int mediaType);

		void setStreamLayout(String streamId, int width, int height, int bitrate);

		void reportStats(String sessionId, StatsReport[] reports);

		void sendSignal(JSONObject data, int flags);

		void setDisplayRect(int groupId, int x, int y, int width);

		void setCoordinates(IntRange range);

		void setCodecOptions(AudioOptions options);

		void setPointArray(IntPair[] points, int count, int reserved);

		void setStatsListener(EngineStats stats);

		void setEngineState(EngineState state);

		void setConnectionState(ConnectionState state, String reason);

		void setVolume(int volume);

		void flush();

		void stop();

		void sendMessage(JSONObject data, int flags);

		void leaveRoom(String roomId);

		void unpublishStream(String streamId, int role, int mediaType);

		void setRemoteStatsListener(EngineStats listener);

		void setMode(int mode);

		void release();

		void subscribeStream(String streamId, int role, int mediaType);

		void setAudioMute(int idx, boolean value);

		void setFrameRate(int groupId, int x);

		void pause();

		void unsubscribeStream(String streamId, int role, int mediaType);

		void updateStream(String streamId, int role, int mediaType);

		void setVideoMute(int idx, boolean value);

		void setMaxBitrate(int groupId, int x, int y);

		void dispose();

		void resume();

		void setCameraId(int droplet, String value);

		void setRecording(int droplet, boolean value);

		void setVideoSize(int droplet, int width);

		void setEncodeRect(int droplet, int left, int top, int width);
	}

	/**
	 * The constructor order differs from the field order, with roomId before token and userId
	 * second to last, so positional arguments must follow (context, listener, appId, roomId,
	 * token, userId, logLevel).
	 */
	class EngineConfig
	{
		/**
		 * Fields are public and mutable, so values may change after construction; the null and 0
		 * initializers are always overwritten by the constructor.
		 */
		public RtcEngine2 listener = null;
		public String appId = null;
		public String userId = null;
		public String token = null;
		public String roomId = null;
		public Context context = null;
		public int logLevel = 0;

		public EngineConfig(Context context, RtcEngine2 listener, String appId, String roomId, String token, String userId, int logLevel)
		{
			this.listener = listener;
			this.appId = appId;
			this.userId = userId;
			this.context = context;
			this.token = token;
			this.roomId = roomId;
			this.logLevel = logLevel;
		}
	}

	interface MediaStateListener
	{
		boolean isVideoEnabled();

		boolean isAudioEnabled();

		void setVideoMuted(boolean isAudio);

		void setAudioMuted(boolean isVideo);

		int getFrameRate();

		int getBitrate();
	}

	/**
	 * Contract for one media pipeline; setCropRect takes edges as left, top, bottom, right, not
	 * left, top, right, bottom.
	 */
	interface MediaControl
	{
		void setPreview(boolean value);

		boolean isPlaying();

		void setMirror(boolean value);

		boolean isRecording();

		void setResolution(int width, int height);

		void setCropRect(int l, int t, int b, int r);

		int getFrameRate();

		int getBitrate();

		int getCodec();
	}

	/**
	 * Receives frames paired with a user id string, plus a separate onFinished call with no
	 * arguments.
	 */
	interface VideoFrameListener
	{
		void onVideoFrame(String userId, VideoFrame videoFrame);

		void onFinished();
	}
}
