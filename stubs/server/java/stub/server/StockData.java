// Part of the stand-in backend (stub SOAP server): the goods model over seed-stock.json used by
// StockService and StockSheets: products, case/tin codes and where each tin is, code history,
// stock figures, and the entity JSON (Delivery, Order, quantities split into cases and tins).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class StockData {
	static final String[] DELIVERY = { "#ID", "SheetCode", "#Supplier", "#Client", "#SupplierWareHouse", "#ClientWareHouse", "#Classify",
			"ClassifyName", "#PrepareMode", "#State", "#OrderID", "@PreArrivalDate", "@LoadingTime", "@DepartTime", "@ActArriveTime",
			"@InsertTime", "Remark", "OtherInfo", "InsertUser" };
	static final String[] DELIVERY_QTY = { "DeliveryQuantity", "SignInQuantity", "ReturnQuantity", "BadQuantity", "LostQuantity" };
	static final String[] ORDER = { "#ID", "SheetCode", "#Supplier", "#Client", "#Type", "#State", "StateName", "#PayMode", "PayModeName",
			"#BalanceFlag", "@ReqArrivalDate", "@SubmitTime", "#ReqWarehouse", "Remark", "ReqOtherInfo" };
	static final String[] CHECK = { "#ID", "#WareHouse", "#State", "StateName", "@ConfirmDate", "ConfirmUser", "Description", "Remark",
			"InsertUser", "WareHouseName", "ConfirmUserName", "InsertUserName", "@InsertTime" };
	static final String[] PUT_IN = { "#ID", "SheetCode", "#WareHouse", "#WareHouseCell", "#Source", "#State", "@ConfirmTime", "ConfirmUser",
			"@UnPutInTime", "UnPutInUser", "Remark", "WareHouseName", "WareHouseCellName", "ConfirmUserName", "UnPutInUserName" };
	static final String NO_DATE = "1900-01-01";

	final Store store;
	final JsonObject s;
	final Map<String, JsonObject> cases = new HashMap<>(), tins = new HashMap<>(), caseOfTin = new HashMap<>();

	StockData(Store store) {
		this.store = store;
		this.s = store.stock;
		for (JsonElement e : list("codes")) {
			JsonObject c = e.getAsJsonObject();
			cases.put(Store.str(c, "Code"), c);
			for (JsonElement t : Store.array(c, "Tins")) {
				tins.put(Store.str(t.getAsJsonObject(), "Code"), t.getAsJsonObject());
				caseOfTin.put(Store.str(t.getAsJsonObject(), "Code"), c);
			}
		}
	}

	// ---- records ----

	/** The stock seed's top-level array (created when missing). */
	JsonArray list(String key) {
		if (!s.has(key) || !s.get(key).isJsonArray())
			s.add(key, new JsonArray());
		return s.getAsJsonArray(key);
	}

	JsonObject byId(String key, int id) {
		for (JsonElement e : list(key))
			if (Store.num(e.getAsJsonObject(), "ID") == id)
				return e.getAsJsonObject();
		return null;
	}

	JsonObject settings() {
		return s.has("settings") ? s.getAsJsonObject("settings") : new JsonObject();
	}

	/** A label from a settings map (e.g. "CheckStateNames") by value, the value itself when unlisted. */
	String label(String map, int value) {
		JsonObject m = settings().has(map) ? settings().getAsJsonObject(map) : new JsonObject();
		return m.has("" + value) ? m.get("" + value).getAsString() : "" + value;
	}

	JsonObject product(int id) {
		JsonObject p = byId("products", id);
		return p == null ? new JsonObject() : p;
	}

	int perCase(int product) {
		return Math.max(1, Store.num(product(product), "PerCase"));
	}

	String clientName(int id) {
		return Store.str(store.client(id), "FullName");
	}

	String whName(int id) {
		return Store.str(store.warehouse(id), "Name");
	}

	/** Own warehouse or one of a member (a client whose Supplier is me). */
	boolean supervised(int wh, int me) {
		int owner = store.ownerOfWarehouse(wh);
		return owner != 0 && (owner == me || Store.num(store.client(owner), "Supplier") == me);
	}

	static String staff(Session s) {
		String n = Store.str(s.user, "StaffName");
		return n.isEmpty() ? s.userName() : n;
	}

	// ---- codes ----

	/** The tin codes a code stands for (a case: all its tins; a tin: itself), null when unknown. */
	List<String> tinsOf(String code) {
		List<String> out = new ArrayList<>();
		if (cases.containsKey(code))
			for (JsonElement t : Store.array(cases.get(code), "Tins"))
				out.add(Store.str(t.getAsJsonObject(), "Code"));
		else if (tins.containsKey(code))
			out.add(code);
		else
			return null;
		return out;
	}

	boolean isCase(String code) {
		return cases.containsKey(code);
	}

	/** Warehouse holding the tin (0 = none). */
	int wh(String tin) {
		return Store.num(tins.get(tin), "WareHouse");
	}

	int productOf(String tin) {
		return Store.num(caseOfTin.get(tin), "Product");
	}

	String lotOf(String tin) {
		return Store.str(caseOfTin.get(tin), "LotNumber");
	}

	/** All tins of a record's "Codes" list, in order. */
	Set<String> tinsOfCodes(JsonObject rec) {
		Set<String> out = new LinkedHashSet<>();
		for (JsonElement c : Store.array(rec, "Codes")) {
			List<String> t = tinsOf(c.getAsString());
			if (t != null)
				out.addAll(t);
		}
		return out;
	}

	static Set<String> strings(JsonObject rec, String key) {
		Set<String> out = new LinkedHashSet<>();
		for (JsonElement e : Store.array(rec, key))
			out.add(e.getAsString());
		return out;
	}

	static JsonArray array(Collection<String> c) {
		JsonArray a = new JsonArray();
		for (String x : c)
			a.add(x);
		return a;
	}

	/** Tins on deliveries still open (State 1-3): they cannot be loaded again. */
	Set<String> reservedTins() {
		Set<String> out = new LinkedHashSet<>();
		for (JsonElement e : list("deliveries")) {
			int st = Store.num(e.getAsJsonObject(), "State");
			if (st >= 1 && st <= 3)
				out.addAll(tinsOfCodes(e.getAsJsonObject()));
		}
		return out;
	}

	/** Puts the tins into a warehouse (they are no longer on the road). */
	void move(Collection<String> tinCodes, int toWh) {
		for (String t : tinCodes) {
			tins.get(t).addProperty("WareHouse", toWh);
			tins.get(t).remove("Transit");
		}
	}

	/** The tins leave their warehouse on a departed delivery ("Transit": its ID) until signed. */
	void depart(Collection<String> tinCodes, int delivery) {
		for (String t : tinCodes) {
			tins.get(t).addProperty("WareHouse", 0);
			tins.get(t).addProperty("Transit", delivery);
		}
	}

	boolean inTransit(String tin) {
		return tins.get(tin).has("Transit");
	}

	/** Appends a history event: to a case when all its tins take part and none has a history of its own, else to each tin. */
	void event(Collection<String> tinCodes, JsonObject e) {
		Map<JsonObject, List<String>> byCase = new IdentityHashMap<>();
		for (String t : tinCodes)
			byCase.computeIfAbsent(caseOfTin.get(t), k -> new ArrayList<>()).add(t);
		for (Map.Entry<JsonObject, List<String>> en : byCase.entrySet()) {
			JsonObject c = en.getKey();
			boolean whole = en.getValue().size() == Store.array(c, "Tins").size();
			for (JsonElement t : Store.array(c, "Tins"))
				whole &= !t.getAsJsonObject().has("History");
			if (whole) {
				history(c).add(e.deepCopy());
				continue;
			}
			for (String t : en.getValue()) {
				JsonObject tin = tins.get(t);
				if (!tin.has("History"))
					tin.add("History", history(c).deepCopy());
				tin.getAsJsonArray("History").add(e.deepCopy());
			}
		}
	}

	private static JsonArray history(JsonObject o) {
		if (!o.has("History"))
			o.add("History", new JsonArray());
		return o.getAsJsonArray("History");
	}

	static JsonObject ev(String kind, String sheet) {
		JsonObject e = new JsonObject();
		e.addProperty("Time", Store.now());
		e.addProperty("Kind", kind);
		e.addProperty("Sheet", sheet);
		return e;
	}

	/** The history of a code (a tin without one of its own shares its case's), null when unknown. */
	JsonArray historyOf(String code) {
		if (cases.containsKey(code))
			return history(cases.get(code));
		JsonObject t = tins.get(code);
		return t == null ? null : t.has("History") ? t.getAsJsonArray("History") : history(caseOfTin.get(code));
	}

	/** One trace line of an event. */
	String line(JsonObject e, JsonObject c) {
		String t = Store.str(e, "Time"), kind = Store.str(e, "Kind"), sheet = Store.str(e, "Sheet");
		String when = t.length() > 16 ? t.substring(0, 16) : t, no = sheet.isEmpty() ? "" : "，单号" + sheet;
		int wh = Store.num(e, "WareHouse");
		switch (kind) {
		case "生产":
			return when + " 生产下线：" + Store.str(product(Store.num(c, "Product")), "Name") + "，批号" + Store.str(c, "LotNumber");
		case "发货":
			return when + " 发货：" + place(Store.num(e, "From")) + " 发往 " + place(Store.num(e, "To")) + no;
		default:
			return when + " " + kind + "：" + place(wh) + no;
		}
	}

	String place(int wh) {
		return clientName(store.ownerOfWarehouse(wh)) + "（" + whName(wh) + "）";
	}

	// ---- quantities ----

	/** Sets key, key_T (whole cases) and key_P (loose tins) from a tin count. */
	void qty(JsonObject o, String key, int product, int q) {
		int n = perCase(product);
		o.addProperty(key, q);
		o.addProperty(key + "_T", q / n);
		o.addProperty(key + "_P", q % n);
	}

	/** Product, ProductName and packing names of a detail row. */
	JsonObject row(int product) {
		JsonObject p = product(product), o = new JsonObject();
		o.addProperty("Product", product);
		o.addProperty("ProductName", Store.str(p, "Name"));
		o.addProperty("PackingName_T", Store.str(p, "PackingName_T"));
		o.addProperty("PackingName_P", Store.str(p, "PackingName_P"));
		return o;
	}

	/** Tin counts by product and lot ("product\tlot") of the tins held in the warehouses. */
	Map<String, Integer> stock(Collection<Integer> whs) {
		Map<String, Integer> q = new TreeMap<>();
		for (Map.Entry<String, JsonObject> t : tins.entrySet())
			if (whs.contains(Store.num(t.getValue(), "WareHouse")))
				q.merge(key(t.getKey()), 1, Integer::sum);
		return q;
	}

	String key(String tin) {
		return String.format("%06d\t%s", productOf(tin), lotOf(tin));
	}

	// ---- deliveries ----

	/** Items from the loaded codes (when there are any; else the planned Items stay), written back to the record. */
	void recompute(JsonObject d) {
		Set<String> all = tinsOfCodes(d), signed = strings(d, "Signed");
		if (all.isEmpty())
			return;
		Map<Integer, int[]> q = new TreeMap<>();
		for (String t : all) {
			int[] n = q.computeIfAbsent(productOf(t), k -> new int[2]);
			n[0]++;
			if (signed.contains(t))
				n[1]++;
		}
		JsonArray items = new JsonArray();
		for (Map.Entry<Integer, int[]> en : q.entrySet()) {
			JsonObject it = new JsonObject();
			it.addProperty("Product", en.getKey());
			it.addProperty("DeliveryQuantity", en.getValue()[0]);
			it.addProperty("SignInQuantity", en.getValue()[1]);
			items.add(it);
		}
		d.add("Items", items);
	}

	/** The Delivery entity (every key, names from the client data). */
	JsonObject delivery(JsonObject d) {
		recompute(d);
		JsonObject o = copy(d, DELIVERY);
		o.addProperty("ClassifyName", label("ClassifyNames", Store.num(d, "Classify")));
		JsonArray items = new JsonArray();
		for (JsonElement e : Store.array(d, "Items")) {
			JsonObject it = e.getAsJsonObject();
			int p = Store.num(it, "Product");
			JsonObject r = row(p);
			r.addProperty("Price", it.has("Price") ? Store.dbl(it, "Price") : Store.dbl(product(p), "Price"));
			r.addProperty("Remark", Store.str(it, "Remark"));
			for (String k : DELIVERY_QTY)
				qty(r, k, p, Store.num(it, k));
			items.add(r);
		}
		o.add("Items", items);
		o.addProperty("SupplierName", clientName(Store.num(d, "Supplier")));
		o.addProperty("ClientName", clientName(Store.num(d, "Client")));
		o.addProperty("SupplierWareHouseName", whName(Store.num(d, "SupplierWareHouse")));
		o.addProperty("ClientWareHouseName", whName(Store.num(d, "ClientWareHouse")));
		o.addProperty("InsertUserName", Store.str(d, "InsertUserName"));
		return o;
	}

	// ---- orders ----

	/** The Order entity; DeliveredQuantity from the departed/signed deliveries of the order when it has any. */
	JsonObject order(JsonObject r) {
		JsonObject o = copy(r, ORDER);
		o.addProperty("StateName", label("OrderStateNames", Store.num(r, "State")));
		Map<Integer, Integer> delivered = new HashMap<>();
		boolean shipped = false;
		for (JsonElement e : list("deliveries")) {
			JsonObject dl = e.getAsJsonObject();
			if (Store.num(dl, "OrderID") != Store.num(r, "ID") || Store.num(r, "ID") == 0)
				continue;
			shipped = true;
			int st = Store.num(dl, "State");
			recompute(dl);
			if (st == 3 || st == 4)
				for (JsonElement it : Store.array(dl, "Items"))
					delivered.merge(Store.num(it.getAsJsonObject(), "Product"), Store.num(it.getAsJsonObject(), "DeliveryQuantity"), Integer::sum);
		}
		JsonArray items = new JsonArray();
		for (JsonElement e : Store.array(r, "Items")) {
			JsonObject it = e.getAsJsonObject();
			int p = Store.num(it, "Product");
			JsonObject x = row(p);
			x.addProperty("Price", it.has("Price") ? Store.dbl(it, "Price") : Store.dbl(product(p), "Price"));
			x.addProperty("Points", it.has("Points") ? Store.dbl(it, "Points") : Store.dbl(product(p), "Points"));
			x.addProperty("AdjustReason", Store.str(it, "AdjustReason"));
			x.addProperty("Remark", Store.str(it, "Remark"));
			qty(x, "BookQuantity", p, Store.num(it, "BookQuantity"));
			qty(x, "ConfirmQuantity", p, Store.num(it, "ConfirmQuantity"));
			qty(x, "DeliveredQuantity", p, shipped ? delivered.getOrDefault(p, 0) : Store.num(it, "DeliveredQuantity"));
			items.add(x);
		}
		o.add("Items", items);
		o.addProperty("SupplierName", clientName(Store.num(r, "Supplier")));
		o.addProperty("ClientName", clientName(Store.num(r, "Client")));
		o.addProperty("ReqWarehouseName", whName(Store.num(r, "ReqWarehouse")));
		return o;
	}

	/** The listed keys of a record, never null: "#K" an int (0), "@K" a date (1900-01-01 when blank), others text (""). */
	static JsonObject copy(JsonObject r, String[] keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			if (k.startsWith("#"))
				o.addProperty(k.substring(1), Store.num(r, k.substring(1)));
			else if (k.startsWith("@"))
				o.addProperty(k.substring(1), Store.str(r, k.substring(1)).length() < 10 ? NO_DATE : Store.str(r, k.substring(1)));
			else
				o.addProperty(k, Store.str(r, k));
		return o;
	}

	// ---- batch uploads ----

	/** One code's check: a refusal word, or the number of tins taken. */
	interface Job {
		Object take(String code, List<String> tins);
	}

	/** Runs a batch of codes (the Codes param: a JSON array text) through job: P0 "P.TTT", P1 ["<code> <word>", ...]. */
	Reply batch(String codesJson, Job job) {
		List<String> codes = new ArrayList<>();
		try {
			JsonElement e = JsonParser.parseString(codesJson == null ? "[]" : codesJson);
			if (e.isJsonArray())
				for (JsonElement x : e.getAsJsonArray())
					codes.add(x.getAsString().trim());
			else
				codes.add(e.getAsString().trim());
		} catch (RuntimeException ex) {
			return new Reply("-1").add("Message", "条码数据格式错误");
		}
		int packages = 0, single = 0;
		JsonArray out = new JsonArray();
		for (String code : codes) {
			if (code.isEmpty())
				continue;
			List<String> t = tinsOf(code);
			Object r = t == null ? "无效" : job.take(code, t);
			if (r instanceof Integer) {
				if (isCase(code) && (Integer) r == t.size())
					packages++;
				else
					single += (Integer) r;
				out.add(code + " 成功");
			} else
				out.add(code + " " + r);
		}
		return new Reply(String.format("%d.%03d", packages, single)).add("Codes", Reply.json(out));
	}
}
