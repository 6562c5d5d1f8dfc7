package pt.brileza.android.gestechtransport;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteMateriaisActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteTecnicosActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoMaterialActivity;
import pt.brileza.android.gestechtransport.asynctasks.ReportReversaTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportStopsTask;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;

public class MaterialTest extends AppTest {

	private static final String STOP = "pt.brileza.gestechtransport.datatypes.transports.Stops";
	private static final String TRANSPORT = "pt.brileza.gestechtransport.datatypes.transports.Transport";
	private static final String OP_NAME = "pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME";

	private Transport transport;
	private Intent materialIntent;

	/** The checker signed in, transport 5002's stops loaded as the stop screens load them. */
	@Before
	public void signedIn() throws Exception {
		signIn("conferente1");
		new ReportStopsTask(null).execute("5002");
		idle();
		DatabaseManager.getInstance().open();
		transport = DatabaseManager.getInstance().getTransport(5002, true).get(0);
	}

	private static Stops stop(int id) throws Exception {
		for (Stops s : DatabaseManager.getInstance().getStops(5002))
			if (s.getSalesupID() == id)
				return s;
		throw new AssertionError("No stop " + id);
	}

	/** StopInfoMaterialActivity as the last stop's menu opens it (the warehouse takes material there), for a type of material. */
	private StopInfoMaterialActivity material(int type) throws Exception {
		Intent intent = new Intent(context, StopInfoMaterialActivity.class).putExtra(OP_NAME, "Carla Conferente")
				.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", type).putExtra(STOP, stop(7013));
		return open(StopInfoMaterialActivity.class, intent);
	}

	/** EntregaConferenteTecnicosActivity (at the technician's stop 7012) or ArrivalBVActivity (at the last stop) as the stop screens open them. */
	private <T extends Activity> T fromStop(Class<T> type, int stop) throws Exception {
		return open(type, new Intent(context, type).putExtra(STOP, stop(stop)).putExtra(TRANSPORT, transport).putExtra(OP_NAME, "Carla Conferente"));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** A technician's material, opened from their row in EntregaConferenteTecnicosActivity. */
	private EntregaConferenteMateriaisActivity materialOf(EntregaConferenteTecnicosActivity tecs, String code) throws Exception {
		tap(tecs, technicianRow(tecs, code));
		materialIntent = shadowOf(tecs).getNextStartedActivity();
		assertEquals(EntregaConferenteMateriaisActivity.class.getName(), materialIntent.getComponent().getClassName());
		return open(EntregaConferenteMateriaisActivity.class, materialIntent);
	}

	/** Taps the view, then answers the licence's token check as a valid token would. */
	private void tap(Activity activity, View view) throws Exception {
		view.performClick();
		activity.getClass().getMethod("onCheckToken", ErrorMessage.class).invoke(activity, new ErrorMessage(2, 1, "Valid"));
		idle();
	}

	private static View technicianRow(Activity tecs, String code) {
		ListView list = tecs.findViewById(R.id.transportsList);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((EntregaConferenteTecnicos) list.getChildAt(i).getTag()).getTecCode().equals(code))
				return list.getChildAt(i);
		throw new AssertionError("No technician " + code);
	}

	/** The visible texts of an expandable list, a line a group or child, children indented. */
	private static String shown(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			s.append(texts(adapter.getGroupView(g, true, null, list))).append('\n');
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				s.append("  ").append(texts(adapter.getChildView(g, c, false, null, list))).append('\n');
		}
		return s.toString();
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().replace('\n', ' ') + ";";
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	/** The row of an expandable list's child, bound as the list binds it, to tap. */
	private static View child(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static AlertDialog shown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		throw new AssertionError("No dialog: " + message);
	}

	/** Reads a serial with the barcode scanner, an outside app whose result comes back to the screen. */
	private void scan(EntregaConferenteMateriaisActivity mats, String serial) throws Exception {
		tap(mats, mats.findViewById(R.id.ReadSerialsButton));
		click(shown(string(R.string.read_seraisl_msg)), BUTTON_NEGATIVE);
		Intent scanner = shadowOf(mats).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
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

	private String string(int id) {
		return context.getString(id);
	}

	private Map<String, String> held(String id) {
		return stub.data.find("MATERIAL_HELD", "ID", id);
	}

	/** The car's material reports, loaded as the stop screens' load chain loads them before ArrivalBVActivity opens. */
	private void loadCarReports() {
		new ReportReversaTask(null).execute(String.valueOf(transport.getTransCarID()), "reversabv", "");
		new ReportReversaTask(null).execute(String.valueOf(transport.getTransCarID()), "carkit", String.valueOf(transport.getSalesupID()));
		idle();
	}

	// Job 1
	@Test
	public void carkitsNotDeliveredListedByCheckerAndTechnician() throws Exception {
		StopInfoMaterialActivity screen = material(1);
		assertEquals("Carla Conferente;\n"
				+ "T301;Tecnico Um;1;\n"
				+ "  Internet Modems E01/C01/Base volante AA-00-01 MOD-100 - Modem ADSL;1.0 UN;\n"
				+ "  Cablagem Cabos E01/C01/Base volante AA-00-01 CAB-010 - Cabo coaxial;4.0 M;\n",
				shown(screen.findViewById(R.id.listProducts)));
		assertFalse(screen.findViewById(R.id.noMaterialView).isShown());
	}

	// Job 2
	@Test
	public void serialsOfAProductInAListDialog() throws Exception {
		StopInfoMaterialActivity screen = material(2);
		ExpandableListView list = screen.findViewById(R.id.listProducts);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		idle();
		ListView serials = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, serials.getAdapter().getCount());
		assertEquals("SNMOD0104", serials.getAdapter().getItem(0));
		assertEquals("SNMOD0105", serials.getAdapter().getItem(1));
	}

	// Job 3
	@Test
	public void deliveryCreatedStartedAndFinishedHandsTheMaterialOver() throws Exception {
		StopInfoMaterialActivity screen = material(2);
		tap(screen, screen.findViewById(R.id.confirmButton));
		assertEquals("INICIA", stub.data.find("DELIVERY_ACTIONS", "ID", "1").get("STATUS"));
		assertFalse(screen.findViewById(R.id.cancelButton).isShown());
		assertEquals(string(R.string.return_reversa_finish), ((TextView) screen.findViewById(R.id.confirmButton)).getText().toString());
		tap(screen, screen.findViewById(R.id.confirmButton));
		assertTrue(screen.isFinishing());
		assertEquals("TERMINA", stub.data.find("DELIVERY_ACTIONS", "ID", "1").get("STATUS"));
		assertEquals("1", held("5").get("ARM_ID"));
		assertEquals("1", held("7").get("ARM_ID"));
		assertEquals("501", held("8").get("ARM_ID"));
		assertTrue(material(2).findViewById(R.id.noMaterialView).isShown());
	}

	@Test
	public void refusedStepShowsItsMessageAndIsRepeated() throws Exception {
		stub.data.insert("DELIVERY_ACTIONS", new HashMap<>(Map.of("ID", "1", "TRANSPORT_ID", "5002", "TIPO", "DEFEITOS",
				"ARM_ID", "1", "OP_ID", "2", "STATUS", "CRIA")));
		StopInfoMaterialActivity screen = material(4);
		tap(screen, screen.findViewById(R.id.confirmButton));
		shown("Já existe uma entrega deste material em curso neste transporte.");
		assertEquals(1, stub.data.rows("DELIVERY_ACTIONS").size());
		assertTrue(screen.findViewById(R.id.cancelButton).isShown());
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
		stub.data.rows("MATERIAL_HELD").removeIf(r -> r.get("TIPO").equals("DEVOLUCAO"));
		StopInfoMaterialActivity screen = material(3);
		assertTrue(screen.findViewById(R.id.noMaterialView).isShown());
		assertFalse(screen.findViewById(R.id.listProducts).isShown());
	}

	// Job 4
	@Test
	public void techniciansHoldingMaterialAndOnesMaterialByType() throws Exception {
		EntregaConferenteTecnicosActivity tecs = fromStop(EntregaConferenteTecnicosActivity.class, 7012);
		assertEquals("T301 - Tecnico Um", ((TextView) technicianRow(tecs, "T301").findViewById(R.id.placeText)).getText().toString());
		technicianRow(tecs, "T302");
		EntregaConferenteMateriaisActivity mats = materialOf(tecs, "T301");
		assertEquals(string(R.string.material) + " (3)", ((TextView) mats.findViewById(R.id.titleView)).getText().toString());
		assertEquals(string(R.string.reverse) + ";(1);\n  MOD-100 - Modem ADSL;SNMOD0101;1.0 UN;\n"
				+ string(R.string.returns) + ";(1);\n  CAB-010 - Cabo coaxial;2.0 M;\n"
				+ string(R.string.defects) + ";(1);\n  DEC-200 - Descodificador TV;PRV#DEC0102;1.0 UN;\n",
				shown(mats.findViewById(R.id.transportsList)));
	}

	// Job 5
	@Test
	public void scannedSerialIsMarkedAndTheReceiveButtonReplacesTheReadButton() throws Exception {
		EntregaConferenteMateriaisActivity mats = materialOf(fromStop(EntregaConferenteTecnicosActivity.class, 7012), "T302");
		assertTrue(mats.findViewById(R.id.ReadSerialsButton).isShown());
		assertFalse(mats.findViewById(R.id.receiveStocksButton).isShown());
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
		click(typing, BUTTON_POSITIVE);
		assertEquals(string(R.string.read_serials_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(typing != shown(string(R.string.read_serials_manualmsg)));
		type("SNMOD9999");
		assertEquals(string(R.string.read_serials_notfound), ShadowToast.getTextOfLatestToast());
		type("snmod0101");
		assertEquals(string(R.string.read_serials_finish_checktemp), ShadowToast.getTextOfLatestToast());
		assertFalse(mats.findViewById(R.id.receiveStocksButton).isShown());
		ExpandableListView list = mats.findViewById(R.id.transportsList);
		tap(mats, child(list, 2, 0));
		click(shown(mats.getString(R.string.read_serials_confirm_temp, "Descodificador TV")), BUTTON_POSITIVE);
		assertTrue(mats.findViewById(R.id.receiveStocksButton).isShown());
		assertFalse(mats.findViewById(R.id.ReadSerialsButton).isShown());
	}

	// Job 6
	@Test
	public void receivedMaterialMovesToTheCarAndTheTechnicianLeavesTheList() throws Exception {
		EntregaConferenteTecnicosActivity tecs = fromStop(EntregaConferenteTecnicosActivity.class, 7012);
		EntregaConferenteMateriaisActivity mats = materialOf(tecs, "T302");
		scan(mats, "SNROU0103");
		tap(mats, mats.findViewById(R.id.receiveStocksButton));
		assertTrue(mats.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mats).getResultCode());
		assertEquals("501", held("4").get("ARM_ID"));
		assertEquals("5002", held("4").get("TRANSPORT_ID"));
		shadowOf(tecs).receiveResult(materialIntent, shadowOf(mats).getResultCode(), shadowOf(mats).getResultIntent());
		idle();
		ListView list = tecs.findViewById(R.id.transportsList);
		assertEquals(1, list.getAdapter().getCount());
		technicianRow(tecs, "T301");
	}

	// Job 7
	@Test
	public void materialHeldInTheCarGroupedWithSearch() throws Exception {
		loadCarReports();
		ArrivalBVActivity arrival = fromStop(ArrivalBVActivity.class, 7013);
		ExpandableListView list = arrival.findViewById(R.id.transportsList);
		assertEquals(string(R.string.reverse) + ";(2);\n  MOD-100 - Modem ADSL;2.0;\n  CAB-010 - Cabo coaxial;3.0;\n"
				+ string(R.string.returns) + ";(1);\n  ROU-300 - Router WiFi;1.0;\n"
				+ string(R.string.defects) + ";(1);\n  DEC-200 - Descodificador TV;1.0;\n"
				+ string(R.string.carkits_non_deliveries) + ";(1);\n  T301 - Tecnico Um - CK8901;5.0;\n", shown(list));
		((EditText) arrival.findViewById(R.id.searchField)).setText("modem");
		idle();
		assertEquals(string(R.string.reverse) + ";(1);\n  MOD-100 - Modem ADSL;2.0;\n" + string(R.string.returns) + ";\n"
				+ string(R.string.defects) + ";\n" + string(R.string.carkits_non_deliveries) + ";\n", shown(list));
		((EditText) arrival.findViewById(R.id.searchField)).setText("tecnico um");
		idle();
		assertTrue(shown(list).endsWith(string(R.string.carkits_non_deliveries) + ";(1);\n  T301 - Tecnico Um - CK8901;5.0;\n"));
	}

	// Job 8
	@Test
	public void handedToTheWarehouseAndTheListReloaded() throws Exception {
		loadCarReports();
		ArrivalBVActivity arrival = fromStop(ArrivalBVActivity.class, 7013);
		tap(arrival, arrival.findViewById(R.id.receiveButton));
		assertEquals("1", held("5").get("ARM_ID"));
		assertEquals("ARMAZEM", stub.data.find("CARKITS", "PE_ID", "8901").get("STATUS"));
		assertEquals(string(R.string.carkits_non_deliveries) + ";\n", shown(arrival.findViewById(R.id.transportsList)));
	}
}
