// Part of the stand-in backend (stub SOAP server): NoticeService.asmx (notices with per-user read
// flags, the user's messages, unread counts).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class NoticeService implements Handler {
	static final String[] NOTICE = { "ID", "Topic", "KeyWord", "Content", "CanComment", "InsertTime", "HasRead", "Atts",
			"ImageGUID", "Abstract", "Author" };
	static final String[] MESSAGE = { "MsgID", "Sender", "SenderRealName", "Content", "IsRead", "SendTime", "KeyType", "KeyValue" };
	private final Store store;

	public NoticeService(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(Call c, Session s) {
		if (!c.service.equals("NoticeService"))
			return null;
		switch (c.method) {
		case "GetMyNoticeListJson": {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : Store.array(store.core, "notices"))
				list.add(notice(e.getAsJsonObject(), s));
			list.sort((a, b) -> Store.str(b, "InsertTime").compareTo(Store.str(a, "InsertTime")));
			return new Reply(Reply.json(list));
		}
		case "GetNoticeByNoticeIDJson": {
			JsonObject n = find("notices", "ID", c.getInt("NoticeID"));
			return new Reply(n == null ? "null" : Reply.json(notice(n, s)));
		}
		case "SetHasRead": {
			JsonObject n = find("notices", "ID", c.getInt("NoticeID"));
			if (n == null)
				return new Reply("-1").add("Message", "公告不存在");
			if (!hasRead(n, s)) {
				if (!n.has("readBy"))
					n.add("readBy", new JsonArray());
				n.getAsJsonArray("readBy").add(s.userName());
			}
			return new Reply("0");
		}
		case "GetMyMessageListJson": {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject m : messages(s)) {
				JsonObject o = Store.pick(m, MESSAGE);
				o.addProperty("IsRead", "Y".equals(Store.str(m, "IsRead")) ? "Y" : "N");
				list.add(o);
			}
			list.sort((a, b) -> Store.str(b, "SendTime").compareTo(Store.str(a, "SendTime")));
			return new Reply(Reply.json(list));
		}
		case "SetMessageRead":
			for (JsonObject m : messages(s))
				if (Store.num(m, "MsgID") == c.getInt("MsgID")) {
					m.addProperty("IsRead", "Y");
					return new Reply("0");
				}
			return new Reply("-1").add("Message", "消息不存在");
		case "GetMyNewAllCount": {
			int notices = 0, messages = 0;
			for (JsonElement e : Store.array(store.core, "notices"))
				if (!hasRead(e.getAsJsonObject(), s))
					notices++;
			for (JsonObject m : messages(s))
				if (!"Y".equals(Store.str(m, "IsRead")))
					messages++;
			return new Reply("0").add("NoticeCount", String.valueOf(notices)).add("MessageCount", String.valueOf(messages));
		}
		default:
			return null;
		}
	}

	/** The Notice keys of a notice record, HasRead for the session's user, Atts at least []. */
	private static JsonObject notice(JsonObject n, Session s) {
		JsonObject o = Store.pick(n, NOTICE);
		o.addProperty("HasRead", hasRead(n, s));
		if (!o.has("Atts"))
			o.add("Atts", new JsonArray());
		return o;
	}

	private static boolean hasRead(JsonObject n, Session s) {
		return Store.array(n, "readBy").contains(new JsonPrimitive(s.userName()));
	}

	/** The session user's messages (core "messages" with Receiver = UserName). */
	private List<JsonObject> messages(Session s) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Store.array(store.core, "messages"))
			if (Store.str(e.getAsJsonObject(), "Receiver").equals(s.userName()))
				out.add(e.getAsJsonObject());
		return out;
	}

	private JsonObject find(String list, String key, int id) {
		for (JsonElement e : Store.array(store.core, list))
			if (Store.num(e.getAsJsonObject(), key) == id)
				return e.getAsJsonObject();
		return null;
	}
}
