package com.lorvidor.streaming;

import com.lorvidor.lib.Connection;
import com.lorvidor.util.LogWrapper;

/**
 * Reports to the streaming server how much of a streamed song was played.
 */
public class StreamingNotify {

	private static final String TAG = "StreamingNotify";
	public static final String NOTIFY_URL = "http://dn.streaming.example:8100/drm/download/streamingNotify.jsp";
	private static StreamingNotify instance;

	public static synchronized StreamingNotify getInstance() {
		if (instance == null) {
			instance = new StreamingNotify();
		}
		return instance;
	}

	/**
	 * Sends the report off the calling thread: the session, the position and duration in ms, the
	 * time the stream took to start, and "network type|app version".
	 */
	public void SendStreamingNotify(final String sessionId, final int position, final int duration, final long startMillis,
			final String client) {
		new Thread(new Runnable() {
			public void run() {
				String answer = Connection.postForm(NOTIFY_URL, "sessionId", sessionId, "position", Integer.toString(position),
						"duration", Integer.toString(duration), "startTime", Long.toString(startMillis), "client", client);
				LogWrapper.d(TAG, "Streaming notify : " + answer);
			}
		}).start();
	}
}
