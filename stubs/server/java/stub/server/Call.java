// Part of the stand-in backend (stub SOAP server): one parsed SOAP request.
package stub.server;

import java.util.Collections;
import java.util.Map;

public class Call {
	/** Service file name without .asmx, e.g. "EBMIFService". */
	public final String service;
	/** Local name of the body element, e.g. "Login1". */
	public final String method;
	/** Namespace of the body element (echoed in the reply). */
	public final String namespace;
	/** Parameters by local name, with their text content. */
	public final Map<String, String> params;

	public Call(String service, String method, String namespace, Map<String, String> params) {
		this.service = service;
		this.method = method;
		this.namespace = namespace == null ? "" : namespace;
		this.params = Collections.unmodifiableMap(params);
	}

	/** The parameter's text, null if absent. */
	public String get(String name) {
		return params.get(name);
	}

	/** The parameter as int (trimmed); 0 when absent or blank. */
	public int getInt(String name) {
		String v = get(name);
		return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	/** True when this call is service.method. */
	public boolean is(String service, String method) {
		return this.service.equals(service) && this.method.equals(method);
	}

	@Override
	public String toString() {
		return service + "." + method + params;
	}
}
