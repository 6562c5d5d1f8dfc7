/*
 * Lists the stops of one transport received in the launching intent and decides, for each tapped
 * stop, whether the driver may open its StopInfoActivity screen. The list is loaded from the local
 * database: in onResume, and again once the result of the ReportStopsTask started in onCreate
 * arrives. Every tap first passes through checkToken, whose CheckTokenTask result reaches
 * onCheckToken. That method picks a path from the stop's position (first, last or in between), the
 * per-stop entry flags and the transport's warehouse flag and status code. The handlers that take
 * an ErrorMessage result share progressDialog, tempLine and t, dismissing the dialog and reloading
 * t from the database. GPS coordinates kept in lat and log are sent with warehouse-arrival and log
 * requests, and the database is closed in onPause, so the handlers reopen it before use.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ChegadaArmazemTask;
import pt.brileza.android.gestechtransport.asynctasks.MudaEstadoTransporteTask;
import pt.brileza.android.gestechtransport.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportStopsTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.datatypes.utils.DeliveryMaterial;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * StopsActivity shows all current transport stops.
 * 
 */
public class StopsActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "StopsActivity";

	private TextView header1View, header2View;
	private RelativeLayout layoutButtons;
	private Button viewStocks;
	private StopsListAdapter mAdapter;
	private ListView stopsList;
	/**
	 * The current transport. Handlers replace it with the database copy after updates so its
	 * status code and warehouse flag stay current.
	 */
	private Transport t;
	private String opName;
	/**
	 * Stops in database order. The code treats index 0 as the first stop, the last index as the
	 * last stop and the second-to-last index specially.
	 */
	private ArrayList<Stops> paragens;
	/**
	 * The stop from the latest row tap, set in onCheckToken before any task whose result later
	 * puts it in a StopInfoActivity intent.
	 */
	private Stops tempLine;
	private DatabaseManager dbManager;
	private ProgressDialog progressDialog;

	/**
	 * View of the pending tap. When it is non-null, checkToken was started by the user, so a
	 * progress dialog is shown and onCheckToken navigates. It is reset to null once handled.
	 */
	private View clickedView;
	/**
	 * lastStop is written by checkLastStop and is true when every intermediate stop has both entry
	 * and exit set.
	 */
	private boolean allStopsFinished, lastStop;

	/**
	 * Request code for the location settings screen; onActivityResult uses it to re-run checkGPS.
	 */
	private static final int GPS_ACTIVITY = 99;
	private static final int ENABLE_GPS = 11;
	private LocationManager locationManager;
	private VendorConfigurations configs;
	/**
	 * Latest GPS latitude and longitude, or 0 when no last known fix exists; they are sent as
	 * strings in warehouse and log requests.
	 */
	private double lat, log;
	private LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stops);

		header1View = (TextView) findViewById(R.id.operatorNameView);
		header2View = (TextView) findViewById(R.id.carView);
		layoutButtons = (RelativeLayout) findViewById(R.id.layoutButtons);
		viewStocks = (Button) findViewById(R.id.viewStocks);
		stopsList = (ListView) findViewById(R.id.transportsList);

		t = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");

		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		configs = VendorConfigurations.getInstance();

		// Defines information to display on Headers.
		header1View.setText(opName);
		header2View.setText(t.getRouteName());

		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		}

		// The dialog stays up until onReportStopsTaskResult dismisses it.
		progressDialog = ProgressDialog.show(StopsActivity.this, getResources().getText(R.string.transport_request_title), getResources().getText(R.string.transport_request_message));
		// Calls ReportStopsTask to update stops.
		new ReportStopsTask(this).execute(String.valueOf(t.getSalesupID()));

		// clickedView is null here, so the token check shows no dialog and onCheckToken navigates
		// nowhere; it only handles an invalid token.
		checkToken();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		updateTransports();
		checkGPS();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Handlers that run after a pause reopen the database themselves.
		dbManager.close();

		// Stops GPS updates while the screen is not visible; getCoordinates registers a new
		// listener on the next resume.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public void onDestroy() {
		super.onDestroy();

		Log.v(TAG, "--- ON DESTROY ---");
	}

	/**
	 * Implements entry to StopInfoActivity.
	 */
	private void entryToStopInfo() {
	    // Check if the last stop reached has material to return.
	    DeliveryMaterial deliveries = dbManager.getDeliveryMaterialInfoStop(paragens.get(paragens.size() - 1).getDbID());
	    // Creates StopInfoActivity to view and interact with current transport info.
	    Intent i = new Intent(StopsActivity.this, StopInfoActivity.class);
	    i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", tempLine);
	    i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", t);
	    i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
	    if (tempLine.equals(paragens.get(paragens.size() - 1))) {
	        i.putExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", true);
	    }

	    if (paragens.size() > 1 && tempLine.equals(paragens.get(paragens.size() - 2))) {
	        if (!deliveries.haveActivity()) {
	            i.putExtra("pt.brileza.gestechtransport.EXTRA_CHECK_LAST_DELIVERY_STOP", true);
	        }
	    }

	    if (tempLine.equals(paragens.get(0))) {
	        i.putExtra("pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID", true);
	    }

	    startActivity(i);
	}

	/**
	 * Only stores the view; navigation waits until onCheckToken confirms the token.
	 */
	public void onClick(View v) {
		clickedView = v;
		checkToken();
	}

	/**
	 * Sends a log entry with the fixed code "TR-04", the current coordinates, the load id and the
	 * role "MOTORISTA". The driver id comes from the configuration when it is positive and from
	 * the database otherwise. If the database read throws, the configuration value is used as it
	 * stands. Example: a configured 7 is sent as 7; a configured 0 triggers the database lookup.
	 */
	public void registerLog(String dateTime, String loadID) {
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		}

		int driverID = 0;

		try {
			if (configs.getDriverID() <= 0) {
				driverID = dbManager.getDriverID();
			}
			else {
				driverID = configs.getDriverID();
			}
		}
		catch (Exception e) {
			driverID = configs.getDriverID();
		}

		new RegistaLogTask(this).execute(String.valueOf(driverID), String.valueOf(t.getTransCarID()), String.valueOf(t.getSalesupID()), "0", "0", "TR-04", dateTime, "", String.valueOf(lat), String.valueOf(log), loadID, "MOTORISTA");
	}

	/**
	 * On a type 1 error it dismisses the dialog and warns the user. Otherwise it records
	 * BACK_WAREHOUSE locally, sets the warehouse flag on t and requests the state change to
	 * "TR.50". The progress dialog stays open until onMudaEstadoTaskResult.
	 */
	public void registerLogTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if (result.getType() == 1) { // Log error.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			displayErrorMessage(R.string.attention, R.string.error_return_warehouse, false);
		}
		else { // Log successfully registered.
			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			try {
				dbManager.updateTransportLog("BACK_WAREHOUSE", t.getSalesupID());
				t.setEntryWarehouse(true);
			}
			catch (Exception e) { }

			new MudaEstadoTransporteTask(this).execute(String.valueOf(t.getSalesupID()), "TR.50");
		}
	}

	/**
	 * Error code -50 shows the message returned by the service; other errors show a generic
	 * warehouse-return message. On success it reloads t from the database and opens
	 * StopInfoActivity for tempLine, setting only the last-stop and first-stop flags.
	 */
	public void onMudaEstadoTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {
			if (result.getErrorCode() == -50) {
				displayErrorMessage(R.string.attention, result.getMessage(), false);
			}
			else {
				displayErrorMessage(R.string.attention, R.string.error_return_warehouse, false);
			}
		}
		else {

			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			try {
				ArrayList<Transport> transportsDB = dbManager.getTransport(t.getSalesupID(), true);

				if (transportsDB != null) {
					if (transportsDB.size() > 0) {
						t = transportsDB.get(0);
					}
				}
			}
			catch (Exception e) {
				Log.e(TAG, "An error occurred getting transport.", e);
			}

			Intent i;
			// Creates StopInfoActivity to view and interact with current transport info.
			i = new Intent(StopsActivity.this, StopInfoActivity.class);
			i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", tempLine);
			i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", t);
			i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
			if (tempLine.equals(paragens.get(paragens.size() - 1))) {
				i.putExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", true);
			}

			if (tempLine.equals(paragens.get(0))) {
				i.putExtra("pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID", true);
			}

			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Intercept back button pressing.
			case KeyEvent.KEYCODE_BACK:

				finish();

				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		checkToken();

		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
		super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

		switch (mRequestCode) {
			case GPS_ACTIVITY :
				checkGPS();
				break;

			default :
				break;
		}
	}

	/**
	 * A failed refresh shows a dialog created with finish set to true; a successful one reloads
	 * the list from the database.
	 */
	public void onReportStopsTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) { // Report stops didn't work.
			displayErrorMessage(R.string.attention, R.string.transport_requests_error, R.string.ok, true);
			return;
		}
		else { // Report stops was successful.
			updateTransports();
		}
	}

	/**
	 * Reads the stops and the first transport row for the transport's salesup id. Any exception,
	 * including an empty transport list at get(0), logs the error and closes the screen. After
	 * rebuilding the list, a status code in the listed set shows the transport_is_finished toast
	 * and closes the screen.
	 */
	private void updateTransports() {
		try {
			paragens = dbManager.getStops(t.getSalesupID());
			ArrayList<Transport> transports = dbManager.getTransport(t.getSalesupID(), true);
			t = transports.get(0);
		}
		catch (Exception e) {
			Log.e(TAG, "Error updating transports list", e);
			finish();
			return;
		}

		// Update user interface.
		mAdapter = new StopsListAdapter(StopsActivity.this);
		stopsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// Codes are compared trimmed and case-insensitively, so " tr.50 " matches "TR.50".
		if (t.getStatusCode().trim().equalsIgnoreCase("TR.45") || t.getStatusCode().trim().equalsIgnoreCase("TR.50") || t.getStatusCode().trim().equalsIgnoreCase("TR.51") || t.getStatusCode().trim().equalsIgnoreCase("TR.52")
				|| t.getStatusCode().trim().equalsIgnoreCase("TR.53") || t.getStatusCode().trim().equalsIgnoreCase("TR.90") || t.getStatusCode().trim().equalsIgnoreCase("TR.99")) {
			Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Custom implementation of BaseAdapter to be used by the ListView to populate content.
	 */
	private final class StopsListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public StopsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return paragens.size();
		}

		public Stops getItem(int position) {
			return paragens.get(position);
		}

		public long getItemId(int position) {
			return position; // Position within collection (index) is returned. Not row id in database.
		}

		/**
		 * Recycles row views. Every row gets the activity as its click listener and its Stops
		 * object as its tag, which onCheckToken reads to tell stop rows from the viewStocks
		 * button.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Sets size of rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_stops_line, parent, false);
			}

			convertView.setOnClickListener(StopsActivity.this);

			Stops paragem = paragens.get(position);
			convertView.setTag(paragem);

			LinearLayout customLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_itemstops);

			TextView tv1 = (TextView) convertView.findViewById(R.id.placeText);

			tv1.setText(paragem.getLocalizacao());
			// Color.parseColor accepts strings such as "#RRGGBB" and throws
			// IllegalArgumentException for text it cannot parse.
			customLayout.setBackgroundColor(Color.parseColor(paragem.getBackgroundColorRGB()));
			return convertView;
		}
	}

	/**
	 * Error-dialog overloads that take the button label explicitly; the public overloads further
	 * down always use R.string.ok.
	 */
	private void displayErrorMessage(int titleID, int messageID, int button, boolean finish) {
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(titleID, messageID, button, finish);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

	private void displayErrorMessage(int titleID, String message, int button, boolean finish) {
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(titleID, message, button, finish);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

	/***
	 * Creates alert dialog depending of the internet/GPS problem
	 */
	private void createDialog(int title, int msg, final int type, int posButton, int negButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg);
		builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();

				// Tries to enable GPS
				if (type == ENABLE_GPS) {
					Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(gpsOptionsIntent, GPS_ACTIVITY);
				}
			}
		});
		builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				if (type != ENABLE_GPS) {
					dialog.dismiss();
					return;
				}
				else {
					dialog.dismiss();
					checkGPS();
				}

			}
		});
		builder.create().show();
	}

	/**
	 * The progress dialog appears only for user taps. When offline, a pending tap gets an error
	 * and is cleared, while a check with no tap does nothing.
	 */
	private void checkToken() {
		if (OSManager.isConnected(getApplicationContext())) { // Checks if device has connection to the network.
			if (clickedView != null) {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
			}

			new CheckTokenTask(this).execute();
		}
		else if (!OSManager.isConnected(getApplicationContext()) && clickedView != null) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			clickedView = null;
		}
	}

	/**
	 * Type 2 means the check succeeded. Error code 0 under type 2 still shows a dialog that cannot
	 * be cancelled and closes this screen and, from API 16, the whole task affinity. Other type 2
	 * results route the pending tap.
	 */
	public void onCheckToken(ErrorMessage result) {
		if (clickedView != null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		if (result.getType() == 2) {
			if (result.getErrorCode() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						finish();

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							finishAffinity();
						}
					}
				});
				AlertDialog ad = builder.create();
				ad.setCancelable(false);
				ad.show();
			}
			else if (clickedView != null) {
				// Stop rows carry their Stops tag from getView; the viewStocks button is
				// recognised by its id.
				if (clickedView.getTag() instanceof Stops) {
					Log.v(TAG, "Clicked on stop line.");

					// Defines temporary line and creates activity to display associated stop information.
					tempLine = (Stops) clickedView.getTag();

					// Must run before lastStop is read below.
					checkLastStop();

					// Delivery material of the last stop, used to decide whether the last stop is
					// a plain return to the warehouse.
					DeliveryMaterial productsToDeliver = dbManager.getDeliveryMaterialInfoStop(paragens.get(paragens.size() - 1).getDbID());

					// Last stop with no delivery activity. If an intermediate stop is incomplete,
					// only a toast is shown. Otherwise warehouse arrival is registered when it has
					// not been yet. If it has been and the status is in the listed set, the screen
					// closes. In any other case the stop opens.
					if (tempLine.equals(paragens.get(paragens.size() - 1)) && !productsToDeliver.haveActivity()) {
						if (!lastStop) {
							Toast.makeText(getApplicationContext(), R.string.lastStopMessage, Toast.LENGTH_LONG).show();
						}
						else {
							if (!t.getEntryWarehouse()) {
								chegadaArmazem(String.valueOf(tempLine.getLocalizacaoID()));
							}
							else if (t.getStatusCode().trim().equalsIgnoreCase("TR.45") || t.getStatusCode().trim().equalsIgnoreCase("TR.50") || t.getStatusCode().trim().equalsIgnoreCase("TR.51") || t.getStatusCode().trim().equalsIgnoreCase("TR.52")
									|| t.getStatusCode().trim().equalsIgnoreCase("TR.53") || t.getStatusCode().trim().equalsIgnoreCase("TR.90") || t.getStatusCode().trim().equalsIgnoreCase("TR.99")) {
								Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
								finish();
							}
							else {
								// Normal finish transport logic.
								callVerificaPodeDevolverTask();
							}
						}
					}
					else {
						// Stays true when the database check throws, so a failed lookup does not
						// block entry.
						boolean entryStop = true;

						try {
							if (!dbManager.isOpen()) {
								dbManager.open();
							}

							entryStop = dbManager.entryStop(tempLine.getSalesupID());
						}
						catch (Exception e) {
							Log.e(TAG, "An error occurred checking if is possible to enter at the stop!", e);
						}

						// The first stop is always allowed, whatever entryStop says.
						if (tempLine.equals(paragens.get(0))) {
							callVerificaPodeDevolverTask();
						}
						else if (entryStop) {
							// Once the warehouse flag is set, only the last stop may be opened and
							// other stops get a toast. Before that, any stop whose entry is
							// allowed proceeds.
							if (t.getEntryWarehouse()) {
								if (!productsToDeliver.haveActivity() && tempLine.equals(paragens.get(paragens.size() - 1))) {
									Toast.makeText(getApplicationContext(), R.string.no_enter_stop_conferente, Toast.LENGTH_LONG).show();
									clickedView = null;
									return;
								}

								if (tempLine.equals(paragens.get(paragens.size() - 1))) {
									callVerificaPodeDevolverTask();
								}
								else {
									Toast.makeText(getApplicationContext(), R.string.no_enter_stop_conferente, Toast.LENGTH_LONG).show();
								}
							}
							else {
								// No return, initial state.
								callVerificaPodeDevolverTask();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), R.string.not_possible_enter_stop, Toast.LENGTH_LONG).show();
						}
					}
				}
				else if (clickedView.getId() == R.id.viewStocks) {
					// Creates StocksSelectActivity.
					Intent i = new Intent(StopsActivity.this, StocksSelectActivity.class);
					i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
					startActivity(i);
				}
			}
		}
		else { // Error message displayed to the user.
			// Error -10 with a non-blank message shows that message in a dialog that cannot be
			// cancelled and closes the screen. Other errors go to GlobalMessages with the returned
			// text, or with a default string when the text is empty.
			if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						finish(); // Always triggers finish.

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							finishAffinity();
						}
					}
				});
				AlertDialog ad = builder.create();
				ad.setCancelable(false);
				ad.show();
			}
			else {
				if (result.getMessage().length() > 0) {
					GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
				}
				else {
					GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
				}
			}
		}

		// Cleared so that a later check from the menu or onCreate does not replay this tap.
		clickedView = null;
	}

	public void displayErrorMessage(int titleID, String message, boolean finish) {
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(titleID, message, R.string.ok, finish);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

	public void displayErrorMessage(int titleID, int messageID, boolean finish) {
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(titleID, messageID, R.string.ok, finish);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Fetches a fresh LocationManager. If the GPS provider is enabled it starts tracking;
	 * otherwise it asks the user to enable it.
	 */
	public void checkGPS() {
		if (locationManager != null) {
			locationManager = null;
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			getCoordinates();
		}
		else {
			createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
		}
	}

	/**
	 * Removes the previous listener first, so only one is registered. It requests every GPS fix
	 * with 0 ms and 0 m thresholds, then seeds lat and log from the last known fix. A missing fix
	 * throws inside the try and resets both to 0.
	 */
	public void getCoordinates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}

		locationListener = new LocationListener() {

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}

			public void onLocationChanged(Location location) {
				if (location != null) {
					lat = location.getLatitude();
					log = location.getLongitude();
				}

			}
		};

		locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		try {
			lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
			log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
		}
		catch (Exception e) {
			Log.e(TAG, "Error getting gps coordinates", e);
			lat = 0;
			log = 0;
		}
	}

	/**
	 * Checks indexes 1 to size-2, skipping the first and last stops. Example: with 4 stops it
	 * checks indexes 1 and 2; with 2 or fewer the loop never runs and lastStop becomes true.
	 */
	public void checkLastStop() {
		for (int i = 1; i < paragens.size() - 1; i++) {
			Stops p = paragens.get(i);
			if (!p.getEntryStop() || !p.getExitStop()) {
				lastStop = false;
				return;
			}
		}
		lastStop = true;
	}

	/**
	 * Uses the same driver-id choice as registerLog, and sends the stop's location id with the
	 * current coordinates.
	 */
	public void chegadaArmazem(String LocationID) {

		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		}

		int driverID = 0;

		try {
			if (configs.getDriverID() <= 0) {
				driverID = dbManager.getDriverID();
			}
			else {
				driverID = configs.getDriverID();
			}
		}
		catch (Exception e) {
			driverID = configs.getDriverID();
		}

		new ChegadaArmazemTask(this).execute(String.valueOf(driverID), String.valueOf(t.getTransCarID()), String.valueOf(t.getSalesupID()), LocationID, String.valueOf(lat), String.valueOf(log));
	}

	/**
	 * Both branches record BACK_WAREHOUSE, set the flag and reload t, so the warehouse flag is set
	 * even when the service returns an error. On error, the service message is shown and the
	 * screen stays open. On success, a status in the listed set closes the screen; otherwise
	 * StopInfoActivity opens for tempLine.
	 */
	public void chegadaArmazemTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {

			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			try {
				dbManager.updateTransportLog("BACK_WAREHOUSE", t.getSalesupID());
				t.setEntryWarehouse(true);

				ArrayList<Transport> transportsDB = dbManager.getTransport(t.getSalesupID(), true);

				if (transportsDB.size() > 0) {
					t = transportsDB.get(0);
				}
			}
			catch (Exception e) {}

			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		}
		else { // Warehouse arrival successfully registered.

			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			try {
				dbManager.updateTransportLog("BACK_WAREHOUSE", t.getSalesupID());
				t.setEntryWarehouse(true);

				ArrayList<Transport> transportsDB = dbManager.getTransport(t.getSalesupID(), true);

				if (transportsDB.size() > 0) {
					t = transportsDB.get(0);
				}
			}
			catch (Exception e) {}

			if (t.getStatusCode().trim().equalsIgnoreCase("TR.45") || t.getStatusCode().trim().equalsIgnoreCase("TR.50") || t.getStatusCode().trim().equalsIgnoreCase("TR.51") || t.getStatusCode().trim().equalsIgnoreCase("TR.52")
					|| t.getStatusCode().trim().equalsIgnoreCase("TR.53") || t.getStatusCode().trim().equalsIgnoreCase("TR.90") || t.getStatusCode().trim().equalsIgnoreCase("TR.99")) {
				Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
				finish();
			}
			else {

				// Creates StopInfoActivity to view and interact with current transport info.
				Intent i = new Intent(StopsActivity.this, StopInfoActivity.class);
				i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", tempLine);
				i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", t);
				i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
				if (tempLine.equals(paragens.get(paragens.size() - 1))) {
					i.putExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", true);
				}

				if (tempLine.equals(paragens.get(0))) {
					i.putExtra("pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID", true);
				}

				startActivity(i);
			}
		}

	}

	/**
	 * A tapped stop with delivery activity first asks the service, using its transport request id,
	 * whether material can be returned. A stop without activity opens directly.
	 */
	private void callVerificaPodeDevolverTask() {
		DeliveryMaterial deliveries = dbManager.getDeliveryMaterialInfoStop(tempLine.getDbID());
		if (deliveries.haveActivity()) {
			progressDialog = ProgressDialog.show(StopsActivity.this, getResources().getText(R.string.please_wait), getResources().getText(R.string.dialog_wait));
			new VerificaPodeDevolverTask().execute(String.valueOf(tempLine.getTransportRequestID()));
		}
		else {
			entryToStopInfo();
		}
	}

	/**
	 * Runs on the UI thread through onPostExecute. A type 1 result shows the service message and
	 * opens nothing.
	 */
	private void onVerificaPodeDevolverTask(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		}
		else {
			entryToStopInfo();
		}
	}

	/**
	 * Calls the web service in the background and turns its XML reply into an ErrorMessage for
	 * onVerificaPodeDevolverTask.
	 */
	private class VerificaPodeDevolverTask extends AsyncTask<String, Void, ErrorMessage> {

		@Override
		protected ErrorMessage doInBackground(String... arg0) {
			/*
			 * Checks with the webservice whether material can be returned.
			 */
			String XMLfromWebServices = WebServiceManager.getInstance().verificaPodeDevolver(arg0[0]);
			XMLfromWebServices = Utils.normalizeToXML(XMLfromWebServices);

			// A null reply becomes a type 1 result with code -999 and a fixed connection message.
			if (XMLfromWebServices == null) { // If the webservice call fails.
				Log.e(TAG, "An error occurred getting stops.", null);

				ErrorMessage error = new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
				return error;
			}

			// Gets error value.
			String[] XMLelements = XMLfromWebServices.split("<Error>");
			XMLelements = XMLelements[1].split("</Error>");

			int errorValue = Integer.parseInt(XMLelements[0]);

			// Gets message value if exists.
			String message = "";

			if (XMLfromWebServices.contains("<Message>")) {
				XMLelements = XMLfromWebServices.split("<Message>");
				XMLelements = XMLelements[1].split("</Message>");
				message = XMLelements[0];
			}

			// Success
			if (errorValue >= 0) {
				return new ErrorMessage(2, errorValue, message);
			}

			// Error message is returned.
			return new ErrorMessage(1, errorValue, message);
		}

		protected void onPostExecute(ErrorMessage result) {
			onVerificaPodeDevolverTask(result);
		}

	}
}
