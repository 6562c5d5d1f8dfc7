/*
 * Robolectric tests of a driver's trips: the transports list in NavigationActivity, starting a
 * trip, and the stops list in StopsActivity that decides which stop may open and with which flags.
 * The shared StubServer serves the rows in stub.data, and a map from server(table, id) edits that
 * row in place. A test must change those rows before opening the activity whose load reads them,
 * and must call idle() after any click that reaches the server, before checking anything. Checks
 * cover the next started intent, the latest toast, dialog texts, the server rows and the local
 * DatabaseManager copy.
 */
package pt.brileza.android.gestechtransport;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backoffice.StubServer;
import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.StocksSelectActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.activities.StopsConferenteActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;

public class TripsTest extends AppTest {

	/**
	 * Keys of boolean extras that StopsActivity puts on the StopInfoActivity intent; the tests
	 * read them with getBooleanExtra, which defaults to false, or hasExtra, which tells an absent
	 * key from a false one.
	 */
	private static final String FIRST = "pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID";
	private static final String SECOND_TO_LAST = "pt.brileza.gestechtransport.EXTRA_CHECK_LAST_DELIVERY_STOP";

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView, and a
	 * missing id makes findViewById return null, which fails with a NullPointerException.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Transport 5001 as started and out of the warehouse, its meeting point left; its middle stop 7002 entered and left or not. */
	private void started5001(boolean middleStopDone) {
		// Status TR.30 with EXIT_WAREHOUSE 1 marks the trip as begun, unlike the untouched 5001
		// that the start tests confirm.
		Map<String, String> t = server("TRANSPORTS", "5001");
		t.put("STATUS_ID", "30");
		t.put("STATUS_CODE", "TR.30");
		t.put("STATUS_NAME", "Em curso");
		t.put("EXIT_WAREHOUSE", "1");
		// 7001 always gets entry and exit "1", while 7002 follows the flag, so false leaves 7001 =
		// 1/1 and 7002 = 0/0; 7003 keeps its data values.
		for (String id : new String[]{"7001", "7002"}) {
			String done = id.equals("7001") || middleStopDone ? "1" : "0";
			server("STOPS", id).put("ENTRY_STOP", done);
			server("STOPS", id).put("EXIT_STOP", done);
		}
	}

	@Test
	public void transportsListShowsStartedTripsFirstWithThePasswordNotice() throws Exception {
		NavigationActivity nav = navigation("motorista1");
		assertEquals(string(R.string.transport_requests), text(nav.getWindow().getDecorView(), R.id.codeTitle));
		assertEquals(2, ((ListView) nav.findViewById(R.id.transportsList)).getCount());
		View row = transportRow(nav, 5002);
		assertEquals("Rota Sul", text(row, R.id.routeNameText));
		assertEquals("Em curso", text(row, R.id.statusText));
		assertEquals("(3)", text(row, R.id.stopsText));
		assertEquals("31.0 kms", text(row, R.id.kmsText));
		assertEquals("AA-00-01", text(row, R.id.carText));
		// Only the prefix is compared, so any time part after the date does not matter.
		assertTrue(text(row, R.id.dateText).startsWith("2021-01-07"));
		TextView notice = nav.findViewById(R.id.textViewDateExpirationPassword);
		assertEquals(View.VISIBLE, notice.getVisibility());
		// The notice joins the prefix, the day count 5 and the suffix with no spaces added, so any
		// spacing must come from the two strings.
		assertEquals(string(R.string.password_expire) + 5 + string(R.string.days), notice.getText().toString());
	}

	@Test
	public void reloadLoadsTheDayAgainAndTryAgainReloadsAfterAFailure() throws Exception {
		NavigationActivity nav = navigation("motorista1");
		// The row changes after the list has loaded, so the new status can only appear if the
		// reload fetches again.
		server("TRANSPORTS", "5002").put("STATUS_NAME", "Em transito");
		shadowOf(nav).clickMenuItem(R.id.menu_load_data);
		// The reload first asks to clear the database, and only the positive button goes on to
		// load.
		shown(string(R.string.clear_database)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Em transito", text(transportRow(nav, 5002), R.id.statusText));

		// The port is kept so the server can come back at the address the app already uses.
		int port = stub.port();
		// With the server stopped, the next reload fails and the error dialog offers try_again.
		stub.stop();
		shadowOf(nav).clickMenuItem(R.id.menu_load_data);
		shown(string(R.string.clear_database)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog failed = shown(string(R.string.error_loading));
		assertEquals(string(R.string.try_again), failed.getButton(BUTTON_POSITIVE).getText().toString());
		// A new server on the same port and the same DataSet keeps every earlier edit of the rows.
		stub = new StubServer(port, stub.data).start();
		// A fresh value proves the try-again click fetched the day again, instead of leaving the
		// earlier reload's data.
		server("TRANSPORTS", "5002").put("STATUS_NAME", "Na paragem");
		failed.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(string(R.string.loading_successful), ShadowToast.getTextOfLatestToast());
		assertEquals("Na paragem", text(transportRow(nav, 5002), R.id.statusText));
	}

	@Test
	public void driverStartsATripWhichLeavesTheWarehouseAndOpensItsStops() throws Exception {
		// With only 5001 left, no trip is begun yet, and the title reads transportsToStart instead
		// of transport_requests.
		stub.data.rows("TRANSPORTS").removeIf(t -> !t.get("SALESUP_ID").equals("5001"));
		NavigationActivity nav = navigation("motorista1");
		assertEquals(string(R.string.transportsToStart), text(nav.getWindow().getDecorView(), R.id.codeTitle));
		tap(nav, transportRow(nav, 5001));
		shown(string(R.string.startTransport_question)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the start opens StopsActivity for the same transport.
		assertEquals(5001, ((Transport) next(nav, StopsActivity.class).getSerializableExtra(TRANSPORT)).getSalesupID());
		// After the start, the server row shows TR.20 and EXIT_WAREHOUSE 1, and the latest log row
		// for the trip is of type TR-01.
		assertEquals("TR.20", server("TRANSPORTS", "5001").get("STATUS_CODE"));
		assertEquals("1", server("TRANSPORTS", "5001").get("EXIT_WAREHOUSE"));
		List<Map<String, String>> logs = stub.data.where("LOGS", "id_transporte", "5001");
		assertEquals("TR-01", logs.get(logs.size() - 1).get("logTypeCode"));

		// Pausing and resuming the activity redraws the list, whose title now counts a trip as
		// begun.
		navigation.pause().resume();
		assertEquals(string(R.string.transport_requests), text(nav.getWindow().getDecorView(), R.id.codeTitle));
		assertEquals("Viagem iniciada", text(transportRow(nav, 5001), R.id.statusText));
		// The local copy also records the exit from the warehouse, so later screens need not ask
		// the server.
		assertTrue(DatabaseManager.getInstance().getTransport(5001, true).get(0).getExitWarehouse());
	}

	@Test
	public void startRefusedByTheServerShowsItsMessage() throws Exception {
		stub.data.rows("TRANSPORTS").removeIf(t -> !t.get("SALESUP_ID").equals("5001"));
		NavigationActivity nav = navigation("motorista1");
		tap(nav, transportRow(nav, 5001));
		// The server row turns to TR.30 between the tap and the confirmation, so the start request
		// meets a trip that has already begun.
		server("TRANSPORTS", "5001").put("STATUS_CODE", "TR.30");
		shown(string(R.string.startTransport_question)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		// The dialog shows the server's own refusal text, and no activity starts and no log row is
		// written.
		shown("A viagem ja foi iniciada.");
		assertNull(shadowOf(nav).getNextStartedActivity());
		assertTrue(stub.data.rows("LOGS").isEmpty());
	}

	@Test
	public void startedTripOpensForTheDriverOrTheCheckerAndAFinishedOneIsRefused() throws Exception {
		NavigationActivity nav = navigation("motorista1");
		tap(nav, transportRow(nav, 5002));
		assertEquals(5002, ((Transport) next(nav, StopsActivity.class).getSerializableExtra(TRANSPORT)).getSalesupID());
		tap(nav, transportRow(nav, 5003));
		assertEquals(string(R.string.transport_is_finished), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nav).getNextStartedActivity());
		// Tapping a finished trip shows a toast and also finishes the navigation activity.
		assertTrue(nav.isFinishing());

		// A second activity for the checker login hides the password notice and sends a started
		// trip to StopsConferenteActivity.
		NavigationActivity checker = navigation("conferente1");
		assertEquals(View.GONE, checker.findViewById(R.id.textViewDateExpirationPassword).getVisibility());
		tap(checker, transportRow(checker, 5002));
		next(checker, StopsConferenteActivity.class);
	}

	@Test
	public void locationOffPromptsToTurnItOn() throws Exception {
		// GPS must be off before the activity is created, so the prompt appears as soon as it
		// opens.
		shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		NavigationActivity nav = navigation("motorista1");
		shown(string(R.string.enable_gps_message)).getButton(BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nav).getNextStartedActivity().getAction());
	}

	@Test
	public void stopsListComesFromTheServerInEachStopsColour() throws Exception {
		StopsActivity stops = stops(5002);
		ListView list = stops.findViewById(R.id.transportsList);
		assertEquals(3, list.getCount());
		// 7011 and 7013 share a place yet have different colours, so the colour follows the stop,
		// not the place. parseColor of "#RRGGBB" gives an opaque ARGB int.
		String[][] expected = {{"7011", "Armazem Central", "#99FF99"}, {"7012", "Cliente Sul", "#FFFF99"}, {"7013", "Armazem Central", "#FFFFFF"}};
		for (String[] stop : expected) {
			View row = stopRow(stops, Integer.parseInt(stop[0]));
			assertEquals(stop[1], text(row, R.id.placeText));
			// The cast fails unless the row background is a ColorDrawable.
			assertEquals(Color.parseColor(stop[2]), ((ColorDrawable) row.findViewById(R.id.linearLayout_itemstops).getBackground()).getColor());
		}
	}

	@Test
	public void openingAStopFlagsItsPlaceAndAMaterialStopNeedsTheServersConsent() throws Exception {
		// 7012 is not yet entered, so the later tap on 7013 must be refused.
		server("STOPS", "7012").put("ENTRY_STOP", "0");
		StopsActivity stops = stops(5002);
		tap(stops, stopRow(stops, 7011));
		Intent first = next(stops, StopInfoActivity.class);
		assertEquals(7011, ((Stops) first.getSerializableExtra(STOP)).getSalesupID());
		// The first stop carries the FIRST flag but no LAST extra at all.
		assertTrue(first.getBooleanExtra(FIRST, false));
		assertFalse(first.hasExtra(LAST));
		tap(stops, stopRow(stops, 7012));
		assertFalse(next(stops, StopInfoActivity.class).hasExtra(SECOND_TO_LAST));

		tap(stops, stopRow(stops, 7013));
		// The refusal names the unfinished stop, and nothing opens.
		shown("Ainda existe material por entregar na paragem Cliente Sul.");
		assertNull(shadowOf(stops).getNextStartedActivity());
		// Once 7012 is both entered and left, the same tap on 7013 opens it with LAST.
		server("STOPS", "7012").put("ENTRY_STOP", "1");
		server("STOPS", "7012").put("EXIT_STOP", "1");
		tap(stops, stopRow(stops, 7013));
		Intent last = next(stops, StopInfoActivity.class);
		assertEquals(7013, ((Stops) last.getSerializableExtra(STOP)).getSalesupID());
		assertTrue(last.getBooleanExtra(LAST, false));
	}

	@Test
	public void singleStopRouteOpensItsStopAsFirstAndLast() throws Exception {
		// Only 7011 stays among 5002's stops, so it is both the first and the last stop.
		stub.data.rows("STOPS").removeIf(s -> s.get("TRANSPORT_REQUEST_ID").equals("5002") && !s.get("SALESUP_ID").equals("7011"));
		StopsActivity stops = stops(5002);
		// The first tap registers the warehouse arrival, the second only opens the stop.
		for (int taps = 0; taps < 2; taps++) {
			tap(stops, stopRow(stops, 7011));
			Intent only = next(stops, StopInfoActivity.class);
			// Both taps give FIRST and LAST, and neither gives a SECOND_TO_LAST key.
			assertTrue(only.getBooleanExtra(FIRST, false) && only.getBooleanExtra(LAST, false));
			assertFalse(only.hasExtra(SECOND_TO_LAST));
		}
	}

	@Test
	public void secondToLastStopIsFlaggedWhenTheLastStopTakesNoMaterial() throws Exception {
		// 7001 is done and 7002 is not, so 7002 is the next stop and the second to last of 7001,
		// 7002 and 7003.
		started5001(false);
		StopsActivity stops = stops(5001);
		tap(stops, stopRow(stops, 7002));
		assertTrue(next(stops, StopInfoActivity.class).getBooleanExtra(SECOND_TO_LAST, false));
	}

	@Test
	public void lastStopRegistersTheWarehouseArrivalOnTheTransport() throws Exception {
		// 7001 and 7002 are done, so only the last stop, 7003, is left.
		started5001(true);
		StopsActivity stops = stops(5001);
		tap(stops, stopRow(stops, 7003));
		Intent last = next(stops, StopInfoActivity.class);
		assertTrue(last.getBooleanExtra(LAST, false));
		// The intent's transport already carries the arrival, matching the server's BACK_WAREHOUSE
		// and the local database.
		assertTrue(((Transport) last.getSerializableExtra(TRANSPORT)).getEntryWarehouse());
		assertEquals("1", server("TRANSPORTS", "5001").get("BACK_WAREHOUSE"));
		assertTrue(DatabaseManager.getInstance().getTransport(5001, true).get(0).getEntryWarehouse());

		// A stop that was already entered and left is refused with a toast, and nothing opens.
		tap(stops, stopRow(stops, 7002));
		assertEquals(string(R.string.no_enter_stop_conferente), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stops).getNextStartedActivity());
	}

	@Test
	public void refusedWarehouseArrivalIsStillKeptOnTheTransport() throws Exception {
		started5001(true);
		StopsActivity stops = stops(5001);
		// Only the server's row reopens 7002, after the list has loaded, so the app still sees it
		// as done and only the server refuses.
		server("STOPS", "7002").put("EXIT_STOP", "0");
		tap(stops, stopRow(stops, 7003));
		shown("A paragem Cliente Norte nao foi concluida.");
		assertNull(shadowOf(stops).getNextStartedActivity());
		// The arrival stays in the local copy even though the server refused the stop.
		assertTrue(DatabaseManager.getInstance().getTransport(5001, true).get(0).getEntryWarehouse());
		// The server row is not changed back, yet the second tap opens 7003 with LAST.
		tap(stops, stopRow(stops, 7003));
		assertTrue(next(stops, StopInfoActivity.class).getBooleanExtra(LAST, false));
	}

	@Test
	public void stocksButtonOpensTheStockCategories() throws Exception {
		StopsActivity stops = stops(5002);
		tap(stops, stops.findViewById(R.id.viewStocks));
		next(stops, StocksSelectActivity.class);
	}

	@Test
	public void stopsOpenedOutOfOrderAreRefused() throws Exception {
		started5001(false);
		StopsActivity stops = stops(5001);
		// Jumping to the last stop while 7002 is undone gives lastStopMessage.
		tap(stops, stopRow(stops, 7003));
		assertEquals(string(R.string.lastStopMessage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stops).getNextStartedActivity());

		// 5002 with its data as loaded refuses 7013 with not_possible_enter_stop, and no server
		// dialog is shown.
		StopsActivity other = stops(5002);
		tap(other, stopRow(other, 7013));
		assertEquals(string(R.string.not_possible_enter_stop), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
