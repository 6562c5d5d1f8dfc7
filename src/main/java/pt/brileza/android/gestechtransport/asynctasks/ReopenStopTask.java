/*
 * Asks the web service to reopen a stop and, when the reply carries transport state, writes that
 * state into the local transport record, then hands an ErrorMessage back to the activity that
 * launched it. doInBackground expects nine string arguments in a fixed order, makes one blocking
 * web call, and parses the normalized reply by splitting on tag names. onPostExecute then passes
 * the result on the UI thread to StopInfoActivity or StopInfoConferenteActivity. Status 2 is
 * returned only when the server's Error value is 0, and every other outcome returns status 1.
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

/**
 * This class is used to reopen a stop and update the transport state on local DB.
 *
 * Use the context argument in the constructor to specify which is the context in which the StopInfo takes place.
 */
public class ReopenStopTask extends AsyncTask<String, Void, ErrorMessage> {
    /**
     * Activity given to the constructor; onPostExecute calls back only when it is one of the two
     * stop-info activities.
     */
    private FragmentActivity parent;
    private static final String TAG = "ReopenStopTask";
    public ReopenStopTask(FragmentActivity context) {
        this.parent = context;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings) {
        // Arguments are positional, from the transport ID at index 0 to the extra info at index 8.
        // Fewer than nine throws ArrayIndexOutOfBoundsException before any network work. The web
        // call below takes infoAdicional before motivo, the reverse of their positions here.
        String transportID = strings[0];
        String stopID = strings[1];
        String conferenteCod = strings[2];
        String conferenteUsername = strings[3];
        String conferenteSitCod = strings[4];
        String stopLatitude = strings[5];
        String stopLongitude = strings[6];
        String motivo = strings[7];
        String infoAdicional = strings[8];

        WebServiceManager wsManager = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();
        String response = wsManager.reopenStop(transportID, stopID, conferenteCod, conferenteUsername,
                conferenteSitCod, stopLatitude, stopLongitude, infoAdicional, motivo);

        response = Utils.normalizeToXML(response);

        Log.v(TAG, "Response: " + response);

        // A null reply is treated as a connection failure and gets code -50 without touching the
        // database.
        if(response == null){
            // Error
            Log.e(TAG, "An error occurred reopening stop.", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }else{
            // No error
            if(!db.isOpen()){
                db.open();
            }
            try{

                // Each field is the text between an opening and a closing tag. For
                // "<Error>0</Error>", splitting on "<Error>" leaves "0</Error>..." at index 1, and
                // the second split keeps "0". A missing tag makes index 1 out of range and lands
                // in the catch with code -999.
                int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                String cs = response.split("<Cs>")[1].split("</Cs>")[0];
                String message = response.split("<Message>")[1].split("</Message>")[0];
                if(error == 0){
                    //Actualizar estado na BD
                    db.beginTransaction();
                    // An empty ID_ESTADO or TRANSPORT_ID becomes 0 instead of failing parseInt.
                    int estadoID = Integer.parseInt(response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0].equals("") ? "0" : response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0]);
                    int trID = Integer.parseInt(response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0].equals("")? "0" : response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0]);
                    db.updateTransport(trID, estadoID, response.split("<CODIGO_ESTADO>")[1].split("</CODIGO_ESTADO>")[0], response.split("<ESTADO>")[1].split("</ESTADO>")[0]);
                    db.finishTransaction();
                    db.close();
                    // On success the Cs text, not Message, becomes the message passed to the
                    // activity.
                    return new ErrorMessage(2, error, cs);
                }else{
                    // Even when the server reports an error, a reply that carries TRANSPORT_ID
                    // still updates the local transport state before returning status 1.
                    if(response.contains("<TRANSPORT_ID>")){
                        //Actualizar estado na BD
                        db.beginTransaction();
                        int estadoID = Integer.parseInt(response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0].equals("") ? "0" : response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0]);
                        int trID = Integer.parseInt(response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0].equals("")? "0" : response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0]);
                        db.updateTransport(trID, estadoID, response.split("<CODIGO_ESTADO>")[1].split("</CODIGO_ESTADO>")[0], response.split("<ESTADO>")[1].split("</ESTADO>")[0]);
                        db.finishTransaction();
                        db.close();
                        return new ErrorMessage(1, error, cs);
                    }
                    return new ErrorMessage(1, error, cs);
                }
            } catch(Exception e){
                Log.e(TAG, "An error parsing response.", e);
                return new ErrorMessage(1, -999, "Ocorreu um erro na aplicação ao receber a resposta do servidor para a reabertura do transporte. Por favor, contacte a Acme.");
            }
        }
    }

    /**
     * Override this method to inspect the result of the processing
     */
    @Override
    protected void onPostExecute(ErrorMessage message){
        if(parent instanceof StopInfoActivity){
            ((StopInfoActivity) parent).reopenStopTaskResult(message);
        }
        if(parent instanceof StopInfoConferenteActivity){
            ((StopInfoConferenteActivity) parent).reopenStopTaskResult(message);
        }
    }
}
