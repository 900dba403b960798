package com.raldevio.epz.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: a small working replacement for the app's server, which can't be had. A plain Java
 * HTTP server on 127.0.0.1 port 80 (stubs/hosts maps the app's hosts here) that answers each
 * {@code name=} that ApiClient sends, and the other paths it requests, keeping its data in memory.
 * Reference data that an operator would enter ships in stubs/backend/data.json. The SMS gateway
 * behind verification codes is a stand-in: {@link #sendSms} makes a random code, prints it and keeps
 * it, so a test reads it with {@link #smsCode}. One backend per JVM: {@link #start()}.
 */
public final class Backend {

	public static final int PORT = Integer.getInteger("epz.backend.port", 80);

	/** The public address of uploaded files, as the app's image host names it. */
	public static final String UPLOAD_URL = "http://www.freightapp.example/uploadfile/";

	private static Backend instance;

	/** Answers one request; returns the body (JSON or XML text). */
	public interface Api {
		String handle(Request r) throws Exception;
	}

	/** One request: its path, its query and form fields, and uploaded files by field name. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in member id that ApiClient appends to each request, 0 when none. */
		public int uid() {
			return getInt("ctusid", 0);
		}
	}

	/** Rows of one kind, each a map of field to value with an int "id". */
	public static final class Table {
		public final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		private int nextId = 1;

		public synchronized Map<String, Object> insert(Map<String, Object> row) {
			if (!(row.get("id") instanceof Integer)) {
				row.put("id", nextId);
			}
			nextId = Math.max(nextId, (Integer) row.get("id") + 1);
			rows.add(row);
			return row;
		}

		public synchronized Map<String, Object> find(int id) {
			for (Map<String, Object> row : rows) {
				if (Integer.valueOf(id).equals(row.get("id"))) {
					return row;
				}
			}
			return null;
		}

		/** The first row whose field equals value (compared as text). */
		public synchronized Map<String, Object> first(String field, Object value) {
			for (Map<String, Object> row : rows) {
				if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
					return row;
				}
			}
			return null;
		}

		/** The rows whose field equals value (compared as text), in insertion order. */
		public synchronized List<Map<String, Object>> where(String field, Object value) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : rows) {
				if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
					list.add(row);
				}
			}
			return list;
		}

		public synchronized boolean remove(int id) {
			return rows.remove(find(id));
		}
	}

	private final HttpServer server;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, Table> tables = new HashMap<String, Table>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int uploadCount;

	public static synchronized Backend start() throws IOException, JSONException {
		if (instance == null) {
			Backend b = new Backend();
			b.server.start();
			instance = b;
		}
		return instance;
	}

	private Backend() throws IOException, JSONException {
		loadData("stubs/backend/data.json");
		AccountApi.register(this);
		GoodsApi.register(this);
		TruckApi.register(this);
		InfoApi.register(this);
		OnroadApi.register(this);
		ChatApi.register(this);
		ForumApi.register(this);
		ActivityApi.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
	}

	/** Registers the answer to {@code name=key} (or to a path such as "/phpserviceDirect/x.php"); returns the one it replaces. */
	public Api on(String key, Api api) {
		return apis.put(key, api);
	}

	public synchronized Table table(String name) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table();
			tables.put(name, t);
		}
		return t;
	}

	/** The SMS stand-in: makes a random six-digit code for the mobile, prints it and keeps it. */
	public synchronized String sendSms(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		System.out.println("[backend SMS] " + mobile + ": " + code);
		return code;
	}

	/** The last code sent to the mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public Random random() {
		return random;
	}

	/** Keeps an uploaded file and returns its public URL under /uploadfile/. */
	public synchronized String saveUpload(byte[] data, String extension) {
		String name = "u" + (++uploadCount) + "." + extension;
		uploads.put(name, data);
		return UPLOAD_URL + name;
	}

	/** The member with that id (table "member", written by AccountApi), or null. */
	public Map<String, Object> member(int uid) {
		return table("member").find(uid);
	}

	/**
	 * The answer that Result.parse reads: {"result":{"errorCode":"1","errorMessage":"..."}}. 1 is
	 * success; 0 is what ApiClient takes for "not logged in" (it logs a stored login out), so a
	 * refusal to a logged-in member uses -1 unless its caller tells the codes apart.
	 */
	public static String result(int code, String message) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("errorCode", String.valueOf(code));
		result.put("errorMessage", message);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", json(result));
		return json(answer).toString();
	}

	public static String ok(String message) {
		return result(1, message);
	}

	public static String refuse(String message) {
		return result(-1, message);
	}

	/** A row as a JSON object, its values as they are. */
	public static JSONObject json(Map<String, Object> row) {
		return new JSONObject(row);
	}

	/** Loads each top-level array of the data file into the table of that name. */
	private void loadData(String file) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		for (Iterator<String> names = data.keys(); names.hasNext();) {
			String name = names.next();
			JSONArray array = data.getJSONArray(name);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					row.put(key, o.get(key));
				}
				table(name).insert(row);
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String body;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		try {
			Request r = new Request(ex.getRequestURI().getPath());
			parseQuery(ex.getRequestURI().getRawQuery(), r.params);
			if ("POST".equals(ex.getRequestMethod())) {
				parseBody(ex, r);
			}
			if (r.path.startsWith("/uploadfile/")) {
				String name = r.path.substring("/uploadfile/".length());
				byte[] data;
				synchronized (this) {
					data = uploads.get(name);
				}
				if (data == null && Files.isRegularFile(Paths.get("stubs/backend/uploadfile", name))) {
					// the pictures that the reference data names
					data = Files.readAllBytes(Paths.get("stubs/backend/uploadfile", name));
				}
				send(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
				return;
			}
			Api api = apis.get(r.params.containsKey("name") ? r.get("name") : r.path);
			if (api == null && r.params.containsKey("autoLogin")) {
				api = apis.get("autoLogin");
			}
			if (api == null) {
				status = 404;
				body = "";
			} else {
				body = api.handle(r);
				if (body.startsWith("<")) {
					type = body.startsWith("<?xml") ? "text/xml;charset=UTF-8" : "text/html;charset=UTF-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e);
		}
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** A name sent twice keeps its first value, as a servlet's getParameter reads it (ApiClient appends its own latitude, longitude and address after the call's). */
	static void parseQuery(String raw, Map<String, String> into) throws IOException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Reads a multipart/form-data body (as commons-httpclient sends it) or a urlencoded one. */
	private static void parseBody(HttpExchange ex, Request r) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
			return;
		}
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			byte[] data = new byte[Math.max(0, next - 2 - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = between(headers, "name=\"", "\"");
			if (headers.contains("filename=\"")) {
				r.files.put(name, data);
			} else {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String between(String s, String from, String to) {
		int i = s.indexOf(from);
		if (i < 0) {
			return "";
		}
		i += from.length();
		return s.substring(i, s.indexOf(to, i));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
