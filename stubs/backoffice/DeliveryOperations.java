package backoffice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The back-office stand-in's operations for expedition requests, parcels, items and their serials.
 * EXPEDITION_REQUESTS holds the requests (STOP_ID: the stop of the transport where the technician
 * TEC_ID gets them; the customer is that technician; ID_DEPOSITO..EMPRESA the warehouse they leave
 * from), EXPEDITION_PARCELS their parcels (STATUS_CODE as the parcel menu reads it),
 * EXPEDITION_ITEMS the items of each parcel, EXPEDITION_SERIALS the serials of a request's
 * products, EXPEDITION_STATUS the status codes and names. A request's status and its ENTREGUE flag
 * follow from its parcels: delivered when every parcel is.
 */
class DeliveryOperations {

	private static final Set<String> DELIVERED = Set.of("02", "03", "04", "05", "07");
	private static final String[] REQUEST_TAGS = {"SALESUP_ID", "CODE", "NAME", "DATE", "NOTES", "TYPE_ID", "STATUS_ID",
			"STATUS_CODE", "STATUS_NAME", "CUSTOMER_ID", "CUSTOMER_CODE", "CUSTOMER_NAME", "OP_ID", "TRANSPORTER_ID", "ROUTE_ID",
			"TRANSPORT_ID", "DOC_ID", "PREVIEW_DATE", "PREVIEW_HOUR", "ID_INVENTARIO", "OPERATOR_ID", "TEC_ID", "NR_ITEMS",
			"PROC_ID", "ENTREGUE", "SUPERVISOR_ID", "SUPERVISOR_CODE", "SUPERVISOR_NAME", "SUPERVISOR"};
	private static final String[] PARCEL_TAGS = {"SALESUP_ID", "DOC_ID", "EXPEDITION_REQUEST_ID", "PACKAGING_TYPE",
			"MERCHANDISE_TYPE", "ORIGIN_DOCUMENT", "DOCUMENT", "BARCODE", "NR_ITEMS", "ID_TECNICO", "STATUS_ID", "STATUS_CODE",
			"STATUS_NAME", "STATUS_NOTES", "ORDEM"};
	private static final String[] ITEM_TAGS = {"PRODUCT_ID", "PRODUCT_CODE", "PRODUCT_NAME", "QTD", "DOCLN_ID", "DOC_ID",
			"PEDEXP_ID", "QTD_ENVIADA", "QTD_RECEBIDA", "ID_SEGMENTO", "SEGMENTO", "ID_SUBSEGMENTO", "SUBSEGMENTO", "ID_DEPOSITO",
			"DEPOSITO", "ID_CENTRO", "CENTRO", "ID_EMPRESA", "EMPRESA"};

	static void register(StubServer server) {
		DataSet data = server.data;

		server.register("ReportPedidosExpedicao", p -> records(data.select("EXPEDITION_REQUESTS",
				r -> r.get("TRANSPORT_ID").equals(v(p, "transportID")) && r.get("STOP_ID").equals(v(p, "stopID"))),
				"PEDIDOS", "PEDIDO", REQUEST_TAGS, r -> request(data, r)));

		server.register("ReportParcelas", p -> records(data.select("EXPEDITION_PARCELS", r -> {
			Map<String, String> pe = data.find("EXPEDITION_REQUESTS", "SALESUP_ID", r.get("PE_ID"));
			return pe.get("TRANSPORT_ID").equals(v(p, "transportID"))
					&& (v(p, "expeditionRequestID").equals("0") || pe.get("SALESUP_ID").equals(v(p, "expeditionRequestID")));
		}), "PARCELAS", "PARCELA", PARCEL_TAGS, r -> parcel(data, r)));

		server.register("ReportItems", p -> {
			Map<String, String> parcel = data.find("EXPEDITION_PARCELS", "SALESUP_ID", v(p, "parcelaID"));
			if (parcel == null || !parcel.get("PE_ID").equals(v(p, "expeditionRequestID")))
				return StubServer.result(-1, "<ITEMS/>", 0);
			Map<String, String> pe = data.find("EXPEDITION_REQUESTS", "SALESUP_ID", parcel.get("PE_ID"));
			return records(data.where("EXPEDITION_ITEMS", "PARCEL_ID", parcel.get("SALESUP_ID")), "ITEMS", "ITEM", ITEM_TAGS, i -> {
				Map<String, String> row = new HashMap<>(pe), prod = data.find("PRODUCTS", "PROD_ID", i.get("PROD_ID"));
				row.putAll(prod);
				row.putAll(i);
				row.put("PRODUCT_ID", prod.get("PROD_ID"));
				row.put("PRODUCT_CODE", prod.get("CODE"));
				row.put("PRODUCT_NAME", prod.get("NAME"));
				row.put("DOCLN_ID", i.get("ITEM_ID"));
				row.put("PEDEXP_ID", pe.get("SALESUP_ID"));
				return row;
			});
		});

		server.register("GetSerials", p -> {
			Map<String, String> pe = data.find("EXPEDITION_REQUESTS", "SALESUP_ID", v(p, "pedidoExpedicaoID"));
			Map<String, String> prod = data.find("PRODUCTS", "PROD_ID", v(p, "prodID"));
			List<Map<String, String>> serials = pe == null || prod == null || !pe.get("ID_DEPOSITO").equals(v(p, "depositoID"))
					? List.of() : data.select("EXPEDITION_SERIALS", s -> s.get("PE_ID").equals(pe.get("SALESUP_ID"))
					&& s.get("PROD_ID").equals(prod.get("PROD_ID")));
			StringBuilder sb = new StringBuilder("<SERIALS0>");
			for (int i = 0; i < serials.size(); i++)
				sb.append(block("SERIAL" + i, tag("SERIAL_ID", serials.get(i).get("SERIAL_ID")) + tag("SERIAL", serials.get(i).get("SERIAL"))
						+ tag("PROD_ID", prod.get("PROD_ID")) + tag("PROD_CODE", prod.get("CODE")) + tag("PROD_NAME", prod.get("NAME"))
						+ tag("PRESENTE", serials.get(i).get("PRESENTE")) + tag("ID_CENTRO", pe.get("ID_CENTRO"))
						+ tag("ID_DEPOSITO", pe.get("ID_DEPOSITO")) + tag("ID_EMPRESA", pe.get("ID_EMPRESA"))));
			return StubServer.result(serials.size(), serials.isEmpty() ? "" : sb.append("</SERIALS0>").toString(), serials.isEmpty() ? 0 : 1);
		});

		change(server, data, "NaoEntrega", Set.of("01", "10"), "06", "Parcela declarada como nao entregue.");
		change(server, data, "CancelaEntregaTecnico", Set.of("02"), "01", "Entrega ao tecnico cancelada.");
		change(server, data, "CancelaNaoEntrega", Set.of("06"), "01", "Nao entrega cancelada.");
		change(server, data, "CancelaEntregaSupervisor", Set.of("07"), "01", "Entrega ao supervisor cancelada.");
		change(server, data, "EntregaTecnico", Set.of("01", "10"), "02", "Parcela entregue ao tecnico.");
		change(server, data, "EntregaSupervisor", Set.of("01", "10"), "07", "Parcela entregue ao supervisor.");

		server.register("ConfirmaDivergenciaPE", p -> {
			Map<String, String> parcel = data.find("EXPEDITION_PARCELS", "SALESUP_ID", v(p, "parcelaID"));
			Map<String, String> pe = parcel == null ? null : data.find("EXPEDITION_REQUESTS", "SALESUP_ID", parcel.get("PE_ID"));
			if (pe == null || !pe.get("SALESUP_ID").equals(v(p, "expeditionRequestID")) || !pe.get("TEC_ID").equals(v(p, "tecID"))
					|| !parcel.get("STATUS_CODE").equals("03"))
				return StubServer.result(-1, "A parcela nao tem divergencia por confirmar.", 0);
			parcel.put("STATUS_CODE", "05");
			return StubServer.result(1, "Divergencia confirmada.", 0);
		});

		server.register("UpdateStatus", p -> {
			List<Map<String, String>> pes = data.select("EXPEDITION_REQUESTS",
					r -> r.get("PROC_ID").equals(v(p, "inventoryID")) && !r.get("ID_INVENTARIO").equals("0"));
			if (v(p, "inventoryID").equals("0") || pes.isEmpty())
				return StubServer.result(-1, "Nao existe inventario por iniciar.", 0);
			pes.forEach(r -> r.put("ID_INVENTARIO", "0"));
			return StubServer.result(pes.size(), "Contagem iniciada.", 0);
		});

		server.register("GetSpecificExpeditionRequest", p -> {
			Map<String, String> pe = data.find("EXPEDITION_REQUESTS", "SALESUP_ID", v(p, "expeditionRequestID"));
			if (pe == null || !pe.get("TRANSPORT_ID").equals(v(p, "transportID")))
				return StubServer.result(-1, "Pedido de expedicao inexistente.", 0);
			StringBuilder sb = new StringBuilder();
			Map<String, String> row = request(data, pe);
			for (String t : REQUEST_TAGS)
				sb.append(tag(t, row.get(t)));
			return StubServer.result(1, block("PEDIDOS0", block("PEDEXP0", sb.toString())), 1);
		});

		server.register("UpdateStatusParcela", p -> {
			Map<String, String> parcel = data.find("EXPEDITION_PARCELS", "SALESUP_ID", v(p, "parcelaID"));
			if (parcel == null || data.find("EXPEDITION_STATUS", "STATUS_CODE", v(p, "statusCode")) == null)
				return StubServer.result(-1, "Parcela ou estado inexistente.", 0);
			parcel.put("STATUS_CODE", v(p, "statusCode"));
			return StubServer.result(0, "Estado da parcela atualizado.", 0);
		});
	}

	/** A parcel action: moves the parcel of the request from one of the statuses to the new one, keeping the notes. */
	private static void change(StubServer server, DataSet data, String op, Set<String> from, String to, String done) {
		server.register(op, p -> {
			Map<String, String> parcel = data.find("EXPEDITION_PARCELS", "SALESUP_ID", v(p, "parcelID"));
			Map<String, String> pe = parcel == null ? null : data.find("EXPEDITION_REQUESTS", "SALESUP_ID", parcel.get("PE_ID"));
			if (pe == null || !pe.get("SALESUP_ID").equals(v(p, "expeditionRequestID")))
				return StubServer.result(-1, "A parcela nao pertence ao pedido de expedicao.", 0);
			if (!from.contains(parcel.get("STATUS_CODE")))
				return StubServer.result(-2, "A parcela " + parcel.get("BARCODE") + " esta no estado "
						+ status(data, parcel.get("STATUS_CODE")).get("STATUS_NAME") + ".", 0);
			if (to.equals("07") && (pe.get("SUPERVISOR_ID").equals("0") || !pe.get("SUPERVISOR_ID").equals(v(p, "supervisorID"))))
				return StubServer.result(-3, "O pedido de expedicao nao tem este supervisor.", 0);
			parcel.put("STATUS_CODE", to);
			parcel.put("STATUS_NOTES", v(p, "notas"));
			return StubServer.result(1, done, 0);
		});
	}

	/** A request's row as reported: customer = its technician, status and ENTREGUE from its parcels. */
	private static Map<String, String> request(DataSet data, Map<String, String> pe) {
		Map<String, String> row = new HashMap<>(pe), tec = data.find("TECHNICIANS", "TEC_ID", pe.get("TEC_ID"));
		List<Map<String, String>> parcels = data.where("EXPEDITION_PARCELS", "PE_ID", pe.get("SALESUP_ID"));
		boolean delivered = !parcels.isEmpty() && parcels.stream().allMatch(x -> DELIVERED.contains(x.get("STATUS_CODE")));
		row.putAll(status(data, delivered ? "PE.90" : "PE.20"));
		row.put("ENTREGUE", delivered ? "1" : "0");
		row.put("CUSTOMER_ID", tec.get("TEC_ID"));
		row.put("CUSTOMER_CODE", tec.get("CODE"));
		row.put("CUSTOMER_NAME", tec.get("NAME"));
		row.put("ROUTE_ID", data.find("TRANSPORTS", "SALESUP_ID", pe.get("TRANSPORT_ID")).get("TRANS_ROUTE_ID"));
		row.put("NR_ITEMS", String.valueOf(parcels.stream().mapToInt(x -> data.where("EXPEDITION_ITEMS", "PARCEL_ID",
				x.get("SALESUP_ID")).size()).sum()));
		return row;
	}

	private static Map<String, String> parcel(DataSet data, Map<String, String> parcel) {
		Map<String, String> row = new HashMap<>(parcel), pe = data.find("EXPEDITION_REQUESTS", "SALESUP_ID", parcel.get("PE_ID"));
		row.putAll(status(data, parcel.get("STATUS_CODE")));
		row.put("EXPEDITION_REQUEST_ID", pe.get("SALESUP_ID"));
		row.put("DOC_ID", pe.get("DOC_ID"));
		row.put("ID_TECNICO", pe.get("TEC_ID"));
		row.put("NR_ITEMS", String.valueOf(data.where("EXPEDITION_ITEMS", "PARCEL_ID", parcel.get("SALESUP_ID")).size()));
		return row;
	}

	private static Map<String, String> status(DataSet data, String code) {
		return data.find("EXPEDITION_STATUS", "STATUS_CODE", code);
	}

	/** Error = record count, Message = one root with a child a record, Cs 0. */
	private static String records(List<Map<String, String>> rows, String root, String record, String[] tags,
			Function<Map<String, String>, Map<String, String>> view) {
		StringBuilder sb = new StringBuilder("<" + root + ">");
		for (Map<String, String> r : rows) {
			Map<String, String> row = view.apply(r);
			StringBuilder fields = new StringBuilder();
			for (String t : tags)
				fields.append(tag(t, row.get(t)));
			sb.append(block(record, fields.toString()));
		}
		return StubServer.result(rows.size(), sb.append("</").append(root).append(">").toString(), 0);
	}

	private static String v(Map<String, String> params, String name) {
		return params.getOrDefault(name, "").trim();
	}

	private static String block(String name, String content) {
		return "<" + name + ">" + content + "</" + name + ">";
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + StubServer.xml(value) + "</" + name + ">";
	}
}
