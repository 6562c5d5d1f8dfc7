package pt.brileza.android.gestechtransport.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.asynctasks.ValidateAndroidTask;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;

/**
 * Settings pages held in a ViewFlipper. Button presses reach onClick and are routed by view id.
 */
public class SettingsFlipperActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "SettingsFlipperActivity";
	
	private ViewFlipper flipper;
	private boolean isActivation;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_flipper);
		
		flipper = (ViewFlipper) findViewById(R.id.flipperWid);
		
		// Flag that indicates if flipper is in activation mode. In this case we won't have the "normal" welcome view
		isActivation = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_IS_ACTIVATION", false);
		
		// If is in activation mode, we will remove this view from the flipper
		if (isActivation) {
			Log.v(TAG, "Will remove the welcome layout");
			View welcomeLayout = findViewById(R.id.welcomeLayout);
			// With the welcome page removed, the first page shown has no earlier page, so
			// backButton finishes the screen in activation mode.
			flipper.removeView(welcomeLayout);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// If the user was coming from the activation screen, we will exit settings
			if (isActivation) {
				finish();
			}
			// Animations are set before every page change so the slide direction matches: back
			// enters from the left, forward from the right.
			flipper.setInAnimation(this, R.anim.in_from_left);
			flipper.setOutAnimation(this, R.anim.out_to_right);
			flipper.showPrevious();
			break;
		case R.id.fullButton:
			flipper.setInAnimation(this, R.anim.in_from_right);
			flipper.setOutAnimation(this, R.anim.out_to_left);
			flipper.showNext();
			break;
		case R.id.continueButton:
			// Verify if device has network access, otherwise it's useless to even perform the activation...
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				createDialog(R.string.attention, R.string.no_connection);
			} else {
				activate();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the superclass handler, so only the on-screen buttons move between
		// pages.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(TAG, "Do nothing!");
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void activate() {
		// Get the license and the key and trim both
		EditText licenseText = (EditText) findViewById(R.id.licenseText);
		EditText keyText = (EditText) findViewById(R.id.keyText);
		if (licenseText == null || keyText == null) {
			createDialog(R.string.attention, R.string.error_activating_license);
			return;
		}
		String license = null;
		String key = null;
		Editable licEdit = licenseText.getText();
		// The license is checked before the key. Empty or whitespace-only input in either field
		// gives the same mandatory-info dialog; "  " trims to length 0.
		if (licEdit != null && licEdit.toString().trim().length()>0) {
			license = licEdit.toString().trim();
			Editable keyEdit = keyText.getText();
			if (keyEdit != null && keyEdit.toString().trim().length()>0) {
				key = keyEdit.toString().trim();
			} else {
				createDialog(R.string.attention, R.string.mandatory_license_info);
				return;
			}
		} else {
			createDialog(R.string.attention, R.string.mandatory_license_info);
			return;
		}
	
		// Verify if device has network access
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			createDialog(R.string.attention, R.string.no_connection);
			return;
		}
		
		// User has network access, so will perform the required web http
		Log.v(TAG, "Activating license:");
		Log.v(TAG, "License: " + license);
		// Create the progress dialog
		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_loading), getResources().getText(R.string.loading_demo_configs));
		// Perform the task
		ValidateAndroidTask validateAndroidTask = new ValidateAndroidTask(this);
		try {
			validateAndroidTask.execute(license, key);
		} catch (Exception e) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Log.e(TAG, "An error occurred validating user license.", e);
			createDialog(R.string.attention, R.string.error_activating_license);
		}
	}
	
	/**
	 * Receives the result of the ValidateAndroidTask started in activate.
	 */
	public void validateTaskResult(ErrorMessage message) {
		// First, dismiss the progress dialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Type 1 marks an error result
		if (message.getType() == 1) {
			// Only error code -10 shows the message text from the result; every other code shows
			// the generic error.
			if (message.getErrorCode() == -10) {
				createDialog(R.string.attention, message.getMessage());
			} else { // Any other error we just use a generic error...
				createDialog(R.string.attention, R.string.error_activating_license);
			}
		} else {
			// RESULT_OK is set before the database is cleared, so the caller sees success even if
			// clearing fails.
			setResult(RESULT_OK);
			Log.v(TAG, "License was successfully validated.");
			// Clear the database, just in case the user already had some data...
			try {
				DatabaseManager dbManager = DatabaseManager.getInstance();
				dbManager.open();
				dbManager.clearDatabase();
			} catch (Exception e) {
				// A clearing failure is only logged; the screen still closes.
				Log.e(TAG, "An error occurred clearing the database." +
						". Hoping there is no old data...", e);
			}
			Toast.makeText(getApplicationContext(), getString(R.string.success_loading_demo_configs), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void createDialog(int title, int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Same as the resource-id variant, but takes the message as text.
	 */
	private void createDialog(int title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
}
