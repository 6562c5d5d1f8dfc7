/*
 * Shows one stop of a transport for the checking ("conferente") role and drives its workflow
 * against the server and the local database. Each refresh is a chain of server tasks whose
 * callbacks start the next step: actions, two reverse reports (the step is tracked in
 * reverseType), stops, then material to receive, ending in updateInfo, which redraws the screen
 * from the database. Every button press is recorded in clickedView, and the matching action only
 * runs once CheckTokenTask reports back to onCheckToken. progressDialog, exitStopConferente and
 * the lat/log coordinates are shared by all of these callbacks. The database is opened in onCreate
 * and onResume and closed in onPause.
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

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CarkitsNaoEntreguesTask;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ChegadaArmazemTask;
import pt.brileza.android.gestechtransport.asynctasks.MudaEstadoTransporteTask;
import pt.brileza.android.gestechtransport.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechtransport.asynctasks.ReopenStopDeliveryConferenteTask;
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
 * View clicks all come in through onClick. Nothing runs straight away: the view is stored and
 * acted on only after the device token check succeeds.
 */
public class StopInfoConferenteActivity extends FragmentActivity implements View.OnClickListener{

    private static final String TAG = "StopInfoConferenteActivity";
    /**
     * Shared singleton. onPause closes it, so most methods reopen it before reading.
     */
    private DatabaseManager dbManager;
    /**
     * Comes from the intent extras and is replaced in updateInfo by the freshly read stop with the
     * same salesupID. Its StartConferente and FinishConferente flags decide which stage
     * registerLog sends.
     */
    private Stops stop;
    /**
     * Comes from the intent and is re-read from the database after status changes. Its salesupID
     * and transCarID are sent with almost every server task.
     */
    private Transport transport;
    private RelativeLayout linearLayout2;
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
    private Button arrivalButton;
    private Button departureButton;
    private VendorConfigurations configs;
    /**
     * A single field shared by every task chain. Each chain shows its own dialog and relies on its
     * last callback, or its first failure, to dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the extra named EXTRA_SEARCH_KEYWORD, default false. Together with first, it picks
     * one of the three layouts in updateInfo and also lets the material menu items open before the
     * stop is entered.
     */
    private boolean last;
    /**
     * Read from EXTRA_CHECK_LAST_DELIVERY_STOP. When set and the stop has been entered, finishing
     * or exiting the transport asks a further last-stop question.
     */
    private boolean P_last;
    /**
     * Read from EXTRA_OCCURRENCE_ID. When true, updateInfo hides the counts panel and the finish
     * button, and onPrepareOptionsMenu hides all four material items.
     */
    private boolean first;
    /**
     * Request code for the location settings screen. onActivityResult answers it by running
     * checkGPS again.
     */
    private static final int GPS_ACTIVITY = 99;
    private static final int REVERSE_ACTIVITY = 10;
    private static final int DELIVERY_ACTIVITY = 11;
    /**
     * Codes from here down are dialog types for createDialog, used only to choose what the yes and
     * no buttons do.
     */
    private static final int FINISH_TRANSPORT = 12;
    private static final int REOPEN_TRANSPORT = 13;
    private static final int EXIT_MEETING_POINT = 14;
    private static final int EXIT_MEETING_POINT_NON_DELIVERY = 15;
    private static final int REOPEN_STOP_AND_CONFERENTE = 16;
    private static final int EXIT_TRANSPORT = 17;
    private static final int FINISH_TRANSPORT_LASTSTOP = 18;
    /**
     * A dialog type for the GPS prompt, not a request code.
     */
    private static final int ENABLE_GPS = 11;
    /**
     * Actions read in updateInfo. On a middle stop, "Carga" actions count as collections and all
     * others as deliveries.
     */
    private ArrayList<Actions> acoes;
    private String opName;
    private Button finishTransportButton;
    private Button deliveryButton;
    private Button receiveMaterialButton;
    private Button deliveryToWarehouseButton;
    private Button collectButton;

    /**
     * Material groups used for the last-stop counts, one list per kind. In each list, every line
     * of every group counts once.
     */
    private ArrayList<GroupReverse> reversebv;
    /**
     * Rebuilt empty on each updateInfo. It holds at most one synthetic group built from carkitsND,
     * so repeated refreshes do not pile up duplicates.
     */
    private ArrayList<GroupReverse> carkits;
    private ArrayList<GroupReverse> devbv;
    private ArrayList<GroupReverse> defbv;

    /**
     * Latest GPS fix, set by the location listener or the last known location. Both are 0 when no
     * fix is available, and they are sent with every logging and reopen call.
     */
    private double lat;
    private double log;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * The view whose press is waiting for the token check. When it is null, the check came from
     * onCreate or the menu and onCheckToken runs no button action.
     */
    private View clickedView;


    /**
     * Non-delivered carkit requests and their item lines. updateInfo merges them into carkits as a
     * single group.
     */
    private ArrayList<PedidosExpedicao> carkitsND;
    private ArrayList<Items> carkitsNDLn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_info);
        stop = (Stops) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");
        transport = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
        opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
        // All three boolean extras default to false when missing, which selects the middle-stop
        // layout.
        last = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_SEARCH_KEYWORD", false);
        P_last = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_CHECK_LAST_DELIVERY_STOP",false);
        first = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_OCCURRENCE_ID", false);
        dbManager = DatabaseManager.getInstance();
        // Opened before the query below, since onResume has not run yet.
        dbManager.open();
        configs = VendorConfigurations.getInstance();

        // Read here so onPrepareOptionsMenu has it before the first updateInfo. updateInfo reads
        // it again after the stop is reloaded.
        deliveryMaterial = dbManager.getDeliveryMaterialInfoStop(stop.getDbID());

        locationView = (TextView) findViewById(R.id.locationView);
        addressView = (TextView) findViewById(R.id.addressView);
        cityView = (TextView) findViewById(R.id.cityView);
        nifView = (TextView) findViewById(R.id.nifView);
        gpsLatView = (TextView) findViewById(R.id.gpsLatView);
        gpsLogView = (TextView) findViewById(R.id.gpsLogView);
        phoneView = (TextView) findViewById(R.id.phoneView);
        emailView = (TextView) findViewById(R.id.emailView);
        notesView = (TextView) findViewById(R.id.notesView);
        toDeliveryView = (TextView) findViewById(R.id.toDeliveryView);
        toCollectView = (TextView) findViewById(R.id.toCollectView);

        collectButton = (Button) findViewById(R.id.collectButton);
        deliveryButton = (Button) findViewById(R.id.deliveryButton);
        receiveMaterialButton = (Button) findViewById(R.id.receiveMaterialButton);
        deliveryToWarehouseButton = (Button) findViewById(R.id.deliveryToWarehouseButton);
        arrivalButton = (Button) findViewById(R.id.arrivalButton);
        departureButton = (Button) findViewById(R.id.departureButton);
        finishTransportButton = (Button) findViewById(R.id.finishTransportButton);

        linearLayout2 = (RelativeLayout) findViewById(R.id.linearLayout2);

        // Arrival stays hidden for good. updateInfo shows departure only while the stop is entered
        // and its checking is unfinished.
        arrivalButton.setVisibility(View.GONE);
        departureButton.setVisibility(View.GONE);
        departureButton.setText(R.string.close_stop);

        // The exit button has no field. It is always visible and reaches onClick through its id,
        // sairParagemButton.
        Button sairParagemButton=(Button)findViewById(R.id.sairParagemButton);
        sairParagemButton.setVisibility(View.VISIBLE);


        // Starts the refresh chain. Its last step calls updateInfo, which fills the screen with
        // server data.
        reportAcoes();

        // clickedView is still null, so no progress dialog appears and a valid token triggers no
        // action. Only the rejection paths in onCheckToken have an effect.
        checkToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closes the database, so it has to be reopened here before updateInfo queries it.
        if (!dbManager.isOpen())
            dbManager.open();
        updateInfo();
        // Registers the location listener again, because onPause removes it.
        checkGPS();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here is balanced by the reopen checks in onResume and in the callbacks that may
        // arrive while the screen is paused.
        dbManager.close();
        // Stops GPS updates while the screen is hidden. The null checks cover a pause that comes
        // before getCoordinates has ever run.
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onDestroy(){
        // Dismisses any dialog still showing, so it does not outlive the window it is attached to.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onDestroy();
        Log.v(TAG, "--- ON DESTROY ---");
    }

    @Override
    public void onClick(View v) {
        // Stored before checkToken, because the action is chosen later in onCheckToken by this
        // view's id.
        clickedView = v;
        checkToken();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the base class, so the screen is left through its own exit
        // and finish flows rather than by back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The null check covers a menu without the reload item. The other four items are assumed
        // to exist in the inflated menu.
        if (menu.findItem(R.id.menu_load_expeditionrequests) != null)
            menu.findItem(R.id.menu_load_expeditionrequests).setVisible(true);
        // deliveryMaterial was read earlier, but the database is reopened here because the menu
        // may be prepared while it is closed.
        if (!dbManager.isOpen())
            dbManager.open();
        // Each material item shows only when its deliveryMaterial flag is set and the stop is not
        // the first one. The same rule applies to all four items below.
        if (deliveryMaterial.isDeliveryItems() && !first)
            menu.findItem(R.id.menu_delivery_items).setVisible(true);
        else
            menu.findItem(R.id.menu_delivery_items).setVisible(false);
        if (deliveryMaterial.isDeliveryReversa() && !first)
            menu.findItem(R.id.menu_delivery_reversa).setVisible(true);
        else
            menu.findItem(R.id.menu_delivery_reversa).setVisible(false);
        if (deliveryMaterial.isDeliveryReturns() && !first)
            menu.findItem(R.id.menu_delivery_returns).setVisible(true);
        else
            menu.findItem(R.id.menu_delivery_returns).setVisible(false);
        if (deliveryMaterial.isDeliveryDefective() && !first)
            menu.findItem(R.id.menu_delivery_defective).setVisible(true);
        else
            menu.findItem(R.id.menu_delivery_defective).setVisible(false);

        return true;
    }


    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_load_expeditionrequests, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs with whatever clickedView holds, normally null, so it only checks that the token is
        // still valid; the menu action below does not wait for it.
        checkToken();
        switch (item.getItemId()) {
            case R.id.menu_delivery_items:
                // The material screen opens only once the stop has been entered or on the last
                // stop. Otherwise it shows the arrival message.
                if (stop.getEntryStop() || last) {
                    Intent intent = new Intent(StopInfoConferenteActivity.this, StopInfoMaterialActivity.class);
                    intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                    // The type of stock view is 1 for items, 2 for reverse, 3 for returns and 4
                    // for defective, in the order of the four menu cases.
                    intent.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 1);
                    intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                    startActivity(intent);

                } else
                    displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
                break;
            case R.id.menu_delivery_reversa:
                if (stop.getEntryStop() || last) {
                    Intent i = new Intent(StopInfoConferenteActivity.this, StopInfoMaterialActivity.class);
                    i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                    i.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 2);
                    i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                    startActivity(i);
                } else
                    displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
                break;
            case R.id.menu_delivery_returns:
                if (stop.getEntryStop() || last) {
                    Intent intent = new Intent(StopInfoConferenteActivity.this, StopInfoMaterialActivity.class);
                    intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                    intent.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 3);
                    intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                    startActivity(intent);
                } else
                    displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
                break;
            case R.id.menu_delivery_defective:
                if (stop.getEntryStop() || last) {
                    Intent i = new Intent(StopInfoConferenteActivity.this, StopInfoMaterialActivity.class);
                    i.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                    i.putExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 4);
                    i.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                    startActivity(i);
                } else
                    displayErrorMessage(R.string.attention, R.string.arrivalStopMessage, false);
                break;
            // Starts the full refresh chain again, but only when online.
            case R.id.menu_load_expeditionrequests:
                if (!OSManager.isConnected(getApplicationContext())) {
                    Log.v(TAG, "The device does not have network connection.");
                    displayErrorMessage(R.string.attention, R.string.no_connection, false);
                } else
                    reportAcoes();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
        // When the database is already open it is closed and opened again, so the queries after a
        // child screen run on a freshly opened connection.
        if (!dbManager.isOpen())
            dbManager.open();
        else {
            dbManager.close();
            dbManager.open();
        }
        switch (mRequestCode) {
            case DELIVERY_ACTIVITY:

                // After the delivery screen, the refresh runs only with a network connection;
                // otherwise an error dialog is shown.
                if (!OSManager.isConnected(getApplicationContext())) { //no network connection
                    Log.v(TAG, "The device does not have network connection.");
                    displayErrorMessage(R.string.attention, R.string.no_connection, false);
                } else {
                    reportAcoes();
                }
                break;
            case REVERSE_ACTIVITY:
                reportAcoes();
                break;
            // Back from the location settings, the GPS check runs again: it either starts updates
            // or prompts once more.
            case GPS_ACTIVITY:
                checkGPS();
                break;
        }


    }

    /**
     * Tracks which reverse report is in flight: "reversabv", then "carkit", then back to "".
     * onReportReverseTaskResult uses it to pick the next step.
     */
    private String reverseType = "";
    /**
     * Material counts for the checking role, set in updateInfo. They decide whether
     * receiveMaterialButton shows and fill the middle-stop panel.
     */
    private int nrReversa = 0;
    private int nrDefeitos = 0;
    private int nrDevolucoes = 0;
    /**
     * Material and activity flags for this stop. They control the menu items,
     * receiveMaterialButton, and whether departure first asks the server if the stop may close.
     */
    private DeliveryMaterial deliveryMaterial;

    /**
     * First step of the refresh chain. When offline it returns before showing the progress dialog,
     * so no dialog is left hanging.
     */
    public void reportAcoes() {
        //show error if there is no connection
        if (!OSManager.isConnected(this.getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }
        // This one dialog stays up through all five chained tasks. It is dismissed by the last
        // result or by the first failure.
        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.stop_info_title),
                getResources().getText(R.string.stop_info_message));

        if (!dbManager.isOpen()) {
            dbManager.open();
        }
        // Sends the transport's salesupID and the stop's location id. The result comes back
        // through onReportAcoesTaskResult.
        new ReportAcoesTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getSalesupID()), String.valueOf(stop.getLocalizacaoID()));
    }

    public void onReportAcoesTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        // Type 1 is failure. The chain stops and the error dialog is shown with its finish flag
        // set to true.
        if (result.getType() == 1) {
            if (progressDialog != null)
                progressDialog.dismiss();
            displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
        } else {
            if (!OSManager.isConnected(this.getApplicationContext())) {
                Log.v(TAG, "The device does not have network connection.");
                if (progressDialog != null)
                    progressDialog.dismiss();
                displayErrorMessage(R.string.attention, R.string.no_connection, false);
                return;
            }
            // Set before starting the task, so that onReportReverseTaskResult knows this reply
            // belongs to the first reverse step.
            reverseType = "reversabv";
            new ReportReversaTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getTransCarID()), reverseType, "");
        }
    }

    /**
     * Handles both reverse steps by looking at reverseType. For example, "reversabv" succeeds →
     * the carkit report starts; "carkit" succeeds → reverseType is reset and reportStops runs. Any
     * other value is ignored.
     */
    public void onReportReverseTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        if (reverseType.equalsIgnoreCase("reversabv")) {
            if (result.getType() == 1) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
            } else {
                if (!OSManager.isConnected(this.getApplicationContext())) {
                    Log.v(TAG, "The device does not have network connection.");
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    displayErrorMessage(R.string.attention, R.string.no_connection, false);
                    return;
                }
                // The carkit report also sends the transport's salesupID as its third argument;
                // the first step sent an empty string there.
                reverseType = "carkit";
                new ReportReversaTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getTransCarID()), reverseType, String.valueOf(transport.getSalesupID()));
            }
        } else if (reverseType.equalsIgnoreCase("carkit")) {
            if (result.getType() == 1) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
            } else {

                // Reset so that a late reply for this chain does not match either branch.
                reverseType = "";
                reportStops();
            }
        }
    }

    public void reportStops() {
        if (!OSManager.isConnected(this.getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            if (progressDialog != null)
                progressDialog.dismiss();
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }
        // Reports the stops of the transport. The result goes to onReportStopsTaskResult, which
        // continues to the material report on success.
        new ReportStopsTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getSalesupID()));
    }

    public void onReportStopsTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        if (result.getType() == 1) {
            if (progressDialog != null)
                progressDialog.dismiss();
            displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
        } else {
            reportMaterialEntregaConferente();
        }
    }

    /**
     * The driver id is the configured value when positive, otherwise the one stored in the
     * database. For example, config 0 and database 7 give 7. If anything throws, the configured
     * value is used as is.
     */
    public void reportMaterialEntregaConferente() {
        int driverID=0;
        try{
            driverID= configs.getDriverID();
            if(driverID<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }
        if (!OSManager.isConnected(this.getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            if (progressDialog != null)
                progressDialog.dismiss();
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }

        // Last request of the refresh chain. Its result dismisses the shared progress dialog.
        new ReportMaterialReceberBaseVolanteTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID));
    }

    public void onReportMaterialReceberBaseVolanteTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        // Dismissed before the branch, because this ends the chain whether it succeeds or fails.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (result.getType() == 1) {
            displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, true);
        } else {
            // Only after every report has succeeded is the screen redrawn from the newly stored
            // data.
            updateInfo();
        }
    }

    /**
     * Asks the server whether the stop may be closed. It runs off the UI thread and hands its
     * parsed reply to continueDepartureButtonAction.
     */
    private class VerificaPodeFecharParagemTask extends AsyncTask<String, Void, ErrorMessage> {

        @Override
        protected ErrorMessage doInBackground(String... params) {
            int responseCode;
            String message;

            // Parameters, in order: transport salesupID, warehouse id, then the reverse,
            // defective, returns and items values from deliveryMaterial.
            String request = Utils.normalizeToXML(WebServiceManager.getInstance().verificaPodeFecharParagem(params[0], params[1],params[2],params[3], params[4], params[5]));
            // No reply counts as a failure with code -999 and a fixed connection message.
            if (request == null) {
                Log.e(TAG, "An error occurred getting stops.", null);
                return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
            }

            // The code is the text between the first <Error> and </Error>. For example,
            // "<Error>3</Error><Message>ok</Message>" gives code 3 and message "ok".
            responseCode = Integer.parseInt(request.split("<Error>")[1].split("</Error>")[0]);

            if (request.contains("<Message>")) {
                message = request.split("<Message>")[1].split("</Message>")[0];
            } else
                message = "";

            // A code of 0 or more becomes type 2 (success), and a negative code becomes type 1
            // (failure), keeping the server's code and message.
            if (responseCode >= 0)
                return new ErrorMessage(2, responseCode, message);
            else
                return new ErrorMessage(1, responseCode, message);
        }

        @Override
        protected void onPostExecute(ErrorMessage result) {
            // Runs on the UI thread, so the callback can touch views and dialogs.
            continueDepartureButtonAction(result);
        }

    }

    /**
     * Tells the server that a delivery or collection is starting, with the same reply parsing as
     * the task above. The result opens the technicians screen.
     */
    private class IniciaEntregaOuRecolhaTask extends AsyncTask<String, Void, ErrorMessage> {

        @Override
        protected ErrorMessage doInBackground(String... params) {
            int responseCode;
            String message;

            // Parameters: the role string, the transport's salesupID and the stop's salesupID, as
            // built in onCheckToken.
            String request = Utils.normalizeToXML(WebServiceManager.getInstance().iniciaEntregaOuRecolha(params[0], params[1], params[2]));
            if (request == null) {
                Log.e(TAG, "An error occurred getting stops.", null);
                return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
            }

            responseCode = Integer.parseInt(request.split("<Error>")[1].split("</Error>")[0]);

            if (request.contains("<Message>")) {
                message = request.split("<Message>")[1].split("</Message>")[0];
            } else
                message = "";

            if (responseCode >= 0)
                return new ErrorMessage(2, responseCode, message);
            else
                return new ErrorMessage(1, responseCode, message);
        }

        @Override
        protected void onPostExecute(ErrorMessage result) {
            onIniciaEntregaOuRecolhaTask(result);
        }

    }

    /**
     * Reloads all lists, counts and the stop from the database, then sets every view's text and
     * visibility. Any failure while loading logs the error and closes the screen.
     */
    private void updateInfo() {
        if (!dbManager.isOpen())
            dbManager.open();
        try {
            int salesupID = 0;

            acoes = dbManager.getActions(salesupID);

            reversebv = dbManager.getReverse(salesupID, true);
            devbv = dbManager.getReturns(salesupID, true);
            defbv = dbManager.getDefects(salesupID, true);
            carkitsND = dbManager.getCarkitND();
            carkitsNDLn = dbManager.getCarkitNDLn();
            carkits = new ArrayList<GroupReverse>();


            // One count per material kind, keyed by the type strings REVERSA, DEFEITO and
            // DEVOLUCAO.
            nrReversa=dbManager.getDistinctTecMaterialEntregarConferente("REVERSA");
            nrDefeitos=dbManager.getDistinctTecMaterialEntregarConferente("DEFEITO");
            nrDevolucoes=dbManager.getDistinctTecMaterialEntregarConferente("DEVOLUCAO");


            ArrayList<Stops> tosearchIn = new ArrayList<Stops>();
            // Stops are first looked up for the configured driver. When none are found, the
            // transport's own stops are used instead.
            tosearchIn=dbManager.getStopsConferente(salesupID, configs.getDriverID());
            if(tosearchIn.size()==0){
               tosearchIn=dbManager.getStops(transport.getSalesupID());
            }
            // Replaces the stop with the reloaded one that has the same salesupID. If several
            // match, the last one wins; if none match, the old object is kept.
            for (int i = 0; i < tosearchIn.size(); i++)
            {
                if (tosearchIn.get(i).getSalesupID() == stop.getSalesupID())
                    stop = tosearchIn.get(i);
            }
            // Read by the reloaded stop's dbID, which a stops reload renews.
            deliveryMaterial = dbManager.getDeliveryMaterialInfoStop(stop.getDbID());
        } catch (Exception e1) {
            // Any error while loading, including a null list, closes the screen, because the view
            // code below would have nothing to show.
            Log.e(TAG, "Error updating actions list", e1);
            finish();
            return;
        }

        arrivalButton.setText(R.string.start_delivery);
        departureButton.setText(R.string.close_stop);

        // Receiving is offered when any of the three counts is positive and no material activity
        // is pending. For example, nrReversa 2 with haveActivity false shows the button.
        if ( (nrReversa>0 || nrDefeitos>0 || nrDevolucoes>0) && !deliveryMaterial.haveActivity()) {
            receiveMaterialButton.setVisibility(View.VISIBLE);
        }
        else{
            receiveMaterialButton.setVisibility(View.GONE);
        }


        // Turns the non-delivered carkits into one synthetic group. The header uses id -1, NumMat
        // is the number of item lines, and Qtd is the sum of their quantities.
        if (carkitsND.size() > 0)
		{
			Reversa r = new Reversa();
			r.setDbID(-1);
			r.setNumMat(carkitsNDLn.size());
			r.setTecID(-1);
			r.setTecCode(getString(R.string.carkits_non_deliveries));
			r.setTecName(getString(R.string.carkits_non_deliveries));

			// Quantities are summed over the item lines, not the requests. For example, lines with
			// 2 and 3 give Qtd 5.
			int total=0;
			for (int i = 0; i < carkitsNDLn.size(); i++) {
				total+=carkitsNDLn.get(i).getQtd();
			}
			r.setQtd(total);
			ArrayList<ReversaLn> rlns = new ArrayList<ReversaLn>();
			// One line per request, labelled "customer code - customer name", keeping its
			// inventory and technician ids.
			for (int i = 0; i < carkitsND.size(); i++) {
				ReversaLn rl = new ReversaLn(carkitsND.get(i).getDbID(), -1, carkitsND.get(i).getCustomerCode() + " - " + carkitsND.get(i).getCustomerName(),
						carkitsND.get(i).getCode(), carkitsND.get(i).getInventarioID(), carkitsND.get(i).getTecID());
				rlns.add(rl);
			}
			carkits.add(new GroupReverse(r,rlns));
		}

        locationView.setText(stop.getLocalizacao());
        // Each optional detail below is hidden when it is null or empty, and otherwise shown with
        // its label.
        if (stop.getAddress() == null || stop.getAddress().length() == 0) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setText(getString(R.string.address_only) + ": " + stop.getAddress());
        }

        if ((stop.getCity() == null || stop.getCity().length() == 0) &&
                (stop.getPostalCode() == null || stop.getPostalCode().length() == 0)) {
            cityView.setVisibility(View.GONE);
        }
        else {
            cityView.setText(stop.getCity() + " " + stop.getPostalCode());
        }
        if (stop.getNif() == null || stop.getNif().length() == 0) {
            nifView.setVisibility(View.GONE);
        } else {
            nifView.setText(getString(R.string.nif) + ": " + stop.getNif());
        }
        if (stop.getGpsLat() == null || stop.getGpsLat().length() == 0) {
            gpsLatView.setVisibility(View.GONE);
        } else {
            gpsLatView.setText(getString(R.string.latitude) + ": " + stop.getGpsLat());
        }
        if (stop.getGpsLog() == null || stop.getGpsLog().length() == 0) {
            gpsLogView.setVisibility(View.GONE);
        } else {
            gpsLogView.setText(getString(R.string.longitude) + ": " + stop.getGpsLog());
        }
        // The whole GPS block is hidden only when both coordinates are missing. The single rows
        // are hidden above.
        if ((stop.getGpsLat() == null || stop.getGpsLat().length() == 0) &&
                (stop.getGpsLog() == null || stop.getGpsLog().length() == 0)) {
            findViewById(R.id.gpsView).setVisibility(View.GONE);
        }
        if (stop.getPhone() == null || stop.getPhone().length() == 0) {
            phoneView.setVisibility(View.GONE);
            findViewById(R.id.phoneImg).setVisibility(View.GONE);
        } else {
            phoneView.setText(getString(R.string.phone) + ": " + stop.getPhone());
        }
        if (stop.getEmail() == null || stop.getEmail().length() == 0) {
            emailView.setVisibility(View.GONE);
            findViewById(R.id.emailImg).setVisibility(View.GONE);
        } else {
            emailView.setText(getString(R.string.email) + ": " + stop.getEmail());
        }
        if (stop.getNotes() == null || stop.getNotes().length() == 0) {
            notesView.setVisibility(View.GONE);
        } else {
            notesView.setText(getString(R.string.notes) + ": " + stop.getNotes());
        }
        // Three layouts: first stop with no panel, middle stop (neither flag) with action counts,
        // and last stop with material-to-return counts.
        if (first) {
            linearLayout2.setVisibility(View.GONE);
            toDeliveryView.setVisibility(View.GONE);
            toCollectView.setVisibility(View.GONE);
            finishTransportButton.setVisibility(View.GONE);
        } else if (!first && !last) {
            // Actions named "Carga" (any case) count as collections, and all others as deliveries.
            // For example, 3 actions with one "Carga" give delivery 2 and collect 1.
            int toDelCount = 0;
            int toColCount = 0;
            for (int i = 0; i < acoes.size(); i++) {
                if (acoes.get(i).getActionName().equalsIgnoreCase("Carga"))
                    toColCount++;
                else
                    toDelCount++;
            }
            // The delivery line shows the stop's item count over the number of delivery actions.
            toDeliveryView.setText(Html.fromHtml(getString(R.string.toDelivery) + " " + stop.getNrItems() + "/" + toDelCount + "<br />" + getString(R.string.toCollect) + " " + toColCount));
            toCollectView.setText(Html.fromHtml(getString(R.string.reverse) + ": " + nrReversa + "<br />" + getString(R.string.returns) + ": " + nrDevolucoes + "<br />" + getString(R.string.defects)+": "+ nrDefeitos));

            if(toDelCount <= 0)
                deliveryButton.setVisibility(View.GONE);
            else
                deliveryButton.setVisibility(View.VISIBLE);

            deliveryToWarehouseButton.setVisibility(View.GONE);

            // Checking is offered once the driver has entered the stop, until it is finished.
            if(!stop.getEntryStop())
                departureButton.setVisibility(View.GONE);
            else if(!stop.getFinishConferente())
                departureButton.setVisibility(View.VISIBLE);
            else
                departureButton.setVisibility(View.GONE);

            finishTransportButton.setVisibility(View.GONE);

        } else {

            // On the last stop each list's lines are counted across all its groups. For example,
            // groups with 2 and 3 lines give 5.
            int toDelCount = 0;
            for (int i = 0; i < reversebv.size(); i++) {
                for (int j = 0; j < reversebv.get(i).getLns().size(); j++) {
                    toDelCount++;
                }
            }
            int toDelReturnsCount = 0;
            for (int i = 0; i < devbv.size(); i++) {
                for (int j = 0; j < devbv.get(i).getLns().size(); j++) {
                    toDelReturnsCount++;
                }
            }
            int toDelDefectsCount = 0;
            for (int i = 0; i < defbv.size(); i++) {
                for (int j = 0; j < defbv.get(i).getLns().size(); j++) {
                    toDelDefectsCount++;
                }
            }
            int toColCount = 0;
            for (int i = 0; i < carkits.size(); i++) {
                for (int j = 0; j < carkits.get(i).getLns().size(); j++) {
                    toColCount++;
                }
            }

            toDeliveryView.setText(Html.fromHtml(getString(R.string.reverse)  + ": " + toDelCount + "<br />" + getString(R.string.returns) + " " + toDelReturnsCount));

            toCollectView.setText(Html.fromHtml( getString(R.string.defects) + ": " +toDelDefectsCount + "<br />" + getString(R.string.carkits_non_deliveries) + " " + toColCount));


            receiveMaterialButton.setVisibility(View.GONE);

            deliveryButton.setVisibility(View.GONE);

            // Finishing the transport is offered only when all four lists are empty. Otherwise the
            // warehouse delivery button is shown instead.
            if ((reversebv.size() <= 0 && devbv.size() <= 0 && defbv.size() <= 0 && carkits.size() <= 0)) {
                deliveryToWarehouseButton.setVisibility(View.GONE);
                finishTransportButton.setVisibility(View.VISIBLE);
            } else {
                deliveryToWarehouseButton.setVisibility(View.VISIBLE);
                finishTransportButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Opens a map app through a geo: URI. Coordinates are used when both are present; otherwise
     * the address parts are used as a search query.
     */
    public void displayRoute() {
        if (stop.getGpsLat() == null || stop.getGpsLog() == null) {
            if (stop.getAddress() != null || stop.getPostalCode() != null || stop.getCity() != null) {
                // Null parts are skipped. For example, address A, postal code P and city C give
                // "geo:0,0?q=A, P C".
                String toLoad = "geo:0,0?q=" + (stop.getAddress() == null ? "" : stop.getAddress() + ", ") +
                        (stop.getPostalCode() == null ? "" : stop.getPostalCode() + " ") +
                        (stop.getCity() == null ? "" : stop.getCity());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(toLoad));
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.no_location_defined), Toast.LENGTH_LONG).show();
            }
        } else if (stop.getGpsLat().length() > 0 && stop.getGpsLog().length() > 0) {
            // Centres on the point at zoom 17 and also drops a marker there through the q
            // parameter.
            String toLoad = "geo:" + stop.getGpsLat() + "," + stop.getGpsLog() + "?z=17&q=" + stop.getGpsLat() + "," + stop.getGpsLog();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(toLoad));
            startActivity(intent);

        }
    }

    private void makeCall() {
        try {
            // ACTION_CALL dials at once instead of opening the dialer. Any exception, such as a
            // missing call permission, is only logged.
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:" + stop.getPhone()));
            startActivity(in);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred performing the call.", e);
        }
    }

    private void sendMail() {
        try {
            Intent in = new Intent(Intent.ACTION_SENDTO);
            in.setData(Uri.parse("mailto:" + stop.getEmail()));
            // A chooser lets the user pick the mail app. If no app can handle it, the exception is
            // only logged.
            startActivity(Intent.createChooser(in, getString(R.string.chooserTitle)));
        } catch (Exception e) {
            Log.e(TAG, "An error occurred opening the email client.", e);
        }
    }

    /**
     * Error dialog with a chosen button label. When finish is true, the flag is handed to
     * ErrorDialogFragment with the dialog.
     */
    private void displayErrorMessage(int titleResourceID, int messageResourceID, int buttonID, boolean finish) {
        DialogFragment newFragment = ErrorDialogFragment.newInstance(titleResourceID,
                messageResourceID, buttonID, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }

    private void displayErrorMessage(int titleResourceID, String message, int buttonID, boolean finish) {
        DialogFragment newFragment = ErrorDialogFragment.newInstance(titleResourceID,
                message, buttonID, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Yes/no dialog whose buttons act according to type. Types with no case simply close the
     * dialog.
     */
    private void createDialog(int title, int message, final int type, int yes, int no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (type) {
                    case ENABLE_GPS:
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The settings screen is started for a result, so onActivityResult runs
                        // checkGPS again on return.
                        startActivityForResult(callGPSSettingIntent, GPS_ACTIVITY);
                        break;
                    case REOPEN_TRANSPORT:
                        // The flag is set before reabrirEntrega, so its success opens the
                        // expedition requests screen instead of refreshing.
                        exitStopConferente = true;
                        reabrirEntrega();
                        break;
                    case REOPEN_STOP_AND_CONFERENTE:
                        exitStopConferente = true;
                        // reopenTransport chains into reabrirEntrega when it succeeds, and the
                        // flag set here carries through to that step.
                        reopenTransport();
                        break;
                    case EXIT_MEETING_POINT:
                        exitStop();
                        break;
                    case EXIT_MEETING_POINT_NON_DELIVERY:
                        exitStop();
                        break;
                    case FINISH_TRANSPORT_LASTSTOP:
                        // Confirms the last stop and reports arrival at the warehouse with the
                        // current coordinates.
                        IniciaChegadaAoArmazem(String.valueOf(stop.getLocalizacaoID()));
                        break;
                }
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case ENABLE_GPS:
                        dialog.dismiss();
                        // Declining reruns checkGPS, which shows this prompt again for as long as
                        // GPS stays off.
                        checkGPS();
                        break;
                    case EXIT_MEETING_POINT:
                        dialog.dismiss();
                        break;
                    case EXIT_MEETING_POINT_NON_DELIVERY:
                        // The task's result arrives after this handler returns, so it already sees
                        // the flag set on the next line.
                        reabrirEntrega();
                        exitStopConferente = true;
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
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog built with a message string. Only the finish, exit and last-stop types have
     * actions here.
     */
    private void createDialog(int title, String message, final int type, int yes, int no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (type) {

                    case FINISH_TRANSPORT:
                        // Reports the non-delivered carkits. If the stop was entered and is
                        // flagged as last, the warehouse question is asked on top of it.
                        carkitsNaoEntregues();
                        if(stop.getEntryStop() && P_last)
                            createDialog(R.string.attention, R.string.finish_transport_laststop, FINISH_TRANSPORT_LASTSTOP, R.string.yes, R.string.no);
                        break;
                    case EXIT_TRANSPORT:
                        if(stop.getEntryStop() && P_last)
                            createDialog(R.string.attention, R.string.finish_transport_laststop, FINISH_TRANSPORT_LASTSTOP, R.string.yes, R.string.no);
                        break;
                    case FINISH_TRANSPORT_LASTSTOP:
                        IniciaChegadaAoArmazem(String.valueOf(stop.getLocalizacaoID()));
                        break;

                }
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case FINISH_TRANSPORT_LASTSTOP:
                        dialog.dismiss();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reports arrival at the warehouse. The result goes to chegadaArmazemTaskResult, which
     * dismisses any progress dialog even though none is shown here.
     */
    public void IniciaChegadaAoArmazem(String localID){
        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }

        // Same driver id fallback as in reportMaterialEntregaConferente: configured value if
        // positive, else the stored one.
        int driverID=0;
        try{
            driverID= configs.getDriverID();
            if(driverID<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }

        // Sends driver, transport car id, transport salesupID, location id and the current
        // coordinates, which are 0,0 when there is no fix.
        new ChegadaArmazemTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID),
                String.valueOf(transport.getTransCarID()),
                String.valueOf(transport.getSalesupID()),
                localID,
                String.valueOf(lat),
                String.valueOf(log));
    }
    /**
     * Error dialogs with an OK button. A true finish flag is handed to ErrorDialogFragment.
     */
    public void displayErrorMessage(int titleResourceID, String message, boolean finish) {
        DialogFragment newFragment = ErrorDialogFragment.newInstance(titleResourceID, message, R.string.ok, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }
    public void displayErrorMessage(int titleResourceID, int messageResourceID, boolean finish) {
        DialogFragment newFragment = ErrorDialogFragment.newInstance(titleResourceID, messageResourceID, R.string.ok, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Logs the current stage of the stop's checking with the server. Success updates the stop and
     * the transport status through registerLogTaskResult.
     */
    public void registerLog(String loginDate, String localizacaoID) {
        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }
        int driverID=0;
        try{
            driverID= configs.getDriverID();
            if(driverID<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }
        String STAGE = "";
        // TR-90 is sent before checking starts and TR-91 after it starts but before it finishes.
        // If both flags are already set, STAGE stays "" and no progress dialog is shown, but the
        // log is still sent.
        if (!stop.getStartConferente()) {
            progressDialog = ProgressDialog.show(this, getResources().getText(R.string.arrival_meeting_point_title),
                    getResources().getText(R.string.arrival_meeting_point_message));
            STAGE = "TR-90";
        } else if (!stop.getFinishConferente()) {
            progressDialog = ProgressDialog.show(this, getResources().getText(R.string.departure_meeting_point_title),
                    getResources().getText(R.string.departure_meeting_point_message));
            STAGE = "TR-91";
        }

        // Argument order: driver, car id, transport id, two "0" values, stage, date, empty string,
        // latitude, longitude, location id, stop id.
        new RegistaLogTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID),
                String.valueOf(transport.getTransCarID()),
                String.valueOf(transport.getSalesupID()), "0", "0",
                STAGE, loginDate, "", String.valueOf(lat), String.valueOf(log),
                localizacaoID, String.valueOf(stop.getSalesupID()));
    }

    /**
     * Handles logs sent by registerLog and exitStop. exitStopConferente tells an exit apart from a
     * stage change.
     */
    public void registerLogTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        if (result.getType() == 1) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Error code -40 shows the server's own message. Other errors show a fixed text picked
            // by the exit flag or the stop's stage.
            if (result.getErrorCode() == -40)
                displayErrorMessage(R.string.attention, result.getMessage(), false);
            else
                if (exitStopConferente) {
                    displayErrorMessage(R.string.attention, R.string.departure_meeting_point_error, false);
                } else {
                    if (!stop.getStartConferente())
                        displayErrorMessage(R.string.attention, R.string.arrival_meeting_point_error, false);
                    else if (!stop.getFinishConferente())
                        displayErrorMessage(R.string.attention, R.string.departure_meeting_point_error, false);
                }
            // The flag is cleared after a failed log, so the next successful log updates the stop
            // instead of closing the screen.
            exitStopConferente = false;
        } else {
            // A successful exit log closes the screen, and the flag is cleared first so that it
            // does not carry over.
            if (exitStopConferente) {
                exitStopConferente = false;
                finish();
            } else {
                try {
                    if (!stop.getStartConferente()) {
                        // The database and the in-memory flag are both updated, so the next
                        // registerLog sends TR-91 instead of TR-90.
                        dbManager.updateStopLog("START_CONFERENTE", stop.getSalesupID());
                        departureButton.setVisibility(View.VISIBLE);
                        stop.setStartConferente(true);
                        // Start sets the transport status to TR.30 and finish sets it to TR.35. Both
                        // go through onMudaEstadoTaskResult().
                        new MudaEstadoTransporteTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getSalesupID()), "TR.30");

                    } else if (!stop.getFinishConferente()) {
                        // After this the stop counts as checked; updateInfo keeps departure hidden
                        // and deliveries are refused.
                        dbManager.updateStopLog("FINISH_CONFERENTE", stop.getSalesupID());
                        departureButton.setVisibility(View.GONE);
                        stop.setFinishConferente(true);
                        new MudaEstadoTransporteTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getSalesupID()), "TR.35");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error updating stop!", e);
                }
                // Redraws right away. This shows the departure button after the start and hides it
                // after the finish.
                updateInfo();
            }
        }
    }

    /**
     * Result of the transport status change from registerLog or the finish button. It dismisses
     * the dialog and, on success, refreshes everything.
     */
    public void onMudaEstadoTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        if (progressDialog != null)
            progressDialog.dismiss();
        if (result.getType() == 1) {
            // Error code -50 shows the server's message. Other failures show the departure error
            // text.
            if (result.getErrorCode() == -50)
                displayErrorMessage(R.string.attention, result.getMessage(), false);
            else
                displayErrorMessage(R.string.attention, R.string.departure_meeting_point_error, false);
        } else {
            try {
                if (!dbManager.isOpen())
                    dbManager.open();

                // Reloads the stored transport to pick up its new status. An empty result throws
                // and is only logged, keeping the old object.
                transport = dbManager.getTransport(transport.getSalesupID(), true).get(0);

            } catch (Exception e) {
                Log.e(TAG, "Error updating stop!", e);
            }
            // The refresh runs even if the reload failed, and it shows its own progress dialog.
            reportAcoes();

        }
    }

    /**
     * When the GPS provider is on, coordinates are fetched; otherwise a prompt offers the location
     * settings. Both paths can lead back here.
     */
    public void checkGPS() {
        if (locationManager != null)
            locationManager = null;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getCoordinates();
        } else {
            createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
        }
    }

    public void getCoordinates() {

        // Removes the previous listener before making a new one, so repeated checks leave only one
        // registered.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                if (location != null) {
                    lat = location.getLatitude();
                    log = location.getLongitude();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // A minimum time and distance of 0 deliver every fix, keeping lat and log as current as
        // possible while the screen is visible.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        try {
            // Seeds the coordinates right away. With no last known fix, the call on null throws
            // and both values fall back to 0.
            lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
            log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
        } catch (Exception e) {
            Log.e(TAG, "Error getting gps coordinates", e);
            lat = 0;
            log = 0;
        }
    }

    /**
     * Marks that the running log or reopen belongs to leaving the stop. It is cleared by the
     * result handlers, and on success it sends them to close or move on instead of refreshing.
     */
    private boolean exitStopConferente = false;

    /**
     * Reopens the stop's delivery for the checking role. The result goes to
     * reabrirEntregaTaskResult, which uses exitStopConferente to choose what follows.
     */
    public void reabrirEntrega() {
        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }
        int driverID =0;
        try{
            driverID=configs.getDriverID();
            if(configs.getDriverID()<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }

        // Local time in day-month-year order with a 24-hour clock. The other server calls in this
        // screen use the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date data = new Date();
        String date = sdf.format(data);

        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.reopen_stop_conferente),
                getResources().getText(R.string.reopen_stop_conferente_message));

        // Sends driver, car id, transport id, time, coordinates and the stop's location id.
        new ReopenStopDeliveryConferenteTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID),
                String.valueOf(transport.getTransCarID()),
                String.valueOf(transport.getSalesupID()), date,
                String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getLocalizacaoID()));
    }


    public void reabrirEntregaTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (progressDialog != null)
            progressDialog.dismiss();

        // A failure clears the exit flag so later logs are handled as normal stage changes, then
        // shows the server's message.
        if (result.getType() == 1) {
            exitStopConferente = false;
            displayErrorMessage(R.string.attention, result.getMessage(), false);

        } else {
            if (!dbManager.isOpen())
                dbManager.open();

            // Without the exit flag the screen refreshes. With it, the flag is cleared and the
            // expedition requests screen opens in CONFERENTE mode.
            if(!exitStopConferente)
                reportAcoes();
            else{
                exitStopConferente = false;
                Intent intent = new Intent(getApplicationContext(), ExpeditionRequestsActivity.class);
                intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
                intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                intent.putExtra("pt.brileza.gestechtransport.FLAG","CONFERENTE");
                startActivity(intent);
            }
        }
    }

    /**
     * Leaves the stop by sending a TR-03 log. On success registerLogTaskResult closes the screen,
     * because the flag is set first.
     */
    public void exitStop() {
        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }

        int driverID=0;
        try{
            driverID= configs.getDriverID();
            if(driverID<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date data = new Date();
        String date = sdf.format(data);

        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.departure_meeting_point_title),
                getResources().getText(R.string.departure_meeting_point_message));

        // Must be set before the task starts, because the result handler reads it to decide
        // between closing and updating the stop.
        exitStopConferente=true;

        new RegistaLogTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID),
                String.valueOf(transport.getTransCarID()),
                String.valueOf(transport.getSalesupID()), "0", "0",
                "TR-03", date, "",
                String.valueOf(lat), String.valueOf(log),
                String.valueOf(stop.getLocalizacaoID()), String.valueOf(stop.getSalesupID()));
    }

    /**
     * Reopens the stop on the server for the checking role. Success continues in
     * reopenStopTaskResult with reabrirEntrega.
     */
    public void reopenTransport() {

        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }

        int driverID=0;
        try{
            driverID= configs.getDriverID();
            if(driverID<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date data = new Date();
        String date = sdf.format(data);

        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.reopen_stop),
                getResources().getText(R.string.reopen_stop_dialog_text));

        // Like reabrirEntrega, but it also sends the stop's salesupID and the role string
        // "CONFERENTE".
        new ReopenStopTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID),
                String.valueOf(transport.getTransCarID()),
                String.valueOf(transport.getSalesupID()), date,
                String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getLocalizacaoID()), String.valueOf(stop.getSalesupID()), "CONFERENTE");

    }


    public void reopenStopTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (progressDialog != null)
            progressDialog.dismiss();

        // On failure only the server's message is shown; the delivery reopen is not attempted.
        if (result.getType() == 1) {
            displayErrorMessage(R.string.attention, result.getMessage(), false);
        } else {
            if (!dbManager.isOpen())
                dbManager.open();
            try {
                ArrayList<Transport> temp = dbManager.getTransport(transport.getSalesupID(), true);
                // If the transport is no longer stored, the screen is closed. finish() only
                // schedules the close, so reabrirEntrega below still runs.
                if (temp != null && temp.size() > 0)
                    transport = temp.get(0);
                else {
                    //fecha-se a activity atual
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "An error occurred getting transport.", e);
                finish();
            }
            reabrirEntrega();
        }
    }

    /**
     * Reports the non-delivered carkits before finishing. The driver id is resolved before the
     * connectivity check, and the result goes to carkitsNaoEntreguesTaskResult.
     */
    public void carkitsNaoEntregues() {
        int driverID=0;
        try{
            driverID= configs.getDriverID();
            if(driverID<=0)
                driverID=dbManager.getDriverID();
            else
                driverID=configs.getDriverID();
        }catch(Exception e){
            driverID=configs.getDriverID();
        }
        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }

        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.carkits_non_deliveries),
                getResources().getText(R.string.carkits_non_deliveries_text));


        // Sends driver, transport id, car id, coordinates and the stop's salesupID.
        new CarkitsNaoEntreguesTask(StopInfoConferenteActivity.this).execute(String.valueOf(driverID),
                String.valueOf(transport.getSalesupID()), String.valueOf(transport.getTransCarID()),
                String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getSalesupID()));
    }

    public void carkitsNaoEntreguesTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (progressDialog != null)
            progressDialog.dismiss();

        // On failure the error dialog is created with its finish flag set to true.
        if (result.getType() == 1) {
            displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, true);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date data = new Date();
            String date = sdf.format(data);

            // On success a stage log follows with the current time, TR-90 or TR-91 depending on
            // the stop's flags.
            registerLog(date, String.valueOf(stop.getLocalizacaoID()));
        }
    }

    public void chegadaArmazemTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        if (progressDialog != null)
            progressDialog.dismiss();

        // Even on failure the transport is re-read, so its stored state is current when the server
        // message is shown.
        if (result.getType() == 1) {
            if (!dbManager.isOpen())
                dbManager.open();
            try {
                ArrayList<Transport> temp = dbManager.getTransport(transport.getSalesupID(), true);
                if (temp.size() > 0)
                    transport = temp.get(0);
            } catch (Exception e) {
            }
            displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
        } else {
            if (!dbManager.isOpen())
                dbManager.open();
            try {
                // Marks the warehouse arrival both in the database and in memory, then reloads the
                // transport. Errors here are ignored and the previous transport is kept.
                dbManager.updateTransportLog("BACK_WAREHOUSE", transport.getSalesupID());
                transport.setEntryWarehouse(true);
                ArrayList<Transport> temp = dbManager.getTransport(transport.getSalesupID(), true);
                if (temp.size() > 0)
                    transport = temp.get(0);
            } catch (Exception e) {
            }
            // If the reloaded status is one of the listed codes, a toast says the transport is
            // finished and the screen closes.
            if (transport.getStatusCode().trim().equalsIgnoreCase("TR.45")
                    || transport.getStatusCode().trim().equalsIgnoreCase("TR.50")
                    || transport.getStatusCode().trim().equalsIgnoreCase("TR.51")
                    || transport.getStatusCode().trim().equalsIgnoreCase("TR.52")
                    || transport.getStatusCode().trim().equalsIgnoreCase("TR.53")
                    || transport.getStatusCode().trim().equalsIgnoreCase("TR.90")
                    || transport.getStatusCode().trim().equalsIgnoreCase("TR.99")
                ) {
                Toast.makeText(getApplicationContext(), R.string.transport_is_finished, Toast.LENGTH_LONG).show();
                finish();
                finish();
            }
        }
    }

    /**
     * Checks that the device token is still valid. Offline, an error appears only when a press is
     * waiting, and that press is dropped.
     */
    private void checkToken() {
        if (!OSManager.isConnected(getApplicationContext())) {
            if (clickedView != null) {
                Log.v(TAG, "The device does not have network connection.");
                displayErrorMessage(R.string.attention, R.string.no_connection, false);
                clickedView = null;
            }
        } else {
            if (clickedView != null) {
                // The waiting dialog is shown only for button presses. Background checks from
                // onCreate and the menu run silently.
                progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait),
                        getResources().getText(R.string.checking_device));
            }
            new CheckTokenTask(this).execute();
        }
    }

    /**
     * Acts on the token check. Type 2 with code 0 blocks the app, any other type 2 runs the
     * waiting button action, and the remaining results show errors.
     */
    public void onCheckToken(ErrorMessage result) {
        if (clickedView != null && progressDialog != null)
            progressDialog.dismiss();

        if (result.getType() == 2) {
            if (result.getErrorCode() == 0) {
                // The dialog cannot be cancelled. OK closes this screen and, on API 16 and later,
                // every activity below it in the task.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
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
            } else {

                if (clickedView != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    Date data = new Date();
                    String date = sdf.format(data);

                    // The stored view's id picks the action, so each button here must keep its id
                    // in the layout.
                    switch (clickedView.getId()) {
                        case R.id.sairParagemButton:
                            createDialog(R.string.departure_meeting_point_title,
                                    R.string.departure_meeting_point_conferente, EXIT_MEETING_POINT, R.string.yes, R.string.no);
                            break;
                        case R.id.receiveMaterialButton:
                            // No progress dialog is shown here, although
                            // onIniciaEntregaOuRecolhaTask dismisses any open one.
                            new IniciaEntregaOuRecolhaTask().execute(new String[]{"CONFERENTE", String.valueOf(transport.getSalesupID()),
                                    String.valueOf(stop.getSalesupID())});
                            break;
                        case R.id.gpsView:
                            displayRoute();
                            break;
                        case R.id.emailImg:
                            sendMail();
                            break;
                        case R.id.phoneImg:
                            makeCall();
                            break;

                        case R.id.arrivalButton:

                            // Sends the current stage log. registerLog picks TR-90 or TR-91 from
                            // the stop's flags.
                            registerLog(date, String.valueOf(stop.getLocalizacaoID()));

                            break;
                        case R.id.departureButton:

                            // With pending material activity, the server is asked first whether
                            // the stop may close, and the log follows only on success. Without it,
                            // the log is sent at once.
                            if(deliveryMaterial.haveActivity()){
                                progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait),
                                        getResources().getText(R.string.dialog_wait));

                                new VerificaPodeFecharParagemTask().execute(String.valueOf(transport.getSalesupID()),
                                                                            String.valueOf(deliveryMaterial.getArmazemID()),
                                                                            String.valueOf(deliveryMaterial.getDeliveryReversa()),
                                                                            String.valueOf(deliveryMaterial.getDeliveryDefective()),
                                                                            String.valueOf(deliveryMaterial.getDeliveryReturns()),
                                                                            String.valueOf(deliveryMaterial.getDeliveryItems()));
                            }
                            else{
                                registerLog(date, String.valueOf(stop.getLocalizacaoID()));
                            }

                            break;

                        case R.id.finishTransportButton:
                            // Sets the transport status to TR.90. The result returns through
                            // onMudaEstadoTaskResult, which refreshes the screen.
                            progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait),
                                    getResources().getText(R.string.finish_stop_conferente));
                            new MudaEstadoTransporteTask(StopInfoConferenteActivity.this).execute(String.valueOf(transport.getSalesupID()), "TR.90");
                            break;

                        case R.id.deliveryButton:
                            // Delivery requires that the stop was entered and its checking not yet finished.
                            if (!stop.getEntryStop())
                                Toast.makeText(this, getString(R.string.arrivalStopMessage), Toast.LENGTH_LONG).show();
                            else if(stop.getFinishConferente()){
                                displayErrorMessage(R.string.attention, R.string.conferente_not_possible_reopen_stop, false);
                            }
                            else {
                                Intent intent = new Intent(StopInfoConferenteActivity.this, ExpeditionRequestsActivity.class);
                                intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                                intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
                                intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                                intent.putExtra("pt.brileza.gestechtransport.FLAG","CONFERENTE");
                                startActivity(intent);
                            }
                            break;

                        case R.id.deliveryToWarehouseButton:
                            // Opens the warehouse arrival screen with the stop, the transport and
                            // the operator name.
                            Intent intent = new Intent(StopInfoConferenteActivity.this, ArrivalBVActivity.class);
                            intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
                            intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
                            intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
                            startActivity(intent);
                            break;
                    }

                }
            }
        } else if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {
            // Error code -10 with a message shows it in a dialog that cannot be cancelled and
            // closes the screens like a rejected token.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        } else {
            // All other failures go to GlobalMessages, using the server's text when present and a
            // fixed text otherwise.
            if (result.getMessage().length() > 0)
                GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
            else
                GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
        }
        // Cleared so that a later check from onCreate or the menu does not repeat this press.
        clickedView = null;
    }

    /**
     * Receives the reply about closing the stop. It needs both a non-failure type and a
     * non-negative code before the stage log is sent.
     */
    private void continueDepartureButtonAction(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);
        if (progressDialog != null)
            progressDialog.dismiss();

        if (result.getType() == 1 || result.getErrorCode() < 0) {
            displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
        }
        else {//tudo ok
            // The time of the log is taken here, after the server's answer, not when the button
            // was pressed.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date data = new Date();
            String date = sdf.format(data);

            registerLog(date, String.valueOf(stop.getLocalizacaoID()));


        }
    }

    /**
     * On success it opens the technicians delivery screen in place of this one, passing the stop,
     * the transport and the operator name.
     */
    private void onIniciaEntregaOuRecolhaTask(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (progressDialog != null)
            progressDialog.dismiss();

        // On failure the screen stays open and only the server's message is shown.
        if (result.getType() == 1) {
            displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
        } else {

            Intent intent = new Intent(StopInfoConferenteActivity.this, EntregaConferenteTecnicosActivity.class);

            intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Stops", stop);
            intent.putExtra("pt.brileza.gestechtransport.datatypes.transports.Transport", transport);
            intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", opName);
            startActivity(intent);
        }
    }




}
