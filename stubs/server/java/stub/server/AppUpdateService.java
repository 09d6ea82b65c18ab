// Part of the stand-in backend (stub SOAP server): AppUpdateService.asmx (the latest version record).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AppUpdateService implements Handler {
	static final String[] APP_VERSION = { "AppCode", "AppName", "AppAbout", "CurrentVersion", "VersionName", "MiniVersion",
			"PublishDate", "PublishRemark" };
	private final Store store;

	public AppUpdateService(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(Call c, Session s) {
		if (!c.is("AppUpdateService", "GetLastVersionInfoJson"))
			return null;
		for (JsonElement e : Store.array(store.core, "appVersions")) {
			JsonObject v = e.getAsJsonObject();
			if (Store.str(v, "AppCode").equalsIgnoreCase(String.valueOf(c.get("AppCode")).trim())) {
				JsonObject o = Store.pick(v, APP_VERSION);
				o.addProperty("AppDownloadURL", store.baseUrl() + "/files/" + Store.str(v, "Apk"));
				o.addProperty("AppDownloadURL2", "");
				return new Reply(Reply.json(o));
			}
		}
		return new Reply("null");
	}
}
