/*
 * Sends a cancelaNaoEntrega request, which carries an impediment type and a user reason along with
 * the carkit identifiers, and returns the outcome to ExpeditionRequestsActivity. doInBackground
 * forwards twelve positional strings, normalizes the reply and parses the Error and Message tags
 * into an ErrorMessage. onPostExecute delivers that ErrorMessage through
 * cancelaNaoEntregaTaskResult on the UI thread. No reply gives code -50, and an unparseable reply
 * gives -999.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class CancelaNaoEntregaTask extends AsyncTask<String, Void, ErrorMessage> {

    private final static String TAG = "CancelaNaoEntregaTask";

    private FragmentActivity parent;

    public CancelaNaoEntregaTask(FragmentActivity activity){
        parent = activity;
    }

    @Override
    protected ErrorMessage doInBackground(String... params) {
        final String carkit = params[0];
        final String numSerie = params[1];
        final String chaveAcesso = params[2];
        final String operadorId = params[3];
        final String tecnico = params[4];
        final String transportadora = params[5];
        final String entidade = params[6];
        final String semanticaEntidade = params[7];
        final String semanticaEstado = params[8];
        // From index 9 the array holds utilizador, tipoImpedimento and razaoUtilizador rather than
        // local, controladora and unidadepoder as in the other cancel tasks, so callers must build
        // it differently.
        final String utilizador = params[9];
        final String tipoImpedimento = params[10];
        final String razaoUtilizador = params[11];

        WebServiceManager webService = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();

        String response = webService
                .cancelaNaoEntrega(carkit, numSerie, chaveAcesso, operadorId, tecnico, transportadora,
                        entidade, semanticaEntidade, semanticaEstado, utilizador, tipoImpedimento, razaoUtilizador);

        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);

        // Checked before any split, because splitting a null reply would throw
        // NullPointerException outside the try.
        if(response == null) {
            Log.e(TAG, "An error occurred cancelling the carkit delivery.", (Exception) null);
            return new ErrorMessage(1, -50,
                    "Devido a problemas de liga\u00e7\u00e3o \u00e0 Internet com o seu dispositivo, n\u00e3o foi possivel efetuar a a\u00e7\u00e3o pretendida. Por favor, verifique se tem conex\u00e3o a internet ou contacte o suporte t\u00e9cnico.");
        }

        if (!db.isOpen()) {
            db.open();
        }

        try {
            // Only the first Error and Message tags are read, and anything else in the reply is
            // ignored. A missing tag or a non-numeric code throws and is caught as -999.
            int errorCode = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
            String message = response.split("<Message>")[1].split("</Message>")[0];

            // Success needs a code of at least 1; a zero code is returned with first argument 1,
            // the same as an error.
            if(errorCode>0) {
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

        // Runs on the UI thread; a parent of any other type receives nothing.
        if(parent instanceof ExpeditionRequestsActivity){
            ((ExpeditionRequestsActivity) parent).cancelaNaoEntregaTaskResult(result);
        }
    }

}
