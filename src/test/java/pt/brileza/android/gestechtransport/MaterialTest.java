/*
 * Drives the checker's material screens for transport 5002: StopInfoMaterialActivity for each
 * stock type at stop 7013, the technicians at stop 7012 and their material, and ArrivalBVActivity.
 * The @Before step signs in and keeps the transport, and the helpers build intents with the extras
 * the stop screens pass. Serials come in by the scanner result (scan) or by the manual dialog
 * (type). Assertions read the stub tables MATERIAL_HELD, DELIVERY_ACTIONS and CARKITS, checking
 * where material ends up after each step.
 */
package pt.brileza.android.gestechtransport;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteMateriaisActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteTecnicosActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoMaterialActivity;
import pt.brileza.android.gestechtransport.asynctasks.ReportReversaTask;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;

public class MaterialTest extends AppTest {

	private Transport transport;
	/**
	 * Kept by materialOf so a test can hand the material screen's result back to the technicians
	 * screen together with the intent that started it.
	 */
	private Intent materialIntent;

	/** The checker signed in, transport 5002's stops loaded as the stop screens load them. */
	@Before
	public void signedIn() throws Exception {
		signInWithStops("conferente1");
		transport = transportHere();
	}

	/** StopInfoMaterialActivity as the last stop's menu opens it (the warehouse takes material there), for a type of material. */
	private StopInfoMaterialActivity material(int type) throws Exception {
		// The type goes in as the stock-view extra; each test picks the type whose material it
		// checks.
		Intent intent = new Intent(context, StopInfoMaterialActivity.class).putExtra(OPERATOR, "Carla Conferente")
				.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", type).putExtra(STOP, local(7013));
		return open(StopInfoMaterialActivity.class, intent);
	}

	/** EntregaConferenteTecnicosActivity (at the technician's stop 7012) or ArrivalBVActivity (at the last stop) as the stop screens open them. */
	private <T extends Activity> T fromStop(Class<T> type, int stop) throws Exception {
		return open(type, new Intent(context, type).putExtra(STOP, local(stop)).putExtra(TRANSPORT, transport).putExtra(OPERATOR, "Carla Conferente"));
	}

	/** A technician's material, opened from their row in EntregaConferenteTecnicosActivity. */
	private EntregaConferenteMateriaisActivity materialOf(EntregaConferenteTecnicosActivity tecs, String code) throws Exception {
		// The material screen is reached by tapping the technician's row, just as a user would.
		tap(tecs, technicianRow(tecs, code));
		materialIntent = next(tecs, EntregaConferenteMateriaisActivity.class);
		return open(EntregaConferenteMateriaisActivity.class, materialIntent);
	}

	private static View technicianRow(Activity tecs, String code) {
		return row(tecs, t -> ((EntregaConferenteTecnicos) t).getTecCode().equals(code), "No technician " + code);
	}

	/** The row of an expandable list's child, bound as the list binds it, to tap. */
	private static View child(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** Reads a serial with the barcode scanner, an outside app whose result comes back to the screen. */
	private void scan(EntregaConferenteMateriaisActivity mats, String serial) throws Exception {
		tap(mats, mats.findViewById(R.id.ReadSerialsButton));
		// On the read prompt, the negative button chooses the scanner; the positive button leads
		// to manual typing instead.
		click(shown(string(R.string.read_seraisl_msg)), BUTTON_NEGATIVE);
		// The scanner is started for a result, so the test checks its action and answers in its
		// place.
		Intent scanner = shadowOf(mats).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// The serial comes back in the SCAN_RESULT extra; idle lets the screen process it.
		shadowOf(mats).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", serial));
		idle();
	}

	/** Types a serial in the open serial dialog and confirms it. */
	private void type(String serial) {
		AlertDialog typing = shown(string(R.string.read_serials_manualmsg));
		((EditText) shadowOf(typing).getView()).setText(serial);
		click(typing, BUTTON_POSITIVE);
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private Map<String, String> held(String id) {
		return stub.data.find("MATERIAL_HELD", "ID", id);
	}

	/** The car's material reports, loaded as the stop screens' load chain loads them before ArrivalBVActivity opens. */
	private void loadCarReports() {
		// Runs the report task twice: once for the reverse stock, and once for carkits, which also
		// takes the request's sales-up id. idle lets both finish before ArrivalBVActivity reads
		// their results.
		new ReportReversaTask(null).execute(String.valueOf(transport.getTransCarID()), "reversabv", "");
		new ReportReversaTask(null).execute(String.valueOf(transport.getTransCarID()), "carkit", String.valueOf(transport.getSalesupID()));
		idle();
	}

	@Test
	public void carkitsNotDeliveredListedByCheckerAndTechnician() throws Exception {
		StopInfoMaterialActivity screen = material(1);
		assertEquals("Carla Conferente;\n"
				+ "T301;Óscar Duarte;1;\n"
				+ "  Internet Modems E01/C01/Base volante AA-00-01 MOD-100 - Modem ADSL;1.0 UN;\n"
				+ "  Cablagem Cabos E01/C01/Base volante AA-00-01 CAB-010 - Cabo coaxial;4.0 M;\n",
				shown(screen.findViewById(R.id.listProducts)));
		assertFalse(screen.findViewById(R.id.noMaterialView).isShown());
	}

	@Test
	public void serialsOfAProductInAListDialog() throws Exception {
		StopInfoMaterialActivity screen = material(2);
		ExpandableListView list = screen.findViewById(R.id.listProducts);
		// performItemClick takes a flat list position, so the packed child position (0, 0) is
		// converted first.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		idle();
		ListView serials = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, serials.getAdapter().getCount());
		assertEquals("SNMOD0104", serials.getAdapter().getItem(0));
		assertEquals("SNMOD0105", serials.getAdapter().getItem(1));
	}

	@Test
	public void deliveryCreatedStartedAndFinishedHandsTheMaterialOver() throws Exception {
		StopInfoMaterialActivity screen = material(2);
		// The first tap creates the delivery and starts it (status INICIA), hides cancel and
		// relabels the button as finish.
		tap(screen, screen.findViewById(R.id.confirmButton));
		assertEquals("INICIA", stub.data.find("DELIVERY_ACTIONS", "ID", "1").get("STATUS"));
		assertFalse(screen.findViewById(R.id.cancelButton).isShown());
		assertEquals(string(R.string.return_reversa_finish), ((TextView) screen.findViewById(R.id.confirmButton)).getText().toString());
		// The second tap ends the delivery (status TERMINA) and closes the screen.
		tap(screen, screen.findViewById(R.id.confirmButton));
		assertTrue(screen.isFinishing());
		assertEquals("TERMINA", stub.data.find("DELIVERY_ACTIONS", "ID", "1").get("STATUS"));
		// Held rows 5 and 7 now carry ARM_ID "1", while row 8 carries "501".
		assertEquals("1", held("5").get("ARM_ID"));
		assertEquals("1", held("7").get("ARM_ID"));
		assertEquals("501", held("8").get("ARM_ID"));
		// Reopening type 2 shows that nothing is left to deliver.
		assertTrue(material(2).findViewById(R.id.noMaterialView).isShown());
	}

	@Test
	public void refusedStepShowsItsMessageAndIsRepeated() throws Exception {
		// Map.of is immutable; the HashMap copy lets the test change STATUS with put later. An
		// open action on the same transport makes the server refuse the next create.
		stub.data.insert("DELIVERY_ACTIONS", new HashMap<>(Map.of("ID", "1", "TRANSPORT_ID", "5002", "TIPO", "DEFEITOS",
				"ARM_ID", "1", "OP_ID", "2", "STATUS", "CRIA")));
		StopInfoMaterialActivity screen = material(4);
		tap(screen, screen.findViewById(R.id.confirmButton));
		shown("Já existe uma entrega deste material em curso neste transporte.");
		// The refusal adds no row, and cancel stays visible, so the step can be tried again.
		assertEquals(1, stub.data.rows("DELIVERY_ACTIONS").size());
		assertTrue(screen.findViewById(R.id.cancelButton).isShown());
		// Once the open action is finished, the same tap creates action 2 and starts it.
		stub.data.find("DELIVERY_ACTIONS", "ID", "1").put("STATUS", "TERMINA");
		tap(screen, screen.findViewById(R.id.confirmButton));
		assertEquals("INICIA", stub.data.find("DELIVERY_ACTIONS", "ID", "2").get("STATUS"));
		assertEquals(string(R.string.return_defective_finish), ((TextView) screen.findViewById(R.id.confirmButton)).getText().toString());
	}

	@Test
	public void cancelClosesWithoutADelivery() throws Exception {
		StopInfoMaterialActivity screen = material(3);
		tap(screen, screen.findViewById(R.id.cancelButton));
		assertTrue(screen.isFinishing());
		assertTrue(stub.data.rows("DELIVERY_ACTIONS").isEmpty());
	}

	@Test
	public void noMaterialOfTheTypeShowsTheNoMaterialView() throws Exception {
		// Removing every DEVOLUCAO row leaves material(3) with nothing to list.
		stub.data.rows("MATERIAL_HELD").removeIf(r -> r.get("TIPO").equals("DEVOLUCAO"));
		StopInfoMaterialActivity screen = material(3);
		assertTrue(screen.findViewById(R.id.noMaterialView).isShown());
		assertFalse(screen.findViewById(R.id.listProducts).isShown());
	}

	@Test
	public void techniciansHoldingMaterialAndOnesMaterialByType() throws Exception {
		EntregaConferenteTecnicosActivity tecs = fromStop(EntregaConferenteTecnicosActivity.class, 7012);
		assertEquals("T301 - Óscar Duarte", ((TextView) technicianRow(tecs, "T301").findViewById(R.id.placeText)).getText().toString());
		// The result is not used; the lookup itself checks that T302 has a row.
		technicianRow(tecs, "T302");
		EntregaConferenteMateriaisActivity mats = materialOf(tecs, "T301");
		// The count is 3, one item in each of the three type groups.
		assertEquals(string(R.string.material) + " (3)", ((TextView) mats.findViewById(R.id.titleView)).getText().toString());
		assertEquals(string(R.string.reverse) + ";(1);\n  MOD-100 - Modem ADSL;SNMOD0101;1.0 UN;\n"
				+ string(R.string.returns) + ";(1);\n  CAB-010 - Cabo coaxial;2.0 M;\n"
				+ string(R.string.defects) + ";(1);\n  DEC-200 - Descodificador TV;PRV#DEC0102;1.0 UN;\n",
				shown(mats.findViewById(R.id.transportsList)));
	}

	@Test
	public void scannedSerialIsMarkedAndTheReceiveButtonReplacesTheReadButton() throws Exception {
		EntregaConferenteMateriaisActivity mats = materialOf(fromStop(EntregaConferenteTecnicosActivity.class, 7012), "T302");
		assertTrue(mats.findViewById(R.id.ReadSerialsButton).isShown());
		assertFalse(mats.findViewById(R.id.receiveStocksButton).isShown());
		// T302 holds a single serial, so one scan completes the reading and the receive button
		// replaces the read button.
		scan(mats, "SNROU0103");
		assertEquals(string(R.string.read_serials_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(mats.findViewById(R.id.ReadSerialsButton).isShown());
		assertTrue(mats.findViewById(R.id.receiveStocksButton).isShown());
	}

	@Test
	public void typedSerialsEmptyRefusedUnknownToldTemporaryConfirmedByHand() throws Exception {
		EntregaConferenteMateriaisActivity mats = materialOf(fromStop(EntregaConferenteTecnicosActivity.class, 7012), "T301");
		tap(mats, mats.findViewById(R.id.ReadSerialsButton));
		click(shown(string(R.string.read_seraisl_msg)), BUTTON_POSITIVE);
		AlertDialog typing = shown(string(R.string.read_serials_manualmsg));
		// Confirming an empty field gives the invalid toast and shows a new typing dialog, which
		// is why the next line compares identities.
		click(typing, BUTTON_POSITIVE);
		assertEquals(string(R.string.read_serials_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(typing != shown(string(R.string.read_serials_manualmsg)));
		type("SNMOD9999");
		assertEquals(string(R.string.read_serials_notfound), ShadowToast.getTextOfLatestToast());
		// Lowercase input still matches SNMOD0101, but a temporary serial still needs to be
		// confirmed, so the receive button stays hidden.
		type("snmod0101");
		assertEquals(string(R.string.read_serials_finish_checktemp), ShadowToast.getTextOfLatestToast());
		assertFalse(mats.findViewById(R.id.receiveStocksButton).isShown());
		ExpandableListView list = mats.findViewById(R.id.transportsList);
		// Child 0 of group 2 is the defects item, whose serial is marked PRV#; tapping it opens
		// the confirmation, which names the product.
		tap(mats, child(list, 2, 0));
		click(shown(mats.getString(R.string.read_serials_confirm_temp, "Descodificador TV")), BUTTON_POSITIVE);
		assertTrue(mats.findViewById(R.id.receiveStocksButton).isShown());
		assertFalse(mats.findViewById(R.id.ReadSerialsButton).isShown());
	}

	@Test
	public void receivedMaterialMovesToTheCarAndTheTechnicianLeavesTheList() throws Exception {
		EntregaConferenteTecnicosActivity tecs = fromStop(EntregaConferenteTecnicosActivity.class, 7012);
		EntregaConferenteMateriaisActivity mats = materialOf(tecs, "T302");
		scan(mats, "SNROU0103");
		tap(mats, mats.findViewById(R.id.receiveStocksButton));
		assertTrue(mats.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mats).getResultCode());
		// Receiving moves held row 4 to ARM_ID "501" on transport 5002.
		assertEquals("501", held("4").get("ARM_ID"));
		assertEquals("5002", held("4").get("TRANSPORT_ID"));
		// With the result passed back, the technicians list reloads and drops T302, leaving only
		// T301.
		shadowOf(tecs).receiveResult(materialIntent, shadowOf(mats).getResultCode(), shadowOf(mats).getResultIntent());
		idle();
		ListView list = tecs.findViewById(R.id.transportsList);
		assertEquals(1, list.getAdapter().getCount());
		technicianRow(tecs, "T301");
	}

	@Test
	public void materialHeldInTheCarGroupedWithSearch() throws Exception {
		// The car reports must be loaded before the screen opens, because the stop screens' load
		// chain would already have run them.
		loadCarReports();
		ArrivalBVActivity arrival = fromStop(ArrivalBVActivity.class, 7013);
		ExpandableListView list = arrival.findViewById(R.id.transportsList);
		assertEquals(string(R.string.reverse) + ";(2);\n  MOD-100 - Modem ADSL;2.0;\n  CAB-010 - Cabo coaxial;3.0;\n"
				+ string(R.string.returns) + ";(1);\n  ROU-300 - Router WiFi;1.0;\n"
				+ string(R.string.defects) + ";(1);\n  DEC-200 - Descodificador TV;1.0;\n"
				+ string(R.string.carkits_non_deliveries) + ";(1);\n  T301 - Óscar Duarte - CK8901;5.0;\n", shown(list));
		((EditText) arrival.findViewById(R.id.searchField)).setText("modem");
		idle();
		assertEquals(string(R.string.reverse) + ";(1);\n  MOD-100 - Modem ADSL;2.0;\n" + string(R.string.returns) + ";\n"
				+ string(R.string.defects) + ";\n" + string(R.string.carkits_non_deliveries) + ";\n", shown(list));
		((EditText) arrival.findViewById(R.id.searchField)).setText("óscar duarte");
		idle();
		assertTrue(shown(list).endsWith(string(R.string.carkits_non_deliveries) + ";(1);\n  T301 - Óscar Duarte - CK8901;5.0;\n"));
	}

	@Test
	public void handedToTheWarehouseAndTheListReloaded() throws Exception {
		loadCarReports();
		ArrivalBVActivity arrival = fromStop(ArrivalBVActivity.class, 7013);
		// Handing over sets ARM_ID "1" on the held material and ARMAZEM on the carkit, and the
		// reloaded carkits group is then empty.
		tap(arrival, arrival.findViewById(R.id.receiveButton));
		assertEquals("1", held("5").get("ARM_ID"));
		assertEquals("ARMAZEM", stub.data.find("CARKITS", "PE_ID", "8901").get("STATUS"));
		assertEquals(string(R.string.carkits_non_deliveries) + ";\n", shown(arrival.findViewById(R.id.transportsList)));
	}
}
