// Part of the stand-in backend (stub SOAP server): the seed data, loaded once and changed in memory.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.regex.Pattern;

public class Store {
	private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern REL = Pattern.compile("@-?\\d+");

	/** seed-core.json (users, clients, notices, messages, points, ...) and seed-stock.json, as live objects. */
	public final JsonObject core, stock;
	/** Logged-in sessions by AuthKey. */
	public final Map<String, Session> sessions = new HashMap<>();
	/** Every SOAP call received, in order (service.method{params}), for runs to check what the app sent. */
	public final java.util.List<Call> calls = new java.util.ArrayList<>();
	/** The AES key and IV handed out by ApplyAESEncryptKey, by DeviceCode. */
	public final Map<String, String[]> aesKeys = new HashMap<>();
	/** The folder the seeds came from (files/ under it is served first by GET /files/). */
	public final File dir;
	private final Map<String, Integer> issued = new HashMap<>();
	int port;

	/** Loads the seeds from stubs/server (relative to the working directory) or -Dstub.server.dir. */
	public Store() {
		this(new File(System.getProperty("stub.server.dir", "stubs/server")));
	}

	public Store(File dir) {
		this.dir = dir;
		core = load(new File(dir, "seed-core.json"), true);
		stock = load(new File(dir, "seed-stock.json"), false);
	}

	private static JsonObject load(File f, boolean required) {
		if (!f.isFile()) {
			if (required)
				throw new IllegalStateException("seed not found: " + f.getAbsolutePath() + " (run from the project root)");
			System.err.println("stub server: no " + f + ", starting with none of its data");
			return new JsonObject();
		}
		try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
			return (JsonObject) relativeDates(JsonParser.parseReader(r));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + f, e);
		}
	}

	/** Replaces every string "@N" / "@-N" (days from now) by that date as yyyy-MM-dd HH:mm:ss. */
	static JsonElement relativeDates(JsonElement e) {
		if (e.isJsonObject())
			for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				en.setValue(relativeDates(en.getValue()));
		else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, relativeDates(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && REL.matcher(e.getAsString()).matches())
			return new JsonPrimitive(daysAgo(-Integer.parseInt(e.getAsString().substring(1))));
		return e;
	}

	/** http://127.0.0.1:PORT of the running server. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public static String now() {
		return LocalDateTime.now().format(FMT);
	}

	/** Now minus n days (negative n: in the future), as yyyy-MM-dd HH:mm:ss. */
	public static String daysAgo(int n) {
		return LocalDateTime.now().minusDays(n).format(FMT);
	}

	/** True when the date text (yyyy-MM-dd...) lies in the current calendar month. */
	public static boolean thisMonth(String date) {
		return date != null && date.length() >= 7 && date.substring(0, 7).equals(now().substring(0, 7));
	}

	/** True when date's day (first 10 chars) lies within begin..end (yyyy-MM-dd, inclusive; blank = open). */
	public static boolean between(String date, String begin, String end) {
		if (date == null || date.length() < 10)
			return false;
		String d = date.substring(0, 10);
		return (begin == null || begin.trim().isEmpty() || d.compareTo(begin.trim().substring(0, Math.min(10, begin.trim().length()))) >= 0)
				&& (end == null || end.trim().isEmpty() || d.compareTo(end.trim().substring(0, Math.min(10, end.trim().length()))) <= 0);
	}

	/** A CMClient object from core "clients" (with its "WareHouses"), null when unknown. */
	public JsonObject client(int id) {
		for (JsonElement e : array(core, "clients"))
			if (e.getAsJsonObject().get("ID").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** A WareHouse object of any client, null when unknown. */
	public JsonObject warehouse(int id) {
		int owner = ownerOfWarehouse(id);
		if (owner == 0)
			return null;
		for (JsonElement w : array(client(owner), "WareHouses"))
			if (w.getAsJsonObject().get("ID").getAsInt() == id)
				return w.getAsJsonObject();
		return null;
	}

	/** The client ID owning warehouse id, 0 when unknown. */
	public int ownerOfWarehouse(int id) {
		for (JsonElement c : array(core, "clients"))
			for (JsonElement w : array(c.getAsJsonObject(), "WareHouses"))
				if (w.getAsJsonObject().get("ID").getAsInt() == id)
					return c.getAsJsonObject().get("ID").getAsInt();
		return 0;
	}

	/** A user record from core "users" by UserName, null when unknown. */
	public JsonObject user(String name) {
		for (JsonElement e : array(core, "users"))
			if (e.getAsJsonObject().get("UserName").getAsString().equals(name))
				return e.getAsJsonObject();
		return null;
	}

	/** Opens a session for the user (as Login1 does); null when the user is unknown. */
	public synchronized Session login(String userName) {
		JsonObject u = user(userName);
		if (u == null)
			return null;
		Session s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase(), u);
		sessions.put(s.authKey, s);
		return s;
	}

	/**
	 * A fresh id for kind (e.g. "delivery", "check", "putin"): above every "ID" in the top-level arrays
	 * (or id-keyed objects) of core and stock whose key starts with the kind's stem (kind lower-cased,
	 * a final "y" dropped: "delivery" matches "deliveries"), or above every "ID" anywhere when no key
	 * matches; and above every id this method gave out for kind before.
	 */
	public synchronized int nextId(String kind) {
		String stem = kind.toLowerCase();
		if (stem.endsWith("y"))
			stem = stem.substring(0, stem.length() - 1);
		int max = 0;
		boolean matched = false;
		for (JsonObject root : new JsonObject[] { core, stock })
			for (Entry<String, JsonElement> en : root.entrySet())
				if (en.getKey().toLowerCase().startsWith(stem)) {
					matched = true;
					max = Math.max(max, maxId(en.getValue(), false));
				}
		if (!matched)
			max = Math.max(maxId(core, true), maxId(stock, true));
		Integer before = issued.get(kind);
		int id = Math.max(max, before == null ? 0 : before) + 1;
		issued.put(kind, id);
		return id;
	}

	private static int maxId(JsonElement e, boolean deep) {
		int max = 0;
		if (e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				max = Math.max(max, x.isJsonObject() ? idOf(x.getAsJsonObject(), deep) : 0);
		else if (e.isJsonObject())
			for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				if (en.getKey().matches("\\d{1,9}"))
					max = Math.max(max, Integer.parseInt(en.getKey()));
				if (en.getValue().isJsonObject())
					max = Math.max(max, idOf(en.getValue().getAsJsonObject(), deep));
				else if (deep && en.getValue().isJsonArray())
					max = Math.max(max, maxId(en.getValue(), true));
			}
		return max;
	}

	private static int idOf(JsonObject o, boolean deep) {
		int max = 0;
		JsonElement id = o.get("ID");
		if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber())
			max = id.getAsInt();
		if (deep)
			for (Entry<String, JsonElement> en : o.entrySet())
				if (en.getValue().isJsonArray() || en.getValue().isJsonObject())
					max = Math.max(max, maxId(en.getValue(), true));
		return max;
	}

	// ---- small JSON helpers ----

	/** o[key] as array; an empty (detached) array when o is null or the key is missing. */
	public static JsonArray array(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** o[key] as text, "" when missing or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** o[key] as int, 0 when missing. */
	public static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	/** o[key] as double, 0 when missing. */
	public static double dbl(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	/** A copy of the listed keys of src (those present and not null), in the listed order. */
	public static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			if (src.has(k) && !src.get(k).isJsonNull())
				o.add(k, src.get(k).deepCopy());
		return o;
	}

	/** A number as JSON-friendly Number: integral values as long (no ".0"). */
	public static Number number(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : (Number) d;
	}

	/** A number as text: "12", "12.5". */
	public static String text(double d) {
		return String.valueOf(number(d));
	}
}
