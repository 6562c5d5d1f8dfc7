/*
 * Refreshes one locally stored expedition request from the web service. doInBackground sends the
 * user token and salesup id, parses the XML-like reply by string splitting, copies the fields of
 * the first request block onto the matching row read from DatabaseManager, and writes it back. The
 * reply must carry Error, Cs and Message. A negative Error is returned as a failure with the
 * server's text, zero or a positive Error with no blocks counts as success, and a positive Error
 * with blocks triggers the local update. onPostExecute forwards the result to
 * ExpeditionRequestsItemsActivity when that activity launched the task.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class GetSpecificExpeditionRequestTask extends AsyncTask <String, Void, ErrorMessage>
{
    private static final String TAG = "GetSpecificExpeditionRequestTask";
    /**
     * Launching activity, checked by type in onPostExecute.
     */
    private FragmentActivity parent;

    //Constructor
    public GetSpecificExpeditionRequestTask(FragmentActivity myParent)
    {
        super();
        this.parent = myParent;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings)
    {
        // Expects the token, then the salesup id; the id is later passed to Integer.parseInt, so
        // non-numeric text fails inside the try.
        String userToken = strings[0];
        String salesupID = strings[1];
        String response;
        WebServiceManager wsm = WebServiceManager.getInstance();
        DatabaseManager dbManager = DatabaseManager.getInstance();

        //Call to WS
        response = wsm.getSpecificExpeditionRequest(userToken, salesupID);
        //Normalize response
        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);
        //If our response is null
        if (response == null)
        {
            Log.e(TAG, "An error occurred getting expedition requests.", null);
            // Status 1 with code -50 marks a null reply, kept apart from the -999 used for parse
            // errors below.
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }
        else
        {
            //open db connection
            if(!dbManager.isOpen()) dbManager.open();

            try
            {
                //ERROR TAGS
                int error = 0, cs = 0;
                String message;

                //GET PARAMETERS
                error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                message = response.split("<Message>")[1].split("</Message>")[0];

                if(error < 0)
                    return new ErrorMessage(1, error, message);
                else if(error > 0)
                {
                    // Only reached for a positive Error; with Cs of 0 or less the loop is skipped,
                    // and the final return reports success with the server's code and message.
                    for (int cont = 0; cont < cs; cont++)
                    {
                        try
                        {
                            // Blocks are tagged with their index (PEDIDOS0, PEDIDOS1 and so on),
                            // but each path through this body returns, so only PEDIDOS0 is ever
                            // read; e.g. Cs 3 still processes just the first block.
                            String pedidoBloco = response.split("<PEDIDOS"+String.valueOf(cont)+">")[1].split("</PEDIDOS"+String.valueOf(cont)+">")[0];

                            if(error > 0)
                            {
                                // Loads the stored requests for this salesup id and updates the
                                // first one in place; an empty list makes get(0) throw, which the
                                // inner catch turns into -999.
                                ArrayList<PedidosExpedicao> exp = dbManager.getExpeditionRequests(Integer.parseInt(salesupID));
                                // Inside the request block, only the first expedition entry,
                                // PEDEXP0, is used.
                                String expBloco = pedidoBloco.split("<PEDEXP"+String.valueOf(0)+">")[1].split("</PEDEXP"+String.valueOf(0)+">")[0];
                                String expBlocoBackup = expBloco;

                                exp.get(0).setSalesupID(Integer.parseInt(salesupID));
                                // Each field re-extracts PEDEXP0 from the whole request block
                                // before reading its own tag, so every lookup searches the full
                                // entry regardless of tag order.
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setCode(expBlocoBackup.split("<CODE>")[1].split("</CODE>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setName(expBlocoBackup.split("<NAME>")[1].split("</NAME>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setDate(expBlocoBackup.split("<DATE>")[1].split("</DATE>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setNotes(expBlocoBackup.split("<NOTES>")[1].split("</NOTES>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                // Numeric tags that come back empty are read as 0 because
                                // Integer.parseInt("") would throw; e.g. <TYPE_ID></TYPE_ID> sets
                                // type 0, while <TYPE_ID>7</TYPE_ID> sets 7. Text fields are
                                // copied as they are, empty values included.
                                exp.get(0).setTypeID(Integer.parseInt((expBlocoBackup.split("<TYPE_ID>")[1].split("</TYPE_ID>")[0].equals("")) ?  "0" : expBlocoBackup.split("<TYPE_ID>")[1].split("</TYPE_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setStatusID(Integer.parseInt((expBlocoBackup.split("<STATUS_ID>")[1].split("</STATUS_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<STATUS_ID>")[1].split("</STATUS_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setCustomerID(Integer.parseInt((expBlocoBackup.split("<CUSTOMER_ID>")[1].split("</CUSTOMER_ID>")[0].equals("")) ?  "0" : expBlocoBackup.split("<CUSTOMER_ID>")[1].split("</CUSTOMER_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setCustomerCode(expBlocoBackup.split("<CUSTOMER_CODE>")[1].split("</CUSTOMER_CODE>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setCustomerName(expBlocoBackup.split("<CUSTOMER_NAME>")[1].split("</CUSTOMER_NAME>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setOpID(Integer.parseInt((expBlocoBackup.split("<OP_ID>")[1].split("</OP_ID>")[0].equals("")) ?  "0" : expBlocoBackup.split("<OP_ID>")[1].split("</OP_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setTransporterID(Integer.parseInt((expBlocoBackup.split("<TRANSPORTER_ID>")[1].split("</TRANSPORTER_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<TRANSPORTER_ID>")[1].split("</TRANSPORTER_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setRouteID(Integer.parseInt((expBlocoBackup.split("<ROUTE_ID>")[1].split("</ROUTE_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<ROUTE_ID>")[1].split("</ROUTE_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setTransportID(Integer.parseInt((expBlocoBackup.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setDocID(Integer.parseInt((expBlocoBackup.split("<DOC_ID>")[1].split("</DOC_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<DOC_ID>")[1].split("</DOC_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                // Preview date and hour are stored as the raw strings from the
                                // reply, with no date parsing.
                                exp.get(0).setPreviewDate(expBlocoBackup.split("<PREVIEW_DATE>")[1].split("</PREVIEW_DATE>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setPreviewHour(expBlocoBackup.split("<PREVIEW_HOUR>")[1].split("</PREVIEW_HOUR>")[0]);
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setInventarioID(Integer.parseInt((expBlocoBackup.split("<ID_INVENTARIO>")[1].split("</ID_INVENTARIO>")[0].equals("")) ? "0" : expBlocoBackup.split("<ID_INVENTARIO>")[1].split("</ID_INVENTARIO>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setOperatorID(Integer.parseInt((expBlocoBackup.split("<OPERATOR_ID>")[1].split("</OPERATOR_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<OPERATOR_ID>")[1].split("</OPERATOR_ID>")[0]));
                                expBlocoBackup = pedidoBloco.split("<PEDEXP" + String.valueOf(0) + ">")[1].split("</PEDEXP" + String.valueOf(0) + ">")[0];
                                exp.get(0).setTecID(Integer.parseInt((expBlocoBackup.split("<TEC_ID>")[1].split("</TEC_ID>")[0].equals("")) ? "0" : expBlocoBackup.split("<TEC_ID>")[1].split("</TEC_ID>")[0]));

                                // Persists the modified object only after all fields are set; a
                                // tag missing above throws before this call, so such a reply
                                // writes nothing to the table.
                                dbManager.updateExpeditionRequest(exp.get(0));

                                // On success the code field carries the salesup id instead of the
                                // server's Error value, so the activity receives the id of the
                                // updated request.
                                return new ErrorMessage(2, exp.get(0).getSalesupID(), "Pedido de Expedição atualizado com sucesso.");
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "An error occurred parsing expedition requests.", e);
                            // Failures inside the block, such as a missing field tag or a
                            // non-numeric number, return -999 with this short text instead of the
                            // outer message.
                            return new ErrorMessage(1, -999, "Error parsing data.");
                        }
                    }
                }
                // Reached for Error 0, or for a positive Error when Cs is 0 or less; status 2
                // passes the server's own code and message through.
                return new ErrorMessage(2, error, message);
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
        // The result is dropped when the task was started from any other activity.
        if(parent instanceof ExpeditionRequestsItemsActivity)
        {
            ExpeditionRequestsItemsActivity myParent = (ExpeditionRequestsItemsActivity) parent;
            myParent.onGetSpecificExpeditionRequestTaskResult(errorMessage);
        }
    }
}
