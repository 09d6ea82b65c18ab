// Part of the stand-in backend (stub SOAP server): a reply's properties, P0 first, in order.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Reply {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	final List<String[]> props = new ArrayList<>();

	/** result is P0 (the {Method}Result element). */
	public Reply(String result) {
		props.add(new String[] { null, result });
	}

	/** The next property, after those added before. */
	public Reply add(String name, String value) {
		props.add(new String[] { name, value });
		return this;
	}

	/** JSON text of o (Gson; nulls not serialized; null gives "null"). */
	public static String json(Object o) {
		return GSON.toJson(o);
	}

	/** P0. */
	public String result() {
		return props.get(0)[1];
	}

	/** The named property's value, null if absent. */
	public String get(String name) {
		for (String[] p : props)
			if (name.equals(p[0]))
				return p[1];
		return null;
	}

	/** The SOAP 1.1 envelope of this reply to method in namespace ns. */
	public String toXml(String ns, String method) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">")
				.append("<soap:Body><").append(method).append("Response xmlns=\"").append(esc(ns).replace("\"", "&quot;")).append("\">");
		for (String[] p : props) {
			String name = p[0] == null ? method + "Result" : p[0];
			sb.append('<').append(name).append('>').append(esc(p[1] == null ? "" : p[1])).append("</").append(name).append('>');
		}
		return sb.append("</").append(method).append("Response></soap:Body></soap:Envelope>").toString();
	}

	/** A SOAP 1.1 fault envelope. */
	public static String fault(String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\r': sb.append("&#13;"); break;
			default:
				if (c < 0x20 && c != '\n' && c != '\t')
					break; // not allowed in XML 1.0
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
