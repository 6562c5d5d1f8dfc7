package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * The back-office stand-in's operations for material held at a stop and handed between technicians, checker and warehouse.
 * Stands in for the GestechMobileAPI operations of StopInfoMaterialActivity (estoqueadevolver, carkits not delivered, their
 * serials, alteraStatusEntregaTransporte), of the checker's reception from technicians (ReportTecnicosEntregaMaterial,
 * ReportMaterialTecnicosEntregaMaterial, ConferenteRecebeStockTecnico) and of the car's material (ReportRevDevDefCar,
 * ReversaBVEntregaArmazem, CarkitsNaoEntregues). Tables: TECHNICIANS, WAREHOUSES (a technician's stock, a car's mobile
 * base, the warehouse), PRODUCTS, MATERIAL_HELD (where each piece of reversa / returns / defects is), CARKITS and
 * CARKIT_ITEMS (STATUS PENDENTE, ND = not delivered and held in the car, ARMAZEM = back in the warehouse),
 * DELIVERY_ACTIONS.
 */
class MaterialOperations {

	private static final Map<String, String> TYPES = Map.of("REVERSA", "REVERSA", "DEVOLUCAO", "DEVOLUCAO",
			"DEFEITOS", "DEFEITO", "reversa", "REVERSA", "dev", "DEVOLUCAO", "def", "DEFEITO");
	private static final Map<String, String> BV_NAMES = Map.of("REVERSA", "rev", "DEVOLUCAO", "dev", "DEFEITO", "def");

	static void register(StubServer server) {
		DataSet data = server.data;

		server.register("gestechtransporte_estoqueadevolver", p -> {
			String transport = p.get("idTransporte"), arm = carArm(data, transport), tipo = TYPES.get(p.get("tipoEntrega"));
			Map<String, List<Map<String, String>>> groups = group(data.select("MATERIAL_HELD", r -> r.get("TRANSPORT_ID")
					.equals(transport) && r.get("ARM_ID").equals(arm) && r.get("TIPO").equals(tipo)),
					r -> r.get("CONF_OP_ID") + "|" + r.get("PROD_ID"));
			StringBuilder rows = new StringBuilder();
			for (List<Map<String, String>> g : groups.values()) {
				Map<String, String> op = operator(data, "OP_ID", g.get(0).get("CONF_OP_ID"));
				rows.append("<ROW>").append(tag("CONFERENTE", op.get("NAME"))).append(tag("COD_CONFERENTE", op.get("CODE")))
						.append(product(data, g.get(0).get("PROD_ID"), sum(g), arm)).append("</ROW>");
			}
			return list(groups.size(), rows.toString());
		});

		server.register("gestechtransporte_entregadecarkitsnaoentregues", p -> {
			String transport = p.get("idTransporte"), arm = carArm(data, transport);
			List<Map<String, String>> kits = heldCarkits(data, transport);
			StringBuilder rows = new StringBuilder();
			int n = 0;
			for (Map<String, String> kit : kits) {
				Map<String, String> op = operator(data, "OP_ID", kit.get("CONF_OP_ID"));
				Map<String, String> tec = data.find("TECHNICIANS", "TEC_ID", kit.get("TEC_ID"));
				long count = kits.stream().filter(k -> k.get("TEC_ID").equals(kit.get("TEC_ID"))).count();
				for (Map<String, String> item : data.where("CARKIT_ITEMS", "PE_ID", kit.get("PE_ID"))) {
					n++;
					rows.append("<ROW>").append(tag("CONFERENTE", op.get("NAME"))).append(tag("MATRICULA", tec.get("CODE")))
							.append(tag("TECNICO", tec.get("NAME"))).append(tag("NUM_PED_CONFIRMACAO", count))
							.append(tag("ID_PE", kit.get("PE_ID"))).append(product(data, item.get("PROD_ID"), item.get("QTD"), arm))
							.append("</ROW>");
				}
			}
			return list(n, rows.toString());
		});

		server.register("gestechtransporte_estoqueadevolver_serials", p -> {
			String prod = p.get("idMaterial"), aux = p.get("auxSerial");
			List<String> serials = new ArrayList<>();
			if ("CARKIT".equals(p.get("tipoEntrega"))) {
				Map<String, String> kit = data.find("CARKITS", "PE_ID", aux);
				if (kit != null)
					for (Map<String, String> k : heldCarkits(data, kit.get("TRANSPORT_ID")))
						if (k.get("TEC_ID").equals(kit.get("TEC_ID")))
							for (Map<String, String> item : data.where("CARKIT_ITEMS", "PE_ID", k.get("PE_ID")))
								if (item.get("PROD_ID").equals(prod) && !item.get("SERIAL").isEmpty())
									serials.add(item.get("SERIAL"));
			} else {
				String op = operator(data, "CODE", aux).get("OP_ID"), tipo = TYPES.get(p.get("tipoEntrega"));
				for (Map<String, String> r : data.select("MATERIAL_HELD", r -> r.get("CONF_OP_ID").equals(op)
						&& r.get("TIPO").equals(tipo) && r.get("PROD_ID").equals(prod) && r.get("ARM_ID").equals(p.get("idDeposito"))))
					if (!r.get("SERIAL").isEmpty())
						serials.add(r.get("SERIAL"));
			}
			StringBuilder rows = new StringBuilder();
			serials.forEach(s -> rows.append("<ROW>").append(tag("SERIAL", s)).append("</ROW>"));
			return list(serials.size(), rows.toString());
		});

		server.register("gestechtransporte_alteraStatusEntregaTransporte", p -> {
			String transport = p.get("idTransporte"), tipo = p.get("tipoEntrega"), aux = p.get("idAux");
			if (p.get("status").equals("CRIA")) {
				if (data.find("WAREHOUSES", "ARM_ID", aux) == null)
					return StubServer.result(-1, "O armazém de entrega não existe.", 0);
				if (!data.select("DELIVERY_ACTIONS", a -> a.get("TRANSPORT_ID").equals(transport) && a.get("TIPO").equals(tipo)
						&& !a.get("STATUS").equals("TERMINA")).isEmpty())
					return StubServer.result(-2, "Já existe uma entrega deste material em curso neste transporte.", 0);
				int id = data.rows("DELIVERY_ACTIONS").size() + 1;
				data.insert("DELIVERY_ACTIONS", row("ID", id, "TRANSPORT_ID", transport, "TIPO", tipo, "ARM_ID", aux,
						"OP_ID", p.get("idOp"), "STATUS", "CRIA"));
				return StubServer.result(id, "Entrega criada.", 0);
			}
			Map<String, String> action = data.find("DELIVERY_ACTIONS", "ID", aux);
			String before = p.get("status").equals("INICIA") ? "CRIA" : "INICIA";
			if (action == null || !action.get("TRANSPORT_ID").equals(transport) || !action.get("TIPO").equals(tipo)
					|| !action.get("STATUS").equals(before))
				return StubServer.result(-3, "A entrega não existe ou não está no estado esperado.", 0);
			action.put("STATUS", p.get("status"));
			if (before.equals("CRIA"))
				return StubServer.result(0, "Entrega iniciada.", 0);
			List<Map<String, String>> moved;
			if (tipo.equals("CARKIT")) {
				moved = heldCarkits(data, transport);
				moved.forEach(kit -> kit.put("STATUS", "ARMAZEM"));
			} else {
				String arm = carArm(data, transport), type = TYPES.get(tipo);
				moved = data.select("MATERIAL_HELD", r -> r.get("TRANSPORT_ID").equals(transport) && r.get("ARM_ID").equals(arm)
						&& r.get("TIPO").equals(type));
				moved.forEach(r -> r.put("ARM_ID", action.get("ARM_ID")));
			}
			return StubServer.result(moved.size(), "Entrega terminada.", 0);
		});

		server.register("ReportTecnicosEntregaMaterial", p -> {
			String destination = carArm(data, startedTransport(data, p.get("conferenteID")));
			StringBuilder message = new StringBuilder();
			int n = 0;
			if (!destination.isEmpty())
				for (Map<String, String> tec : data.rows("TECHNICIANS"))
					if (!data.where("MATERIAL_HELD", "ARM_ID", tec.get("ARM_ID")).isEmpty())
						message.append(block("TECNICO" + n++, tag("ID_TEC", tec.get("TEC_ID")) + tag("CODE_TEC", tec.get("CODE"))
								+ tag("TEC", tec.get("NAME")) + tag("ID_ARMORIGEM", tec.get("ARM_ID"))
								+ tag("ID_ARMDESTINO", destination)));
			return StubServer.result(n, message.toString(), n);
		});

		server.register("ReportMaterialTecnicosEntregaMaterial", p -> {
			Map<String, String> tec = data.find("TECHNICIANS", "ARM_ID", p.get("idArmOrigem"));
			if (tec == null)
				return StubServer.result(-1, "O armazém de origem não é de um técnico.", 0);
			List<Map<String, String>> rows = data.where("MATERIAL_HELD", "ARM_ID", p.get("idArmOrigem"));
			StringBuilder message = new StringBuilder();
			for (int i = 0; i < rows.size(); i++) {
				Map<String, String> r = rows.get(i), prod = data.find("PRODUCTS", "PROD_ID", r.get("PROD_ID"));
				message.append(block("MATERIAL" + i, tag("ID_OP", tec.get("TEC_ID")) + tag("ID_TEC", tec.get("TEC_ID"))
						+ tag("ID_PROD", r.get("PROD_ID")) + tag("ID_SERIAL", r.get("SERIAL_ID")) + tag("QTD", r.get("QTD"))
						+ tag("CODE_TEC", tec.get("CODE")) + tag("TEC", tec.get("NAME")) + tag("CODE_PROD", prod.get("CODE"))
						+ tag("PROD", prod.get("NAME")) + tag("TIPO", r.get("TIPO")) + tag("SERIAL", r.get("SERIAL"))
						+ tag("UN", prod.get("UN"))));
			}
			return StubServer.result(rows.size(), message.toString(), rows.size());
		});

		server.register("ConferenteRecebeStockTecnico", p -> {
			List<Map<String, String>> rows = data.where("MATERIAL_HELD", "ARM_ID", p.get("idArmOrigem"));
			if (rows.isEmpty())
				return StubServer.result(-1, "O técnico não tem material para entregar.", 0);
			if (data.find("WAREHOUSES", "ARM_ID", p.get("idArmDestino")) == null)
				return StubServer.result(-2, "O armazém de destino não existe.", 0);
			for (Map<String, String> r : rows) {
				r.put("ARM_ID", p.get("idArmDestino"));
				r.put("CONF_OP_ID", p.get("operatorID"));
				r.put("TRANSPORT_ID", p.get("idTransporte"));
			}
			return StubServer.result(rows.size(), "Material recebido do técnico.", rows.size());
		});

		server.register("ReportRevDevDefCar", p -> {
			String type = p.get("type");
			StringBuilder message = new StringBuilder();
			int n = 0;
			if (type.equals("carkit")) {
				for (Map<String, String> kit : heldCarkits(data, p.get("transportID"))) {
					Map<String, String> tec = data.find("TECHNICIANS", "TEC_ID", kit.get("TEC_ID"));
					List<Map<String, String>> items = data.where("CARKIT_ITEMS", "PE_ID", kit.get("PE_ID"));
					StringBuilder mats = new StringBuilder();
					for (int i = 0; i < items.size(); i++) {
						Map<String, String> item = items.get(i), prod = data.find("PRODUCTS", "PROD_ID", item.get("PROD_ID"));
						mats.append(block("MATERIAL" + i, tag("PRODUCT_ID", item.get("PROD_ID")) + tag("PRODUCT_CODE", prod.get("CODE"))
								+ tag("PRODUCT_NAME", prod.get("NAME")) + tag("QTD", item.get("QTD")) + tag("DOCLN_ID", item.get("LN_ID"))
								+ tag("DOC_ID", kit.get("PE_ID")) + tag("PEDEXP_ID", kit.get("PE_ID")) + tag("QTD_ENVIADA", item.get("QTD"))
								+ tag("QTD_RECEBIDA", 0)));
					}
					message.append(block("CARKIT" + n++, tag("SALESUP_ID", kit.get("PE_ID")) + tag("DOC_ID", kit.get("PE_ID"))
							+ tag("CUSTOMER_ID", tec.get("TEC_ID")) + tag("CUSTOMER_CODE", tec.get("CODE"))
							+ tag("CUSTOMER_NAME", tec.get("NAME")) + tag("OPERATOR_ID", kit.get("CONF_OP_ID"))
							+ tag("TEC_ID", tec.get("TEC_ID")) + tag("SUPERVISOR_ID", 0) + tag("NUM_MAT", items.size())
							+ tag("TOT_QTD", num(sum(items))) + tag("PARCEL_ID", kit.get("PARCEL_ID"))
							+ tag("PACKAGING_TYPE", "Caixa") + tag("MERCHANDISE_TYPE", "Carkit")
							+ tag("ORIGIN_DOCUMENT", kit.get("DOCUMENT")) + tag("DOCUMENT", kit.get("DOCUMENT"))
							+ tag("BARCODE", kit.get("BARCODE")) + mats));
				}
			} else if (type.equals("reversabv")) {
				String arm = armOfCar(data, p.get("carID"));
				for (String tipo : List.of("REVERSA", "DEVOLUCAO", "DEFEITO")) {
					List<Map<String, String>> rows = data.select("MATERIAL_HELD", r -> r.get("ARM_ID").equals(arm) && r.get("TIPO").equals(tipo));
					if (!rows.isEmpty())
						message.append(holder(data, n++, "0", BV_NAMES.get(tipo).toUpperCase(), BV_NAMES.get(tipo),
								tag("TIPO", BV_NAMES.get(tipo)), rows));
				}
			} else if (TYPES.containsKey(type)) {
				for (Map<String, String> tec : data.rows("TECHNICIANS")) {
					List<Map<String, String>> rows = data.select("MATERIAL_HELD", r -> r.get("ARM_ID").equals(tec.get("ARM_ID"))
							&& r.get("TIPO").equals(TYPES.get(type)));
					if (!rows.isEmpty())
						message.append(holder(data, n++, tec.get("TEC_ID"), tec.get("CODE"), tec.get("NAME"), "", rows));
				}
			} else
				return StubServer.result(-1, "Tipo de relatório desconhecido.", 0);
			return StubServer.result(n, message.toString(), n);
		});

		server.register("ReversaBVEntregaArmazem", p -> {
			String arm = armOfCar(data, p.get("carID"));
			Map<String, String> car = data.find("CARS", "SALESUP_ID", p.get("carID"));
			if (arm.isEmpty() || car == null)
				return StubServer.result(-1, "A viatura não tem base volante.", 0);
			List<Map<String, String>> rows = data.where("MATERIAL_HELD", "ARM_ID", arm), kits = heldCarkits(data, p.get("transportID"));
			rows.forEach(r -> r.put("ARM_ID", car.get("LOGISTIC_BASE_ID")));
			kits.forEach(k -> k.put("STATUS", "ARMAZEM"));
			return StubServer.result(rows.size() + kits.size(), "Material entregue no armazém.", 0);
		});

		server.register("CarkitsNaoEntregues", p -> {
			List<Map<String, String>> kits = data.select("CARKITS", k -> k.get("TRANSPORT_ID").equals(p.get("transportID"))
					&& k.get("STOP_ID").equals(p.get("stopID")) && k.get("STATUS").equals("PENDENTE"));
			kits.forEach(k -> k.put("STATUS", "ND"));
			return StubServer.result(kits.size(), kits.size() + " carkits registados como não entregues.", 0);
		});
	}

	/** One TECNICOn block of ReportRevDevDefCar: a holder's material of one type, one line a product. */
	private static String holder(DataSet data, int n, String id, String code, String name, String extra, List<Map<String, String>> rows) {
		StringBuilder mats = new StringBuilder();
		int m = 0;
		for (List<Map<String, String>> g : group(rows, r -> r.get("PROD_ID")).values()) {
			Map<String, String> prod = data.find("PRODUCTS", "PROD_ID", g.get(0).get("PROD_ID"));
			mats.append(block("MATERIAL" + m++, tag("MAT_ID", prod.get("PROD_ID")) + tag("MAT_CODE", prod.get("CODE"))
					+ tag("MAT_NAME", prod.get("NAME")) + tag("QTD", num(sum(g)))));
		}
		return block("TECNICO" + n, tag("TEC_ID", id) + tag("TEC_CODE", code) + tag("TEC_NAME", name) + tag("NUM_MAT", m)
				+ tag("TOT_QTD", num(sum(rows))) + extra + mats);
	}

	/** The product tags of a StopInfoMaterialActivity row, in the warehouse that holds it. */
	private static String product(DataSet data, String prodId, Object qty, String arm) {
		Map<String, String> prod = data.find("PRODUCTS", "PROD_ID", prodId), w = data.find("WAREHOUSES", "ARM_ID", arm);
		return tag("SKU", prod.get("CODE")) + tag("MATERIAL", prod.get("NAME")) + tag("QUANT", qty) + tag("UN", prod.get("UN"))
				+ tag("DEPOSITO", w.get("NAME")) + tag("CENTRO", w.get("CENTRO")) + tag("EMPRESA", w.get("EMPRESA"))
				+ tag("CONTROLA_SERIAL", prod.get("CONTROLA_SERIAL")) + tag("ID_MATERIAL", prodId)
				+ tag("SEGMENTO", prod.get("SEGMENTO")) + tag("SUBSEGMENTO", prod.get("SUBSEGMENTO")) + tag("ID_DEPOSITO", arm)
				+ tag("ID_SEGMENTO", prod.get("ID_SEGMENTO")) + tag("ID_SUBSEGMENTO", prod.get("ID_SUBSEGMENTO"));
	}

	/** The carkits of a transport declared not delivered and still held in its car. */
	private static List<Map<String, String>> heldCarkits(DataSet data, String transport) {
		return data.select("CARKITS", k -> k.get("TRANSPORT_ID").equals(transport) && k.get("STATUS").equals("ND"));
	}

	/** The transport under way (started, not finished) that a driver or checker works on, or "". */
	private static String startedTransport(DataSet data, String person) {
		for (Map<String, String> t : data.rows("TRANSPORTS")) {
			Map<String, String> status = data.find("TRANSPORT_STATUS", "STATUS_CODE", t.get("STATUS_CODE"));
			if (!t.get("STATUS_CODE").equals("TR.15") && (status == null || "0".equals(status.get("FINISHED")))
					&& (person.equals(t.get("DRIVER_ID")) || person.equals(t.get("CONF1_ID")) || person.equals(t.get("CONF2_ID"))))
				return t.get("SALESUP_ID");
		}
		return "";
	}

	/** The mobile base (warehouse) of a transport's car, or "". */
	private static String carArm(DataSet data, String transport) {
		Map<String, String> t = data.find("TRANSPORTS", "SALESUP_ID", transport);
		return t == null ? "" : armOfCar(data, t.get("TRANS_CAR_ID"));
	}

	private static String armOfCar(DataSet data, String car) {
		Map<String, String> w = car == null || car.isEmpty() ? null : data.find("WAREHOUSES", "CAR_ID", car);
		return w == null ? "" : w.get("ARM_ID");
	}

	private static Map<String, String> operator(DataSet data, String column, String value) {
		Map<String, String> op = data.find("OPERATORS", column, value);
		return op != null ? op : row("OP_ID", "", "CODE", "", "NAME", "");
	}

	private static Map<String, List<Map<String, String>>> group(List<Map<String, String>> rows, Function<Map<String, String>, String> key) {
		Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
		rows.forEach(r -> groups.computeIfAbsent(key.apply(r), k -> new ArrayList<>()).add(r));
		return groups;
	}

	private static double sum(List<Map<String, String>> rows) {
		return rows.stream().mapToDouble(r -> Double.parseDouble(r.get("QTD"))).sum();
	}

	private static String num(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static Map<String, String> row(Object... pairs) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			row.put((String) pairs[i], Objects.toString(pairs[i + 1], ""));
		return row;
	}

	/** A success reply whose records travel in Cs as ROW elements, as the StopInfoMaterialActivity tasks read. */
	private static String list(int count, String rows) {
		return "<Error>" + count + "</Error><Message>OK</Message><Cs>" + rows + "</Cs>";
	}

	private static String block(String name, String content) {
		return "<" + name + ">" + content + "</" + name + ">";
	}

	private static String tag(String name, Object value) {
		return "<" + name + ">" + (value instanceof Double ? num((Double) value) : Objects.toString(value, "")) + "</" + name + ">";
	}
}
