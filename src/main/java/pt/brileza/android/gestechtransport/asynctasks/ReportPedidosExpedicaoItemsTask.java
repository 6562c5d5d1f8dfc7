/*
 * Asks the web service for the items of one expedition request and empties the local POS_ITEMS
 * table. When the reply's status code is positive, it parses the message as XML into Items rows.
 * Before each row is stored, it checks that Deposito, Centro, Empresa, Segmento and Subsegmento
 * were all supplied. doInBackground builds an ErrorMessage off the main thread, and onPostExecute
 * passes it to the starting activity. Arguments must be given as token, expedition request ID,
 * operation.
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

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * <h1>Obtem os items dos pedidos de expedicao do webservice.</h1>
 *
 * @see android.os.AsyncTask
 *
 */
public class ReportPedidosExpedicaoItemsTask extends AsyncTask<String, Void, ErrorMessage> {

    private static final String TAG = "ReportPedidosExpedicaoItemsTask";
    /**
     * Activity that receives the result; only an ExpeditionRequestsItemsActivity is called back,
     * and any other parent gets nothing.
     */
    private FragmentActivity parent;

    public ReportPedidosExpedicaoItemsTask(FragmentActivity parent) {
        this.parent = parent;
    }

    @Override
    protected ErrorMessage doInBackground(String... s) {
        // These reads sit outside any try block, so fewer than three arguments throws here instead
        // of producing an ErrorMessage.
        String token = s[0];
        String expeditionRequestID = s[1];
        String operation = s[2];

        WebServiceManager webServiceManager = WebServiceManager.getInstance();
        DatabaseManager databaseManager = DatabaseManager.getInstance();

        String response = Utils.normalizeToXML(webServiceManager.reportPedidosExpedicaoItems(token, expeditionRequestID, operation));
        Log.v(TAG, "Response: " + response);

        // This check comes before cleanTable, so a null reply returns -50 and leaves the stored
        // POS_ITEMS rows untouched.
        if (response == null) {
            Log.e(TAG, "An error occurred getting expedition requests items.", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }

        if (!databaseManager.isOpen())
            databaseManager.open();

        try {
            // The table is emptied before the reply is checked. A negative code, a parse error or
            // a failed validation therefore leaves POS_ITEMS empty, or holding only the items
            // stored before the failure.
            databaseManager.cleanTable("POS_ITEMS", null);

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // Tag values are cut out by splitting. For "<Error>-2</Error>", index 1 after
            // splitting on <Error> is "-2</Error>...", and index 0 after splitting on </Error> is
            // "-2", which later returns as a failure. A missing tag or a non-numeric value throws
            // and ends in the outer catch as -999.
            String[] t = response.split("<Error>");
            t = t[1].split("</Error>");
            int error = Integer.parseInt(t[0]);

            // The <Cs> value is not used, but it must be a valid number
            t = response.split("<Cs>");
            t = t[1].split("</Cs>");
            Integer.parseInt(t[0]);

            t = response.split("<Message>");
            t = t[1].split("</Message>");
            // Only the first Message span is kept; it is the XML parsed below and also the text
            // sent back in the ErrorMessage.
            String data = t[0];

            // The message is parsed here for every code, before the code is checked. A zero or
            // negative reply whose message is not well-formed XML therefore returns -999 instead
            // of its own code.
            Document d = builder.parse(new InputSource(new StringReader(data)));

            // A negative code returns as a failure with the message, zero returns with nothing
            // stored, and only a positive code leads to the item loop.
            if (error >= 0) {
                if (error > 0) {

                    try {
                        // Records are the child nodes of the document's first node, and each
                        // record's children are elements named after fields, such as PRODUCT_ID or
                        // QTD.
                        NodeList nodeList = d.getChildNodes().item(0).getChildNodes();
                        for (int x = 0; x < nodeList.getLength(); x++) {
                            NodeList subList = d.getChildNodes().item(0).getChildNodes().item(x).getChildNodes();
                            Items items = new Items();
                            // Eight numeric fields start at zero. DocID, ExpeditionRequestID,
                            // SegmentoID and SubsegmentoID get no default here and stay as Items
                            // creates them.
                            items.setProductID(0);
                            items.setQtd(0.0);
                            items.setDoclnID(0);
                            items.setQtdEnviada(0.0);
                            items.setQtdRecebida(0.0);
                            items.setDepositoID(0);
                            items.setCentroID(0);
                            items.setEmpresaID(0);
                            for (int i = 0; i < subList.getLength(); i++) {
                                Node node = subList.item(i);
                                String nodeName = node.getNodeName();
                                // An element with no child nodes is skipped, so an empty
                                // <DEPOSITO/> counts as absent. Otherwise the first child's value
                                // is used, and unknown element names are ignored.
                                if (node.getChildNodes().getLength() >= 1) {
                                    String nodeValue = node.getChildNodes().item(0).getNodeValue();
                                    switch (nodeName) {
                                        case "PRODUCT_ID":
                                            items.setProductID(Integer.parseInt(nodeValue));
                                            break;

                                        case "PRODUCT_CODE":
                                            items.setProductCode(nodeValue);
                                            break;

                                        case "PRODUCT_NAME":
                                            items.setProductName(nodeValue);
                                            break;

                                        case "QTD":
                                            // Quantities go through Double.parseDouble, so "2.5"
                                            // is accepted but "2,5" throws and ends in the inner
                                            // catch as -999.
                                            items.setQtd(Double.parseDouble(nodeValue));
                                            break;

                                        case "DOCLN_ID":
                                            items.setDoclnID(Integer.parseInt(nodeValue));
                                            break;

                                        case "DOC_ID":
                                            items.setDocID(Integer.parseInt(nodeValue));
                                            break;

                                        case "PEDEXP_ID":
                                            items.setExpeditionRequestID(Integer.parseInt(nodeValue));
                                            break;

                                        case "QTD_ENVIADA":
                                            items.setQtdEnviada(Double.parseDouble(nodeValue));
                                            break;

                                        case "QTD_RECEBIDA":
                                            items.setQtdRecebida(Double.parseDouble(nodeValue));
                                            break;

                                        case "ID_SEGMENTO":
                                            items.setSegmentoID(Integer.parseInt(nodeValue));
                                            break;

                                        case "SEGMENTO":
                                            items.setSegmento(nodeValue);
                                            break;

                                        case "ID_SUBSEGMENTO":
                                            items.setSubsegmentoID(Integer.parseInt(nodeValue));
                                            break;

                                        case "SUBSEGMENTO":
                                            items.setSubsegmento(nodeValue);
                                            break;

                                        case "ID_DEPOSITO":
                                            items.setDepositoID(Integer.parseInt(nodeValue));
                                            break;

                                        case "DEPOSITO":
                                            items.setDeposito(nodeValue);
                                            break;

                                        case "ID_CENTRO":
                                            items.setCentroID(Integer.parseInt(nodeValue));
                                            break;

                                        case "CENTRO":
                                            items.setCentro(nodeValue);
                                            break;

                                        case "ID_EMPRESA":
                                            items.setEmpresaID(Integer.parseInt(nodeValue));
                                            break;

                                        case "EMPRESA":
                                            items.setEmpresa(nodeValue);
                                            break;
                                    }
                                }
                            }

                            // The checks run in the order Deposito, Centro, Empresa, Segmento,
                            // Subsegmento, and the first missing value returns -25 for the whole
                            // request. Items from earlier records have already been inserted by
                            // then.
                            if (items.getDeposito() == null) {
                                Log.e(TAG, "O pedido de expedição " + items.getExpeditionRequestID() + " não tem depósito configurado nos materiais.", null);
                                return new ErrorMessage(1, -25, "O pedido de expedição não tem depósito configurado nos materiais. Por favor, proceda à sua correta configuração!");
                            }
                            if (items.getCentro() == null) {
                                Log.e(TAG, "O pedido de expedição " + items.getExpeditionRequestID() + " não tem centro configurado nos materiais.", null);
                                return new ErrorMessage(1, -25, "O pedido de expedição não tem centro configurado nos materiais. Por favor, proceda à sua correta configuração!");
                            }
                            if (items.getEmpresa() == null) {
                                Log.e(TAG, "O pedido de expedição " + items.getExpeditionRequestID() + " não tem empresa configurada nos materiais.", null);
                                return new ErrorMessage(1, -25, "O pedido de expedição não tem empresa configurada nos materiais. Por favor, proceda à sua correta configuração!");
                            }
                            if (items.getSegmento() == null) {
                                Log.e(TAG, "O pedido de expedição " + items.getExpeditionRequestID() + " não tem segmentos configurado nos materiais.", null);
                                return new ErrorMessage(1, -25, "O pedido de expedição não tem segmentos configurado nos materiais. Por favor, proceda à sua correta configuração!");
                            }
                            if (items.getSubsegmento() == null) {
                                Log.e(TAG, "O pedido de expedição " + items.getExpeditionRequestID() + " não tem subsegmentos configurado nos materiais.", null);
                                return new ErrorMessage(1, -25, "O pedido de expedição não tem subsegmentos configurado nos materiais. Por favor, proceda à sua correta configuração!");
                            }

                            // The row is inserted only after all five checks pass, and the id
                            // returned by the database is kept on the object.
                            items.setDbID(databaseManager.insertItems(items));
                        }
                    } catch (Exception ex) {
                        // A bad number or an unexpected tree shape in any record stops the loop
                        // and returns -999.
                        Log.e(TAG, "An error occurred parsing items.", ex);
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
        // Runs on the main thread once doInBackground has finished, so the activity can react to
        // the result directly.
        if (parent instanceof ExpeditionRequestsItemsActivity)
            ((ExpeditionRequestsItemsActivity)parent).onReportPedidosExpedicaoItemsTaskResult(result);
    }
}
