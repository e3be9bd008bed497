/*
 * Builds the JSON messages that start and end a stream forward. buildForwardJson links a
 * ForwardRequest to a TranscodeConfig and that config to a list of StreamLayout objects, then
 * serializes the tree top down. Each toJson call nests the next level's toJson output, so the
 * request holds the config and the config holds a streams array. createForwardEnd builds the flat
 * closing message from plain arguments.
 */
package org.zalritia.librtc;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardJsonBuilder
{
	private static int sequence = 0;
	private static String pushUrl = "rtmp://push-test.example/live/10000001.flv";
	private static int defaultWidth = 800;
	private static int defaultHeight = 600;
	private static int defaultVideoBitrate = 800;
	private static int defaultAudioBitrate = 64;
	private static int defaultFrameRate = 30;
	private static int defaultGop = 15;

	/**
	 * Changes both objects passed in: the request's config and the config's streams are replaced
	 * before serializing. Any null argument returns null at once, and a JSONException is printed
	 * and also yields null, so callers see null in both cases.
	 */
	public JSONObject buildForwardJson(ForwardRequest forwardRequest, TranscodeConfig transcodeConfig, List<StreamLayout> layouts)
	{
		JSONObject jsonObject = null;

		if (forwardRequest == null || transcodeConfig == null || layouts == null)
			return null;

		try
		{
			forwardRequest.setConfig(transcodeConfig);

			// Streams must be attached before toJson, because TranscodeConfig.toJson iterates the
			// stream list and a null list would throw.
			transcodeConfig.setStreams(layouts);

			jsonObject = forwardRequest.toJson();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Unlike the start request, this message has no nested config, only the five identifying
	 * fields with type fixed to forward_end.
	 */
	public JSONObject createForwardEnd(int appId, int roomId, int userId, String sessionId) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("type", "forward_end");
		jsonObject.put("sessionId", sessionId);
		jsonObject.put("appId", appId);
		jsonObject.put("userId", userId);
		jsonObject.put("roomId", roomId);

		return jsonObject;
	}

	/**
	 * Plain mutable holder for the top level of the forward request; only toJson has logic.
	 */
	public static class ForwardRequest
	{
		private String type;
		private String sessionId;
		private int appId;
		private int roomId;
		private int userId;
		private TranscodeConfig config;

		public void setType(String value)
		{
			type = value;
		}

		public String getType()
		{
			return type;
		}

		public void setSessionId(String value)
		{
			sessionId = value;
		}

		public String getSessionId()
		{
			return sessionId;
		}

		public void setAppId(int value)
		{
			appId = value;
		}

		public int getAppId()
		{
			return appId;
		}

		public void setRoomId(int value)
		{
			roomId = value;
		}

		public int getRoomId()
		{
			return roomId;
		}

		public void setUserId(int value)
		{
			userId = value;
		}

		public int getUserId()
		{
			return userId;
		}

		public void setConfig(TranscodeConfig value)
		{
			config = value;
		}

		public TranscodeConfig getConfig()
		{
			return config;
		}

		/**
		 * config must be set before this is called, since its toJson is invoked unconditionally.
		 * With org.json, putting a null String removes the key, so a null type or sessionId is
		 * simply absent from the output.
		 */
		public JSONObject toJson() throws JSONException
		{
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("type", type);
			jsonObject.put("sessionId", sessionId);
			jsonObject.put("appId", appId);
			jsonObject.put("roomId", roomId);
			jsonObject.put("userId", userId);
			jsonObject.put("config", config.toJson());

			return jsonObject;
		}
	}

	/**
	 * Output settings for the forwarded stream plus the layouts of the streams composed into it;
	 * every int left unset serializes as 0.
	 */
	public static class TranscodeConfig
	{
		private int height;
		private int width;
		private int videoBitrate;
		private int audioBitrate;
		private int gop;
		private int videoFrameRate;
		private int backgroundColor;
		private String url;
		private List<StreamLayout> streams;

		public void setHeight(int value)
		{
			height = value;
		}

		public int getHeight()
		{
			return height;
		}

		public void setWidth(int value)
		{
			width = value;
		}

		public int getWidth()
		{
			return width;
		}

		public void setVideoBitrate(int value)
		{
			videoBitrate = value;
		}

		public int getVideoBitrate()
		{
			return videoBitrate;
		}

		public void setAudioBitrate(int value)
		{
			audioBitrate = value;
		}

		public int getAudioBitrate()
		{
			return audioBitrate;
		}

		public void setGop(int value)
		{
			gop = value;
		}

		public int getGop()
		{
			return gop;
		}

		public void setVideoFrameRate(int value)
		{
			videoFrameRate = value;
		}

		public int getVideoFrameRate()
		{
			return videoFrameRate;
		}

		public void setBackgroundColor(int value)
		{
			backgroundColor = value;
		}

		public int getBackgroundColor()
		{
			return backgroundColor;
		}

		public void setUrl(String value)
		{
			url = value;
		}

		public String getUrl()
		{
			return url;
		}

		public void setStreams(List<StreamLayout> value)
		{
			streams = value;
		}

		public List<StreamLayout> getStreams()
		{
			return streams;
		}

		/**
		 * Requires streams to be non-null; an empty list still writes an empty streams array. A
		 * null url leaves the url key out.
		 */
		public JSONObject toJson() throws JSONException
		{
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			jsonObject.put("height", height);
			jsonObject.put("width", width);
			jsonObject.put("videoBitrate", videoBitrate);
			jsonObject.put("audioBitrate", audioBitrate);
			jsonObject.put("gop", gop);
			jsonObject.put("videoFrameRate", videoFrameRate);
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("url", url);

			// Each layout lands at its own list index, so the array keeps the list's order: a list
			// [a, b] gives [a.toJson(), b.toJson()].
			for (int i = 0; i < streams.size(); ++i)
				jsonArray.put(i,streams.get(i).toJson());

			jsonObject.put("streams", jsonArray);

			return jsonObject;
		}
	}

	/**
	 * Position, size, stacking order and render mode of one named stream inside the composed
	 * output.
	 */
	public static class StreamLayout
	{
		private String name;
		private int x;
		private int y;
		private int width;
		private int height;
		private int zOrder;
		private int renderMode;

		public void setName(String value)
		{
			name = value;
		}

		public String getName()
		{
			return name;
		}

		public void setX(int value)
		{
			x = value;
		}

		public int getX()
		{
			return x;
		}

		public void setY(int value)
		{
			y = value;
		}

		public int getY()
		{
			return y;
		}

		public void setWidth(int value)
		{
			width = value;
		}

		public int getWidth()
		{
			return width;
		}

		public void setHeight(int value)
		{
			height = value;
		}

		public int getHeight()
		{
			return height;
		}

		public void setZOrder(int value)
		{
			zOrder = value;
		}

		public int getZOrder()
		{
			return zOrder;
		}

		public void setRenderMode(int value)
		{
			renderMode = value;
		}

		public int getRenderMode()
		{
			return renderMode;
		}

		/**
		 * Flat object of the seven layout fields; a null name drops the name key.
		 */
		public JSONObject toJson() throws JSONException
		{
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("name", name);
			jsonObject.put("x", x);
			jsonObject.put("y", y);
			jsonObject.put("width", width);
			jsonObject.put("height", height);
			jsonObject.put("zOrder", zOrder);
			jsonObject.put("renderMode", renderMode);

			return jsonObject;
		}
	}
}
