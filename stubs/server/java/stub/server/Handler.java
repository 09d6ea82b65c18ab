// Part of the stand-in backend (stub SOAP server): one service's calls.
package stub.server;

public interface Handler {
	/** The reply to the call, or null when the call is not this handler's. session is null for calls without AuthKey. */
	Reply handle(Call call, Session session) throws Exception;
}
