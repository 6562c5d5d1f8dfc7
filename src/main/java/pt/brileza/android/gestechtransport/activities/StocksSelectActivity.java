/*
 * Shows the operator's name with buttons that open a stock list of a chosen kind, but only after a
 * device token check succeeds. onCreate runs an initial check, each button click stores the
 * clicked view in v and runs checkToken again, and checkToken starts CheckTokenTask, which reports
 * back through onCheckToken. onCheckToken then opens StocksActivity with the stock type that
 * matches the stored button, shows a blocking dialog that closes the activity, or shows an error
 * message. Separately, each resume checks that GPS is enabled, prompting for location settings if
 * not, and keeps lat and log updated from GPS fixes until onPause stops the updates and closes the
 * database.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

public class StocksSelectActivity extends FragmentActivity implements
        View.OnClickListener {

    private static final String TAG = "StocksSelectActivity";
    
    private TextView header1View;
    /**
     * Read from the launching intent, shown in the header and passed on to every StocksActivity
     * this screen opens.
     */
    private String opName;

    private DatabaseManager dbManager;

    private Stops tempLine;
    private VendorConfigurations configs;
    /**
     * The button last clicked. When it is non-null a check was started by the user, so it decides
     * whether a progress dialog is shown, whether an offline error is reported and which stock
     * type is opened; it is cleared after each result or offline failure.
     */
    private View v;
    private ArrayList<Stops> stops = new ArrayList<Stops>();
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Latest GPS latitude and longitude, set from the last known fix or from live updates, and
     * reset to 0 when no last fix can be read.
     */
    private double lat;
    private double log;
    private ProgressDialog progressDialog;

    /**
     * Request code for the system location settings screen, matched in onActivityResult.
     */
    private static final int GPS_ACTIVITY = 99;
    /**
     * Dialog type passed to createDialog so its buttons act on the GPS prompt.
     */
    private static final int ENABLE_GPS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocks_select);

        header1View = (TextView) findViewById(R.id.operatorNameView);

        opName = getIntent().getStringExtra(
                "pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");

        dbManager = DatabaseManager.getInstance();
        dbManager.open();

        configs = VendorConfigurations.getInstance();

        header1View.setText(opName);
        
        // The first check has v null, so checkToken would stay silent when offline; the missing
        // connection is reported here instead.
        if (!OSManager.isConnected(getApplicationContext())) {
            Log.v(TAG, "The device does not have network connection.");
            displayErrorMessage(R.string.attention, R.string.no_connection,
                    false);
        } else {
            checkToken();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closes the database, so coming back to the screen reopens it.
        if (!dbManager.isOpen()) {
            dbManager.open();
        }
        // Runs on every resume, so GPS is checked again each time the screen returns.
        checkGPS();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dbManager.close();
        // The listener exists only after getCoordinates ran, which needs GPS to have been enabled,
        // so either field may still be null here.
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
        // Kept so that onCheckToken, which runs after the asynchronous check, knows which stock
        // type to open.
        this.v = v;

        checkToken();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stop the activity
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Returning true lets the options menu be displayed.
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view is not stored here, so this check shows no progress dialog and never opens a
        // stock list; only its error outcomes have an effect.
        checkToken();

        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GPS_ACTIVITY:
                // After the user leaves the location settings screen, GPS is checked again, and
                // the prompt returns if it is still off.
                checkGPS();
                break;
        }
    }

    /**
     * Shows an error dialog fragment with a chosen button label; the finish flag is passed through
     * to ErrorDialogFragment.
     */
    private void displayErrorMessage(int titleID, int messageID, int button,
            boolean finish) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
                titleID, messageID, button, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }

    private void displayErrorMessage(int titleID, String message,
            int button, boolean finish) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
                titleID, message, button, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * The type argument picks what the buttons do. For ENABLE_GPS, the positive button opens
     * location settings for a result and the negative button runs checkGPS again. Because of that,
     * the prompt keeps coming back until GPS is enabled. For any other type, both buttons only
     * dismiss the dialog.
     */
    private void createDialog(int title, int message, final int type,
            int posButton, int negButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switch (type) {
                    case ENABLE_GPS:
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, GPS_ACTIVITY);
                        break;
                }
            }
        });
        builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case ENABLE_GPS:
                        dialog.dismiss();
                        checkGPS();
                        break;
                    default:
                        dialog.dismiss();
                }
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same as the error dialogs above, with the button label fixed to OK.
     */
    public void displayErrorMessage(int title, int message, boolean finish) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
                title, message, R.string.ok, finish);
        newFragment.show(getSupportFragmentManager(), "errorDialog");
    }

    public void checkGPS() {
        if (locationManager != null) {
            locationManager = null;
        }

        // Gets a fresh LocationManager on every call, replacing any earlier one.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getCoordinates();
        }
        else {
            createDialog(R.string.attention, R.string.enable_gps_message,
                    ENABLE_GPS, R.string.enable_gps, R.string.cancel);
        }
    }

    public void getCoordinates() {
        // Removes the previous listener first, so that repeated calls, such as one per resume, do
        // not leave several listeners registered.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status,
                    Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    lat = location.getLatitude();
                    log = location.getLongitude();
                }
            }
        };

        // A minimum time and distance of 0 ask for every GPS fix; each fix overwrites lat and log.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                0, 0, locationListener);

        // getLastKnownLocation returns null when the provider has no fix yet. The resulting
        // exception is caught and the coordinates are set to 0 until a live update arrives.
        try {
            lat = locationManager.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER).getLatitude();
            log = locationManager.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER).getLongitude();
        } catch (Exception e) {
            Log.e(TAG, "Error getting gps coordinates", e);
            lat = 0;
            log = 0;
        }
    }

    private void checkToken() {
        if (OSManager.isConnected(getApplicationContext())) {
            if (v != null) {
                // The progress dialog is shown only for user-initiated checks; onCheckToken
                // dismisses it under the same v condition.
                progressDialog = ProgressDialog.show(this,
                        getResources().getText(R.string.please_wait),
                        getResources().getText(R.string.checking_device));
            }

            // The task's result comes back through onCheckToken.
            new CheckTokenTask(this).execute();
        } else if (!OSManager.isConnected(getApplicationContext())
                && v != null) {
            Log.v(TAG, "The device does not have network connection.");
            // The offline error is reported only for a click, and v is then cleared so that a
            // later result does not act on this stale button.
            displayErrorMessage(R.string.attention, R.string.no_connection,
                    false);
            v = null;
        }
    }

    public void onCheckToken(ErrorMessage result) {

        if (v != null && progressDialog != null) {
            progressDialog.dismiss();
        }

        // A type of 2 has two cases: error code 0 shows a blocking dialog that closes the screen,
        // and any other code counts as a passed check that opens the stock list for the stored
        // button.
        if (result.getType() == 2) {
            if (result.getErrorCode() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attention).setMessage(R.string.
                        error_checking_token);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        finish();
                        // finishAffinity needs Jelly Bean or later; on older versions only this
                        // activity is finished.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }
                    }
                });
                
                AlertDialog dialog = builder.create();
                // Not cancelable, so the user can only leave through OK, which closes the screen.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                if (v != null) {
                    // Each button opens StocksActivity with the same operator extra and its own
                    // type value. For example, defeitosButton sends DEFEITOS, and reversaButton
                    // sends REVERSA. Any other view id opens nothing.
                    switch (v.getId()) {
                        case R.id.aentregarButton:
                        {
                            Intent openView = new Intent(this,
                                    StocksActivity.class);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_OPERATOR_NAME", opName);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_TYPE_STOCK_VIEW", "AENTREGAR");
                            startActivity(openView);
                            break;
                        }
                        case R.id.defeitosButton:
                        {
                            Intent openView = new Intent(this,
                                    StocksActivity.class);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_OPERATOR_NAME", opName);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_TYPE_STOCK_VIEW", "DEFEITOS");
                            startActivity(openView);
                            break;
                        }
                        case R.id.devolucoesButton:
                        {
                            Intent openView = new Intent(this,
                                    StocksActivity.class);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_OPERATOR_NAME", opName);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_TYPE_STOCK_VIEW", "DEVOLUCOES");
                            startActivity(openView);
                            break;
                        }
                        case R.id.divergenciasButton:
                        {
                            Intent openView = new Intent(this,
                                    StocksActivity.class);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_OPERATOR_NAME", opName);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_TYPE_STOCK_VIEW", "DIVERGENCIAS");
                            startActivity(openView);
                            break;
                        }
                        case R.id.reversaButton:
                        {
                            Intent openView = new Intent(this,
                                    StocksActivity.class);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_OPERATOR_NAME", opName);
                            openView.putExtra("pt.brileza.gestechtransport" +
                                    ".EXTRA_TYPE_STOCK_VIEW", "REVERSA");
                            startActivity(openView);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

        } else if (result.getErrorCode() == -10 &&
                result.getMessage().trim().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.attention).setMessage(result.getMessage().
                    trim());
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
        } else if (result.getMessage().length() > 0) {
            GlobalMessages.presentErrorMessage(result.getMessage(), true,
                    getSupportFragmentManager());
        } else {
            GlobalMessages.presentErrorMessage(R.string.error_checking_device,
                    true, getSupportFragmentManager());
        }

        // Clearing v means a later check from the options menu cannot open a stock list for an
        // earlier click.
        v = null;
    }
}
