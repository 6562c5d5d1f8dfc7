/*
 * Asks the web service to start a count for one salesup id and turns the reply's Error and Message
 * into an ErrorMessage, with no local data changes in this file. doInBackground runs the call and
 * the parse off the main thread. onPostExecute then hands the result to
 * ExpeditionRequestsItemsActivity.iniciarContagemResult when that activity launched the task.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class IniciarContagemTask  extends AsyncTask<String, Void, ErrorMessage>
{
    private static final String TAG = "IniciarContagemTask";
    private FragmentActivity parent;

    public IniciarContagemTask(FragmentActivity myParent)
    {
        super();
        this.parent = myParent;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings)
    {
        // Expects the salesup id as the first execute argument, passed on to the service as text.
        String salesupId = strings[0];
        String response;
        WebServiceManager wsm = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();

        //Call to WS
        response = wsm.iniciarContagem(salesupId);
        //Normalize response
        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);
        //If our response is null
        if (response == null)
        {
            Log.e(TAG, "An error occurred getting expedition requests.", null);
            // Code -50 marks a null reply, kept apart from the -999 used for unreadable replies.
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }
        else
        {
            if (!db.isOpen()) db.open();
            try
            {
                int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                // All three tags must be present, Cs included; a missing one makes index 1 throw,
                // and the catch returns -999.
                int cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                String message = response.split("<Message>")[1].split("</Message>")[0];

                // Zero and positive codes count as success (status 2), e.g. Error 0 or 3; only
                // negative codes are failures, and they carry the server's message.
                if (error >= 0) return new ErrorMessage(2, error, message);
                else  //error < 0
                    return new ErrorMessage(1, error, message);
            }
            catch (Exception e)
            {
                Log.e(TAG, "An error parsing response.", e);
                return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Acme Sistemas.");
            }
        }
    }

    protected void onPostExecute(ErrorMessage errorMessage)
    {
        // Other launching activities get no callback.
        if(parent instanceof ExpeditionRequestsItemsActivity)
        {
            ExpeditionRequestsItemsActivity myParent = (ExpeditionRequestsItemsActivity) parent;
            myParent.iniciarContagemResult(errorMessage);
        }
    }
}
