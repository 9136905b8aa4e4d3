/*
 * Stand-in for the maker's web server: an HTTP server on 127.0.0.1 that keeps registered users (POST user),
 * checks logins against them (POST admin/login), stores the frames an eHub uploads ("Put /RtesSvr/api/Values/6"
 * with the HttpData JSON), each with the time it arrived, and answers getDeviceData with a device's latest frames.
 * Point UrlFactory.PREFIX at getPrefix().
 */
package com.lornelix.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongSupplier;

public class WebServer {
	private static final String BASE = "/ehub/rest/v1/";
	/** The command byte of the eHub info frame, whose first payload byte is the eHub battery percent. */
	private static final int EHUB_INFO_CMD = 0x87;
	private static final Type FIELDS = new TypeToken<Map<String, String>>() {}.getType();

	private final HttpServer mServer;
	private final Gson mGson = new Gson();
	/** email -> password */
	private final Map<String, String> mUsers = new HashMap<>();
	/** eHub id -> uploaded records, oldest first */
	private final Map<String, List<JsonObject>> mFrames = new HashMap<>();
	/** eHub id -> last battery percent it reported, as one byte in hex */
	private final Map<String, String> mBattery = new HashMap<>();
	/** Stamps each upload's arrival; a test may set one that runs behind. */
	private volatile LongSupplier mClock = System::currentTimeMillis;

	/** Starts serving on 127.0.0.1 at the given port, or a free one for 0. */
	public WebServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The value for UrlFactory.PREFIX. */
	public String getPrefix() {
		return "http://127.0.0.1:" + getPort() + BASE;
	}

	public void setClock(LongSupplier clock) {
		mClock = clock;
	}

	public void close() {
		mServer.stop(0);
	}

	/** Requests run one at a time on the server's own thread, so the maps need no locking. */
	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject reply = new JsonObject();
		if (method.equals("POST") && path.equals(BASE + "user")) {
			Map<String, String> form = parse(body);
			if (mUsers.containsKey(form.get("email"))) {
				reply.addProperty("retCode", "1");
				reply.addProperty("code", 1000);
			} else {
				mUsers.put(form.get("email"), form.get("password"));
				reply.addProperty("retCode", "0");
			}
		} else if (method.equals("POST") && path.equals(BASE + "admin/login")) {
			Map<String, String> form = parse(body);
			String pwd = mUsers.get(form.get("email"));
			boolean ok = pwd != null && pwd.equals(form.get("password"));
			reply.addProperty("retCode", ok ? "0" : "1");
		} else if (method.equals("GET") && path.equals(BASE + "getDeviceData")) {
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
			List<JsonObject> list = mFrames.getOrDefault(query.get("deviceid"), new ArrayList<>());
			int count = Integer.parseInt(query.get("count"));
			reply.addProperty("retCode", "0");
			reply.add("resList", mGson.toJsonTree(list.subList(Math.max(0, list.size() - count), list.size())));
		} else if (method.equals("PUT") && path.startsWith("/RtesSvr/api/Values/")) {
			// the eHub sends the HttpData JSON; the same fields as a form are read too
			Map<String, String> data = body.startsWith("{") ? mGson.fromJson(body, FIELDS) : parse(body);
			String id = data.get("_sEHubId");
			String hex = data.get("_sRawDat");
			if (hex.length() > 15 && Integer.parseInt(hex.substring(8, 10), 16) == EHUB_INFO_CMD) {
				mBattery.put(id, hex.substring(14, 16));
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("deviceid", id);
			rec.addProperty("devicedata", hex);
			rec.addProperty("timestamp", mClock.getAsLong());
			rec.addProperty("eHubBatt", mBattery.get(id));
			mFrames.computeIfAbsent(id, k -> new ArrayList<>()).add(rec);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Reads "a=1&b=2" (form body or query) into a map. */
	private static Map<String, String> parse(String s) {
		Map<String, String> map = new HashMap<>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
