package backoffice;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The back-office stand-in's operations for sign-in, licence refusals, the data load and the communication log.
 * Stands in for: Get_Data_WithFileName and Mobile_InsertCommunicationLog (webservicesalesuppda.asmx),
 * GetOperatorDataByToken (GestechMobileAPI.asmx), the web sign-in page transport/index.aspx, and the
 * LicenciamentoService's CheckDeviceV100 / CheckTokenV100, which always refuse.
 * The data load answers for the signed-in operator (vendedor = the operator's CODE, or the name typed at
 * the sign-in page) from OPERATORS, CONFIGURATIONS, DRIVERS (CODE = the operator's CODE), LOGISTIC_BASE,
 * CARS and TRANSPORTS (the driver's or checker's own); every column of the last five is sent under its
 * own name, so those files hold the app's table columns only.
 */
class LoadOperations {

	static final String REFUSED = "Dispositivo nao autorizado: licenca sem validacao";

	static void register(StubServer server) {
		DataSet data = server.data;
		server.registerRaw("Get_Data_WithFileName", p -> load(data, p.get("filename"), p.get("vendedor")));
		server.register("Mobile_InsertCommunicationLog", p -> {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("OPERATION", p.get("operation"));
			row.put("SELLER_CODE", p.get("sellerCode"));
			row.put("ID_TERMINAL", p.get("idTerminal"));
			row.put("VERSION_APP", p.get("versionApp"));
			data.insert("COMMUNICATION_LOG", row);
			return StubServer.result(0, "OK", 0);
		});
		server.register("GetOperatorDataByToken", p -> {
			Map<String, String> token = data.find("TOKENS", "TOKEN", p.get("token"));
			Map<String, String> op = token == null ? null : data.find("OPERATORS", "OP_ID", token.get("OP_ID"));
			if (op == null)
				return StubServer.result(-1, "Token invalido", 0);
			return "<OP_ID>" + op.get("OP_ID") + "</OP_ID><CODE>" + StubServer.xml(op.get("CODE")) + "</CODE><STORE>"
					+ StubServer.xml(op.get("STORE")) + "</STORE><PASSEXPIRESIN>" + op.get("PASSEXPIRESIN") + "</PASSEXPIRESIN>";
		});
		server.page("transport/index.aspx", (exchange, body) -> {
			String query = exchange.getRequestURI().getRawQuery();
			String user = field(body.isEmpty() ? query : body, "username");
			Map<String, String> op = operator(data, user);
			if (op == null)
				return new StubServer.Reply(200, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
						+ (user == null ? "" : "<p>Utilizador desconhecido</p>")
						+ "<input name=\"username\"/><button type=\"submit\">Entrar</button></form></body></html>", null);
			Map<String, String> token = new LinkedHashMap<>();
			token.put("TOKEN", UUID.randomUUID().toString().replace("-", ""));
			token.put("OP_ID", op.get("OP_ID"));
			data.insert("TOKENS", token);
			String location = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + StubServer.FOLDER + "Dados.aspx?token=" + token.get("TOKEN");
			return new StubServer.Reply(302, "text/html; charset=utf-8", "", location);
		});
		server.page("dados.aspx", (exchange, body) ->
				new StubServer.Reply(200, "text/html; charset=utf-8", "<html><body>Sessao iniciada</body></html>", null));
		server.page("webservices/licenciamentoservice.asmx/checkdevicev100", (exchange, body) -> refusal("\"Token\":\"\""));
		server.page("webservices/licenciamentoservice.asmx/checktokenv100", (exchange, body) -> refusal("\"IsValid\":false"));
	}

	private static StubServer.Reply refusal(String field) {
		return new StubServer.Reply(200, "application/json; charset=utf-8",
				"{\"d\":{\"Errors\":\"" + REFUSED + "\",\"HasErrors\":true," + field + "}}", null);
	}

	private static String field(String form, String name) {
		if (form != null)
			for (String pair : form.split("&"))
				if (pair.startsWith(name + "=") && pair.length() > name.length() + 1)
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	private static Map<String, String> operator(DataSet data, String user) {
		List<Map<String, String>> ops = data.select("OPERATORS",
				o -> o.get("CODE").equalsIgnoreCase(user) || o.get("LOGIN").equalsIgnoreCase(user));
		return ops.isEmpty() ? null : ops.get(0);
	}

	private static String load(DataSet data, String filename, String vendedor) {
		Map<String, String> op = operator(data, vendedor);
		StringBuilder out = new StringBuilder();
		if (op == null)
			return "<Error>1</Error>";
		Map<String, String> driver = data.find("DRIVERS", "CODE", op.get("CODE"));
		String driverId = driver == null ? "-1" : driver.get("SALESUP_ID");
		if ("gtr-v12/POSData_Configurations.sql".equalsIgnoreCase(filename)) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("OPERATOR_ID", op.get("OP_ID"));
			row.put("USERNAME", op.get("CODE"));
			for (String col : new String[]{"NAME", "WAREHOUSE", "WAREHOUSE_ID", "STORE", "OP_EMAIL", "OP_PHONE", "OP_MOBILE_PHONE"})
				row.put(col, op.get(col));
			rows(out, "POS_OPERATORS", Collections.singletonList(row));
			rows(out, "POS_CONFIGURATIONS", data.rows("CONFIGURATIONS"));
			if (driver != null)
				rows(out, "POS_DRIVERS", Collections.singletonList(driver));
			rows(out, "POS_LOGISTIC_BASE", data.where("LOGISTIC_BASE", "SALESUP_ID", op.get("WAREHOUSE_ID")));
			rows(out, "POS_CARS", data.where("CARS", "LOGISTIC_BASE_ID", op.get("WAREHOUSE_ID")));
		} else if ("gtr-v12/POSData_Transports.sql".equalsIgnoreCase(filename)) {
			rows(out, "POS_TRANSPORTS", data.select("TRANSPORTS", t -> driverId.equals(t.get("DRIVER_ID"))
					|| driverId.equals(t.get("CONF1_ID")) || driverId.equals(t.get("CONF2_ID"))));
		} else {
			return "<Error>4</Error>";
		}
		return out.append("<Error>0</Error>").toString();
	}

	/** One DATASET_RETURN a row and a line, as XmlParser reads them; empty values are left out. */
	private static void rows(StringBuilder out, String table, List<Map<String, String>> rows) {
		for (Map<String, String> row : rows) {
			out.append("<DATASET_RETURN><x>").append(table).append("</x>");
			row.forEach((col, v) -> {
				if (v != null && !v.isEmpty())
					out.append('<').append(col).append('>').append(StubServer.xml(v)).append("</").append(col).append('>');
			});
			out.append("</DATASET_RETURN>\n");
		}
	}
}
