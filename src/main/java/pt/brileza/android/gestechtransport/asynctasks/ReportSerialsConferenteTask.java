/*
 * Downloads the serial numbers for a conferente code from the web service on a background thread,
 * writes them into the POS_SERIALS table and hands a status object back to a StocksActivity
 * parent. doInBackground fetches and normalizes the reply, reads its Error, Cs and Message
 * sections by splitting on tag text, then walks Cs groups of Error entries each, inserting one
 * Serials record per entry through the shared DatabaseManager singleton. onPostExecute then runs
 * on the UI thread and forwards the result.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.StocksActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class ReportSerialsConferenteTask extends AsyncTask<String, Void, ErrorMessage> {

    private static final String TAG = "ReportSerialsConferenteTask";

    /**
     * Activity that receives the result; it is only called back when it is a StocksActivity, any
     * other activity gets nothing.
     */
    private FragmentActivity parent;

    public ReportSerialsConferenteTask(FragmentActivity parent) {
        this.parent = parent;
    }

    /**
     * Expects at least five params in the order user, password, code, device, imei; fewer throws
     * before the try blocks are reached, so that exception is not turned into an ErrorMessage.
     */
    @Override
    protected ErrorMessage doInBackground(String... params) {
        // Overwritten with 2 when the server reports a non-negative Error and with 1 when it
        // reports a negative one.
        int error = -999;
        String user = params[0];
        String password = params[1];
        String code = params[2];
        String device = params[3];
        String imei = params[4];

        WebServiceManager wsManager = WebServiceManager.getInstance();
        DatabaseManager dbManager = DatabaseManager.getInstance();

        String errorString = "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.";

        String response = wsManager.getSerialsConferente(user, password, code, device, imei);
        // The reply is normalized before the null check below, so a null here is what drives the
        // connection-failure branch.
        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);

        if(response != null) {
            // The singleton connection is opened lazily here and not closed by this task.
            if (!dbManager.isOpen()) dbManager.open();
            int errorCode = -999;
            int cs = 0;
            String message = "";
            try {
                // The table is cleaned before anything is parsed, so a reply that then fails to
                // parse leaves it without the new rows, or with only some of them.
                dbManager.cleanTable("POS_SERIALS", null);

                // A missing tag makes split return a one-element array, so index 1 throws and the
                // outer catch handles it; Error doubles as the per-group entry count and Cs as the
                // group count.
                errorCode = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                message = response.split("<Message>")[1].split("</Message>")[0];

                // A negative Error means the server refused the request; zero means success with
                // nothing to insert.
                if(errorCode >= 0) {
                    if(errorCode > 0) {
                        // Example: Error 3 and Cs 2 read SERIALS0 and SERIALS1 from Message, each
                        // scanned for SERIAL0 to SERIAL2, inserting six rows; every group must
                        // hold all Error entries or the lookup throws.
                        for(int j = 0; j < cs; j++) {
                            try {
                                String serials = message.split("<SERIALS" + String.valueOf(j) + ">")[1].split("</SERIALS" + String.valueOf(j) + ">")[0];

                                for(int i = 0; i < errorCode; i++) {
                                    Serials serialsClass = new Serials();
                                    String serial = serials.split("<SERIAL" + String.valueOf(i) + ">")[1].split("</SERIAL" + String.valueOf(i) + ">")[0];

                                    // Numeric fields that are present but empty become "0" before
                                    // parsing; a non-numeric value throws NumberFormatException
                                    // and ends the whole task through the inner catch.
                                    int salesupId = Integer.parseInt(serial.split("<SERIAL_ID>")[1].split("</SERIAL_ID>")[0].equals("") ? "0" : serial.split("<SERIAL_ID>")[1].split("</SERIAL_ID>")[0]);
                                    serialsClass.setSalesupID(salesupId);
                                    serialsClass.setSerial(serial.split("<SERIAL>")[1].split("</SERIAL>")[0]);
                                    int prodId = Integer.parseInt(serial.split("<PROD_ID>")[1].split("</PROD_ID>")[0].equals("") ? "0" : serial.split("<PROD_ID>")[1].split("</PROD_ID>")[0]);
                                    serialsClass.setProdID(prodId);
                                    serialsClass.setProdCode(serial.split("<PROD_CODE>")[1].split("</PROD_CODE>")[0]);
                                    serialsClass.setProdName(serial.split("<PROD_NAME>")[1].split("</PROD_NAME>")[0]);
                                    int presente = Integer.parseInt(serial.split("<PRESENTE>")[1].split("</PRESENTE>")[0].equals("") ? "0" : serial.split("<PRESENTE>")[1].split("</PRESENTE>")[0]);
                                    // Flag fields count as true only for the value 1; 0, 2 or an
                                    // empty value give false.
                                    serialsClass.setPresente(presente == 1);
                                    int idCentro = Integer.parseInt(serial.split("<ID_CENTRO>")[1].split("</ID_CENTRO>")[0].equals("") ? "0" : serial.split("<ID_CENTRO>")[1].split("</ID_CENTRO>")[0]);
                                    serialsClass.setCentroID(idCentro);
                                    int idDeposito = Integer.parseInt(serial.split("<ID_DEPOSITO>")[1].split("</ID_DEPOSITO>")[0].equals("") ? "0" : serial.split("<ID_DEPOSITO>")[1].split("</ID_DEPOSITO>")[0]);
                                    serialsClass.setDepositoID(idDeposito);
                                    int idEmpresa = Integer.parseInt(serial.split("<ID_EMPRESA>")[1].split("</ID_EMPRESA>")[0].equals("") ? "0" : serial.split("<ID_EMPRESA>")[1].split("</ID_EMPRESA>")[0]);
                                    serialsClass.setEmpresaID(idEmpresa);
                                    int disponivel = Integer.parseInt(serial.split("<DISPONIVEL>")[1].split("</DISPONIVEL>")[0].equals("") ? "0" : serial.split("<DISPONIVEL>")[1].split("</DISPONIVEL>")[0]);
                                    serialsClass.setDisponivel(disponivel == 1);
                                    int reversa = Integer.parseInt(serial.split("<REVERSA>")[1].split("</REVERSA>")[0].equals("") ? "0" : serial.split("<REVERSA>")[1].split("</REVERSA>")[0]);
                                    serialsClass.setReversa(reversa == 1);
                                    int defeito = Integer.parseInt(serial.split("<DEFEITO>")[1].split("</DEFEITO>")[0].equals("") ? "0" : serial.split("<DEFEITO>")[1].split("</DEFEITO>")[0]);
                                    serialsClass.setDefeito(defeito == 1);
                                    int devolucao = Integer.parseInt(serial.split("<DEVOLUCAO>")[1].split("</DEVOLUCAO>")[0].equals("") ? "0" : serial.split("<DEVOLUCAO>")[1].split("</DEVOLUCAO>")[0]);
                                    serialsClass.setDevolucao(devolucao == 1);
                                    int transito = Integer.parseInt(serial.split("<EMTRANSITO>")[1].split("</EMTRANSITO>")[0].equals("") ? "0" : serial.split("<EMTRANSITO>")[1].split("</EMTRANSITO>")[0]);
                                    serialsClass.setTransito(transito == 1);
                                    int transferencia = Integer.parseInt(serial.split("<EMTRANSFERENCIA>")[1].split("</EMTRANSFERENCIA>")[0].equals("") ? "0" : serial.split("<EMTRANSFERENCIA>")[1].split("</EMTRANSFERENCIA>")[0]);
                                    serialsClass.setTransferencia(transferencia == 1);
                                    int bloqueado = Integer.parseInt(serial.split("<BLOQUEADO>")[1].split("</BLOQUEADO>")[0].equals("") ? "0" : serial.split("<BLOQUEADO>")[1].split("</BLOQUEADO>")[0]);
                                    serialsClass.setBloqueado(bloqueado == 1);

                                    // The returned row id is stored on the object, but the object
                                    // is not kept after this iteration.
                                    int dbId = dbManager.insertSerial(serialsClass);
                                    serialsClass.setDbID(dbId);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Suporte Exemplo.", e);
                                // Rows inserted from earlier groups stay in the table when a later
                                // group fails.
                                return new ErrorMessage(1, -999, "Error parsing data.");
                            }
                        }
                    }

                    error = 2;
                }
                else {
                    error = 1;
                }
            } catch (Exception e) {
                Log.e(TAG, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Suporte Exemplo.", e);
                // For this failure the callback receives null instead of an ErrorMessage.
                return null;
            }

            // On success Message still holds the raw inner XML text, which is returned as the
            // message.
            return new ErrorMessage(error, errorCode, message);
        }
        else {
            Log.e(TAG, "An error occurred getting conferente serials.", null);
            // -50 marks the no-response case, paired with the user-facing connection text built
            // above.
            return new ErrorMessage(1, -50, errorString);
        }
    }


    @Override
    protected void onPostExecute(ErrorMessage result) {
        if(parent instanceof StocksActivity) {
            ((StocksActivity) parent).onReportSerialsTaskResult(result);
        }
    }
}
