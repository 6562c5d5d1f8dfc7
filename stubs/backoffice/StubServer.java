package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the back-office server that the app talks to: a small HTTP server on loopback that
 * answers the SOAP operations of webservicesalesuppda.asmx and GestechMobileAPI.asmx from the data
 * set in stubs/data (see DataSet), applying every change an operation stands for. Operations are
 * registered by the *Operations classes beside this one. Run it alone with
 * {@code java backoffice.StubServer [port]}.
 */
public class StubServer {

	/** One SOAP operation: the request's parameters in, the text of its Result element out. */
	public interface Operation {
		String call(Map<String, String> params) throws Exception;
	}

	/** A handler for a plain (non-SOAP) path: the request body in, the reply out. */
	public interface Page {
		Reply call(HttpExchange exchange, String body) throws Exception;
	}

	public static class Reply {
		final int status;
		final String contentType, body, location;

		public Reply(int status, String contentType, String body, String location) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
			this.location = location;
		}
	}

	/** The virtual folder the back office is served under: the app's joins "/webservices/..." then never begin the path with "//". */
	public static final String FOLDER = "gestech/";

	public final DataSet data;
	private final HttpServer server;
	private final Map<String, Operation> operations = new HashMap<>();
	private final Map<String, Page> pages = new HashMap<>();
	private final Set<String> raw = new HashSet<>();

	public StubServer(int port, DataSet data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		LoadOperations.register(this);
		TripOperations.register(this);
		StopOperations.register(this);
		ConferenteOperations.register(this);
		MaterialOperations.register(this);
		DeliveryOperations.register(this);
		StockOperations.register(this);
	}

	public void register(String operation, Operation op) {
		operations.put(operation, op);
	}

	/** Registers an operation whose result goes out as markup, unescaped (for callers that read the raw reply). */
	public void registerRaw(String operation, Operation op) {
		register(operation, op);
		raw.add(operation);
	}

	/** Registers a plain page by its path, lower case, without the leading slash. */
	public void page(String path, Page page) {
		pages.put(path.toLowerCase(), page);
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The domain to keep in the app's preferences: the app joins paths to it with and without a slash. */
	public String domain() {
		return "http://127.0.0.1:" + port() + "/" + FOLDER;
	}

	/** The usual reply of the mobile API: an error code (the record count on success), a message and a checksum. */
	public static String result(int error, String message, int cs) {
		return "<Error>" + error + "</Error><Message>" + message + "</Message><Cs>" + cs + "</Cs>";
	}

	/** Escapes a value for the XML the app parses. */
	public static String xml(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/").substring(1).toLowerCase();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean served = path.startsWith(FOLDER);
			Page page = served ? pages.get(path.substring(FOLDER.length())) : null;
			if (page != null) {
				reply = page.call(exchange, body);
			} else if (served && path.endsWith(".asmx") && body.contains("Envelope")) {
				reply = soap(body);
			} else {
				reply = new Reply(404, "text/plain", "Not found", null);
			}
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e), null);
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		if (reply.location != null)
			exchange.getResponseHeaders().set("Location", reply.location);
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply soap(String body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		org.w3c.dom.Document doc = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		Element soapBody = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
		Element call = firstElement(soapBody);
		String name = call.getLocalName();
		Map<String, String> params = new LinkedHashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				params.put(n.getLocalName(), n.getTextContent());
		Operation op = operations.get(name);
		if (op == null)
			return new Reply(500, "text/xml; charset=utf-8", fault("Unknown operation " + name), null);
		String result = op.call(params);
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + name + "Result>"
				+ (raw.contains(name) ? result : xml(result)) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
		return new Reply(200, "text/xml; charset=utf-8", envelope, null);
	}

	private static String fault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(text)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	private static Element firstElement(Node parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i) instanceof Element)
				return (Element) children.item(i);
		return null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8780);
		StubServer stub = new StubServer(port, DataSet.load()).start();
		System.out.println("Back-office stand-in on " + stub.domain());
	}
}
