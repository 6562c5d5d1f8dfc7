/*
 * Each test starts from a deleted database, freshly built singletons, a redirected log file and a
 * StubServer on a port the system chooses, whose address goes into the preferences; @After closes
 * the database and stops the server. AsyncTask work is caught in a queue and runs only when idle()
 * drains it together with the main looper, so each test decides when replies arrive. Helpers chain
 * the app's own steps: signIn feeds the sign-in redirect to WebPageActivity, navigation and stops
 * open screens from list rows, and tap answers the token check. The reading helpers turn lists,
 * dialogs and server rows into values to assert.
 */
package pt.brileza.android.gestechtransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backoffice.DataSet;
import backoffice.StubServer;
import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.activities.WebPageActivity;
import pt.brileza.android.gestechtransport.asynctasks.ReportStopsTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseHelper;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * Base of the app's tests: a fresh app as after a successful activation, its domain pointing at the
 * back-office stand-in (stubs/) on a free loopback port, and the async work queued until idle() runs
 * it, as the device's background threads and main loop would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	/**
	 * Intent extra names, which must equal the names the activities use; with a changed key,
	 * getSerializableExtra and getBooleanExtra in the tests find nothing.
	 */
	protected static final String STOP = "pt.brileza.gestechtransport.datatypes.transports.Stops";
	protected static final String TRANSPORT = "pt.brileza.gestechtransport.datatypes.transports.Transport";
	protected static final String OPERATOR = "pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME";
	protected static final String LAST = "pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD";

	protected Context context;
	protected StubServer stub;
	/** The NavigationActivity that navigation(user) opened last, to pause and resume it. */
	protected ActivityController<NavigationActivity> navigation;
	/**
	 * FIFO queue of AsyncTask work; only idle() takes from it, on the test thread, so nothing runs
	 * concurrently.
	 */
	private final Deque<Runnable> background = new ArrayDeque<>();

	@Before
	public void startApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Values.appContext = context;
		Field dbName = DatabaseHelper.class.getDeclaredField("DATABASE_NAME");
		dbName.setAccessible(true);
		// Deleting the file named by the private DATABASE_NAME constant means that no rows from an
		// earlier test survive.
		SQLiteDatabase.deleteDatabase(new File((String) dbName.get(null)));
		// renew replaces the static singleton with a freshly constructed one, so no open handle or
		// cached state from an earlier test is reused.
		renew(DatabaseManager.class, "dbManager", context);
		renew(VendorConfigurations.class, "configs");
		File logFile = new File(context.getExternalFilesDir(""), "log.txt");
		set(Log.class, "logFile", logFile);
		set(Log.class, "filename", logFile.getParent());
		// Port 0 lets the system pick a free port, and the domain preference is then taken from
		// the running server.
		stub = new StubServer(0, DataSet.load()).start();
		Preferences.setCurrentDomain(context, stub.domain());
		Preferences.setCurrentLicense(context, "LIC-0001");
		Preferences.setCurrentKey(context, "KEY-0001");
		Preferences.setConfigured(context, true);
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void stopServer() {
		DatabaseManager.getInstance().close();
		stub.stop();
	}

	/**
	 * Signs the operator in as the app does: the sign-in page's redirect to Dados.aspx reaches
	 * WebPageActivity's web client, the operator's data is fetched, and behind the refused device
	 * check (its success handed in) the day's data is loaded. Returns the intent that opens
	 * NavigationActivity.
	 */
	protected Intent signIn(String username) throws Exception {
		URL page = new URL(stub.domain() + "transport/index.aspx?username=" + username);
		HttpURLConnection connection = (HttpURLConnection) page.openConnection();
		// Redirects are not followed, so the Location header, the page that WebPageActivity would
		// be sent to, can be read.
		connection.setInstanceFollowRedirects(false);
		// Resolved against the request URL, so a relative Location such as Dados.aspx becomes the
		// full address under the same transport/ path.
		String location = new URL(page, connection.getHeaderField("Location")).toString();
		connection.disconnect();
		WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		WebView view = web.findViewById(R.id.webpageView);
		// Calling the web client's onPageFinished by hand hands it the redirect target as if the
		// WebView had loaded that page.
		shadowOf(view).getWebViewClient().onPageFinished(view, location);
		idle();
		// Type 2 is success, so the device check passes and the loading carries on.
		web.onCheckDevice(new ErrorMessage(2, 0, ""));
		idle();
		// The intent is consumed here, so a later getNextStartedActivity on the same activity no
		// longer returns it.
		return shadowOf(web).getNextStartedActivity();
	}

	/** Runs the queued background work and the main loop until neither has anything left. */
	protected void idle() {
		// Background work ends by posting to the main looper, whose handlers may queue new tasks,
		// so the loop repeats until a pass leaves the queue empty.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Runnable task;
			while ((task = background.poll()) != null)
				task.run();
			shadowOf(Looper.getMainLooper()).idle();
		} while (!background.isEmpty());
	}

	/** Signs the operator in and loads transport 5002's stops into the app's database as the stop screens load them. */
	protected void signInWithStops(String username) throws Exception {
		signIn(username);
		// Transport 5002's stops go through the task the app itself uses, so the database holds
		// them as the screens would; the intent that signIn returns is not needed here.
		new ReportStopsTask(null).execute("5002");
		idle();
		DatabaseManager.getInstance().open();
	}

	/** The app's database, opened if it is closed. */
	protected DatabaseManager db() {
		DatabaseManager db = DatabaseManager.getInstance();
		if (!db.isOpen())
			db.open();
		return db;
	}

	/** Transport 5002 as the app's database holds it. */
	protected Transport transportHere() throws Exception {
		return db().getTransport(5002, true).get(0);
	}

	/** A stop of transport 5002 as the app's database holds it. */
	protected Stops local(int id) throws Exception {
		// A linear search by SALESUP_ID; the AssertionError names the missing id, for example "No
		// stop 7014".
		for (Stops s : db().getStops(5002))
			if (s.getSalesupID() == id)
				return s;
		throw new AssertionError("No stop " + id);
	}

	/** NavigationActivity as the operator's sign-in opens it. */
	protected NavigationActivity navigation(String user) throws Exception {
		navigation = Robolectric.buildActivity(NavigationActivity.class, signIn(user)).setup();
		idle();
		return navigation.get();
	}

	/** The operator's stops of a transport (StopsActivity or StopsConferenteActivity), opened from its row in NavigationActivity. */
	protected <T extends Activity> T stops(String user, int transport, Class<T> type) throws Exception {
		NavigationActivity nav = navigation(user);
		return follow(nav, transportRow(nav, transport), type);
	}

	/** The driver's StopsActivity for a transport, opened from its row in NavigationActivity. */
	protected StopsActivity stops(int transport) throws Exception {
		return stops("motorista1", transport, StopsActivity.class);
	}

	/** The activity of that type started with the intent and set up, its work then run. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Taps the view, then opens the activity of that type which the tap started. */
	protected <T extends Activity> T follow(Activity activity, View view, Class<T> type) throws Exception {
		tap(activity, view);
		return open(type, next(activity, type));
	}

	/** Taps the view, then answers the licence's token check as a valid token would. */
	protected void tap(Activity activity, View view) throws Exception {
		view.performClick();
		// getMethod finds only public methods, so each tapped activity must declare a public
		// onCheckToken(ErrorMessage); type 2 with code 1 is the success that lets the tapped
		// action go on.
		activity.getClass().getMethod("onCheckToken", ErrorMessage.class).invoke(activity, new ErrorMessage(2, 1, "Valid"));
		idle();
	}

	/** The next activity the activity started, which must be of that type. */
	protected static Intent next(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The row of the screen's list (R.id.transportsList) whose tag passes the test. */
	protected static View row(Activity activity, Predicate<Object> tag) {
		return row(activity, tag, "No such row");
	}

	/** The row of the screen's list (R.id.transportsList) whose tag passes the test, else a failure with that message. */
	protected static View row(Activity activity, Predicate<Object> tag, String missing) {
		ListView list = activity.findViewById(R.id.transportsList);
		// Robolectric does not lay out a ListView by itself, so populateItems creates the child
		// views before they are counted.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (tag.test(list.getChildAt(i).getTag()))
				return list.getChildAt(i);
		throw new AssertionError(missing);
	}

	protected static View transportRow(Activity activity, int id) {
		// Each row's tag must be a Transport; any other tag makes the cast throw
		// ClassCastException.
		return row(activity, t -> ((Transport) t).getSalesupID() == id);
	}

	protected static View stopRow(Activity activity, int id) {
		return row(activity, s -> ((Stops) s).getSalesupID() == id);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view and the views in it, each followed by ';'. */
	protected static String texts(View view) {
		// GONE and INVISIBLE views give nothing, and their children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Checked before ViewGroup, so a TextView subclass such as a Button gives its own text;
		// for example, a layout holding TextViews A and B-line-break-C yields A;B C;.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().replace('\n', ' ') + ";";
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	/** The visible texts of an expandable list, a line a group or child, children indented. */
	protected static String shown(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each group view is built with isExpanded true and no view to reuse, and every
			// group's children are listed whatever the list's actual expansion state.
			s.append(texts(adapter.getGroupView(g, true, null, list))).append('\n');
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				s.append("  ").append(texts(adapter.getChildView(g, c, false, null, list))).append('\n');
		}
		return s.toString();
	}

	protected static String message(AlertDialog dialog) {
		// String.valueOf turns a dialog without a message into the text null instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The latest showing AlertDialog that passes the test, or null. */
	protected static AlertDialog showing(Predicate<AlertDialog> test) {
		AlertDialog found = null;
		// Every shown dialog is checked and the last match is kept, so the latest one wins;
		// dismissed dialogs fail isShowing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && test.test((AlertDialog) d))
				found = (AlertDialog) d;
		return found;
	}

	/** The latest dialog showing this message, or null. */
	protected static AlertDialog showing(String message) {
		return showing(d -> message.equals(message(d)));
	}

	/** The latest dialog showing this message; there must be one. */
	protected static AlertDialog shown(String message) {
		AlertDialog found = showing(message);
		assertTrue("No dialog: " + message, found != null);
		return found;
	}

	protected String string(int id) {
		return context.getString(id);
	}

	/** A row of the back-office stand-in's data, by its SALESUP_ID. */
	protected Map<String, String> server(String table, String id) {
		return stub.data.find(table, "SALESUP_ID", id);
	}

	/** The last log the back-office stand-in received. */
	protected Map<String, String> lastLog() {
		List<Map<String, String>> logs = stub.data.rows("LOGS");
		// The final row of LOGS; an empty table makes get(-1) throw IndexOutOfBoundsException.
		return logs.get(logs.size() - 1);
	}

	private static void renew(Class<?> type, String field, Object... args) throws Exception {
		// Takes the first declared constructor whose parameter count equals args.length, whatever
		// its parameter types; if none matches, the field keeps its old value.
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (c.getParameterCount() == args.length) {
				c.setAccessible(true);
				set(type, field, c.newInstance(args));
				return;
			}
		}
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null target means that only static fields can be set this way.
		field.set(null, value);
	}
}
