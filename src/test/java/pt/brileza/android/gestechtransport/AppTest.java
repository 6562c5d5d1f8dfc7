package pt.brileza.android.gestechtransport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backoffice.DataSet;
import backoffice.StubServer;
import pt.brileza.android.gestechtransport.activities.WebPageActivity;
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

	protected Context context;
	protected StubServer stub;
	private final Deque<Runnable> background = new ArrayDeque<>();

	@Before
	public void startApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Values.appContext = context;
		Field dbName = DatabaseHelper.class.getDeclaredField("DATABASE_NAME");
		dbName.setAccessible(true);
		SQLiteDatabase.deleteDatabase(new File((String) dbName.get(null)));
		renew(DatabaseManager.class, "dbManager", context);
		renew(VendorConfigurations.class, "configs");
		File logFile = new File(context.getExternalFilesDir(""), "log.txt");
		set(Log.class, "logFile", logFile);
		set(Log.class, "filename", logFile.getParent());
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
		connection.setInstanceFollowRedirects(false);
		String location = new URL(page, connection.getHeaderField("Location")).toString();
		connection.disconnect();
		WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		WebView view = web.findViewById(R.id.webpageView);
		shadowOf(view).getWebViewClient().onPageFinished(view, location);
		idle();
		web.onCheckDevice(new ErrorMessage(2, 0, ""));
		idle();
		return shadowOf(web).getNextStartedActivity();
	}

	/** Runs the queued background work and the main loop until neither has anything left. */
	protected void idle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Runnable task;
			while ((task = background.poll()) != null)
				task.run();
			shadowOf(Looper.getMainLooper()).idle();
		} while (!background.isEmpty());
	}

	private static void renew(Class<?> type, String field, Object... args) throws Exception {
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
		field.set(null, value);
	}
}
