// Part of the stand-in backend (stub SOAP server): a logged-in user, found by its AuthKey.
package stub.server;

import com.google.gson.JsonObject;

public class Session {
	public final String authKey;
	/** The user's record from seed-core "users" (the live object: changes show at once). */
	public final JsonObject user;

	public Session(String authKey, JsonObject user) {
		this.authKey = authKey;
		this.user = user;
	}

	/** The user's own client (CMClient ID). */
	public int clientId() {
		return user.get("ClientID").getAsInt();
	}

	public String userName() {
		return user.get("UserName").getAsString();
	}
}
