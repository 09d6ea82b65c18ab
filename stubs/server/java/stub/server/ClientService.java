// Part of the stand-in backend (stub SOAP server): the client calls of EBMIFService.asmx (a client's
// info, the downstream members: all, added this month, active this month).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ClientService implements Handler {
	static final String[] CM_CLIENT = { "ID", "ClientType", "ClientCode", "FullName", "ShortName", "OfficialCity",
			"OrganizeCity", "TeleNum", "Address", "PostCode", "ActiveFlag", "Supplier", "WareHouses", "Points", "LastProductDate" };
	static final String[] WARE_HOUSE = { "ID", "Code", "Name", "TeleNum", "Address", "Keeper", "Mobile" };
	private final Store store;

	public ClientService(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(Call c, Session s) {
		if (!c.service.equals("EBMIFService"))
			return null;
		switch (c.method) {
		case "Client_GetClientInfoJson": {
			JsonObject client = store.client(c.getInt("ClientID"));
			return new Reply(client == null ? "null" : Reply.json(cmClient(store, client)));
		}
		case "Client_GetDownStreamClientsJson":
			return new Reply(Reply.json(downstream(s, 0)));
		case "Client_GetDownAddMonthClientsJson":
			return new Reply(Reply.json(downstream(s, 1)));
		case "Client_GetDownActiveClientsJson":
			return new Reply(Reply.json(downstream(s, 2)));
		default:
			return null;
		}
	}

	/** The session client's members (Supplier = own client); filter 1: CreateDate this month, 2: LastProductDate this month. */
	private JsonArray downstream(Session s, int filter) {
		JsonArray out = new JsonArray();
		for (JsonElement e : Store.array(store.core, "clients")) {
			JsonObject c = e.getAsJsonObject();
			if (Store.num(c, "Supplier") != s.clientId())
				continue;
			if (filter == 1 && !Store.thisMonth(Store.str(c, "CreateDate")) || filter == 2 && !Store.thisMonth(Store.str(c, "LastProductDate")))
				continue;
			out.add(cmClient(store, c));
		}
		return out;
	}

	/** The CMClient keys of a client record (full WareHouse objects; Points from its point records when it has any). */
	static JsonObject cmClient(Store store, JsonObject client) {
		JsonObject o = Store.pick(client, CM_CLIENT);
		JsonArray whs = new JsonArray();
		for (JsonElement w : Store.array(client, "WareHouses"))
			whs.add(Store.pick(w.getAsJsonObject(), WARE_HOUSE));
		o.add("WareHouses", whs);
		int id = Store.num(client, "ID");
		if (RmifService.hasPoints(store, id))
			o.addProperty("Points", Store.number(RmifService.balance(store, id)));
		if (!o.has("LastProductDate"))
			o.addProperty("LastProductDate", "1900-01-01");
		return o;
	}
}
