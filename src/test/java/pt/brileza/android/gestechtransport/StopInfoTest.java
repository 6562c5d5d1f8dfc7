/*
 * Exercises StopInfoActivity on the stops 7011, 7012 and 7013 of transport 5002, each opened from
 * its row in the stops list. Tests first shape a stop by editing server rows through server() or
 * stub.data. They then open the stop, tap buttons or menu items, and check the text views, the
 * started intents, the dialogs and toasts, and the rows the server ends up holding. Which buttons
 * are visible reflects the stop's state: entered or not, left or not, first or last. After reloads
 * from the menu, idle() lets the refresh finish before any view is read.
 */
package pt.brileza.android.gestechtransport;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteTecnicosActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoMaterialActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.db.DatabaseManager;

public class StopInfoTest extends AppTest {

	/** The driver's stop, opened from its row in StopsActivity of the transport opened in NavigationActivity. */
	private StopInfoActivity open(int transport, int stop) throws Exception {
		// The stops list is built first and the info screen is reached by following the stop's
		// row, so the activity gets the intent that the list itself creates.
		StopsActivity stops = stops(transport);
		return follow(stops, stopRow(stops, stop), StopInfoActivity.class);
	}

	/**
	 * Resolves the id to a view and hands it to the overload that taps a view.
	 */
	private void tap(Activity activity, int id) throws Exception {
		tap(activity, activity.findViewById(id));
	}

	private static boolean visible(Activity activity, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as not visible.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Stop 7012 of transport 5002 left, so its last stop 7013 opens. */
	private void middleStopLeft() {
		// Only the server row changes, so the effect appears the next time a stop is opened or
		// refreshed.
		server("STOPS", "7012").put("EXIT_STOP", "1");
	}

	/** The material held in the car and its carkits not delivered handed to the warehouse. */
	private void nothingHeld() {
		// Rows are edited in place, so later reads of the stub data see them, including a
		// departure check on a stop that is already open.
		stub.data.where("MATERIAL_HELD", "ARM_ID", "501").forEach(r -> r.put("ARM_ID", "1"));
		stub.data.where("CARKITS", "STATUS", "ND").forEach(k -> k.put("STATUS", "ARMAZEM"));
	}

	@Test
	public void stopDetailsComeFromTheRefreshChainAndTheMenuReloadsThem() throws Exception {
		StopInfoActivity info = open(5002, 7012);
		assertEquals("Cliente Sul", text(info, R.id.locationView));
		assertEquals("Vila Nova de Gaia 4400-003", text(info, R.id.cityView));
		assertEquals(string(R.string.nif) + ": 500000003", text(info, R.id.nifView));
		assertEquals(string(R.string.latitude) + ": 41.1239", text(info, R.id.gpsLatView));
		assertEquals(string(R.string.longitude) + ": -8.6118", text(info, R.id.gpsLogView));
		assertEquals(string(R.string.phone) + ": 220000003", text(info, R.id.phoneView));
		assertEquals(string(R.string.email) + ": sul@example.pt", text(info, R.id.emailView));
		assertEquals(string(R.string.notes) + ": Entregar ao tecnico T301", text(info, R.id.notesView));
		// Stop 7012 is entered and not left, which is why departure, delivery and receiving are
		// offered while arrival, finish and warehouse handover are hidden.
		assertEquals(string(R.string.toDelivery) + " 2/2\n" + string(R.string.toCollect) + " 1", text(info, R.id.toDeliveryView));
		assertEquals(string(R.string.reverse) + ": 2\n" + string(R.string.returns) + ": 1\n" + string(R.string.defects) + ": 1",
				text(info, R.id.toCollectView));
		assertTrue(visible(info, R.id.departureButton) && visible(info, R.id.deliveryButton) && visible(info, R.id.receiveMaterialButton));
		assertFalse(visible(info, R.id.arrivalButton) || visible(info, R.id.finishTransportButton)
				|| visible(info, R.id.deliveryToWarehouseButton));

		// Copying action 13011's row under SALESUP_ID 13014 adds a third action to the stop, so
		// after the reload the delivery line goes from 2/2 to 2/3.
		Map<String, String> action = new LinkedHashMap<>(stub.data.find("ACTIONS", "SALESUP_ID", "13011"));
		action.put("SALESUP_ID", "13014");
		stub.data.insert("ACTIONS", action);
		server("STOPS", "7012").put("NOTES", "Tocar a campainha");
		// The reload menu item fetches again, and both the new action and the changed note appear
		// only after idle() lets it finish.
		shadowOf(info).clickMenuItem(R.id.menu_load_expeditionrequests);
		idle();
		assertEquals(string(R.string.toDelivery) + " 2/3\n" + string(R.string.toCollect) + " 1", text(info, R.id.toDeliveryView));
		assertEquals(string(R.string.notes) + ": Tocar a campainha", text(info, R.id.notesView));
	}

	@Test
	public void refreshRefusedByTheServerKeepsTheStoredActions() throws Exception {
		StopInfoActivity info = open(5002, 7012);
		// Removing transport 5002 from the server makes the reload fail; the error is shown and
		// the three actions already stored stay in the local database.
		stub.data.rows("TRANSPORTS").removeIf(t -> t.get("SALESUP_ID").equals("5002"));
		shadowOf(info).clickMenuItem(R.id.menu_load_expeditionrequests);
		idle();
		shown(string(R.string.expedition_requests_error));
		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		assertEquals(3, db.getActions(0).size());
	}

	@Test
	public void arrivalIsLoggedEntersTheStopAndPutsTheTransportAtTheStop() throws Exception {
		// ENTRY_STOP 0 opens the stop unentered, so arrival shows and departure is hidden.
		server("STOPS", "7012").put("ENTRY_STOP", "0");
		StopInfoActivity info = open(5002, 7012);
		// The transport's server status is set to TR.35 first, so the later TR.30 shows that the
		// arrival itself changed it.
		server("TRANSPORTS", "5002").put("STATUS_CODE", "TR.35");
		assertFalse(visible(info, R.id.departureButton));
		tap(info, R.id.arrivalButton);
		assertEquals("TR-02", lastLog().get("logTypeCode"));
		assertEquals("7012", lastLog().get("id_paragem"));
		assertEquals("1", server("STOPS", "7012").get("ENTRY_STOP"));
		assertEquals("TR.30", server("TRANSPORTS", "5002").get("STATUS_CODE"));
		assertTrue(visible(info, R.id.departureButton));
		assertFalse(visible(info, R.id.arrivalButton));
	}

	@Test
	public void departureIsLoggedLeavesTheStopAndPutsTheTransportInTransit() throws Exception {
		StopInfoActivity info = open(5002, 7012);
		tap(info, R.id.departureButton);
		assertEquals("TR-91", lastLog().get("logTypeCode"));
		assertEquals("1", server("STOPS", "7012").get("EXIT_STOP"));
		assertEquals("TR.35", server("TRANSPORTS", "5002").get("STATUS_CODE"));
		// The new status must reach the local database as well as the server row.
		assertEquals("TR.35", DatabaseManager.getInstance().getTransport(5002, true).get(0).getStatusCode());
		assertFalse(visible(info, R.id.departureButton) || visible(info, R.id.arrivalButton));
	}

	@Test
	public void deliveriesOnALeftStopAskToReopenIt() throws Exception {
		// With EXIT_STOP 1 the delivery button starts nothing and asks to reopen the stop;
		// confirming sets EXIT_STOP back to 0 and brings departure back.
		server("STOPS", "7012").put("EXIT_STOP", "1");
		StopInfoActivity info = open(5002, 7012);
		assertFalse(visible(info, R.id.departureButton));
		tap(info, R.id.deliveryButton);
		assertNull(shadowOf(info).getNextStartedActivity());
		shown(string(R.string.reopen_stop_text)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0", server("STOPS", "7012").get("EXIT_STOP"));
		assertTrue(visible(info, R.id.departureButton));
	}

	@Test
	public void deliveriesOpenTheRequestsForTheDriverAndComingBackRefreshesTheStop() throws Exception {
		StopInfoActivity info = open(5002, 7012);
		tap(info, R.id.deliveryButton);
		// Deliveries are started for a result, and the intent carries the driver flag and the
		// Stops object for 7012.
		IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(ExpeditionRequestsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("MOTORISTA", started.intent.getStringExtra("pt.brileza.gestechtransport.FLAG"));
		assertEquals(7012, ((Stops) started.intent.getSerializableExtra(STOP)).getSalesupID());
		// NR_ITEMS is set to 1 before the result is delivered, so the refresh that follows
		// RESULT_OK shows 1/2 where the first load showed 2/2.
		server("STOPS", "7012").put("NR_ITEMS", "1");
		shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(text(info, R.id.toDeliveryView).contains(" 1/2"));
	}

	@Test
	public void leavingTheMeetingPointIsLoggedAndClosesTheStop() throws Exception {
		// Stop 7011 is the first stop; leaving it goes through a confirmation dialog before the
		// log is written and the screen finishes.
		StopInfoActivity info = open(5002, 7011);
		tap(info, R.id.sairParagemButton);
		shown(string(R.string.departure_meeting_point_conferente)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("TR-03-M", lastLog().get("logTypeCode"));
		assertEquals("7011", lastLog().get("id_paragem"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void finishingAtTheLastStopWithNothingHeldEndsTheTransport() throws Exception {
		// Stop 7013 opens as the last stop once 7012 is marked left, and with nothing held the
		// warehouse button is hidden, so finishing is offered.
		middleStopLeft();
		nothingHeld();
		StopInfoActivity info = open(5002, 7013);
		assertFalse(visible(info, R.id.deliveryToWarehouseButton));
		tap(info, R.id.finishTransportButton);
		assertEquals("TR.90", server("TRANSPORTS", "5002").get("STATUS_CODE"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void finishRefusedByTheServerShowsWhyAndKeepsTheStopOpen() throws Exception {
		middleStopLeft();
		nothingHeld();
		StopInfoActivity info = open(5002, 7013);
		// Stop 7012 is reopened on the server after the screen was opened, so the finish request
		// is refused, the server's message is shown as is, and the transport keeps TR.30.
		server("STOPS", "7012").put("EXIT_STOP", "0");
		tap(info, R.id.finishTransportButton);
		shown("Nao e possivel terminar o transporte: a paragem Cliente Sul nao foi concluida.");
		assertEquals("TR.30", server("TRANSPORTS", "5002").get("STATUS_CODE"));
		assertFalse(info.isFinishing());
	}

	@Test
	public void phoneEmailAndMapOpenTheDialerTheMailChooserAndTheMap() throws Exception {
		StopInfoActivity info = open(5002, 7012);
		// Each tap starts its own intent; the mail intent is wrapped in a chooser, so the SENDTO
		// intent is read from EXTRA_INTENT.
		tap(info, R.id.phoneImg);
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:220000003", call.getDataString());
		tap(info, R.id.emailImg);
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:sul@example.pt", mail.getDataString());
		tap(info, R.id.gpsView);
		// The map URI repeats the stop's latitude and longitude, once as the position with zoom 17
		// and once as the query.
		assertEquals("geo:41.1239,-8.6118?z=17&q=41.1239,-8.6118", shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void materialViewsOfTheMenuNeedTheArrivalFirst() throws Exception {
		// An unentered stop that receives a carkit and has no items shows the items entry in the
		// menu but not the reverse entry.
		server("STOPS", "7012").put("ENTRY_STOP", "0");
		server("STOPS", "7012").put("RECEBE_CARKIT", "1");
		server("STOPS", "7012").put("NR_ITEMS", "0");
		StopInfoActivity info = open(5002, 7012);
		Menu menu = shadowOf(info).getOptionsMenu();
		// onPrepareOptionsMenu is called directly so the items' visibility reflects this stop's
		// data before they are checked.
		info.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_delivery_items).isVisible());
		assertFalse(menu.findItem(R.id.menu_delivery_reversa).isVisible());
		shadowOf(info).clickMenuItem(R.id.menu_delivery_items);
		idle();
		// Before arrival the items entry only shows a message; after arrival the same entry opens
		// the material view with stock view type 1.
		shown(string(R.string.arrivalStopMessage));
		assertNull(shadowOf(info).getNextStartedActivity());
		tap(info, R.id.arrivalButton);
		shadowOf(info).clickMenuItem(R.id.menu_delivery_items);
		Intent items = next(info, StopInfoMaterialActivity.class);
		assertEquals(1, items.getIntExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 0));
		assertEquals(7012, ((Stops) items.getSerializableExtra(STOP)).getSalesupID());
	}

	@Test
	public void receivingFromTechniciansTellsTheServerAndOpensTheTechnicians() throws Exception {
		StopInfoActivity info = open(5002, 7012);
		tap(info, R.id.receiveMaterialButton);
		// The receive button records a receiving on the server for stop 7012 and transport 5002
		// with the driver flag, and opens the technicians screen.
		next(info, EntregaConferenteTecnicosActivity.class);
		Map<String, String> receiving = stub.data.find("RECEIVINGS", "STOP_ID", "7012");
		assertEquals("5002", receiving.get("TRANSPORT_ID"));
		assertEquals("MOTORISTA", receiving.get("FLAG"));
	}

	@Test
	public void materialHeldAtTheLastStopIsHandedToTheWarehouse() throws Exception {
		middleStopLeft();
		// Without nothingHeld the last stop still shows held material, so finish is hidden and the
		// warehouse handover opens ArrivalBVActivity for 7013.
		StopInfoActivity info = open(5002, 7013);
		assertEquals(string(R.string.reverse) + "; 2\n" + string(R.string.returns) + " 1", text(info, R.id.toDeliveryView));
		assertEquals(string(R.string.defects) + ": 1\n" + string(R.string.carkits_non_deliveries) + " 1", text(info, R.id.toCollectView));
		assertFalse(visible(info, R.id.finishTransportButton));
		tap(info, R.id.deliveryToWarehouseButton);
		assertEquals(7013, ((Stops) next(info, ArrivalBVActivity.class).getSerializableExtra(STOP)).getSalesupID());
	}

	@Test
	public void carkitsWithDivergencesBlockTheDeparture() throws Exception {
		// NR_ITEMS_03 set to 1 makes departure show a divergence toast; the LOGS count is taken
		// before the tap to prove no log row was written and the stop stays open.
		server("STOPS", "7012").put("NR_ITEMS_03", "1");
		StopInfoActivity info = open(5002, 7012);
		int logs = stub.data.rows("LOGS").size();
		tap(info, R.id.departureButton);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("carkits com divergências"));
		assertEquals(logs, stub.data.rows("LOGS").size());
		assertEquals("0", server("STOPS", "7012").get("EXIT_STOP"));
	}

	@Test
	public void stopTakingMaterialClosesOnlyOnceTheCarHasHandedItOver() throws Exception {
		// A stop that receives reverse material for warehouse 1 can't be closed while the car
		// still holds material, reported here as 3 items; after nothingHeld the same open screen
		// closes it, so the check reads the server's current data.
		server("STOPS", "7012").put("RECEBE_REVERSA", "1");
		server("STOPS", "7012").put("ARMAZEM_ID", "1");
		server("STOPS", "7012").put("NR_ITEMS", "0");
		StopInfoActivity info = open(5002, 7012);
		tap(info, R.id.departureButton);
		shown("Nao e possivel fechar a paragem: ainda existe material por entregar (3).");
		assertEquals("0", server("STOPS", "7012").get("EXIT_STOP"));
		nothingHeld();
		tap(info, R.id.departureButton);
		assertEquals("1", server("STOPS", "7012").get("EXIT_STOP"));
	}

	@Test
	public void firstStopOffersOnlyLeavingTheMeetingPointAndTheLastAllowsMaterialViewsUnentered() throws Exception {
		StopInfoActivity first = open(5002, 7011);
		// At the first stop only the button for leaving the meeting point is visible; the loop
		// checks that each other control is hidden.
		assertTrue(visible(first, R.id.sairParagemButton));
		for (int id : new int[]{R.id.linearLayout2, R.id.arrivalButton, R.id.departureButton, R.id.deliveryButton,
				R.id.finishTransportButton, R.id.deliveryToWarehouseButton})
			assertFalse(visible(first, id));

		middleStopLeft();
		// The last stop, opened without an arrival, hides arrival, departure and delivery, yet its
		// defective-material menu entry still opens the material view with type 4.
		StopInfoActivity last = open(5002, 7013);
		assertFalse(visible(last, R.id.arrivalButton) || visible(last, R.id.departureButton) || visible(last, R.id.deliveryButton));
		shadowOf(last).clickMenuItem(R.id.menu_delivery_defective);
		assertEquals(4, next(last, StopInfoMaterialActivity.class).getIntExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 0));
	}

	@Test
	public void mapFallsBackToTheAddressAndSaysWhenThereIsNoLocation() throws Exception {
		// With GPS_LOG empty the map falls back to an address query ending in postal code then
		// city; once both are cleared and reloaded there is no location, so a toast is shown and
		// no intent is started.
		server("STOPS", "7012").put("GPS_LOG", "");
		StopInfoActivity info = open(5002, 7012);
		tap(info, R.id.gpsView);
		assertTrue(shadowOf(info).getNextStartedActivity().getDataString().endsWith("4400-003 Vila Nova de Gaia"));
		server("STOPS", "7012").put("POSTAL_CODE", "");
		server("STOPS", "7012").put("CITY", "");
		shadowOf(info).clickMenuItem(R.id.menu_load_expeditionrequests);
		idle();
		tap(info, R.id.gpsView);
		assertEquals(string(R.string.no_location_defined), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
