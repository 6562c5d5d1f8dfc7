/*
 * Shows one stop of a transport and drives the driver's work there: arrival, departure,
 * deliveries, material handover, return to the warehouse and finishing the transport. On start and
 * after each state change, a chain of web calls refreshes local data: reportAcoes, then
 * ReportReversaTask twice (stage held in reverseType), then reportStops, then
 * reportMaterialEntregaConferente, each result callback dismissing the shared progressDialog and
 * starting the next step. updateInfo then rebuilds labels and button visibility from the database
 * and the stop's entry/exit flags. Every click or menu choice first runs CheckTokenTask; the
 * clicked view is kept in v and acted on only in onCheckToken. GPS fixes feed the lat/log fields
 * that every logging and state task sends.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pt.brileza.android.gestechtransport.asynctasks.CarkitsNaoEntreguesTask;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ChegadaArmazemTask;
import pt.brileza.android.gestechtransport.asynctasks.MudaEstadoTransporteTask;
import pt.brileza.android.gestechtransport.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechtransport.asynctasks.ReopenStopTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportAcoesTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportMaterialReceberBaseVolanteTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportReversaTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportStopsTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Actions;
import pt.brileza.android.gestechtransport.datatypes.transports.GroupReverse;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Reversa;
import pt.brileza.android.gestechtransport.datatypes.transports.ReversaLn;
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
 * onClick does not act on the view itself; it stores it and waits for the token check, so every
 * button here goes through onCheckToken.
 */
public class StopInfoActivity extends FragmentActivity implements View.OnClickListener {
	
	private final static String TAG = "StopInfoActivity";

	/**
	 * When a child started with this request code returns, onActivityResult reloads the actions
	 * from the server.
	 */
	private static final int REVERSE_ACTIVITY = 10;
	/**
	 * Request code for ExpeditionRequestsActivity; on return the actions are reloaded if the
	 * device is online.
	 */
	private static final int DELIVERY_ACTIVITY = 11;
	/**
	 * Used only as a dialog type in createDialog's switches, never as a request code, so sharing
	 * the value 11 with DELIVERY_ACTIVITY causes no clash in onActivityResult.
	 */
	private static final int ENABLE_GPS = 11;
	/**
	 * Dialog types for createDialog, read by both of its button listeners to choose what the
	 * answer does.
	 */
	private static final int FINISH_TRANSPORT = 12;
	private static final int REOPEN_TRANSPORT = 13;
	private static final int EXIT_MEETING_POINT = 14;
	private static final int FINISH_TRANSPORT_LASTSTOP = 15;
	
	/**
	 * Request code for the system location settings screen; on return checkGPS runs again.
	 */
	private static final int GPS_ACTIVITY = 99;
	
	/**
	 * Replaced in updateInfo by the database row with the same SalesupID, and its entry/exit flags
	 * are set locally after a successful log, so it carries the stop's current state.
	 */
	private Stops stop;
	/**
	 * Reloaded from the database after state changes, reopening and warehouse arrival.
	 */
	private Transport transport;
	
	private String opName;
	
	private TextView locationView;
	private TextView addressView;
	private TextView cityView;
	private TextView nifView;
	private TextView gpsLatView;
	private TextView gpsLogView;
	private TextView phoneView;
	private TextView emailView;
	private TextView notesView;
	private TextView toDeliveryView;
	private TextView toCollectView;
	
	private Button collectButton;
	private Button deliveryButton;
	private Button receiveMaterialButton;
	private Button deliveryToWarehouseButton;
	private Button arrivalButton;	
	private Button departureButton;
	private Button finishTransportButton;
	
	private RelativeLayout linearLayout2;
	
	/**
	 * Flags read from the intent: first hides the action panels, last switches to the
	 * warehouse-return layout, P_last decides whether finishing asks a second last-stop question.
	 */
	private boolean last;
	private boolean P_last;
	private boolean first;
	/**
	 * Distinct counts of material to hand over, per type; any count above zero can show the
	 * receive-material button.
	 */
	private int nrReversa = 0;
	private int nrDefeitos = 0;
	private int nrDevolucoes = 0;
	
	private boolean lastStop;

	
	private DatabaseManager dbManager;
	/**
	 * Actions of the stop; updateInfo counts those named "Carga" as collections and all others as
	 * deliveries.
	 */
	private ArrayList<Actions> acoes;

	/**
	 * Grouped reverse, return and defect material; only their line counts are shown, on the
	 * last-stop layout.
	 */
	private ArrayList<GroupReverse> reversebv;
	private ArrayList<GroupReverse> devbv;
	private ArrayList<GroupReverse> defbv;	
	
	/**
	 * Undelivered carkit headers and lines; updateInfo folds them into at most one synthetic group
	 * in carkits.
	 */
	private ArrayList<PedidosExpedicao> carkitsND;
	private ArrayList<Items> carkitsNDLn;
	private ArrayList<GroupReverse> carkits;
	
	/**
	 * One shared reference for every progress dialog; each step overwrites it, so a callback
	 * dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	private VendorConfigurations configs;	
	
	/**
	 * View whose click is waiting for the token check; null means the check was not started by a
	 * click and no action follows.
	 */
	private View v;
	
	/**
	 * Stage of the two-step ReportReversaTask sequence: "reversabv", then "carkit", then empty
	 * once both are done; with an empty value a result is ignored.
	 */
	private String reverseType = "";
	
	private boolean reopenStop = false;
	/**
	 * Set by exitStop so registerLogTaskResult closes the activity instead of updating the stop's
	 * flags.
	 */
	private boolean exitStop = false; 
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	
	/**
	 * Latest GPS coordinates, 0.0 until a fix or when none is known; sent with every logging and
	 * state task.
	 */
	private double lat, log;
	
	/**
	 * Per-stop setup for handing material over; drives the delivery menu items, the receive button
	 * and the extra server check on departure.
	 */
	private DeliveryMaterial deliveryMaterial;
	
	/*
	 *	Recebe e inicializa todas as variáveis e layouts
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_info);
		
		// The stop and transport arrive serialized in the intent under their class-named keys; the
		// flags below default to false when absent.
		stop = (Stops)getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");
		transport = (Transport)getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
		last = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", false);
		P_last = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_CHECK_LAST_DELIVERY_STOP", false);
		first = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID", false);
		
		// The database must be open before the per-stop material info is read just below.
		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		
		configs = VendorConfigurations.getInstance();
		
		// Loaded here because onPrepareOptionsMenu reads it without a null check.
		deliveryMaterial = dbManager.getDeliveryMaterialInfoStop(stop.getDbID());
				
		locationView		 	= (TextView)findViewById(R.id.locationView);
		addressView		 		= (TextView)findViewById(R.id.addressView);
		cityView		 		= (TextView)findViewById(R.id.cityView);
		nifView 				= (TextView)findViewById(R.id.nifView);
		gpsLatView 				= (TextView)findViewById(R.id.gpsLatView);
		gpsLogView 				= (TextView)findViewById(R.id.gpsLogView);
		phoneView				= (TextView)findViewById(R.id.phoneView);
		emailView				= (TextView)findViewById(R.id.emailView);
		notesView				= (TextView)findViewById(R.id.notesView);
		toDeliveryView			= (TextView)findViewById(R.id.toDeliveryView);
		toCollectView			= (TextView)findViewById(R.id.toCollectView);
		
		collectButton			= (Button)findViewById(R.id.collectButton);
		deliveryButton			= (Button)findViewById(R.id.deliveryButton);
		receiveMaterialButton 	= (Button)findViewById(R.id.receiveMaterialButton);
		deliveryToWarehouseButton = (Button)findViewById(R.id.deliveryToWarehouseButton);
		arrivalButton			= (Button)findViewById(R.id.arrivalButton);
		departureButton			= (Button)findViewById(R.id.departureButton);
		finishTransportButton	= (Button)findViewById(R.id.finishTransportButton);
		
		linearLayout2			= (RelativeLayout)findViewById(R.id.linearLayout2);
		
		// The exit-stop button is always shown, and the departure button is relabelled as closing
		// the stop.
		Button btn		= (Button)findViewById(R.id.sairParagemButton);
		btn.setVisibility(View.VISIBLE);
		departureButton.setText(R.string.close_stop);
		
		// Starts the server refresh chain, which ends in updateInfo.
		reportAcoes();
		
		// With v still null this only validates the token: no progress dialog and no click action.
		checkToken();
	}
	
	/*
	 *	Ao retomar a atividade, será feito update ao layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();						
		// onPause closed the connection, so it is reopened before updateInfo reads from it.
		if(dbManager.isOpen()== false)dbManager.open();
					
		updateInfo();
		
		// Re-registers for GPS updates, which onPause removed.
		checkGPS();
	}	
	
	/*
	 *	Ao pausar a atividade, o acesso à base de dados será removido.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the reopen in onResume and in the task callbacks.
		dbManager.close();
		
		// Stops GPS updates while the screen is not visible; getCoordinates registers them again.
		if(locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void onDestroy(){
		
		// A task may still be running, so its dialog is dismissed before the window goes away.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		super.onDestroy();
		
		Log.v(TAG, "--- ON DESTROY ---");
	}

	@Override
	public void onClick(View view) {
		v=view;
		checkToken();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// At an intermediate stop the back key is swallowed: returning false without calling
	    	// super skips the default back handling, so the driver cannot leave by back.
	    	if (!first && !last) {
	    		return false;
	    	}
	    	// On the first or last stop the activity closes.
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu resource may lack this item, hence the null check.
		if(menu.findItem(R.id.menu_load_expeditionrequests)!=null)
			menu.findItem(R.id.menu_load_expeditionrequests).setVisible(true);
		
		// Each delivery item is shown only when the stop's material setup enables that type and
		// this is not the first stop; the same rule repeats for reversa, returns and defective.
		if(deliveryMaterial.isDeliveryItems() && !first)
			menu.findItem(R.id.menu_delivery_items).setVisible(true);
		else menu.findItem(R.id.menu_delivery_items).setVisible(false);
		
		if(deliveryMaterial.isDeliveryReversa() && !first)
			menu.findItem(R.id.menu_delivery_reversa).setVisible(true);
		else menu.findItem(R.id.menu_delivery_reversa).setVisible(false);
		
		if(deliveryMaterial.isDeliveryReturns() && !first)
			menu.findItem(R.id.menu_delivery_returns).setVisible(true);
		else menu.findItem(R.id.menu_delivery_returns).setVisible(false);
		
		if(deliveryMaterial.isDeliveryDefective() && !first)
			menu.findItem(R.id.menu_delivery_defective).setVisible(true);
		else menu.findItem(R.id.menu_delivery_defective).setVisible(false);
		
		return true;
	}
	
	/*
	 * Carrega o menu da atividade
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_load_expeditionrequests, menu);
		return true;
		
	}

	/*
	 * Executa as ações de acordo com o menu selecionado
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		

		// Runs the token check with whatever v holds; a menu choice does not set v, so it only
		// validates.
		checkToken();
		
		switch (item.getItemId()) {
			case R.id.menu_load_expeditionrequests:
				if(OSManager.isConnected(getApplicationContext()) == false){
					Log.v(TAG, "The device does not have network connection.");
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
				}
				else reportAcoes();
			break;
			
			case R.id.menu_delivery_items:
				// Material screens open only after arrival at the stop or on the last stop; the
				// stock view code is 1 items, 2 reversa, 3 returns, 4 defective, matching the menu
				// items.
				if(stop.getEntryStop() || last){
					Intent dialog = new Intent(this, StopInfoMaterialActivity.class);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 1);
					dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
					startActivity(dialog);
				}
				else
					displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
			break;
			
			case R.id.menu_delivery_reversa:
				if(stop.getEntryStop() || last){
					Intent dialog = new Intent(this, StopInfoMaterialActivity.class);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 2);
					dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
					startActivity(dialog);
				}
				else
					displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
			break;
			
			case R.id.menu_delivery_returns:
				if(stop.getEntryStop() || last){
					Intent dialog = new Intent(this, StopInfoMaterialActivity.class);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 3);
					dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
					startActivity(dialog);
				}
				else
					displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
			break;
			
			case R.id.menu_delivery_defective:
				if(stop.getEntryStop() || last){
					Intent dialog = new Intent(this, StopInfoMaterialActivity.class);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
					dialog.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 4);
					dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
					startActivity(dialog);
				}
				else
					displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
			break;
				
			default:
				return super.onOptionsItemSelected(item);
		}		
		
		// Handled items still return the superclass result.
		return super.onOptionsItemSelected(item);
		
	}
	
	/*
	 *	Receber o resultado de cada atividade "filha".
	 *	Será recarregada a listagem de acoes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Whether it was open or not, the database ends up freshly opened before the handlers
		// below query it.
		if(dbManager.isOpen() == false)dbManager.open();
		else{
			dbManager.close();
			dbManager.open();
		}
		
		switch(requestCode){
		
			// REVERSE_ACTIVITY reloads without a connectivity check here, since reportAcoes checks
			// it itself.
			case REVERSE_ACTIVITY:
				reportAcoes();
			break;
			
			case DELIVERY_ACTIVITY:
				if(OSManager.isConnected(getApplicationContext()) == false){
					Log.v(TAG, "The device does not have network connection.");
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
				}
				else reportAcoes();
			break;
			
			// Returning from location settings rechecks whether GPS is now on.
			case GPS_ACTIVITY:
				checkGPS();
			break;				
		}
	}
	
	/*
	 * Envia pedido para pedidos de expedição
	 */
	public void reportAcoes(){
		
		// Offline, the chain stops here and the screen keeps its current data.
		if(OSManager.isConnected(getApplicationContext()) == false){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		}
		else{
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.stop_info_title), getResources().getText(R.string.stop_info_message));
			
			if(dbManager.isOpen() == false)dbManager.open();
			
			ReportAcoesTask task = new ReportAcoesTask(this);
			// Step one of the refresh chain, keyed by transport and location;
			// onReportAcoesTaskResult continues it.
			task.execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()));
		}
	}
	
	public void onReportAcoesTaskResult(ErrorMessage result) {
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		// Type 1 marks a failed call; the error dialog is created with finish set to true, unlike
		// the offline message.
		if(result.getType() == 1){
			displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
		}
		else{
			
			if(OSManager.isConnected(getApplicationContext()) == false){
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);
			}
			else{
				// The stage is set before the task starts so onReportReverseTaskResult knows which
				// step answered; this first stage sends an empty third argument.
				reverseType = "reversabv";
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.stop_info_title), getResources().getText(R.string.stop_info_message));
				new ReportReversaTask(this).execute(String.valueOf(transport.getTransCarID()), reverseType, "");
			}
		}
	}
	
	/*
	*	Receber o resultado da criação de carkits/recebivéis.
	*	Será recarregada a listagem de acoes.
	*/
	public void onReportReverseTaskResult(ErrorMessage result){
		
		if(progressDialog != null) progressDialog.dismiss();
		
		// Two-stage handler: the "reversabv" result starts the "carkit" request, and the "carkit"
		// result goes on to reportStops.
		if(reverseType.equalsIgnoreCase("reversabv")){
			
			if(result.getType() == 1){
				displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			} else {
				
				if(OSManager.isConnected(getApplicationContext()) == false){
					Log.v(TAG, "The device does not have network connection.");
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
				} else {
					// The second stage also sends the transport's SalesupID.
					reverseType = "carkit";
					
					progressDialog = ProgressDialog.show(this, getResources().getText(R.string.stop_info_title), getResources().getText(R.string.stop_info_message));

					ReportReversaTask reverseTask = new ReportReversaTask(this);
					reverseTask.execute(String.valueOf(transport.getTransCarID()), reverseType, String.valueOf(transport.getSalesupID()));
				}
			}
		} else if(reverseType.equalsIgnoreCase("carkit")){
			
			if(result.getType() == 1){
				displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			} else {			
				// Cleared so a late result matches neither branch and is ignored.
				reverseType = "";
				
				reportStops();
			}
		}			
	}
	
	
	public void reportStops(){
		
		// Closes the dialog left by the previous stage before opening a new one.
		if(progressDialog != null) progressDialog.dismiss();
		
		if(OSManager.isConnected(getApplicationContext()) == false){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		}
		else{
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.stop_info_title), getResources().getText(R.string.stop_info_message));
			
			ReportStopsTask reverseTask = new ReportStopsTask(this);
			// Fetches the stops of this transport; onReportStopsTaskResult refreshes the screen
			// and moves on.
			reverseTask.execute(String.valueOf(transport.getSalesupID()));						
		}
		
	}
	
	public void onReportStopsTaskResult(ErrorMessage result){
		
		if (progressDialog != null)
			progressDialog.dismiss();

		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention,
					R.string.expedition_requests_error, R.string.ok, true);
		} else {
			// The screen is refreshed with the new stops before the last request starts.
			updateInfo();
			reportMaterialEntregaConferente();
		}
	}
	
	public void reportMaterialEntregaConferente(){
		int driverID;
		
		// Uses the configured driver ID when positive, else the one stored in the database; if
		// that lookup throws, the configured value is used even when it is zero or negative.
		// Example: config 0 and database 57 gives 57.
		try {
			if(configs.getDriverID() <= 0)
				driverID = dbManager.getDriverID();
			else
				driverID = configs.getDriverID();
		} catch (Exception ex) {
			driverID = configs.getDriverID();
		}
		
		if (OSManager.isConnected(getApplicationContext()) == false) {
			// The caller's dialog may still be showing, so it is dismissed before the offline
			// message.
			if(progressDialog != null)
				progressDialog.dismiss();
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection,
					false);
		} else {
			progressDialog = ProgressDialog.show(this,
					getResources().getText(R.string.stop_info_title),
					getResources().getText(R.string.stop_info_message));

			ReportMaterialReceberBaseVolanteTask task = new ReportMaterialReceberBaseVolanteTask(this);
			// Last request of the chain, keyed by driver only.
			task.execute(String.valueOf(driverID));
		}
	}
	
	public void onReportMaterialReceberBaseVolanteTaskResult(ErrorMessage result){
		
		if (progressDialog != null)
			progressDialog.dismiss();

		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention,
					R.string.expedition_requests_error, R.string.ok, true);
		} else {
			// End of the refresh chain.
			updateInfo();
		}
	}
	
	
	/*
	 *	Atualiza a informação relativa à paragem e títulos dos botões
	 */
	private void updateInfo() {

		// Called from onResume and from task callbacks, so the connection may have been closed in
		// between.
		if(dbManager.isOpen()==false)dbManager.open();
		
		try{
			// Each call below replaces the cached lists and counts; carkits is rebuilt empty and
			// refilled further down.
			acoes = dbManager.getActions(0);
							
			//Reversa
			reversebv = dbManager.getReverse(0, true);
			devbv = dbManager.getReturns(0,true);
			defbv = dbManager.getDefects(0, true);
			//Carkits
			carkitsND 		= dbManager.getCarkitND();
			carkitsNDLn 	= dbManager.getCarkitNDLn();
			carkits			= new ArrayList<GroupReverse>();
			nrReversa = dbManager.getDistinctTecMaterialEntregarConferente("REVERSA");
			nrDefeitos = dbManager.getDistinctTecMaterialEntregarConferente("DEFEITO");
			nrDevolucoes = dbManager.getDistinctTecMaterialEntregarConferente("DEVOLUCAO");
			
			ArrayList<Stops> stops = dbManager.getStops(0);
			
			// Adopts the fresh database row whose SalesupID matches; if several match the last
			// wins, and if none match the old object stays.
			for(int i=0; i<stops.size() ; i++){
				if(stops.get(i).getSalesupID() == stop.getSalesupID()){
					stop = stops.get(i);
				}
			}			
		} catch(Exception ex){
			// Any read failure closes the activity.
			Log.e(TAG, "Error updating actions list", ex);
			finish();
		}
		
		// Receive-material shows only when some material is pending and the stop has no delivery
		// activity setup. Example: nrReversa 2 with no activity shows it; a later branch may still
		// hide it.
		if((nrReversa >0 || nrDefeitos>0 || nrDevolucoes>0) && !deliveryMaterial.haveActivity())
		{
			receiveMaterialButton.setVisibility(View.VISIBLE);
		}
		else
		{
			receiveMaterialButton.setVisibility(View.GONE);			
		}
		
		// Builds one synthetic group with IDs -1 for the undelivered carkits: the material count
		// is the number of lines and the quantity their sum, e.g. lines of 2 and 3 give 5.
		if (carkitsND!=null && carkitsND.size()>0) {
			
			Reversa reversa = new Reversa();
			reversa.setDbID(-1);
			reversa.setNumMat(carkitsNDLn.size());
			reversa.setTecID(-1);
			reversa.setTecCode(getString(R.string.carkits_non_deliveries));
			reversa.setTecName(getString(R.string.carkits_non_deliveries));
			
			int qty = 0;
			for(int i=0; i<carkitsNDLn.size(); i++)
				qty += carkitsNDLn.get(i).getQtd();
			reversa.setQtd(qty);
			
			ArrayList<ReversaLn> lns = new ArrayList<ReversaLn>();
			// One line per carkit header, labelled "customer code - customer name".
			for(int i=0; i<carkitsND.size(); i++)
				lns.add(new ReversaLn(carkitsND.get(i).getDbID(), -1, carkitsND.get(i).getCustomerCode()+" - "+ carkitsND.get(i).getCustomerName(), carkitsND.get(i).getCode(), carkitsND.get(i).getInventarioID(), carkitsND.get(i).getTecID()));
			
			carkits.add(new GroupReverse(reversa, lns));
		}
		

		locationView.setText(stop.getLocalizacao());
		if(stop.getAddress() != null && stop.getAddress().length() != 0)
			addressView.setText(getString(R.string.address_only) + ": " + stop.getAddress());
		else
			addressView.setVisibility(View.GONE);
		
		// City and postal code show if either is present.
		if((stop.getCity() != null && stop.getCity().length() != 0) || (stop.getPostalCode()!=null && stop.getPostalCode().length()!= 0))
		{
			cityView.setText(stop.getCity() + " " + stop.getPostalCode());
		}
		else
			cityView.setVisibility(View.GONE);
			
		if(stop.getNif() != null && stop.getNif().length() != 0)
			nifView.setText(getString(R.string.nif)+ ": " + stop.getNif());
		else
			nifView.setVisibility(View.GONE);
		
		if(stop.getGpsLat() != null && stop.getGpsLat().length() != 0)
			gpsLatView.setText(getString(R.string.latitude)+ ": " + stop.getGpsLat());
		else
			gpsLatView.setVisibility(View.GONE);
		
		if(stop.getGpsLog() != null && stop.getGpsLog().length() != 0)
			gpsLogView.setText(getString(R.string.longitude)+ ": " + stop.getGpsLog());
		else
			gpsLogView.setVisibility(View.GONE);
		
		// The GPS container hides only when both coordinates are missing; a single one still shows
		// its own row.
		if((stop.getGpsLat() == null || stop.getGpsLat().length() == 0) && (stop.getGpsLog() == null || stop.getGpsLog().length() == 0))
			findViewById(R.id.gpsView).setVisibility(View.GONE);		

		if(stop.getPhone() != null && stop.getPhone().length() != 0)
			phoneView.setText(getString(R.string.phone)+ ": " + stop.getPhone());
		else{
			phoneView.setVisibility(View.GONE);
			findViewById(R.id.phoneImg).setVisibility(View.GONE);
		}
		
		if(stop.getEmail() != null && stop.getEmail().length() != 0)
			emailView.setText(getString(R.string.email)+ ": " + stop.getEmail());
		else{
			emailView.setVisibility(View.GONE);
			findViewById(R.id.emailImg).setVisibility(View.GONE);
		}
		
		if(stop.getNotes() != null && stop.getNotes().length() != 0)
			notesView.setText(getString(R.string.notes)+ ": " + stop.getNotes());
		else
			notesView.setVisibility(View.GONE);	
		
		
		// On the first stop all action panels and the finish button are hidden.
		if(first){
			linearLayout2.setVisibility(View.GONE);
			toDeliveryView.setVisibility(View.GONE);
			toCollectView.setVisibility(View.GONE);		
			finishTransportButton.setVisibility(View.GONE);
		}
		else if(last || first){
			// Each count is the total number of lines across its groups, e.g. two groups with 3
			// and 1 lines give 4.
			int nrReversaLn = 0;
			for(int i=0; i<reversebv.size(); i++){
				for(int j=0; j<reversebv.get(i).getLns().size(); j++){
					nrReversaLn++;
				}
			}
			int nrDevolucoesLn = 0;
			for(int i=0; i<devbv.size(); i++){
				for(int j=0; j<devbv.get(i).getLns().size(); j++){
					nrDevolucoesLn++;
				}
			}
			int nrDefeitosLn = 0;
			for(int i=0; i<defbv.size(); i++){
				for(int j=0; j<defbv.get(i).getLns().size(); j++){
					nrDefeitosLn++;
				}
			}
			int nrCarkitsLn = 0;
			for(int i=0; i<carkits.size(); i++){
				for(int j=0; j<carkits.get(i).getLns().size(); j++){
					nrCarkitsLn++;
				}
			}
			toDeliveryView.setText(Html.fromHtml(getString(R.string.reverse)+ "; " +
					nrReversaLn + "<br />" + 
					getString(R.string.returns)+ " " +
							nrDevolucoesLn));
			toCollectView.setText(Html.fromHtml(getString(R.string.defects)+ ": " +
					nrDefeitosLn +"<br />" +
					
					getString(R.string.carkits_non_deliveries) + " " +
					nrCarkitsLn));			
			// Delivery and receive actions are not offered on the last stop.
			receiveMaterialButton.setVisibility(View.GONE);
			deliveryButton.setVisibility(View.GONE);
			// While any material group remains, the driver must hand it to the warehouse first;
			// only with nothing pending can the transport be finished.
			if(reversebv.size() > 0 || devbv.size() > 0 || defbv.size() > 0 || carkits.size()>0)
			{
				deliveryToWarehouseButton.setVisibility(View.VISIBLE);
				finishTransportButton.setVisibility(View.GONE);				
			}
			else
			{
				deliveryToWarehouseButton.setVisibility(View.GONE);
				finishTransportButton.setVisibility(View.VISIBLE);
			}			
		}
		else{
			int toDelivery 	= 0;
			int toCollect 	= 0;
			
			// Match is case-insensitive. Example: actions "Carga", "carga", "Entrega" give
			// toCollect 2 and toDelivery 1.
			for(int i=0; i<acoes.size(); i++){				
				
				if(acoes.get(i).getActionName().equalsIgnoreCase("Carga"))
					toCollect++;
				else
					toDelivery++;
			}
			
			// Shows the stop's item count over the number of delivery actions.
			toDeliveryView.setText(Html.fromHtml(getString(R.string.toDelivery)+ " " + stop.getNrItems() + "/"+ toDelivery +"<br />" + getString(R.string.toCollect)+ " " + toCollect));
			toCollectView.setText(Html.fromHtml(getString(R.string.reverse) + ": " + nrReversa + 
					"<br />" + getString(R.string.returns) + ": " + nrDevolucoes + 
					"<br />" + getString(R.string.defects)+ ": " + nrDefeitos));
			
			if(toDelivery <= 0)
				deliveryButton.setVisibility(View.GONE);
			else deliveryButton.setVisibility(View.VISIBLE);
			
			deliveryToWarehouseButton.setVisibility(View.GONE);
			// Button state follows the stop's flags: not entered shows arrival; entered but not
			// left shows departure; both set shows neither.
			if(stop.getEntryStop() == false){
				arrivalButton.setVisibility(View.VISIBLE);
				departureButton.setVisibility(View.GONE);
			}
			else if(stop.getExitStop() == false){
				arrivalButton.setVisibility(View.GONE);
				departureButton.setVisibility(View.VISIBLE);
			}
			else{
				arrivalButton.setVisibility(View.GONE);
				departureButton.setVisibility(View.GONE);
			}
			
			finishTransportButton.setVisibility(View.GONE);
		}
			
	}	
	
	public void displayRoute(){
				
		// Coordinates open the map at zoom 17 with a pin; without both, the address is used.
		if(!TextUtils.isEmpty(stop.getGpsLat()) && !TextUtils.isEmpty(stop.getGpsLog())){
				String geo = "geo:" 					
							+ stop.getGpsLat() 
							+ "," 
							+ stop.getGpsLog()
							+ "?z=17"
							+ "&q="
							+ stop.getGpsLat() 
							+ "," 
							+ stop.getGpsLog();
			 
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geo)));
		}
		else{
			if(TextUtils.isEmpty(stop.getAddress()) && TextUtils.isEmpty(stop.getPostalCode()) && TextUtils.isEmpty(stop.getCity())){
				Toast.makeText(this, getString(R.string.no_location_defined), Toast.LENGTH_LONG).show();
			}
			else{
				// With no coordinates the map app searches by text; null parts are skipped, e.g.
				// address "A", no postal code, city "C" gives "geo:0,0?q=A, C".
				String geo = "geo:0,0?q=";
				
				geo += stop.getAddress() == null ? "" : stop.getAddress()+", ";
				geo += stop.getPostalCode() == null ? "" : stop.getPostalCode()+" ";
				geo += stop.getCity() == null ? "" : stop.getCity();
				
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geo)));
			}
		}
	}	
	
	/*
	 * Cria intent implicita para fazer telefonemas
	 */
	private void makeCall(){
		
		try{
			// ACTION_CALL dials at once and needs the call permission; a failure, such as a
			// refused permission, is only logged.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+stop.getPhone()));
			startActivity(callIntent);
		}catch(Exception e){
			Log.e(TAG, "An error occurred performing the call.", e);
		}
	}
	
	/*
	 * Cria intent implicita para uso de e-mail
	 */	
	private void sendMail(){
		
		try{
			// A mailto SENDTO intent offers only apps that handle e-mail, inside a chooser.
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
			mailIntent.setData(Uri.parse("mailto:"+stop.getEmail()));
			startActivity(Intent.createChooser(mailIntent, getString(R.string.chooserTitle)));
		}catch(Exception e){
			Log.e(TAG, "An error occurred opening the email client.", e);
		}
	}
	
	
	/**
	 * Creates an alert dialog
	 * 
	 * @param title
	 * @param message
	 */
	private void createDialog(int title, int message, final int type, int yes, int no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title).setMessage(message);
		
		// The type decides what "yes" does; the matching "no" handling is in the negative listener
		// below.
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				switch(type){
					case REOPEN_TRANSPORT:
						reopenTransport();					
					break;
					
					// Logs the stop event now and, if the stop was entered and P_last is set, asks
					// a second question whose yes goes to the warehouse arrival.
					case FINISH_TRANSPORT:
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Date date = new Date();
						
						String stringDate = sdf.format(date);
						registerLog(stringDate, String.valueOf(stop.getLocalizacaoID()));
						
						if(stop.getEntryStop() && P_last)
						{
							createDialog(R.string.attention,
									R.string.finish_transport_laststop,
									FINISH_TRANSPORT_LASTSTOP, R.string.yes,
									R.string.no);
						}
					break;					
					// Confirmed exit sends the exit log; the activity closes when it succeeds.
					case EXIT_MEETING_POINT:
						exitStop();
						break;
					// Logs the stop event, then reports arrival at the warehouse with the current
					// coordinates.
					case FINISH_TRANSPORT_LASTSTOP:
						SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						Date dt = new Date();
						
						String sd1 = sd.format(dt);
						registerLog(sd1, String.valueOf(stop.getLocalizacaoID()));
					
						IniciaChegadaAoArmazem(String.valueOf(stop.getLocalizacaoID()));						
						break;
					// Opens the system location settings; returning there triggers checkGPS
					// through GPS_ACTIVITY.
					case ENABLE_GPS:
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, GPS_ACTIVITY);
						break;
				}
					
			}
		});
		
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(type){
					// Answering no to the finish question reports the undelivered carkits instead.
					case FINISH_TRANSPORT:
						carkitsNaoEntregues();
					break;
					case ENABLE_GPS:
						dialog.dismiss();
						// Cancelling reruns checkGPS, which shows this dialog again while GPS
						// stays off.
						checkGPS();
					break;
					case REOPEN_TRANSPORT:
						dialog.dismiss();
						break;
					case EXIT_MEETING_POINT:
						dialog.dismiss();
						break;
					case FINISH_TRANSPORT_LASTSTOP:
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						break;
				}				
			}
		});
		
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Creates an error dialog
	 * 
	 * @param titleID
	 * @param messageID
	 * @param finish
	 */
	private void displayErrorMessage(int titleID, int messageID, int button, boolean finish){
		// Lets the caller choose the button label; the overloads below always use OK.
		DialogFragment dialog = ErrorDialogFragment.newInstance(titleID, messageID, button, finish);
		dialog.show(getSupportFragmentManager(), "errorDialog");		
	}
	
	/**
	 * Creates an error dialog
	 * 
	 * @param titleID
	 * @param message
	 * @param finish
	 */
	private void displayErrorMessage(int titleID, String message, int button, boolean finish){
		DialogFragment dialog = ErrorDialogFragment.newInstance(titleID, message, button, finish);
		dialog.show(getSupportFragmentManager(), "errorDialog");
	}
	
	public void IniciaChegadaAoArmazem(String locationID) {

		// Offline, nothing is sent and only the message shows.
		if (OSManager.isConnected(getApplicationContext()) == false) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection,
					false);
		} else {
			
			int driverID;
			
			try {
				if(configs.getDriverID() <= 0)
					driverID = dbManager.getDriverID();
				else
					driverID = configs.getDriverID();
			} catch (Exception ex) {
				driverID = configs.getDriverID();
			}

			ChegadaArmazemTask logTask = new ChegadaArmazemTask(this);
			// Coordinates are those known at call time, 0.0 without a fix; the result comes to
			// chegadaArmazemTaskResult.
			logTask.execute(String.valueOf(driverID),
					String.valueOf(transport.getTransCarID()),
					String.valueOf(transport.getSalesupID()), locationID, String.valueOf(lat),
					String.valueOf(log));
		}
	}

	public void displayErrorMessage(int titleID, int messageID, boolean finish) {
		DialogFragment dialog = ErrorDialogFragment.newInstance(titleID,
				messageID, R.string.ok, finish);
		dialog.show(getSupportFragmentManager(), "errorDialog");
	}

	public void displayErrorMessage(int titleID, String message, boolean finish) {
		DialogFragment dialog = ErrorDialogFragment.newInstance(titleID,
				message, R.string.ok, finish);
		dialog.show(getSupportFragmentManager(), "errorDialog");
	}	

	/**
	 * Register a log into server
	 * 
	 * @param date
	 * @param locationID
	 */
	public void registerLog(String date, String locationID) {

		if (OSManager.isConnected(getApplicationContext()) == false) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection,
					false);
		} else {

			String actionCode = "";
			int driverID;
			
			try {
				if(configs.getDriverID() <= 0)
					driverID = dbManager.getDriverID();
				else
					driverID = configs.getDriverID();
			} catch (Exception ex) {
				driverID = configs.getDriverID();
			}

			// The action code follows the stop's state: "TR-02" before arrival, "TR-91" after
			// arrival but before departure; with both flags set the code stays empty and no
			// progress dialog opens, though the task still runs.
			if (stop.getEntryStop() == false) {
				progressDialog = ProgressDialog.show(this, getResources()
						.getText(R.string.arrival_meeting_point_title),
						getResources().getText(
								R.string.arrival_meeting_point_message));

				actionCode = "TR-02";
			} else if (stop.getExitStop() == false) {
				progressDialog = ProgressDialog.show(this, getResources()
						.getText(R.string.departure_meeting_point_title),
						getResources().getText(
								R.string.departure_meeting_point_message));

				actionCode = "TR-91";
			}

			RegistaLogTask logTask = new RegistaLogTask(
					this);
			// The two "0" arguments and the empty string are sent as fixed values; the date uses
			// dd-MM-yyyy HH:mm:ss.
			logTask.execute(String.valueOf(driverID),
					String.valueOf(transport.getTransCarID()),
					String.valueOf(transport.getSalesupID()), "0", "0",
					actionCode, date, "", String.valueOf(lat), String.valueOf(log), locationID,
					String.valueOf(stop.getSalesupID()));
		}
	}

	/**
	 * Treat register log task result
	 * 
	 * @param result
	 */
	public void registerLogTaskResult(ErrorMessage result) {
		// On failure the exit flag is cleared so a later successful log updates the stop instead
		// of closing.
		if (result.getType() == 1) {

			if (progressDialog != null)
				progressDialog.dismiss();
			
			exitStop = false;
			
			// Code -40 always shows the server's text; other failures show it only while the stop
			// is not fully closed.
			if (result.getErrorCode() == -40) {
				displayErrorMessage(R.string.attention, result.getMessage(),
						false);
			} else {

				if (stop.getEntryStop() == false) {
					displayErrorMessage(R.string.attention,
							result.getMessage(), false);
				} else if (stop.getExitStop() == false) {
					displayErrorMessage(R.string.attention,
							result.getMessage(), false);
				}
			}
		} else {
			// Success of the exit log from exitStop closes the screen without touching the stop's
			// flags.
			if (exitStop) {
				exitStop = false;

				finish();
			} else {

				// The progress dialog from registerLog stays open; onMudaEstadoTaskResult
				// dismisses it after the state change.
				try {
					if (!stop.getEntryStop()) {
						// Arrival is saved locally first, then the local object and buttons
						// follow, then the server status is changed to "TR.30".
						dbManager.updateStopLog(
								"ENTRY_STOP",
								stop.getSalesupID());
						
						arrivalButton.setVisibility(View.GONE);
						departureButton.setVisibility(View.VISIBLE);
						
						// Setting the flag locally lets the next click see the new state before
						// any reload.
						stop.setEntryStop(true);
						
						MudaEstadoTransporteTask task = new MudaEstadoTransporteTask(this);
						task.execute(String.valueOf(transport.getSalesupID()), "TR.30");
						
					} else if (!stop.getExitStop()) {
						// Departure follows the same order, ending with status "TR.35".
						dbManager.updateStopLog(
								"EXIT_STOP",
								stop.getSalesupID());
						
						arrivalButton.setVisibility(View.GONE);
						departureButton.setVisibility(View.GONE);
						
						stop.setExitStop(true);
						
						MudaEstadoTransporteTask task = new MudaEstadoTransporteTask(this);
						task.execute(String.valueOf(transport.getSalesupID()), "TR.35");
					}
				} catch (Exception e) {
					Log.e(TAG, "Error updating stop!", e);
				}				
			}
		}
	}
	
	public void onMudaEstadoTaskResult(ErrorMessage result) {
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		if(result.getType() == 1){
			// Code -50 shows the server's text; otherwise a fixed message is chosen from last and
			// the stop's flags, and none shows if no case matches.
			if (result.getErrorCode() == -50) {
				displayErrorMessage(R.string.attention,
						result.getMessage(), false);
			} else {
				
				if(last){
					displayErrorMessage(R.string.attention, R.string.finish_transport_error, false);
				}
				else if(stop.getEntryStop() == true && stop.getExitStop() == false){
					displayErrorMessage(R.string.attention, R.string.arrival_meeting_point_error, false);
				}
				else if(stop.getEntryStop() == true && stop.getExitStop() == true){
					displayErrorMessage(R.string.attention, R.string.departure_meeting_point_error, false);
				}
			}
		}
		else{
			// On the last stop a successful change, such as "TR.90" from the finish button, closes
			// the screen.
			if(last){
				finish();
			}
			else{
				if(dbManager.isOpen() == false)dbManager.open();
				
				try{
					// Otherwise the transport is reloaded and the whole refresh chain runs again.
					ArrayList<Transport> transports = dbManager.getTransport(transport.getSalesupID(), true);
					
					if(transports != null && transports.size() > 0){
						transport = transports.get(0);
					}
				}catch(Exception e){
					Log.e(TAG, "An error occurred getting transport.", e);
				}
				
				reportAcoes();
			}
		}
	}
	

	
	/*****************************************************************************************/
	//																						 //
	//										  GPS 											 //
	//																						 //
	/*****************************************************************************************/
	
	public void checkGPS(){
	
		if(locationManager != null)
			locationManager = null;
		
		// A fresh LocationManager is fetched on every check.
		LocationManager locMan = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager = locMan;
		
		// With GPS on, coordinates are requested; otherwise the user is asked to enable it.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			getCoordinates();
		} else{
			createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);			
		}
	}
	
	public void getCoordinates(){
		// Each fix overwrites lat/log; a null location leaves them as they were.
		LocationListener locList = new LocationListener() {

			@Override
			public void onLocationChanged(Location loc) {
				if(loc != null){
					lat = loc.getLatitude();
					log = loc.getLongitude();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		// The previous listener is removed first so only one stays registered.
		if(locationListener != null)
			locationManager.removeUpdates(locationListener);
		// Time and distance thresholds of 0 ask for every GPS update.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locList);
		
		try{
			// getLastKnownLocation can return null; the resulting exception resets both
			// coordinates to 0.0 until a fix arrives.
			lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
			log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
		}catch(Exception e){
			Log.e(TAG, "Error getting gps coordinates", e);
			lat = 0.0;
			log = 0.0;
		}
		
		// Kept so onPause and the next call can unregister it.
		locationListener = locList;

	}
	
	/*****************************************************************************************/
	//																						 //
	//								  REOPEN_TRANSPORT										 //
	//																						 //
	/*****************************************************************************************/	
	
	
	/**
	 * Reopen transport
	 */
	public void reopenTransport() {
	
		if(OSManager.isConnected(getApplicationContext()) == false){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		}
		else{
			int driverID;
			
			try {
				if(configs.getDriverID() <= 0)
					driverID = dbManager.getDriverID();
				else
					driverID = configs.getDriverID();
			} catch (Exception ex) {
				driverID = configs.getDriverID();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();
			
			String stringDate = sdf.format(date);
		
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.reopen_stop), getResources().getText(R.string.reopen_stop_dialog_text));
			
			ReopenStopTask task = new ReopenStopTask(this);
			// Sends driver, transport IDs, timestamp, coordinates, location and stop IDs, and the
			// fixed role "MOTORISTA".
			task.execute(String.valueOf(driverID), String.valueOf(transport.getTransCarID()), String.valueOf(transport.getSalesupID()), stringDate, String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getLocalizacaoID()), String.valueOf(stop.getSalesupID()), "MOTORISTA");
		}
	}
	public void reopenStopTaskResult(ErrorMessage result) {
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		// Errors show the server's text; the activity stays open.
		if(result.getType() == 1){
			displayErrorMessage(R.string.attention, result.getMessage(), false);
		}
		else{
			if(dbManager.isOpen() == false)dbManager.open();
			
			try{
				// A missing or failing transport reload closes the activity.
				ArrayList<Transport> transports = dbManager.getTransport(transport.getSalesupID(), true);
				
				if(transports != null && transports.size() > 0){
					transport = transports.get(0);
				}
				else{
					
					finish();
				}
			}catch(Exception e){
				Log.e(TAG, "An error occurred getting transport.", e);
				
				finish();
			}
			
			// The refresh chain restarts so the reopened stop's buttons come back.
			reportAcoes();
		}
	}	
	
	
	/*****************************************************************************************/
	//																						 //
	//		 					  		CARKITS_NÃO_ENTREGUES									 //
	//																						 //
	/*****************************************************************************************/	
	
	/**
	 * Carkits não entregues
	 */
	
	public void carkitsNaoEntregues() {
		
		// The driver ID is worked out before the connectivity check, with the same fallback as
		// elsewhere.
		int driverID;
		
		try {
			if(configs.getDriverID() <= 0)
				driverID = dbManager.getDriverID();
			else
				driverID = configs.getDriverID();
		} catch (Exception ex) {
			driverID = configs.getDriverID();
		}
		
		if(OSManager.isConnected(getApplicationContext()) == false){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		}
		else{									
		
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.carkits_non_deliveries), getResources().getText(R.string.carkits_non_deliveries_text));
						
			CarkitsNaoEntreguesTask task = new CarkitsNaoEntreguesTask(this);
			// Sends driver, transport IDs, coordinates and stop ID; the result comes to
			// carkitsNaoEntreguesTaskResult.
			task.execute(String.valueOf(driverID), String.valueOf(transport.getSalesupID()),
					String.valueOf(transport.getTransCarID()), String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getSalesupID()));

		}
	}
	public void carkitsNaoEntreguesTaskResult(ErrorMessage result) {
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		if(result.getType() == 1){
			// Failure passes finish set to true to the error dialog; success reloads the actions.
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, true);
		}
		else{				
			reportAcoes();
		}
	}
	
	/*****************************************************************************************/
	//																						 //
	//										  EXIT_STOP										 //
	//																						 //
	/*****************************************************************************************/	
	
	
	/**
	 * Exit Stop
	 */
	public void exitStop(){
		
		if(OSManager.isConnected(getApplicationContext()) == false){
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		}
		else{
			int driverID;
			
			try {
				if(configs.getDriverID() <= 0)
					driverID = dbManager.getDriverID();
				else
					driverID = configs.getDriverID();
			} catch (Exception ex) {
				driverID = configs.getDriverID();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();
			
			String stringDate = sdf.format(date);
		
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.departure_meeting_point_title), getResources().getText(R.string.departure_meeting_point_message));			
						
			// Set before the task so its result closes the screen instead of changing the stop's
			// flags.
			exitStop = true;
			
			RegistaLogTask logTask = new RegistaLogTask(
					this);
			
			// Always sends "TR-03-M", whatever the stop's flags.
			logTask.execute(String.valueOf(driverID),
					String.valueOf(transport.getTransCarID()),
					String.valueOf(transport.getSalesupID()), "0", "0",
					"TR-03-M", stringDate, "", String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getLocalizacaoID()),
					String.valueOf(stop.getSalesupID()));
		}
	}

	// chegada ao armazém
	public void chegadaArmazemTaskResult(ErrorMessage result) {
		// The server message is logged at error level even on success.
		Log.e(TAG, result.getMessage(), null);

		if (progressDialog != null)
			progressDialog.dismiss();

		// On failure the transport is still reloaded, failures of that reload are ignored, and the
		// server's message is shown.
		if (result.getType() == 1) {
			if (dbManager.isOpen() == false)
				dbManager.open();

			try {
				ArrayList<Transport> transports = dbManager.getTransport(
						transport.getSalesupID(), true);

				if (transports.size() > 0) {
					transport = transports.get(0);
				}
			} catch (Exception ex) {
			}
			
			displayErrorMessage(R.string.attention,
					result.getMessage(), R.string.ok, false);

		} else {

			if (dbManager.isOpen() == false)
				dbManager.open();

			try {
				// On success the return is saved locally, then the transport is reloaded; failures
				// here are ignored and the old object is kept.
				dbManager.updateTransportLog(
						"BACK_WAREHOUSE",
						transport.getSalesupID());
				transport.setEntryWarehouse(true);
				
				ArrayList<Transport> transports = dbManager.getTransport(
						transport.getSalesupID(), true);

				if (transports.size() > 0) {
					transport = transports.get(0);
				}
			} catch (Exception ex) {
			}
			
			// Only when the status is one of these listed codes does the screen close with a
			// notice; any other status leaves it open.
			if(transport.getStatusCode().trim().equalsIgnoreCase("TR.45")
					|| transport.getStatusCode().trim().equalsIgnoreCase("TR.50")
					|| transport.getStatusCode().trim().equalsIgnoreCase("TR.51")
					|| transport.getStatusCode().trim().equalsIgnoreCase("TR.52")
					|| transport.getStatusCode().trim().equalsIgnoreCase("TR.53")
					|| transport.getStatusCode().trim().equalsIgnoreCase("TR.90")
					|| transport.getStatusCode().trim().equalsIgnoreCase("TR.99"))
			{
				Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
				finish();
				finish();
			}
		}
	}
	
	/*****************************************************************************************/
	//																						 //
	//		 							  CHECK_TOKEN									 		 //
	//																						 //
	/*****************************************************************************************/	
	
	/**
	 * Starts the task that checks the token
	 */
	private void checkToken(){		
		
		// The progress dialog shows only for clicks, matching the dismiss condition in
		// onCheckToken.
		if(OSManager.isConnected(getApplicationContext()) == true){			
			
			if(v != null){
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
			}
			
			CheckTokenTask task = new CheckTokenTask(this);
			task.execute();
		}
		else if(OSManager.isConnected(getApplicationContext()) == false && v != null){
			
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			
			v = null;
		}
	}
	
	
	public void onCheckToken(ErrorMessage result){	
		
		// Dismisses only when checkToken opened a dialog, which happens only when v was set.
		if(v != null && progressDialog != null)
			progressDialog.dismiss();
		
		// For type 2, code 0 means the token was refused and the whole app task closes; any other
		// code lets the pending click run.
		if(result.getType() == 2){
						
			if(result.getErrorCode() == 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);				
				
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						finish();
						
						// finishAffinity exists from API 16, so older devices only close this
						// activity.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							finishAffinity();						
			        }
				});				
				
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
			else{

				if(v != null){
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					Date date = new Date();
					
					String stringDate = sdf.format(date);
					
					// Dispatches the click stored before the token check.
					switch(v.getId()){
										
						case R.id.arrivalButton:						
							registerLog(stringDate, String.valueOf(stop.getLocalizacaoID()));
						break;
						
						case R.id.departureButton:
							// Departure is refused while the stop has items counted by
							// getNrItems_03.
							if(stop.getNrItems_03() > 0)
							{
								Toast.makeText(this, "Não é possível finalizar este ponto de encontro.\nExistem carkits com divergências por confirmar!", Toast.LENGTH_LONG).show();
							}
							else if(deliveryMaterial.haveActivity())
							{
								progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.dialog_wait));
								VerificaPodeFecharParagemTask task = new VerificaPodeFecharParagemTask();
								
								task.execute(
										String.valueOf(transport.getSalesupID()),
										String.valueOf(deliveryMaterial.getArmazemID()),
										String.valueOf(deliveryMaterial.getDeliveryReversa()),
										String.valueOf(deliveryMaterial.getDeliveryDefective()),
										String.valueOf(deliveryMaterial.getDeliveryReturns()),
										String.valueOf(deliveryMaterial.getDeliveryItems()));
							}
							else
							{
								registerLog(stringDate, String.valueOf(stop.getLocalizacaoID()));
							}
						break;
						
						case R.id.emailImg:							
							sendMail();
						break;
										
						
						case R.id.deliveryButton:
							// Delivery needs arrival first; a stop already left offers reopening;
							// otherwise the expedition requests open for a result that reloads the
							// actions.
							if(stop.getEntryStop() == false){
								Toast.makeText(this, getString(R.string.arrivalStopMessage), Toast.LENGTH_LONG).show();
							}								
							else if(stop.getExitStop() == true){
								createDialog(R.string.attention, R.string.reopen_stop_text, REOPEN_TRANSPORT, R.string.reopen_stop, R.string.cancel);
							}
							else{
								
								if(dbManager.isOpen() == false)dbManager.open();
								
								Intent dialog = new Intent(this, ExpeditionRequestsActivity.class);
								
								dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
								dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
								dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
								dialog.putExtra("pt.brileza.gestechtransport.FLAG", "MOTORISTA");
								startActivityForResult(dialog, DELIVERY_ACTIVITY);
							}
						break;
						
						case R.id.gpsView:
							displayRoute();
						break;
	
						// Sets status "TR.90"; onMudaEstadoTaskResult closes the screen on success
						// when last is set.
						case R.id.finishTransportButton:
	
							progressDialog = ProgressDialog.show(this, getResources().getText(R.string.finish_transport_title), getResources().getText(R.string.finish_transport_message));
							
							MudaEstadoTransporteTask task = new MudaEstadoTransporteTask(this);
							task.execute(String.valueOf(transport.getSalesupID()), "TR.90");
						break;
						case R.id.phoneImg:
							makeCall();
						break;
						case R.id.sairParagemButton:
							createDialog(R.string.departure_meeting_point_title, R.string.departure_meeting_point_conferente, EXIT_MEETING_POINT, R.string.yes, R.string.no);							
						break;
						// Opens no progress dialog; its callback only dismisses one already
						// showing.
						case R.id.receiveMaterialButton:
							IniciaEntregaOuRecolhaTask task1 = new IniciaEntregaOuRecolhaTask();
							task1.execute("MOTORISTA", String.valueOf(transport.getSalesupID()), String.valueOf(stop.getSalesupID()));							
						break;
						case R.id.deliveryToWarehouseButton:
							// Started without a result; onResume refreshes the screen on return.
							Intent dialog = new Intent(this, ArrivalBVActivity.class);
							
							dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
							dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
							dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
							
							startActivity(dialog);
						break;
					}
				}
				
			}
		}
		else if(result.getErrorCode() == -10 && result.getMessage().trim().length() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());				
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					finish();
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						finishAffinity();						
		        }
			});				
			
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
		}
		else{
			// Any other failure goes to the global error presenter, with a default text when the
			// server sent none.
			if(result.getMessage().length() > 0){
				GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
			}
			else{
				GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
			}
		}
		
		// Cleared so a later check without a click does not replay this action.
		v = null;
	}
	
	private void continueDepartureButtonAction(ErrorMessage result)
	{
		Log.e(TAG, result.getMessage(), null);
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		// A negative code blocks departure even when the type is not 1.
		if(result.getType() == 1 || result.getErrorCode() < 0)
		{
			displayErrorMessage(R.string.attention,
					result.getMessage(), R.string.ok, false);
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();
			
			String stringDate = sdf.format(date);
			// registerLog picks the action code from the stop's current flags.
			registerLog(stringDate, String.valueOf(stop.getLocalizacaoID()));
		}
	}
	
	private void onIniciaEntregaOuRecolhaTask(ErrorMessage result)
	{
		Log.e(TAG, result.getMessage(), null);
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		// On success the technicians' handover screen opens with the stop and transport.
		if(result.getType() == 1)
		{
			displayErrorMessage(R.string.attention,
					result.getMessage(), R.string.ok, false);
		}
		else
		{
			Intent dialog = new Intent(this, EntregaConferenteTecnicosActivity.class);
			
			dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
			dialog.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
			dialog.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
			
			startActivity(dialog);
		}
	}
	
	/**
	 * Runs the start-of-handover web call on a background thread and hands the parsed result to
	 * onIniciaEntregaOuRecolhaTask on the UI thread.
	 */
	private class IniciaEntregaOuRecolhaTask extends AsyncTask<String, Void, ErrorMessage> 
	{
		protected ErrorMessage doInBackground(String... params) 
		{
			WebServiceManager manager = WebServiceManager.getInstance();
			
			// Arguments are role, transport SalesupID and stop SalesupID, in that order.
			String response = manager.iniciaEntregaOuRecolha(params[0], params[1], params[2]);
			response = Utils.normalizeToXML(response);
			
			// A null response becomes a type 1 result with code -999 and a fixed connection
			// message.
			if(response == null)
			{
				Log.e(TAG, "An error occurred getting stops.", null);
					
				return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");

			}

			// The code is the text between the first <Error> and </Error>, e.g. "<Error>3</Error>"
			// gives 3.
			String[] res1 = response.split("<Error>");
			String[] res2 = res1[1].split("</Error>");
			int error = Integer.parseInt(res2[0]);
			
			String message = "";
			// The message is optional and defaults to empty.
			if (response.contains("<Message>")) {
				res1 = response.split("<Message>");
				res2 = res1[1].split("</Message>");
				message = res2[0];
			}
			
			// Non-negative codes give type 2 and negative codes type 1, e.g. -5 gives type 1.
			if(error >= 0)
				return new ErrorMessage(2, error, message);
			else
				return new ErrorMessage(1, error, message);
		}
		
		protected void onPostExecute(ErrorMessage result) {				
			onIniciaEntregaOuRecolhaTask(result);
		}
		
	}
	
	/**
	 * Asks the server whether the stop may be closed, with transport, warehouse and the four
	 * delivery flags, and parses the reply the same way as IniciaEntregaOuRecolhaTask.
	 */
	private class VerificaPodeFecharParagemTask extends AsyncTask<String, Void, ErrorMessage> 
	{
		protected ErrorMessage doInBackground(String... params) 
		{
			WebServiceManager manager = WebServiceManager.getInstance();
			
			String response = manager.verificaPodeFecharParagem(params[0], params[1], params[2], params[3], params[4], params[5]);
			response = Utils.normalizeToXML(response);
			
			if(response == null)
			{
				Log.e(TAG, "An error occurred getting stops.", null);
					
				return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");

			}

			String[] res1 = response.split("<Error>");
			String[] res2 = res1[1].split("</Error>");
			int error = Integer.parseInt(res2[0]);
			
			String message = "";
			if (response.contains("<Message>")) {
				res1 = response.split("<Message>");
				res2 = res1[1].split("</Message>");
				message = res2[0];
			}
			
			if(error >= 0)
				return new ErrorMessage(2, error, message);
			else
				return new ErrorMessage(1, error, message);
		}
		
		protected void onPostExecute(ErrorMessage result) {				
			// Runs on the UI thread and continues the departure click.
			continueDepartureButtonAction(result);
		}		
	}	
}
