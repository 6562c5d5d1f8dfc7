/*
 * Downloads the action list for a matricula and site code, replaces the contents of the
 * POS_ACTIONS table with it, and reports the outcome to the launching stop-info activity. The
 * reply's Error value serves both as a status and as a count. A negative value means failure.
 * Otherwise the table is cleared, and Cs groups of Error actions each are parsed out of the
 * Message text and inserted one by one. onPostExecute forwards the ErrorMessage to
 * StopInfoActivity or StopInfoConferenteActivity.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Actions;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * This class is used to download actions from server and insert them on local DB.
 *
 * Use the context argument in the constructor to specify which is the context in which the StopInfo takes place.
 */
public class ReportAcoesTask extends AsyncTask<String, Void, ErrorMessage> {
    private static final String TAG = "ReportAcoesTask";
    private FragmentActivity parent;
    public ReportAcoesTask(FragmentActivity context) {
        this.parent = context;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings) {
        // Only the first two arguments are read; they go to reportAcoes as matricula and siteCode.
        String matricula = strings[0];
        String siteCode = strings[1];
        WebServiceManager wsManager = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();
        String response = wsManager.reportAcoes(matricula, siteCode);
        response = Utils.normalizeToXML(response);

        Log.v(TAG, "Response: " + response);

        // A null reply returns code -50 before the database is opened, so POS_ACTIONS keeps its
        // rows.
        if(response == null){
            // Error
            Log.e(TAG, "An error occurred getting actions.", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }else{
            // No error
            if(!db.isOpen()){
                db.open();
            }
            try{
                int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                // Cs must be numeric here because it is the number of ACOES blocks to read. A
                // non-numeric value goes to the outer catch with -999.
                int cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                String message = response.split("<Message>")[1].split("</Message>")[0];
                // A negative Error leaves POS_ACTIONS untouched and returns the server's Message
                // text with status 1.
                if(error < 0){
                    //Server returned an error, get the error code and message
                    db.close();
                    return new ErrorMessage(1, error, message);
                }else{
                    // Actualizar BD
                    db.cleanTable("POS_ACTIONS", null);
                    // The table was cleared just above for any Error of zero or more. So Error 0
                    // leaves it empty and still returns status 2, and actions are parsed only when
                    // Error is positive.
                    if(error > 0){
                        //Parse actions from server
                        for(int i = 0; i < cs; i++){
                            // Example: Error 2 and Cs 3 read ACOES0 to ACOES2 and, inside each,
                            // ACAO0 and ACAO1, inserting six rows. Each group must hold at least
                            // Error actions, or the split index fails.
                            try{
                                String cat = message.split("<ACOES" + String.valueOf(i) + ">")[1].split("</ACOES" + String.valueOf(i) + ">")[0];
                                for(int k = 0; k < error; k++){
                                    Actions act = new Actions();
                                    String action = cat.split("<ACAO" + String.valueOf(k) + ">")[1].split("</ACAO" + String.valueOf(k) + ">")[0];
                                    // Numeric fields that arrive empty default to 0, text fields
                                    // are stored as received, and the date is set to an empty
                                    // string.
                                    act.setSalesupID(Integer.parseInt(action.split("<SALESUP_ID>")[1].split("</SALESUP_ID>")[0].equals("") ? "0" : action.split("<SALESUP_ID>")[1].split("</SALESUP_ID>")[0]));
                                    act.setStopName(action.split("<STOP_NAME>")[1].split("</STOP_NAME>")[0]);
                                    act.setStopAddress1(action.split("<STOP_ADDRESS1>")[1].split("</STOP_ADDRESS1>")[0]);
                                    act.setStopAddress2(action.split("<STOP_ADDRESS2>")[1].split("</STOP_ADDRESS2>")[0]);
                                    act.setPackagingType(action.split("<PACKAGING_TYPE>")[1].split("</PACKAGING_TYPE>")[0]);
                                    act.setMerchandiseType(action.split("<MERCHANDISE_TYPE>")[1].split("</MERCHANDISE_TYPE>")[0]);
                                    act.setOriginDocument(action.split("<ORIGIN_DOCUMENT>")[1].split("</ORIGIN_DOCUMENT>")[0]);
                                    act.setDocument(action.split("<DOCUMENT>")[1].split("</DOCUMENT>")[0]);
                                    act.setBarcode(action.split("<BARCODE>")[1].split("</BARCODE>")[0]);
                                    act.setActionName(action.split("<ACTION_NAME>")[1].split("</ACTION_NAME>")[0]);
                                    act.setStatus(action.split("<STATUS>")[1].split("</STATUS>")[0]);
                                    act.setGpsLat(Double.parseDouble(action.split("<GPS_LAT>")[1].split("</GPS_LAT>")[0].equals("") ? "0" : action.split("<GPS_LAT>")[1].split("</GPS_LAT>")[0]));
                                    act.setGpsLog(Double.parseDouble(action.split("<GPS_LOG>")[1].split("</GPS_LOG>")[0].equals("") ? "0" : action.split("<GPS_LOG>")[1].split("</GPS_LOG>")[0]));
                                    act.setDate("");
                                    //Insert into DB
                                    if(!db.isOpen()){
                                        // The database is reopened here if it has been closed
                                        // since the check made before parsing.
                                        db.open();
                                    }
                                    int id = db.insertAction(act);
                                    act.setDbID(id);
                                }
                            }catch(Exception e){
                                // Rows inserted before a parse failure stay in POS_ACTIONS,
                                // because no transaction wraps the inserts. The task then closes
                                // the database and returns -999.
                                Log.e(TAG, "An error occurred parsing actions.", e);
                                db.close();
                                return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Acme.");
                            }
                        }
                    }
                    db.close();
                    return new ErrorMessage(2, error, message);
                }
            }catch(Exception e){
                Log.e(TAG, "An error parsing response.", e);
                db.close();
                return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Acme.");
            }
        }
    }

    /**
     * Override this method to inspect the result of the processing
     */
    @Override
    protected void onPostExecute(ErrorMessage message){
        if(parent instanceof StopInfoActivity){
            ((StopInfoActivity) parent).onReportAcoesTaskResult(message);
        }
        if(parent instanceof StopInfoConferenteActivity){
            ((StopInfoConferenteActivity) parent).onReportAcoesTaskResult(message);
        }
    }
}
