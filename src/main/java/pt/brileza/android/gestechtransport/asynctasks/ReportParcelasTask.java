/*
 * Calls the web service's parcel report for one expedition request and pulls the status code and
 * message out of the reply. When the code is positive, it reads the message as XML and stores one
 * Parcelas row per record in the local database. The work runs in doInBackground, off the main
 * thread, and the outcome is packed into an ErrorMessage that onPostExecute hands to the starting
 * activity. The string arguments must come in the order token, expedition request ID, operation.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Parcelas;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * <h1>Obtem as parcelas do webservice.</h1>
 *
 * @see android.os.AsyncTask
 *
 */
public class ReportParcelasTask extends AsyncTask<String, Void, ErrorMessage> {

    private static final String TAG = "ReportParcelasTask";
    /**
     * Activity that started the task; it is only called back when it is an
     * ExpeditionRequestsActivity, and otherwise the result is dropped.
     */
    private FragmentActivity parent;

    public ReportParcelasTask(FragmentActivity parent) {
        this.parent = parent;
    }

    @Override
    protected ErrorMessage doInBackground(String... s) {
        // These reads sit outside any try block, so passing fewer than three arguments throws here
        // instead of returning an ErrorMessage.
        String token = s[0];
        String expeditionRequestID = s[1];
        String operation = s[2];

        WebServiceManager webServiceManager = WebServiceManager.getInstance();
        DatabaseManager databaseManager = DatabaseManager.getInstance();

        String response = Utils.normalizeToXML(webServiceManager.reportParcelas(token, expeditionRequestID, operation));
        Log.v(TAG, "Response: " + response);

        // A null reply is treated as a connectivity failure and returns code -50 before the
        // database is touched.
        if (response == null) {
            Log.e(TAG, "An error occurred getting parcelas.", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }

        if (!databaseManager.isOpen())
            databaseManager.open();

        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // Each tag value is cut out with two splits. For a reply containing <Error>3</Error>,
            // splitting on <Error> leaves "3</Error>..." at index 1, and splitting that on
            // </Error> leaves "3" at index 0. A missing tag leaves no index 1, and a non-numeric
            // value makes parseInt throw; both end in the outer catch as -999.
            String[] t = response.split("<Error>");
            t = t[1].split("</Error>");
            int error = Integer.parseInt(t[0]);

            // The <Cs> value is not used, but it must be a valid number
            t = response.split("<Cs>");
            t = t[1].split("</Cs>");
            Integer.parseInt(t[0]);

            t = response.split("<Message>");
            t = t[1].split("</Message>");
            // Only the first Message span is kept; it is both the payload parsed below and the
            // text returned in the ErrorMessage.
            String data = t[0];

            // A negative code is passed back as a failure with the message, zero returns with
            // nothing stored, and only a positive code leads to parsing and inserts.
            if (error >= 0) {
                if (error > 0) {
                    Document d = builder.parse(new InputSource(new StringReader(data)));

                    try {
                        // Records are the child nodes of the document's first node, and each
                        // record's children are field elements such as SALESUP_ID or BARCODE.
                        NodeList nodeList = d.getChildNodes().item(0).getChildNodes();
                        for (int x = 0; x < nodeList.getLength(); x++) {
                            NodeList subList = d.getChildNodes().item(0).getChildNodes().item(x).getChildNodes();
                            Parcelas parcelas = new Parcelas();
                            // These five integer fields start at 0, so a record that lacks their
                            // elements still carries a number; the other fields are left as
                            // Parcelas creates them.
                            parcelas.setExpeditionRequestID(0);
                            parcelas.setSalesupID(0);
                            parcelas.setDocID(0);
                            parcelas.setNrItems(0);
                            parcelas.setStatusID(0);
                            for (int i = 0; i < subList.getLength(); i++) {
                                Node node = subList.item(i);
                                String nodeName = node.getNodeName();
                                // An element with no child nodes, such as an empty <BARCODE/>, is
                                // skipped and keeps its default; otherwise the first child's value
                                // is used, and unknown element names are ignored.
                                if (node.getChildNodes().getLength() >= 1) {
                                    String nodeValue = node.getChildNodes().item(0).getNodeValue();
                                    switch (nodeName) {
                                        case "SALESUP_ID":
                                            parcelas.setSalesupID(Integer.parseInt(nodeValue));
                                            break;

                                        case "DOC_ID":
                                            parcelas.setDocID(Integer.parseInt(nodeValue));
                                            break;

                                        case "EXPEDITION_REQUEST_ID":
                                            parcelas.setExpeditionRequestID(Integer.parseInt(nodeValue));
                                            break;

                                        case "PACKAGING_TYPE":
                                            parcelas.setPackagingType(nodeValue);
                                            break;

                                        case "MERCHANDISE_TYPE":
                                            parcelas.setMerchandiseType(nodeValue);
                                            break;

                                        case "ORIGIN_DOCUMENT":
                                            parcelas.setOriginDocument(nodeValue);
                                            break;

                                        case "DOCUMENT":
                                            parcelas.setDocument(nodeValue);
                                            break;

                                        case "BARCODE":
                                            parcelas.setBarcode(nodeValue);
                                            break;

                                        case "NR_ITEMS":
                                            parcelas.setNrItems(Integer.parseInt(nodeValue));
                                            break;

                                        case "ID_TECNICO":
                                            parcelas.setTecnicoID(Integer.parseInt(nodeValue));
                                            break;

                                        case "STATUS_ID":
                                            parcelas.setStatusID(Integer.parseInt(nodeValue));
                                            break;

                                        case "STATUS_CODE":
                                            parcelas.setStatusCode(nodeValue);
                                            break;

                                        case "STATUS_NAME":
                                            parcelas.setStatusName(nodeValue);
                                            break;

                                        case "STATUS_NOTES":
                                            parcelas.setStatusNotes(nodeValue);
                                            break;

                                        case "ORDEM":
                                            parcelas.setOrdem(nodeValue);
                                            break;
                                    }
                                }
                            }
                            // Each record is inserted as soon as it is built, and the returned row
                            // id is kept on the object; if a later record fails, nothing here
                            // removes rows already inserted.
                            parcelas.setDbID(databaseManager.insertParcela(parcelas));
                        }
                    } catch (Exception ex) {
                        // A non-numeric value or an unexpected tree shape in any record stops the
                        // loop and returns -999.
                        Log.e(TAG, "An error occurred parsing parcelas.", ex);
                        return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Brileza.");
                    }
                }
                // A zero or positive code comes back with first value 2 and the raw message; every
                // failure path uses 1.
                return new ErrorMessage(2, error, data);
            } else
                return new ErrorMessage(1, error, data);
        } catch (Exception ex) {
            Log.e(TAG, "An error parsing response.", ex);
            return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Brileza.");
        }
    }

    @Override
    protected void onPostExecute(ErrorMessage result) {
        // Runs on the main thread after doInBackground, so the activity can update its views with
        // the result.
        if (parent instanceof ExpeditionRequestsActivity)
            ((ExpeditionRequestsActivity)parent).onReportParcelasTaskResult(result);
    }
}
