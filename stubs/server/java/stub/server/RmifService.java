// Part of the stand-in backend (stub SOAP server): RMIFService.asmx (points totals and history,
// rewards, the about text, home banners).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RmifService implements Handler {
	private final Store store;

	public RmifService(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(Call c, Session s) {
		if (!c.service.equals("RMIFService"))
			return null;
		switch (c.method) {
		case "GetRetailerTotalAccountChangeDetailList": {
			int client = c.getInt("ClientID");
			if (store.client(client) == null)
				return new Reply("-1").add("Message", "客户不存在");
			double gained = 0, spent = 0, month = 0;
			for (JsonObject r : records(store, client)) {
				double p = Store.dbl(r, "Points");
				if (p >= 0)
					gained += p;
				else
					spent -= p;
				if (p > 0 && Store.thisMonth(Store.str(r, "InsertTime")))
					month += p;
			}
			return new Reply("0").add("Balance", Store.text(gained - spent)).add("AccumulationPoints", Store.text(gained))
					.add("TotalExchangePoints", Store.text(spent)).add("ThisMonthPoints", Store.text(month));
		}
		case "GetRetailerAccountChangeDetailListJson": {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject r : records(store, c.getInt("ClientID")))
				if (Store.between(Store.str(r, "InsertTime"), c.get("BeginDate"), c.get("EndDate"))) {
					JsonObject row = new JsonObject();
					row.addProperty("Points", Store.text(Store.dbl(r, "Points")));
					row.addProperty("ChangeTypeName", Store.str(r, "ChangeTypeName"));
					row.addProperty("InsertTime", Store.str(r, "InsertTime"));
					row.addProperty("Remark", Store.str(r, "Remark"));
					rows.add(row);
				}
			rows.sort((a, b) -> Store.str(b, "InsertTime").compareTo(Store.str(a, "InsertTime")));
			return new Reply(Reply.json(rows));
		}
		case "GetRetailerHomePageJson": {
			// Month: 0 = this month, n = n months back. One row per ClassifyName, summed.
			String month = LocalDate.now().minusMonths(Math.max(0, c.getInt("Month"))).toString().substring(0, 7);
			Map<String, double[]> sums = new LinkedHashMap<>();
			for (JsonElement e : Store.array(store.core, "rewards")) {
				JsonObject r = e.getAsJsonObject();
				if (Store.num(r, "Retailer") != c.getInt("Retailer") || !Store.str(r, "Date").startsWith(month))
					continue;
				double[] sum = sums.computeIfAbsent(Store.str(r, "ClassifyName"), k -> new double[2]);
				sum[0] += Store.num(r, "Quantity");
				sum[1] += Store.dbl(r, "ItemValue");
			}
			JsonArray rows = new JsonArray();
			for (Map.Entry<String, double[]> en : sums.entrySet()) {
				JsonObject row = new JsonObject();
				row.addProperty("ClassifyName", en.getKey());
				row.addProperty("Quantity", String.valueOf((long) en.getValue()[0]));
				row.addProperty("ItemValue", String.format("%.2f", en.getValue()[1]));
				rows.add(row);
			}
			return new Reply(Reply.json(rows));
		}
		case "GetAppAboutInfo":
			return new Reply(Store.str(store.core, "about"));
		case "GetAdvertisementListJson": {
			JsonArray ads = new JsonArray();
			for (JsonElement e : Store.array(store.core, "banners")) {
				JsonObject b = e.getAsJsonObject(), ad = new JsonObject();
				String url = Store.str(b, "URL");
				if (!Store.str(b, "Page").isEmpty())
					url = store.baseUrl() + "/files/" + Store.str(b, "Page");
				ad.addProperty("URL", url);
				ad.addProperty("ImageURL", store.baseUrl() + "/files/" + Store.str(b, "Image"));
				ad.addProperty("NoticeID", Store.num(b, "NoticeID"));
				ads.add(ad);
			}
			return new Reply(Reply.json(ads));
		}
		default:
			return null;
		}
	}

	/** The point records (core "points") of a client. */
	static List<JsonObject> records(Store store, int client) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Store.array(store.core, "points"))
			if (Store.num(e.getAsJsonObject(), "ClientID") == client)
				out.add(e.getAsJsonObject());
		return out;
	}

	static boolean hasPoints(Store store, int client) {
		return !records(store, client).isEmpty();
	}

	/** The sum of a client's point records. */
	static double balance(Store store, int client) {
		double sum = 0;
		for (JsonObject r : records(store, client))
			sum += Store.dbl(r, "Points");
		return sum;
	}
}
