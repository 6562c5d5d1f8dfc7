/*
 * Shows the operator's transport web page from the configured domain in a WebView, and takes over
 * with a native flow once the page reaches a "Dados.aspx" URL on that same host that carries a
 * token. The flow runs through background tasks, each given this activity: the token fetch, then
 * the device check, then gatherInformation, which either opens NavigationActivity directly or
 * starts a full data load. The public methods saveDataOperator, onCheckDevice and loadDataResult
 * take those results and pick the next step, where an ErrorMessage type of 2 or a load code of 0
 * means success. Cache and cookies are wiped before every page load, and any return from
 * NavigationActivity finishes this activity.
 */
package pt.brileza.android.gestechtransport.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.asynctasks.CheckDeviceTask;
import pt.brileza.android.gestechtransport.asynctasks.CommunicationLogTask;
import pt.brileza.android.gestechtransport.asynctasks.GetOperatorDataTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.LoadTask;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.DialogTwoButtons;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

public class WebPageActivity extends FragmentActivity {

    private static final String TAG = "WebPageActivity";

    /**
     * Shown while a page or a background task is running; during page loads the WebView is hidden
     * in its place.
     */
    private LinearLayout progressFrame;
    private WebView webpageView;
    /**
     * Kept in a field so that GeoWebChromeClient can reuse its isCurrentDomain check for
     * geolocation prompts.
     */
    private MyWebViewClient myClient;

    private DatabaseManager dbManager;
    /**
     * Created in checkCredentialsResult; this activity dismisses it only when starting LoadTask
     * throws.
     */
    private ProgressDialog progressDialog;

    private VendorConfigurations configs;

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle(getString(R.string.app_name));

        // retrieve database manager
        dbManager = DatabaseManager.getInstance();
        configs = VendorConfigurations.getInstance();

        progressFrame = (LinearLayout) findViewById(R.id.progressFrame);

        webpageView = (WebView) findViewById(R.id.webpageView);
        webpageView.getSettings().setBuiltInZoomControls(false);
        webpageView.getSettings().setJavaScriptEnabled(true);
        webpageView.getSettings().setDomStorageEnabled(true);
        webpageView.getSettings().setAppCacheEnabled(true);
        webpageView.getSettings().setDatabaseEnabled(true);

        myClient = new MyWebViewClient();

        // get current domain
        String url = Preferences.getCurrentDomain(Values.appContext) + "/transport/index.aspx";
        Log.v(TAG, "URL: " + url);
        // The stored token is blanked before the first load, so a new one can only come from a
        // later Dados.aspx URL.
        Preferences.setToken(Values.appContext, "");

        // cleanup webview cache
        webpageView.clearCache(true);
        final CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies with a callback exists only from API 21, so older versions fall back to
        // the synchronous removeAllCookie; the logged Boolean says whether any cookie was removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    Log.v(TAG, "Cookie removed: " + aBoolean);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        webpageView.loadUrl(url);
        webpageView.setWebViewClient(myClient);

        // Handles geolocation prompts and JavaScript alerts, which WebViewClient does not receive.
        webpageView.setWebChromeClient(new GeoWebChromeClient());

    }

    @Override
    public void onPause() {

        super.onPause();
        // Stops only a page load that is in progress; the page history and the tasks started by
        // this activity are left as they are.
        webpageView.stopLoading();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView's own history, and only when none is left does it set
        // RESULT_OK and finish; super.onKeyDown is still reached after finish in that case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webpageView.canGoBack()) {
            webpageView.goBack();
            return true;
        }

        if((keyCode == KeyEvent.KEYCODE_BACK) && !webpageView.canGoBack()) {
            setResult(RESULT_OK);
            finish();
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Chooses among four outcomes, for example: no loaded data leads to a full load; loaded data
     * for the same user with a failed login shows password_invalid; data for another user with
     * pending uploads shows the upload dialog and stops; otherwise another user reloads, and the
     * same user with a valid login goes straight to NavigationActivity.
     */
    private void gatherInformation() {

        // control the necessary data to proceed

        // open the database
        dbManager.open();
        // verify if the database has already information loaded
        if (!dbManager.isLoaded()) {
            Log.v(TAG, "There is no data in the database!");
            // default behavior is to load data
            checkCredentialsResult();
        } else {
            boolean sameUser = false;
            boolean validLogin = false;
            try {
                // verify if username is the user from current loaded data
                sameUser = dbManager.checkUsername(Preferences.getCurrentUsername(Values.appContext));
                if (sameUser) {
                    // check if login is valid
                    validLogin = dbManager.login(Preferences.getCurrentUsername(Values.appContext));
                }
            } catch (Exception e) {
                // Any exception from checkUsername or login ends the method here with an error
                // dialog, before either flag is acted on.
                Log.w(TAG, "Error solution: Present error message and do nothing!");
                displayErrorMessage(R.string.attention, R.string.error_logging, true);
                return;
            }
            if (sameUser && !validLogin) {
                displayErrorMessage(R.string.attention, R.string.password_invalid, true);
            } else if (!sameUser) {
                Log.v(TAG, "The data in database corresponds to other vendor's data!");
                // check if there is still data to upload
                try {
                    // Unsynchronized data means local records are still waiting to upload, so no
                    // reload starts here; what follows depends on the button the user presses in
                    // the two-button dialog.
                    if (!dbManager.isSynchronized()) {
                        displayTwoButtonsDialog(DialogTwoButtons.TYPE_DATA_TO_UPLOAD, R.string.attention, R.string.data_to_upload, R.string.continue_str, R.string.cancel);
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred verifying if database is synchronized.", e);
                    displayErrorMessage(R.string.attention, R.string.error_performing_action, true);
                    return;
                }
                // load the data again
                checkCredentialsResult();
            } else {
                // the database has data from the corresponding vendor and the user has access
                // go to navigation activity directly
                Intent intent = new Intent(this, NavigationActivity.class);
                intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", configs.getOperatorName());
                intent.putExtra("pt.brileza.gestechtransport.EXTRA_LOGISTIC_BASE_NAME", configs.getLogisticBaseName());
                // Request code 10 is not checked anywhere: onActivityResult finishes this activity
                // for any code and result.
                startActivityForResult(intent, 10);
            }
        }

    }

    /**
     * Keeps the progress frame visible while the token is used to fetch operator data in the
     * background.
     */
    private void getOperatorDataToken(String token) {

        // show progress bar
        progressFrame.setVisibility(View.VISIBLE);

        // retrieve the operator data in background
        new GetOperatorDataTokenTask(this).execute(token);

    }

    public void saveDataOperator(ErrorMessage result) {

        // Type 2 moves on to the device check with the progress frame still shown; any other type
        // hides it and shows an error dialog built with finish set to true.
        if (result.getType() == 2) {
            // check if device is registered and authorized in current operator's account
            checkDevice();
        } else {
            progressFrame.setVisibility(View.GONE);
            presentErrorMessage(R.string.error_loading_webpage, true);
        }

    }

    private void checkDevice() {

        // show progress bar
        progressFrame.setVisibility(View.VISIBLE);

        // CheckDeviceTask will verify if the device is already known by the server
        new CheckDeviceTask(this).execute();

    }

    public void onCheckDevice(ErrorMessage result) {

        // Hidden first, so it is gone whether the flow continues or an error dialog appears.
        progressFrame.setVisibility(View.GONE);

        if (result.getType() == 2) {
             // control the necessary data to proceed
            gatherInformation();
        } else {
            // A non-empty message in the result is shown as it is; an empty one falls back to the
            // generic error_checking_device text.
            if (result.getMessage().length() > 0) {
                presentErrorMessage(result.getMessage(), true);
            } else {
                presentErrorMessage(R.string.error_checking_device, true);
            }
        }

    }

    private void displayTwoButtonsDialog(int type, int titleid, int bodyid, int positiveid, int negativeid) {
        DialogFragment dialog = DialogTwoButtons.newInstance(type, titleid, bodyid, positiveid, negativeid);
        // Not cancelable, so back or a touch outside cannot dismiss it and one of the two buttons
        // must be pressed.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "twoButtonsDialog");
    }

    private void displayErrorMessage(int titleid, int bodyid, boolean finish) {
        DialogFragment dialog = ErrorDialogFragment.newInstance(titleid, bodyid, R.string.ok, finish);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Uses a different fragment tag from the String overload and from displayErrorMessage,
     * although all of them show an ErrorDialogFragment with the attention title.
     */
    private void presentErrorMessage(int messageID, boolean finish) {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(R.string.attention, messageID, R.string.ok, finish);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "ErrorFormTypeDialog");
    }

    private void presentErrorMessage(String message, boolean finish) {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(R.string.attention, message, R.string.ok, finish);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Repeats onCreate's cache and cookie wipe and reloads the start page, but unlike onCreate it
     * neither blanks the stored token nor attaches the clients again.
     */
    public void resetWebView() {

        String url = Preferences.getCurrentDomain(Values.appContext) + "/transport/index.aspx";
        Log.v(TAG, "URL: " + url);

        // cleanup webview cache
        webpageView.clearCache(true);
        final CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    Log.v(TAG, "Cookie removed: " + aBoolean);
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        webpageView.loadUrl(url);

    }

    public void checkCredentialsResult() {

        // Failures while opening the database, clearing incomplete loads or showing the progress
        // dialog reach the outer catch, which only logs and returns without any dialog.
        try {
            // retrieve database manager instance
            dbManager = DatabaseManager.getInstance();
            // open database
            dbManager.open();
            // start load procedure
            // clean database first in case if there is any record indicating incomplete loading
            dbManager.cleanIncompleteLoading();
            progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_loading),
                    getResources().getText(R.string.dialog_wait));
            // close database
            dbManager.close();
            Log.v(TAG, "Loading data...");
            // execute creating and loading data in separated thread
            try {
                new LoadTask(this).execute();
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e(TAG, "An error occurred loading the data from web service.", e);
                displayErrorMessage(R.string.attention, R.string.error_loading, true);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "An error occurred loading the data from web service.", e);
            return;
        }

    }

    /**
     * Any return from NavigationActivity, whatever the code or result, also ends this activity, so
     * the user does not land back on the web page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    public void loadDataResult(int result) {

        // Each negative code maps to its own message, except that -1 and -6 both show
        // error_loading; any code not listed, such as 1 or -7, also shows error_loading through
        // default.
        switch (result) {

            case -1:
                Log.e(TAG, "Invalid connection string.", null);
                displayErrorMessage(R.string.attention, R.string.error_loading, true);
                break;

            case -2:
                Log.e(TAG, "Invalid license.", null);
                displayErrorMessage(R.string.attention, R.string.error_invalid_license, true);
                break;

            case -3:
                Log.e(TAG, "Invalid access key.", null);
                displayErrorMessage(R.string.attention, R.string.error_invalid_access_key, true);
                break;

            case -4:
                Log.e(TAG, "Extraction file not found.", null);
                displayErrorMessage(R.string.attention, R.string.error_file_not_found, true);
                break;

            case -5:
                Log.e(TAG, "Pending data to integrate.", null);
                displayErrorMessage(R.string.attention, R.string.error_data_to_integrate, true);
                break;

            case -6:
                Log.e(TAG, "SQL error.", null);
                displayErrorMessage(R.string.attention, R.string.error_loading, true);
                break;

            // everything is OK
            case 0:
                // Even after a successful load, a device with no network shows no_connection and
                // does not open NavigationActivity.
                if (!OSManager.isConnected(getApplicationContext())) {
                    Log.v(TAG, "The device does not have network connection.");
                    displayErrorMessage(R.string.attention, R.string.no_connection, true);
                    break;
                }
                new CommunicationLogTask().execute("CWT");
                // present message to user to inform that the loading procedure was successful
                Toast.makeText(getApplicationContext(), R.string.loading_successful, Toast.LENGTH_LONG).show();
                // go to navigation activity
                Intent intent = new Intent(this, NavigationActivity.class);
                intent.putExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME", configs.getOperatorName());
                intent.putExtra("pt.brileza.gestechtransport.EXTRA_LOGISTIC_BASE_NAME", configs.getLogisticBaseName());
                startActivityForResult(intent, 10);
                break;

            // default action
            default:
                displayErrorMessage(R.string.attention, R.string.error_loading, true);
                break;

        }

    }

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Location is granted only when the origin's host matches the configured domain's
            // host; retain is false, so the decision is not remembered and the prompt comes back
            // on the next request.
            callback.invoke(origin, myClient.isCurrentDomain(origin), false);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert is shown as a native dialog, but result.confirm() runs at once, so the
            // page's script goes on without waiting for OK; the OK button only closes the dialog.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(view.getContext().getString(R.string.attention))
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .create()
                    .show();
            result.confirm();
            return true;
        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in, and no call is placed; every
            // other URL loads in this same WebView, and returning true stops the WebView from
            // handling the URL itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Errors are only logged; the progress frame stays until onPageFinished hides it.
            Log.e(TAG, errorCode + "-" + description + ":" + failingUrl, null);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v(TAG, "Page started loading..");
            // show progress frame
            progressFrame.setVisibility(View.VISIBLE);
            // The WebView is hidden while a page loads, so partly loaded content is not shown.
            webpageView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.v(TAG, "Page " + url + " finished loading...");

            // hide progress frame
            if (progressFrame != null) {
                progressFrame.setVisibility(View.GONE);
                webpageView.setVisibility(View.VISIBLE);
            }

            // For a URL like host/Dados.aspx?token=abc&u=1, splitting on "token=" gives "abc&u=1"
            // and splitting that on "&" gives "abc"; the file-name check is case-sensitive, while
            // the host check is not.
            if (url.contains("Dados.aspx") && url.contains("token=") && isCurrentDomain(url)) {
                String token = url.split("token=")[1];
                if (token.contains("&")) {
                    token = token.split("&")[0];
                }
                getOperatorDataToken(token);
            }

        }

        /**
         * Compares only hosts, ignoring case, scheme and port; a domain without a host, or a URL
         * without one, gives false.
         */
        private boolean isCurrentDomain(String url) {
            String domainHost = Uri.parse(Preferences.getCurrentDomain(Values.appContext)).getHost();
            String host = Uri.parse(url).getHost();
            return domainHost != null && domainHost.equalsIgnoreCase(host);
        }

    }

}
