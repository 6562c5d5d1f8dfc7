/*
 * Checks a first launch: with the app's preferences cleared and permissions granted, LoginActivity
 * opens SettingsFlipperActivity, and that screen starts on its welcome page.
 */
package pt.brileza.android.gestechtransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.brileza.android.gestechtransport.activities.LoginActivity;
import pt.brileza.android.gestechtransport.activities.SettingsFlipperActivity;

public class LaunchTest extends AppTest {

	@Test
	public void freshInstallOpensActivationFirstPage() {
		// Clearing the app's preference file puts the app in the state of a fresh install.
		context.getSharedPreferences("GESTECH_TRANSPORT_PREFERENCES", 0).edit().clear().commit();
		// Permissions are granted before setup, so the activity runs with them already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SettingsFlipperActivity.class.getName(), next.getComponent().getClassName());
		// A recreated LoginActivity starts nothing, so a configuration change does not open the
		// settings screen a second time.
		assertNull(shadowOf(controller.recreate().get()).getNextStartedActivity());
		// Opened with the intent LoginActivity sent, so it sees the same extras.
		SettingsFlipperActivity settings = Robolectric.buildActivity(SettingsFlipperActivity.class, next).setup().get();
		ViewFlipper flipper = settings.findViewById(R.id.flipperWid);
		assertEquals(R.id.welcomeLayout, flipper.getCurrentView().getId());
		assertTrue(flipper.getCurrentView().isShown());
	}
}
