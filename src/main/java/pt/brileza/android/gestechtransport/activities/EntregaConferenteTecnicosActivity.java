/*
 * Shows the technicians due to receive material at this delivery step and opens a materials screen
 * for whichever one is tapped. On creation a background report task is started; its callback,
 * onReportMaterialReceberBaseVolanteTaskResult, reloads the list from the local DatabaseManager. A
 * row tap stores the view in the shared field v and runs checkToken, and only a successful
 * onCheckToken forwards the tapped row to the next screen. The database is opened in onCreate or
 * onResume and closed in onPause, and GPS updates run between onResume and onPause so lat and log
 * stay current.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportMaterialReceberBaseVolanteTask;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

public class EntregaConferenteTecnicosActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "EntregaConferenteTecnicosActivity";
	/**
	 * Dialog type passed to createDialog so its buttons know to open or re-check location
	 * settings; it is not a request code.
	 */
	private static final int ENABLE_GPS = 11;

	/**
	 * Request codes checked in onActivityResult: GPS_ACTIVITY for returning from location
	 * settings, ENTREGA_CONFERENTE_ACTIVITY for returning from the materials screen.
	 */
	private static final int GPS_ACTIVITY = 99;
	private static final int ENTREGA_CONFERENTE_ACTIVITY = 98;

	private TextView header1View;
	private TextView header2View;
	private TextView placeView;
	private RelativeLayout layoutButtons;
	private Button viewStocks;
	private ListView stopsList;

	private StopsListAdapter mAdapter;
	private Transport transport;
	private Stops stop;

	private DatabaseManager dbManager;
	private VendorConfigurations configs;
	private ArrayList<EntregaConferenteTecnicos> tecnicos;

	private ProgressDialog progressDialog;

	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Latest GPS fix, updated by the listener; both fall back to 0 when no last known location can
	 * be read.
	 */
	private double lat;
	private double log;

	private String opName;

	/**
	 * The view last clicked; non-null means the pending token check came from a user tap, so
	 * onCheckToken shows progress and navigates. It is reset to null after every result.
	 */
	private View v;

	/**
	 * The row item of the last tapped row, sent as an extra to the materials screen.
	 */
	private EntregaConferenteTecnicos tempLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stops);

		// Fetch views from layout
		header1View = (TextView) findViewById(R.id.operatorNameView);
		header2View = (TextView) findViewById(R.id.carView);
		placeView = (TextView) findViewById(R.id.placeView);
		layoutButtons = (RelativeLayout) findViewById(R.id.layoutButtons);
		viewStocks = (Button) findViewById(R.id.viewStocks);
		stopsList = (ListView) findViewById(R.id.transportsList);

		layoutButtons.setVisibility(View.GONE);

		// Get extras
		transport = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		stop = (Stops) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");
		opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");

		// Opened here and reopened in onResume when needed, because onPause closes it.
		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		configs = VendorConfigurations.getInstance();

		header1View.setText(opName);
		header2View.setText(R.string.deliver_material_lecturer);
		placeView.setText(R.string.technicians);

		// Runs before checkToken; v is still null, so this token check shows no progress dialog
		// and does not navigate.
		reportMaterialEntregaConferente();

		checkToken();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!dbManager.isOpen())
			dbManager.open();

		// Reads the local table right away; the list may change again once the report task's
		// callback calls updateList.
		updateList();

		checkGPS();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops GPS updates while the screen is not visible; getCoordinates registers them again
		// on resume.
		if (locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);

		dbManager.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.v(TAG, "--- ON DESTROY ---");
	}

	@Override
	public void onClick(View v) {
		// Remembered so onCheckToken can find the tapped row once the asynchronous check finishes.
		this.v = v;
		checkToken();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes without setting a result, so the caller gets RESULT_CANCELED.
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
	public boolean onOptionsItemSelected(MenuItem item) { // Method for
															// processing menu
															// options
		checkToken();
		switch (item.getItemId()) {

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case GPS_ACTIVITY:
			// Re-checks after the settings screen returns; if GPS is still off, the prompt is
			// shown again.
			checkGPS();

			break;

		case ENTREGA_CONFERENTE_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				// Dismisses any progress dialog still referenced before the report task shows a
				// new one, then requests the report again so the list reflects the delivery.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (!dbManager.isOpen())
					dbManager.open();

				reportMaterialEntregaConferente();
			}

			break;
		}
	}

	private void updateList() {
		try {
			// On any read failure the activity closes instead of showing a list without data.
			tecnicos = dbManager.getEntregaConferenteTecnicos(0);
		} catch (Exception e) {
			Log.e(TAG, "Error updating transports list", e);
			finish();
			return;
		}

		// The adapter reads the tecnicos field directly, so it must be rebuilt or notified after
		// the field changes.
		mAdapter = new StopsListAdapter(this);
		stopsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void displayErrorMessage(int titleID, int messageID, int button, boolean finish) {
		DialogFragment newFragment = ErrorDialogFragment.newInstance(titleID, messageID, button, finish);
		newFragment.show(getSupportFragmentManager(), "errorDialog");
	}

	private void displayErrorMessage(int titleID, String message, int button, boolean finish) {
		DialogFragment newFragment = ErrorDialogFragment.newInstance(titleID, message, button, finish);
		newFragment.show(getSupportFragmentManager(), "errorDialog");
	}

	private void createDialog(int title, int message, final int type, int posButton, int negButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// For the GPS prompt, the positive button opens location settings, and the result
				// returns through GPS_ACTIVITY.
				if (type == ENABLE_GPS) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, GPS_ACTIVITY);
				}
			}
		});
		builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling the GPS prompt calls checkGPS again, which shows the prompt once more
				// for as long as GPS stays disabled.
				if (type != ENABLE_GPS) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					checkGPS();
				}
			}
		});

		AlertDialog calDialog = builder.create();
		calDialog.show();
	}

	private void checkToken() {

		// Offline, an error is shown only for taps, since v is non-null only then; checks started
		// from onCreate or the menu fail silently.
		if (OSManager.isConnected(getApplicationContext())) {
			if (v != null) {
				progressDialog = ProgressDialog.show(this, this.getResources().getText(R.string.please_wait), this.getResources().getText(R.string.checking_device));
			}

			CheckTokenTask checkTokenTask = new CheckTokenTask(this);
			checkTokenTask.execute();
		} else {
			if (!OSManager.isConnected(getApplicationContext()) && v != null) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);
				v = null;
			}
		}
	}

	/**
	 * Callback from CheckTokenTask; it decides whether the pending tap may proceed or the screen
	 * must close.
	 */
	public void onCheckToken(ErrorMessage result) {
		if (v != null)
			if (progressDialog != null)
				progressDialog.dismiss();

		// With type 2, error code 0 shows a dialog that cannot be cancelled and whose OK finishes
		// this activity and, on API 16 and above, the whole affinity. Any other code goes on to
		// handle the tap.
		if (result.getType() == 2) {

			if (result.getErrorCode() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						EntregaConferenteTecnicosActivity.this.finish();
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							finishAffinity();
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				if (v != null) {
					// Rows carry their EntregaConferenteTecnicos as a tag (set in getView), which
					// tells a row tap apart from other clickable views.
					if (v.getTag() instanceof EntregaConferenteTecnicos) {
						Log.v(TAG, "Clicked on technician line.");
						tempLine = (EntregaConferenteTecnicos) v.getTag();

						Intent intent = new Intent(this, EntregaConferenteMateriaisActivity.class);
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.EntregaConferenteTecnicos", tempLine);
						intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
						startActivityForResult(intent, ENTREGA_CONFERENTE_ACTIVITY);
					} else {
						switch (v.getId()) {

						}
					}
				}
			}
		} else {
			// For other types, code -10 with a non-blank message shows the server text in the same
			// exiting dialog. Otherwise the error goes to GlobalMessages, using the server text
			// or, if that is empty, a fixed resource.
			if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						EntregaConferenteTecnicosActivity.this.finish();
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							finishAffinity();
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				if (result.getMessage().length() > 0) {
					GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
				} else {
					GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
				}
			}
		}
		// Cleared so a later check started without a tap does not reuse this view.
		v = null;
	}

	public void displayErrorMessage(int title, int message, boolean finish) {
		DialogFragment newFragment = ErrorDialogFragment.newInstance(title, message, R.string.ok, finish);
		newFragment.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Has no list of its own; every call reads the activity's tecnicos field, which updateList
	 * sets before attaching the adapter.
	 */
	private final class StopsListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public StopsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tecnicos.size();
		}

		@Override
		public EntregaConferenteTecnicos getItem(int position) {
			return tecnicos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_stops_line, parent, false);
			} else {
				view = convertView;
			}

			// The listener and tag are set on every bind because recycled views would otherwise
			// keep the previous row's item.
			view.setOnClickListener(EntregaConferenteTecnicosActivity.this);

			EntregaConferenteTecnicos entregaConferenteTecnicos = tecnicos.get(position);
			view.setTag(entregaConferenteTecnicos);

			TextView placeView = (TextView) view.findViewById(R.id.placeText);
			// For example, tecCode 12 with tec "North" is shown as "12 - North".
			placeView.setText(entregaConferenteTecnicos.getTecCode() + " - " + entregaConferenteTecnicos.getTec());

			return view;
		}

	}

	/**
	 * Gets a fresh LocationManager and either starts tracking or asks the user to enable the GPS
	 * provider.
	 */
	public void checkGPS() {
		if (locationManager != null) {
			locationManager = null;
		}

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (gpsEnabled) {
			getCoordinates();
		} else
			createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
	}

	/**
	 * Removes the previous listener first, so repeated onResume calls do not stack duplicate
	 * registrations.
	 */
	public void getCoordinates() {
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);

		// define the listener
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					lat = location.getLatitude();
					log = location.getLongitude();
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		// getLastKnownLocation returns null when there is no fix; the resulting exception is
		// caught and the coordinates reset to 0 until the listener reports.
		try {
			lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
			log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();

		} catch (Exception e) {
			Log.e(TAG, "Error getting gps coordinates", e);
			lat = 0;
			log = 0;
		}
	}
	
	
	public void reportMaterialEntregaConferente() {
		// Uses the configured driver ID when it is positive and otherwise reads it from the
		// database; if that read throws, the configured value is used even if it is 0 or less. For
		// example, config 0 and database 57 send "57".
		int driverID = 0;

		try {
			if (configs.getDriverID() <= 0)
				driverID = dbManager.getDriverID();
			else
				driverID = configs.getDriverID();
		} catch (Exception ex) {
			driverID = configs.getDriverID();
		}

		if (!OSManager.isConnected(this.getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		} else {
			// This dialog is dismissed in onReportMaterialReceberBaseVolanteTaskResult.
			progressDialog = ProgressDialog.show(this, this.getResources().getText(R.string.material_to_deliver_to_lecturer_title),
					this.getResources().getText(R.string.material_to_deliver_to_lecturer_text));
			ReportMaterialReceberBaseVolanteTask reportExpeditionRequestsTask = new ReportMaterialReceberBaseVolanteTask(this);
			String drID = String.valueOf(driverID);
			reportExpeditionRequestsTask.execute(drID);
		}
	}

	/**
	 * Callback from ReportMaterialReceberBaseVolanteTask; it logs the message at error level
	 * whatever the outcome.
	 */
	public void onReportMaterialReceberBaseVolanteTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Type 1 shows an error with the finish flag set; any other type reloads the list from the
		// database.
		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
		} else {
			updateList();
		}
	}
	
}
