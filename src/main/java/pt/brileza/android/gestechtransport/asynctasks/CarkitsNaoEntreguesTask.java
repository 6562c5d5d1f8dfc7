/*
 * Reports non-delivery through the web service's CarkitsNaoEntregues call, then returns the
 * outcome to whichever stop-information activity launched it. doInBackground takes six positional
 * strings, normalizes the reply and parses its Error and Message tags into an ErrorMessage.
 * onPostExecute forwards that ErrorMessage to StopInfoActivity or StopInfoConferenteActivity, and
 * both of them expose carkitsNaoEntreguesTaskResult.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class CarkitsNaoEntreguesTask extends AsyncTask<String, Void, ErrorMessage> {

    private final static String TAG = "CarkitsNaoEntreguesTask";

    private FragmentActivity parent;

    public CarkitsNaoEntreguesTask(final FragmentActivity activity) {

        parent = activity;
    }

    @Override
    protected ErrorMessage doInBackground(String... params) {
        // Six strings are required, in this order; a shorter array throws here, before the request
        // is sent.
        final String tecnicoID = params[0];
        final String areaTrabalho = params[1];
        final String observacoes = params[2];
        final String supervisor = params[3];
        final String transportadora = params[4];
        final String operadorID = params[5];

        WebServiceManager webService = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();

        String response = webService
                .CarkitsNaoEntregues(tecnicoID, areaTrabalho, observacoes, supervisor, transportadora, operadorID);

        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);

        // A null after normalization means no usable reply, so the task returns -50 before opening
        // the database.
        if(response == null) {
            Log.e(TAG, "An error occurred declaring non delivery.", (Exception) null);
            return new ErrorMessage(1, -50,
                    "Devido a problemas de liga\u00e7\u00e3o \u00e0 Internet com o seu dispositivo, n\u00e3o foi possivel efetuar a a\u00e7\u00e3o pretendida. Por favor, verifique se tem conex\u00e3o a internet ou contacte o suporte t\u00e9cnico.");
        }

        if (!db.isOpen()) {
            db.open();
        }

        try {
            // For example, "<Error>0</Error><Message>OK</Message>" gives errorCode 0 and message
            // "OK". A missing tag makes [1] throw, and a non-numeric code throws
            // NumberFormatException; both are caught as -999.
            int errorCode = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);

            String message = response.split("<Message>")[1].split("</Message>")[0];

            // Zero is a success code for this call: codes of 0 and above return first argument 2.
            if(errorCode>=0) {
                return new ErrorMessage(2, errorCode, message);
            }
            else {
                return new ErrorMessage(1, errorCode, message);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "An error parsing response.", e);
            return new ErrorMessage(1, -999,
                    "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Nortesoft.");
        }
    }

    @Override
    protected void onPostExecute(ErrorMessage result) {

        // Each supported activity type is checked in turn; any other parent receives no result.
        if(parent instanceof StopInfoActivity){
            ((StopInfoActivity) parent).carkitsNaoEntreguesTaskResult(result);
        }

        if(parent instanceof StopInfoConferenteActivity){
            ((StopInfoConferenteActivity) parent).carkitsNaoEntreguesTaskResult(result);
        }
    }
}
