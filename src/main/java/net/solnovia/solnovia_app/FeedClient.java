package net.solnovia.solnovia_app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * What the download service's tasks share: one GET against the feed service and the parsing of
 * its channels shape. Blocking, so for background threads only.
 */
final class FeedClient {
	private static final int TIMEOUT_MS = 15000;

	private FeedClient() {
	}

	/**
	 * The whole body of a GET; any status but 200 throws an IOException whose message is, e.g.,
	 * "HTTP 404".
	 */
	static byte[] getBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** The body of a GET as UTF-8 text, as getBytes. */
	static String get(String url) throws IOException {
		return new String(getBytes(url), "UTF-8");
	}

	/**
	 * `[{"channel":{"mount","description","listener_count",...}}]` as Channels in feed order, each
	 * with the given active and featured flags.
	 */
	static ArrayList<Channel> parseChannels(String json, boolean active, boolean featured)
			throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<Channel> channels = new ArrayList<Channel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i).getJSONObject("channel");
			Channel channel = new Channel();
			channel.mount = text(item, "mount");
			channel.description = text(item, "description");
			channel.listeners = item.optInt("listener_count", 0);
			channel.active = active;
			channel.featured = featured;
			channels.add(channel);
		}
		return channels;
	}

	/** A field as text; null when it is missing or JSON null (optString would give "null"). */
	static String text(JSONObject object, String key) throws JSONException {
		return object.isNull(key) ? null : object.getString(key);
	}

	/** The text a callback reports for a failure. */
	static String message(Exception e) {
		String message = e.getMessage();
		return message != null ? message : e.toString();
	}
}
