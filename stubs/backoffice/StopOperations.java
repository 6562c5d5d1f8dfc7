package backoffice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-office stand-in's operations for a stop's actions, reopening, the can-close check and the start of a
 * reception from technicians. ACTIONS holds each stop's actions (by transport and location; ACTION_NAME Carga is a
 * collection, any other a delivery), RECEIVINGS each reception started at a stop; STOPS, TRANSPORTS, TRANSPORT_STATUS,
 * MATERIAL_HELD, WAREHOUSES and CARKITS are the trips' and material's tables.
 */
class StopOperations {

	private static final String[] ACTION_TAGS = {"SALESUP_ID", "STOP_NAME", "STOP_ADDRESS1", "STOP_ADDRESS2", "PACKAGING_TYPE",
			"MERCHANDISE_TYPE", "ORIGIN_DOCUMENT", "DOCUMENT", "BARCODE", "ACTION_NAME", "STATUS", "GPS_LAT", "GPS_LOG"};

	static void register(StubServer server) {
		DataSet data = server.data;

		server.register("ReportAcoes", p -> {
			String transport = p.get("transportID").trim();
			if (data.find("TRANSPORTS", "SALESUP_ID", transport) == null)
				return StubServer.result(-1, "Transporte inexistente.", 0);
			List<Map<String, String>> actions = data.select("ACTIONS", a -> a.get("TRANSPORT_ID").equals(transport)
					&& a.get("LOCALIZACAO_ID").equals(p.get("locationID").trim()));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < actions.size(); i++) {
				sb.append("<ACAO").append(i).append('>');
				for (String tag : ACTION_TAGS)
					sb.append('<').append(tag).append('>').append(actions.get(i).get(tag)).append("</").append(tag).append('>');
				sb.append("</ACAO").append(i).append('>');
			}
			return actions.isEmpty() ? StubServer.result(0, "", 0)
					: StubServer.result(actions.size(), "<ACOES0>" + sb + "</ACOES0>", 1);
		});

		server.register("ReopenStop", p -> {
			Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", p.get("id_transporte").trim());
			Map<String, String> stop = data.find("STOPS", "SALESUP_ID", p.get("stopID").trim());
			if (t == null || stop == null || !stop.get("TRANSPORT_REQUEST_ID").equals(t.get("SALESUP_ID")))
				return state(-1, "Paragem inexistente neste transporte.", t);
			if ("1".equals(t.get("FINISHED")))
				return state(-2, "O transporte ja terminou.", t);
			if (!"1".equals(stop.get("EXIT_STOP")))
				return state(-3, "A paragem nao esta fechada.", t);
			stop.put("EXIT_STOP", "0");
			Map<String, String> s = data.find("TRANSPORT_STATUS", "STATUS_CODE", "TR.30");
			for (String c : new String[]{"STATUS_ID", "STATUS_CODE", "STATUS_NAME", "FINISHED"})
				t.put(c, s.get(c));
			return state(0, "", t);
		});

		server.register("gestechtransporte_verificaPodeFecharParagem", p -> {
			String transport = p.get("idProcesso").trim();
			Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", transport);
			Map<String, String> car = t == null ? null : data.find("WAREHOUSES", "CAR_ID", t.get("TRANS_CAR_ID"));
			if (car == null)
				return StubServer.result(-1, "Transporte sem viatura.", 0);
			Map<String, String> types = Map.of("REVERSA", p.get("recebeReversa").trim(), "DEFEITO", p.get("recebeDefeito").trim(),
					"DEVOLUCAO", p.get("recebeDevolucao").trim());
			long held = data.select("MATERIAL_HELD", r -> r.get("ARM_ID").equals(car.get("ARM_ID"))
					&& r.get("TRANSPORT_ID").equals(transport) && "1".equals(types.get(r.get("TIPO")))).size();
			if ("1".equals(p.get("recebeCkNaoEntregues").trim()))
				held += data.select("CARKITS", k -> k.get("TRANSPORT_ID").equals(transport) && k.get("STATUS").equals("ND")).size();
			return held > 0 ? StubServer.result(-1, "Nao e possivel fechar a paragem: ainda existe material por entregar ("
					+ held + ").", 0) : StubServer.result(0, "", 0);
		});

		server.register("gestechtransporte_inicia_entregaOuRecolha", p -> {
			String transport = p.get("transportID").trim(), stopId = p.get("stopID").trim();
			Map<String, String> stop = data.find("STOPS", "SALESUP_ID", stopId);
			if (stop == null || !stop.get("TRANSPORT_REQUEST_ID").equals(transport))
				return StubServer.result(-1, "Paragem inexistente neste transporte.", 0);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ID", String.valueOf(data.rows("RECEIVINGS").size() + 1));
			row.put("TRANSPORT_ID", transport);
			row.put("STOP_ID", stopId);
			row.put("OPERATOR_ID", p.get("operatorID").trim());
			row.put("FLAG", p.get("flag").trim());
			row.put("STATUS", "INICIADA");
			data.insert("RECEIVINGS", row);
			return StubServer.result(0, "Recolha iniciada.", 0);
		});
	}

	/** The reopen's reply: the callers show Cs on a refusal, and read the transport's state either way. */
	private static String state(int error, String message, Map<String, String> t) {
		return "<Error>" + error + "</Error><Message>" + message + "</Message><Cs>" + message + "</Cs><ID_ESTADO>"
				+ (t == null ? "" : t.get("STATUS_ID")) + "</ID_ESTADO><TRANSPORT_ID>" + (t == null ? "" : t.get("SALESUP_ID"))
				+ "</TRANSPORT_ID><CODIGO_ESTADO>" + (t == null ? "" : t.get("STATUS_CODE")) + "</CODIGO_ESTADO><ESTADO>"
				+ (t == null ? "" : t.get("STATUS_NAME")) + "</ESTADO>";
	}
}
