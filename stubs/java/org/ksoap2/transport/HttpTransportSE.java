// Stand-in for ksoap2's HttpTransportSE: a SOAP 1.1 call over HttpURLConnection (so the JVM's
// http.proxyHost/http.proxyPort apply). Writes bodyOut as the request element in its namespace with
// one text child per property, and reads the reply's first Body element into bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Never read in this stub; in ksoap2, setting it keeps the requestDump and responseDump texts.
	 */
	public boolean debug;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = createRequest(envelope);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Connection", "close");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();
			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] reply = is == null ? new byte[0] : readAll(is);
			if (status >= 400) {
				// .NET answers a fault with status 500: report it as a SoapFault when the body is one.
				if (status == 500) {
					try {
						parseResponse(envelope, reply);
					} catch (SoapFault f) {
						throw f;
					} catch (Exception ignored) {
					}
				}
				// A plain IOException in this stub; ksoap2 throws HttpResponseException here,
				// which also carries the status code.
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			parseResponse(envelope, reply);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] createRequest(SoapEnvelope envelope) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV)
				.append("\"><soap:Body>");
		// Only bodyOut's name, namespace and property values are written; the envelope's dotNet
		// and encodingStyle fields play no part here, unlike in ksoap2.
		SoapObject body = (SoapObject) envelope.bodyOut;
		if (body != null) {
			sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
			for (int i = 0; i < body.getPropertyCount(); i++) {
				String name = body.getPropertyName(i);
				Object value = body.getProperty(i);
				if (value == null)
					sb.append('<').append(name).append(" xsi:nil=\"true\" />");
				else
					sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
			sb.append("</").append(body.getName()).append('>');
		}
		return sb.append("</soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void parseResponse(SoapEnvelope envelope, byte[] reply) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(new ByteArrayInputStream(reply), null);
		while (!(p.next() == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("no SOAP Body in the reply");
		}
		SoapObject body = null;
		if (p.nextTag() == XmlPullParser.START_TAG) {
			body = new SoapObject(p.getNamespace(), p.getName());
			readElement(p, body);
		}
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			// read to the end, so that a malformed tail is reported too
		}
		if (body != null && "Fault".equals(body.getName()) && ENV.equals(body.getNamespace()))
			throw new SoapFault(childText(body, "faultcode"), childText(body, "faultstring"));
		envelope.bodyIn = body;
	}

	/** Reads the element the parser is on into `into`: a text-only element gives its text, others `into`. */
	private static Object readElement(XmlPullParser p, SoapObject into) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		boolean children = false;
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				children = true;
				String name = p.getName();
				into.addProperty(name, readElement(p, new SoapObject(p.getNamespace(), "anyType")));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the reply");
			}
		}
		// A text-only element comes back as a String in this stub, where ksoap2 gives a
		// SoapPrimitive.
		return children || text.length() == 0 ? into : text.toString();
	}

	private static String childText(SoapObject o, String name) {
		try {
			return o.getPropertyAsString(name);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}
}
