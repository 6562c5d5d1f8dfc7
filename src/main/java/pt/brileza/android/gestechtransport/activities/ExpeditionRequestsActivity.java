/*
 * For one stop of a transport, this screen lists expedition requests as expandable groups with
 * their parcels as children, and lets the user act on one parcel. Loading runs as a chain of async
 * tasks, each callback starting the next: requests, then parcels, then stops, then material to
 * receive. At the end of that chain, updateRequests rebuilds the list from the local database. The
 * same chain restarts after every parcel action, menu reload or return from a child activity. A
 * row click is held in v until onCheckToken confirms the token and opens a context menu whose
 * items depend on the parcel's status code.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CancelaEntregaSupervisorTask;
import pt.brileza.android.gestechtransport.asynctasks.CancelaEntregaTecnicoTask;
import pt.brileza.android.gestechtransport.asynctasks.CancelaNaoEntregaTask;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.NaoEntregaTask;
import pt.brileza.android.gestechtransport.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportMaterialReceberBaseVolanteTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportParcelasTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportPedidosExpedicaoTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportStopsTask;
import pt.brileza.android.gestechtransport.asynctasks.UpdateParcelaTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Descarga;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteGrupo;
import pt.brileza.android.gestechtransport.datatypes.transports.Parcelas;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * Implements View.OnClickListener so that every child row the adapter inflates sends its clicks to
 * onClick in this activity.
 */
public class ExpeditionRequestsActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "ExpeditionRequestsActivity";
	
	private TextView 	header1View;
	private TextView 	header2View;	
	private TextView	titleView;
	/**
	 * Each change to this field's text is passed to the adapter's filter through the watcher
	 * below.
	 */
	private EditText 	searchField;
	/**
	 * Anchor view for the context menu; onCreateContextMenu adds items only when its tag holds
	 * CONTEXT_ACTIONS, which onCheckToken sets just before opening the menu.
	 */
	private TextView	contextView;
	private ExpandableListView stopsList;
	
	/**
	 * Added in onResume and removed in onPause, so filtering happens only while the screen is in
	 * front.
	 */
	private TextWatcher watcher;
	/**
	 * Replaced by a new instance on every updateRequests, which also drops the filter's cached
	 * snapshots.
	 */
	private ExpeditionRequestsListAdapter mAdapter;
	private String 		opName;
	
	/**
	 * Latest search constraint typed by the user; only written here, the filter receives the text
	 * directly.
	 */
	private String 		searchText="";
	
	/**
	 * The stop and transport are read from the launching intent in onCreate; their IDs are the
	 * arguments of every reload of the task chain.
	 */
	private Transport transport;
	private Stops stop;
	private DatabaseManager	dbManager;
	/**
	 * Parcel whose row was last clicked, set in onCheckToken from the row's tag; the context menu,
	 * its item handlers and every cancel or non-delivery task read it.
	 */
	private Parcelas selectedLine;
	private ProgressDialog progressDialog;
	/**
	 * Row view waiting for a token check; a non-null value tells checkToken and onCheckToken that
	 * the check came from a click, and it is set back to null once handled.
	 */
	private View v;
	private boolean ret = false;
	/**
	 * Reset to 0 before the parcel task starts; nothing else in this file reads it.
	 */
	private int		count = 0;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private String parcelStatusCode = "";
	private VendorConfigurations configs;
	/**
	 * Sent as the sixth parameter of the log task in registerLog; no method in this file assigns
	 * it, so it keeps its initial value.
	 */
	private String logStatusCode = "";
	/**
	 * Expedition requests read from the database with argument 0; lookups by request ID scan this
	 * list, and when two entries share an ID the last one wins.
	 */
	private ArrayList<PedidosExpedicao> pe;
	/**
	 * All parcels read from the database; updateRequests splits them into groups, and the filter's
	 * first run takes a snapshot of them.
	 */
	private ArrayList<Parcelas> parcelas;
	/**
	 * Passed unchanged from the launching intent as the third argument of the request and parcel
	 * tasks.
	 */
	private String flag="";
	/**
	 * Request that owns selectedLine, found in onCheckToken by searching descarga for the clicked
	 * parcel.
	 */
	private PedidosExpedicao selectedPE;
	
	/**
	 * Entries read with getGroupEntregaConferente(0); a request whose tecID matches one of their
	 * technician IDs gets the receive_stocks menu item and a visible reverseView in its header.
	 */
	private ArrayList<EntregaConferenteGrupo> group;
	/**
	 * Latest GPS fix; both stay 0 when no fix is available. The field named log holds the
	 * longitude, not a logger.
	 */
	private double lat;
	private double log;
	
	/**
	 * ENABLE_GPS is only a dialog type compared in createDialog; the codes below are request codes
	 * for startActivityForResult, except CONTEXT_ACTIONS, which is a view tag.
	 */
	private static final int ENABLE_GPS = 11;
	private static final int ITEMS_ACTIVITY = 10;
	private static final int CONTEXT_ACTIONS = 999;
	private static final int ENTREGA_CONFERENTE_ACTIVITY = 98;
	private static final int GPS_ACTIVITY = 99;
	
	/**
	 * Backing list of the adapter, one Descarga per request with its parcels; updateRequests
	 * builds it in the order given by getOrderPEID, and the filter replaces it with its results.
	 */
	private ArrayList<Descarga> descarga;
	private ArrayList<PedidosExpedicao> finalPE;
	

	/**
	 * Reads the extras, opens the database and wires the search watcher and context menu. When
	 * online it starts the first task of the loading chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expedition_requests);
		
		// Get UI elements
		header1View = (TextView)findViewById(R.id.operatorNameView);
		header2View = (TextView)findViewById(R.id.carView);		
		titleView = (TextView)findViewById(R.id.titleView);
		searchField = (EditText)findViewById(R.id.searchField);
		stopsList = (ExpandableListView) findViewById(R.id.transportsList);
		
		// These extra keys must match those the caller put; stop is dereferenced a few lines
		// below, so the caller has to supply it.
		stop =  (Stops) this.getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops"); 
		transport = (Transport) this.getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		opName = this.getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
		flag = this.getIntent().getStringExtra("pt.brileza.gestechtransport.FLAG");

		// The shared database manager is closed in onPause and reopened in onResume, so every
		// database call must run between those two.
		dbManager = DatabaseManager.getInstance(); 
		dbManager.open();
		
		configs = VendorConfigurations.getInstance();
		
		header1View.setText(opName);
		header2View.setText(stop.getLocalizacao());
		
		// Runs only after onResume has added it, and onResume calls updateRequests first, so
		// mAdapter already exists when the first keystroke filters.
		watcher = new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = s.toString();
				Log.v(TAG, "Filtering  search list using constraint: " + searchText);
				mAdapter.getFilter().filter(searchText);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		
		// Context menu
		contextView = (TextView)findViewById(R.id.contextView);
		// Lets openContextMenu(contextView) in onCheckToken show the action menu without a long
		// press.
		registerForContextMenu(contextView);
		
		// If connected
		if (!OSManager.isConnected(getApplicationContext())) {
			// Returning here skips both the remote load and the token check; onResume still shows
			// whatever the local database holds, and the dialog is built with finish false.
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		}

		// The dialog opened here stays up through the whole chain and is dismissed in
		// onReportMaterialReceberBaseVolanteTaskResult, or by any step that fails or finds no
		// data. The four arguments are transport ID, stop location ID, flag and stop ID.
		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
		ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
		runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));

		// Check if token is valid		
		checkToken();
	}
	
	/**
	 * Reopens the database, reattaches the watcher, rebuilds the list from local data and restarts
	 * GPS tracking.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dbManager.open();
		
		searchField.addTextChangedListener(watcher);
		
		// Shows the cached data at once, before any network task of the chain has finished.
		updateRequests();
		checkGPS();
	}

	/**
	 * Gets the location service and, if the GPS provider is on, starts tracking. Otherwise it
	 * shows a dialog whose positive button opens location settings and whose negative button calls
	 * this method again.
	 */
	public void checkGPS(){
		if(locationManager != null){
			locationManager = null;
		}
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if ( locationManager
				.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			getCoordinates();
		}else{
			// The dialog cannot be cancelled, and its negative button runs checkGPS again, so it
			// keeps coming back while GPS stays off.
			createDialog(R.string.attention, R.string.enable_gps_message,ENABLE_GPS,R.string.enable_gps, R.string.cancel);
		}
	}

	/**
	 * Registers a listener that copies each new fix into lat and log, then seeds both from the
	 * last known GPS fix.
	 */
	public void getCoordinates(){
		// Removing the previous listener first stops repeated calls from onResume and from the
		// settings return from stacking listeners.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if(location != null){
					lat = location.getLatitude();
					log = location.getLongitude();
				}
			}
			
			public void onStatusChanged(String provider, int status, Bundle extras) { }
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		};
		
		// A minimum time of 0 ms and distance of 0 m asks for every fix the provider produces.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
		
		// If the provider has no last fix, getLastKnownLocation returns null and the call below it
		// throws, so the catch sets both coordinates to 0.
		try{
			lat = locationManager.getLastKnownLocation(
					LocationManager.GPS_PROVIDER).getLatitude();
			log = locationManager.getLastKnownLocation(
					LocationManager.GPS_PROVIDER).getLongitude();

		}catch(Exception e){
			Log.e(TAG, "Error getting gps coordinates", e);
			lat=0;
			log=0; 
		}
	}	
	
	/**
	 * Dismisses the dialog so no window is left attached to a paused activity, closes the
	 * database, detaches the watcher and stops location updates.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		dbManager.close();
		searchField.removeTextChangedListener(watcher);
		// Both must be set, because checkGPS may have run without reaching getCoordinates when GPS
		// was off.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	/**
	 * Dismisses any progress dialog still showing and closes the database once more as the
	 * activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		dbManager.close();
		Log.v(TAG, "--- ON DESTROY ---");

	}
	
	/**
	 * Only stores the clicked row and starts a token check; the menu opens later, in onCheckToken,
	 * once the check succeeds.
	 */
	@Override
	public void onClick(View view) {
		v = view;
		checkToken();
	}
		
	/**
	 * Back always ends the activity with RESULT_OK, never RESULT_CANCELED, so the caller handles
	 * it like a normal return.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{ 
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	    { 
	    	setResult(RESULT_OK);
	    	finish();
	    	return true;
	    } 
	    return super.onKeyDown(keyCode, event);  
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Keeps the reload item visible every time the menu is prepared.
		if( menu.findItem( R.id.menu_load_expeditionrequests ) != null )
			menu.findItem( R.id.menu_load_expeditionrequests ).setVisible( true );
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate( R.menu.menu_load_expeditionrequests, menu );
		return true;
	}
	
	/**
	 * A token check runs for any item, and v is null here, so it only reports errors. The reload
	 * item then restarts the whole loading chain when online.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ){
		checkToken();
		
		switch( item.getItemId() ){
			case R.id.menu_load_expeditionrequests:
				
				// Reload is refused without a connection, and the dialog is built with finish
				// false, so the screen stays open.
				if (!OSManager.isConnected(getApplicationContext())) {
					Log.v(TAG, "The device does not have network connection.");
					displayErrorMessage(R.string.attention, R.string.no_connection, false);

				} else {
					// Same four arguments and the same dialog as in onCreate; the chain's last
					// step dismisses it.
					progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
					ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
					runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
				}
				
			 break;
		}		
		return super.onOptionsItemSelected( item );
	}
	
	/**
	 * Returning from location settings checks GPS again. Returning from the items or receive
	 * screens reloads the chain, whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		

		// Items activity. Return from remote call, refresh content
		switch(requestCode) {
			case GPS_ACTIVITY:
				checkGPS();
			break;
				
			case ITEMS_ACTIVITY:
			case ENTREGA_CONFERENTE_ACTIVITY:
				// Any dialog left from before the child activity is closed before a new one
				// replaces it in the field.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				if (!OSManager.isConnected(getApplicationContext())) {
					Log.v(TAG, "The device does not have network connection.");
					displayErrorMessage(R.string.attention, R.string.no_connection, false);

				} else {
					// onActivityResult runs before onResume reopens the database after onPause
					// closed it, so it is opened here before the reload.
					if (!dbManager.isOpen()) {
						dbManager.open();
					}
					
					progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
					ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
					runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
				}
			break;
		}
	}
	
	/**
	 * First step of the chain. Error results of type 1 end the activity through the dialog,
	 * showing the server's text for code -40 and a generic message otherwise. On success it reads
	 * the requests from the database and starts the parcel task only if some exist.
	 */
	public void onReportPedidosExpedicaoTaskResult(ErrorMessage result) {

		// Connectivity is checked again because it may have changed while the task ran.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			Log.e(TAG, result.getMessage(), null);
		
			if (result.getType() == 1) { // Error
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// Only for code -40 does the user see the server's own message; every other error
				// code gets the expedition_requests_error text.
				if (result.getErrorCode() == -40) {
					displayErrorMessage(R.string.attention, result.getMessage(), true);
				} else {
					displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
				}
			} else { // Sucessfully loaded requests
				try {
					// Re-reads the requests the task just loaded; a failure ends the activity with
					// RESULT_OK.
					pe = dbManager.getExpeditionRequests(0);
				} catch (Exception e) {
					Log.e(TAG, "Error updating expedition requests list", e);
					setResult(RESULT_OK);
					finish();
				}
				
				// With no requests the chain stops here, dismissing the dialog without rebuilding
				// the list, so the rows onResume already showed stay on screen.
				if (pe == null || pe.size() <= 0) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					count =0;
					ReportParcelasTask runner = new ReportParcelasTask(this);
					// Arguments are the transport ID, the literal "0" and the flag.
					String ids[] = new String[3];
					ids[0] = String.valueOf(transport.getSalesupID());
					ids[1] = String.valueOf(0);
					ids[2] = flag;
					runner.execute(ids);
				}
			}
		}
	}
	
	/**
	 * Second step: an error dismisses the dialog and ends the activity through the error dialog;
	 * success moves on to the stops task.
	 */
	public void onReportParcelasTaskResult(ErrorMessage result) {
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		} else {
			if (result.getType() == 1) { // Error
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				Log.e(TAG, result.getMessage(), null);
				displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
	
			} else {
				reportStops();
			}
		}
	}
	
	/**
	 * Third step; the only argument is the transport ID.
	 */
	public void reportStops() {
		ReportStopsTask runner = new ReportStopsTask(this);
		runner.execute(String.valueOf(transport.getSalesupID()));	
	}
	
	/**
	 * Third step's callback. An error ends the activity through the dialog; success moves to the
	 * material task, without the connection check the earlier steps make.
	 */
	public void onReportStopsTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		if (result.getType() == 1) { // Error
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);

		} else { // Sucessfully loaded stops
			
			reportMaterialEntregaConferente();

		}
	}
	
	/**
	 * Rebuilds descarga from the database and installs a fresh adapter with every group expanded.
	 * If a read fails, the activity finishes and the method stops before the list is touched.
	 */
	private void updateRequests() {
		try {
			pe = dbManager.getExpeditionRequests(0);
			parcelas = dbManager.getParcelas(0);
			descarga = new ArrayList<Descarga>();
			group = dbManager.getGroupEntregaConferente(0);
		} catch (Exception e) {
			Log.e(TAG, "Error updating expedition requests list", e);
			setResult(RESULT_OK);
			finish();
			return;
		}	
		// IDs of requests in display order; the groups follow this list, not the order of pe.
		ArrayList<Integer> orderPEID;
		
		try {
			orderPEID = dbManager.getOrderPEID();
		}catch(Exception e) {
			// If the order cannot be read, the list is empty and no groups are built.
			orderPEID = new ArrayList<Integer>();
		}
	
		
		// For each ID in order, the matching request is found, and the parcels that match it on
		// both request ID and docID are gathered. For example, order [7, 3] gives group 0 for
		// request 7 and group 1 for request 3.
		for (int i = 0; i < orderPEID.size(); i++) {
			PedidosExpedicao petemp = new PedidosExpedicao();
			Descarga descargatemp = new Descarga();
			ArrayList<Parcelas> tempLines = new ArrayList<Parcelas>();
			// If no request has this ID, petemp stays a fresh PedidosExpedicao, and the group is
			// built around that empty object.
			for(int z = 0; z < pe.size(); z++) {
				if(pe.get(z).getSalesupID() == orderPEID.get(i).intValue()) {
					petemp = pe.get(z);
				}
			}
			
			// A parcel joins the group only when both its request ID and its docID match the
			// request, so a parcel with the right request ID but another docID is left out.
			for(int z = 0; z < parcelas.size(); z++) {
				if(parcelas.get(z).getExpeditionRequestID() == petemp.getSalesupID() && parcelas.get(z).getDocID() == petemp.getDocID())
					tempLines.add(parcelas.get(z));
			}
			descargatemp.setParcelas(tempLines);
			descargatemp.setPe(petemp);
			
			descarga.add(descargatemp);
		}

		// A new adapter has no cached filter snapshots, so a later search starts from the data
		// just built. Any text already in the search field is not applied to this list.
		mAdapter = new ExpeditionRequestsListAdapter(this);
		stopsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Every group starts expanded, so all parcels are visible without a tap.
		if (descarga != null) {
			for (int i=0; i<descarga.size(); i++) {
				stopsList.expandGroup(i);		
			}
		}
		
		// The count in the title is the number of requests in pe, which can differ from the number
		// of groups shown.
		titleView.setText(getString(R.string.expeditionRequests) + " (" + pe.size() + ")");
	}
	
	/**
	 * Display error message.
	 */
	private void displayErrorMessage(int titleID, int messageID, int button, boolean finish) {
		// Each displayErrorMessage overload shows an ErrorDialogFragment under the same
		// "errorDialog" tag. The finish flag is passed on to the fragment.
		ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(titleID, messageID, button, finish);
	    dialogFragment.show(getSupportFragmentManager(), "errorDialog");
	}
	
	/**
	 * Builds a dialog that cannot be dismissed by back or outside taps. For type ENABLE_GPS the
	 * positive button opens location settings and the negative one runs checkGPS again; any other
	 * type only dismisses.
	 */
	private void createDialog(int title, int message, final int type, int posButton, int negButton) {    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title).setMessage(message); 
		
		builder.setPositiveButton(posButton,  new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type != ENABLE_GPS) {
					dialog.dismiss();
				} else {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The settings screen returns through onActivityResult with GPS_ACTIVITY,
					// which calls checkGPS to pick up a provider that was just turned on.
					startActivityForResult(intent, GPS_ACTIVITY);
				}
			}
		});
	
		builder.setNegativeButton(negButton,  new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
	
				if (type != ENABLE_GPS) {
					dialog.dismiss();
				} else {
					dialog.dismiss();
					checkGPS();
				}
			}
	
		});
		builder.create().show();
	}
	
	/**
	 * Starts a CheckTokenTask when online, with a progress dialog only for checks started by a row
	 * click. Offline, it shows an error and clears v for a click, and does nothing for other
	 * callers.
	 */
	private void checkToken() {
		// Check if token is valid if connected. Else show error message
		if (OSManager.isConnected(getApplicationContext())) {
			// Checks from onCreate and the options menu run with v null, so they show no dialog.
			if (v != null) {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
			}
			CheckTokenTask runner = new CheckTokenTask(this);
			runner.execute();
			
		} else if (!OSManager.isConnected(getApplicationContext()) && v != null) {
			
			// Clearing v here stops a later check from another caller from acting on this dropped
			// click.
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			v = null;
		}
	}
	
	/**
	 * Handles the CheckTokenTask result. Only a type 2 result with a non-zero code and a pending
	 * click opens the context menu; errorCode 0 with type 2, or code -10 with a message, closes
	 * the task's activities; other results show a global error.
	 */
	public void onCheckToken(ErrorMessage result) {
		
		// The progress dialog was only shown for clicks, so only then is it dismissed here.
		if (v != null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		if (result.getType() == 2) {
			// Within type 2, code 0 shows error_checking_token in a dialog that cannot be
			// cancelled; its OK closes this activity and, on API 16 and above, every activity of
			// the task.
			if (result.getErrorCode() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token); 
				
				builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							finishAffinity();
						}
					}
				});
				
				AlertDialog alert = builder.create();
				alert.setCancelable(false);	
				alert.show();
				
			} else if (v != null) {
				// Only parcel rows carry a Parcelas tag, so other clicked views fall through
				// without opening a menu.
				if (v.getTag() instanceof Parcelas) {
					Log.v(TAG, "Clicked on expedition request line.");
								
					selectedLine = (Parcelas)v.getTag();
					//set selected PedidosExpedicao
					for(int i = 0; i < descarga.size(); i++) {
						// Finds the group that holds the clicked parcel by equals; if several
						// match, the last one found sets selectedPE.
						for(int z = 0; z < descarga.get(i).getParcelas().size(); z++) {
							if(selectedLine.equals(descarga.get(i).getParcelas().get(z))) {
								selectedPE = descarga.get(i).getPe();
							}
						}
					}
					
					// The tag is what makes onCreateContextMenu add the action items; without it
					// the menu would only have a header.
					contextView.setTag(Integer.valueOf(CONTEXT_ACTIONS));
					openContextMenu(contextView);
				}
			}
			
		} else if (result.getErrorCode() == -10 &&
				result.getMessage().trim().length() > 0) {
			
			// A -10 code with a non-blank message shows that message and, on OK, closes the task's
			// activities just as code 0 does.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.attention).setMessage(result.getMessage().trim()); 
			
			builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						finishAffinity();
					}
				}
			});
			
			AlertDialog alert = builder.create();
			alert.setCancelable(false);	
			alert.show();
			
		} else if (result.getMessage().length() > 0) {
			// Other results show the server message when there is one, and the
			// error_checking_device text otherwise; GlobalMessages receives true in both cases.
			GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
		
		} else {
			GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
		}
	
		// Cleared after every result, so the next check is not taken for a click unless onClick
		// sets it again.
		v = null;
	}
	
	/**
	 * Shows a server-supplied text rather than a string resource, always with an OK button.
	 */
	public void displayErrorMessage(int title, String message, boolean finish) {
		ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(title, message, R.string.ok, finish);
		dialogFragment.show(getSupportFragmentManager(), "errorDialog"); 
	}
	
	public void displayErrorMessage(int title, int message, boolean finish) {
		ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(title, message, R.string.ok, finish);
		dialogFragment.show(getSupportFragmentManager(), "errorDialog"); 
	}
	
	/**
	 * Builds the action items for selectedLine. Item IDs are positions: ID 0 is the
	 * status-specific action, then view, then deliver or receive_stocks. So one ID means a
	 * different action for each status, and onContextItemSelected must use the same status checks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(R.string.actions);
	    menu.setHeaderIcon(R.drawable.ic_launcher);
	    
	    if ( ((Integer)v.getTag()).intValue() == CONTEXT_ACTIONS ) {
	    // receive_stocks is offered only when the request's technician appears in group.
	    boolean showReceber = false;
	    for(int i = 0; i < group.size(); i++) {
	    	if(group.get(i).getTec().getTecID() == selectedPE.getTecID()) {
	    		showReceber = true;
	    	}
	    }
	    	// Codes are compared after trimming and ignoring case. "01" and "10" get four items:
	    	// not_delivery (0), view (1), delivery_string (2) and, optionally, receive_stocks (3).
	    	if(selectedLine.getStatusCode().trim().equalsIgnoreCase("01")
	    			|| selectedLine.getStatusCode().trim().equalsIgnoreCase("10")) {
	    		menu.add(0, 0, 0, getString(R.string.not_delivery));
		    	menu.add(0, 1, 0, getString(R.string.view));
		    	menu.add(0, 2, 0, getString(R.string.delivery_string));
				if(showReceber)
		    		menu.add(0, 3, 0, getString(R.string.receive_stocks));
	    	}else if (selectedLine.getStatusCode().trim().equalsIgnoreCase("02")) {
	    		// "02", "03", "06" and "07" each get their own action as ID 0, view as 1 and,
	    		// optionally, receive_stocks as 2.
	    		menu.add(0, 0, 0, getString(R.string.cancel_delivery_string));
				menu.add(0, 1, 0, getString(R.string.view));
				if(showReceber)
					menu.add(0, 2, 0, getString(R.string.receive_stocks));

			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("03")) {
				menu.add(0, 0, 0, getString(R.string.confirm_divergence));
				menu.add(0, 1, 0, getString(R.string.view));
				if(showReceber)
					menu.add(0, 2, 0, getString(R.string.receive_stocks));
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("06")) {
				menu.add(0, 0, 0, getString(R.string.cancel_not_delivery));
				menu.add(0, 1, 0, getString(R.string.view));
				if(showReceber)
					menu.add(0, 2, 0, getString(R.string.receive_stocks));
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("07")) {
				menu.add(0, 0, 0, getString(R.string.cancel_delivery_supervisor));
				menu.add(0, 1, 0, getString(R.string.view));
				if(showReceber)
					menu.add(0, 2, 0, getString(R.string.receive_stocks));
			}else {
				// Any other code has no action; view takes ID 0, and receive_stocks, if shown,
				// takes ID 1.
				menu.add(0, 0, 0, getString(R.string.view));
				if(showReceber)
					menu.add(0, 1, 0, getString(R.string.receive_stocks));
			}
	    }
	}
	
	/**
	 * Decodes the positional item ID against the parcel's status, as onCreateContextMenu laid out
	 * the items. It starts a remote task or a child activity, whose return reloads the list
	 * through onActivityResult.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch( item.getItemId() ){
		// Item 0 starts the non-delivery task for "01"/"10" and the matching cancel task for "02",
		// "06" and "07". For "03" it opens the items screen with EXTRA_ENTREGAR; for any other
		// code it opens the plain view.
		case 0:
			if(selectedLine.getStatusCode().trim().equalsIgnoreCase("01")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("10")) {
				naoEntrega();
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("02")) {
				// For a supervisor request, status "02" only shows an alert and the cancel task is
				// not started.
				if(selectedPE.isSupervisor()) {
					displayErrorMessage(R.string.attention, R.string.cancel_delivery_supervisor_alert, false);
					return true;
				}
				cancelaEntrega();
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("06")) {
				cancelaNaoEntrega();
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("07")) {
				cancelaEntregaSupervisor();
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("03")) {
				
				// Status "03" on a supervisor request is likewise blocked with an alert before the
				// items screen can open.
				if(selectedPE.isSupervisor()) {
					displayErrorMessage(R.string.attention, R.string.confirm_divergence_supervisor_alert, false);
					return true;
				}
				intent = new Intent(this, ExpeditionRequestsItemsActivity.class);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Parcelas", selectedLine);
				// Passes the request whose ID matches the parcel; if none matches, the extra is
				// left out, and if several match, the last one wins.
				for(int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao", pe.get(i));
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LAT", lat);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LOG", log);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_ENTREGAR", true);
				startActivityForResult(intent, ITEMS_ACTIVITY);	
			}else {
				// Here item 0 is view, because any other status puts view first; the GPS extras
				// are sent, but EXTRA_ENTREGAR is not.
				intent = new Intent(this, ExpeditionRequestsItemsActivity.class);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Parcelas", selectedLine);
				for(int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao", pe.get(i));
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LAT", lat);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LOG", log);
				startActivityForResult(intent, ITEMS_ACTIVITY);
			}
			break;
		// Item 1 is view for every listed status. Codes "01", "02", "03", "06" and "10" open the
		// items screen without GPS extras, and "07" opens it with them. Any other status means
		// item 1 is receive_stocks.
		case 1:
			if(selectedLine.getStatusCode().trim().equalsIgnoreCase("01") 
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("02")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("03")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("06")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("10")) {
				intent = new Intent(this, ExpeditionRequestsItemsActivity.class);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Parcelas", selectedLine);
				for(int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao", pe.get(i));
					}
				}
				startActivityForResult(intent, ITEMS_ACTIVITY);
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("07")) {
				intent = new Intent(this, ExpeditionRequestsItemsActivity.class);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Parcelas", selectedLine);
				for(int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao", pe.get(i));
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LAT", lat);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LOG", log);
				startActivityForResult(intent, ITEMS_ACTIVITY);
			}else {
				// The receive screen gets the group technician whose ID equals the request's
				// tecID; if none matches, that extra is not set.
				intent = new Intent(this, EntregaConferenteMateriaisActivity.class);
				for (int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						for (int j = 0; j < group.size(); j++) {
							if(group.get(j).getTec().getTecID() == pe.get(i).getTecID()) {
								intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.EntregaConferenteTecnicos", group.get(j).getTec());
							}
						}
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
				
				startActivityForResult(intent, ENTREGA_CONFERENTE_ACTIVITY);
			}
			break;
		// Item 2 is Deliver for 01 and 10, and Receive stocks for 02, 03, 06 and 07.
		case 2:
			if(selectedLine.getStatusCode().trim().equalsIgnoreCase("01")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("10")) {
				intent = new Intent(this, ExpeditionRequestsItemsActivity.class);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Parcelas", selectedLine);
				for(int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao", pe.get(i));
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_ENTREGAR", true);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LAT", lat);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_GPS_LOG", log);
				startActivityForResult(intent, ITEMS_ACTIVITY);
			}else if(selectedLine.getStatusCode().trim().equalsIgnoreCase("02")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("03")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("06")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("07")) {
				intent = new Intent(this, EntregaConferenteMateriaisActivity.class);
				for (int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						for (int j = 0; j < group.size(); j++) {
							if(group.get(j).getTec().getTecID() == pe.get(i).getTecID()) {
								intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.EntregaConferenteTecnicos", group.get(j).getTec());
							}
						}
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
				startActivityForResult(intent, ENTREGA_CONFERENTE_ACTIVITY);
			}
			break;
		// Item 3 is Receive stocks, for statuses 01 and 10.
		case 3:
			if(selectedLine.getStatusCode().trim().equalsIgnoreCase("01")
					|| selectedLine.getStatusCode().trim().equalsIgnoreCase("10")) {
				intent = new Intent(this, EntregaConferenteMateriaisActivity.class);
				for (int i = 0; i < pe.size(); i++) {
					if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
						for (int j = 0; j < group.size(); j++) {
							if(group.get(j).getTec().getTecID() == pe.get(i).getTecID()) {
								intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.EntregaConferenteTecnicos", group.get(j).getTec());
							}
						}
					}
				}
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
				intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
				intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
				startActivityForResult(intent, ENTREGA_CONFERENTE_ACTIVITY);
			}
			break;
		}
		
		// Returns the superclass result, so the selection is not reported as consumed here.
		return super.onContextItemSelected(item);
	}
		
	/**
	 * Sends an event log for selectedLine with eleven positional parameters. The driver ID comes
	 * from the configuration when positive, otherwise from the database, and falls back to the
	 * configured value if the database read throws.
	 */
	public void registerLog(String eventDate, String gpsLatitude, String gpsLongitude, String locationID) {

		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

		} else {
			int driverID = 0;
			
			// Load driverID
			try {
				driverID = (configs.getDriverID() > 0) ? configs.getDriverID() : dbManager.getDriverID();
			} catch (Exception e) {
				driverID = configs.getDriverID();
			}
			
			// Call webservice process
			RegistaLogTask runner = new RegistaLogTask(this);
	
			String ids[] = new String[11];
			ids[0] = String.valueOf(driverID);
			ids[1] = String.valueOf(transport.getTransCarID());
			ids[2] = String.valueOf(transport.getSalesupID());
			ids[3] = String.valueOf(selectedLine.getExpeditionRequestID());
			ids[4] = String.valueOf(selectedLine.getSalesupID());
			// Position 5 is the status code, 6 the formatted date, and 7 is always sent as an
			// empty string.
			ids[5] = logStatusCode;
			ids[6] = eventDate;
			ids[7] = "";
			ids[8] = gpsLatitude;
			ids[9] = gpsLongitude;
			ids[10] = locationID;

			runner.execute(ids);
		}
	}
	
	/**
	 * Runs for success and failure alike: it closes the current dialog and restarts the loading
	 * chain, so the list shows the server's state after any status change.
	 */
	public void registerLogTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Reload the expedition requests
		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
		ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
		runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
	}
	
	/**
	 * Sends the new status code for selectedLine with the driver ID. The dialog opened here stays
	 * up through the log step and is dismissed in registerLogTaskResult, or right away on error.
	 */
	public void updateParcela(String newStatusCode) {

		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.updating_parcel_status), getResources().getText(R.string.updating_parcel_status_message));
		
			// Load driverID, falling back to the database when not configured
			int driverID = configs.getDriverID();
			// A configured ID of 0 means not set, so the database is asked; if that read throws, 0
			// is sent.
			if (driverID == 0) {
				try {
					driverID = dbManager.getDriverID();
				} catch (Exception e) {
					driverID = 0;
				}
			}
			
			// Call webservice process
			UpdateParcelaTask runner = new UpdateParcelaTask(this);
			String ids[] = new String[3];
			ids[0] = String.valueOf(driverID);
			ids[1] = String.valueOf(selectedLine.getSalesupID());
			ids[2] = newStatusCode;
			runner.execute(ids);
		}
	}
	
	/**
	 * callback
	 * @param result
	 */
	public void updateParcelaTaskResult(ErrorMessage result) {
		// On type 1 the error is shown without closing the screen. On success the change is logged
		// with the current time, the stored coordinates and the stop's location ID.
		Log.e(TAG, result.getMessage(), null);
		
		if (result.getType() == 1) { // Error
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			displayErrorMessage(R.string.attention, R.string.error_updating_parcel, R.string.ok, false);

		} else { // Sucessfully updated. Register log
			// The pattern yields day-month-year with 24-hour time, seconds included, in the
			// device's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			registerLog(dateFormat.format(new Date()), String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getLocalizacaoID())); // Register new status log
		}
	}		
	
	/**
	 * Sends a cancel request for a parcel whose status is "07". The twelve parameters are driver,
	 * supervisor, transport, request, parcel, car, an object type, a description text, GPS, stop
	 * and the parcel's technician.
	 */
	public void cancelaEntregaSupervisor() {
		// Verify if connected
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.cancel_delivery_supervisor), getResources().getText(R.string.cancel_delivery_supervisor_text));
			
			// Load driverID, falling back to the database when not configured
			int driverID = configs.getDriverID();
			if (driverID == 0) {
				try {
					driverID = dbManager.getDriverID();
				} catch (Exception e) {
					driverID = 0;
				}
			}
			
			// The request is chosen by matching the parcel's request ID, the last match winning;
			// the parameters below read its supervisor and customer fields.
			PedidosExpedicao pePoid = null;
			for(int i = 0; i < pe.size(); i++) {
				if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
					pePoid = pe.get(i);
				}
			}
			
			// Call webservice process
			CancelaEntregaSupervisorTask runner = new CancelaEntregaSupervisorTask(this);
			
			String ids[] = new String[12];
			ids[0] = String.valueOf(driverID);
			ids[1] = String.valueOf(pePoid.getSupervisorID());					// Supervisor
			ids[2] = String.valueOf(transport.getSalesupID());					// Request
			ids[3] = String.valueOf(pePoid.getSalesupID());						// PedidoExpedicao
			ids[4] = String.valueOf(selectedLine.getSalesupID());				// Parcela
			ids[5] = String.valueOf(transport.getTransCarID());					// transCarID
			// Object type literal sent as-is to the task; each of the four action methods sends
			// its own value here.
			ids[6] = "RJ-PE";													// objectType
			// Free-text description built from the request's customer and supervisor codes and
			// names; it is sent in the slot marked objectCode.
			ids[7] = "Entrega do Carkit do Tecnico "+pePoid.getCustomerCode()+"-"+pePoid.getCustomerName()+" ao Supervisor " + pePoid.getSupervisorCode()+"-"+pePoid.getSupervisorName()+" cancelada pelo motorista/conferente";	// objectCode
			ids[8] = String.valueOf(lat);			// gpsLatitude
			ids[9] = String.valueOf(log);			// gpsLongitude	
			ids[10] = String.valueOf(stop.getSalesupID());
			ids[11] = String.valueOf(selectedLine.getTecnicoID());
			
			runner.execute(ids);
		}
	}
	
	/**
	 * Closes the dialog. An error shows the server's message and keeps the screen open; success
	 * restarts the loading chain when online.
	 */
	public void cancelaEntregaSupervisorTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (result.getType() == 1) { // Error
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		
		} else {
			// Refresh list
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);

			} else {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
				ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
				runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
			}
		}		
	}
	
	/**
	 * Display error message.
	 */
	private void displayErrorMessage(int titleID, String message, int button, boolean finish) {
		ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(titleID, message, button, finish);
	    dialogFragment.show(getSupportFragmentManager(), "errorDialog");
	}
	
	/**
	 * Same twelve-parameter layout as cancelaEntregaSupervisor, sent with CancelaNaoEntregaTask
	 * for a parcel with status "06". Its description omits the supervisor.
	 */
	public void cancelaNaoEntrega() {
		// Verify if connected
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

		} else {
			// The same resource is used as both title and message of this progress dialog.
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.cancel_not_delivery), getResources().getText(R.string.cancel_not_delivery));
			
			// Load driverID, falling back to the database when not configured
			int driverID = configs.getDriverID();
			if (driverID == 0) {
				try {
					driverID = dbManager.getDriverID();
				} catch (Exception e) {
					driverID = 0;
				}
			}
			
			PedidosExpedicao pePoid = null;
			for(int i = 0; i < pe.size(); i++) {
				if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
					pePoid = pe.get(i);
				}
			}
			
			// Call webservice process
			CancelaNaoEntregaTask runner = new CancelaNaoEntregaTask(this);
			
			String ids[] = new String[12];
			ids[0] = String.valueOf(driverID);
			ids[1] = String.valueOf(pePoid.getSupervisorID());					// Supervisor
			ids[2] = String.valueOf(transport.getSalesupID());					// Request
			ids[3] = String.valueOf(pePoid.getSalesupID());						// PedidoExpedicao
			ids[4] = String.valueOf(selectedLine.getSalesupID());				// Parcela
			ids[5] = String.valueOf(transport.getTransCarID());					// transCarID
			ids[6] = "NE-PE";													// objectType
			ids[7] = "Nao Entrega do Carkit do Tecnico "+pePoid.getCustomerCode()+"-"+pePoid.getCustomerName()+" cancelada pelo motorista/conferente";	// objectCode
			ids[8] = String.valueOf(lat);			// gpsLatitude
			ids[9] = String.valueOf(log);			// gpsLongitude	
			ids[10] = String.valueOf(stop.getSalesupID());
			ids[11] = String.valueOf(selectedLine.getTecnicoID());
			
			runner.execute(ids);
		}
	}
	
	/**
	 * Same handling as the other action callbacks: close the dialog, show the server error or
	 * reload the chain.
	 */
	public void cancelaNaoEntregaTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (result.getType() == 1) { // Error
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		
		} else {
			// Refresh list
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);

			} else {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
				ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
				runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
			}
		}		
	}
	
	/**
	 * Non-delivery action for status "01" or "10". It uses the twelve-parameter layout with
	 * NaoEntregaTask and the same object type as cancelaNaoEntrega, but a different description.
	 */
	public void naoEntrega() {
		// Verify if connected
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.not_delivery), getResources().getText(R.string.not_delivery));
			
			// Load driverID, falling back to the database when not configured
			int driverID = configs.getDriverID();
			if (driverID == 0) {
				try {
					driverID = dbManager.getDriverID();
				} catch (Exception e) {
					driverID = 0;
				}
			}
			
			PedidosExpedicao pePoid = null;
			for(int i = 0; i < pe.size(); i++) {
				if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
					pePoid = pe.get(i);
				}
			}
			
			// Call webservice process
			NaoEntregaTask runner = new NaoEntregaTask(this);
			
			String ids[] = new String[12];
			ids[0] = String.valueOf(driverID);
			ids[1] = String.valueOf(pePoid.getSupervisorID());					// Supervisor
			ids[2] = String.valueOf(transport.getSalesupID());					// Request
			ids[3] = String.valueOf(pePoid.getSalesupID());						// PedidoExpedicao
			ids[4] = String.valueOf(selectedLine.getSalesupID());				// Parcela
			ids[5] = String.valueOf(transport.getTransCarID());					// transCarID
			ids[6] = "NE-PE";													// objectType
			ids[7] = "Carkit do Tecnico "+pePoid.getCustomerCode()+"-"+pePoid.getCustomerName()+" declarado como Nao Entregue pelo motorista/conferente";	// objectCode
			ids[8] = String.valueOf(lat);			// gpsLatitude
			ids[9] = String.valueOf(log);			// gpsLongitude	
			ids[10] = String.valueOf(stop.getSalesupID());
			ids[11] = String.valueOf(selectedLine.getTecnicoID());
			
			runner.execute(ids);
		}
	}
	
	/**
	 * Closes the dialog, shows the server error without finishing, or reloads the chain when
	 * online.
	 */
	public void naoEntregaTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (result.getType() == 1) { // Error
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		
		} else {
			// Refresh list
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);

			} else {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
				ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
				runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
			}
		}		
	}
	
	/**
	 * Cancels a status "02" parcel through CancelaEntregaTecnicoTask with the shared
	 * twelve-parameter layout; onContextItemSelected blocks this call for supervisor requests.
	 */
	public void cancelaEntrega() {
		// Verify if connected
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);

		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.cancel_delivery_string), getResources().getText(R.string.cancel_delivery_string));
			
			// Load driverID, falling back to the database when not configured
			int driverID = configs.getDriverID();
			if (driverID == 0) {
				try {
					driverID = dbManager.getDriverID();
				} catch (Exception e) {
					driverID = 0;
				}
			}
			
			PedidosExpedicao pePoid = null;
			for(int i = 0; i < pe.size(); i++) {
				if(pe.get(i).getSalesupID() == selectedLine.getExpeditionRequestID()) {
					pePoid = pe.get(i);
				}
			}
			
			// Call webservice process
			CancelaEntregaTecnicoTask runner = new CancelaEntregaTecnicoTask(this);
			
			String ids[] = new String[12];
			ids[0] = String.valueOf(driverID);
			ids[1] = String.valueOf(pePoid.getSupervisorID());					// Supervisor
			ids[2] = String.valueOf(transport.getSalesupID());					// Request
			ids[3] = String.valueOf(pePoid.getSalesupID());						// PedidoExpedicao
			ids[4] = String.valueOf(selectedLine.getSalesupID());				// Parcela
			ids[5] = String.valueOf(transport.getTransCarID());					// transCarID
			ids[6] = "AR-PE";													// objectType
			ids[7] = "Entrega da parcela do Carkit do Tecnico "+pePoid.getCustomerCode()+"-"+pePoid.getCustomerName()+" cancelada pelo motorista/conferente";	// objectCode
			ids[8] = String.valueOf(lat);			// gpsLatitude
			ids[9] = String.valueOf(log);			// gpsLongitude	
			ids[10] = String.valueOf(stop.getSalesupID());
			ids[11] = String.valueOf(selectedLine.getTecnicoID());
			
			runner.execute(ids);
		}
	}
	
	/**
	 * Closes the dialog, shows the server error without finishing, or reloads the chain when
	 * online.
	 */
	public void cancelaEntregaTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (result.getType() == 1) { // Error
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		
		} else {
			// Refresh list
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);

			} else {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
				ReportPedidosExpedicaoTask runner = new ReportPedidosExpedicaoTask(this);
				runner.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()), flag, String.valueOf(stop.getSalesupID()));
			}
		}		
	}
	   
	/**
	 * Fifth and last step of the chain, sending only the driver ID. The ID is resolved before the
	 * connection check, using the same configuration-then-database fallback as registerLog.
	 */
	public void reportMaterialEntregaConferente() {
		int driverID=0;
		
		try {
			driverID = (configs.getDriverID() > 0) ? configs.getDriverID() : dbManager.getDriverID();
		} catch (Exception e) {
			driverID = configs.getDriverID();
		}
		
		// If connected
		if (!OSManager.isConnected(getApplicationContext())) {
			// Offline, the chain ends here with its dialog dismissed, and the list keeps whatever
			// onResume built.
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			ReportMaterialReceberBaseVolanteTask runner = new ReportMaterialReceberBaseVolanteTask(this);
			String ids[] = new String[1];
			ids[0] = String.valueOf(driverID);
			runner.execute(ids);
		}
	}
	
	/**
	 * Ends the chain. The shared dialog is always dismissed; an error closes the activity through
	 * the error dialog, and success rebuilds the list from the freshly stored data.
	 */
	public void onReportMaterialReceberBaseVolanteTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) { // Error
			displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
		} else { // Successfully loaded data
			updateRequests();
		}
	}
	
	/**
	 * Adapter over the activity's descarga field rather than a list of its own, so each
	 * reassignment of that field, by updateRequests or by the filter, changes what the next redraw
	 * shows. Group and child IDs are their positions.
	 */
	private final class ExpeditionRequestsListAdapter extends BaseExpandableListAdapter {
	    private LayoutInflater inflater;
	    /**
	     * Snapshots of parcelas, pe and descarga, taken on the first filter call and reused for
	     * the life of this adapter.
	     */
	    private ArrayList<Parcelas> mOriginalValues;
	    private ArrayList<PedidosExpedicao> mOriginalValuesHeaders;
	    private ArrayList<Descarga> mOriginal;
	 
	    public ExpeditionRequestsListAdapter(Context context) {
	    	 inflater = LayoutInflater.from(context); 
	    }
	    
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    } 
	 
	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Views are inflated once and then reused; the click listener is attached only when a
			// row is created.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_action_plan, null);	
				convertView.setOnClickListener(ExpeditionRequestsActivity.this);
			}
			// Child data is read straight from descarga, so positions must match the list that was
			// current when the view asked for them.
			Parcelas line = (Parcelas)descarga.get(groupPosition).getParcelas().get(childPosition);	
			PedidosExpedicao pe = descarga.get(groupPosition).getPe();		
			
			
			// The tag is re-set on every bind, so a reused row always carries its current parcel,
			// and onCheckToken reads that parcel after a click.
			convertView.setTag(line);
 
			TextView technicianView = (TextView)convertView.findViewById(R.id.technicianText);		
			TextView dateView = (TextView)convertView.findViewById(R.id.dateText);
			TextView linesView =(TextView)convertView.findViewById(R.id.linesText);
			ImageView statusView = (ImageView)convertView.findViewById(R.id.statusView);
			
			
			
			// Column labels do not match their content: the technician field shows the barcode,
			// the date field the packaging and merchandise types, and the lines field the order
			// number.
			technicianView.setText(line.getBarcode());
			dateView.setText(line.getPackagingType()+" "+line.getMerchandiseType());
			linesView.setText(String.valueOf(line.getOrdem()));
			
			// Status "01" hides the icon. Supervisor requests show the supervisor icon, replaced
			// by other icons for "10" and "06". Other requests map "07", "02", "03", "10", "04",
			// "05" and "06"/"99" to their own icons.
			if(line.getStatusCode().trim().equalsIgnoreCase("01")) {
				statusView.setVisibility(View.GONE);
			}else {
				statusView.setVisibility(View.VISIBLE);
				if(pe.isSupervisor()) {
					statusView.setImageResource(R.drawable.icon_entrega_supervisor);
					
					if(line.getStatusCode().trim().equalsIgnoreCase("10")) {
						statusView.setImageResource(R.drawable.ic_thumb_down_black_24dp);
					}else if(line.getStatusCode().trim().equalsIgnoreCase("06")) {
						statusView.setImageResource(R.drawable.wrong_field);
					}
				}else if(line.getStatusCode().trim().equalsIgnoreCase("07")) {
					statusView.setImageResource(R.drawable.icon_entrega_supervisor_pendente);
				}else if(line.getStatusCode().trim().equalsIgnoreCase("02")) {
					statusView.setImageResource(R.drawable.icon_ampulheta);
				}else if(line.getStatusCode().trim().equalsIgnoreCase("03")) {
					statusView.setImageResource(R.drawable.icon_danger);
				}else if(line.getStatusCode().trim().equalsIgnoreCase("10")) {
					statusView.setImageResource(R.drawable.ic_thumb_down_black_24dp);
				}else if(line.getStatusCode().trim().equalsIgnoreCase("04")) {
					statusView.setImageResource(R.drawable.ok);
				}else if(line.getStatusCode().trim().equalsIgnoreCase("05")) {
					statusView.setImageResource(R.drawable.icon_ok_red);
				}else if(line.getStatusCode().trim().equalsIgnoreCase("06") ||
						line.getStatusCode().trim().equalsIgnoreCase("99") ){
					statusView.setImageResource(R.drawable.wrong_field);
				}
			} 
			
			return convertView;
	    }
	 
	    @Override
	    public int getChildrenCount(int groupPosition) {
	    	// A null descarga or null parcel list counts as zero children.
	    	if (descarga == null)
	    		return 0;
	    	
	    	if (descarga.get(groupPosition).getParcelas() == null)
	    		return 0;
	    	
	        return descarga.get(groupPosition).getParcelas().size();
	    }
	 
	    @Override
	    public int getGroupCount() {
	    	if (descarga == null)
	    		return 0;
	    	
	    	return descarga.size();
	    }
	 
	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	 
	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	    	if (descarga == null)
	    		return null;
	    	
	    	if (descarga.get(groupPosition).getParcelas() == null)
	    		return null;
	    	
	    	if (descarga.get(groupPosition).getParcelas().get(childPosition) == null)
	    		return null;
	    	
	        return descarga.get(groupPosition).getParcelas().get(childPosition);
	    }
	    
	    @Override
	    public Object getGroup(int groupPosition) {
	    	if (descarga == null)
	    		return null;
	    	
	        return descarga.get(groupPosition);
	    }
	    
	    /**
	     * Header text is "customerCode - customerName"; the check mark follows the expanded state.
	     */
	    @Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listrow_group_messages, parent, false);			
			}
			
			String text = "";
			PedidosExpedicao pe = descarga.get(groupPosition).getPe();
			
			text = pe.getCustomerCode()+" - "+pe.getCustomerName();
			CheckedTextView textView = (CheckedTextView)convertView.findViewById(R.id.checkView);
			textView.setText(text);		
			((CheckedTextView)convertView.findViewById(R.id.checkView)).setChecked(isExpanded);
			
			// The parcel count is shown in parentheses, for example "(3)", and hidden with GONE
			// when the group is empty.
			int lineCount = descarga.get(groupPosition).getParcelas().size();		
			
			if (lineCount != 0) {
				((TextView)convertView.findViewById(R.id.numLines)).setText("(" + lineCount + ")");
				convertView.findViewById(R.id.numLines).setVisibility(View.VISIBLE);
			
			} else {
				convertView.findViewById(R.id.numLines).setVisibility(View.GONE);
			}
			
			// INVISIBLE keeps the inventory icon's space in the layout, while the numLines and
			// reverseView labels are removed with GONE.
			if (pe.getInventarioID() > 0) {
				convertView.findViewById(R.id.inventoriesView).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.inventoriesView).setVisibility(View.INVISIBLE);
			}
			
			// Requests marked as delivered get a green header; others get a transparent one, which
			// also clears the colour a reused view may carry.
			if(pe.isEntregue())
				convertView.findViewById(R.id.groupLayout).setBackgroundColor(Color.GREEN);
			else
				convertView.findViewById(R.id.groupLayout).setBackgroundColor(Color.TRANSPARENT);
			
			// Hidden first, then shown if any group technician ID equals the request's tecID.
			convertView.findViewById(R.id.reverseView).setVisibility(View.GONE);
				for(int z = 0; z < group.size(); z++) {
				if(group.get(z).getTec().getTecID() == pe.getTecID()) {
					convertView.findViewById(R.id.reverseView).setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}
	 
	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }
	 
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }

	    /**
	     * Returns a new Filter each call. The snapshots it uses live in the adapter fields, so
	     * they persist across keystrokes. Filtering runs off the main thread, and publishResults
	     * runs on it.
	     */
	    public Filter getFilter() {
	        // Results replace the activity's descarga and redraw the list; they do not change the
	        // expanded state of the groups.
	        return new Filter() {
	            @SuppressWarnings("unchecked")
	            
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	            	descarga = (ArrayList<Descarga>) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {

	                FilterResults results = new FilterResults();
	                ArrayList<Parcelas> values = new ArrayList<Parcelas>();
	                
	                // The first filter call copies the current lists; later calls reuse these
	                // copies, even after new data arrives, until updateRequests creates a new
	                // adapter.
	                if (mOriginalValues == null) {
	                    mOriginalValues = new ArrayList<Parcelas>(parcelas);
	                }

	                if (mOriginalValuesHeaders == null) {
	                    mOriginalValuesHeaders = new ArrayList<PedidosExpedicao>(pe);
	                }
	                
	                if(mOriginal == null) {
	                	 mOriginal = new ArrayList<Descarga>(descarga);
	                }

	                // An empty or null constraint restores the groups as updateRequests built
	                // them.
	                if (constraint == null || constraint.length() == 0) {
	                    results.count = mOriginal.size();
	                    results.values = mOriginal;
	                    
	                } else {
	                    // The constraint and each field are both passed through
	                    // Utils.normalizeStringAndLower before the substring test. A parcel
	                    // matches on its barcode, customer code or customer name, checked in that
	                    // order, and is added once.
	                    String search = Utils.normalizeStringAndLower(constraint.toString());
	            
	                    for (int i = 0; i < mOriginalValues.size(); i++) {
	                        Parcelas data = mOriginalValues.get(i);
	                       
	                        if (data.getBarcode() != null &&
	                        		Utils.normalizeStringAndLower(data.getBarcode()).contains(search)) {
	                        	values.add(data);
	                        	
	                        } else if (data.getCustomerCode() != null &&
	                        		Utils.normalizeStringAndLower(data.getCustomerCode()).contains(search)) {
	                        	values.add(data);
	                        
	                        } else if (data.getCustomerName() != null &&
	                        		Utils.normalizeStringAndLower(data.getCustomerName()).contains(search)) {
	                        	values.add(data);
	                        }
	                    }
	                   
	                    // Rebuilds one group per request in pe order, not the getOrderPEID order.
	                    // Groups without matches are kept with no children.
	                    ArrayList<Descarga> headers = new ArrayList<Descarga>();
	                    for (int i = 0; i < mOriginalValuesHeaders.size(); i++) {
	                    	Descarga temp = new Descarga();
	                    	temp.setPe(mOriginalValuesHeaders.get(i));
	                    	temp.setParcelas(new ArrayList<Parcelas>());
	                        headers.add(temp);
	                    }
	                    
	                    for(int i = 0; i < headers.size(); i++) {
	                    	for(int z = 0; z< values.size(); z++) {
	                    		// Matches are attached by request ID only; docID is not compared
	                    		// here, unlike in updateRequests.
	                    		if(values.get(z).getExpeditionRequestID() == headers.get(i).getPe().getSalesupID()) {
	                    			headers.get(i).getParcelas().add(values.get(z));
	                    		}
	                    	}
	                    }
	                    
	                    
	                    // The count is the number of groups, including those left empty by the
	                    // search.
	                    results.count = headers.size();
	                    results.values = headers;
	                }

	                return results;
	            }
	        };
	    }
	}
}
