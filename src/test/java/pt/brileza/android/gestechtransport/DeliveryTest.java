/*
 * Exercises the expedition-requests list for stop 7012, and the parcel items screen it opens,
 * against stubbed server tables. deliveries signs in and opens the list with the stop, transport,
 * operator and role-flag extras. menu taps a parcel's row and reads the popup's entry titles,
 * choose clicks the entry that matches a string resource, and items follows that click into the
 * items activity the list started. Most tests check both sides of an action: the server row
 * through parcel, and the row the list rebinds through status. shown flattens a list's visible
 * rows into text, so a whole screen can be compared in one assertion.
 */
package pt.brileza.android.gestechtransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechtransport.activities.EntregaConferenteMateriaisActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.activities.SerialsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.Parcelas;

public class DeliveryTest extends AppTest {

	/**
	 * Prefix for intent extra keys; the role flag and the serialized technician extra are both
	 * built from it, so it must match the keys the activities read.
	 */
	private static final String EXTRA = "pt.brileza.gestechtransport.";

	/** Stop 7012's deliveries, opened as StopInfoActivity (driver) or StopInfoConferenteActivity (checker) opens them. */
	private ExpeditionRequestsActivity deliveries(String user, String opName, String flag) throws Exception {
		// Sign-in runs before the intent is built; the stop and transport extras are looked up
		// after it.
		signInWithStops(user);
		Intent intent = new Intent(context, ExpeditionRequestsActivity.class).putExtra(STOP, local(7012))
				.putExtra(TRANSPORT, transportHere()).putExtra(OPERATOR, opName).putExtra(EXTRA + "FLAG", flag);
		return open(ExpeditionRequestsActivity.class, intent);
	}

	/**
	 * The driver role; checker tests call deliveries directly with "conferente1" and the
	 * "CONFERENTE" flag.
	 */
	private ExpeditionRequestsActivity driver() throws Exception {
		return deliveries("motorista1", "Manuel Motorista", "MOTORISTA");
	}

	/** A parcel's items screen, opened by a parcel menu action. */
	private ExpeditionRequestsItemsActivity items(ExpeditionRequestsActivity list, String barcode, int action) throws Exception {
		// choose asserts that the action is offered and idles after the click, so the items
		// screen's intent has already been started when next reads it.
		choose(list, barcode, action);
		return open(ExpeditionRequestsItemsActivity.class, next(list, ExpeditionRequestsItemsActivity.class));
	}

	/** The parcel's menu, opened by tapping its row: the titles of its entries. */
	private List<String> menu(ExpeditionRequestsActivity list, String barcode) throws Exception {
		// Every call taps the row again, so each choose works on a freshly opened menu rather than
		// one left over from an earlier action.
		tap(list, row(list, barcode));
		List<String> titles = new ArrayList<>();
		ListView entries = menuDialog().getListView();
		// Titles come from the adapter in order, so an index in this list is the same position
		// that choose clicks.
		for (int i = 0; i < entries.getAdapter().getCount(); i++)
			titles.add(entries.getAdapter().getItem(i).toString());
		return titles;
	}

	private void choose(ExpeditionRequestsActivity list, String barcode, int action) throws Exception {
		// indexOf gives -1 when the parcel's current state does not offer the action, and the
		// assertion then fails with the action's text as its message.
		int position = menu(list, barcode).indexOf(string(action));
		assertTrue(string(action), position >= 0);
		// menuDialog is looked up again here, which picks up the menu that is showing now.
		shadowOf(menuDialog().getListView()).performItemClick(position);
		// Lets the queued server calls and their callbacks finish before the caller asserts.
		idle();
	}

	private static AlertDialog menuDialog() {
		// Only the parcel menu is a list dialog, so message dialogs shown at the same time are
		// skipped.
		return showing(d -> d.getListView() != null);
	}

	private static ExpandableListView list(Activity activity) {
		return activity.findViewById(R.id.transportsList);
	}

	/** The row of a parcel as the list binds it, found by its barcode. */
	private static View row(Activity activity, String barcode) {
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
		// Walks every group and child, so a parcel is found whichever technician group holds it
		// and whether or not the group is expanded.
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (((Parcelas) adapter.getChild(g, c)).getBarcode().equals(barcode))
					return adapter.getChildView(g, c, false, null, list(activity));
		// Reached when no parcel carries the barcode; status would then throw on the null row.
		return null;
	}

	private static String status(Activity activity, String barcode) {
		// Reads the Parcelas the adapter tagged onto the row, not the server map, so it shows what
		// the list last loaded. For example, after a refused action the server can hold "02" while
		// this still gives "01".
		return ((Parcelas) row(activity, barcode).getTag()).getStatusCode();
	}

	private static String shown(ListView list) {
		// Under Robolectric a ListView has no child views until populateItems lays them out;
		// without this call getChildCount is 0 and the text would be empty.
		shadowOf(list).populateItems();
		StringBuilder s = new StringBuilder();
		// An ExpandableListView is a ListView, so group headers and the children of expanded
		// groups come out as consecutive lines.
		for (int i = 0; i < list.getChildCount(); i++)
			s.append(texts(list.getChildAt(i))).append('\n');
		return s.toString();
	}

	private Map<String, String> parcel(String id) {
		// Returns the stub's live row, so a put on it changes what the server sends on the next
		// load.
		return server("EXPEDITION_PARCELS", id);
	}

	@Test
	public void requestsWithTheirParcelsSearchAndReload() throws Exception {
		ExpeditionRequestsActivity list = driver();
		// The title count is 4, matching the four technician groups below and not the ten parcels
		// they hold.
		assertEquals(string(R.string.expeditionRequests) + " (4)", ((TextView) list.findViewById(R.id.titleView)).getText().toString());
		assertEquals("T302 - Inês Conceição;(4);\n  CK9005;Caixa Carkit;1;\n  CK9006;Caixa Carkit;2;\n  CK9007;Saco Cabos;3;\n"
				+ "  CK9008;Saco Cabos;4;\n"
				+ "T302 - Inês Conceição;(1);\n  CK9010;Caixa Carkit;1;\n"
				+ "T301 - Óscar Duarte;(4);\n  CK9001;Caixa Carkit;1;\n  CK9002;Caixa Carkit;2;\n  CK9003;Caixa Carkit;3;\n"
				+ "  CK9004;Saco Cabos;4;\n"
				+ "T301 - Óscar Duarte;(1);\n  CK9009;Caixa Carkit;1;\n", shown(list(list)));
		ExpandableListView view = list(list);
		// Group 3, the last T301 group, is drawn with a green background.
		View delivered = view.getExpandableListAdapter().getGroupView(3, true, null, view);
		assertEquals(Color.GREEN, ((ColorDrawable) delivered.findViewById(R.id.groupLayout).getBackground()).getColor());
		// Passing that green view as convertView for group 2 must reset the colour to transparent,
		// so a recycled header does not keep a colour from another group.
		View recycled = view.getExpandableListAdapter().getGroupView(2, true, delivered, view);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) recycled.findViewById(R.id.groupLayout).getBackground()).getColor());
		assertEquals(View.VISIBLE, view.getExpandableListAdapter().getGroupView(0, true, null, view).findViewById(R.id.inventoriesView).getVisibility());

		((EditText) list.findViewById(R.id.searchField)).setText("ck9003");
		// The search is case-insensitive: "ck9003" matches CK9003. Groups with no match stay as
		// headers, with no count and no children.
		idle();
		assertEquals("T302 - Inês Conceição;\nT302 - Inês Conceição;\nT301 - Óscar Duarte;(1);\n  CK9003;Caixa Carkit;3;\nT301 - Óscar Duarte;\n",
				shown(list(list)));
		((EditText) list.findViewById(R.id.searchField)).setText("inês");
		// A technician's name also matches; accents are kept, so "inês" keeps the T302 groups
		// whole and empties both T301 groups.
		idle();
		assertTrue(shown(list(list)).startsWith("T302 - Inês Conceição;(4);\n"));
		assertTrue(shown(list(list)).endsWith("T301 - Óscar Duarte;\nT301 - Óscar Duarte;\n"));

		// The server row changes before the reload, so "04" can only come from data the menu
		// reload fetched again.
		parcel("9001").put("STATUS_CODE", "04");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load_expeditionrequests));
		idle();
		assertEquals("04", status(list, "CK9001"));
	}

	// Not delivered; the notes name the technician, accents and all
	@Test
	public void parcelDeclaredNotDeliveredAndTheListReloaded() throws Exception {
		ExpeditionRequestsActivity list = driver();
		choose(list, "CK9001", R.string.not_delivery);
		assertEquals("06", parcel("9001").get("STATUS_CODE"));
		// The notes take the technician's name from the stub's TECHNICIANS row, so accents appear
		// as they are stored.
		assertEquals("Carkit do Tecnico T301-" + stub.data.find("TECHNICIANS", "TEC_ID", "301").get("NAME")
				+ " declarado como Nao Entregue pelo motorista/conferente", parcel("9001").get("STATUS_NOTES"));
		assertEquals("06", status(list, "CK9001"));
	}

	// Cancel a delivery to the technician
	@Test
	public void deliveryToTheTechnicianCancelled() throws Exception {
		ExpeditionRequestsActivity list = driver();
		choose(list, "CK9002", R.string.cancel_delivery_string);
		assertEquals("01", parcel("9002").get("STATUS_CODE"));
		assertEquals("01", status(list, "CK9002"));
	}

	// Cancel a non-delivery
	@Test
	public void nonDeliveryCancelled() throws Exception {
		ExpeditionRequestsActivity list = driver();
		choose(list, "CK9004", R.string.cancel_not_delivery);
		assertEquals("01", parcel("9004").get("STATUS_CODE"));
		assertEquals("01", status(list, "CK9004"));
	}

	// Cancel a supervisor delivery
	@Test
	public void supervisorDeliveryCancelled() throws Exception {
		ExpeditionRequestsActivity list = driver();
		choose(list, "CK9006", R.string.cancel_delivery_supervisor);
		assertEquals("01", parcel("9006").get("STATUS_CODE"));
		assertEquals("01", status(list, "CK9006"));
	}

	// View the items
	@Test
	public void viewOpensTheParcelsItemsWithoutActions() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9002", R.string.view);
		assertEquals("CK9002", ((TextView) items.findViewById(R.id.operatorNameView)).getText().toString());
		assertEquals("T301 - Óscar Duarte", ((TextView) items.findViewById(R.id.carView)).getText().toString());
		// With the view action the whole action bar is hidden, not just individual buttons.
		assertFalse(items.findViewById(R.id.linearLayout2).isShown());
	}

	// Deliver
	@Test
	public void deliverOpensTheItemsWithTheDeliveryButton() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9001", R.string.delivery_string);
		assertTrue(items.findViewById(R.id.entregarButton).isShown());
		assertEquals(string(R.string.delivery_to_technician), ((TextView) items.findViewById(R.id.entregarButton)).getText().toString());
		assertFalse(items.findViewById(R.id.deliveryToSupervisorBtn).isShown());
	}

	// Confirm a divergence
	@Test
	public void confirmDivergenceOpensTheDivergentItems() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9003", R.string.confirm_divergence);
		assertTrue(items.findViewById(R.id.divergenciaButton).isShown());
		assertFalse(items.findViewById(R.id.entregarButton).isShown());
		// Only the item whose two quantities differ is listed, here 3.0 against 2.0.
		assertEquals("Internet Modems E01/C01/D01 MOD-100 - Modem ADSL;3.0;2.0;\n", shown((ListView) items.findViewById(R.id.transportsList)));
	}

	// Receive stocks from the technician
	@Test
	public void receiveStocksOpensTheTechniciansMaterialAndReloadsOnReturn() throws Exception {
		ExpeditionRequestsActivity list = deliveries("conferente1", "Carla Conferente", "CONFERENTE");
		choose(list, "CK9001", R.string.receive_stocks);
		// The checker's receive action starts the material screen itself rather than the items
		// screen; the technician travels as a serialized extra.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(EntregaConferenteMateriaisActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("T301", ((EntregaConferenteTecnicos) next.getSerializableExtra(EXTRA + "datatypes.transports.EntregaConferenteTecnicos")).getTecCode());
		// Stands in for the change the material screen would make, so the RESULT_OK below must
		// lead the list to reload and show "02".
		parcel("9001").put("STATUS_CODE", "02");
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		idle();
		assertEquals("02", status(list, "CK9001"));
	}

	@Test
	public void itemsOfTheParcelAndTheMenusReload() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9001", R.string.view);
		ListView rows = items.findViewById(R.id.transportsList);
		assertEquals("Cablagem Cabos E01/C01/D01 CAB-010 - Cabo coaxial;10.0;\n"
				+ "Internet Modems E01/C01/D01 MOD-100 - Modem ADSL;2.0;\n", shown(rows));
		// Raising the received quantity on the server shows up as a third field on the row only
		// after the menu reload.
		stub.data.find("EXPEDITION_ITEMS", "ITEM_ID", "10002").put("QTD_RECEBIDA", "8");
		items.onOptionsItemSelected(new RoboMenuItem(R.id.menu_load_items));
		idle();
		assertTrue(shown(rows).startsWith("Cablagem Cabos E01/C01/D01 CAB-010 - Cabo coaxial;10.0;8.0;\n"));
	}

	@Test
	public void requestWithoutItsWarehouseGetsTheMessageAndCloses() throws Exception {
		// CK9010's request has no warehouse on its materials, so the screen shows this message,
		// and confirming it closes the screen.
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9010", R.string.view);
		shown("O pedido de expedição não tem depósito configurado nos materiais. Por favor, proceda à sua correta configuração!")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(items.isFinishing());
	}

	@Test
	public void deliveredToTheTechnicianTheScreenClosesAndTheParcelShowsDelivered() throws Exception {
		ExpeditionRequestsActivity list = driver();
		ExpeditionRequestsItemsActivity items = items(list, "CK9001", R.string.delivery_string);
		tap(items, items.findViewById(R.id.entregarButton));
		assertTrue(items.isFinishing());
		assertEquals("02", parcel("9001").get("STATUS_CODE"));
		// The returned intent only names the class; RESULT_OK is what makes the list reload.
		shadowOf(list).receiveResult(new Intent(context, ExpeditionRequestsItemsActivity.class), Activity.RESULT_OK, null);
		idle();
		assertEquals("02", status(list, "CK9001"));
	}

	@Test
	public void deliveredToTheRequestsSupervisor() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9005", R.string.delivery_string);
		tap(items, items.findViewById(R.id.deliveryToSupervisorBtn));
		assertTrue(items.isFinishing());
		assertEquals("07", parcel("9005").get("STATUS_CODE"));
	}

	@Test
	public void divergenceConfirmedThenTheScreenCloses() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9003", R.string.confirm_divergence);
		tap(items, items.findViewById(R.id.divergenciaButton));
		assertEquals(string(R.string.delivery_items_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(items.isFinishing());
		assertEquals("05", parcel("9003").get("STATUS_CODE"));
	}

	@Test
	public void inventoryCountStartedAndItsButtonHidden() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9005", R.string.view);
		// Opening CK9005's items first shows the inventory prompt, which must appear before the
		// count button is used.
		shown(string(R.string.inventories_message));
		tap(items, items.findViewById(R.id.collectInventory));
		assertEquals(string(R.string.iniciar_contagem_successfully), ShadowToast.getTextOfLatestToast());
		assertFalse(items.findViewById(R.id.collectInventory).isShown());
		assertEquals("0", stub.data.find("EXPEDITION_REQUESTS", "SALESUP_ID", "8002").get("ID_INVENTARIO"));
	}

	@Test
	public void serialsOfAnItemWithThoseNotPresentMarkedAndNoneGetsItsMessage() throws Exception {
		ExpeditionRequestsItemsActivity items = items(driver(), "CK9001", R.string.view);
		ListView rows = items.findViewById(R.id.transportsList);
		// Rows are laid out first so getChildAt returns views that can be tapped.
		shadowOf(rows).populateItems();
		tap(items, rows.getChildAt(1));
		// getNextStartedActivity removes the intent it returns, so the null check at the end sees
		// only what the later tap on row 0 started.
		Intent next = shadowOf(items).getNextStartedActivity();
		SerialsActivity serials = open(SerialsActivity.class, next);
		ListView list = serials.findViewById(R.id.serialsList);
		assertEquals("SNMOD1201;\nSNMOD1202;\nSNMOD1203;\n", shown(list));
		assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.serialText)).getCurrentTextColor());
		// The second serial is drawn red and the first black.
		assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.serialText)).getCurrentTextColor());
		assertEquals("MOD-100 - Modem ADSL E01/C01/D01", ((TextView) serials.findViewById(R.id.productView)).getText().toString().replace('\n', ' '));
		tap(items, rows.getChildAt(0));
		// The cable row has no serials, so it shows a message instead of starting SerialsActivity.
		shown(string(R.string.no_serials_to_show));
		assertNull(shadowOf(items).getNextStartedActivity());
	}

	@Test
	public void supervisorRequestsGetTheirWarningInsteadOfCancelOrDivergence() throws Exception {
		// CK9008's status is set before the list loads, so its menu offers confirm_divergence.
		parcel("9008").put("STATUS_CODE", "03");
		ExpeditionRequestsActivity list = driver();
		choose(list, "CK9007", R.string.cancel_delivery_string);
		shown(string(R.string.cancel_delivery_supervisor_alert));
		// The warning replaces the cancel action, so CK9007's server status stays "02".
		assertEquals("02", parcel("9007").get("STATUS_CODE"));
		choose(list, "CK9008", R.string.confirm_divergence);
		shown(string(R.string.confirm_divergence_supervisor_alert));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void receiveStocksAlsoFromParcelsDeliveredToTheSupervisorOrRejected() throws Exception {
		ExpeditionRequestsActivity list = deliveries("conferente1", "Carla Conferente", "CONFERENTE");
		for (String barcode : new String[] {"CK9006", "CK9008"}) {
			choose(list, barcode, R.string.receive_stocks);
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals(EntregaConferenteMateriaisActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("T302", ((EntregaConferenteTecnicos) next.getSerializableExtra(EXTRA + "datatypes.transports.EntregaConferenteTecnicos")).getTecCode());
		}
	}

	@Test
	public void refusedActionShowsTheServersMessageAndKeepsTheList() throws Exception {
		ExpeditionRequestsActivity list = driver();
		// The server changes after the list has loaded, so the server refuses the action while the
		// list still holds "01".
		parcel("9001").put("STATUS_CODE", "02");
		choose(list, "CK9001", R.string.not_delivery);
		shown("A parcela CK9001 esta no estado Entregue ao tecnico.");
		assertEquals("02", parcel("9001").get("STATUS_CODE"));
		// The list is not reloaded after a refusal, so the row keeps its old status.
		assertEquals("01", status(list, "CK9001"));
	}
}
