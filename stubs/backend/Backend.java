package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's HTTP backend, which can't be had here: a small server on this machine with
 * in-memory state seeded from seed.json. Every answer is HTTP 200 with the JSON envelope the app
 * reads: {"success":true,"data":...} or {"success":false,"code":...,"message":...}.
 */
public class Backend {

	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** One request: its path parameters, JSON body and signed-in member. */
	public final class Request {
		public final Matcher path;
		public final JSONObject body;
		public final JSONObject me;

		Request(Matcher path, JSONObject body, JSONObject me) {
			this.path = path;
			this.body = body;
			this.me = me;
		}

		public String arg(int group) {
			return path.group(group);
		}

		/** The signed-in member; without one the request fails with code 1001. */
		public JSONObject member() {
			if (me == null)
				throw new Failure("1001", "请先登录");
			return me;
		}
	}

	/** An answer with success false. */
	public static class Failure extends RuntimeException {
		public final String code;

		public Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An answer that is raw bytes (an image unless another type is given), not JSON. */
	public static class Bytes {
		final byte[] bytes;
		final String type;

		public Bytes(byte[] bytes) {
			this(bytes, "image/png");
		}

		public Bytes(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	public static final int PAGE_SIZE = 10;
	public static final String NULL_DATA = "null";

	public final JSONObject db;
	public final File dir;
	/** host:port of this server, for the absolute addresses some answers carry. */
	public String webHost = "";
	public final Map<String, String> tokens = new HashMap<String, String>();
	private final List<Object[]> routes = new ArrayList<Object[]>();
	private HttpServer server;
	private int nextId = 1000;

	public Backend(File dir) throws Exception {
		this.dir = dir;
		db = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		Routes.install(this);
	}

	/** Adds a route: method GET, POST, PUT or DELETE, and a pattern over the path without its leading slash. */
	public void on(String method, String pattern, Handler handler) {
		routes.add(new Object[] { method, Pattern.compile(pattern), handler });
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public JSONArray table(String name) throws Exception {
		if (!db.has(name))
			db.put(name, new JSONArray());
		return db.getJSONArray(name);
	}

	public JSONObject find(String table, String key, String value) throws Exception {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	/** The rows of a table whose key holds value, in stored order. */
	public List<JSONObject> where(String table, String key, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString(key).equals(value))
				rows.add(all.getJSONObject(i));
		return rows;
	}

	/** rows as an answer: a JSON array, or null when there are none. */
	public static Object listOrNull(List<JSONObject> rows) {
		return rows.isEmpty() ? null : new JSONArray(rows);
	}

	public JSONObject member(String id) throws Exception {
		JSONObject member = find("members", "id", id);
		if (member == null)
			throw new Failure("1404", "用户不存在");
		return member;
	}

	/** A member as the app sees it: without the passwords. */
	public static JSONObject publicMember(JSONObject member) throws Exception {
		JSONObject copy = new JSONObject(member.toString());
		copy.remove("password");
		copy.remove("paypassword");
		return copy;
	}

	/** Signs a member in: a new token, and the answer login gives. */
	public JSONObject session(JSONObject member) throws Exception {
		String token = UUID.randomUUID().toString();
		tokens.put(token, member.getString("id"));
		JSONObject data = new JSONObject();
		data.put("X-Subject-Token", token);
		data.put("member", publicMember(member));
		return data;
	}

	/** One page of rows: {"list":[...] or null, "next_page": path or null}; page counts from 1. */
	public static JSONObject page(List<JSONObject> rows, String path, int page) throws Exception {
		return pageAt(rows, path + "/page/", page);
	}

	/** As page(), for paths where the page number follows prefix directly. */
	public static JSONObject pageAt(List<JSONObject> rows, String prefix, int page) throws Exception {
		JSONObject data = new JSONObject();
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++)
			list.put(rows.get(i));
		data.put("list", list.length() == 0 ? JSONObject.NULL : list);
		data.put("next_page", rows.size() > page * PAGE_SIZE ? prefix + (page + 1) : JSONObject.NULL);
		return data;
	}

	public static int pageOf(String group) {
		return group == null ? 1 : Integer.parseInt(group);
	}

	public byte[] image(String name) throws IOException {
		File file = new File(new File(dir, "images"), new File(name).getName());
		return file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	public Backend start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		webHost = "127.0.0.1:" + port;
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] answer;
		String type = "application/json; charset=utf-8";
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;)
				buffer.write(chunk, 0, n);
			String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
			// a path of the form "//v1/..." parses as an authority, so the raw form is read
			String path = exchange.getRequestURI().getRawSchemeSpecificPart().split("\\?")[0];
			path = java.net.URLDecoder.decode(path, "UTF-8").replaceAll("^/+", "").replaceAll("/+", "/");
			Object result = dispatch(exchange.getRequestMethod(), path,
					text.startsWith("{") ? new JSONObject(text) : new JSONObject(),
					exchange.getRequestHeaders().getFirst("X-Auth-Token"));
			if (result instanceof Bytes) {
				answer = ((Bytes) result).bytes;
				type = ((Bytes) result).type;
			} else {
				answer = result.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			answer = ("{\"success\":false,\"code\":\"1500\",\"message\":" + JSONObject.quote(String.valueOf(ex)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Answers one request, as the server does, without the network. */
	public synchronized Object dispatch(String method, String path, JSONObject body, String token) throws Exception {
		String memberId = token == null ? null : tokens.get(token);
		JSONObject me = memberId == null ? null : find("members", "id", memberId);
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[1]).matcher(path);
			if (route[0].equals(method) && m.matches()) {
				try {
					Object data = ((Handler) route[2]).handle(new Request(m, body, me));
					if (data instanceof Bytes)
						return data;
					JSONObject envelope = new JSONObject();
					envelope.put("success", true);
					envelope.put("data", data == null || data == NULL_DATA ? JSONObject.NULL : data);
					return envelope;
				} catch (Failure f) {
					return error(f.code, f.getMessage());
				}
			}
		}
		return error("1404", "no such path: " + method + " " + path);
	}

	private static JSONObject error(String code, String message) throws Exception {
		JSONObject envelope = new JSONObject();
		envelope.put("success", false);
		envelope.put("code", code);
		envelope.put("message", message);
		return envelope;
	}

	/** Starts the server on the given port (default 18089) until the process ends. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new Backend(new File("stubs/backend")).start(port);
		System.out.println("backend on http://127.0.0.1:" + port + "/");
	}
}
