// Part of the stand-in backend (stub SOAP server): the goods calls of EBMIFService.asmx — deliveries
// (lists, detail, load/depart/sign, code scans, send/return without order), purchase orders; stock,
// stock counts, put-in and trace are passed on to StockSheets. Data: seed-stock.json (StockData).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StockService implements Handler {
	static final String STATE_REFUSED = "发货单当前状态不允许此操作";
	private final Store store;

	public StockService(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(Call c, Session s) {
		if (s == null || !c.service.equals("EBMIFService"))
			return null;
		StockData data = new StockData(store);
		int me = s.clientId();
		switch (c.method) {
		case "Delivery_GetNeedSignInJson":
			return list(data, me, 1011, c);
		case "Delivery_GetPreparingJson":
			return list(data, me, 1012, c);
		case "Delivery_GetLoadingJson":
			return list(data, me, 1029, c);
		case "Delivery_GetDepartingJson":
			return list(data, me, 1013, c);
		case "Delivery_GetTotalDeliveryListJson":
			return list(data, me, 1022, c);
		case "Delivery_GetSignInJson":
			return list(data, me, 1023, c);
		case "Delivery_GetHeadPreparingJson":
			return list(data, me, 1024, c);
		case "Delivery_GetDeliveryListByStateJson":
			return list(data, me, 1025, c);
		case "Delivery_GetDeliveryListByClassifyStateJson":
			return list(data, me, 1026, c);
		case "Delivery_GetRetailerCountByDelivery":
			return new Reply("0").add("NeedSignIn", "" + count(data, me, 1011)).add("SignIn", "" + count(data, me, 1023))
					.add("ReturnCount", "" + count(data, me, 1024));
		case "Delivery_GetDeliveryJson": {
			JsonObject d = data.byId("deliveries", c.getInt("DeliveryID"));
			return new Reply(d == null || !involved(d, me) ? "null" : Reply.json(data.delivery(d)));
		}
		case "Delivery_Loading":
		case "Delivery_Depart":
		case "Delivery_SignAll":
			return action(data, c, s);
		case "Delivery_BatLoadingByCodeJson":
		case "Delivery_BatSignInByCodeJson":
			return scan(data, c, me);
		case "Delivery_LoadingNoOrder":
			return noOrder(data, c, s);
		case "Order_GetOrderListByStateJson": {
			int cid = c.getInt("ClientID") == 0 ? me : c.getInt("ClientID");
			JsonArray out = new JsonArray();
			for (JsonObject o : newestFirst(data.list("orders")))
				if ((Store.num(o, "Client") == cid || Store.num(o, "Supplier") == cid) && Store.num(o, "State") == c.getInt("State")
						&& Store.between(Store.str(o, "SubmitTime"), c.get("BeginDate"), c.get("EndDate")))
					out.add(data.order(o));
			return new Reply(Reply.json(out));
		}
		case "Order_GetOrderJson": {
			JsonObject o = data.byId("orders", c.getInt("OrderID"));
			return new Reply(o == null || Store.num(o, "Client") != me && Store.num(o, "Supplier") != me ? "null" : Reply.json(data.order(o)));
		}
		default:
			return new StockSheets(data).handle(c, s);
		}
	}

	static boolean involved(JsonObject d, int me) {
		return Store.num(d, "Supplier") == me || Store.num(d, "Client") == me;
	}

	/** The shipping side: the supplier, or for a return (Classify 2) also the receiving client, who scans it on the member's behalf. */
	static boolean shipper(JsonObject d, int me) {
		return Store.num(d, "Supplier") == me || Store.num(d, "Classify") == 2 && Store.num(d, "Client") == me;
	}

	static List<JsonObject> newestFirst(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : a)
			out.add(e.getAsJsonObject());
		out.sort((x, y) -> Store.num(y, "ID") - Store.num(x, "ID"));
		return out;
	}

	/** Whether delivery d belongs in list code for client me (1025/1026 read State, Classify, ClientID and the dates from c). */
	private static boolean in(JsonObject d, int me, int code, Call c) {
		int st = Store.num(d, "State"), sup = Store.num(d, "Supplier"), cli = Store.num(d, "Client");
		switch (code) {
		case 1011: return cli == me && st == 3;
		case 1012: return sup == me && st == 1;
		case 1029: return sup == me && st == 2;
		case 1013: return sup == me && st == 3;
		case 1022: return (sup == me || cli == me) && st != 9;
		case 1023: return cli == me && st == 4;
		case 1024: return Store.num(d, "Classify") == 2 && (sup == me || cli == me) && st >= 1 && st <= 3;
		}
		int cid = c.getInt("ClientID") == 0 ? me : c.getInt("ClientID"), want = c.getInt("State");
		if (!Store.between(Store.str(d, "InsertTime"), c.get("BeginDate"), c.get("EndDate")))
			return false;
		if (code == 1025)
			return want > 10 ? sup == cid && st == want - 10 : cli == cid && st == want;
		int classify = c.getInt("Classify") == 0 ? 2 : c.getInt("Classify");
		return Store.num(d, "Classify") == classify && st == want && (sup == cid || cli == cid);
	}

	private static Reply list(StockData data, int me, int code, Call c) {
		JsonArray out = new JsonArray();
		for (JsonObject d : newestFirst(data.list("deliveries")))
			if (in(d, me, code, c))
				out.add(data.delivery(d));
		return new Reply(Reply.json(out));
	}

	private static int count(StockData data, int me, int code) {
		int n = 0;
		for (JsonElement d : data.list("deliveries"))
			if (in(d.getAsJsonObject(), me, code, null))
				n++;
		return n;
	}

	private static Reply refuse(String msg) {
		return new Reply("-1").add("Message", msg);
	}

	/** 1017 Loading (1→2), 1018 Depart (1 or 2→3: the goods leave the supplier's warehouse), 1020 SignAll (3→4: they enter the client's). */
	private Reply action(StockData data, Call c, Session s) {
		JsonObject d = data.byId("deliveries", c.getInt("DeliveryID"));
		int me = s.clientId(), st = d == null ? 0 : Store.num(d, "State");
		if (d == null)
			return refuse("发货单不存在");
		String now = Store.now();
		switch (c.method) {
		case "Delivery_Loading":
		case "Delivery_Depart": {
			if (!shipper(d, me))
				return new Reply("-2").add("Message", "该发货单不是本店发出的，不能操作");
			boolean depart = c.method.equals("Delivery_Depart");
			if (st != 1 && !(depart && st == 2))
				return new Reply("-3").add("Message", STATE_REFUSED);
			if (st == 1) {
				String err = load(data, d);
				if (err != null)
					return new Reply("-4").add("Message", err);
				d.addProperty("State", 2);
				d.addProperty("LoadingTime", now);
			}
			if (depart) {
				d.addProperty("State", 3);
				d.addProperty("DepartTime", now);
				JsonObject e = StockData.ev("发货", Store.str(d, "SheetCode"));
				e.addProperty("From", Store.num(d, "SupplierWareHouse"));
				e.addProperty("To", Store.num(d, "ClientWareHouse"));
				data.event(data.tinsOfCodes(d), e);
				data.depart(data.tinsOfCodes(d), Store.num(d, "ID"));
				JsonObject member = store.client(Store.num(d, "Client"));
				if (Store.num(d, "Classify") == 1 && member != null && Store.num(member, "Supplier") == me)
					member.addProperty("LastProductDate", now);
			}
			return new Reply("0").add("Message", "操作成功");
		}
		default: {
			if (Store.num(d, "Client") != me)
				return new Reply("-2").add("Message", "该发货单不是发给本店的，不能签收");
			if (st != 3)
				return new Reply("-3").add("Message", STATE_REFUSED);
			Set<String> signed = StockData.strings(d, "Signed"), rest = data.tinsOfCodes(d);
			rest.removeAll(signed);
			sign(data, d, rest);
			if (rest.isEmpty() && Store.array(d, "Codes").size() == 0)
				for (JsonElement it : Store.array(d, "Items"))
					it.getAsJsonObject().addProperty("SignInQuantity", Store.num(it.getAsJsonObject(), "DeliveryQuantity"));
			d.addProperty("State", 4);
			d.addProperty("ActArriveTime", now);
			data.recompute(d);
			return new Reply("0").add("Message", "签收成功");
		}
		}
	}

	/** Signs tins of delivery d: they enter the client's warehouse. */
	private static void sign(StockData data, JsonObject d, Set<String> tins) {
		if (tins.isEmpty())
			return;
		data.move(tins, Store.num(d, "ClientWareHouse"));
		JsonObject e = StockData.ev("签收", Store.str(d, "SheetCode"));
		e.addProperty("WareHouse", Store.num(d, "ClientWareHouse"));
		data.event(tins, e);
		Set<String> all = StockData.strings(d, "Signed");
		all.addAll(tins);
		d.add("Signed", StockData.array(all));
	}

	/** Loading without scanned codes: picks the planned quantities from the supplier's warehouse (whole cases first). Null when done. */
	private static String load(StockData data, JsonObject d) {
		if (Store.array(d, "Codes").size() > 0)
			return null;
		if (Store.array(d, "Items").size() == 0)
			return "发货单中没有产品，请先扫码装车";
		int wh = Store.num(d, "SupplierWareHouse");
		Set<String> taken = data.reservedTins();
		List<String> codes = new ArrayList<>();
		for (JsonElement e : Store.array(d, "Items")) {
			int p = Store.num(e.getAsJsonObject(), "Product"), need = Store.num(e.getAsJsonObject(), "DeliveryQuantity");
			for (JsonElement ce : data.list("codes")) {
				JsonObject cs = ce.getAsJsonObject();
				List<String> t = data.tinsOf(Store.str(cs, "Code"));
				if (Store.num(cs, "Product") != p || need < t.size() || !free(data, t, wh, taken))
					continue;
				codes.add(Store.str(cs, "Code"));
				taken.addAll(t);
				need -= t.size();
			}
			for (int pass = 0; pass < 2 && need > 0; pass++) // loose tins first, then opening a case
				for (JsonElement ce : data.list("codes")) {
					JsonObject cs = ce.getAsJsonObject();
					List<String> t = data.tinsOf(Store.str(cs, "Code"));
					if (Store.num(cs, "Product") != p || (pass == 0) == free(data, t, wh, taken))
						continue;
					for (String tin : t)
						if (need > 0 && data.wh(tin) == wh && !taken.contains(tin)) {
							codes.add(tin);
							taken.add(tin);
							need--;
						}
				}
			if (need > 0)
				return "库存不足：" + Store.str(data.product(p), "Name") + " 还差" + need + Store.str(data.product(p), "PackingName_P");
		}
		d.add("Codes", StockData.array(codes));
		data.recompute(d);
		return null;
	}

	private static boolean free(StockData data, List<String> tins, int wh, Set<String> taken) {
		for (String t : tins)
			if (data.wh(t) != wh || taken.contains(t))
				return false;
		return true;
	}

	/** 1016 loading scan (codes from the supplier's stock) and 1015 sign-in scan (codes of this delivery). */
	private Reply scan(StockData data, Call c, int me) {
		JsonObject d = data.byId("deliveries", c.getInt("DeliveryID"));
		if (d == null)
			return refuse("发货单不存在");
		int st = Store.num(d, "State");
		if (c.method.equals("Delivery_BatLoadingByCodeJson")) {
			if (!shipper(d, me))
				return refuse("该发货单不是本店发出的，不能扫码发货");
			if (st != 1 && st != 2)
				return refuse(STATE_REFUSED);
			int wh = Store.num(d, "SupplierWareHouse");
			Set<String> taken = data.reservedTins();
			if (!d.has("Codes"))
				d.add("Codes", new JsonArray());
			Reply r = data.batch(c.get("Codes"), (code, tins) -> {
				for (String t : tins)
					if (taken.contains(t))
						return "重复";
				int here = 0;
				for (String t : tins)
					here += data.wh(t) == wh ? 1 : 0;
				if (here == 0)
					return "无库存";
				if (here < tins.size())
					return "已拆箱";
				d.getAsJsonArray("Codes").add(code);
				taken.addAll(tins);
				return tins.size();
			});
			data.recompute(d);
			return r;
		}
		if (Store.num(d, "Client") != me)
			return refuse("该发货单不是发给本店的，不能签收");
		if (st != 3)
			return refuse(STATE_REFUSED);
		Set<String> mine = data.tinsOfCodes(d);
		Reply r = data.batch(c.get("Codes"), (code, tins) -> {
			List<String> in = new ArrayList<>();
			for (String t : tins)
				if (mine.contains(t))
					in.add(t);
			if (in.isEmpty())
				return "不符";
			in.removeAll(StockData.strings(d, "Signed"));
			if (in.isEmpty())
				return "重复";
			sign(data, d, new java.util.LinkedHashSet<>(in));
			return in.size();
		});
		if (!mine.isEmpty() && StockData.strings(d, "Signed").containsAll(mine)) {
			d.addProperty("State", 4);
			d.addProperty("ActArriveTime", Store.now());
		}
		data.recompute(d);
		return r;
	}

	/** 1019: a delivery without order, Classify 1 (own client sends to a member) or 2 (a member returns to the own client). */
	private Reply noOrder(StockData data, Call c, Session s) {
		int me = s.clientId(), classify = c.getInt("Classify"), sup = c.getInt("Supplier"), cli = c.getInt("Client");
		int swh = c.getInt("SupplierWarehouse"), cwh = c.getInt("ClientWarehouse");
		int member = classify == 1 ? cli : sup;
		if (classify != 1 && classify != 2)
			return refuse("单据类别无效");
		if ((classify == 1 ? sup : cli) != me || store.client(member) == null || Store.num(store.client(member), "Supplier") != me)
			return new Reply("-2").add("Message", "只能为本店会员代发货或退货");
		if (store.ownerOfWarehouse(swh) != sup || store.ownerOfWarehouse(cwh) != cli)
			return new Reply("-3").add("Message", "仓库与客户不符");
		int id = store.nextId("delivery");
		String now = Store.now(), pre = c.get("PreArrivalDate") == null ? "" : c.get("PreArrivalDate").trim();
		JsonObject d = new JsonObject();
		d.addProperty("ID", id);
		d.addProperty("SheetCode", (classify == 1 ? "FH" : "TH") + String.format("%06d", id));
		d.addProperty("Supplier", sup);
		d.addProperty("Client", cli);
		d.addProperty("SupplierWareHouse", swh);
		d.addProperty("ClientWareHouse", cwh);
		d.addProperty("Classify", classify);
		d.addProperty("PrepareMode", 2);
		d.addProperty("State", 1);
		d.addProperty("OrderID", 0);
		d.addProperty("PreArrivalDate", pre.length() >= 10 ? (pre.length() == 10 ? pre + " 00:00:00" : pre) : now);
		for (String k : new String[] { "LoadingTime", "DepartTime", "ActArriveTime" })
			d.addProperty(k, StockData.NO_DATE);
		d.addProperty("InsertTime", now);
		d.addProperty("Remark", "");
		d.addProperty("OtherInfo", "");
		d.addProperty("InsertUser", s.userName());
		d.addProperty("InsertUserName", StockData.staff(s));
		d.add("Codes", new JsonArray());
		d.add("Signed", new JsonArray());
		d.add("Items", new JsonArray());
		data.list("deliveries").add(d);
		return new Reply("" + id).add("Message", "操作成功");
	}
}
