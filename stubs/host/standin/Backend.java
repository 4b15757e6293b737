/*
 * Stand-in for the game finder's backend, which cannot be had here: a small HTTP server on
 * 127.0.0.1. POST /taoist answers the app's JSON methods (gzip and XXTEA bodies when the app sends
 * them, with the app's own XXTEA class) from the state it keeps; GET /files/... serves the catalogue's
 * files and its database files (gzip'd), honouring Range. Its catalogue is the folder
 * stubs/backend/catalogue; the build makes its databases from the app's SQL with the changes there
 * on top, and it reads its games back from them through the sqlite3 tool.
 */
package standin;

import com.pelneren.encrypt.XXTEA;
import com.pelneren.util.GzipHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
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
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers the app over HTTP from state held in memory: games read once from db_apps, users, grade
 * counts and recorded reports. answer is synchronized so the plain maps see one request at a time,
 * while the public lists are read by tests.
 */
public final class Backend {
	/**
	 * A request with exactly this Content-Type has an XXTEA-encrypted gzip body and gets its reply
	 * packed the same way; any other type is read as plain JSON.
	 */
	private static final String ZX = "application/taoist.j.zx";
	/**
	 * Matches only a single range with a start, such as bytes=10- or bytes=10-19; a suffix range
	 * like bytes=-5, or a list, does not match, and the whole file is sent with 200.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	/** A JVM-wide mark, seen from every sandbox: this JVM has started a backend. */
	private static final String SERVING = "standin.backend";

	private final HttpServer server;
	/**
	 * Root of the plain catalogue files; any path under /files/ other than db/ is read from here.
	 */
	private final File files;
	private final File dbDir;
	private final String base;
	/**
	 * Rows of tb_apps keyed by qualified; dlstate raises a row's dltimes here in memory only, and
	 * the database file is never written.
	 */
	private final Map<String, JSONObject> games = new HashMap<>();
	/** Each database it serves, gzip'd once: the files do not change while it runs. */
	private final Map<String, byte[]> gzippedDbs = new HashMap<>();
	/**
	 * Registered users keyed by the name they send; each keeps its uid for as long as the server
	 * runs.
	 */
	private final Map<String, JSONObject> users = new HashMap<>();
	/**
	 * Counts per grade 0 to 5 for each qualified app, and in the next map for each tribe id; a
	 * grade outside 0..5 throws, and the request gets a 400.
	 */
	private final Map<String, int[]> appGrades = new HashMap<>();
	private final Map<String, int[]> tribeGrades = new HashMap<>();
	/** Each download state reported: qualified, version and state. */
	public final List<JSONObject> dlstates = new ArrayList<>();
	/** Each log line submitted. */
	public final List<String> logs = new ArrayList<>();
	/** The device each login reports, by user. */
	public final Map<String, JSONObject> devices = new HashMap<>();
	/**
	 * Raised before each recommend reply, so the first reply carries id 1.
	 */
	private int recommendId;

	/**
	 * Loads the games and gzips both databases before any context exists, so no request sees them
	 * half built. setExecutor must come before start; daemon handler threads keep a running server
	 * from holding the JVM open.
	 */
	private Backend(HttpServer server, File catalogue, File dbDir) throws IOException {
		this.server = server;
		this.files = new File(catalogue, "files");
		this.dbDir = dbDir;
		this.base = "http://127.0.0.1:" + server.getAddress().getPort();
		for (JSONObject game : query(new File(dbDir, "db_apps"), "select * from tb_apps")) {
			games.put(game.optString("qualified"), game);
		}
		for (String name : new String[] { "db_apps", "db_category" }) {
			gzippedDbs.put(name, GzipHelper.gzipByteArray(Files.readAllBytes(new File(dbDir, name).toPath())));
		}
		server.createContext("/taoist", this::invoke);
		server.createContext("/files/", this::file);
		server.createContext("/log", this::log);
		server.createContext("/probe", this::probe);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/**
	 * Starts the backend at the host and port of the app's config.xml, in the project at root. If
	 * that port is already taken by a backend of this JVM, null is returned and that one serves; one
	 * of another process, such as a build beside this one, is waited out.
	 */
	public static Backend startForApp(File root) throws IOException {
		String config = new String(Files.readAllBytes(new File(root, "src/main/assets/config.xml").toPath()),
				StandardCharsets.UTF_8);
		// Only a loopback host with an explicit port is accepted; the captured port is passed to
		// start on every try.
		Matcher m = Pattern.compile("<host>http://127\\.0\\.0\\.1:(\\d+)</host>").matcher(config);
		if (!m.find()) {
			throw new IOException("config.xml names no local host");
		}
		// A BindException is retried once a second; after 1801 failed tries, about thirty minutes,
		// the error is passed on, unless this JVM already runs a backend.
		for (int waited = 0;; waited++) {
			try {
				Backend backend = start(Integer.parseInt(m.group(1)), new File(root, "stubs/backend/catalogue"),
						new File(root, "target/backend"));
				// Set only after a successful bind, so a later caller in this JVM that finds the
				// port taken knows the holder is ours and returns null.
				System.setProperty(SERVING, "yes");
				return backend;
			} catch (BindException e) {
				if (System.getProperty(SERVING) != null) {
					return null;
				} else if (waited == 1800) {
					throw e;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	public static Backend start(int port, File catalogue, File dbDir) throws IOException {
		// Binds the loopback address only; a port in use throws BindException here, and with port
		// 0 the system picks a port that url() then reports.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		return new Backend(server, catalogue, dbDir);
	}

	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** Rows of a query on one of its databases, read through the sqlite3 tool. */
	private static List<JSONObject> query(File db, String sql) throws IOException {
		// stderr is merged into the output, so a failing run's message ends up in the IOException.
		Process p = new ProcessBuilder("sqlite3", "-json", db.getPath(), sql).redirectErrorStream(true).start();
		// The output is read fully before waitFor, so a large result cannot fill the pipe and
		// stall sqlite3 while this thread waits.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		List<JSONObject> rows = new ArrayList<>();
		try {
			if (p.waitFor() != 0) {
				throw new IOException("sqlite3: " + out);
			}
			// Empty output is taken as no rows.
			JSONArray array = new JSONArray(out.isEmpty() ? "[]" : out);
			for (int i = 0; i < array.length(); i++) {
				rows.add(array.getJSONObject(i));
			}
		} catch (InterruptedException | JSONException e) {
			throw new IOException(e);
		}
		return rows;
	}

	private static String now(long time) {
		// A new formatter on each call, since SimpleDateFormat must not be shared across the
		// server's threads; the time is in the JVM's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private void invoke(HttpExchange ex) throws IOException {
		boolean zx = ZX.equals(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		byte[] reply;
		// Any failure in decrypting, unzipping, parsing or answering, including a uid mismatch,
		// becomes a 400 whose body is the exception text, sent plain even for a packed request.
		try {
			if (zx) {
				// When decryption gives null, as for data that does not decrypt to padded text,
				// gunzip throws, and the request takes the 400 path.
				body = gunzip(XXTEA.decrypt(body));
			}
			JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
			JSONObject response = answer(request);
			reply = response.toString().getBytes(StandardCharsets.UTF_8);
			if (zx) {
				// The reply is gzipped and then encrypted, the reverse of how the request was
				// unpacked.
				reply = XXTEA.encrypt(GzipHelper.gzipByteArray(reply));
			}
		} catch (Exception e) {
			status = 400;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/**
	 * Handles each entry of invokes in order and returns one result per entry at the same index.
	 * An unknown method gets error -1 and a null result, while the other entries are still
	 * answered.
	 */
	private synchronized JSONObject answer(JSONObject request) throws JSONException, IOException {
		// The user is resolved first, so a uid mismatch rejects the whole request before any
		// method runs.
		JSONObject user = user(request.getJSONObject("user"));
		JSONArray results = new JSONArray();
		JSONArray invokes = request.getJSONArray("invokes");
		for (int i = 0; i < invokes.length(); i++) {
			JSONObject invoke = invokes.getJSONObject(i);
			String method = invoke.getString("method");
			Object args = invoke.opt("args");
			JSONObject result = new JSONObject().put("method", method).put("error", 0).put("message", "ok");
			switch (method) {
			case "live":
				// live gives the user a fresh session and records the device sent under
				// mobile.device, keyed by user name; args that are not an object end in a 400.
				user.put("session", UUID.randomUUID().toString());
				devices.put(user.getString("user"), ((JSONObject) args).getJSONObject("mobile").getJSONObject("device"));
				result.put("result", new JSONObject().put("uid", user.getLong("uid")));
				break;
			case "app_grade":
			case "app_grades":
				// The singular form records a grade before reporting; the plural form only reads.
				result.put("result", appGrades((JSONArray) args, method.equals("app_grade")));
				break;
			case "tribe_grade":
			case "tribe_grades":
				result.put("result", tribeGrades((JSONArray) args, method.equals("tribe_grade")));
				break;
			case "recommend":
				result.put("result", recommend((JSONObject) args));
				break;
			case "vcheck":
				result.put("result", vcheck((JSONArray) args));
				break;
			case "dlstate":
				result.put("result", dlstate((JSONObject) args));
				break;
			case "dbcheck":
				result.put("result", new JSONObject().put("category", dbInfo("db_category"))
						.put("games", dbInfo("db_apps")));
				break;
			default:
				result.put("error", -1).put("message", "unknown method").put("result", JSONObject.NULL);
			}
			results.put(result);
		}
		// Every reply carries the stored user object, so a client sees its uid and current session
		// each time.
		return new JSONObject().put("ts", now(System.currentTimeMillis())).put("user", user).put("results", results);
	}

	/**
	 * The user the request names, registered the first time it is seen. A request with a uid (0
	 * before the first login) must carry the uid given to that user.
	 */
	private JSONObject user(JSONObject sent) throws JSONException {
		// A missing name counts as the empty name and is registered like any other; the uid is
		// 1000 plus the number of users already known, so the first user gets 1000 and the second
		// 1001.
		String name = sent.optString("user", "");
		JSONObject user = users.get(name);
		if (user == null) {
			user = new JSONObject().put("uid", 1000L + users.size()).put("user", name).put("type", 0).put("state", 0)
					.put("session", UUID.randomUUID().toString());
			users.put(name, user);
		}
		// Registration happens before this check, so a first request with a wrong uid still adds
		// the user and then fails; a missing uid reads as 0 and skips the check.
		long uid = sent.optLong("uid");
		if (uid != 0 && uid != user.getLong("uid")) {
			throw new JSONException("uid " + uid + " is not the uid of " + name);
		}
		return user;
	}

	private static JSONObject grades(int[] counts) throws JSONException {
		JSONObject grades = new JSONObject();
		// Keys are the grade indexes as strings: counts 0,0,0,0,1,0 give "0":0 through "4":1 and
		// "5":0.
		for (int g = 0; g < counts.length; g++) {
			grades.put(String.valueOf(g), counts[g]);
		}
		return grades;
	}

	private JSONArray appGrades(JSONArray args, boolean record) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < args.length(); i++) {
			JSONObject arg = args.getJSONObject(i);
			// A recording entry wraps the app in application and carries grade; a reading entry is
			// the app object itself.
			JSONObject app = record ? arg.getJSONObject("application") : arg;
			String qualified = app.getString("qualified");
			// Counts are made on first sight, so even a read leaves an all-zero entry for an
			// unknown app.
			int[] counts = appGrades.computeIfAbsent(qualified, k -> new int[6]);
			if (record) {
				// Example: app_grade with grade 4 on a fresh app turns its counts into
				// 0,0,0,0,1,0; grade 6 throws ArrayIndexOutOfBoundsException, and the request gets
				// a 400.
				counts[arg.getInt("grade")]++;
			}
			JSONObject game = games.get(qualified);
			// dltimes comes from the in-memory game, so downloads counted by dlstate show here; an
			// app not in the catalogue reports 0.
			out.put(new JSONObject().put("qualified", qualified).put("version", app.optString("version"))
					.put("dltimes", game == null ? 0 : game.optInt("dltimes")).put("grades", grades(counts)));
		}
		return out;
	}

	private JSONArray tribeGrades(JSONArray args, boolean record) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < args.length(); i++) {
			JSONObject arg = args.getJSONObject(i);
			// As for apps, the singular form names the tribe under tribe.id and carries grade,
			// while the plural form sends id directly.
			String id = record ? arg.getJSONObject("tribe").getString("id") : arg.getString("id");
			int[] counts = tribeGrades.computeIfAbsent(id, k -> new int[6]);
			if (record) {
				counts[arg.getInt("grade")]++;
			}
			out.put(new JSONObject().put("id", id).put("grades", grades(counts)));
		}
		return out;
	}

	/** The whole recommended set, each time: the catalogue's games, newest first, with the newest time. */
	private JSONObject recommend(JSONObject args) throws JSONException {
		List<JSONObject> found = new ArrayList<>(games.values());
		// Compares modified as text, newest first, which follows time order while every row uses
		// one fixed-width timestamp format.
		found.sort((a, b) -> b.optString("modified").compareTo(a.optString("modified")));
		JSONArray apps = new JSONArray();
		for (JSONObject game : found) {
			apps.put(new JSONObject().put("qualified", game.getString("qualified")));
		}
		// channel is echoed, or 0 when it is absent; modified is the newest game's, or empty when
		// there are no games.
		return new JSONObject().put("channel", args.optInt("channel")).put("id", ++recommendId)
				.put("modified", found.isEmpty() ? "" : found.get(0).optString("modified")).put("applications", apps);
	}

	private JSONArray vcheck(JSONArray args) throws JSONException, IOException {
		JSONArray out = new JSONArray();
		// Snapshots are read through sqlite3 once per call and then matched to each game by
		// qualified.
		List<JSONObject> snapshots = query(new File(dbDir, "db_apps"), "select * from tb_app_snapshot");
		for (int i = 0; i < args.length(); i++) {
			JSONObject game = games.get(args.getJSONObject(i).getString("qualified"));
			// Apps not in the catalogue are skipped, so the result can be shorter than the
			// request.
			if (game == null) {
				continue;
			}
			JSONArray shots = new JSONArray();
			String q = game.getString("qualified");
			for (JSONObject shot : snapshots) {
				if (q.equals(shot.optString("qualified"))) {
					shots.put(new JSONObject().put("image", shot.optString("image")).put("size", shot.optInt("imgsize")));
				}
			}
			// Column names are mapped to reply keys: description becomes desc, revision becomes
			// version and updesc becomes vdesc; video is always empty.
			out.put(new JSONObject().put("qualified", q).put("name", game.optString("name"))
					.put("desc", game.optString("description")).put("version", game.optString("revision"))
					.put("label", game.optString("label")).put("dltimes", game.optInt("dltimes"))
					.put("vdesc", game.optString("updesc")).put("guide", game.optString("guide"))
					.put("ad", game.optString("ad")).put("charge", game.optString("charge"))
					.put("security", game.optString("security")).put("icon", game.optString("icon"))
					.put("apk", game.optString("apk")).put("apksize", game.optInt("apksize"))
					.put("snapshot", shots).put("video", new JSONArray()));
		}
		return out;
	}

	/** Records a download state; a finished download (state 2) counts one more download. */
	private JSONObject dlstate(JSONObject args) throws JSONException {
		JSONObject app = args.getJSONObject("application");
		String qualified = app.getString("qualified");
		// Every report is kept, including reports for apps not in the catalogue.
		dlstates.add(new JSONObject().put("qualified", qualified).put("version", app.optString("version"))
				.put("state", args.getInt("state")));
		JSONObject game = games.get(qualified);
		int dltimes = game == null ? 0 : game.optInt("dltimes");
		// Only state 2 counts: a game at dltimes 7 goes to 8, and the reply carries 8; other
		// states reply with the current count.
		if (game != null && args.getInt("state") == 2) {
			game.put("dltimes", ++dltimes);
		}
		return new JSONObject().put("qualified", qualified).put("dltimes", dltimes)
				.put("grades", grades(appGrades.computeIfAbsent(qualified, k -> new int[6])));
	}

	private JSONObject dbInfo(String name) throws JSONException {
		// version is always 1, and size is the gzipped length, which is exactly the byte count
		// /files/db/ serves for that name.
		return new JSONObject().put("version", 1).put("url", base + "/files/db/" + name)
				.put("size", gzippedDbs.get(name).length).put("modified", now(new File(dbDir, name).lastModified()));
	}

	/** A catalogue file, or a database gzip'd; a Range asks for part of it (the end included). */
	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data = null;
		// Database names are looked up among the gzipped copies; an unknown name gives null and a
		// 404.
		if (path.startsWith("db/")) {
			data = gzippedDbs.get(path.substring(3));
		} else if (!path.contains("..")) {
			// Reached only for paths without ..; a folder or a missing file gives null and so a
			// 404.
			File f = new File(files, path);
			data = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int status = 200;
		int from = 0;
		// to is inclusive, so a whole file is bytes 0 through length-1.
		int to = data.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			from = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				// Example: for a 100-byte file, bytes=90-200 caps to at 99 and answers 206 with
				// Content-Range bytes 90-99/100 and ten bytes.
				to = Math.min(to, Integer.parseInt(m.group(2)));
			}
			// A start past the end, such as bytes=150- on 100 bytes, gets 416, with the total
			// length in Content-Range.
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.sendResponseHeaders(status, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data, from, to - from + 1);
		}
	}

	/**
	 * A log submit: "##version", "#KEY=value" lines, then per file "#uuid" and its log lines. The
	 * receipt names, one a line, the files that held lines; it is encrypted when the submit was.
	 */
	private void log(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		// A body that begins with the gzip magic bytes 1f 8b is plain gzip; anything else,
		// including a body under two bytes, is taken as encrypted gzip.
		boolean encrypted = body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b;
		StringBuilder receipt = new StringBuilder();
		String uuid = null;
		int lines = 0;
		// The appended line holding only # closes the last file, so its uuid reaches the receipt
		// like the others; lines before the first uuid are ignored.
		for (String line : (new String(gunzip(encrypted ? XXTEA.decrypt(body) : body), StandardCharsets.UTF_8)
				+ "\n#").split("\n")) {
			if (line.startsWith("#") && !line.startsWith("##") && !line.contains("=")) {
				// A file is named only if it held at least one non-empty line, so an empty file
				// stays unacknowledged.
				if (uuid != null && lines > 0) {
					receipt.append(uuid).append('\n');
				}
				uuid = line.substring(1);
				lines = 0;
			} else if (uuid != null && !line.isEmpty()) {
				// logs is filled under this object's lock, the same lock answer holds, since
				// handler threads run side by side.
				synchronized (this) {
					logs.add(line);
				}
				lines++;
			}
		}
		byte[] reply = receipt.toString().getBytes(StandardCharsets.UTF_8);
		// An empty receipt is sent as zero bytes rather than encrypted.
		if (encrypted && reply.length > 0) {
			reply = XXTEA.encrypt(reply);
		}
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The connection probe: answers with the number r it is sent. */
	private void probe(HttpExchange ex) throws IOException {
		// r must be a whole parameter, at the start of the query or after &; a request without a
		// query yields the text null, which does not match.
		Matcher m = Pattern.compile("(?:^|&)r=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
		boolean asked = m.find();
		byte[] reply = (asked ? m.group(1) : "").getBytes(StandardCharsets.UTF_8);
		// Example: a query of x=1&r=42 gets 200 with body 42; without r, the reply is 400 with an
		// empty body.
		ex.sendResponseHeaders(asked ? 200 : 400, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		// Throws on data that is not gzip; invoke turns that into a 400.
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}
}
