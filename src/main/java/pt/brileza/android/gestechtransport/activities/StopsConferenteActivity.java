/*
 * Shows the stops of one transport to the checker ("conferente") and decides, stop by stop,
 * whether that user may open it in StopInfoConferenteActivity. onCreate reads the transport and
 * operator name from the intent, opens the local database and, when online, starts
 * ReportStopsTask; onReportStopsTaskResult then loads the stops from the database into the list.
 * Each tap on a row stores the tapped view in v and runs a token check, and onCheckToken only then
 * looks at stop order, stop flags and the transport status. From there it opens the stop screen
 * directly, goes through a return-permission check (VerificaPodeDevolverTask) or a
 * warehouse-arrival call (ChegadaArmazemTask), or shows a toast. The callbacks share tempLine,
 * paragens, transport, progressDialog and the GPS coordinates, which are refreshed while the
 * activity is resumed and sent with the warehouse arrival.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ChegadaArmazemTask;
import pt.brileza.android.gestechtransport.asynctasks.MudaEstadoTransporteTask;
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
 * Each stop row registers this activity as its click listener in StopsListAdapter.getView, so row
 * taps arrive in onClick.
 */
public class StopsConferenteActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = "StopsConferenteActivity";
	
	/**
	 * Dialog type passed to createDialog; it makes both buttons act on GPS.
	 */
	private static final int ENABLE_GPS = 11;
	/**
	 * Request code for the location settings screen; onActivityResult matches it to check GPS
	 * again on return.
	 */
	private static final int GPS_ACTIVITY = 99;	
	
	private TextView header1View;
	private TextView header2View;
	private ListView stopsList;
	private RelativeLayout layoutButtons;
	private Button viewStocks;

	private StopsListAdapter mAdapter;
	/**
	 * Stop chosen by the last handled row tap; callbacks that run after async tasks read it to
	 * build the stop screen intent.
	 */
	private Stops tempLine;
	/**
	 * Filled by updateTransports; the adapter reads this list directly, so it is null until the
	 * first successful load.
	 */
	private ArrayList<Stops> paragens;
	private Transport transport;
	private DatabaseManager dbManager;
	private VendorConfigurations configs;
	private ProgressDialog progressDialog;
	private String opName;
	private LocationManager locationManager;
	/**
	 * Latest GPS latitude and longitude, set to 0 when no last known fix exists; sent with the
	 * warehouse arrival.
	 */
	private double lat, log;
	private LocationListener locationListener;
	/**
	 * Set by checkLastStop; true only when no earlier stop is started but not finished by the
	 * checker.
	 */
	private boolean lastStop;

	/**
	 * View of a pending user tap. It is non-null only between onClick and the end of onCheckToken,
	 * and it decides whether a progress dialog is shown and whether a tap is processed.
	 */
	private View v;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stops);
		header1View = (TextView) findViewById(R.id.operatorNameView);
		header2View = (TextView) findViewById(R.id.carView);
		stopsList = (ListView) findViewById(R.id.transportsList);
		layoutButtons = (RelativeLayout) findViewById(R.id.layoutButtons);
		viewStocks = (Button) findViewById(R.id.viewStocks);

		transport = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
		dbManager = DatabaseManager.getInstance();
		// onPause closes the database and onResume and the callbacks reopen it when needed.
		dbManager.open();
		configs = VendorConfigurations.getInstance();

		header1View.setText(opName);
		header2View.setText(transport.getRouteName());
		// If the device does not have active internet connection
   		if(!OSManager.isConnected(getApplicationContext())) {
   			Log.v(TAG, "The device does not have network connection.");
   			displayErrorMessage(R.string.attention, R.string.no_connection, false);
   			return;
   		}
		// onReportStopsTaskResult dismisses this dialog.
		progressDialog = ProgressDialog.show(StopsConferenteActivity.this, getResources().getText(R.string.transport_request_title), getResources().getText(R.string.transport_request_message));
		// The transport's salesup id is passed as a string.
		new ReportStopsTask(this).execute(String.valueOf(transport.getSalesupID()));



		// Runs with v null, so no progress dialog is shown and a passing result triggers no tap
		// handling.
		checkToken();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database that onPause closed.
		if(!dbManager.isOpen())
			dbManager.open();
		// Restarts location updates, which onPause removes.
		checkGPS();
	}

	@Override
	protected void onPause(){
		super.onPause();
		dbManager.close();
		if(locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG,"--- ON DESTROY ---");
	}
	
	/**
	 * Method that opens the stop info screen for the selected stop.
	 */
	private void entryToStopInfo()
	{
		// maxOrdem stays 0 if the database query throws.
		int sair = -1, maxOrdem = 0;

		try {
			maxOrdem = dbManager.stopsMaxOrder();
			// Refreshes lastStop from the current paragens.
			checkLastStop();
		} catch (Exception e) {
			Log.e(TAG, "An error occurred checking stop values at conferente.", e);
		}

		dbManager.getDeliveryMaterialInfoStop(paragens.get(paragens.size()-1).getDbID());

		for(int i = 0; i < paragens.size(); i++)
			if(paragens.get(i).getOrdem() == maxOrdem) {
				sair = i;
				break;
			}

		Intent stopInfoIntent = new Intent(StopsConferenteActivity.this,StopInfoConferenteActivity.class);
		stopInfoIntent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", tempLine);
		stopInfoIntent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
		stopInfoIntent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);

		// EXTRA_SEARCH_KEYWORD is set only when the chosen stop has the highest order and equals
		// the last list entry. With orders 1, 2, 3 and the order-3 stop last in the list, picking
		// it sets the flag, while picking stop 2 does not.
		if (tempLine.getOrdem() == maxOrdem)
		{
			if(tempLine.equals(paragens.get(paragens.size()-1))){
				stopInfoIntent.putExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", true);
			}

		}

		startActivity(stopInfoIntent);
	}

	@Override
	public void onClick(View view) {
		// The tap is only recorded here; onCheckToken acts on it once the token check returns.
		v = view;
		checkToken();
	}

	


	/**
	 * On a result of type 1 an arrival error is shown. Otherwise the stop is marked as entered in
	 * the database, in tempLine and in every paragens entry with the same salesup id, and the
	 * transport status change to "TR.30" is started, whose outcome onMudaEstadoTaskResult handles.
	 */
	public void registerLogTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		if (result.getType() == 1) {
			if(progressDialog != null)
				progressDialog.dismiss();
			displayErrorMessage(R.string.attention, R.string.arrival_meeting_point_error, false);
		}
		else
		{
			try{
				dbManager.updateStopLog("ENTRY_STOP", tempLine.getSalesupID());
				tempLine.setEntryStop(true);
				for(int i = 0; i < paragens.size(); i++)
				{
					if(tempLine.getSalesupID() == paragens.get(i).getSalesupID())
						paragens.get(i).setEntryStop(true);
				}
			} catch(Exception e)
			{
				displayErrorMessage(R.string.attention, R.string.arrival_meeting_point_error, false);
				return;
			}
			new MudaEstadoTransporteTask(this).execute(String.valueOf(transport.getSalesupID()), "TR.30");
		}
	}

	
	/**
	 * Method for receiving a different key input than usual
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always closes the screen instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Method that executes a predetermined action when the menu is prepared to be opened
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	
	/**
	 * Method that defines the possible rules when creating an "Options Menu"
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	
	/**
	 * Method that matches the selected item with a possible action
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A menu selection triggers a token check without touching v, so no tap is processed by
		// it.
		checkToken();

		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
	
	
	
	@Override
	public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) 
	{
		super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

		// Coming back from the location settings screen checks GPS again, so the prompt returns
		// while GPS is still off.
		if(mRequestCode == StopsConferenteActivity.GPS_ACTIVITY) 
		{
			checkGPS();
		}
	}
	
	public void onReportStopsTaskResult(ErrorMessage result)
	{
		Log.e(TAG, result.getMessage(), null);
		
		if(progressDialog != null)
			progressDialog.dismiss();

		// A failed stop report shows a dialog that finishes the activity; otherwise the stops are
		// loaded from the database.
		if (result.getType() == 1)
			displayErrorMessage(R.string.attention, R.string.transport_requests_error, R.string.ok, true);
		else
			updateTransports();
	}

	/**
	 * Method that updates the stops of a given transport
	 */
	private void updateTransports() 	
	{
		if(!dbManager.isOpen())
			dbManager.open();
		
		try {
			// Obtains the collection of stops
			paragens = dbManager.getStopsConferente(transport.getSalesupID(), configs.getDriverID());
			// Reloads the transport from the database; an empty result throws here, which falls
			// into the catch and finishes the activity.
			transport = dbManager.getTransport(transport.getSalesupID(), true).get(0);
			// No stops yet: a finishing dialog is shown, but the adapter is still built for the
			// empty list below.
			if(paragens.size() == 0)
				displayErrorMessage(R.string.attention, R.string.wait_driver, true);
		} catch (Exception e) {
			Log.e(TAG,"Error updating transports list",e);
			finish();
			return;
		}
		// Updates the interface
		mAdapter = new StopsListAdapter(this);
		stopsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// These seven status codes are treated as a finished transport, so the screen shows
		// transport_is_finished and closes. The same set is checked in onCheckToken and
		// chegadaArmazemTaskResult.
		if(transport.getStatusCode().trim().equalsIgnoreCase("TR.45") || transport.getStatusCode().trim().equalsIgnoreCase("TR.50") || transport.getStatusCode().trim().equalsIgnoreCase("TR.51") ||
				transport.getStatusCode().trim().equalsIgnoreCase("TR.52") || transport.getStatusCode().trim().equalsIgnoreCase("TR.53") || transport.getStatusCode().trim().equalsIgnoreCase("TR.90") || transport.getStatusCode().trim().equalsIgnoreCase("TR.99"))
		{
			Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Method that displays an Error Dialog
	 * @param titleID Title of the message
	 * @param message Message to be displayed
	 * @param finish boolean that indicates if the activity must be finished after displaying the message to the user.
	 */
	private void displayErrorMessage(int titleID, int message, int button, boolean finish)
	{
		// Unlike the public three-argument variants, these take a button label id and leave the
		// dialog cancelable.
		ErrorDialogFragment.newInstance(titleID, message, button, finish).show(getSupportFragmentManager(), "errorDialog");
	}
	
	private void displayErrorMessage(int titleID, String message, int button, boolean finish)
	{
		ErrorDialogFragment.newInstance(titleID, message, button, finish).show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Method that create a Dialog Box
	 * @param title Dialog title
	 * @param message Dialog message
	 * @param type Dialog type
	 * @param posButton Text of the positive button
	 * @param negButton Text of the negative button
	 */
	private void createDialog(int title, int message, final int type, int posButton, int negButton)
	{
		// Builds a two-button alert; behaviour beyond dismissing depends on type.
		AlertDialog.Builder builder = new AlertDialog.Builder(StopsConferenteActivity.this);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// For the GPS prompt, the positive button opens the system location settings, and
				// onActivityResult checks GPS again on return.
				if(type == ENABLE_GPS){
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, GPS_ACTIVITY);
				}
			}
		});

		builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For the GPS prompt, cancel re-runs checkGPS, which shows the prompt again while
				// GPS stays disabled.
				if(type != ENABLE_GPS)
					dialog.dismiss();
				else
				{
					dialog.dismiss();
					checkGPS();
				}

			}
		});
		builder.create().show();
	}

	private void checkToken() {

		// A progress dialog is shown only for a user tap (v set); background checks from onCreate
		// and the menu run silently.
		if(OSManager.isConnected(getApplicationContext()))
		{
			if(v!=null) {
				progressDialog = ProgressDialog.show(StopsConferenteActivity.this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
			}
			new CheckTokenTask(this).execute();
		}
		else if(!OSManager.isConnected(getApplicationContext()) && v!=null){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			v = null;
		}
	}

	public void onCheckToken(ErrorMessage result) {

		// Dismisses only when v is set, matching checkToken, which shows the dialog only in that
		// case.
		if(v != null && progressDialog!=null)
			progressDialog.dismiss();

		if(result.getType() == 2)
		{
			// Type 2 with error code 0 blocks the app: a dialog that cannot be cancelled closes
			// this activity and, on API 16 or later, the whole task stack.
			if (result.getErrorCode() == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(StopsConferenteActivity.this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
							finishAffinity();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			}
			else if (v!=null)
			{
				if(v.getTag() instanceof Stops){
					Log.v(TAG, "Clicked on stop line.");
					tempLine = (Stops) v.getTag();

					if(!dbManager.isOpen())
						dbManager.open();

					// These defaults remain if any of the database queries below throw.
					int minOrdem = 0;
					int maxOrdem = 0;
					boolean entryStopConferente = false;

					try {

						entryStopConferente = dbManager.entryStopConferente(tempLine.getSalesupID());
						minOrdem = dbManager.stopsMinOrder();
						maxOrdem = dbManager.stopsMaxOrder();
						checkLastStop();
					} catch (Exception e) {
						Log.e(TAG, "An error occurred checking stop values at conferente.", e);
					}

					DeliveryMaterial material = dbManager.getDeliveryMaterialInfoStop(tempLine.getDbID());

					// The stop with the lowest order is checked first and always goes on to the
					// material check. Example: with orders 1 to 4, stop 1 takes this branch and
					// stop 4 is handled below only if it has no material activity.
					if(tempLine.getOrdem() == minOrdem){
						callVerificaPodeDevolverTask();
					}
					else if (tempLine.getOrdem() == maxOrdem && !material.haveActivity() )
					{
						if(!lastStop)
							Toast.makeText(getApplicationContext(), R.string.conferente_not_all_stops_are_closed, Toast.LENGTH_LONG).show();
						else
						{
							if(!transport.getEntryWarehouse())
								chegadaArmazem(String.valueOf(tempLine.getLocalizacaoID()));
							else
							{
								if(transport.getStatusCode().trim().equalsIgnoreCase("TR.45") || transport.getStatusCode().trim().equalsIgnoreCase("TR.50") || transport.getStatusCode().trim().equalsIgnoreCase("TR.51") ||
										transport.getStatusCode().trim().equalsIgnoreCase("TR.52") || transport.getStatusCode().trim().equalsIgnoreCase("TR.53") || transport.getStatusCode().trim().equalsIgnoreCase("TR.90") || transport.getStatusCode().trim().equalsIgnoreCase("TR.99") )
								{
									Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
									finish();
								}
								else
								{
									callVerificaPodeDevolverTask();
								}

							}
						}
					}
					else if(transport.getEntryWarehouse()) {
						Toast.makeText(getApplicationContext(), R.string.no_enter_stop_conferente, Toast.LENGTH_LONG).show();
					}
					else {
						dbManager.isConferente(configs.getDriverID(), transport.getDriverID());
						// A middle stop opens only when it is flagged as entered and the database
						// confirms the checker's entry for its salesup id.
						if(tempLine.getEntryStop())
						{
							if (entryStopConferente)
								callVerificaPodeDevolverTask();
							else
								Toast.makeText(getApplicationContext(), R.string.not_possible_enter_stop_conferente, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getApplicationContext(), R.string.conferente_not_possible_open_stop, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if(v.getId() == R.id.viewStocks ){
					Intent intent = new Intent(StopsConferenteActivity.this,StocksSelectActivity.class);
					intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
					startActivity(intent);
				}
			}
		}
		else if(result.getErrorCode() == -10 && result.getMessage().trim().length() > 0 ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(StopsConferenteActivity.this);
			builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
						finishAffinity();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		}
		else {
			// Any other failure uses the server text when there is some, otherwise a generic
			// device-check message.
			if(result.getMessage().length() > 0)
				GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
			else
				GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
		}
		// Clearing v makes sure each tap is handled at most once.
		v = null;
	}

	/**
	 * Method that displays an Error Dialog
	 * @param titleID Title of the message
	 * @param message Message to be displayed
	 * @param finish boolean that indicates if the activity must be finished after displaying the message to the user.
	 */
	public void displayErrorMessage(int titleID, String message, boolean finish)
	{
		// Dialogs from the public variants cannot be dismissed by tapping outside them or by
		// pressing back.
		DialogFragment dialog = ErrorDialogFragment.newInstance(titleID, message, R.string.ok, finish);
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Method that displays an Error Dialog
	 * @param titleID Title of the message
	 * @param message Message to be displayed
	 * @param finish boolean that indicates if the activity must be finished after displaying the message to the user.
	 */
	public void displayErrorMessage(int titleID, int message, boolean finish)
	{
		DialogFragment dialog = ErrorDialogFragment.newInstance(titleID, message, R.string.ok, finish);
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Method that verifies if the GPS is "ON".
	 * If the gps is not enabled, it gives the driver the opportunity to enabled it.
	 */
	public void checkGPS() {
		if(locationManager != null)
			locationManager = null;

		// A fresh LocationManager is fetched on each check.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// With GPS on, coordinates are requested; otherwise the user is asked to turn it on.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			getCoordinates();
		}
		else{
			createDialog(R.string.attention,R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
		}
	}


	/**
	 * Method that get the coordinates of the device
	 */
	public void getCoordinates(){
		// Removing the old listener first keeps repeated resumes from stacking registrations.
		if(locationListener != null)
			locationManager.removeUpdates(locationListener);
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location location) {
				// Each new fix overwrites lat and log; a null location keeps the previous values.
				if(location != null){
					lat = location.getLatitude();
					log = location.getLongitude();
				}
			}
		};

		// A minimum time and distance of 0 ask for every GPS fix.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0, (float) 0.0, locationListener);

		try{
			// Seeds the coordinates before the first fix arrives; when there is no last known
			// location this call throws, and the catch sets both to 0.
			lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
			log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
		}catch (Exception e){
			Log.e(TAG, "Error getting gps coordinates", e);
			lat = 0;
			log = 0;
		}
	}

	/**
	 * Checks every stop but the last entry: the checker's list holds no meeting point. With one
	 * stop the loop is empty and lastStop becomes true. Needs paragens loaded.
	 */
	public void checkLastStop()
	{
		for (int i = 0; i < paragens.size()-1;i++)
		{
			// A stop started but not finished by the checker blocks the last stop. Flags (started,
			// finished) of (T,T), (T,F), (F,F) give false at the second entry, while stops never
			// started do not block.
			if(paragens.get(i).getStartConferente() && !paragens.get(i).getFinishConferente()) {
				lastStop = false;
				return;
			}
		}

		lastStop = true;
	}

	public void chegadaArmazem(String localizationID){

		// Offline, the arrival is not sent and an error dialog that does not finish the activity
		// is shown.
		if(!OSManager.isConnected(getApplicationContext())){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		}

		int driverID;

		try{
			// A configured driver id of 0 or less falls back to the one stored in the database; if
			// that read throws, the configured value is used anyway.
			if(configs.getDriverID() <= 0) {
				driverID = dbManager.getDriverID();
			}
			else{
				driverID = configs.getDriverID();
			}
		}
		catch(Exception e){
			driverID = configs.getDriverID();
		}

		// Sent in this order: driver, car, transport salesup id, location id, latitude, longitude,
		// all as strings; coordinates are 0 when no fix was found.
		new ChegadaArmazemTask(this).execute(String.valueOf(driverID), String.valueOf(transport.getTransCarID()), String.valueOf(transport.getSalesupID()),
				localizationID, String.valueOf(lat), String.valueOf(log));
	}

	public void chegadaArmazemTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if(progressDialog != null)
			progressDialog.dismiss();

		// On failure the transport is still refreshed from the database and the server message is
		// shown without closing the screen.
		if (result.getType() == 1)
		{
			if (!dbManager.isOpen())
				dbManager.open();

			try {
				ArrayList<Transport> transportTemp = dbManager.getTransport(transport.getSalesupID(), true);
				if (transportTemp.size() > 0)
					transport = transportTemp.get(0);
			}catch (Exception e){}

			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);

		}
		else
		{
			if (!dbManager.isOpen())
				dbManager.open();

			try {
				// Records the arrival locally. The row reloaded afterwards replaces the in-memory
				// transport when one is found.
				dbManager.updateTransportLog("BACK_WAREHOUSE", transport.getSalesupID());
				transport.setEntryWarehouse(true);
				ArrayList<Transport> transportTemp = dbManager.getTransport(transport.getSalesupID(), true);
				if (transportTemp.size() > 0)
					transport = transportTemp.get(0);
			}catch (Exception e){}

			// If the refreshed transport is now finished, the screen closes instead of opening the
			// stop.
			if(transport.getStatusCode().trim().equalsIgnoreCase("TR.45") || transport.getStatusCode().trim().equalsIgnoreCase("TR.50") || transport.getStatusCode().trim().equalsIgnoreCase("TR.51") ||
					transport.getStatusCode().trim().equalsIgnoreCase("TR.52") || transport.getStatusCode().trim().equalsIgnoreCase("TR.53") || transport.getStatusCode().trim().equalsIgnoreCase("TR.90") || transport.getStatusCode().trim().equalsIgnoreCase("TR.99") )
			{
				Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			Intent stopInfoIntent = new Intent(StopsConferenteActivity.this,StopInfoConferenteActivity.class);
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", tempLine);
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
			// The stop screen is opened with EXTRA_SEARCH_KEYWORD set, as entryToStopInfo does for
			// the last stop.
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", true);
			startActivity(stopInfoIntent);
		}
	}
	
	public void onMudaEstadoTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);

		if(progressDialog != null)
			progressDialog.dismiss();

		if (result.getType() == 1)
		{
			// Error code -50 shows the server's own text; other failures show the generic arrival
			// message.
			if (result.getErrorCode() == -50)
				displayErrorMessage(R.string.attention,result.getMessage(), false);
			else
				displayErrorMessage(R.string.attention, R.string.arrival_meeting_point_error, false);
		}
		else
		{
			if (!dbManager.isOpen())
				dbManager.open();

			try {
				// Reloads the transport so the stop screen receives its updated status; on failure
				// the older copy is sent.
				ArrayList<Transport> transportArray = dbManager.getTransport(transport.getSalesupID(), true);

				if (transportArray != null && transportArray.size() > 0)
					transport = transportArray.get(0);
			} catch (Exception e) {
				Log.e(TAG, "An error occurred getting transport.", e);
			}

			Intent stopInfoIntent = new Intent(StopsConferenteActivity.this, StopInfoConferenteActivity.class);
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", tempLine);
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
			stopInfoIntent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
			startActivity(stopInfoIntent);
		}
	}

	private void callVerificaPodeDevolverTask(){
		// Only stops whose delivery material has activity need the server's return check; the
		// others open at once.
		boolean temMaterial = dbManager.getDeliveryMaterialInfoStop(tempLine.getDbID()).haveActivity();
		if(temMaterial){
			progressDialog = ProgressDialog.show(StopsConferenteActivity.this, getResources().getText(R.string.please_wait), getResources().getText(R.string.dialog_wait));
			// The transport request id of the chosen stop is what the server checks.
			new VerificaPodeDevolverTask().execute(String.valueOf(tempLine.getTransportRequestID()));
		}
		else{
			entryToStopInfo();
		}
	}

	private void onVerificaPodeDevolverTask(ErrorMessage result){
		Log.e(TAG, result.getMessage(), null);
		if(progressDialog != null)
			progressDialog.dismiss();
		// A refused check shows the server message and leaves the stop closed.
		if(result.getType() == 1) {
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		}
		else{
			entryToStopInfo();
		}
	}

	/**
	 * *******************************************
	 * 				CLASSES							
	 * *******************************************
	 */


	/**
	 * ListAdapter class to present the stops of a given transport
	 */
	private final class StopsListAdapter extends BaseAdapter 	
	{
		private final LayoutInflater mInflater;

		public StopsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			// Reads the activity's current list, so the count follows whatever paragens holds.
			return paragens.size();
		}


		@Override
		public Stops getItem(int position) {
			return paragens.get(position);
		}


		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since stops carry no id the list uses.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Verifies if an existing view is being reused, otherwise inflates the view
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_stops_line, parent, false);
			}

			// Binds the click event to the convertView
			convertView.setOnClickListener(StopsConferenteActivity.this);

			// Gets the stop
			Stops p = paragens.get(position);

			// Puts the stop in the convertView tag
			convertView.setTag(p);

			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.linearLayout_itemstops);

			// Gets and defines the textView
			TextView txt = (TextView) convertView.findViewById(R.id.placeText);
			txt.setText(p.getLocalizacao());
			// The row background comes from the stop's RGB string through Color.parseColor.
			ll.setBackgroundColor(Color.parseColor(p.getBackgroundColorRGB()));

			return convertView;
		}
	}


	/**
	 * AsyncTask that asks the web service whether the stop's material can be returned
	 *
	 */

	private class VerificaPodeDevolverTask extends AsyncTask<String, Void, ErrorMessage>
	{

		/**
		 * Method that runs in the background
		 */
		@Override
		protected ErrorMessage doInBackground(String... params)
		{
			// The raw service reply is normalized to XML before being parsed.
			String xmlString = Utils.normalizeToXML(WebServiceManager.getInstance().verificaPodeDevolver(params[0]));

			// A missing reply becomes a type 1 error with code -999 and a fixed connection
			// message.
			if(xmlString == null) {
				Log.e(TAG, "An error occurred getting stops.", null);
				return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
			}

			// The text between the first Error tags is the numeric code. For example,
			// "<Error>-3</Error><Message>x</Message>" gives code -3 and message "x", so type 1; a
			// code of 0 or more gives type 2.
			String errorString = xmlString.split("<Error>")[1].split("</Error>")[0];
			int errorCode = Integer.parseInt(errorString);
			// Stays empty when the reply has no Message tag.
			String errorMessage = "";
			if(xmlString.contains("<Message>"))
				errorMessage = xmlString.split("<Message>")[1].split("</Message>")[0];

			if(errorCode < 0) {
				return new ErrorMessage(1, errorCode, errorMessage);
			}
			else{
				return new ErrorMessage(2, errorCode, errorMessage);
			}
		}

		/**
		 * Method that runs after the "doInBackground" and updates the UI
		 */
		@Override
		protected void onPostExecute(ErrorMessage result) {
			// Runs on the main thread, so the callback can dismiss the progress dialog and start
			// activities.
			onVerificaPodeDevolverTask(result);
		}

	}
}
