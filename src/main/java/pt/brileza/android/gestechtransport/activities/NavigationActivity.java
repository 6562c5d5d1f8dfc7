/*
 * Shows the transports stored in the local database and, when one is tapped, checks the device
 * token with the server before opening the matching stops screen. A tap stores its row in the
 * field v and starts CheckTokenTask, whose answer comes back through onCheckToken. That method
 * picks a path from whether the logged driver owns the line (the conferente flag) and whether
 * trips are already started: it asks to start the trip, registers a warehouse-exit log, or opens
 * StopsActivity or StopsConferenteActivity. The other async tasks return through
 * registerLogTaskResult, loadDataResult and onStartTransportTaskResult, and these share tempLine,
 * conferente, started, progressDialog and the GPS coordinates lat and log. The database is opened
 * in onCreate and onResume and closed in onPause, and the menu's load action wipes local data and
 * downloads it again.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.CommunicationLogTask;
import pt.brileza.android.gestechtransport.asynctasks.IniciarViagemTask;
import pt.brileza.android.gestechtransport.asynctasks.LoadTask;
import pt.brileza.android.gestechtransport.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.DialogTwoButtons;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * Acts as the click listener for every list row (set in getView), so onClick only records the row
 * and waits for the token check before doing anything.
 */
public class NavigationActivity extends FragmentActivity implements View.OnClickListener {

    private static final String       TAG                = "NavigationActivity";

    /**
     * Dialog type passed to createDialog for the reload confirmation; its positive button calls
     * loadingData.
     */
    public static final int           TYPE_START_DAY     = 2;
    public static final int           TYPE_VALIDATION_REPORT = 3;

    private DatabaseManager           dbManager;
    private VendorConfigurations      configs;

    private ListView                  transportList;
    /**
     * A new adapter is built on every updateTransports call, and it reads the transports field
     * directly rather than a copy of it.
     */
    private TransportsListAdapter     mAdapter;
    private ArrayList<Transport>      transports;

    private TextView                  codeTitle;
    private TextView                  header1View;
    private TextView                  header2View;
    /**
     * Filled from intent extras first, then replaced by the database values when those are
     * non-empty.
     */
    private String                    opName, logisticBaseName;
    /**
     * Transport chosen by the last handled tap; registerLog, startTransport and the task callbacks
     * all read it, so it must be set before any of them run.
     */
    private Transport                 tempLine;
    /**
     * Shared by every task in this class; each result callback dismisses whichever dialog is
     * current.
     */
    private ProgressDialog            progressDialog;

    private boolean                   isLoading = false;
    /**
     * True when the database holds started trips; in that case the list shows only those.
     */
    private boolean                   started;
    /**
     * Set in onCheckToken to false when isMotorista matches the logged driver to the line's
     * driver, and to true otherwise; it decides which stops screen opens.
     */
    private boolean                   conferente;

    private LocationManager           locationManager;
    private LocationListener          locationListener;
    /**
     * Latitude sent with registerLog; set to 0.0 when no GPS fix can be read.
     */
    private double                    lat;

    /**
     * Longitude matching lat, with the same 0.0 fallback.
     */
    private double                    log;

    /**
     * Doubles as a createDialog type, which makes the positive button open the location settings.
     */
    private static final int          ENABLE_GPS         = 11;
    /**
     * Request code for the location settings screen; createDialog passes the literal 99, which
     * equals this value, so onActivityResult checks GPS again on return.
     */
    private static final int          GPS_ACTIVITY       = 99;

    /**
     * Row from the last tap still waiting for a token result; non-null also makes checkToken show
     * a progress dialog. onCheckToken clears it, as does checkToken when offline.
     */
    private View v;
    private TextView textViewDateExpirationPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        header1View  = (TextView) findViewById(R.id.operatorNameView);
        header2View  = (TextView) findViewById(R.id.carView);
        codeTitle    = (TextView) findViewById(R.id.codeTitle);
        textViewDateExpirationPassword = (TextView) findViewById(R.id.textViewDateExpirationPassword);

        // Extras may be absent; the database values read below take priority when they are
        // non-empty.
        opName =  getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");

        logisticBaseName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_LOGISTIC_BASE_NAME");

        transportList = (ListView) findViewById(R.id.transportsList);

        dbManager = DatabaseManager.getInstance();

        // Paired with the close in onPause; onResume reopens it if needed.
        dbManager.open();
        
        configs = VendorConfigurations.getInstance();


        // Empty defaults mean that a failed database read leaves the intent values in place.
        String tempOpName = "";
        String tempLogisticBaseName = "";

        // Read errors are swallowed on purpose so that the screen still shows the intent values.
        try{
            tempOpName = dbManager.getOperatorName();
            tempLogisticBaseName = dbManager.getLogisticBaseName();
        } catch (Exception e) {
        }

        if (!tempOpName.equalsIgnoreCase("")) {
            opName = tempOpName;
        }

        if (!tempLogisticBaseName.equalsIgnoreCase("")) {
            logisticBaseName = tempLogisticBaseName;
        }

        header1View.setText(opName);
        header2View.setText(logisticBaseName);

        // Days left before the password expires. 1 shows the singular "day" text, 0 and 2 to 7
        // show the plural text, and any other value (for example 8 or -1) leaves the view as the
        // layout defines it.
        int dateExpirationPassword = Preferences.getDateExpirationPassword(Values.appContext);
        if (dateExpirationPassword==1) {
            textViewDateExpirationPassword.setVisibility(View.VISIBLE);
            textViewDateExpirationPassword.setText(getString(R.string.password_expire)+dateExpirationPassword+getString(R.string.day));
        } else {
            if (dateExpirationPassword>=0 && dateExpirationPassword <=7) {
                textViewDateExpirationPassword.setVisibility(View.VISIBLE);
                textViewDateExpirationPassword.setText(getString(R.string.password_expire)+dateExpirationPassword+getString(R.string.days));
            }
        }

        // The login notice is shown on every creation. The token check that follows runs with v
        // null, so there is no progress dialog, and being offline shows no error.
        displayErrorMessage(R.string.attention, R.string.login_message, false);
        checkToken();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause closes the database, so a resumed activity must reopen it before querying.
        if (!dbManager.isOpen()) {
            dbManager.open();
        }

        Log.e(TAG, "On Resume", null);

        // Reloads the list on each return so that changes made in the stops screens appear here.
        updateTransports();

        // Registers the GPS listener again, because onPause removed it.
        checkGPS();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the connection onResume reopens; callers later in the cycle check isOpen before
        // use.
        dbManager.close();

        // GPS updates are requested again by checkGPS in onResume.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v(TAG, "--- ON DESTROY ---");
    }

    @Override
    public void onClick(View v) {
        // The row is handled only after CheckTokenTask answers in onCheckToken. When the device is
        // offline, checkToken shows an error and drops the tap.
        this.v = v;
        checkToken();
    }

    /**
     * Sends a warehouse-exit log for tempLine through RegistaLogTask, whose answer arrives in
     * registerLogTaskResult. The driver ID comes from the configuration when it is positive,
     * otherwise from the database, and it falls back to the configuration value if the database
     * throws; for example, config 0 and DB 17 gives 17. The task arguments are positional, so
     * their order must match what RegistaLogTask expects.
     */
    public void registerLog(String date, String locationID) {

        int driverID = 0;

        // Offline: only an error is shown, no task runs, and so no stops screen opens.
        if( !OSManager.isConnected(getApplicationContext()) ) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
        } else {

            try {
                if (configs.getDriverID()<=0) {
                    driverID = dbManager.getDriverID();
                } else {
                    driverID = configs.getDriverID();
                }

            } catch (Exception ex) {
                driverID = configs.getDriverID();
            }

            RegistaLogTask task = new RegistaLogTask(this);
            task.execute(String.valueOf(driverID),
                    String.valueOf(tempLine.getTransCarID()),
                    String.valueOf(tempLine.getSalesupID()), "0", "0", "TR-01",
                    date, "", String.valueOf(lat), String.valueOf(log), locationID);
        }
    }

    /**
     * Marks tempLine as having left the warehouse, both in the database and in memory, without
     * checking the result's type, and then opens the stops screen chosen by conferente. Database
     * errors are ignored and navigation still happens.
     */
    public void registerLogTaskResult(ErrorMessage result) {

        Log.e(TAG, result.getMessage(), null);

        if (progressDialog!=null) {
            progressDialog.dismiss();
        }

        try {
            dbManager.updateTransportLog("EXIT_WAREHOUSE", tempLine.getSalesupID());
            tempLine.setExitWarehouse(true);
        } catch (Exception ex) {}

        if (conferente) {
            Intent i = new Intent(NavigationActivity.this, StopsConferenteActivity.class);
            i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", tempLine);
            i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
            startActivity(i);
        } else {
            Intent i = new Intent(NavigationActivity.this, StopsActivity.class);
            i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", tempLine);
            i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
            startActivity(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // The back key is consumed, so this screen cannot be left with back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Makes sure the reload item is visible whenever the inflated menu contains it.
        if (menu.findItem(R.id.menu_load_data)!=null) {
            menu.findItem(R.id.menu_load_data).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu selection starts a token check. v is normally null here, so no progress
        // dialog appears and the check runs alongside the menu action.
        checkToken();
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_load_data:
                try {
                    dbManager.open();

                    // Refuses to reload while unsent data remains, because loadingData deletes all
                    // local data before downloading.
                    if (!dbManager.isSynchronized()) {

                        Log.v(TAG, "There is pending data to send.");
                        displayErrorMessage(R.string.attention, R.string.data_to_upload, false);

                        return true;
                    }
                } catch (Exception ex) {
                    // On a database failure the connection is closed and nothing is loaded;
                    // onResume reopens it later.
                    dbManager.close();
                    displayErrorMessage(R.string.attention, R.string.error_loading_information, false);
                    return true;
                }

                if( !OSManager.isConnected(getApplicationContext()) ) {
                    Log.v(TAG, "The device does not have network connection.");
                    displayErrorMessage(R.string.attention, R.string.no_connection, false);
                } else {
                    // Confirming with TYPE_START_DAY leads to loadingData through the createDialog
                    // positive button.
                    createDialog(R.string.attention, R.string.clear_database, TYPE_START_DAY, R.string.ok, R.string.cancel);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from location settings, the provider is checked again; if GPS is still off, the
        // enable dialog reappears.
        if (requestCode == GPS_ACTIVITY) {
            checkGPS();
        }
    }

    /**
     * Queries started trips first (getTransport(0, true)); when there are none it lists trips
     * still to start (getTransport(0, false)) and sets started to match. If the database throws,
     * the activity finishes instead of showing a partial list.
     */
    private void updateTransports() {

        try {
            // Obter apenas as viagens iniciadas!
            transports = dbManager.getTransport(0, true);

            if (transports.size() > 0) {
                started = true;
            } else {
                started = false;
                transports = dbManager.getTransport(0,false);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error updating transports list", ex);
            finish();
            return;
        }

        // The adapter has no setter for the data, so a fresh one is attached after each reload.
        mAdapter = new TransportsListAdapter(NavigationActivity.this);
        transportList.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        // The title tells which of the two queries filled the list.
        if (started) {
            codeTitle.setText(getText(R.string.transport_requests));
        } else {
            codeTitle.setText(getText(R.string.transportsToStart));
        }
    }

    /**
     * Overload with an explicit button text; the public overload below always uses OK.
     */
    private void displayErrorMessage(int title, int message, int button, boolean finish) {
        ErrorDialogFragment df = ErrorDialogFragment.newInstance(title, message, button, finish);
        df.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * The type decides what the positive button does: TYPE_START_DAY sets isLoading and calls
     * loadingData, and ENABLE_GPS opens the location settings for a result. For ENABLE_GPS, the
     * negative button calls checkGPS again, which shows this dialog once more while GPS stays off.
     */
    private void createDialog(int title, int message, final int type, int positiveButtonText, int negativeButtonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
        builder.setTitle(title).setMessage(message);

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (type) {
                    case TYPE_START_DAY:
                        isLoading = true;
                        // Descarregar dados
                        loadingData();
                        break;
                    case ENABLE_GPS:
                        // Ligar o gps do dispositivo
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,99);
                    default:
                        break;
                }
            }
        });

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                if (type != ENABLE_GPS) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    checkGPS();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When online, it always starts CheckTokenTask, whose result goes to onCheckToken, and it
     * shows a progress dialog only if a tap is pending. When offline, an error appears only for a
     * pending tap, which is then dropped; otherwise nothing happens.
     */
    private void checkToken() {

        if( OSManager.isConnected(getApplicationContext()) ) {

            if (v != null) {
                progressDialog = ProgressDialog.show(NavigationActivity.this,
                        getResources().getText(R.string.please_wait),
                        getResources().getText(R.string.checking_device));
            }

            CheckTokenTask cTaskToken = new CheckTokenTask(NavigationActivity.this);

            cTaskToken.execute();

        } else {
            if( !OSManager.isConnected(getApplicationContext()) && v != null ) {
                Log.v(TAG, "The device does not have network connection.");
                displayErrorMessage(R.string.attention, R.string.no_connection, false);
                v= null;
            }
        }
    }

    /**
     * A result of type 2 with error code 0 shows a non-cancelable error that closes the app. Any
     * other type 2 result goes on to handle a pending tapped row, if there is one. Results of
     * other types show either the server's message or a generic device error.
     */
    public void onCheckToken(ErrorMessage result){

        if(v!=null && progressDialog!=null) {
            progressDialog.dismiss();
        }

        // Only type 2 results reach the row handling below; any other type is shown as an error.
        if(result.getType() == 2){

            if (result.getErrorCode() == 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        finish();
                        // finishAffinity exists only from Jelly Bean onward; on older versions
                        // only this activity finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } else if (v != null) {

                if (v.getTag() instanceof Transport) {

                    Log.v(TAG, "Clicked on transport line.");
                    tempLine = (Transport) v.getTag();


                    // Obter o driverID da base de dados
                    try {
                        // Refreshes the configured driver ID from the database before the
                        // ownership check; on failure the previous configuration value is used.
                        int tempDriverID;
                        tempDriverID = dbManager.getDriverID();
                        configs.setDriverID(tempDriverID);
                    }catch (Exception ex){}


                    // Any of these status codes makes the line count as finished: a toast is shown
                    // and the activity closes.
                    if (tempLine.getStatusCode().trim().equalsIgnoreCase("TR.45") ||
                            tempLine.getStatusCode().trim().equalsIgnoreCase("TR.50") ||
                            tempLine.getStatusCode().trim().equalsIgnoreCase("TR.51") ||
                            tempLine.getStatusCode().trim().equalsIgnoreCase("TR.52") ||
                            tempLine.getStatusCode().trim().equalsIgnoreCase("TR.53") ||
                            tempLine.getStatusCode().trim().equalsIgnoreCase("TR.90") ||
                            tempLine.getStatusCode().trim().equalsIgnoreCase("TR.99")) {
                        Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {

                        if(!dbManager.isOpen()) {
                            dbManager.open();
                        }

                        // The driver path starts here. Starting a trip is offered only to the
                        // line's own driver; others may only open trips already started.
                        if (dbManager.isMotorista(configs.getDriverID(),tempLine.getDriverID())) {

                            conferente = false;
                            // For a started trip that has not left the warehouse, the exit log is
                            // sent first and navigation waits for registerLogTaskResult. If it has
                            // left, the stops screen opens unless the status is TR.90.
                            if (started) {
                                if (!tempLine.getExitWarehouse()) {
                                    // Day-first date with a 24-hour clock, sent as text to
                                    // RegistaLogTask.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                    registerLog(sdf.format(new Date()), "0");

                                } else {
                                    if (tempLine.getStatusCode().trim().equalsIgnoreCase("TR.90")) {
                                        Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(NavigationActivity.this, StopsActivity.class);
                                        i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", tempLine);
                                        i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                                        startActivity(i);
                                    }
                                }
                            } else {

                                // When no trip is started, confirmation is requested through
                                // DialogTwoButtons with TYPE_START_TRANSPORT before any trip is
                                // started.
                                DialogTwoButtons df = DialogTwoButtons.newInstance(
                                        DialogTwoButtons.TYPE_START_TRANSPORT,
                                        R.string.attention,
                                        R.string.startTransport_question,
                                        R.string.ok,
                                        R.string.cancel);

                                df.show(getSupportFragmentManager(), "TwoButtonsDialog");

                            }

                        } else {

                            // Not the line's driver: the same started/exit checks apply, but the
                            // target is StopsConferenteActivity.
                            conferente = true;

                            if (started) {

                                if (!tempLine.getExitWarehouse()) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                                    registerLog(sdf.format(new Date()), "0");
                                } else {
                                    if (tempLine.getStatusCode().trim().equalsIgnoreCase("TR.90")) {
                                        Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(NavigationActivity.this, StopsConferenteActivity.class);
                                        i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", tempLine);
                                        i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                                        startActivity(i);
                                    }
                                }
                            } else {
                                // A conferente cannot open a trip that has not been started.
                                Toast.makeText(getApplicationContext(), R.string.conferente_stop_not_possible_open_transport, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    v.getId();
                }
            }
        } else {
            // Error code -10 with a non-blank server message shows that message in a
            // non-cancelable dialog and then closes the app.
            if (result.getErrorCode() == -10 && result.getMessage().trim().length()>0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        finish();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();

            } else if (result.getMessage().length()>0) {
                GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
            } else {
                GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
            }
        }

        // Clears the pending tap on every path, so later token checks from onCreate or the menu
        // never act on an old row.
        v = null;
    }

    /**
     * Overload that always uses the OK button text; the finish flag is passed on to
     * ErrorDialogFragment.
     */
    public void displayErrorMessage(int title, int message, boolean finish) {
        ErrorDialogFragment df = ErrorDialogFragment.newInstance(title, message, R.string.ok, finish);

        df.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Wipes all local data with deleteAllData and then starts LoadTask, which reports back in
     * loadDataResult. If clearing fails, the progress dialog is dismissed and no download starts.
     */
    public void loadingData() {


        if( !OSManager.isConnected(getApplicationContext()) ) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
        } else {
            progressDialog = ProgressDialog.show(NavigationActivity.this,
                    getResources().getText(R.string.dialog_loading),
                    getResources().getText(R.string.dialog_wait));


            try {
                if(!dbManager.isOpen()) {
                    dbManager.open();
                }
                // Limpar dados
                dbManager.deleteAllData();
            } catch (Exception ex) {

                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                displayErrorMessage(R.string.attention, R.string.error_loading_information, false);
                return;
            }

            // Iniciar descarga dos dados
            LoadTask task = new LoadTask(this);
            task.execute();
        }
    }

    /**
     * Maps the LoadTask code to a reaction. Codes -1 to -6 each show a retry dialog with their own
     * text, except that -1 and -6 share the generic loading error; for example, -4 shows the
     * file-not-found text. 0 means success.
     */
    public void loadDataResult(int info) {
        int textID = 0;

        if (progressDialog!=null) {
            progressDialog.dismiss();
        }

        switch (info) {
            case -1:
                Log.e(TAG, "Invalid connection string.", null);
                textID = R.string.error_loading;

                DialogTwoButtons df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        textID,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");
                return;
            case -2:
                Log.e(TAG, "Invalid license.", null);
                textID = R.string.error_invalid_license;

                df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        textID,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");
                return;
            case -3:
                Log.e(TAG, "Invalid access key.", null);
                textID = R.string.error_invalid_access_key;

                df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        textID,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");
                return;
            case -4:
                Log.e(TAG, "Extraction file not found.", null);
                textID = R.string.error_file_not_found;

                df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        textID,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");

                return;
            case -5:
                Log.e(TAG, "Pending data to integrate.", null);
                textID = R.string.error_data_to_integrate;

                df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        textID,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");

                return;
            case -6:
                Log.e(TAG, "SQL error.", null);
                textID = R.string.error_loading;

                df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        textID,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");

                return;
            case 0:

                // On success while offline, the communication log, configuration update and list
                // refresh are all skipped.
                if( !OSManager.isConnected(getApplicationContext()) ) {
                    Log.v(TAG, "The device does not have network connection.");
                    displayErrorMessage(R.string.attention, R.string.no_connection, false);
                    return;
                }
                else {
                    // Criar Log de comunicação

                    CommunicationLogTask comTask = new CommunicationLogTask();
                    comTask.execute("CWT");

                    Toast.makeText(getApplicationContext(), R.string.loading_successful, Toast.LENGTH_LONG).show();

                    // Applies operator configuration from the newly loaded data before the list is
                    // rebuilt.
                    updateUserConfigurations();
                    updateTransports();

                    return;
                }

            default:

                // Codes not listed above show a generic error, close the activity and also show a
                // retry dialog.
                displayErrorMessage(R.string.attention, R.string.error_loading, false);
                finish();

                df = DialogTwoButtons.newInstance(
                        DialogTwoButtons.TYPE_ERROR_LOAD_DATA,
                        R.string.attention,
                        R.string.error_loading,
                        R.string.try_again,
                        R.string.cancel);

                df.show(getSupportFragmentManager(), "TwoButtonsDialog");
                break;
        }
    }

    /**
     * Logs in again with the stored username, adding the MT. prefix if it is missing (for example
     * "abc" becomes "MT.abc"). A rejected login shows a toast and closes the activity; an
     * exception is only logged.
     */
    private void updateUserConfigurations() {

        // Username
        String username = Preferences.getCurrentUsername(Values.appContext);

        if (!username.startsWith("MT.")) {
            username = "MT." + username;
        }

        try {
            if(!dbManager.isOpen()) {
                dbManager.open();
            }

            if (!dbManager.login(username)) {
                Toast.makeText(getApplicationContext(), R.string.error_updating_op_configs, Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting new configs.", e);
        }
    }

    /**
     * Gets the location service fresh on each call. If the GPS provider is off, it asks the user
     * to enable it through createDialog; otherwise it starts reading coordinates.
     */
    public void checkGPS()   {

        if (locationManager != null) {
            locationManager = null;
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {

            createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS , R.string.enable_gps, R.string.cancel);

        } else {
            getCoordinates();
        }
    }

    /**
     * Removes any earlier listener so only one stays registered, then listens for GPS fixes that
     * overwrite lat and log. It also seeds them from the last known GPS fix.
     */
    public void getCoordinates() {

        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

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
                // A null location keeps the previous coordinates.
                if (location != null) {
                    lat = location.getLatitude();
                    log = location.getLongitude();
                }
            }
        };

        // A minimum time of 0 ms and a minimum distance of 0 m deliver every fix to the listener.
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        // getLastKnownLocation can return null when there is no cached fix; the exception this
        // causes is caught and the coordinates become 0.0.
        try {
            lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
            log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
        } catch (Exception ex) {
            Log.e(TAG, "Error getting gps coordinates", ex);
            lat = 0.00;
            log = 0.00;
        }
    }

    /**
     * Overload for server-supplied text rather than a string resource.
     */
    private void displayErrorMessage(int title, String message, int button, boolean finish) {

        ErrorDialogFragment df = ErrorDialogFragment.newInstance(title, message, button, finish);

        df.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Asks the server to start tempLine's trip through IniciarViagemTask, keyed by its salesup ID;
     * the answer arrives in onStartTransportTaskResult. Offline, only an error is shown.
     */
    public void startTransport() {

        if( !OSManager.isConnected(getApplicationContext()) ) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
        } else {
            progressDialog = ProgressDialog.show(NavigationActivity.this,
                    getResources().getText(R.string.startTransport_title),
                    getResources().getText(R.string.startTransport_message));
            IniciarViagemTask task = new IniciarViagemTask(this);

            task.execute(String.valueOf(tempLine.getSalesupID()));
        }
    }

    /**
     * On type 2, reloads the now-started trip from the database by its salesup ID so tempLine has
     * the updated fields, keeping the old object if that fails. It then sends the exit log, or
     * opens the stops screen chosen by conferente if the trip has already left the warehouse.
     * Other result types show the server message.
     */
    public void onStartTransportTaskResult(ErrorMessage result) {

        Log.e(TAG, result.getMessage(), null);

        if (progressDialog!=null) {
            progressDialog.dismiss();
        }

        if (result.getType() == 2) {
            try {
                ArrayList<Transport> temp;

                temp = dbManager.getTransport(tempLine.getSalesupID(), true);
                tempLine = temp.get(0);
            } catch (Exception ex) {
                Log.e(TAG, "Error getting started trip!", ex);
            }

            if (!tempLine.getExitWarehouse()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                registerLog(sdf.format(new Date()), "0");

            } else {
                 if (conferente) {
                    Intent i = new Intent(NavigationActivity.this, StopsConferenteActivity.class);
                    i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", tempLine);
                    i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                    startActivity(i);
                } else {
                    Intent i = new Intent(NavigationActivity.this, StopsActivity.class);
                    i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", tempLine);
                    i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                    startActivity(i);
                }
            }
        } else {

            displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
        }

    }


    /**
     * Adapter that represents the list of transports.
     */
    private final class TransportsListAdapter extends BaseAdapter {

        /**
         * Created from the activity context in the constructor and used to inflate each row.
         */
        private final LayoutInflater mInflater;

        public TransportsListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the activity's current transports list, so it reflects whatever
            // updateTransports last assigned.
            return transports.size();
        }

        @Override
        public Transport getItem(int position) {
            return transports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_transport_request_line, parent, false);
            }

            // Every row reports clicks to the activity, and the tag carries the Transport that
            // onCheckToken reads back from v.
            convertView.setOnClickListener(NavigationActivity.this);

            Transport temp = transports.get(position);
            convertView.setTag(temp);

            final TextView routeText   = (TextView) convertView.findViewById(R.id.routeNameText);
            final TextView statusText  = (TextView) convertView.findViewById(R.id.statusText);
            final TextView stopsText   = (TextView) convertView.findViewById(R.id.stopsText);
            final TextView kmsText     = (TextView) convertView.findViewById(R.id.kmsText);
            final TextView carText     = (TextView) convertView.findViewById(R.id.carText);
            final TextView dateText    = (TextView) convertView.findViewById(R.id.dateText);

            routeText.setText(temp.getRouteName());
            statusText.setText(temp.getStatusName());
            // The stop count is shown in parentheses, for example 4 becomes "(4)", and the
            // distance gets a unit suffix, for example 120 becomes "120 kms".
            stopsText.setText("(" + String.valueOf(temp.getTransStopsNr()) + ")");
            kmsText.setText(String.valueOf(temp.getTransDistance()) + " kms");
            carText.setText(temp.getTransCarPlate());
            dateText.setText(temp.getTransDate());

            return convertView;
        }
    }
}
