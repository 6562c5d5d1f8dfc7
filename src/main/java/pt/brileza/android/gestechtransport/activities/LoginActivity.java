/*
 * Starts the app and sends the user to the settings or web screen once the needed permissions are
 * held. onCreate stores the device id and app version in Preferences, then on a fresh start checks
 * permissions. It either calls continueProgram at once or waits for onRequestPermissionsResult.
 * continueProgram opens SettingsFlipperActivity until the app is marked configured, and
 * WebPageActivity after that. Every child result comes back through onActivityResult, which
 * repeats the permission check and continueProgram. loadDataResult turns a load status code into
 * an error dialog or, on success, opens NavigationActivity using the configs that continueProgram
 * loaded.
 */
package pt.brileza.android.gestechtransport.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CommunicationLogTask;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.DialogTwoButtons;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.Installation;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * This class represents the login activity.
 * 
 */
public class LoginActivity extends FragmentActivity
{
	/**
	 * Set in continueProgram, so it stays null until permissions are granted.
	 */
	private DatabaseManager dbManager;
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	private double lat;
	private double log;
	
	/**
	 * Loaded in continueProgram and read by loadDataResult for the operator and logistic base
	 * names, so loadDataResult needs continueProgram to have run first.
	 */
	private VendorConfigurations configs;
	
	private static final String TAG = "LoginActivity";
	
	/**
	 * Request code for the settings screen; the web screen is started with the literal code 20.
	 */
	public static final int REQUEST_CONFIGURATIONS = 10;
	private static final int ENABLE_GPS = 11;
	private static final int GPS_ACTIVITY = 98;
	/**
	 * Dialog type passed to DialogTwoButtons when a permission is denied.
	 */
	public static final int TYPE_EXIT = 99;
	
	private boolean justValidates = false;
	
	/**
	 * Request code for requestPermissions; onRequestPermissionsResult does not check it.
	 */
	int PERMISSION_ALL = 1;
	/**
	 * All three must be granted before continueProgram runs on Android 6.0 and later.
	 */
	String [] PERMISSIONS={Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION};
	
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        /* Loads the application context. */
        Values.appContext = getApplicationContext();
        
        /* Check if current device id was saved. */
        if(Preferences.getCurrentID(getApplicationContext()).equals(Values.EMPTY_STRING)) {

			// Runs only while the stored id still equals Values.EMPTY_STRING, so the uuid is
			// created on first launch and reused afterwards.
			final String id = new Installation(getApplicationContext()).getDeviceUuid().toString();
			
			Log.v(TAG, "Device uuid: " + id);
			
        	Preferences.setCurrentID(getApplicationContext(), id);
        }
        /* Check if last version accessed was saved. */
        try {
			// The version name is written on every launch, so Preferences always holds the running
			// version.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        	Preferences.setCurrentVersion(getApplicationContext(), info.versionName);
		} catch (NameNotFoundException e) {
			Log.e(TAG, "Error accessing to application version.", e);
		}
        
		// After recreation the open child screen or permission request returns its pending result.
		if (savedInstanceState != null) {
			return;
		}

		// Solicitar acesso às permissões de escrita e localização
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (hasPermissions(this, PERMISSIONS)){
				continueProgram();
			} else {
				ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
			}
		} else {
			continueProgram();
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void continueProgram()
	{
		// Child screens use these singletons, so they are fetched before either screen is started.
		dbManager = DatabaseManager.getInstance();


		configs = VendorConfigurations.getInstance();

		// Until the settings flow marks the app configured, the settings screen opens instead of
		// the web page.
		if (!Preferences.getConfigured(getApplicationContext())) {
			Intent intent = new Intent(this, SettingsFlipperActivity.class);
			// False here, so the settings screen is opened as plain configuration rather than as
			// activation.
			intent.putExtra("pt.brileza.gestechtransport.EXTRA_IS_ACTIVATION", false);
			startActivityForResult(intent, REQUEST_CONFIGURATIONS);
		} else {
			startActivityForResult(new Intent(this, WebPageActivity.class), 20);
		}
	}


	// Métodos necessários para solicitar acesso às permissões de escrita e localização.

	/**
	 * requestPermission callback method for setting permissions.
	 */
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
		/**
		 * Checks if any permission was denied.
		 */
		boolean allGranted = true;
		for( int i=0; i < permissions.length;i++){
			if( grantResults[i] == PackageManager.PERMISSION_DENIED ) allGranted = false;
		}
		/**
		 * Processes info from permissions check
		 */
		if (allGranted == true) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.permission_allgranted), Toast.LENGTH_SHORT).show();
			continueProgram();
		}else {
			// The dialog is not cancellable, so the user has to pick Settings or Exit.
			displayTwoButtonsDialog(TYPE_EXIT, R.string.attention, R.string.permission_message, R.string.settings, R.string.btn_exit);
		}

	}

	/**
	 * Permission services.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			// Back is consumed and does nothing, so this screen cannot be left with the back key.
			case KeyEvent.KEYCODE_BACK:
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
	// Clearing first matters because both callbacks inflate the same menu; without it the items
	// would be added again on each prepare.
	menu.clear();
	return createOptionsMenu(menu);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
	menu.clear();
	return createOptionsMenu(menu);
    }
    
    private boolean createOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_login, menu);

    	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId()) {

			case R.id.menu_about:

				createAboutDialog();

				return true;

			default:
				break;

		}

		return super.onOptionsItemSelected(item);
    }



    /*
     * (non-Javadoc)
     * 
     * @see androidx.fragment.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
	// Método para abrir pedido de permissões de qualquer página
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
		if (hasPermissions(this, PERMISSIONS)){
			continueProgram();
		} else {
			ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
		}
	} else {
		continueProgram();
	}
    }
    
	/**
	 * Maps a load status code to a dialog. The codes -1 to -6 each log and show their own error,
	 * with -1 and -6 sharing the same message. Zero means success, and any other value falls
	 * through to the generic loading error after the switch.
	 */
	public void loadDataResult(int info)
	{
		switch (info) {

			// Invalid connection string.
			case -1:

				Log.e(TAG, "Invalid connection string.", null);
				displayErrorMessage(R.string.attention, R.string.error_loading, false);
				return;

			// Invalid license.
			case -2:

				Log.e(TAG, "Invalid license.", null);
				displayErrorMessage(R.string.attention, R.string.error_invalid_license, false);
				return;

			// Invalid access key.
			case -3:

				Log.e(TAG, "Invalid access key.", null);
				displayErrorMessage(R.string.attention, R.string.error_invalid_access_key, false);
				return;

			// Extraction file not found.
			case -4:

				Log.e(TAG, "Extraction file not found.", null);
				displayErrorMessage(R.string.attention, R.string.error_file_not_found, false);
				return;

			// Pending data to integrate.
			case -5:

				Log.e(TAG, "Pending data to integrate.", null);
				displayErrorMessage(R.string.attention, R.string.error_data_to_integrate, false);
				return;

			// SQL error.
			case -6:

				Log.e(TAG, "SQL error.", null);
				displayErrorMessage(R.string.attention, R.string.error_loading, false);
				return;

			// No errors.
			case 0:

				// Even a successful load stops here without a network connection, and then no log
				// is sent and no navigation happens.
				if (!OSManager.isConnected(getApplicationContext())) {

					Log.v(TAG, "The device does not have network connection.");
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
					return;
				}

				new CommunicationLogTask().execute(new String [] {"CWT"});

				Toast.makeText(getApplicationContext(), R.string.loading_successful, Toast.LENGTH_LONG).show();

				Intent intent = new Intent(this, NavigationActivity.class);
				// configs is null here unless continueProgram has already run.
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", configs.getOperatorName());
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_LOGISTIC_BASE_NAME", configs.getLogisticBaseName());
				startActivity(intent);

				return;
		}

		displayErrorMessage(R.string.attention, R.string.error_loading, false);
	}

	private void displayErrorMessage(int titleId, int messageId, boolean finishToo) {

		// finishToo is passed on to ErrorDialogFragment; every call in this activity passes false.
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(titleId, messageId, R.string.ok, finishToo);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}
    
    private void displayTwoButtonsDialog(int type, final int titleId, final int messageId, final int positiveButtonText, final int negativeButtonText)
    {
	DialogFragment dialog = DialogTwoButtons.newInstance(type, titleId, messageId, positiveButtonText,
		negativeButtonText);
	dialog.setCancelable(false);
	dialog.show(getSupportFragmentManager(), "twoButtonsDialog");
    }

    /**
     * If the version lookup fails, an error dialog is shown in place of the about box. Otherwise
     * the box lists the version, device id, license and access key from Preferences.
     */
    private void createAboutDialog()
    {
	/* Find out the version name. */
	String versionName;
	try {
	    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	} catch (NameNotFoundException e) {
	    Log.e(TAG, "An error occurred accessing to application version.", e);
	    displayErrorMessage(R.string.attention, R.string.error_performing_action, false);
	    return;
	}
	
	StringBuilder builder = new StringBuilder();
	builder.append("Versão " + versionName);
	builder.append("\n\nProduzido por Exemplo Software");
	builder.append("\n\nID do Dispositivo: " + Preferences.getCurrentID(getApplicationContext()));
	builder.append("\n\nLicença: " + Preferences.getCurrentLicense(getApplicationContext()));
	builder.append("\n\nChave de Acesso: " + Preferences.getCurrentKey(getApplicationContext()));
	
	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	alertBuilder.setMessage(builder.toString()).setTitle(R.string.app_name);
	alertBuilder.setIcon(R.drawable.ic_launcher);
	alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	});
	alertBuilder.create().show();
    }


}
