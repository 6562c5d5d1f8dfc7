/*
 * Each test edits the StubServer's rows first (stop flags, material columns, carkits, extra stops
 * or actions), then signs conferente1 in and opens screens by tapping rows and buttons as a user
 * would. Results are checked in three places: the screen's views, toasts and dialogs; the server's
 * rows and logs; and the app's own database, through transportHere and local. The private helpers
 * set common states: material(id, false) where a test is not about material, lastStop for a trip
 * whose driver has reached the final stop, and carEmpty when nothing should be left for the
 * warehouse.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import backoffice.StubServer;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteTecnicosActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.StocksSelectActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoMaterialActivity;
import pt.brileza.android.gestechtransport.activities.StopsConferenteActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;

/** The checker's trip: StopsConferenteActivity and StopInfoConferenteActivity (conferente1, transport 5002). */
public class ConferenteTest extends AppTest {

	/** The checker's stops of 5002, opened from its row in NavigationActivity. */
	private StopsConferenteActivity stops() throws Exception {
		return stops("conferente1", 5002, StopsConferenteActivity.class);
	}

	/** The stop's screen, opened from its row in the checker's stops. */
	private StopInfoConferenteActivity info(int stop) throws Exception {
		StopsConferenteActivity stops = stops();
		return follow(stops, stopRow(stops, stop), StopInfoConferenteActivity.class);
	}

	/** The last stop's screen, reached by the warehouse arrival once the driver has left 7012 and entered 7013. */
	private StopInfoConferenteActivity lastStop() throws Exception {
		material("7013", false);
		stop("7012").put("EXIT_STOP", "1");
		stop("7013").put("ENTRY_STOP", "1");
		return info(7013);
	}

	/**
	 * Tests change server state by calling put() on the returned row, which later requests then
	 * read.
	 */
	private Map<String, String> stop(String id) {
		return server("STOPS", id);
	}

	private Map<String, String> transport() {
		return server("TRANSPORTS", "5002");
	}

	/** Whether the stop receives material (reversa, defects, carkits, returns). */
	private void material(String id, boolean receives) {
		// All four columns get the same value, so a stop receives either every kind of material or
		// none.
		for (String c : new String[]{"RECEBE_REVERSA", "RECEBE_DEFEITO", "RECEBE_CARKIT", "RECEBE_DEVOLUCAO"})
			stop(id).put(c, receives ? "1" : "0");
	}

	/** Nothing left in the car (mobile base 501) for the warehouse: no reversa, returns, defects or carkits not delivered. */
	private void carEmpty() {
		// The rows of MATERIAL_HELD for base 501 are removed and every carkit is marked ARMAZEM,
		// so the last stop counts nothing to return.
		stub.data.rows("MATERIAL_HELD").removeIf(r -> r.get("ARM_ID").equals("501"));
		stub.data.rows("CARKITS").forEach(k -> k.put("STATUS", "ARMAZEM"));
	}

	/**
	 * Overloads the inherited shown(String), which the tests still call for dialogs; this one
	 * returns the VISIBLE, INVISIBLE or GONE constant.
	 */
	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** The message of the screen's error dialog, its text or its string resource. */
	private String error(FragmentActivity activity) {
		// The dialog is found by its errorDialog tag; a text in messageStr wins over the string
		// resource id in message.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog");
		String text = dialog.getArguments().getString("messageStr");
		return text != null ? text : string(dialog.getArguments().getInt("message"));
	}

	@Test
	public void checkersEnteredStopsAreListedInTheirColours() throws Exception {
		StopsConferenteActivity stops = stops();
		ListView list = stops.findViewById(R.id.transportsList);
		// Only 7012 is listed by default, and the background assertion pins the exact colour of
		// its row.
		assertEquals(1, list.getCount());
		View row = stopRow(stops, 7012);
		assertEquals("Cliente Sul", ((TextView) row.findViewById(R.id.placeText)).getText().toString());
		assertEquals(Color.parseColor("#FFFF99"), ((ColorDrawable) row.findViewById(R.id.linearLayout_itemstops).getBackground()).getColor());
	}

	@Test
	public void openingAStopWithMaterialAsksTheServerFirst() throws Exception {
		material("7012", true);
		// With material on, EXIT_STOP must be 1 for the tap to open the stop;
		// stopWithMaterialStaysClosedWhenTheServerRefusesTheReturn shows the refusal without it.
		stop("7012").put("EXIT_STOP", "1");
		StopsConferenteActivity stops = stops();
		tap(stops, stopRow(stops, 7012));
		Intent intent = next(stops, StopInfoConferenteActivity.class);
		assertEquals(7012, ((Stops) intent.getSerializableExtra(STOP)).getSalesupID());
		// A stop that is not the last one carries no LAST extra.
		assertFalse(intent.hasExtra(LAST));
	}

	@Test
	public void lastStopRegistersTheWarehouseArrivalAndOpensAsTheLastStop() throws Exception {
		material("7013", false);
		stop("7012").put("EXIT_STOP", "1");
		stop("7013").put("ENTRY_STOP", "1");
		StopsConferenteActivity stops = stops();
		tap(stops, stopRow(stops, 7013));
		Intent intent = next(stops, StopInfoConferenteActivity.class);
		assertEquals(7013, ((Stops) intent.getSerializableExtra(STOP)).getSalesupID());
		assertTrue(intent.getBooleanExtra(LAST, false));
		// The arrival is recorded twice: as BACK_WAREHOUSE on the server and as the transport's
		// entry flag in the app's database.
		assertEquals("1", transport().get("BACK_WAREHOUSE"));
		assertTrue(transportHere().getEntryWarehouse());

		// After the arrival, a tap on an earlier stop is refused with a toast and nothing is
		// started.
		tap(stops, stopRow(stops, 7012));
		assertEquals(string(R.string.no_enter_stop_conferente), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stops).getNextStartedActivity());
	}

	@Test
	public void stocksButtonOpensTheStockCategories() throws Exception {
		StopsConferenteActivity stops = stops();
		tap(stops, stops.findViewById(R.id.viewStocks));
		// next alone is the check: it fails when the started intent is not for
		// StocksSelectActivity.
		next(stops, StocksSelectActivity.class);
	}

	@Test
	public void stopDetailsAndCountsComeFromTheRefreshAndTheMenuReloadsThem() throws Exception {
		material("7012", false);
		Map<String, String> stop = stop("7012");
		StopInfoConferenteActivity info = info(7012);
		assertEquals(stop.get("LOCALIZACAO"), text(info, R.id.locationView));
		assertEquals(stop.get("CITY") + " " + stop.get("POSTAL_CODE"), text(info, R.id.cityView));
		assertEquals(string(R.string.phone) + ": " + stop.get("PHONE"), text(info, R.id.phoneView));
		assertEquals(string(R.string.notes) + ": " + stop.get("NOTES"), text(info, R.id.notesView));
		// 2/2 is two deliveries of two; the copied action 13014 added below makes it 2/3 after the
		// menu reload, with the first number unchanged.
		assertEquals(string(R.string.toDelivery) + " 2/2\n" + string(R.string.toCollect) + " 1", text(info, R.id.toDeliveryView));
		assertEquals(string(R.string.reverse) + ": 2\n" + string(R.string.returns) + ": 1\n" + string(R.string.defects) + ": 1",
				text(info, R.id.toCollectView));

		stop.put("NOTES", "Tocar a campainha");
		// The copy leaves action 13011 itself unchanged, while the new row takes all its other
		// columns.
		Map<String, String> action = new LinkedHashMap<>(stub.data.find("ACTIONS", "SALESUP_ID", "13011"));
		action.put("SALESUP_ID", "13014");
		stub.data.insert("ACTIONS", action);
		// The menu reload alone must fetch both the new notes and the new action; the screen is
		// not reopened.
		shadowOf(info).clickMenuItem(R.id.menu_load_expeditionrequests);
		idle();
		assertEquals(string(R.string.notes) + ": Tocar a campainha", text(info, R.id.notesView));
		assertTrue(text(info, R.id.toDeliveryView).startsWith(string(R.string.toDelivery) + " 2/3\n"));
	}

	@Test
	public void departureButtonStartsThenFinishesTheChecking() throws Exception {
		material("7012", false);
		StopInfoConferenteActivity info = info(7012);
		assertEquals(View.VISIBLE, shown(info, R.id.departureButton));

		// The first tap starts the checking: log TR-90 with flag CONFERENTE, START_CONFERENTE 1
		// and FINISH_CONFERENTE 0 on the server, status TR.30 in the app, and the button stays for
		// the second step.
		tap(info, info.findViewById(R.id.departureButton));
		assertEquals("TR-90", lastLog().get("logTypeCode"));
		assertEquals("CONFERENTE", lastLog().get("flag"));
		assertEquals("1", stop("7012").get("START_CONFERENTE"));
		assertEquals("0", stop("7012").get("FINISH_CONFERENTE"));
		assertEquals("TR.30", transportHere().getStatusCode());
		assertTrue(local(7012).getStartConferente());
		assertEquals(View.VISIBLE, shown(info, R.id.departureButton));

		// The second tap finishes it: log TR-91, TR.35 on both sides, and the button is hidden, so
		// no third tap is possible.
		tap(info, info.findViewById(R.id.departureButton));
		assertEquals("TR-91", lastLog().get("logTypeCode"));
		assertEquals("1", stop("7012").get("FINISH_CONFERENTE"));
		assertEquals("TR.35", transport().get("STATUS_CODE"));
		assertEquals("TR.35", transportHere().getStatusCode());
		assertTrue(local(7012).getFinishConferente());
		assertEquals(View.GONE, shown(info, R.id.departureButton));
	}

	@Test
	public void leavingTheMeetingPointLogsItAndClosesTheScreen() throws Exception {
		material("7012", false);
		StopInfoConferenteActivity info = info(7012);
		tap(info, info.findViewById(R.id.sairParagemButton));
		// The exit needs the positive answer to the confirmation dialog; only then is TR-03 logged
		// for stop 7012 and the screen finished.
		shown(string(R.string.departure_meeting_point_conferente)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("TR-03", lastLog().get("logTypeCode"));
		assertEquals("7012", lastLog().get("id_paragem"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void leavingThatFailsKeepsTheScreenAndTheCheckingStartsAfter() throws Exception {
		material("7012", false);
		StopInfoConferenteActivity info = info(7012);
		// The port is kept so that the stored domain points at the restarted server, and stub.data
		// carries the rows across the restart.
		int port = stub.port();
		stub.stop();
		tap(info, info.findViewById(R.id.sairParagemButton));
		// With the server down the exit fails, so the screen stays open, and the departure still
		// works once the server is back.
		shown(string(R.string.departure_meeting_point_conferente)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		stub = new StubServer(port, stub.data).start();
		tap(info, info.findViewById(R.id.departureButton));
		assertEquals("TR-90", lastLog().get("logTypeCode"));
		assertEquals("1", stop("7012").get("START_CONFERENTE"));
		assertFalse(info.isFinishing());
	}

	@Test
	public void deliveriesOpenTheRequestsInCheckerMode() throws Exception {
		material("7012", false);
		StopInfoConferenteActivity info = info(7012);
		assertEquals(View.VISIBLE, shown(info, R.id.deliveryButton));
		tap(info, info.findViewById(R.id.deliveryButton));
		Intent intent = next(info, ExpeditionRequestsActivity.class);
		// The requests screen receives the CONFERENTE flag and the stop it was opened from.
		assertEquals("CONFERENTE", intent.getStringExtra("pt.brileza.gestechtransport.FLAG"));
		assertEquals(7012, ((Stops) intent.getSerializableExtra(STOP)).getSalesupID());
	}

	@Test
	public void finishingTheTransportAtTheLastStop() throws Exception {
		// With the car empty, the warehouse delivery is hidden and only finishing is offered.
		carEmpty();
		StopInfoConferenteActivity info = lastStop();
		assertEquals(View.GONE, shown(info, R.id.deliveryToWarehouseButton));
		assertEquals(View.VISIBLE, shown(info, R.id.finishTransportButton));
		tap(info, info.findViewById(R.id.finishTransportButton));
		assertEquals("TR.90", transport().get("STATUS_CODE"));
		assertEquals("TR.90", transportHere().getStatusCode());
		// Both counts read 0 because carEmpty removed the material held by base 501 and moved the
		// carkits to ARMAZEM.
		assertEquals(string(R.string.reverse) + ": 0\n" + string(R.string.returns) + " 0", text(info, R.id.toDeliveryView));
	}

	@Test
	public void receivingMaterialTellsTheServerAndOpensTheTechnicians() throws Exception {
		material("7012", false);
		StopInfoConferenteActivity info = info(7012);
		assertEquals(View.VISIBLE, shown(info, R.id.receiveMaterialButton));
		tap(info, info.findViewById(R.id.receiveMaterialButton));
		// The tap must create a receiving row for 7012 with the CONFERENTE flag before the
		// technicians' screen opens.
		Map<String, String> receiving = stub.data.rows("RECEIVINGS").get(0);
		assertEquals("7012", receiving.get("STOP_ID"));
		assertEquals("CONFERENTE", receiving.get("FLAG"));
		next(info, EntregaConferenteTecnicosActivity.class);
	}

	@Test
	public void deliveringToTheWarehouseFromTheLastStop() throws Exception {
		StopInfoConferenteActivity info = lastStop();
		assertEquals(View.GONE, shown(info, R.id.finishTransportButton));
		// Without carEmpty, the data set leaves 2 reversa items and 1 return in the car, so
		// delivery is offered instead of finishing.
		assertEquals(string(R.string.reverse) + ": 2\n" + string(R.string.returns) + " 1", text(info, R.id.toDeliveryView));
		tap(info, info.findViewById(R.id.deliveryToWarehouseButton));
		assertEquals(7013, ((Stops) next(info, ArrivalBVActivity.class).getSerializableExtra(STOP)).getSalesupID());
	}

	@Test
	public void callMailMapAndTheMaterialViews() throws Exception {
		material("7012", true);
		stop("7012").put("EXIT_STOP", "1");
		StopInfoConferenteActivity info = info(7012);
		tap(info, info.findViewById(R.id.phoneImg));
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:220000003", call.getDataString());
		tap(info, info.findViewById(R.id.emailImg));
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:sul@example.pt", mail.getDataString());
		tap(info, info.findViewById(R.id.gpsView));
		assertEquals("geo:41.1239,-8.6118?z=17&q=41.1239,-8.6118", shadowOf(info).getNextStartedActivity().getDataString());

		// Item i of this array must open StopInfoMaterialActivity with EXTRA_TYPE_STOCK_VIEW set
		// to i + 1, so the order of the four ids matters.
		int[] items = {R.id.menu_delivery_items, R.id.menu_delivery_reversa, R.id.menu_delivery_returns, R.id.menu_delivery_defective};
		RoboMenu menu = new RoboMenu(info);
		// The menu is created and prepared into a RoboMenu so that each item's visibility after
		// onPrepareOptionsMenu can be read.
		info.onCreateOptionsMenu(menu);
		info.onPrepareOptionsMenu(menu);
		for (int type = 1; type <= items.length; type++) {
			assertTrue(menu.findItem(items[type - 1]).isVisible());
			shadowOf(info).clickMenuItem(items[type - 1]);
			// next consumes each started intent, so every pass of the loop sees the intent that
			// its own click started.
			Intent material = next(info, StopInfoMaterialActivity.class);
			assertEquals(type, material.getIntExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 0));
			assertEquals(7012, ((Stops) material.getSerializableExtra(STOP)).getSalesupID());
		}
	}

	@Test
	public void onlyStopsEnteredAndAssignedToThisCheckerOrToNoneAreListedElseTheWaitMessage() throws Exception {
		// ID_CONFERENTE 3 assigns 7012 to another checker, which hides it; 7013, entered and
		// unassigned, is the one listed row.
		stop("7012").put("ID_CONFERENTE", "3");
		stop("7013").put("ENTRY_STOP", "1");
		StopsConferenteActivity stops = stops();
		assertEquals(1, ((ListView) stops.findViewById(R.id.transportsList)).getCount());
		stopRow(stops, 7013);

		stop("7013").put("ENTRY_STOP", "0");
		// Rebuilt from the same intent with no entered stop left, the screen shows the wait
		// message with finishFlag set.
		StopsConferenteActivity none = Robolectric.buildActivity(StopsConferenteActivity.class, stops.getIntent()).setup().get();
		idle();
		assertEquals(string(R.string.wait_driver), error(none));
		assertTrue(((DialogFragment) none.getSupportFragmentManager().findFragmentByTag("errorDialog")).getArguments().getBoolean("finishFlag"));
	}

	@Test
	public void stopsOpenedOutOfOrderOrBeforeTheOthersAreCheckedAreRefused() throws Exception {
		material("7012", false);
		material("7013", false);
		stop("7012").put("START_CONFERENTE", "1");
		stop("7013").put("ENTRY_STOP", "1");
		// 7014 copies 7012 but has not started the checking while 7012 has, so opening it is out
		// of order.
		Map<String, String> other = new LinkedHashMap<>(stop("7012"));
		other.put("SALESUP_ID", "7014");
		other.put("START_CONFERENTE", "0");
		stub.data.insert("STOPS", other);
		StopsConferenteActivity stops = stops();
		tap(stops, stopRow(stops, 7014));
		assertEquals(string(R.string.not_possible_enter_stop_conferente), ShadowToast.getTextOfLatestToast());
		tap(stops, stopRow(stops, 7013));
		// 7013 is entered but not every earlier stop is closed, so the warehouse arrival is
		// refused and BACK_WAREHOUSE stays 0.
		assertEquals(string(R.string.conferente_not_all_stops_are_closed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stops).getNextStartedActivity());
		assertEquals("0", transport().get("BACK_WAREHOUSE"));
	}

	@Test
	public void stopWithMaterialStaysClosedWhenTheServerRefusesTheReturn() throws Exception {
		material("7012", true);
		StopsConferenteActivity stops = stops();
		tap(stops, stopRow(stops, 7012));
		// The refusal arrives as the server's text in the error dialog, naming the stop.
		assertEquals("Ainda existe material por entregar na paragem Cliente Sul.", error(stops));
		assertNull(shadowOf(stops).getNextStartedActivity());
	}

	@Test
	public void checkingDoesNotStartWhileTheServerRefusesToCloseTheStop() throws Exception {
		material("7012", true);
		stop("7012").put("EXIT_STOP", "1");
		StopInfoConferenteActivity info = info(7012);
		tap(info, info.findViewById(R.id.departureButton));
		// The server refuses to close the stop, so no log is written and START_CONFERENTE stays 0.
		assertTrue(error(info).startsWith("Nao e possivel fechar a paragem"));
		assertTrue(stub.data.rows("LOGS").isEmpty());
		assertEquals("0", stop("7012").get("START_CONFERENTE"));
	}

	@Test
	public void finishedCheckingHidesTheDepartureAndRefusesDeliveries() throws Exception {
		material("7012", false);
		stop("7012").put("START_CONFERENTE", "1");
		stop("7012").put("FINISH_CONFERENTE", "1");
		StopInfoConferenteActivity info = info(7012);
		// With both flags set, the departure button is hidden and a delivery tap shows the reopen
		// refusal instead of opening the requests.
		assertEquals(View.GONE, shown(info, R.id.departureButton));
		tap(info, info.findViewById(R.id.deliveryButton));
		assertEquals(string(R.string.conferente_not_possible_reopen_stop), error(info));
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void transportNotFinishedWhileAStopIsOpenShowsTheServersReason() throws Exception {
		carEmpty();
		StopInfoConferenteActivity info = lastStop();
		// Reopening 7012 on the server after the screen has opened makes only the finish request
		// fail, and the app's status stays TR.30.
		stop("7012").put("EXIT_STOP", "0");
		tap(info, info.findViewById(R.id.finishTransportButton));
		assertEquals("Nao e possivel terminar o transporte: a paragem Cliente Sul nao foi concluida.", error(info));
		assertEquals("TR.30", transportHere().getStatusCode());
	}
}
