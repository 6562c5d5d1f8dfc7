package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The back-office stand-in's operations for the checker's stock and its serials (StocksActivity's
 * ReportStockConferente and ReportSerialsConferente). What an operator holds: the pieces in a car's mobile
 * base (WAREHOUSES with a CAR_ID) whose CONF_OP_ID is that operator, from MATERIAL_HELD (reversa, returns,
 * defects received from technicians) and CHECKER_STOCK (material to deliver, divergences); one stock line
 * per product and mobile base, with PRODUCTS' and WAREHOUSES' names.
 */
class StockOperations {

	/** Each category tag of a stock line and the TIPO of the pieces it counts. */
	private static final String[][] CATEGORIES = {{"AENTREGAR", "AENTREGAR"}, {"DIVERGENCIAS", "DIVERGENCIA"},
			{"REVERSA", "REVERSA"}, {"DEFEITO", "DEFEITO"}, {"DEVOLUCAO", "DEVOLUCAO"}};
	/** Each flag of a serial and the TIPO that sets it. */
	private static final String[][] FLAGS = {{"DISPONIVEL", "AENTREGAR"}, {"REVERSA", "REVERSA"}, {"DEFEITO", "DEFEITO"},
			{"DEVOLUCAO", "DEVOLUCAO"}, {"EMTRANSITO", ""}, {"EMTRANSFERENCIA", ""}, {"BLOQUEADO", "DIVERGENCIA"}};

	static void register(StubServer server) {
		DataSet data = server.data;

		server.register("ReportStockConferente", p -> {
			Map<String, List<Map<String, String>>> lines = new LinkedHashMap<>();
			for (Map<String, String> r : held(data, p.get("conferenteID"), r -> true))
				lines.computeIfAbsent(r.get("PROD_ID") + "|" + r.get("ARM_ID"), k -> new ArrayList<>()).add(r);
			StringBuilder out = new StringBuilder();
			int i = 0;
			for (List<Map<String, String>> g : lines.values()) {
				Map<String, String> prod = data.find("PRODUCTS", "PROD_ID", g.get(0).get("PROD_ID"));
				Map<String, String> w = data.find("WAREHOUSES", "ARM_ID", g.get(0).get("ARM_ID"));
				out.append("<ESTOQUE").append(i).append('>').append(tag("ID_MATERIAL", prod.get("PROD_ID")))
						.append(tag("CODE_MATERIAL", prod.get("CODE"))).append(tag("MATERIAL", prod.get("NAME")))
						.append(tag("UN", prod.get("UN")));
				for (String[] c : CATEGORIES)
					out.append(tag(c[0], g.stream().filter(r -> r.get("TIPO").equals(c[1]))
							.mapToDouble(r -> Double.parseDouble(r.get("QTD"))).sum()));
				out.append(tag("EMTRANSITO", 0)).append(tag("ID_DEPOSITO", w.get("ARM_ID"))).append(tag("DEPOSITO", w.get("NAME")))
						.append(tag("ID_CENTRO", "")).append(tag("CENTRO", w.get("CENTRO"))).append(tag("ID_EMPRESA", ""))
						.append(tag("EMPRESA", w.get("EMPRESA"))).append(tag("ID_SEGMENTO", prod.get("ID_SEGMENTO")))
						.append(tag("SEGMENTO", prod.get("SEGMENTO"))).append(tag("ID_SUBSEGMENTO", prod.get("ID_SUBSEGMENTO")))
						.append(tag("SUBSEGMENTO", prod.get("SUBSEGMENTO"))).append("</ESTOQUE").append(i++).append('>');
			}
			return StubServer.result(i, i == 0 ? "" : "<ESTOQUES0>" + out + "</ESTOQUES0>", i == 0 ? 0 : 1);
		});

		server.register("ReportSerialsConferente", p -> {
			List<Map<String, String>> rows = held(data, p.get("conferenteID"), r -> !r.get("SERIAL").isEmpty()
					&& r.get("PROD_ID").equals(p.get("prodID")) && r.get("ARM_ID").equals(p.get("depositoID"))
					&& p.get("segmentoID").equals(data.find("PRODUCTS", "PROD_ID", r.get("PROD_ID")).get("ID_SEGMENTO"))
					&& p.get("subsegmentoID").equals(data.find("PRODUCTS", "PROD_ID", r.get("PROD_ID")).get("ID_SUBSEGMENTO")));
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < rows.size(); i++) {
				Map<String, String> r = rows.get(i), prod = data.find("PRODUCTS", "PROD_ID", r.get("PROD_ID"));
				out.append("<SERIAL").append(i).append('>').append(tag("SERIAL_ID", r.get("SERIAL_ID")))
						.append(tag("SERIAL", r.get("SERIAL"))).append(tag("PROD_ID", prod.get("PROD_ID")))
						.append(tag("PROD_CODE", prod.get("CODE"))).append(tag("PROD_NAME", prod.get("NAME")))
						.append(tag("PRESENTE", 1)).append(tag("ID_CENTRO", "")).append(tag("ID_DEPOSITO", r.get("ARM_ID")))
						.append(tag("ID_EMPRESA", ""));
				for (String[] f : FLAGS)
					out.append(tag(f[0], r.get("TIPO").equals(f[1]) ? 1 : 0));
				out.append("</SERIAL").append(i).append('>');
			}
			return StubServer.result(rows.size(), rows.isEmpty() ? "" : "<SERIALS0>" + out + "</SERIALS0>", rows.isEmpty() ? 0 : 1);
		});
	}

	/** The pieces the operator holds in a car's mobile base that pass the filter. */
	private static List<Map<String, String>> held(DataSet data, String operator, Predicate<Map<String, String>> filter) {
		Predicate<Map<String, String>> mine = r -> r.get("CONF_OP_ID").equals(operator)
				&& data.select("WAREHOUSES", w -> w.get("ARM_ID").equals(r.get("ARM_ID")) && !w.get("CAR_ID").isEmpty()).size() > 0
				&& filter.test(r);
		List<Map<String, String>> rows = data.select("MATERIAL_HELD", mine);
		rows.addAll(data.select("CHECKER_STOCK", mine));
		return rows;
	}

	private static String tag(String name, Object value) {
		String v = value instanceof Double && (Double) value == Math.rint((Double) value)
				? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
		return "<" + name + ">" + StubServer.xml(v) + "</" + name + ">";
	}
}
