// Part of the stand-in backend (stub SOAP server): HTTP on 127.0.0.1, SOAP 1.1 parsing, auth and
// dispatch, and GET /files/<name> (banner images, link pages, the APK).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
	/** Calls answered without a known AuthKey. */
	static final Set<String> OPEN = new HashSet<>(Arrays.asList("ApplyAESEncryptKey", "Login1", "GetLastVersionInfoJson"));
	static final String RELOGIN = "登录已失效，请重新登录";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final List<Handler> handlers;

	private StubServer(int port, Store store) throws IOException {
		this.store = store;
		handlers = Arrays.asList(new UserLoginService(store), new ClientService(store), new RmifService(store),
				new NoticeService(store), new AppUpdateService(store), new StockService(store));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		store.port = http.getAddress().getPort();
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) with freshly loaded seeds. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port, new Store());
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stub server on port " + port, e);
		}
	}

	public int port() {
		return store.port;
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server on " + s.store.baseUrl());
		Thread.currentThread().join();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("GET".equals(method) && path.startsWith("/files/"))
				file(ex, path.substring(7));
			else if ("POST".equals(method) && path.toLowerCase().endsWith(".asmx"))
				soap(ex, path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
			else
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String service) throws IOException {
		Call call;
		try {
			call = parse(service, readAll(ex.getRequestBody()));
		} catch (Exception e) {
			send(ex, 500, "text/xml; charset=utf-8", Reply.fault("bad request: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String xml;
		int status = 200;
		try {
			xml = dispatch(call).toXml(call.namespace, call.method);
		} catch (Exception e) {
			System.err.println("stub server: fault in " + call + ": " + e);
			if (!(e instanceof UnknownMethod))
				e.printStackTrace();
			xml = Reply.fault(e.getMessage() == null ? e.toString() : e.getMessage());
			status = 500;
		}
		send(ex, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Checks the AuthKey and asks the handlers in turn (D1's first, then StockService), one call at a time. */
	Reply dispatch(Call call) throws Exception {
		synchronized (store) {
			store.calls.add(call);
			String key = call.get("AuthKey");
			Session session = key == null ? null : store.sessions.get(key);
			if (session == null && !OPEN.contains(call.method)) {
				Reply r = new Reply("-100").add("Message", RELOGIN);
				if (call.method.equals("Delivery_GetRetailerCountByDelivery"))
					r.add("NeedSignIn", "0").add("SignIn", "0").add("ReturnCount", "0");
				return r;
			}
			for (Handler h : handlers) {
				Reply r = h.handle(call, session);
				if (r != null)
					return r;
			}
			throw new UnknownMethod("unknown method " + call.service + ".asmx/" + call.method);
		}
	}

	static class UnknownMethod extends Exception {
		private static final long serialVersionUID = 1L;

		UnknownMethod(String m) {
			super(m);
		}
	}

	/** The body's first element is the method; its child elements are the params, by local name. */
	static Call parse(String service, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // report by exception only, no stderr noise
		Document doc = b.parse(new ByteArrayInputStream(body));
		Element env = doc.getDocumentElement();
		Element bodyEl = firstChild(env, "Body"), m = bodyEl == null ? null : firstChild(bodyEl, null);
		if (m == null)
			throw new IllegalArgumentException("no SOAP Body element");
		Map<String, String> params = new LinkedHashMap<>();
		for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				params.put(local(n), n.getTextContent());
		return new Call(service, local(m), m.getNamespaceURI(), params);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(local(n))))
				return (Element) n;
		return null;
	}

	private static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst("^.*:", "");
	}

	// ---- GET /files/<name> ----

	private void file(HttpExchange ex, String name) throws IOException {
		byte[] bytes = null;
		String type = "application/octet-stream";
		synchronized (store) {
			File own = new File(new File(store.dir, "files"), name);
			if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
				bytes = null;
			} else if (own.isFile()) {
				bytes = Files.readAllBytes(own.toPath());
				type = Files.probeContentType(own.toPath()) == null ? type : Files.probeContentType(own.toPath());
			} else {
				JsonObject banner = find("banners", "Image", name), page = find("banners", "Page", name),
						app = find("appVersions", "Apk", name);
				if (banner != null || name.toLowerCase().endsWith(".png")) {
					bytes = png(banner != null ? Color.decode(Store.str(banner, "Color")) : new Color(name.hashCode() | 0xFF000000));
					type = "image/png";
				} else if (page != null) {
					bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Reply.esc(Store.str(page, "Title"))
							+ "</title></head><body><h2>" + Reply.esc(Store.str(page, "Title")) + "</h2>" + Store.str(page, "PageHtml")
							+ "</body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else if (app != null) {
					bytes = apk(app);
					type = "application/vnd.android.package-archive";
				}
			}
		}
		if (bytes == null)
			send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, bytes);
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : Store.array(store.core, list))
			if (Store.str(e.getAsJsonObject(), key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	/** A solid-colour 720x300 PNG. */
	static byte[] png(Color c) throws IOException {
		BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** A placeholder APK (a zip of a few KB naming the version); not installable. */
	static byte[] apk(JsonObject app) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("stand-in package " + Store.str(app, "AppCode") + " " + Store.str(app, "VersionName") + " ("
					+ Store.str(app, "CurrentVersion") + ")\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("assets/padding.bin"));
			byte[] pad = new byte[4096];
			for (int i = 0; i < pad.length; i++)
				pad[i] = (byte) (i * 31);
			zip.write(pad);
		}
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
