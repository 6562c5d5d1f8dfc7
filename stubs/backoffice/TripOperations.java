package backoffice;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-office stand-in's operations for trips and stops: start, status, logs, stops report, warehouse arrival, can-return check.
 * TRANSPORTS holds the transports (POS_TRANSPORTS' columns), TRANSPORT_STATUS the status codes and names, STOPS the stops
 * (TRANSPORT_REQUEST_ID is the transport), LOGS every log RegistaLogViatura received, under its parameters' names.
 */
class TripOperations {

	private static final String[] STOP_TAGS = {"SALESUP_ID", "ORDEM", "LOCALIZACAO_ID", "LOCALIZACAO", "TRANSPORT_REQUEST_ID",
			"POSTAL_CODE", "CITY", "NIF", "GPS_LAT", "GPS_LOG", "PHONE", "EMAIL", "NOTES", "NR_ITEMS", "NR_ITEMS_03", "EXIT_STOP",
			"ENTRY_STOP", "ID_CONFERENTE", "START_CONFERENTE", "FINISH_CONFERENTE", "RECEBE_REVERSA", "RECEBE_DEFEITO",
			"RECEBE_CARKIT", "RECEBE_DEVOLUCAO", "ARMAZEM_ID", "ARMAZEM", "CHEGOU_PARAGEM", "NR_ITEMS_TOTAL", "COR"};
	private static final String[] LOG_PARAMS = {"driverID", "carID", "id_transporte", "id_pedidoexpedicao", "id_parcela",
			"logTypeCode", "date", "notes", "gps_lat", "gps_log", "id_localizacao", "id_operador", "flag", "id_paragem"};

	static void register(StubServer server) {
		DataSet data = server.data;
		server.register("IniciarViagem", p -> {
			Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", p.get("transportID").trim());
			if (t == null || !"TR.15".equals(t.get("STATUS_CODE").trim()))
				return state(-1, t == null ? "Transporte inexistente." : "A viagem ja foi iniciada.", t);
			return state(0, "", status(data, t, "TR.20"));
		});
		server.register("MudaEstadoTransporte", p -> {
			Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", p.get("transportID").trim());
			String code = p.get("estado").trim();
			if (t == null || data.find("TRANSPORT_STATUS", "STATUS_CODE", code) == null)
				return state(-1, "Estado ou transporte invalido.", t);
			if (code.equals("TR.90") && openStop(data, t.get("SALESUP_ID")) != null)
				return state(-50, "Nao e possivel terminar o transporte: a paragem " + openStop(data, t.get("SALESUP_ID"))
						+ " nao foi concluida.", t);
			return state(0, "", status(data, t, code));
		});
		server.register("IndicaChegadaArmazem", p -> {
			Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", p.get("id_transporte").trim());
			if (t == null || openStop(data, t.get("SALESUP_ID")) != null)
				return state(-1, t == null ? "Transporte inexistente." : "A paragem " + openStop(data, t.get("SALESUP_ID"))
						+ " nao foi concluida.", t);
			t.put("BACK_WAREHOUSE", "1");
			return state(0, "", t);
		});
		server.register("RegistaLogViatura", p -> {
			Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", p.get("id_transporte").trim());
			if (t == null)
				return StubServer.result(-1, "Transporte inexistente.", 0);
			Map<String, String> log = new LinkedHashMap<>();
			log.put("ID", String.valueOf(data.rows("LOGS").size() + 1));
			for (String name : LOG_PARAMS)
				log.put(name, p.getOrDefault(name, "").trim());
			data.insert("LOGS", log);
			Map<String, String> stop = data.find("STOPS", "SALESUP_ID", log.get("id_paragem"));
			boolean checker = "CONFERENTE".equals(log.get("flag"));
			switch (log.get("logTypeCode")) {
				case "TR-01":
					t.put("EXIT_WAREHOUSE", "1");
					break;
				case "TR-04":
					t.put("BACK_WAREHOUSE", "1");
					break;
				case "TR-02":
					set(stop, "ENTRY_STOP", "CHEGOU_PARAGEM");
					break;
				case "TR-03":
				case "TR-03-M":
					set(stop, "ENTRY_STOP", "EXIT_STOP", "CHEGOU_PARAGEM");
					break;
				case "TR-90":
					set(stop, "START_CONFERENTE");
					if (stop != null && "0".equals(stop.get("ID_CONFERENTE")))
						stop.put("ID_CONFERENTE", log.get("id_operador"));
					break;
				case "TR-91":
					set(stop, checker ? "FINISH_CONFERENTE" : "EXIT_STOP");
					break;
			}
			return StubServer.result(0, "Log " + log.get("ID") + " registado.", 0);
		});
		server.register("ReportParagens", p -> {
			List<Map<String, String>> stops = data.where("STOPS", "TRANSPORT_REQUEST_ID", p.get("transportID").trim());
			stops.sort(Comparator.comparingInt(s -> Integer.parseInt(s.get("ORDEM"))));
			StringBuilder sb = new StringBuilder("<PARAGENS>");
			for (Map<String, String> s : stops) {
				sb.append("<PARAGEM>");
				for (String tag : STOP_TAGS) {
					String v = !tag.equals("COR") ? s.get(tag)
							: "1".equals(s.get("EXIT_STOP")) ? "#99FF99" : "1".equals(s.get("ENTRY_STOP")) ? "#FFFF99" : s.get("COR");
					sb.append('<').append(tag).append('>').append(StubServer.xml(v)).append("</").append(tag).append('>');
				}
				sb.append("</PARAGEM>");
			}
			return StubServer.result(stops.size(), stops.isEmpty() ? "" : sb.append("</PARAGENS>").toString(), 0);
		});
		server.register("gestechtransporte_verificaPodeDevolver", p -> {
			Map<String, String> stop = data.select("STOPS", s -> s.get("TRANSPORT_REQUEST_ID").equals(p.get("idTransporte").trim())
					&& Integer.parseInt(s.get("NR_ITEMS")) > 0 && !"1".equals(s.get("EXIT_STOP"))).stream().findFirst().orElse(null);
			return stop == null ? StubServer.result(0, "", 0)
					: StubServer.result(-1, "Ainda existe material por entregar na paragem " + stop.get("LOCALIZACAO") + ".", 0);
		});
	}

	/** The first stop between the transport's first and last (by ORDEM) not yet left, or null. */
	private static String openStop(DataSet data, String transport) {
		List<Map<String, String>> stops = data.where("STOPS", "TRANSPORT_REQUEST_ID", transport);
		int min = stops.stream().mapToInt(s -> Integer.parseInt(s.get("ORDEM"))).min().orElse(0);
		int max = stops.stream().mapToInt(s -> Integer.parseInt(s.get("ORDEM"))).max().orElse(0);
		return stops.stream().filter(s -> Integer.parseInt(s.get("ORDEM")) > min && Integer.parseInt(s.get("ORDEM")) < max
				&& !"1".equals(s.get("EXIT_STOP"))).map(s -> s.get("LOCALIZACAO")).findFirst().orElse(null);
	}

	private static Map<String, String> status(DataSet data, Map<String, String> t, String code) {
		Map<String, String> s = data.find("TRANSPORT_STATUS", "STATUS_CODE", code);
		t.put("STATUS_ID", s.get("STATUS_ID"));
		t.put("STATUS_CODE", code);
		t.put("STATUS_NAME", s.get("STATUS_NAME"));
		t.put("FINISHED", s.get("FINISHED"));
		return t;
	}

	private static void set(Map<String, String> stop, String... columns) {
		if (stop != null)
			for (String c : columns)
				stop.put(c, "1");
	}

	/** The callers show Cs, not Message, on a refusal; the transport's state follows either way. */
	private static String state(int error, String message, Map<String, String> t) {
		String m = StubServer.xml(message);
		return "<Error>" + error + "</Error><Message>" + m + "</Message><Cs>" + m + "</Cs><ID_ESTADO>" + value(t, "STATUS_ID")
				+ "</ID_ESTADO><TRANSPORT_ID>" + value(t, "SALESUP_ID") + "</TRANSPORT_ID><CODIGO_ESTADO>" + value(t, "STATUS_CODE")
				+ "</CODIGO_ESTADO><ESTADO>" + value(t, "STATUS_NAME") + "</ESTADO>";
	}

	private static String value(Map<String, String> t, String column) {
		return t == null ? "" : StubServer.xml(t.get(column));
	}
}
