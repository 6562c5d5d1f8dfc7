/*
 * Fetches the serial numbers attached to one request number from the web service on a background
 * thread, refills the POS_SERIALS table with them and reports back to an
 * ExpeditionRequestsItemsActivity. The reply's Error value is used both as a status and as the
 * number of SERIAL entries in each of Cs SERIALS groups, all read by splitting on tag text. Only
 * identity, product and location fields are taken from the reply; every status flag on the stored
 * Serials is set to false.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class ReportSerialsTask extends AsyncTask<String, Void, ErrorMessage> {

    private static final String TAG = "ReportSerialsTask";

    private FragmentActivity parent;

    public ReportSerialsTask(FragmentActivity parent) {
        this.parent = parent;
    }

    /**
     * Params must be user, password, request number, device and imei in that order; a shorter
     * array throws outside the try blocks.
     */
    @Override
    protected ErrorMessage doInBackground(String... params) {
        int error = -999;
        String user = params[0];
        String password = params[1];
        String requestNumber = params[2];
        String device = params[3];
        String imei = params[4];

        WebServiceManager wsManager = WebServiceManager.getInstance();
        DatabaseManager dbManager = DatabaseManager.getInstance();

        String errorString = "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.";

        String response = wsManager.getSerials(user, password, requestNumber, device, imei);
        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);

        if(response != null) {
            // Opens the shared DatabaseManager only when it is closed; this task leaves it open.
            if (!dbManager.isOpen()) dbManager.open();
            int errorCode = -999;
            int cs = 0;
            String message = "";
            try {
                // This is the same POS_SERIALS table the conferente serial task fills, and it is
                // cleaned before parsing, so a bad reply leaves it without the new rows.
                dbManager.cleanTable("POS_SERIALS", null);

                // An absent tag leaves split with a single element and index 1 throws, which the
                // outer catch turns into a null result.
                errorCode = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                message = response.split("<Message>")[1].split("</Message>")[0];

                if(errorCode >= 0) {
                    if(errorCode > 0) {
                        // Example: Error 2 and Cs 1 read only SERIALS0 and its SERIAL0 and SERIAL1
                        // entries, giving two inserted rows; Error 0 skips the loop and still
                        // reports success.
                        for(int j = 0; j < cs; j++) {
                            try {
                                String serials = message.split("<SERIALS" + String.valueOf(j) + ">")[1].split("</SERIALS" + String.valueOf(j) + ">")[0];

                                for(int i = 0; i < errorCode; i++) {
                                    Serials serialsClass = new Serials();
                                    String serial = serials.split("<SERIAL" + String.valueOf(i) + ">")[1].split("</SERIAL" + String.valueOf(i) + ">")[0];

                                    // An empty field is read as 0; non-numeric text throws and
                                    // aborts through the inner catch, keeping rows already
                                    // inserted.
                                    int salesupId = Integer.parseInt(serial.split("<SERIAL_ID>")[1].split("</SERIAL_ID>")[0].equals("") ? "0" : serial.split("<SERIAL_ID>")[1].split("</SERIAL_ID>")[0]);
                                    serialsClass.setSalesupID(salesupId);
                                    serialsClass.setSerial(serial.split("<SERIAL>")[1].split("</SERIAL>")[0]);
                                    int prodId = Integer.parseInt(serial.split("<PROD_ID>")[1].split("</PROD_ID>")[0].equals("") ? "0" : serial.split("<PROD_ID>")[1].split("</PROD_ID>")[0]);
                                    serialsClass.setProdID(prodId);
                                    serialsClass.setProdCode(serial.split("<PROD_CODE>")[1].split("</PROD_CODE>")[0]);
                                    serialsClass.setProdName(serial.split("<PROD_NAME>")[1].split("</PROD_NAME>")[0]);
                                    int presente = Integer.parseInt(serial.split("<PRESENTE>")[1].split("</PRESENTE>")[0].equals("") ? "0" : serial.split("<PRESENTE>")[1].split("</PRESENTE>")[0]);
                                    serialsClass.setPresente(presente == 1);
                                    int idCentro = Integer.parseInt(serial.split("<ID_CENTRO>")[1].split("</ID_CENTRO>")[0].equals("") ? "0" : serial.split("<ID_CENTRO>")[1].split("</ID_CENTRO>")[0]);
                                    serialsClass.setCentroID(idCentro);
                                    int idDeposito = Integer.parseInt(serial.split("<ID_DEPOSITO>")[1].split("</ID_DEPOSITO>")[0].equals("") ? "0" : serial.split("<ID_DEPOSITO>")[1].split("</ID_DEPOSITO>")[0]);
                                    serialsClass.setDepositoID(idDeposito);
                                    int idEmpresa = Integer.parseInt(serial.split("<ID_EMPRESA>")[1].split("</ID_EMPRESA>")[0].equals("") ? "0" : serial.split("<ID_EMPRESA>")[1].split("</ID_EMPRESA>")[0]);
                                    serialsClass.setEmpresaID(idEmpresa);
                                    // The flags are fixed to false rather than read from the
                                    // reply, so any such tags the server sends are ignored.
                                    serialsClass.setDisponivel(false);
                                    serialsClass.setReversa(false);
                                    serialsClass.setDefeito(false);
                                    serialsClass.setDevolucao(false);
                                    serialsClass.setTransito(false);
                                    serialsClass.setTransferencia(false);
                                    serialsClass.setBloqueado(false);

                                    // The database id is set on a local object that is discarded
                                    // after the iteration.
                                    int dbId = dbManager.insertSerial(serialsClass);
                                    serialsClass.setDbID(dbId);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Exemplo Lda.", e);
                                return new ErrorMessage(1, -999, "Error parsing data.");
                            }
                        }
                    }

                    // 2 marks a non-negative Error; 1 below marks a negative one, returned with
                    // the server's Message text.
                    error = 2;
                }
                else {
                    error = 1;
                }
            } catch (Exception e) {
                Log.e(TAG, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Exemplo Lda.", e);
                // The callback receives null for this failure rather than an ErrorMessage.
                return null;
            }

            return new ErrorMessage(error, errorCode, message);
        }
        else {
            Log.e(TAG, "An error occurred getting expedition requests items.", null);
            // -50 identifies the case where no reply came back after normalization.
            return new ErrorMessage(1, -50, errorString);
        }
    }


    @Override
    protected void onPostExecute(ErrorMessage result) {
        // Results are dropped when the parent is not an ExpeditionRequestsItemsActivity.
        if(parent instanceof ExpeditionRequestsItemsActivity) {
            ((ExpeditionRequestsItemsActivity) parent).onReportSerialsTaskResult(result);
        }
    }
}
