// Stand-in for the feed service: the airport list, channel lists, frequencies, METARs, stream
// status, airport diagrams, radar pages and the live audio streams the app loads. A small HTTP
// server on 127.0.0.1 (default port 8347) that computes every answer from stubs/feed/feed-data.json
// and streams stubs/feed/tone.mp3 in a loop as every channel's audio. The folder is the system
// property feed.dir (default stubs/feed, relative to the project root).
package net.solnovia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedServer {
	private static final double BURST_SECONDS = 4;
	private static final String TEXT = "text/plain; charset=utf-8";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(16);
	private final JSONObject data;
	/** Every channel (airport, HF, ARTCC) by mount name, the airport owning it (none for HF and ARTCC), the airports' channels. */
	private final Map<String, JSONObject> channels = new HashMap<>();
	private final Map<String, JSONObject> owners = new HashMap<>();
	private final List<JSONObject> airportChannels = new ArrayList<>();
	/** tone.mp3 cut to its whole MP3 frames, and its bytes per second of audio. */
	private final byte[] mp3;
	private final double byteRate;

	private FeedServer(int port) throws IOException {
		Path dir = Paths.get(System.getProperty("feed.dir", "stubs/feed"));
		try {
			data = new JSONObject(new String(Files.readAllBytes(dir.resolve("feed-data.json")), StandardCharsets.UTF_8));
			JSONArray airports = data.getJSONArray("airports");
			for (int i = 0; i < airports.length(); i++) {
				JSONArray list = airports.getJSONObject(i).getJSONArray("channels");
				for (int j = 0; j < list.length(); j++) {
					index(list.getJSONObject(j), airports.getJSONObject(i));
				}
			}
			for (String key : new String[] {"hf", "artcc"}) {
				for (int i = 0; i < data.getJSONArray(key).length(); i++) {
					index(data.getJSONArray(key).getJSONObject(i), null);
				}
			}
		} catch (JSONException e) {
			throw new IOException("bad feed-data.json: " + e.getMessage(), e);
		}
		byte[] file = Files.readAllBytes(dir.resolve("tone.mp3"));
		double[] seconds = new double[1];
		int length = frames(file, seconds);
		if (length == 0) {
			throw new IOException("tone.mp3 holds no MPEG audio layer III frame");
		}
		mp3 = Arrays.copyOf(file, length);
		byteRate = length / seconds[0];
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	private void index(JSONObject channel, JSONObject airport) throws JSONException {
		String name = channel.getString("mount");
		channels.put(name, channel);
		owners.put(name, airport);
		if (airport != null) {
			airportChannels.add(channel);
		}
	}

	/** The length of the whole MPEG audio layer III frames at the start of b; their duration goes into seconds[0]. */
	private static int frames(byte[] b, double[] seconds) {
		final int[] rates1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
		final int[] rates2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		final int[] sampleRates = {44100, 48000, 32000};
		int pos = 0;
		while (pos + 4 <= b.length && (b[pos] & 0xff) == 0xff && (b[pos + 1] & 0xe6) == 0xe2) {
			int version = (b[pos + 1] >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
			int bitrate = (b[pos + 2] >> 4) & 15;
			int rate = (b[pos + 2] >> 2) & 3;
			if (version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
				break;
			}
			int sampleRate = sampleRates[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int samples = version == 3 ? 1152 : 576;
			int bits = 1000 * (version == 3 ? rates1 : rates2)[bitrate];
			int size = samples / 8 * bits / sampleRate + ((b[pos + 2] >> 1) & 1);
			if (pos + size > b.length) {
				break;
			}
			pos += size;
			seconds[0] += (double) samples / sampleRate;
		}
		return pos;
	}

	public static FeedServer start(int port) throws IOException {
		FeedServer feed = new FeedServer(port);
		feed.server.start();
		return feed;
	}

	/** Closes the port at once and ends every handler, open streams included. */
	public final void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8347;
		start(port);
		System.out.println("Feed service stand-in serving http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	/** Answers one request: the list endpoints, then those that name a channel (NAME after the endpoint). */
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/", 3); // "", endpoint, NAME
			// NAME is the text after the last '/', so a whole mount URL names its channel too.
			String name = parts.length > 2 ? path.substring(path.lastIndexOf('/') + 1) : "";
			String endpoint = parts.length > 2 ? parts[1] + "/" : parts.length > 1 ? parts[1] : "";
			JSONObject channel = channels.get(name);
			JSONObject airport = owners.get(name);
			if (endpoint.endsWith("/") && channel == null) {
				send(ex, 404, TEXT, "no channel " + name);
				return;
			}
			JSONArray answer = new JSONArray();
			switch (endpoint) {
			case "airports":
				JSONArray airports = data.getJSONArray("airports");
				for (int i = 0; i < airports.length(); i++) {
					JSONObject out = new JSONObject();
					for (String key : new String[] {"icao", "icaodesc", "city", "state", "country", "latitude", "longitude"}) {
						out.put(key, airports.getJSONObject(i).get(key));
					}
					out.put("channels", channels(ex, airports.getJSONObject(i).getJSONArray("channels"), false));
					answer.put(new JSONObject().put("airport", out));
				}
				break;
			case "top50":
				answer = channels(ex, new JSONArray(airportChannels), true);
				break;
			case "hf":
			case "artcc":
				answer = channels(ex, data.getJSONArray(endpoint), false);
				break;
			case "frequencies/":
				JSONArray list = channel.getJSONArray("frequencies");
				for (int i = 0; i < list.length(); i++) {
					JSONObject freq = list.getJSONObject(i);
					answer.put(new JSONObject().put("frequency", new JSONObject()
							.put("freq", freq.getDouble("freq")).put("descr", freq.getString("descr"))));
				}
				break;
			case "metar/":
				answer.put(new JSONObject().put("channel", channel(ex, channel).put("metadata", channel.optString("metar", ""))));
				break;
			case "status/":
				answer.put(new JSONObject().put("channel", new JSONObject().put("status", channel.getString("status"))));
				break;
			case "diagram/":
				if (airport == null || !airport.getBoolean("diagram")) {
					send(ex, 404, TEXT, "no diagram");
				} else {
					send(ex, 200, "application/pdf", pdf("Airport diagram " + airport.getString("icao").toUpperCase()
							+ " - " + airport.getString("icaodesc")).getBytes(StandardCharsets.ISO_8859_1));
				}
				return;
			case "radar/":
				String title = "Weather radar: " + channel.getString("description")
						+ (airport == null ? "" : " near " + airport.getString("icao").toUpperCase() + " (" + airport.getString("city") + ")");
				send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
				return;
			case "stream/":
				stream(ex, channel);
				return;
			default:
				send(ex, 404, TEXT, "not found");
				return;
			}
			send(ex, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			send(ex, 500, TEXT, e.toString());
		} finally {
			ex.close();
		}
	}

	/** The channels shape; for Top 50, the 50 with the most listeners, most first. */
	private JSONArray channels(HttpExchange ex, JSONArray list, boolean top50) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			items.add(list.getJSONObject(i));
		}
		if (top50) {
			items.sort((a, b) -> b.optInt("listener_count") - a.optInt("listener_count"));
			items = items.subList(0, Math.min(50, items.size()));
		}
		JSONArray answer = new JSONArray();
		for (JSONObject channel : items) {
			answer.put(new JSONObject().put("channel", channel(ex, channel)));
		}
		return answer;
	}

	/** One channel as the feed shows it; mount is the stream's whole URL on the host the client asked. */
	private JSONObject channel(HttpExchange ex, JSONObject channel) throws JSONException {
		String host = ex.getRequestHeaders().getFirst("Host");
		return new JSONObject()
				.put("mount", "http://" + host + "/stream/" + channel.getString("mount"))
				.put("description", channel.getString("description"))
				.put("listener_count", channel.getInt("listener_count"))
				.put("status", channel.getString("status"));
	}

	/** tone.mp3 in a loop: a burst of BURST_SECONDS of audio, then in real time, until the client leaves. */
	private void stream(HttpExchange ex, JSONObject channel) throws IOException, JSONException {
		if (!"up".equals(channel.getString("status"))) {
			send(ex, 503, TEXT, "stream down");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		long start = System.nanoTime();
		long sent = 0;
		int pos = 0;
		try (OutputStream out = ex.getResponseBody()) {
			while (true) {
				long due = (long) (byteRate * (BURST_SECONDS + (System.nanoTime() - start) / 1e9));
				if (sent >= due) {
					Thread.sleep(50);
					continue;
				}
				int n = (int) Math.min(Math.min(due - sent, 4096), mp3.length - pos);
				out.write(mp3, pos, n);
				out.flush();
				sent += n;
				pos = (pos + n) % mp3.length;
			}
		} catch (IOException e) {
			// the client has gone
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt(); // the server is stopping
		}
	}

	/** A one-page PDF showing the text. */
	private static String pdf(String text) {
		String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xrefStart = pdf.length();
		return pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
				.append(" /Root 1 0 R >>\nstartxref\n").append(xrefStart).append("\n%%EOF\n").toString();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
