/*
 * Shows the stock lines of one category, chosen by the EXTRA_TYPE_STOCK_VIEW intent extra, and
 * opens the serials screen for a tapped line. On each resume, loadStock starts
 * ReportStockConferenteAsyncTask. Its callback, onLoadStocksTaskResult, calls updateStock, which
 * reads every line from the local database and filters them into stockFiltrado, the list the
 * adapter reads. A row tap stores the view in v and re-checks the device token; onCheckToken then
 * takes the row's Stocks tag into tempLine and runs callSerialsTask, whose result starts
 * SerialsActivity. GPS helpers keep the latest coordinates in lat and log.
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
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportSerialsConferenteTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportStockConferenteAsyncTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.datatypes.transports.Stocks;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * This activity shows the stock lines of the selected type.
 *
 */
public class StocksActivity extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "StocksActivity";

    /**
     * Dialog type passed to createDialog; with it, the positive button opens the system location
     * settings and the negative button runs checkGPS again.
     */
    private final static int ENABLE_GPS = 11;
    /**
     * Request code for the location settings screen; onActivityResult reruns checkGPS when it
     * returns.
     */
    private final static int GPS_ACTIVITY = 99;
    /**
     * Request code for SerialsActivity; when it returns, onActivityResult calls updateStock to
     * rebuild the list from the local database.
     */
    public static final int SERIALS_ACTIVITY = 12;

    private TextView header1View;
    private TextView noMaterialView;
    private ListView stopsList;
    private TextView amountView;
    private String opName;
    /**
     * One of DEVOLUCOES, DIVERGENCIAS, DEFEITOS, AENTREGAR or REVERSA; it picks both the filter in
     * updateStock and the quantity the adapter shows. Any other value matches no case, so the list
     * stays empty and the "no material" text is shown.
     */
    private String typeToView;

    /**
     * Shared by the token check, the stock load and the serials report; each task's callback
     * dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    private VendorConfigurations configs;

    /**
     * View from the latest click, kept until onCheckToken runs after the asynchronous token check.
     * When it is non-null, a user action is pending and a progress dialog is shown.
     */
    private View v;

    private DatabaseManager dbManager;

    private StopsListAdapter mAdapter;
    /**
     * Every line read from the local database; updateStock replaces it on each call.
     */
    private ArrayList<Stocks> stocks = new ArrayList<Stocks>();
    private ArrayList<Serials> serials;
    /**
     * Line picked by the last row tap; callSerialsTask and onReportSerialsTaskResult read its IDs
     * and names.
     */
    private Stocks tempLine;
    /**
     * Only the lines with a positive quantity in the chosen category. The adapter reads this field
     * directly, so after it is reassigned updateStock also sets a new adapter.
     */
    private ArrayList<Stocks> stockFiltrado = new ArrayList<Stocks>();

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Latest coordinates; set to 0 when no last known GPS location can be read.
     */
    private double lat, log;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocks);

        header1View = (TextView) findViewById(R.id.operatorNameView);
        amountView = (TextView) findViewById(R.id.amountView);
        noMaterialView = (TextView) findViewById(R.id.noMaterialView);
        stopsList = (ListView) findViewById(R.id.transportsList);

        // The operator name goes to the header; the stock type is read once and never changes
        // while the activity lives.
        opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
        typeToView = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW");

        // Opened here for onCreate. onPause closes it, so onResume and the task callbacks reopen
        // it when needed.
        dbManager = DatabaseManager.getInstance();
        dbManager.open();

        configs = VendorConfigurations.getInstance();

        header1View.setText(opName);

        // Without a network connection an error is shown but the activity stays open. v is still
        // null here, so checkToken shows no progress dialog.
        if (!(OSManager.isConnected(getApplicationContext()))) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
        } else {
            checkToken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closed the database, so it must be reopened before loadStock and later callbacks
        // use it.
        if (!dbManager.isOpen()) {
            dbManager.open();
        }
        // Runs on every return to the foreground, including the first start. Android delivers
        // onActivityResult before onResume, so after SerialsActivity returns, updateStock runs on
        // local data first and then a fresh load starts.
        loadStock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the reopen in onResume; async callbacks that arrive while paused reopen it
        // themselves.
        dbManager.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener exists only after getCoordinates has run, so both references are checked
        // before updates are removed.
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
        Log.v(TAG, "--- ON DESTROY ---");
    }

    @Override
    public void onClick(View view) {
        // Row views register this activity as their click listener. Keeping the view lets
        // onCheckToken act on the click once the token check finishes.
        v = view;
        checkToken();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        // Every menu selection triggers a token check. v is not set here, so no progress dialog
        // appears and onCheckToken has no click to handle.
        checkToken();

        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        if(mRequestCode == SERIALS_ACTIVITY)
            updateStock();
        else if(mRequestCode == GPS_ACTIVITY)
            checkGPS();
    }

    private void updateStock(){
        if (!dbManager.isOpen()) { //just in case
            dbManager.open();
        }
        // Both lists are rebuilt from scratch, so repeated calls never add the same line twice.
        stocks = new ArrayList<Stocks>();
        stockFiltrado = new ArrayList<Stocks>();

        try {
            // If the read fails the activity is finished; stocks stays as the empty list made
            // above, so the filter yields no rows.
            stocks = dbManager.getConferenteStock(0);
        } catch (Exception e) {
            Log.e(TAG, "Error updating transports list", e);
            finish();
        }

        // Each case sets the column header and keeps only lines whose quantity in that category is
        // strictly positive. For example, with DEFEITOS a line with defeitos 2.0 is kept and one
        // with 0.0 is dropped.
        switch(typeToView){
            case "DEVOLUCOES":
                amountView.setText(R.string.devolucoes);
                for(int i=0; i<stocks.size(); i++)
                    if(stocks.get(i).getDevolucoes() > 0.0)
                        stockFiltrado.add(stocks.get(i));
                break;
            case "DIVERGENCIAS":
                amountView.setText(R.string.divergencia);
                for(int i=0; i<stocks.size(); i++)
                    if(stocks.get(i).getDivergencias() > 0.0)
                        stockFiltrado.add(stocks.get(i));
                break;
            case "DEFEITOS":
                amountView.setText(R.string.defeitos);
                for(int i=0; i<stocks.size(); i++)
                    if(stocks.get(i).getDefeitos() > 0.0)
                        stockFiltrado.add(stocks.get(i));
                break;
            case "AENTREGAR":
                amountView.setText(R.string.aentregar);
                for(int i=0; i<stocks.size(); i++)
                    if(stocks.get(i).getAentregar() > 0.0)
                        stockFiltrado.add(stocks.get(i));
                break;
            case "REVERSA":
                amountView.setText(R.string.reversa);
                for(int i=0; i<stocks.size(); i++)
                    if(stocks.get(i).getReversa() > 0.0)
                        stockFiltrado.add(stocks.get(i));
                break;
        }

        // A new adapter is bound so the ListView reads the newly assigned stockFiltrado.
        mAdapter = new StopsListAdapter(this);
        stopsList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The list and the "no material" text are never visible together; an empty filter result
        // shows only the text.
        if(stockFiltrado.size() > 0){
            noMaterialView.setVisibility(View.GONE);
            stopsList.setVisibility(View.VISIBLE);
        } else{
            noMaterialView.setVisibility(View.VISIBLE);
            stopsList.setVisibility(View.GONE);
        }
    }

    /**
     * This class is the ListView adapter.
     *
     */
    private final class StopsListAdapter extends BaseAdapter {
        private final  LayoutInflater mInflater;

        public StopsListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts and items come from the outer field at call time, not from a copy taken when
            // the adapter was built.
            return stockFiltrado.size();
        }

        @Override
        public Stocks getItem(int position) {
            return stockFiltrado.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item ID; no stock key is used.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Recycled row views are reused and only inflated when none is given.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_expedition_requests_item_line, parent, false);
            }

            // The whole row sends clicks to the activity. The tag carries the Stocks object, which
            // onCheckToken uses to tell a stock row from other views.
            view.setOnClickListener(StocksActivity.this);

            Stocks stock = stockFiltrado.get(i);

            view.setTag(stock);

            TextView productView  = (TextView)view.findViewById(R.id.productText);
            TextView amountText  = (TextView)view.findViewById(R.id.amountText);

            // Builds three HTML lines: segment and subsegment, then company/centre/deposit, then
            // material code and name. The "<br />" tags become line breaks.
            productView.setText(Html.fromHtml(stock.getSegmento() + " " +
                    stock.getSubSegmento() + "<br />" +
                    stock.getEmpresa() + "/" +
                    stock.getCentro() + "/" +
                    stock.getDeposito() + "<br />" +
                    stock.getMaterialCode() + " - " +
                    stock.getMaterialName()));

            // Uses the same key as the filter, so each row shows the quantity that put it on the
            // list. For example, DEVOLUCOES 3.0 with unit "UN" shows "3.0 UN".
            switch(typeToView){
                case "DEVOLUCOES":
                    amountText.setText(String.valueOf(stock.getDevolucoes()) + " " + stock.getUn());
                    break;
                case "DIVERGENCIAS":
                    amountText.setText(String.valueOf(stock.getDivergencias()) + " " + stock.getUn());
                    break;
                case "DEFEITOS":
                    amountText.setText(String.valueOf(stock.getDefeitos()) + " " + stock.getUn());
                    break;
                case "AENTREGAR":
                    amountText.setText(String.valueOf(stock.getAentregar()) + " " + stock.getUn());

                    break;
                case "REVERSA":
                    amountText.setText(String.valueOf(stock.getReversa()) + " " + stock.getUn());
                    break;
            }

            return view;
        }
    }

    /**
     * Displays an "Error" type dialog.
     *
     * @param titleID	The message title identifier (from strings.xml).
     * @param messageID	The message identifier (from strings.xml).
     * @param button	The button text identifier (from strings.xml).
     * @param finish	If the activity needs to be closed.
     */
    private void displayErrorMessage(int titleID, int messageID, int button, boolean finish) {
        // Both overloads show an ErrorDialogFragment under the tag "errorDialog"; the finish flag
        // is passed to the fragment.
        FragmentManager fm = getSupportFragmentManager();
        ErrorDialogFragment ede = ErrorDialogFragment.newInstance(titleID, messageID, button, finish);
        ede.show(fm, "errorDialog");
    }

    /**
     * Displays an "Error" type dialog.
     *
     * @param titleID	The message title identifier (from strings.xml).
     * @param message	The message.
     * @param button	The button text identifier (from strings.xml).
     * @param finish	If the activity needs to be closed.
     */
    private void displayErrorMessage(int titleID, String message, int button, boolean finish){
        FragmentManager fm = getSupportFragmentManager();
        ErrorDialogFragment ede = ErrorDialogFragment.newInstance(titleID, message, button, finish);
        ede.show(fm, "errorDialog");
    }

    /**
     * Both buttons dismiss the dialog. For ENABLE_GPS, the positive button opens location settings
     * with GPS_ACTIVITY as request code, and the negative button calls checkGPS, which shows this
     * dialog again while GPS is still off.
     */
    private void createDialog(int title, int message, final int type, int posButton, int negButton){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message);

        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (type == ENABLE_GPS) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, GPS_ACTIVITY);
                }
            }
        });

        builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(type != ENABLE_GPS)
                    dialogInterface.dismiss();
                else {
                    dialogInterface.dismiss();
                    checkGPS();
                }
            }
        });

        builder.create().show();
    }

    /******************************************************************************************************/
    /****************************************** CHECK TOKEN ***********************************************/
    /******************************************************************************************************/

    //Starts the async task that checks the validity of the device token.
    private void checkToken(){
        // A progress dialog is shown only when a click is pending; token checks started from
        // onCreate or the menu run silently.
        if (OSManager.isConnected(getApplicationContext())) {
            if (v != null) {
                progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
            }
            new CheckTokenTask(this).execute();
        } else if (!OSManager.isConnected(getApplicationContext()) && v != null) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            v = null;
        }
    }

    //Displays an error dialog if the token was not valid, otherwise handles the pending click.
    public void onCheckToken(ErrorMessage result) {
        // The progress dialog was only opened when a click was pending, so it is dismissed only in
        // that case.
        if (this.v != null && progressDialog != null) {
            progressDialog.dismiss();
        }
        // Type 2 with error code 0 means the token was rejected, and the app is closed. Type 2
        // with any other code lets the pending click go ahead. Any other type is an error message.
        if (result.getType() == 2) {
            if (result.getErrorCode() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.attention)
                        .setMessage(R.string.error_checking_token);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();

                        // finishAffinity exists only from API 16 (Jelly Bean); it closes the other
                        // activities of this task as well.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            finishAffinity();
                    }
                });

                AlertDialog dialog = builder.create();
                // Not cancelable, so only OK can close it, and OK always ends the app.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                if(v != null){
                    if(v.getTag() instanceof Stocks){
                        Log.v(TAG, "Clicked on stock line.");
                        //Clicked on stock line
                        tempLine = (Stocks) v.getTag();
                        callSerialsTask();
                    }
                    switch(v.getId()){

                    }
                }
            }
        } else {
            // Error code -10 with a non-blank message shows that message and closes the app.
            // Otherwise the server message is shown if there is one, else a generic device-check
            // error.
            if(result.getErrorCode() == -10 && result.getMessage().trim().length() > 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.attention)
                        .setMessage(result.getMessage().trim());

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            finishAffinity();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } else if (result.getMessage().length() > 0) {
                GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
            } else {
                GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
            }
        }
        // The pending click is cleared in every outcome, so a later token check from the menu
        // cannot replay it.
        v = null;
    }

    /**
     * Displays a dialog informing the user that something has gone wrong.
     *
     * @param title The title of the dialog.
     * @param message The message for the error dialog.
     * @param finish If the activity needs to be closed.
     */
    public void displayErrorMessage(int title, int message, boolean finish) {

        // The one-button overloads always use R.string.ok as the button text.
        FragmentManager fm = getSupportFragmentManager();

        ErrorDialogFragment edf = ErrorDialogFragment.newInstance(title, message, R.string.ok, finish);
        edf.show(fm, "errorDialog");
    }

    /**
     * Displays a dialog informing the user that something has gone wrong.
     *
     * @param title The title of the dialog.
     * @param message The message for the error dialog.
     * @param finish If the activity needs to be closed.
     */
    public void displayErrorMessage(int title, String message, boolean finish) {

        FragmentManager fm = getSupportFragmentManager();

        ErrorDialogFragment edf = ErrorDialogFragment.newInstance(title, message, R.string.ok, finish);
        edf.show(fm, "errorDialog");
    }

    /******************************************************************************************************/
    /******************************************** GET GPS COORDINATES *************************************/
    /******************************************************************************************************/
    public void checkGPS(){
        // The old reference is dropped and a fresh LocationManager is taken from the system
        // service.
        if(locationManager != null){
            locationManager = null;
        }
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // With the GPS provider on, coordinates are read at once; otherwise the user is asked to
        // enable it.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            getCoordinates();
        } else{
            createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
        }
    }

    public void getCoordinates(){
        // The previous listener is removed first, so only one listener stays registered at a time.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    lat = location.getLatitude();
                    log = location.getLongitude();
                }
            }

        };

        // With minimum time 0 and minimum distance 0, updates come as often as the provider sends
        // them, and each one overwrites lat and log.
        locationManager.requestLocationUpdates("gps", 0, 0, locationListener);
        try {
            // getLastKnownLocation can return null; the resulting exception is caught and both
            // coordinates are set to 0.
            lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
            log = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
        } catch (Exception e) {
            Log.e(TAG, "Error getting gps coordinates", e);
            lat = 0;
            log = 0;
        }
    }

    /*****************************************************************************************************/
    /************************************** LOAD STOCK ASYNC TASK ****************************************/
    /*****************************************************************************************************/
    private void loadStock(){
        // The configured driver ID is used when it is positive; otherwise the database value is
        // used. For example, with configs 0 and database 37 the result is 37. If the database read
        // throws, the configured value is used even when it is 0 or less.
        int driverID;

        try {
            if(configs.getDriverID() <= 0)
                driverID = dbManager.getDriverID();
            else
                driverID = configs.getDriverID();
        } catch(Exception e) {
            driverID = configs.getDriverID();
        }

        if (!dbManager.isOpen())
            dbManager.open();

        // Dismissed in onLoadStocksTaskResult once the task reports back.
        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.loading_stocks_title), getResources().getText(R.string.loading_stocks_message));

        ReportStockConferenteAsyncTask task = new ReportStockConferenteAsyncTask(this);
        // The driver ID is the task's only parameter, passed as a string.
        task.execute(String.valueOf(driverID));
    }

    public void onLoadStocksTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        // The task may finish while the activity is paused and the database closed, and
        // updateStock needs it open.
        if (!dbManager.isOpen())
            dbManager.open();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Type 1 is a failure: the message is shown with finish set to true. Any other type
        // rebuilds the list from the local database.
        if (result.getType() == 1) {
            displayErrorMessage(R.string.attention,
                    result.getMessage(), true);
        } else {
            updateStock();
        }
    }

    /*****************************************************************************************************/
    /************************************** REPORT SERIALS ASYNC TASKS ************************************/
    /*****************************************************************************************************/

    public void callSerialsTask(){
        // Offline, the report is not started and tempLine keeps the tapped line.
        if (!(OSManager.isConnected(getApplicationContext()))) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }
        int driverID;

        // Same driver ID rules as loadStock.
        try {
            if(configs.getDriverID() <= 0)
                driverID = dbManager.getDriverID();
            else
                driverID = configs.getDriverID();
        } catch(Exception e) {
            driverID = configs.getDriverID();
        }

        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.report_serials_title), getResources().getText(R.string.loading_serials_message));
        ReportSerialsConferenteTask task = new ReportSerialsConferenteTask(this);
        // The parameter order is driver, material, deposit, segment and subsegment IDs, all as
        // strings.
        task.execute(String.valueOf(driverID), String.valueOf(tempLine.getMaterialID()), String.valueOf(tempLine.getDepositoID()), String.valueOf(tempLine.getSegmentoID()), String.valueOf(tempLine.getSubsegmentoID()));
    }

    public void onReportSerialsTaskResult(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Type 1 is a load failure, and error code 0 means no serials exist. Only other results
        // read the serials and open SerialsActivity.
        if (result.getType() == 1) {
            displayErrorMessage(R.string.attention,
                    R.string.loading_serials_error, R.string.ok, false);
        } else if (result.getErrorCode() == 0) {
            displayErrorMessage(R.string.attention,
                    R.string.no_serials_to_show, R.string.ok, false);
        } else {

            try {
                // Serials are queried by the tapped line's deposit, centre and company. A failure
                // is only logged, and SerialsActivity still opens.
                serials = dbManager.getSerials(0, tempLine.getDepositoID(), tempLine.getCentroID(), tempLine.getEmpresaID());
            } catch (Exception e) {
                Log.e(TAG, "Error updating items list", e);
            }

            Intent intent = new Intent(this, SerialsActivity.class);
            intent.putExtra("pt.brileza.gestechtransport.ID_DEPOSITO", tempLine.getDepositoID());
            intent.putExtra("pt.brileza.gestechtransport.ID_CENTRO", tempLine.getCentroID());
            intent.putExtra("pt.brileza.gestechtransport.ID_EMPRESA", tempLine.getEmpresaID());
            intent.putExtra("pt.brileza.gestechtransport.EXTRA_SERIALS_CONFERENTE", true);
            // The stock category goes along with the serials screen, together with the location
            // IDs and their display names.
            intent.putExtra("pt.brileza.gestechtransport.EXTRA_CONFERENTE_TAG", typeToView);
            intent.putExtra("pt.brileza.gestechtransport.EMPRESA", tempLine.getEmpresa());
            intent.putExtra("pt.brileza.gestechtransport.CENTRO", tempLine.getCentro());
            intent.putExtra("pt.brileza.gestechtransport.DEPOSITO", tempLine.getDeposito());
            // Started for a result so that, on return, onActivityResult calls updateStock.
            startActivityForResult(intent, SERIALS_ACTIVITY);
        }
    }
}
