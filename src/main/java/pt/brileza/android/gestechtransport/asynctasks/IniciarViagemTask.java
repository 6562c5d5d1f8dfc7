/*
 * Tells the web service to start the trip for a transport id and, on success, records the new
 * state from the reply in the local transport table. doInBackground calls the service, opens the
 * database if needed and wraps the parse and update in a transaction. Each exit path below ends
 * that transaction with finishTransaction and then calls close. onPostExecute passes the
 * ErrorMessage to NavigationActivity.onStartTransportTaskResult when that activity launched the
 * task.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class IniciarViagemTask extends AsyncTask<String, Void, ErrorMessage>
{
    private static final String TAG = "IniciarViagemTask";
    private FragmentActivity parent;

    public IniciarViagemTask(FragmentActivity myParent)
    {
        super();
        this.parent = myParent;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings)
    {
        // Transport id as text, taken from the first execute argument.
        String transportid = strings[0];
        String response;
        WebServiceManager wsm = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();

        response = wsm.iniciarViagem(transportid);
        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);
        if (response == null)
        {
            Log.e(TAG, "Ocorreu um erro ao iniciar a viagem. NULL RESPONSE FROM THE WEBSERVICE", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }
        else
        {
            // The transaction begins only once a non-null reply exists, so the -50 path above
            // leaves the database untouched.
            if (!db.isOpen()) db.open();
            db. beginTransaction();
            try
            {
                int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                String message = response.split("<Message>")[1].split("</Message>")[0];
                // Error, Message and Cs are required even on failure; a missing tag jumps to the
                // catch, which still ends the transaction.
                String cs = response.split("<Cs>")[1].split("</Cs>")[0];
                int transportIDOut, stateID;
                String transportcode, transportdescription;

                // Only exactly 0 counts as success here; e.g. Error 1 goes to the failure branch
                // with no local update.
                if (error == 0)
                {
                    stateID =Integer.parseInt((response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0].equals(""))?"0":response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0]);
                    // An empty ID_ESTADO or TRANSPORT_ID becomes 0, and the row updated is the
                    // TRANSPORT_ID from the reply, not the id that was sent.
                    transportIDOut = Integer.parseInt((response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0].equals(""))?"0":response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0]);
                    transportcode = response.split("<CODIGO_ESTADO>")[1].split("</CODIGO_ESTADO>")[0];
                    transportdescription = response.split("<ESTADO>")[1].split("</ESTADO>")[0];
                    db.updateTransport(transportIDOut, stateID, transportcode, transportdescription);
                    db.finishTransaction();
                    db.close();
                    // Both outcomes return the Cs text as the message, not the Message tag.
                    return new ErrorMessage(2, error, cs);
                }
                else
                {
                    db.finishTransaction();
                    db.close();
                    return new ErrorMessage(1, error, cs);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "An error parsing response.", e);
                // Ends the transaction and closes the connection before returning, matching the
                // other exits.
                db.finishTransaction();
                db.close();
                return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Acme Sistemas.");
            }
        }

    }

    @Override
    protected void onPostExecute(ErrorMessage errorMessage)
    {
        //If the parent is NavigationActivity, pass the result
        if (parent instanceof NavigationActivity)
        {
            NavigationActivity myParent = (NavigationActivity) parent;
            myParent.onStartTransportTaskResult(errorMessage);
        }
    }
}
