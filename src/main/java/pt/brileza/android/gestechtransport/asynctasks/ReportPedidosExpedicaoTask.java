/*
 * Fetches expedition requests from the web service on a background thread, replaces the local
 * POS_EXPEDITION_REQUESTS and POS_PARCELAS tables with them, and reports the outcome to the
 * launching screen. doInBackground calls WebServiceManager and reads an Error code and a Message
 * from the normalized response. When the code is positive, it parses the message as an XML
 * document, and each child of its root becomes one PedidosExpedicao inserted through
 * DatabaseManager. Every path returns an ErrorMessage whose first argument is 1 on failure and 2
 * on success. onPostExecute hands that result to ExpeditionRequestsActivity on the main thread.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * The type arguments mean String parameters in, no progress updates, and an ErrorMessage passed
 * from doInBackground to onPostExecute.
 */
public class ReportPedidosExpedicaoTask extends AsyncTask<String, Void, ErrorMessage> {
    /*
     * Constant
     */
    private static final String TAG = "ReportPedidosExpedicaoTask";

    /*
     * Variables
     */
    private FragmentActivity parent;

    /*
     * Constructors
     */
    public ReportPedidosExpedicaoTask(FragmentActivity parent) {
        // Kept only so that onPostExecute can call back into the screen once the background work
        // has finished.
        this.parent = parent;
    }

    @Override
    protected ErrorMessage doInBackground(String... params) {
        // Parameters are positional: username, password, unittech, process; fewer than four values
        // throws ArrayIndexOutOfBoundsException before any network call is made.
        String username = params[0];
        String password = params[1];
        String unittech = params[2];
        String process  = params[3];

        /*
         * Creates all needed objects
         */
        WebServiceManager wsm = WebServiceManager.getInstance();
        DatabaseManager dbm = DatabaseManager.getInstance();

        /*
         * Gets all expedition requests
         */
        String response = wsm.reportPedidosExpedicao(username, password, unittech, process);
        // The null check below runs after normalization, so it tests whatever normalizeToXML
        // returns for the raw web service response.
        response = Utils.normalizeToXML(response);

        Log.v(TAG, "Response: " + response);

        /*
         * Checks response from webservice
         */
        if (response == null) {
            // A null response is treated as a connectivity failure: code -50 and a message asking
            // the user to check their internet connection, returned before the database is opened
            // or touched.
            Log.e(TAG, "An error occurred getting expedition requests.", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo," +
                    " não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o " +
                    "suporte técnico.");
        }

        /*
         * Opens the database connection if it is not open
         */
        if (!dbm.isOpen()) {
            // The cleanTable and insert calls below need an open connection, so it is opened here
            // only when it is not already open.
            dbm.open();
        }

        // Both tables are emptied only after the server's error code is read and the records
        // document is parsed. A negative code or a parse failure leaves the previous data in place.
        try{
            /*
             * Creates document
             */
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Turning off entity expansion and, where supported, rejecting DOCTYPE declarations
            // stops the parser from resolving entities declared inside the server's message.
            dbFactory.setExpandEntityReferences(false);
            try {
                // setFeature throws ParserConfigurationException on parsers that do not recognize
                // this feature; the catch lets parsing go on with only entity expansion turned
                // off.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by every parser implementation
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // The code and message are cut out by plain string splitting, not by the DOM parser.
            // For "<Error>3</Error><Message><R>...</R></Message>", error is 3 and message is
            // "<R>...</R>". A missing tag leaves split with one element, so index 1 throws
            // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException;
            // both reach the outer catch as -999.
            int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
            // The same Message content is both the text handed back to the caller and, when the
            // code is positive, the XML document to parse.
            String message = response.split("<Message>")[1].split("</Message>")[0];

            /*
             * If error is negative, error occurred
             */
            if (error < 0) {
                // A negative server code is passed through unchanged with its message, and neither
                // table is cleaned.
                return new ErrorMessage(1, error, message);
            } else {
                // With code 0 no document is built and doc stays null; it is only read inside the
                // error > 0 branch below.
                Document doc = error > 0 ? dBuilder.parse(new InputSource(new StringReader(message))) : null;

                /*
                 * Cleans POS_EXPEDITION_REQUESTS table from database
                 */
                dbm.cleanTable("POS_EXPEDITION_REQUESTS", null);
                /*
                 * Cleans POS_PARCELAS table from database
                 */
                dbm.cleanTable("POS_PARCELAS", null);

                /*
                 * If error is 0, no expedition requests were found
                 */
                if (error > 0) {
                    // This catch covers record conversion and the inserts. The tables have already
                    // been emptied at this point, so a failure here keeps only the records
                    // inserted before it.
                    try {
                        // Every child of the root element counts as one record. A child with no
                        // children of its own still produces a record, holding only the defaults
                        // set below.
                        int numDados = doc.getChildNodes().item(0).getChildNodes().getLength();

                        for (int i = 0 ; i < numDados ; i++) {
                            Node cData = doc.getChildNodes().item(0).getChildNodes().item(i);
                            // The children of cData are the fields of one record, each an element
                            // named after a column.
                            NodeList cDataNodes = cData.getChildNodes();

                            /*
                             * Creates and populates a new expedition requests
                             */
                            PedidosExpedicao expeditionRequest = new PedidosExpedicao();
                            // Numeric fields and both flags start at 0 or false, and the
                            // supervisor strings start empty, so a field missing from the XML
                            // keeps these values. CODE, NAME, DATE, NOTES and the other text
                            // fields get no default here.
                            expeditionRequest.setSalesupID(0);
                            expeditionRequest.setTypeID(0);
                            expeditionRequest.setStatusID(0);
                            expeditionRequest.setCustomerID(0);
                            expeditionRequest.setOpID(0);
                            expeditionRequest.setTransporterID(0);
                            expeditionRequest.setRouteID(0);
                            expeditionRequest.setTransportID(0);
                            expeditionRequest.setDocID(0);
                            expeditionRequest.setInventarioID(0);
                            expeditionRequest.setOperatorID(0);
                            expeditionRequest.setTecID(0);
                            expeditionRequest.setNrItems(0);
                            expeditionRequest.setProcID(0);
                            expeditionRequest.setEntregue(false);
                            expeditionRequest.setSupervisorID(0);
                            expeditionRequest.setSupervisorCode("");
                            expeditionRequest.setSupervisorName("");
                            expeditionRequest.setSupervisor(false);

                            // Fields are matched by element name. Names not in the switch are
                            // ignored, and a repeated name overwrites the earlier value.
                            for (int j = 0 ; j < cDataNodes.getLength() ; j++) {
                                Node cDataNode = cDataNodes.item(j);
                                String cmpName = cDataNode.getNodeName();

                                // An element with no children, such as <NOTES/>, is skipped and
                                // keeps its default. Only the first child's node value is read as
                                // the field text.
                                if (cDataNode.getChildNodes().getLength() >= 1) {
                                    String cmpValue = cDataNode.getChildNodes().item(0).getNodeValue();

                                    switch (cmpName) {
                                        case "SALESUP_ID":
                                            // Integer fields go through Integer.parseInt, so text
                                            // such as "12.0" or " 7" throws NumberFormatException
                                            // and ends the whole import through the inner catch.
                                            expeditionRequest.setSalesupID(Integer.parseInt(cmpValue));
                                            break;

                                        case "CODE":
                                            expeditionRequest.setCode(cmpValue);
                                            break;

                                        case "NAME":
                                            expeditionRequest.setName(cmpValue);
                                            break;

                                        case "DATE":
                                            expeditionRequest.setDate(cmpValue);
                                            break;

                                        case "NOTES":
                                            expeditionRequest.setNotes(cmpValue);
                                            break;

                                        case "TYPE_ID":
                                            expeditionRequest.setTypeID(Integer.parseInt(cmpValue));
                                            break;

                                        case "STATUS_ID":
                                            expeditionRequest.setStatusID(Integer.parseInt(cmpValue));
                                            break;

                                        case "STATUS_CODE":
                                            expeditionRequest.setStatusCode(cmpValue);
                                            break;

                                        case "STATUS_NAME":
                                            expeditionRequest.setStatusName(cmpValue);
                                            break;

                                        case "CUSTOMER_ID":
                                            expeditionRequest.setCustomerID(Integer.parseInt(cmpValue));
                                            break;

                                        case "CUSTOMER_CODE":
                                            expeditionRequest.setCustomerCode(cmpValue);
                                            break;

                                        case "CUSTOMER_NAME":
                                            expeditionRequest.setCustomerName(cmpValue);
                                            break;

                                        case "OP_ID":
                                            expeditionRequest.setOpID(Integer.parseInt(cmpValue));
                                            break;

                                        case "TRANSPORTER_ID":
                                            expeditionRequest.setTransporterID(Integer.parseInt(cmpValue));
                                            break;

                                        case "ROUTE_ID":
                                            expeditionRequest.setRouteID(Integer.parseInt(cmpValue));
                                            break;

                                        case "TRANSPORT_ID":
                                            expeditionRequest.setTransportID(Integer.parseInt(cmpValue));
                                            break;

                                        case "DOC_ID":
                                            expeditionRequest.setDocID(Integer.parseInt(cmpValue));
                                            break;

                                        case "PREVIEW_DATE":
                                            expeditionRequest.setPreviewDate(cmpValue);
                                            break;

                                        case "PREVIEW_HOUR":
                                            expeditionRequest.setPreviewHour(cmpValue);
                                            break;

                                        case "ID_INVENTARIO":
                                            expeditionRequest.setInventarioID(Integer.parseInt(cmpValue));
                                            break;

                                        case "OPERATOR_ID":
                                            expeditionRequest.setOperatorID(Integer.parseInt(cmpValue));
                                            break;

                                        case "TEC_ID":
                                            expeditionRequest.setTecID(Integer.parseInt(cmpValue));
                                            break;

                                        case "NR_ITEMS":
                                            expeditionRequest.setNrItems(Integer.parseInt(cmpValue));
                                            break;

                                        case "PROC_ID":
                                            expeditionRequest.setProcID(Integer.parseInt(cmpValue));
                                            break;

                                        case "ENTREGUE":
                                            // ENTREGUE is true only for exactly 1; "0", "2" or
                                            // "-1" all give false, and non-numeric text throws.
                                            expeditionRequest.setEntregue(Integer.parseInt(cmpValue) == 1);
                                            break;

                                        case "SUPERVISOR_ID":
                                            expeditionRequest.setSupervisorID(Integer.parseInt(cmpValue));
                                            break;

                                        case "SUPERVISOR_CODE":
                                            expeditionRequest.setSupervisorCode(cmpValue);
                                            break;

                                        case "SUPERVISOR_NAME":
                                            expeditionRequest.setSupervisorName(cmpValue);
                                            break;

                                        case "SUPERVISOR":
                                            // Same rule as ENTREGUE: only the value 1 sets the
                                            // supervisor flag.
                                            expeditionRequest.setSupervisor(Integer.parseInt(cmpValue) == 1);
                                            break;
                                    }
                                }
                            }

                            /*
                             * Adds new entry to database
                             */
                            long _id = dbm.insertExpeditionRequest(expeditionRequest);
                            // The row id returned by the insert is narrowed from long to int and
                            // stored as the object's database id.
                            expeditionRequest.setDbID((int) _id);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "An error occurred parsing expedition requests.", e);
                        return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por " +
                                "parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Nordivia.");
                    }
                }

                // Success carries type 2 with the server's own code and message. For code 0 the
                // tables are left empty; for a positive code they hold the rows inserted above.
                return new ErrorMessage(2, error, message);
            }
        } catch (Exception e) {
            // Reached for a missing Error or Message tag, a non-numeric code, a parser setup
            // failure or malformed XML in the message; every one of these maps to -999.
            Log.e(TAG, "An error parsing response.", e);
            return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por " +
                    "parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Nordivia.");
        }
    }

    @Override
    protected void onPostExecute(ErrorMessage errorMessage) {
        // The result is delivered only when the parent is an ExpeditionRequestsActivity. Any other
        // FragmentActivity receives nothing, while the database changes still stand.
        if (parent instanceof ExpeditionRequestsActivity) {
            ((ExpeditionRequestsActivity)parent).onReportPedidosExpedicaoTaskResult(errorMessage);
        }
    }
}
