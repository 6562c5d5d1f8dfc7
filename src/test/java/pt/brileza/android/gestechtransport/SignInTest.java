/*
 * Drives the sign-in side of the app under Robolectric: LoginActivity's permission refusal and
 * about dialog, the settings flipper and license activation, and the web sign-in page whose
 * redirect, handed to the web view client's onPageFinished, saves the operator and leads to a
 * device check. Each test builds its activities fresh, calls idle() after actions whose effects
 * come later, and reads the latest alert dialog to see what the user was told. The state the tests
 * share is the app's preferences, the DatabaseManager singleton and the stub's data, which a test
 * edits before acting so that the next sign-in reads the changed rows.
 */
package pt.brileza.android.gestechtransport;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.brileza.android.gestechtransport.activities.LoginActivity;
import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.SettingsFlipperActivity;
import pt.brileza.android.gestechtransport.activities.WebPageActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

public class SignInTest extends AppTest {

	/**
	 * Intent extra key under which the logistic base name reaches NavigationActivity; it is read
	 * from the intent that a repeat sign-in produces.
	 */
	private static final String BASE = "pt.brileza.gestechtransport.EXTRA_LOGISTIC_BASE_NAME";

	/**
	 * Only the most recently shown alert dialog is returned, so any dialog a test still needs must
	 * be captured before another one is shown.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Sets up a new LoginActivity and answers its last permission request with three denials, one
	 * for each entry of the grant array; idle() then lets the activity react, which shows the
	 * refusal dialog that the callers read.
	 */
	private LoginActivity refusePermissions() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
		login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
		idle();
		return login;
	}

	/**
	 * The activation extra is set to false before setup, so the screen is built with that flag
	 * already in its intent.
	 */
	private SettingsFlipperActivity settings() {
		return Robolectric.buildActivity(SettingsFlipperActivity.class, new Intent(context, SettingsFlipperActivity.class)
				.putExtra("pt.brileza.gestechtransport.EXTRA_IS_ACTIVATION", false)).setup().get();
	}

	/** Where the sign-in page that the web view opened sends this user on to. */
	private static String signInRedirect(WebView view, String username) throws Exception {
		// The username is appended as a query parameter to the URL the web view last loaded, so
		// the activity's setup must already have loaded the sign-in page.
		URL page = new URL(shadowOf(view).getLastLoadedUrl() + "?username=" + username);
		HttpURLConnection connection = (HttpURLConnection) page.openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read; following
		// them would instead return whatever the redirect target serves.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		// The Location value is the URL a real web view would finish loading, and the tests pass
		// it to onPageFinished as if it had.
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		return location;
	}

	@Test
	public void startScreensPermissionsAboutAndSettingsPages() {
		LoginActivity login = refusePermissions();
		AlertDialog refused = dialog();
		assertEquals(context.getString(R.string.permission_message), message(refused));
		assertEquals(context.getString(R.string.settings), refused.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals(context.getString(R.string.btn_exit), refused.getButton(BUTTON_NEGATIVE).getText().toString());

		// The about dialog now replaces the refusal dialog as the latest, which is why the refusal
		// dialog was captured in refused beforehand.
		shadowOf(login).clickMenuItem(R.id.menu_about);
		String about = message(dialog());
		assertTrue(about, about.contains("Versão v2021.01.07") && about.contains("Licença: LIC-0001")
				&& about.contains("Chave de Acesso: KEY-0001"));
		// The current ID must be non-empty, because contains of an empty string is true for any
		// message and would let the check pass without the ID being shown.
		assertTrue(about, !Preferences.getCurrentID(context).isEmpty() && about.contains(Preferences.getCurrentID(context)));

		refused.getButton(BUTTON_POSITIVE).performClick();
		idle();
		// The Settings button must open the app's details screen and also finish the login.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
		assertTrue(login.isFinishing());
		// A second, fresh activity is needed because the first one is already finishing.
		LoginActivity exit = refusePermissions();
		dialog().getButton(BUTTON_NEGATIVE).performClick();
		idle();
		// The Exit button must still start some activity, since getAction is read from it, but not
		// the app details screen.
		assertFalse(Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(shadowOf(exit).getNextStartedActivity().getAction()));
		assertTrue(exit.isFinishing());

		SettingsFlipperActivity settings = settings();
		ViewFlipper flipper = settings.findViewById(R.id.flipperWid);
		// fullButton moves the flipper to its second child, and backButton returns to the first
		// without finishing the activity.
		settings.findViewById(R.id.fullButton).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		settings.findViewById(R.id.backButton).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void activationIsRefusedAndBothFieldsAreMandatory() {
		// Clearing the preferences first makes activation start unconfigured, whatever earlier
		// tests stored.
		context.getSharedPreferences("GESTECH_TRANSPORT_PREFERENCES", 0).edit().clear().commit();
		SettingsFlipperActivity settings = settings();
		settings.findViewById(R.id.fullButton).performClick();
		((EditText) settings.findViewById(R.id.licenseText)).setText("LIC-0002");
		// With only the license filled in, continuing stops at the dialog saying both fields are
		// mandatory.
		settings.findViewById(R.id.continueButton).performClick();
		assertEquals(context.getString(R.string.mandatory_license_info), message(dialog()));

		((EditText) settings.findViewById(R.id.keyText)).setText("KEY-0002");
		settings.findViewById(R.id.continueButton).performClick();
		// idle() lets the activation attempt finish; the expected outcome is a refusal that leaves
		// the app unconfigured with an empty stored license.
		idle();
		assertEquals(context.getString(R.string.error_activating_license), message(dialog()));
		assertFalse(settings.isFinishing());
		assertFalse(Preferences.getConfigured(context));
		assertEquals("", Preferences.getCurrentLicense(context));
	}

	@Test
	public void webSignInSavesTheOperatorThenTheDeviceCheckRefuses() throws Exception {
		WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		WebView view = web.findViewById(R.id.webpageView);
		// The redirect is handed straight to the web view client, as if the page had finished
		// loading it; this alone is what saves the operator's fields.
		shadowOf(view).getWebViewClient().onPageFinished(view, signInRedirect(view, "motorista1"));
		idle();
		assertEquals("MT.motorista1", Preferences.getCurrentUsername(context));
		assertEquals(1, Preferences.getCurrentOperatorId(context));
		assertEquals("LJ01", Preferences.getCurrentStore(context));
		assertEquals(5, Preferences.getDateExpirationPassword(context));
		AlertDialog refused = dialog();
		assertTrue(message(refused), message(refused).startsWith("Dispositivo nao autorizado"));
		// The token stays empty because the device check refused, even though the operator's name,
		// id, store and password expiry were already saved.
		assertEquals("", Preferences.getToken(context));
		refused.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(web.isFinishing());
		// Confirming the refusal finishes the page without opening navigation.
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void signInTokensFromOtherHostsOrUnknownAreNotTaken() throws Exception {
		WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		WebView view = web.findViewById(R.id.webpageView);
		String redirect = signInRedirect(view, "motorista1");
		shadowOf(view).getWebViewClient().onPageFinished(view, redirect.replace("127.0.0.1", "localhost"));
		idle();
		assertEquals("", Preferences.getCurrentUsername(context));
		assertNull(dialog());

		// Everything before token= is kept and only the value is replaced, so the redirect comes
		// from the accepted host but carries an unknown token; this path shows the webpage loading
		// error instead of staying silent.
		shadowOf(view).getWebViewClient().onPageFinished(view, redirect.substring(0, redirect.indexOf("token=")) + "token=desconhecido");
		idle();
		assertEquals("", Preferences.getCurrentUsername(context));
		assertEquals(context.getString(R.string.error_loading_webpage), message(dialog()));
	}

	@Test
	public void firstLoadOpensNavigationThenTheSameUserGoesStraightThere() throws Exception {
		Intent next = signIn("motorista1");
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, next).setup();
		NavigationActivity navigation = controller.get();
		assertEquals("Manuel Motorista", ((TextView) navigation.findViewById(R.id.operatorNameView)).getText().toString());
		assertEquals("Base Logistica Porto", ((TextView) navigation.findViewById(R.id.carView)).getText().toString());
		ListView list = navigation.findViewById(R.id.transportsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(5002, ((Transport) list.getAdapter().getItem(0)).getSalesupID());
		assertEquals(5003, ((Transport) list.getAdapter().getItem(1)).getSalesupID());
		// The navigation activity's lifecycle is ended before the second sign-in, so nothing from
		// it stays running.
		controller.pause().stop().destroy();

		// The first load writes one communication log row with the operation, seller code and
		// terminal id; the count is checked again at the end to show the second sign-in added
		// none.
		List<Map<String, String>> log = stub.data.rows("COMMUNICATION_LOG");
		assertEquals(1, log.size());
		assertEquals("CWT", log.get(0).get("OPERATION"));
		assertEquals("MT.motorista1", log.get(0).get("SELLER_CODE"));
		assertEquals("1", log.get(0).get("ID_TERMINAL"));
		assertTrue(new String(Log.getLogString()).contains("LoadTask - Data loaded with success!"));

		// The operator's name is changed in the stub after the first load, yet the second sign-in
		// still carries the earlier name in its extras, so a repeat sign-in by the same user goes
		// to navigation with stored data and no new load.
		stub.data.find("OPERATORS", "OP_ID", "1").put("NAME", "Nome Novo");
		next = signIn("motorista1");
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Manuel Motorista", next.getStringExtra(OPERATOR));
		assertEquals("Base Logistica Porto", next.getStringExtra(BASE));
		assertEquals("Transportes Exemplo", VendorConfigurations.getInstance().getEntityName());
		assertEquals(1, log.size());
	}

	@Test
	public void anotherOperatorLoadsTheirOwnDataAndALoadWithoutServerOpensNothing() throws Exception {
		// Signing in a second operator after the first must load that operator's own name, driver
		// id and transports into the database.
		signIn("motorista1");
		assertEquals(NavigationActivity.class.getName(), signIn("conferente1").getComponent().getClassName());
		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		assertEquals("Carla Conferente", db.getOperatorName());
		assertEquals(2, db.getDriverID());
		// With the flag true one transport, 5002, is returned, and with false none.
		List<Transport> started = db.getTransport(0, true);
		assertEquals(1, started.size());
		assertEquals(5002, started.get(0).getSalesupID());
		assertTrue(db.getTransport(0, false).isEmpty());
		// Index 1 is the second communication log row, written by the second operator's load.
		assertEquals("MT.conferente1", stub.data.rows("COMMUNICATION_LOG").get(1).get("SELLER_CODE"));

		WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		WebView view = web.findViewById(R.id.webpageView);
		shadowOf(view).getWebViewClient().onPageFinished(view, signInRedirect(view, "motorista1"));
		idle();
		// onCheckDevice is called directly with a hand-built result while the stub is stopped, so
		// the load that follows has no server to reach; the loading error is shown and navigation
		// is not started.
		stub.stop();
		web.onCheckDevice(new ErrorMessage(2, 0, ""));
		idle();
		assertEquals(context.getString(R.string.error_loading), message(dialog()));
		assertNull(shadowOf(web).getNextStartedActivity());
	}
}
