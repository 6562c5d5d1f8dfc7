/*
 * Sends one conferenteRecebeStockTecnico request off the UI thread and reports the outcome to the
 * activity that started it. doInBackground unpacks seven positional strings, calls the
 * WebServiceManager singleton and reduces the reply to an ErrorMessage from the text between its
 * Error, Cs and Message tags. onPostExecute then hands that ErrorMessage to
 * EntregaConferenteMateriaisActivity. A null reply and a reply that cannot be cut apart this way
 * both become fixed error codes rather than exceptions.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.EntregaConferenteMateriaisActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class BaseVolanteRecebeMaterialTecnicosTask extends AsyncTask<String, Void, ErrorMessage> {

    private final static String TAG = "BaseVolanteRecebeMaterialTecnicosTask";

    private FragmentActivity parent;

    public BaseVolanteRecebeMaterialTecnicosTask(FragmentActivity activity){
        parent = activity;
    }

    @Override
    protected ErrorMessage doInBackground(String... params) {
        // At least seven strings are required, in this order; a shorter array throws
        // ArrayIndexOutOfBoundsException here, outside the try below.
        final String carkit = params[0];
        final String numSerie = params[1];
        final String chaveAcesso = params[2];
        final String tecnico = params[3];
        final String operacao = params[4];
        final String transportadora = params[5];
        final String operadorId = params[6];

        WebServiceManager webService = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();

        String response = webService
                .conferenteRecebeStockTecnico(carkit, numSerie, chaveAcesso, tecnico, operacao, transportadora, operadorId);

        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);

        // The check runs on the normalized value, so a null returned by normalizeToXML is reported
        // as no connection with code -50.
        if(response == null) {
            Log.e(TAG, "An error occurred receiving the technician stock.", (Exception) null);
            return new ErrorMessage(1, -50,
                    "Devido a problemas de liga\u00e7\u00e3o \u00e0 Internet com o seu dispositivo, n\u00e3o foi possivel efetuar a a\u00e7\u00e3o pretendida. Por favor, verifique se tem conex\u00e3o a internet ou contacte o suporte t\u00e9cnico.");
        }

        if (!db.isOpen()) {
            db.open();
        }

        try {
            // Takes the text between the first Error tags, so "<Error>0</Error>" gives 0. When the
            // tag is absent, split returns one element and [1] throws. A non-numeric value throws
            // NumberFormatException. Both cases end in the -999 branch.
            int errorCode = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
            // The Cs field must be present and numeric, otherwise the response is rejected
            Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
            String message = response.split("<Message>")[1].split("</Message>")[0];

            // Zero counts as success here: only negative codes get the failure form, with first
            // argument 1.
            if(errorCode >= 0)
                return new ErrorMessage(2, errorCode, message);
            else
                return new ErrorMessage(1, errorCode, message);
        }
        catch (Exception e) {
            Log.e(TAG, "An error parsing response.", e);
            return new ErrorMessage(1, -999,
                    "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte o suporte t\u00e9cnico.");
        }
    }

    @Override
    protected void onPostExecute(ErrorMessage result) {

        // Runs on the UI thread; if the parent is any other type, the result is silently dropped.
        if(parent instanceof EntregaConferenteMateriaisActivity){
            ((EntregaConferenteMateriaisActivity) parent).onReportMaterialReceberBaseVolanteTaskResult(result);
        }
    }
}
