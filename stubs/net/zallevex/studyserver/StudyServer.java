// Stand-in for the study server: registration, condition/goals, history and uploads over plain HTTP on 127.0.0.1.
package net.zallevex.studyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Participants and goals per condition come from the data file; device bindings and uploaded rows
 * are kept in memory. Every history answer is built from what the server holds.
 */
public class StudyServer {

	/** The key and IV the app's MCrypt encrypts registration fields with. */
	private static final byte[] KEY = "k7Qm2Vx9Lr4Tz8Wp".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "h3Nd6Ys1Bc5Fj0Ge".getBytes(StandardCharsets.UTF_8);
	/** Periods 0 to 12 of 14 days each. */
	private static final int STUDY_DAYS = 13 * 14;

	private final HttpServer server;
	private final JSONArray participants;
	private final JSONObject goals;
	/** device id → participant */
	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	/** device id → history case ("1", "2", "6", "11", or the sync case of other uploads) → rows */
	private final Map<String, Map<String, List<JSONObject>>> stored = new HashMap<String, Map<String, List<JSONObject>>>();

	private StudyServer(int port, File dataFile) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
				StandardCharsets.UTF_8));
		participants = data.getJSONArray("participants");
		goals = data.getJSONObject("goals");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/setdroid", ex -> answer(ex, "text/plain", () -> setdroid(form(ex))));
		server.createContext("/cond", ex -> answer(ex, "application/json", () -> cond(form(ex))));
		server.createContext("/history", ex -> answer(ex, "application/json", () -> history(form(ex))));
		server.createContext("/sync", ex -> answer(ex, "text/plain", () -> sync(form(ex))));
	}

	public static StudyServer start(int port, File dataFile) throws IOException, JSONException {
		StudyServer s = new StudyServer(port, dataFile);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/studyserver/study.json");
		start(port, data);
		System.out.println("Study server on http://127.0.0.1:" + port);
	}

	// ---- registration ----

	private synchronized String setdroid(Map<String, String> form) throws Exception {
		JSONObject login = new JSONObject(form.get("loginobject"));
		String device = decrypt(login.getString("4"));
		JSONObject match = null;
		for (int i = 0; i < participants.length() && match == null; i++) {
			JSONObject p = participants.getJSONObject(i);
			if (login.getInt("8") == 1) {
				if (p.getString("login").equals(decrypt(login.getString("1")))
						&& p.getString("password").equals(decrypt(login.getString("2")))
						&& p.getString("study_id").equals(decrypt(login.getString("7"))))
					match = p;
			} else if (p.getString("code").equals(login.getString("2"))) {
				match = p;
			}
		}
		if (match == null)
			return "Wrong login or password";
		if (devices.put(device, match) == match)
			return "Information Updated";
		return "REGISTRATION SUCCEEDED";
	}

	// ---- condition, goals, history ----

	private synchronized String cond(Map<String, String> form) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject p = devices.get(form.get("serial_number"));
		if (p != null) {
			out.put(new JSONObject().put("cond", p.getString("condition"))
					.put("start_date", startDate(p).toString()));
		}
		return out.toString();
	}

	private synchronized String history(Map<String, String> form) throws JSONException {
		JSONArray out = new JSONArray();
		String device = form.get("serial_number");
		JSONObject p = devices.get(device);
		if (p == null)
			return out.toString();
		String hcase = form.get("history_cases");
		if ("5".equals(hcase)) {
			JSONObject g = goals.getJSONObject(p.getString("condition"));
			LocalDate start = startDate(p);
			for (int day = 0; day < STUDY_DAYS; day++) {
				JSONObject row = new JSONObject().put("date", start.plusDays(day).toString())
						.put("period", Integer.toString(day / 14));
				for (Iterator<String> it = g.keys(); it.hasNext();) {
					String k = it.next();
					row.put(k, g.getString(k));
				}
				out.put(row);
			}
		} else if ("3".equals(hcase)) {
			List<JSONObject> foods = rows(device, "1");
			for (JSONObject f : foods) {
				int rank = 0;
				for (JSONObject o : foods)
					if (o.optString("food_name").equals(f.optString("food_name")))
						rank++;
				out.put(new JSONObject().put("favorites", f.optString("favorites", "0"))
						.put("serving_name", f.optString("serving_name"))
						.put("recipe_name", f.optString("food_name"))
						.put("name", f.optString("food_name"))
						.put("key", f.optString("key"))
						.put("event_time", f.optString("event_time"))
						.put("rank", rank));
			}
		} else {
			for (JSONObject r : rows(device, hcase)) {
				// manual minutes edited before their first upload lack the name and time
				if (!"11".equals(hcase) || (r.has("activity_name") && r.has("tstamp_phone")))
					out.put(r);
			}
		}
		return out.toString();
	}

	// ---- uploads ----

	private synchronized String sync(Map<String, String> form) {
		String device = form.get("serial_number");
		if (device == null || !devices.containsKey(device))
			return "UNKNOWN DEVICE";
		JSONArray in;
		String sc = form.get("sync_case");
		try {
			in = new JSONArray(form.get("rows"));
			for (int i = 0; i < in.length(); i++)
				in.getJSONObject(i);
			Integer.parseInt(sc);
		} catch (Exception e) {
			return "BAD ROWS";
		}
		for (int i = 0; i < in.length(); i++) {
			JSONObject row = in.optJSONObject(i);
			switch (sc) {
			case "1":
			case "3":
				replace(rows(device, "1"), "key", row, false);
				break;
			case "2":
				List<JSONObject> recipe = rows(device, "2");
				// the first row of a recipe upload drops every earlier row of that recipe
				if (i == 0 || !row.optString("keyrecipe").equals(in.optJSONObject(i - 1).optString("keyrecipe")))
					recipe.removeIf(r -> r.optString("keyrecipe").equals(row.optString("keyrecipe")));
				recipe.add(row);
				break;
			case "6":
				replace(rows(device, "6"), "date", row, false);
				break;
			case "11":
				List<JSONObject> manual = rows(device, "11");
				if ("1".equals(row.optString("deleted")))
					manual.removeIf(r -> r.optString("aid").equals(row.optString("aid")));
				else
					replace(manual, "aid", row, true);
				break;
			default:
				rows(device, sc).add(row);
			}
		}
		return "OK";
	}

	/** Replaces (or, with merge, updates) the row with the same value of key; else appends. */
	private static void replace(List<JSONObject> list, String key, JSONObject row, boolean merge) {
		for (int i = 0; i < list.size(); i++) {
			JSONObject old = list.get(i);
			if (old.optString(key).equals(row.optString(key))) {
				if (merge) {
					for (Iterator<String> it = row.keys(); it.hasNext();) {
						String k = it.next();
						try {
							old.put(k, row.get(k));
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}
				} else {
					list.set(i, row);
				}
				return;
			}
		}
		list.add(row);
	}

	private List<JSONObject> rows(String device, String hcase) {
		return stored.computeIfAbsent(device, d -> new HashMap<String, List<JSONObject>>())
				.computeIfAbsent(hcase, c -> new ArrayList<JSONObject>());
	}

	// ---- helpers ----

	/** "yyyy-MM-dd", or "-N" for N days before today. */
	private static LocalDate startDate(JSONObject p) throws JSONException {
		String s = p.getString("start_date");
		return s.startsWith("-") ? LocalDate.now().minusDays(Long.parseLong(s.substring(1)))
				: LocalDate.parse(s);
	}

	private static String decrypt(String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	/** The url-encoded form body (UrlEncodedFormEntity sends ISO-8859-1). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(buf);
		}
		for (String pair : buf.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
						URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		return form;
	}

	private interface Reply {
		String get() throws Exception;
	}

	/** 200 with the reply; 500 with the error text when the request cannot be read. */
	private static void answer(HttpExchange ex, String type, Reply reply) throws IOException {
		int status = 200;
		String body;
		try {
			body = reply.get();
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
