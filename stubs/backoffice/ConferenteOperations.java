package backoffice;

import java.util.List;
import java.util.Map;

/**
 * The back-office stand-in's operations for the checker's reopening of a stop's deliveries.
 */
class ConferenteOperations {

	static void register(StubServer server) {
		// Reopens the checking finished at the transport's stops of that location.
		server.register("ReopenStopDeliveryConferente", p -> {
			List<Map<String, String>> stops = server.data.select("STOPS",
					s -> s.get("TRANSPORT_REQUEST_ID").equals(p.get("id_transporte"))
							&& s.get("LOCALIZACAO_ID").equals(p.get("id_localizacao"))
							&& "1".equals(s.get("FINISH_CONFERENTE")));
			if (stops.isEmpty())
				return StubServer.result(-1, "A conferencia desta paragem nao esta terminada.", 0);
			stops.forEach(s -> s.put("FINISH_CONFERENTE", "0"));
			return StubServer.result(0, "Entrega reaberta.", 0);
		});
	}
}
