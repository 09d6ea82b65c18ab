// Part of the stand-in backend (stub SOAP server): stock figures, stock-count sheets (CheckInventory),
// put-in (initial stock) sheets and code trace, for StockService. Data: seed-stock.json (StockData).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StockSheets {
	static final String CHECK_REFUSED = "盘点单当前状态不允许此操作";
	private final StockData data;
	private final Store store;

	StockSheets(StockData data) {
		this.data = data;
		this.store = data.store;
	}

	Reply handle(Call c, Session s) {
		int me = s.clientId();
		switch (c.method) {
		case "Inventory_GetCurrentClientInventoryJson": {
			List<Integer> whs = new ArrayList<>();
			for (JsonElement w : Store.array(store.client(me), "WareHouses"))
				whs.add(Store.num(w.getAsJsonObject(), "ID"));
			return new Reply(Reply.json(stockRows(whs)));
		}
		case "Inventory_GetInventoryJson": {
			int wh = c.getInt("WareHouse");
			return new Reply(Reply.json(data.supervised(wh, me) ? stockRows(Collections.singletonList(wh)) : new JsonArray()));
		}
		case "CheckInventory_CanCheckToday":
			return allowed() ? new Reply("0").add("Message", "可以盘点") : new Reply("-1").add("Message", refusal());
		case "CheckInventory_New":
			return newCheck(c, s);
		case "CheckInventory_AllCheckInventoryJson": {
			JsonArray out = new JsonArray();
			for (JsonObject k : StockService.newestFirst(data.list("checks")))
				if (data.supervised(Store.num(k, "WareHouse"), me) && Store.num(k, "State") == c.getInt("State")
						&& Store.between(Store.str(k, "InsertTime"), c.get("BeginDate"), c.get("EndDate"))) {
					JsonObject r = new JsonObject();
					r.addProperty("ID", Store.num(k, "ID"));
					r.addProperty("WareHouse", Store.num(k, "WareHouse"));
					r.addProperty("WareHouseName", data.whName(Store.num(k, "WareHouse")));
					r.addProperty("InsertTime", Store.str(k, "InsertTime"));
					r.addProperty("State", Store.num(k, "State"));
					r.addProperty("StateName", data.label("CheckStateNames", Store.num(k, "State")));
					out.add(r);
				}
			return new Reply(Reply.json(out));
		}
		case "CheckInventory_GetCheckJson": {
			JsonObject k = check(c, me);
			return new Reply(k == null ? "null" : Reply.json(checkJson(k)));
		}
		case "CheckInventory_Cancel":
		case "CheckInventory_Confirm":
		case "CheckInventory_UnConfirm": {
			JsonObject k = check(c, me);
			if (k == null)
				return new Reply("-1").add("Message", "盘点单不存在");
			int st = Store.num(k, "State"), from = c.method.endsWith("UnConfirm") ? 2 : 1;
			if (st != from)
				return new Reply("-2").add("Message", CHECK_REFUSED);
			checkJson(k); // writes an open sheet's counted quantities into its Items
			k.addProperty("State", c.method.endsWith("Cancel") ? 9 : c.method.endsWith("UnConfirm") ? 8 : 2);
			if (c.method.endsWith("_Confirm")) {
				k.addProperty("ConfirmDate", Store.now());
				k.addProperty("ConfirmUser", s.userName());
				k.addProperty("ConfirmUserName", StockData.staff(s));
			}
			return new Reply("0").add("Message", "操作成功");
		}
		case "CheckInventory_BatCheckByCodeJson":
			return checkScan(c, me);
		case "PutIn_NewPutIn":
			return newPutIn(c, s);
		case "PutIn_BatPutInByCodeJson":
			return putInScan(c, me);
		case "PutIn_ConfirmPutIn":
		case "PutIn_CancelPutIn":
			return putInEnd(c, s);
		case "PutIn_GetPutInJson": {
			JsonObject p = putIn(c, me);
			return new Reply(p == null ? "null" : Reply.json(putInJson(p)));
		}
		case "PutIn_GetPutInCodeLibJson": {
			JsonObject p = putIn(c, me);
			if (p == null)
				return new Reply("null");
			JsonArray out = new JsonArray();
			for (String t : data.tinsOfCodes(p)) {
				JsonObject r = new JsonObject(), prod = data.product(data.productOf(t));
				r.addProperty("产品编码", Store.str(prod, "Code"));
				r.addProperty("产品名称", Store.str(prod, "Name"));
				r.addProperty("箱码", Store.str(data.caseOfTin.get(t), "Code"));
				r.addProperty("物流码", t);
				r.addProperty("批号", data.lotOf(t));
				out.add(r);
			}
			return new Reply(Reply.json(out));
		}
		case "TraceQueryByPieceCodeJson": {
			String code = c.get("PieceCode") == null ? "" : c.get("PieceCode").trim();
			JsonArray h = data.historyOf(code);
			if (h == null)
				return new Reply("-1").add("Message", "未找到该码的追溯信息");
			JsonObject cs = data.cases.containsKey(code) ? data.cases.get(code) : data.caseOfTin.get(code);
			JsonArray out = new JsonArray();
			for (JsonElement e : h) {
				JsonObject r = new JsonObject();
				r.addProperty("时间", Store.str(e.getAsJsonObject(), "Time"));
				r.addProperty("环节", Store.str(e.getAsJsonObject(), "Kind"));
				r.addProperty("描述", data.line(e.getAsJsonObject(), cs));
				out.add(r);
			}
			return new Reply("0").add("Data", Reply.json(out));
		}
		default:
			return null;
		}
	}

	// ---- stock ----

	/** rows(s): ProductName, LotNumber, Quantity_T, PackingName_T, Quantity_P, PackingName_P (all text). */
	private JsonArray stockRows(List<Integer> whs) {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Integer> en : data.stock(whs).entrySet()) {
			int p = Integer.parseInt(en.getKey().split("\t")[0]), n = data.perCase(p), q = en.getValue();
			JsonObject prod = data.product(p), r = new JsonObject();
			r.addProperty("Product", "" + p);
			r.addProperty("ProductName", Store.str(prod, "Name"));
			r.addProperty("LotNumber", en.getKey().split("\t", -1)[1]);
			r.addProperty("Quantity", "" + q);
			r.addProperty("Quantity_T", "" + q / n);
			r.addProperty("PackingName_T", Store.str(prod, "PackingName_T"));
			r.addProperty("Quantity_P", "" + q % n);
			r.addProperty("PackingName_P", Store.str(prod, "PackingName_P"));
			out.add(r);
		}
		return out;
	}

	// ---- stock counts ----

	private boolean allowed() {
		JsonObject st = data.settings();
		return !st.has("CheckAllowed") || st.get("CheckAllowed").getAsBoolean();
	}

	private String refusal() {
		String m = Store.str(data.settings(), "CheckRefusal");
		return m.isEmpty() ? "当前不允许盘点" : m;
	}

	private JsonObject check(Call c, int me) {
		JsonObject k = data.byId("checks", c.getInt("CheckID"));
		return k != null && data.supervised(Store.num(k, "WareHouse"), me) ? k : null;
	}

	private Reply newCheck(Call c, Session s) {
		int me = s.clientId(), wh = c.getInt("WareHouse");
		if (store.warehouse(wh) == null)
			return new Reply("-1").add("Message", "仓库不存在");
		if (!data.supervised(wh, me))
			return new Reply("-2").add("Message", "无权盘点该仓库");
		if (!allowed())
			return new Reply("-3").add("Message", refusal());
		for (JsonElement e : data.list("checks"))
			if (Store.num(e.getAsJsonObject(), "WareHouse") == wh && Store.num(e.getAsJsonObject(), "State") == 1)
				return new Reply("-4").add("Message", "该仓库已有未完成的盘点单（编号" + Store.num(e.getAsJsonObject(), "ID") + "），请先完成或取消");
		int id = store.nextId("check");
		JsonObject k = new JsonObject();
		k.addProperty("ID", id);
		k.addProperty("WareHouse", wh);
		k.addProperty("State", 1);
		k.addProperty("ConfirmDate", StockData.NO_DATE);
		for (String f : new String[] { "ConfirmUser", "ConfirmUserName", "Description", "Remark" })
			k.addProperty(f, "");
		k.addProperty("InsertUser", s.userName());
		k.addProperty("InsertUserName", StockData.staff(s));
		k.addProperty("InsertTime", Store.now());
		JsonArray items = new JsonArray();
		for (Map.Entry<String, Integer> en : data.stock(Collections.singletonList(wh)).entrySet()) {
			JsonObject it = new JsonObject();
			it.addProperty("Product", Integer.parseInt(en.getKey().split("\t")[0]));
			it.addProperty("LotNumber", en.getKey().split("\t", -1)[1]);
			it.addProperty("BookQuantity", en.getValue());
			it.addProperty("ActCheckQuantity", 0);
			items.add(it);
		}
		k.add("Items", items);
		k.add("Counted", new JsonArray());
		data.list("checks").add(k);
		return new Reply("" + id).add("Message", "盘点单已创建");
	}

	/** The CheckInventory entity. An open sheet's ActCheckQuantity is the count of its scanned tins ("Counted"), written back. */
	private JsonObject checkJson(JsonObject k) {
		Map<String, JsonObject> rows = new LinkedHashMap<>();
		for (JsonElement e : Store.array(k, "Items")) {
			JsonObject it = e.getAsJsonObject();
			rows.put(String.format("%06d\t%s", Store.num(it, "Product"), Store.str(it, "LotNumber")), it);
		}
		if (k.has("Counted") && Store.num(k, "State") == 1) {
			for (JsonObject it : rows.values())
				it.addProperty("ActCheckQuantity", 0);
			for (JsonElement t : k.getAsJsonArray("Counted")) {
				String key = data.key(t.getAsString());
				JsonObject it = rows.get(key);
				if (it == null) {
					rows.put(key, it = new JsonObject());
					it.addProperty("Product", data.productOf(t.getAsString()));
					it.addProperty("LotNumber", data.lotOf(t.getAsString()));
					it.addProperty("BookQuantity", 0);
					it.addProperty("ActCheckQuantity", 0);
				}
				it.addProperty("ActCheckQuantity", Store.num(it, "ActCheckQuantity") + 1);
			}
			JsonArray items = new JsonArray();
			for (JsonObject it : rows.values())
				items.add(it);
			k.add("Items", items);
		}
		JsonObject o = StockData.copy(k, StockData.CHECK);
		o.addProperty("StateName", data.label("CheckStateNames", Store.num(k, "State")));
		o.addProperty("WareHouseName", data.whName(Store.num(k, "WareHouse")));
		JsonArray items = new JsonArray();
		for (JsonObject it : rows.values()) {
			int p = Store.num(it, "Product");
			JsonObject r = data.row(p);
			r.addProperty("LotNumber", Store.str(it, "LotNumber"));
			r.addProperty("Remark", Store.str(it, "Remark"));
			data.qty(r, "BookQuantity", p, Store.num(it, "BookQuantity"));
			data.qty(r, "ActCheckQuantity", p, Store.num(it, "ActCheckQuantity"));
			items.add(r);
		}
		o.add("Items", items);
		return o;
	}

	private Reply checkScan(Call c, int me) {
		JsonObject k = check(c, me);
		if (k == null)
			return new Reply("-1").add("Message", "盘点单不存在");
		if (Store.num(k, "State") != 1)
			return new Reply("-1").add("Message", CHECK_REFUSED);
		if (!allowed())
			return new Reply("-1").add("Message", refusal());
		int wh = Store.num(k, "WareHouse");
		if (!k.has("Counted"))
			k.add("Counted", new JsonArray());
		Reply r = data.batch(c.get("Codes"), (code, tins) -> {
			List<String> here = new ArrayList<>();
			for (String t : tins)
				if (data.wh(t) == wh)
					here.add(t);
			if (here.isEmpty())
				return "不符";
			here.removeAll(StockData.strings(k, "Counted"));
			if (here.isEmpty())
				return "重复";
			for (String t : here)
				k.getAsJsonArray("Counted").add(t);
			return here.size();
		});
		checkJson(k);
		return r;
	}

	// ---- put-in ----

	private JsonObject putIn(Call c, int me) {
		JsonObject p = data.byId("putins", c.getInt("PutInID"));
		return p != null && data.supervised(Store.num(p, "WareHouse"), me) ? p : null;
	}

	private Reply newPutIn(Call c, Session s) {
		int wh = c.getInt("WareHouse");
		if (store.warehouse(wh) == null || store.ownerOfWarehouse(wh) != s.clientId())
			return new Reply("-1").add("Message", "只能为本店仓库录入初始库存");
		int id = store.nextId("putin");
		JsonObject p = new JsonObject();
		p.addProperty("ID", id);
		p.addProperty("SheetCode", String.format("PI%06d", id));
		p.addProperty("WareHouse", wh);
		p.addProperty("WareHouseCell", c.getInt("WareHouseCell"));
		p.addProperty("Source", c.getInt("Source"));
		p.addProperty("State", 1);
		p.addProperty("ConfirmTime", StockData.NO_DATE);
		p.addProperty("UnPutInTime", StockData.NO_DATE);
		for (String f : new String[] { "ConfirmUser", "ConfirmUserName", "UnPutInUser", "UnPutInUserName", "Remark" })
			p.addProperty(f, "");
		p.addProperty("InsertUser", s.userName());
		p.addProperty("InsertTime", Store.now());
		p.add("Codes", new JsonArray());
		data.list("putins").add(p);
		return new Reply("" + id).add("Message", "入库单已创建");
	}

	private Reply putInScan(Call c, int me) {
		JsonObject p = putIn(c, me);
		if (p == null)
			return new Reply("-1").add("Message", "入库单不存在");
		if (Store.num(p, "State") != 1)
			return new Reply("-1").add("Message", "入库单已确认，不能继续扫码");
		int product = c.getInt("Product");
		String lot = c.get("LotNumber") == null ? "" : c.get("LotNumber").trim();
		Set<String> onSheets = new java.util.HashSet<>();
		for (JsonElement e : data.list("putins"))
			if (Store.num(e.getAsJsonObject(), "State") == 1)
				onSheets.addAll(data.tinsOfCodes(e.getAsJsonObject()));
		if (!p.has("Codes"))
			p.add("Codes", new JsonArray());
		return data.batch(c.get("Codes"), (code, tins) -> {
			if (product != 0 && data.productOf(tins.get(0)) != product || !lot.isEmpty() && !lot.equals(data.lotOf(tins.get(0))))
				return "不符";
			for (String t : tins)
				if (data.wh(t) != 0 || data.inTransit(t))
					return data.wh(t) != 0 ? "已入库" : "在途";
			for (String t : tins)
				if (onSheets.contains(t))
					return "重复";
			onSheets.addAll(tins);
			p.getAsJsonArray("Codes").add(code);
			return tins.size();
		});
	}

	private Reply putInEnd(Call c, Session s) {
		JsonObject p = putIn(c, s.clientId());
		if (p == null)
			return new Reply("-1").add("Message", "入库单不存在");
		if (Store.num(p, "State") != 1)
			return new Reply("-2").add("Message", "入库单已确认，不能再操作");
		if (c.method.equals("PutIn_CancelPutIn")) {
			data.list("putins").remove(p);
			return new Reply("0").add("Message", "入库单已取消");
		}
		Set<String> tins = data.tinsOfCodes(p);
		if (tins.isEmpty())
			return new Reply("-3").add("Message", "入库单中没有产品，请先扫码");
		for (String t : tins)
			if (data.wh(t) != 0 || data.inTransit(t))
				return new Reply("-4").add("Message", t + " 已在库存中或在途，不能重复入库");
		int wh = Store.num(p, "WareHouse");
		data.move(tins, wh);
		JsonObject e = StockData.ev("入库", Store.str(p, "SheetCode"));
		e.addProperty("WareHouse", wh);
		data.event(tins, e);
		p.addProperty("State", 2);
		p.addProperty("ConfirmTime", Store.now());
		p.addProperty("ConfirmUser", s.userName());
		p.addProperty("ConfirmUserName", StockData.staff(s));
		return new Reply("" + tins.size()).add("Message", "入库成功");
	}

	/** The PutIn entity, Items from its codes. */
	private JsonObject putInJson(JsonObject p) {
		JsonObject o = StockData.copy(p, StockData.PUT_IN);
		o.addProperty("WareHouseName", data.whName(Store.num(p, "WareHouse")));
		Map<Integer, Integer> q = new java.util.TreeMap<>();
		for (String t : data.tinsOfCodes(p))
			q.merge(data.productOf(t), 1, Integer::sum);
		JsonArray items = new JsonArray();
		for (Map.Entry<Integer, Integer> en : q.entrySet()) {
			JsonObject r = data.row(en.getKey()), prod = data.product(en.getKey());
			r.addProperty("Price", Store.dbl(prod, "Price"));
			r.addProperty("Points", Store.dbl(prod, "Points"));
			r.addProperty("Remark", "");
			data.qty(r, "Quantity", en.getKey(), en.getValue());
			items.add(r);
		}
		o.add("Items", items);
		return o;
	}
}
