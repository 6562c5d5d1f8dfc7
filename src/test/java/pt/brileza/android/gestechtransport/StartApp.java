/*
 * Starts the app on the developer's machine with Robolectric as the host and prints each screen
 * the user would reach. It first starts the back-office stub, sets the app context and resolves
 * the launcher intent to a concrete activity. The loop then builds each activity with setup(),
 * grants any permissions it requested both to the application shadow and through
 * onRequestPermissionsResult, and runs the main looper. It prints the activity's visible texts and
 * takes the next started intent that names a component as the next screen. When no such intent
 * remains, the last showing dialog is printed and the stub is stopped.
 */
package pt.brileza.android.gestechtransport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import backoffice.DataSet;
import backoffice.StubServer;
import pt.brileza.android.gestechtransport.utils.Values;

/**
 * The app's start on this machine: Robolectric is the host. It starts the back-office stand-in on
 * the port of the property stub.port (8780 by default), launches the manifest's launcher activity,
 * grants the permissions it asks for as the user would, follows the activities it opens and prints
 * what the user sees: each activity, its visible texts and any dialog. Not part of the test run:
 * `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port comes from the stub.port system property, and 8780 is used when it is unset.
		StubServer stub = new StubServer(Integer.getInteger("stub.port", 8780), DataSet.load()).start();
		System.out.println("Back-office stand-in: " + stub.domain());
		// The app context is set before the first activity is built.
		Values.appContext = RuntimeEnvironment.getApplication();
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = packages.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The component is resolved up front because the loop reads getComponent() to load the
		// activity class.
		intent.setComponent(intent.resolveActivity(packages));
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// The request is null when the activity asked for nothing, and then no result is
			// delivered.
			PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null) {
				System.out.println("Permissions granted: " + Arrays.toString(request.requestedPermissions));
				// Permissions are granted on the application shadow as well, so later permission
				// checks see them and not only the callback.
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			// Running the main looper lets the work posted during start-up and the permission
			// callback finish before the screen is printed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
			print(activity.getWindow().getDecorView());
			// Intents without a component, such as implicit actions, are skipped because
			// Class.forName could not load them; the loop ends when the queue is empty.
			do {
				intent = shadowOf(activity).getNextStartedActivity();
			} while (intent != null && intent.getComponent() == null);
		}
		// Only the latest dialog is considered, and only if it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog");
			print(dialog.getWindow().getDecorView());
		}
		stub.stop();
	}

	/**
	 * The print is recursive over the view tree, and a view that is not shown is pruned together
	 * with its children.
	 */
	private static void print(View view) {
		if (!view.isShown())
			return;
		// Empty texts are skipped, so only text the user actually sees is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
