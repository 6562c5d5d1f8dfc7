/*
 * Lists the material a transport holds for the warehouse as an expandable, searchable list, and
 * sends its delivery to the server. The list groups reverse, returns, defects and undelivered car
 * kits. Startup, every click and every menu selection first run CheckTokenTask, and onCheckToken
 * then acts on the view stored in v. A line row selects its header, and the receive button starts
 * EntregaReversaArmazem. A successful delivery starts a chain of ReportReversaTask calls whose
 * current step lives in reverseType, and the last step reloads the list through updateRequests.
 * onResume opens the database, reloads and starts GPS listening into lat and log, and onPause
 * undoes the listener and the database.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.EntregaReversaArmazem;
import pt.brileza.android.gestechtransport.asynctasks.ReportReversaTask;
import pt.brileza.android.gestechtransport.datatypes.transports.GroupReverse;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Reversa;
import pt.brileza.android.gestechtransport.datatypes.transports.ReversaLn;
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
 * Implements OnClickListener so that list rows and the receive button route clicks through
 * onClick, which only stores the view and waits for the token check before acting.
 */
public class ArrivalBVActivity extends FragmentActivity implements View.OnClickListener{

	private static final String TAG = "ArrivalBVActivity";

	/**
	 * Dialog type codes for createDialog. With ENABLE_GPS the positive button opens location
	 * settings and the negative button re-runs checkGPS; with REVERSE the positive button only
	 * dismisses.
	 */
	private static final int ENABLE_GPS = 11;
	private static final int REVERSE = 10;

	/**
	 * Request code for the location settings screen; onActivityResult re-checks GPS when that
	 * screen returns.
	 */
	private static final int GPS_ACTIVITY = 99;
	
	/**
	 * Current step of the report chain: empty when idle, then "reversa", "reversabv", "dev", "def"
	 * and "carkit" in turn as onReportReverseTaskResult advances it.
	 */
	private String reverseType = "";

	// The adapter used in this activity
	private ExpeditionRequestsListAdapter mAdapter;

	private DatabaseManager dbManager;
	private VendorConfigurations configs;

	/**
	 * Last text typed in the search field, passed to the adapter's filter on each change.
	 */
	private String searchText = "";

	// Local variables
	private TextWatcher watcher;
	
	private ExpandableListView stopsList;
	private Stops stop;
	private Transport transport;

	private String opName;
	
	/**
	 * View whose click is waiting for the token check. onCheckToken acts on it and then clears it.
	 * Null means the check came from startup or the menu, with no click to act on.
	 */
	private View v;

	private TextView titleView, header1View, header2View;
	private EditText searchField;

	private Button receiveButton;
	private RelativeLayout  linearLayout2;

	/**
	 * Undelivered car-kit headers and lines read in updateRequests; they are folded into one extra
	 * group at the end of the list.
	 */
	private ArrayList<PedidosExpedicao> carkitsND;
	private ArrayList<Items> carkitsNDLn;

	/**
	 * Flattened headers and lines of every group, in group order; the filter copies them once as
	 * its unfiltered source.
	 */
	private ArrayList<Reversa> rev;
	private ArrayList<ReversaLn> lns;

	/**
	 * Groups read for the three categories. group is what the adapter draws, and the filter
	 * replaces it with its results.
	 */
	private ArrayList<GroupReverse> reversebv;
	private ArrayList<GroupReverse> devbv;
	private ArrayList<GroupReverse> defbv;
	private ArrayList<GroupReverse> group;
	private ArrayList<GroupReverse> carkits;

	private Reversa selectedReverse;
	private boolean ret = false;

	private ProgressDialog progressDialog;

	
	
	//location globals
	private LocationListener locationListener;
	private LocationManager locationManager;

	/**
	 * Latest GPS position, set by the listener or from the last known location, or 0 when none
	 * could be read.
	 */
	private double lat;
	private double log;

	
	
	
	
    // lifecycle methods -------------------------------------------------

    /**
	 * Initializes the header part of the screen
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reverse);

        //get view items
        header1View = (TextView) findViewById(R.id.operatorNameView);
        header2View = (TextView) findViewById(R.id.carView);
        titleView = (TextView) findViewById(R.id.titleView);

        searchField = (EditText) findViewById(R.id.searchField);
        linearLayout2 = (RelativeLayout) findViewById(R.id.linearLayout2);



        receiveButton = (Button) findViewById(R.id.receiveButton);

        stopsList = (ExpandableListView) findViewById(R.id.transportsList);

		// The Stops and Transport extras are required. The stop feeds the header line below and
		// the transport feeds every server task, so a missing extra fails with a
		// NullPointerException when first used.
		stop = (Stops) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");
		transport = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");


		// Get the main database access helper from the application
		dbManager = DatabaseManager.getInstance();
		dbManager.open();

		configs = VendorConfigurations.getInstance();

		header1View.setText(opName);
		header2View.setText(stop.getLocalizacao());

		// Create the text watcher
		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				searchText = s.toString();
				Log.v(TAG,"Filtering  search list using constraint: "+ searchText);
				mAdapter.getFilter().filter(searchText);
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		};


		
		// No click is pending, so the token check started next shows no progress dialog and, on
		// success, performs no action.
		v = null;
		
		checkToken();


    }
    
    
    


    @Override
	protected void onResume() {
    	super.onResume();


		// Reopens the database closed in onPause before updateRequests reads from it.
		dbManager.open();

		// Add the text watcher to the search EditText
		searchField.addTextChangedListener(watcher);

		// Reloads the groups and builds a fresh adapter on every resume.
		updateRequests();
		
		checkGPS();
    }

    
    
    /**
     * Removes any earlier listener before reading the GPS state again, so repeated calls do not
     * stack listeners. Calls come from onResume, the settings screen return and the dialog.
     */
    public void checkGPS() {
    	
    	if(locationManager != null){
        	if(locationListener != null) locationManager.removeUpdates(locationListener);
        	locationManager = null;
        }
    	
    	locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		// With GPS on, start listening; otherwise show a dialog that can't be cancelled and that
		// either opens location settings or asks again.
		if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			getCoordinates();
		}
		else {
			createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
		}
    	
		
    }
    
    /**
     * Registers a listener that copies every non-null position into lat and log, then seeds both
     * from the last known GPS location.
     */
    public void getCoordinates()
	{
		locationListener = new LocationListener(){
			
			@Override
			public void onLocationChanged(Location location) {
				if(location != null)
				{
					lat = location.getLatitude();
					log = location.getLongitude();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) {}
		};
		
		// Minimum time and distance of 0 let every fix the provider delivers update lat and log.
		// Each call replaces the listener that checkGPS removed.
		locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		
        // getLastKnownLocation returns null when the provider has no position yet. The resulting
        // exception is caught, and the coordinates fall back to 0, 0 until the listener delivers
        // one.
        try
        {
            lat = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER).getLatitude();
            log = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER).getLongitude();
        }
        catch(Exception e)
        {
        	Log.e(TAG, "Error getting gps coordinates", e);
            lat = 0;
            log = 0;
        }
	}


    @Override
	protected void onPause() {
    	super.onPause();

    	// Dismisses any progress dialog so none stays on screen across a pause.
    	if(progressDialog != null) progressDialog.dismiss();

		// onResume registers the listener again through checkGPS.
		if(locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);

		// Paired with the open in onResume.
		dbManager.close();
		// Remove the text watcher from the search EditText
		searchField.removeTextChangedListener(watcher);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
        if(progressDialog != null) progressDialog.dismiss();

		dbManager.close();
    	Log.v(TAG, "--- ON DESTROY ---");
    }
    
    /**
     * On click event
     * Manages all clicks made by user in this activity
     */
    @Override
	public void onClick(View view) {

		// Only remember the clicked view here; the action itself runs in onCheckToken, and only if
		// the token check succeeds.
		v = view;

		checkToken();
		
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back ends the screen with RESULT_OK whatever step the report chain is in.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			
    		setResult(RESULT_OK);
	    	finish();
			
    		return true;
    	}

    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on every menu button press
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
		return true;
    }

    // creates and manages options menu ------------------------------------

    /**
     * Called once when the menu button is pressed the first time
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

    /**
     * Called when a selection is made from the menu
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu selection triggers a token check; with no click pending it only checks the
		// device.
		checkToken();
		switch (item.getItemId()) {
			default:
				break;
			}

			return super.onOptionsItemSelected(item);
	}
	

	
	@Override
	public void onActivityResult(int mRequestCode, int mResultCode,
			Intent mDataIntent) {
		super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
		
		// Returning from location settings re-runs the GPS check, which starts listening if GPS is
		// now on or shows the dialog again.
		switch(mRequestCode){
			case GPS_ACTIVITY:
				checkGPS();

			break;
		}
		
	}
	

	/**
	 * Reads the three categories and the undelivered car kits and joins them into group in the
	 * order reverse, returns, defects, car kits. It flattens headers and lines into rev and lns
	 * for the filter, then binds a new adapter with every group expanded.
	 */
	private void updateRequests()
	{
		
		try{
			reversebv = dbManager.getReverse(0, true);
			devbv = dbManager.getReturns(0, true);
			defbv = dbManager.getDefects(0, true);
			carkitsND = dbManager.getCarkitND();
			carkitsNDLn = dbManager.getCarkitNDLn();
			
			carkits = new ArrayList<GroupReverse>();
			group = new ArrayList<GroupReverse>();
			rev = new ArrayList<Reversa>();
			lns = new ArrayList<ReversaLn>();
			
			
		}
		catch(Exception e){
    		// Any database failure closes the screen instead of showing a partial list.
    		Log.e(TAG,"Error updating expedition requests list",e); //$NON-NLS-1$
    		finish();
    		return;
    	}
			

		for(int i=0; i<reversebv.size(); i++)
		{
			group.add(reversebv.get(i));
		}

		for(int i=0; i<devbv.size(); i++)
		{
			group.add(devbv.get(i));
		}

		for(int i=0; i<defbv.size(); i++)
		{
			group.add(defbv.get(i));
		}

		// Header for the car-kit group: ids of -1 mark it as having no database row. The car-kit
		// label is both code and name, so getGroupView shows that label.
		Reversa revsnd = new Reversa();
		revsnd.setDbID(-1);
		// numMat counts the car-kit lines and qtd sums their quantities; for example, lines with
		// quantities 2 and 3 give numMat 2 and qtd 5.
		revsnd.setNumMat(carkitsNDLn.size());
		revsnd.setTecID(-1);
		revsnd.setTecCode(getString(R.string.carkits_non_deliveries));
		revsnd.setTecName(getString(R.string.carkits_non_deliveries));

		int qtds = 0;

		for(int i=0; i<carkitsNDLn.size(); i++)
		{
			qtds += carkitsNDLn.get(i).getQtd();
		}

		revsnd.setQtd(qtds);

		// The child rows come from the car-kit headers, not from carkitsNDLn. Each becomes a
		// ReversaLn whose text joins customer code and name with " - " and which carries the kit's
		// own tecID.
		ArrayList<ReversaLn> aux = new ArrayList<ReversaLn>();
		for(int i=0; i<carkitsND.size(); i++)
		{
			aux.add(new ReversaLn(carkitsND.get(i).getDbID(), -1,
					carkitsND.get(i).getCustomerCode() + " - " + carkitsND.get(i).getCustomerName(),
					carkitsND.get(i).getCode(),
					carkitsND.get(i).getInventarioID(),
					carkitsND.get(i).getTecID()));
		}

		// The car-kit group is added even when there are no car kits, in which case it appears as
		// a header without lines.
		carkits.add(new GroupReverse(revsnd, aux));

		for(int i=0; i<carkits.size(); i++)
		{
			group.add(carkits.get(i));
		}

		// rev and lns keep the same order as group; the filter relies on this to put lines back
		// under the right header.
		for(int i=0;i<group.size();i++)
		{
			rev.add(group.get(i).getRev());

			for(int j=0;j<group.get(i).getLns().size(); j++)
			{
				lns.add(group.get(i).getLns().get(j));
			}
		}
		
		// A new adapter drops the filter's cached copies, so the next search starts from the
		// freshly loaded data.
		mAdapter = new ExpeditionRequestsListAdapter(this);
    	stopsList.setAdapter(mAdapter);
    	
		// notify adapter data has changed
		mAdapter.notifyDataSetChanged();

		// Groups are expanded only after the adapter is set, so every header starts open.
		for(int i=0; i<group.size(); i++)
		{
			stopsList.expandGroup(i);
		}

		titleView.setText(getString(R.string.delivery_at_warehouse));

		receiveButton.setText(getString(R.string.delivery_string));

		linearLayout2.setVisibility(View.VISIBLE);


		if(group.size() <= 0)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.no_material_to_deliver_on_warehouse), Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
            finish();
		}
		
	}
	
	/**
	 * Creates an Error Message according to the given parameters.
	 * @param icon - The ID of the dialog title. Resource string ID.
	 * @param messageID - The ID of the message to be displayed. Resource string ID.
	 */
	private void displayErrorMessage(int icon, int messageID, int button, boolean kill)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(icon, messageID, button, kill);
		errorDialog.show(fragmentManager, "errorDialog");
	}
	
	/**
	 * Creates an Error Message according to the given parameters.
	 * @param icon - The ID of the dialog title. Resource string ID.
	 * @param message - The message to be displayed.
	 */
	private void displayErrorMessage(int icon, String message, int button, boolean kill){
		FragmentManager fragmentManager = getSupportFragmentManager();
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(icon, message, button, kill);
		errorDialog.show(fragmentManager, "errorDialog");
	}
		
	/**
	 * Builds a dialog that can't be cancelled and whose two buttons act according to type; the
	 * String overload below does the same with a literal message.
	 */
	private void createDialog(int icon, int messageID, final int type, int posButton, int negButton)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(icon).setMessage(messageID);
        builder.setPositiveButton(posButton, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            	
            	switch(type) {
	            	case REVERSE:
	            		break;
	            	case ENABLE_GPS:
	            		Intent dialogIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        		startActivityForResult(dialogIntent, GPS_ACTIVITY);
		        		break;
		        		
	            	default:
		            	dialog.dismiss();
                		break;
                }
        		
            }
        });
        builder.setNegativeButton(negButton, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Declining GPS re-runs checkGPS, which shows this dialog again while GPS stays
            	// off, so the screen keeps asking until GPS is enabled.
            	if(type != ENABLE_GPS)
            	{
            		dialog.dismiss();
            	}
            	else
            	{
            		dialog.dismiss();
            		checkGPS();
            	}
            }
        });

        AlertDialog exitDialog = builder.create();
        exitDialog.show();
	}
	
	private void createDialog(int icon, String message, final int type, int posButton, int negButton)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(icon).setMessage(message);
        builder.setPositiveButton(posButton, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            	
            	switch(type) {
	            	case REVERSE:
	            		break;
	            	case ENABLE_GPS:
	            		Intent dialogIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        		startActivityForResult(dialogIntent, GPS_ACTIVITY);
		        		break;
		        		
	            	default:
		            	dialog.dismiss();
                		break;
                }
            }
        });
        builder.setNegativeButton(negButton, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(type != ENABLE_GPS)
            	{
            		dialog.dismiss();
            	}
            	else
            	{
            		dialog.dismiss();
            		checkGPS();
            	}
            }
        });

        AlertDialog exitDialog = builder.create();
        exitDialog.show();
	}

	
	/**
	 * Starts CheckTokenTask when a connection exists. The progress dialog and the offline message
	 * appear only when a click is pending, so checks from startup and the menu stay silent.
	 */
	private void checkToken() {
		// Launches the check token task
		if (OSManager.isConnected(getApplicationContext())) {
			
			if (v != null) {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait),
								getResources().getText(R.string.checking_device));
			}
			
			CheckTokenTask task = new CheckTokenTask(this);
			task.execute();
		} else if (!OSManager.isConnected(getApplicationContext())) {
			if (v != null) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);
				// Clearing v drops the click, since no token check will run for it.
				v = null;
			}
		}
	}

	/**
	 * This method is called when the check token task is finished.
	 * @param result - ErrorMessage. The response of the comm layer. Type and code of the message.
	 */
	public void onCheckToken(ErrorMessage result)
	{
		// Only a pending click showed a progress dialog, so only then is there one to dismiss.
		if(v != null)
		{
			if (progressDialog != null)
				progressDialog.dismiss();
		}
		
		// Type 2 with error code 0 shows error_checking_token and, on OK, closes this activity
		// and, on API 16 and later, every activity in its task affinity. Type 2 with any other
		// code lets the pending click proceed.
		if (result.getType() == 2) {

			if (result.getErrorCode() == 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
						finish();
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
						{
							finishAffinity();
						}
					}
				});
				AlertDialog messageDialog = builder.create();
				messageDialog.setCancelable(false);
				messageDialog.show();

			}
			else {
				if(v != null) {
					// Row clicks carry their ReversaLn in the tag set by getChildView; any other
					// click is compared against the receive button.
					if(v.getTag() instanceof ReversaLn) {
						Log.v(TAG, "Clicked on reverse line.");
						
						getReverseFromSelectedLine((ReversaLn) v.getTag());
						
					} else {
						if (v.getId() == receiveButton.getId()) {
							recebeReversaTask();
						}
		    		}
		    	}
			}
		} 
		else
		{
			// Other result types: error code -10 with a non-blank message shows that message and
			// closes as above. Anything else shows the message, or a generic device error when the
			// message is empty.
			if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
				builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
						finish();
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
						{
							finishAffinity();
						}
					}
				});
				AlertDialog messageDialog = builder.create();
				messageDialog.setCancelable(false);
				messageDialog.show();
			}
			else {
				if(result.getMessage().length() > 0) {
					GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
				}
				else {
					GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
				}
			}
		}
		// Clearing v here means each click is acted on at most once.
		v = null;
	}
	
	
    
    
    
    /**
	 * Presents a message dialog for the user.
	 * @param icon - The ID of the dialog title. Resource string ID.
	 * @param messageID - The ID of the message to be displayed. Resource string ID.
	 * @param kill - Indicates if the activity is to be killed.
	 */
	public void displayErrorMessage(int icon, int messageID, boolean kill)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(icon, messageID, R.string.ok, kill);
		errorDialog.show(fragmentManager, "errorDialog");
	}
	
	
	/**
	 * Keeps the header of the first group whose tecID equals the line's tecID. With no match,
	 * selectedReverse keeps its previous value.
	 */
	public void getReverseFromSelectedLine(ReversaLn line)
	{
		for(int i=0; i<group.size(); i++)
		{
			if(group.get(i).getRev().getTecID() == line.getTecID())
			{
				selectedReverse = group.get(i).getRev();
				return;
			}
		}
	}
	
	/**
	 * Sends the transport's car id and salesup id, as strings, to EntregaReversaArmazem; its
	 * result arrives in onReceberReversaTaskResult.
	 */
	public void recebeReversaTask()
	{
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v( TAG, "The device does not have network connection.");
			displayErrorMessage( R.string.attention, R.string.no_connection, false);
		} 
		else {
			
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.deliver_material), getResources().getText(R.string.deliver_material_message));
			
			EntregaReversaArmazem task = new EntregaReversaArmazem(this);
			task.execute(new String[] {String.valueOf(transport.getTransCarID()), String.valueOf(transport.getSalesupID())});
		}
	}
	
	/**
	 * A type 1 result is shown with its own message. Any other result starts the report chain at
	 * "reversa" under a new progress dialog, which stays up until the chain ends or fails.
	 */
	public void onReceberReversaTaskResult(ErrorMessage result){
		// Test the connection transport service
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			if(progressDialog != null) progressDialog.dismiss();
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		} 
		else {
			Log.e(TAG, result.getMessage(), null);

			if(progressDialog != null) progressDialog.dismiss();
			
			if (result.getType() == 1)
			{
				displayErrorMessage( R.string.attention, result.getMessage(), R.string.ok, true);
			}
			else
			{
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.loading_material_to_warehouse), getResources().getText(R.string.load_mat_warehouse_message));

		    	reverseType = "reversa";
		    	new ReportReversaTask(this).execute(new String[] {String.valueOf(transport.getTransCarID()), reverseType, ""});
			}
		}
	}
	
	/**
	 * Each result advances the chain one step: "reversa", "reversabv", "dev", "def", then
	 * "carkit", each a ReportReversaTask with the car id and the step name. A type 1 result at any
	 * step shows expedition_requests_error and stops the chain. A lost connection stops it with
	 * no_connection.
	 */
	public void onReportReverseTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		if(reverseType.equalsIgnoreCase("reversa")) {
			if (result.getType() == 1){
				if(progressDialog != null) progressDialog.dismiss();
				displayErrorMessage( R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			}
			else {
				if(!OSManager.isConnected(getApplicationContext())) {
					Log.v(TAG, "The device does not have network connection.");
					if(progressDialog != null) progressDialog.dismiss();
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
					return;
				}
				else {
					// Report reversa to server
					reverseType = "reversabv";
					new ReportReversaTask(this).execute(new String[] {String.valueOf(transport.getTransCarID()), reverseType, ""});
				}
			}
		}
		else if(reverseType.equalsIgnoreCase("reversabv")) {
			if (result.getType() == 1){
				if(progressDialog != null) progressDialog.dismiss();
				displayErrorMessage( R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			}
			else {
				if(!OSManager.isConnected(getApplicationContext())) {
					Log.v(TAG, "The device does not have network connection.");
					if(progressDialog != null) progressDialog.dismiss();
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
					return;
				}
				else {
					// Report reversa to server
					reverseType = "dev";
					new ReportReversaTask(this).execute(new String[] {String.valueOf(transport.getTransCarID()), reverseType, ""});
				}
			}
		}
		else if(reverseType.equalsIgnoreCase("dev")) {
			if (result.getType() == 1){
				if(progressDialog != null) progressDialog.dismiss();
				displayErrorMessage( R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			}
			else {
				if(!OSManager.isConnected(getApplicationContext())) {
					Log.v(TAG, "The device does not have network connection.");
					if(progressDialog != null) progressDialog.dismiss();
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
					return;
				}
				else {
					// Report reversa to server
					reverseType = "def";
					new ReportReversaTask(this).execute(new String[] {String.valueOf(transport.getTransCarID()), reverseType, ""});
				}
			}
		}
		else if(reverseType.equalsIgnoreCase("def")) {
			if (result.getType() == 1){
				if(progressDialog != null) progressDialog.dismiss();
				displayErrorMessage( R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			}
			else {
				if(!OSManager.isConnected(getApplicationContext())) {
					Log.v(TAG, "The device does not have network connection.");
					if(progressDialog != null) progressDialog.dismiss();
					displayErrorMessage(R.string.attention, R.string.no_connection, false);
					return;
				}
				else {
					// Report reversa to server
					reverseType = "carkit";
					// Only the car-kit step sends the salesup id as its third argument; the
					// earlier steps send an empty string.
					new ReportReversaTask(this).execute(new String[] {String.valueOf(transport.getTransCarID()), reverseType, String.valueOf(transport.getSalesupID())});
				}
			}
		}
		else if(reverseType.equalsIgnoreCase("carkit")) {
			
			// The last step dismisses the dialog whatever the outcome, since no further task
			// follows.
			if(progressDialog != null) progressDialog.dismiss();
			
			if (result.getType() == 1) {
				displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
			}
			else {

				// With the step reset to empty, a later result matches no branch and does nothing
				// until the next delivery.
				reverseType = "";
				updateRequests();
			}
		}
	}

	/**
	 * Draws the activity's group list directly: headers are GroupReverse entries and children are
	 * their lines. Replacing group and notifying therefore changes what is shown.
	 */
	private final class ExpeditionRequestsListAdapter extends BaseExpandableListAdapter
    {
       
        private LayoutInflater inflater;
		/**
		 * Unfiltered copies taken on the first filter run and reused for the rest of this
		 * adapter's life.
		 */
		private ArrayList<Reversa> mOriginalValuesHeaders;
		private ArrayList<ReversaLn> mOriginalValues;
		private ArrayList<GroupReverse> mOriginal;

        public ExpeditionRequestsListAdapter(Context context)
        {
        	inflater = LayoutInflater.from(context);
        }
   
        public int getGroupCount()
        {
            return group.size();
        }

        public int getChildrenCount(int groupPosition)
        {
            return group.get(groupPosition).getLns().size();
        }

        public Object getGroup(int groupPosition)
        {
            return group.get(groupPosition);
        }

        public Object getChild(int groupPosition, int childPosition)
        {
            return group.get(groupPosition).getLns().get(childPosition);
        }

        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }
   
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        public boolean hasStableIds()
        {
            return true;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
        	if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.listrow_group_messages, parent, false);
            }
        	
        	Reversa desc = group.get(groupPosition).getRev();
        	
        	// Headers whose tecName is rev, dev or def, ignoring case and surrounding spaces, get
        	// a category label. All others, such as the car-kit group, show their tecCode.
        	if(desc.getTecName().trim().equalsIgnoreCase("rev")) {
        		((CheckedTextView) convertView.findViewById(R.id.checkView)).setText(getString(R.string.reverse));
        	} else if(desc.getTecName().trim().equalsIgnoreCase("dev")) {
        		((CheckedTextView) convertView.findViewById(R.id.checkView)).setText(getString(R.string.returns));
        	} else if(desc.getTecName().trim().equalsIgnoreCase("def")) {
        		((CheckedTextView) convertView.findViewById(R.id.checkView)).setText(getString(R.string.defects));
        	} else {
        		((CheckedTextView) convertView.findViewById(R.id.checkView)).setText(desc.getTecCode());
        	}
        	
        	((CheckedTextView) convertView.findViewById(R.id.checkView)).setChecked(isExpanded);
        	int lns = group.get(groupPosition).getLns().size();
        	
        	// The count is hidden for empty groups and shown as "(3)" for three lines. Visibility
        	// is set in both branches because recycled views keep their earlier state.
        	if(lns == 0)
        	{
        		convertView.findViewById(R.id.numLines).setVisibility(View.GONE);
        	}
        	else
        	{
        		((TextView) convertView.findViewById(R.id.numLines)).setText("("+lns+")");
        		convertView.findViewById(R.id.numLines).setVisibility(View.VISIBLE);
        	}
        	
        	convertView.findViewById(R.id.inventoriesView).setVisibility(View.GONE);
        	convertView.findViewById(R.id.reverseView).setVisibility(View.GONE);
        	
        	
        	return convertView;
        }
   
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
			// The click listener is attached once per inflated row and recycled rows keep it. The
			// tag is reset on every bind, so a click refers to the line now shown.
			if (convertView == null)
            {				
                convertView = inflater.inflate(R.layout.item_action_plan, null);

                convertView.setOnClickListener(ArrivalBVActivity.this);
            }
			
			ReversaLn ln = group.get(groupPosition).getLns().get(childPosition);
			Reversa rev = group.get(groupPosition).getRev();
			
			convertView.setTag(ln);

			
			TextView itemCode = (TextView) convertView.findViewById(R.id.technicianText);
			TextView date = (TextView) convertView.findViewById(R.id.dateText);
			TextView quantity = (TextView) convertView.findViewById(R.id.linesText);
			ImageView stateImage = (ImageView) convertView.findViewById(R.id.statusView);
			
			
   			itemCode.setText(ln.getMatCode()+" - "+ln.getMatName());
			date.setVisibility(View.GONE);
			quantity.setText(String.valueOf(ln.getQtd()));
			stateImage.setVisibility(View.GONE);
	        	
        	return convertView;
        }

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
		public Filter getFilter()
		{
			return new Filter()
			{
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,FilterResults results)
				{
					// Replacing the activity's group makes every adapter method and
					// getReverseFromSelectedLine see the filtered groups.
					group = (ArrayList<GroupReverse>) results.values; // has the filtered values
					notifyDataSetChanged(); // notifies the data with new filtered values
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
					ArrayList<ReversaLn> FilteredArrList = new ArrayList<ReversaLn>();
					ArrayList<GroupReverse> FilteredArrListGrp = new ArrayList<GroupReverse>();

					// The copies are taken only once. Filtering replaces group, so later runs must
					// start from mOriginal rather than from the filtered group.
					if (mOriginalValues == null)
					{
						mOriginalValues = new ArrayList<ReversaLn>(lns);
					}
					if (mOriginalValuesHeaders == null)
					{
						mOriginalValuesHeaders = new ArrayList<Reversa>(rev);
					}
					if (mOriginal == null)
					{
						mOriginal = new ArrayList<GroupReverse>(group);
					}

					/********************************************************************
					 * If constraint(CharSequence that is received) is null returns the
					 * mOriginal(Original) groups else does the Filtering and returns
					 * FilteredArrListGrp(Filtered)
					 ********************************************************************/
					if (constraint == null || constraint.length() == 0)
					{
						// An empty search restores the unfiltered groups.
						results.count = mOriginal.size();
						results.values = mOriginal;
					}
					else				
					{
						// The search text and each line's code and name pass through the same
						// normalization before the substring test. A line whose code and name are
						// both null never matches.
						String normalized = Utils.normalizeStringAndLower(constraint.toString());

						// We perform filtering operation on the lines
						
						for (int i = 0; i < mOriginalValues.size(); i++)
						{
							ReversaLn r = mOriginalValues.get(i);

							if(r.getMatCode() != null && Utils.normalizeStringAndLower(r.getMatCode()).contains(normalized))
							{
								FilteredArrList.add(r);
							}
							else if (r.getMatName() != null && Utils.normalizeStringAndLower(r.getMatName()).contains(normalized))
							{
								FilteredArrList.add(r);
							}
						}


						// Build an empty group for each header

						for (int i = 0; i < mOriginalValuesHeaders.size(); i++)
						{
							// Every header is kept even when none of its lines match, so a search
							// can show headers with no children and a hidden count.
							GroupReverse g = new GroupReverse();
							g.setRev(mOriginalValuesHeaders.get(i));
							g.setLns(new ArrayList<ReversaLn>());
							FilteredArrListGrp.add(g);
						}
						
						// Put each filtered line back in the group it came from

						for(int j=0; j<FilteredArrListGrp.size(); j++)
						{
							// A line goes under header j when original group j contains it, as
							// decided by ReversaLn's equals; a line held by several groups appears
							// under each.
							for(int m=0; m<FilteredArrList.size(); m++)
							{
								// mOriginal holds the groups in the same order as the headers.
								if(mOriginal.get(j).getLns().contains(FilteredArrList.get(m)))
								{
									FilteredArrListGrp.get(j).getLns().add(FilteredArrList.get(m));
								}
							}
						}
						
						results.count = FilteredArrListGrp.size();
						results.values = FilteredArrListGrp;
					}
					return results;
				}
			};
		}
    }
}
