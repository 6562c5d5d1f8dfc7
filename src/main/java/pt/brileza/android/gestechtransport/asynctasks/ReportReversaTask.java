/*
 * Fetches a report of reverse, return, defect or undelivered-carkit records from the web service
 * in the background, then replaces the matching local rows with the parsed result. doInBackground
 * expects three string parameters in this order: technician code, report type and carkit ID. It
 * clears the tables for the report type and parses the tag-delimited response by repeated string
 * splitting. It inserts detail lines and then their header row, all inside one database
 * transaction, and ends that transaction and closes the database on every exit. The ErrorMessage
 * result uses type 1 for failure and 2 for success, with a count or error code and a text, and
 * onPostExecute passes it to the launching activity.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Reversa;
import pt.brileza.android.gestechtransport.datatypes.transports.ReversaLn;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * The Class ReportReversaTask.
 * <p/>
 * This is used by AsyncTask to get reverse items from server and store them in database.
 */
public class ReportReversaTask extends AsyncTask<String, Void, ErrorMessage> {

    /**
     * The Java LOG tag.
     */
    private static final String TAG = "ReportReversaTask";

    /**
     * The fragment from which this task was created.
     */
    private FragmentActivity parent;

    /**
     * Instantiates a new report reversa task.
     *
     * @param parent the activity that receives the result
     */
    public ReportReversaTask(FragmentActivity parent) {
        // Kept so that onPostExecute can hand the result back on the main thread; only
        // StopInfoActivity, StopInfoConferenteActivity and ArrivalBVActivity receive it.
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ErrorMessage doInBackground(String... params) {
        // Fewer than three parameters throws ArrayIndexOutOfBoundsException here, before any
        // network or database work.
        String pTecCode = params[0];
        String pTypeReport = params[1];
        String pCarKID = params[2];

        WebServiceManager ws = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();
        // The web service call takes the report type first, then the technician code, then the
        // carkit ID, which is not the order of the task parameters.
        String response = Utils.normalizeToXML(ws.reportRevDevDefCar(pTypeReport, pTecCode, pCarKID));
        Reversa r;
        ReversaLn rl;

        int nTecs, nMats;
        int nCarkits;
        String parAux, subParAux;
        String parTipo = "";

        Log.v(TAG, "Response: " + response);
        // A null response is reported as type 1 with code -50, and the database is never opened.
        if (response == null) {
            Log.e(TAG, "An error occurred getting reverse items.", null);
            return new ErrorMessage(
                    1,
                    -50,
                    "Devido a problemas de ligação à Internet com o seu dispositivo, ou devido a problemas no próprio servidor, não foi possivel efetuar a ação pretendida. Por favor, tente novamente, e se o problema persistir contacte a Acme Sistemas.");
        } else {
            // The database is opened only when needed, but every return path below closes it.
            if (!db.isOpen()) {
                db.open();
            }
            // All clean-up, deletes and inserts share this one transaction, and each exit path
            // calls finishTransaction before close.
            db.beginTransaction();
            try {
                // Report types are matched trimmed and case-insensitively. "reversa", "dev" and
                // "def" clear technician rows (ID not 0) of their own table pair. "reversabv"
                // clears the ID-0 rows of all three pairs, because its records are routed by TIPO
                // into any of them. "carkit" empties both carkit tables. Any other type clears
                // nothing but is still parsed.
                if (pTypeReport.trim().equalsIgnoreCase("reversa")) {
                    db.cleanTable("POS_REVERSE", "TECHNICIAN_ID <> 0 ");
                    db.cleanTable("POS_REVERSE_LN", "TEC_ID <> 0 ");
                } else if (pTypeReport.trim().equalsIgnoreCase("reversabv")) {
                    db.cleanTable("POS_REVERSE", "TECHNICIAN_ID = 0 ");
                    db.cleanTable("POS_REVERSE_LN", "TEC_ID = 0 ");
                    db.cleanTable("POS_RETURNS", "TECHNICIAN_ID = 0 ");
                    db.cleanTable("POS_RETURNS_LN", "TEC_ID = 0 ");
                    db.cleanTable("POS_DEFECTS", "TECHNICIAN_ID = 0 ");
                    db.cleanTable("POS_DEFECTS_LN", "TEC_ID = 0 ");
                } else if (pTypeReport.trim().equalsIgnoreCase("dev")) {
                    db.cleanTable("POS_RETURNS", "TECHNICIAN_ID <> 0 ");
                    db.cleanTable("POS_RETURNS_LN", "TEC_ID <> 0 ");
                } else if (pTypeReport.trim().equalsIgnoreCase("carkit")) {
                    db.cleanTable("POS_CARKITS_ND", null);
                    db.cleanTable("POS_CARKITS_ND_LN", null);
                } else if (pTypeReport.trim().equalsIgnoreCase("def")) {
                    db.cleanTable("POS_DEFECTS", "TECHNICIAN_ID <> 0 ");
                    db.cleanTable("POS_DEFECTS_LN", "TEC_ID <> 0 ");
                }

                // "Error" holds the number of records (negative on failure), "Message" holds the payload or the error text
                parAux = response.split("<Error>")[1].split("</Error>")[0];
                // A missing tag throws ArrayIndexOutOfBoundsException and a non-numeric value
                // throws NumberFormatException, and the outer catch turns both into code -50. For
                // example, "<Error>3</Error><Message>…</Message>" gives nTecs = 3.
                nTecs = Integer.parseInt(parAux);
                // From here response holds only the Message body, which is either the records
                // payload or the server's error text.
                response = response.split("<Message>")[1].split("</Message>")[0];

                // The carkit report is handled entirely in this branch and returns in every case,
                // so the technician parsing below never sees it.
                if (pTypeReport.trim().equalsIgnoreCase("carkit")) {
                    // A negative count passes the server's code and text back as a failure. Zero
                    // is a success with the server text, leaving the carkit tables already emptied
                    // above.
                    if (nTecs < 0) {
                        db.finishTransaction();
                        db.close();
                        return new ErrorMessage(1, nTecs, response);
                    } else if (nTecs == 0) {
                        db.finishTransaction();
                        db.close();
                        return new ErrorMessage(2, nTecs, response);
                    }
                    nCarkits = 0;
                    // Here nTecs counts carkits, each wrapped in numbered tags starting at 0;
                    // nTecs = 2 reads <CARKIT0> and <CARKIT1>.
                    while (nCarkits < nTecs) {
                        try {
                            PedidosExpedicao pedExp = new PedidosExpedicao();
                            // Element [1] of the first split is the text after the first opening
                            // tag, and element [0] of the second is the text before the closing
                            // tag, so only the first occurrence of each tag counts.
                            parAux = response.split("<CARKIT" + String.valueOf(nCarkits) + ">")[1].split("</CARKIT" + String.valueOf(nCarkits) + ">")[0];
                            pedExp.setSalesupID(Integer.parseInt(parAux.split("<SALESUP_ID>")[1].split("</SALESUP_ID>")[0]));
                            pedExp.setDocID(Integer.parseInt(parAux.split("<DOC_ID>")[1].split("</DOC_ID>")[0]));
                            pedExp.setCustomerID(Integer.parseInt(parAux.split("<CUSTOMER_ID>")[1].split("</CUSTOMER_ID>")[0]));
                            pedExp.setCustomerCode(parAux.split("<CUSTOMER_CODE>")[1].split("</CUSTOMER_CODE>")[0]);
                            pedExp.setCustomerName(parAux.split("<CUSTOMER_NAME>")[1].split("</CUSTOMER_NAME>")[0]);
                            pedExp.setOperatorID(Integer.parseInt(parAux.split("<OPERATOR_ID>")[1].split("</OPERATOR_ID>")[0]));
                            pedExp.setTecID(Integer.parseInt(parAux.split("<TEC_ID>")[1].split("</TEC_ID>")[0]));
                            pedExp.setSupervisorID(Integer.parseInt(parAux.split("<SUPERVISOR_ID>")[1].split("</SUPERVISOR_ID>")[0]));
                            // NUM_MAT sets how many MATERIAL blocks the inner loop reads for this
                            // carkit.
                            pedExp.setNrItems(Integer.parseInt(parAux.split("<NUM_MAT>")[1].split("</NUM_MAT>")[0]));

                            // TOT_QTD is parsed as a double and truncated into the integer
                            // inventarioID field, so "12.7" is stored as 12. PARCEL_ID goes to
                            // opID, and the text tags go to statusName, notes, name, date and
                            // code, so readers of these rows must use that mapping.
                            pedExp.setInventarioID(Double.valueOf(Double.parseDouble(parAux.split("<TOT_QTD>")[1].split("</TOT_QTD>")[0])).intValue());
                            pedExp.setOpID(Integer.parseInt(parAux.split("<PARCEL_ID>")[1].split("</PARCEL_ID>")[0]));
                            pedExp.setStatusName(parAux.split("<PACKAGING_TYPE>")[1].split("</PACKAGING_TYPE>")[0]);
                            pedExp.setNotes(parAux.split("<MERCHANDISE_TYPE>")[1].split("</MERCHANDISE_TYPE>")[0]);
                            pedExp.setName(parAux.split("<ORIGIN_DOCUMENT>")[1].split("</ORIGIN_DOCUMENT>")[0]);
                            pedExp.setDate(parAux.split("<DOCUMENT>")[1].split("</DOCUMENT>")[0]);
                            pedExp.setCode(parAux.split("<BARCODE>")[1].split("</BARCODE>")[0]);

                            int j = 0;
                            // Materials inside a carkit block are numbered MATERIAL0 to
                            // MATERIAL(n-1), with n from NUM_MAT.
                            while (j < pedExp.getNrItems()) {
                                Items item = new Items();
                                subParAux = parAux.split("<MATERIAL" + String.valueOf(j) + ">")[1].split("</MATERIAL" + String.valueOf(j) + ">")[0];
                                String[] res = subParAux.split("<PRODUCT_ID>");
                                // An empty numeric tag is read as "0" so parseInt does not throw,
                                // but a tag missing altogether still throws and aborts the whole
                                // parse.
                                item.setProductID(Integer.parseInt(res[1].split("</PRODUCT_ID>")[0].equals("") ? "0" : res[1].split("</PRODUCT_ID>")[0]));
                                item.setProductCode(subParAux.split("<PRODUCT_CODE>")[1].split("</PRODUCT_CODE>")[0]);
                                item.setProductName(subParAux.split("<PRODUCT_NAME>")[1].split("</PRODUCT_NAME>")[0]);
                                String[] res2 = subParAux.split("<QTD>");
                                item.setQtd(Double.parseDouble(res2[1].split("</QTD>")[0].equals("") ? "0" : res2[1].split("</QTD>")[0]));
                                String[] resDoc = subParAux.split("<DOCLN_ID>");
                                item.setDoclnID(Integer.parseInt(resDoc[1].split("</DOCLN_ID>")[0].equals("") ? "0" : resDoc[1].split("</DOCLN_ID>")[0]));
                                String[] resDocL = subParAux.split("<DOC_ID>");
                                item.setDocID(Integer.parseInt(resDocL[1].split("</DOC_ID>")[0].equals("") ? "0" : resDocL[1].split("</DOC_ID>")[0]));
                                String[] resPedEx = subParAux.split("<PEDEXP_ID>");
                                item.setExpeditionRequestID(Integer.parseInt(resPedEx[1].split("</PEDEXP_ID>")[0].equals("") ? "0" : resPedEx[1].split("</PEDEXP_ID>")[0]));
                                String[] resQtdEnv = subParAux.split("<QTD_ENVIADA>");
                                item.setQtdEnviada(Double.parseDouble(resQtdEnv[1].split("</QTD_ENVIADA>")[0].equals("") ? "0" : resQtdEnv[1].split("</QTD_ENVIADA>")[0]));
                                String[] resQtdRec = subParAux.split("<QTD_RECEBIDA>");
                                item.setQtdRecebida(Double.parseDouble(resQtdRec[1].split("</QTD_RECEBIDA>")[0].equals("") ? "0" : resQtdRec[1].split("</QTD_RECEBIDA>")[0]));

                                // Each line row is inserted before its header, and the returned
                                // database ID is stored on the item.
                                item.setDbID(db.insertCarkitNDLn(item));
                                j++;

                            }
                            // The header row is inserted only after all its material lines have
                            // parsed and been inserted.
                            pedExp.setDbID(db.insertCarkitsND(pedExp));
                            nCarkits++;
                        } catch (Exception e) {
                            Log.e(TAG, "An error occurred parsing carkits data.", e);
                            db.finishTransaction();
                            db.close();
                            return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
                        }

                    }

                    db.finishTransaction();
                    db.close();

                    // On success the code field carries the number of carkits parsed.
                    return new ErrorMessage(2, nTecs, "Carkits não entregues recebidos com sucesso!");
                }
                // For the other report types, a negative count is a server error, a positive count
                // means TECNICO blocks follow, and zero falls to the final else.
                if (nTecs < 0) {
                    db.finishTransaction();
                    db.close();
                    return new ErrorMessage(1, nTecs, response);
                } else if (nTecs > 0) {
                    // nCarkits is reused here as the index of the TECNICO block, from 0 to
                    // nTecs-1.
                    nCarkits = 0;
                    while (nCarkits < nTecs) {
                        try {
                            r = new Reversa();
                            parAux = response.split("<TECNICO" + String.valueOf(nCarkits) + ">")[1].split("</TECNICO" + String.valueOf(nCarkits) + ">")[0];
                            r.setTecID(Integer.parseInt(parAux.split("<TEC_ID>")[1].split("</TEC_ID>")[0]));
                            r.setTecCode(parAux.split("<TEC_CODE>")[1].split("</TEC_CODE>")[0]);
                            r.setTecName(parAux.split("<TEC_NAME>")[1].split("</TEC_NAME>")[0]);
                            r.setNumMat(Integer.parseInt(parAux.split("<NUM_MAT>")[1].split("</NUM_MAT>")[0]));
                            r.setQtd(Double.parseDouble(parAux.split("<TOT_QTD>")[1].split("</TOT_QTD>")[0]));
                            // Only "reversabv" reads TIPO, once per technician, and it decides
                            // which table family receives this technician's rows. For other types
                            // parTipo stays empty and is not consulted.
                            if (pTypeReport.trim().equalsIgnoreCase("reversabv")) {
                                parTipo = parAux.split("<TIPO>")[1].split("</TIPO>")[0];
                            }
                            nMats = 0;
                            // Each technician has NUM_MAT material blocks, read the same way as
                            // the carkit materials.
                            while (nMats < r.getNumMat()) {
                                rl = new ReversaLn();
                                subParAux = parAux.split("<MATERIAL" + String.valueOf(nMats) + ">")[1].split("</MATERIAL" + String.valueOf(nMats) + ">")[0];
                                String[] res = subParAux.split("<MAT_ID>");
                                rl.setMatID(Integer.parseInt(res[1].split("</MAT_ID>")[0].equals("") ? "0" : res[1].split("</MAT_ID>")[0]));
                                rl.setMatCode(subParAux.split("<MAT_CODE>")[1].split("</MAT_CODE>")[0]);
                                rl.setMatName(subParAux.split("<MAT_NAME>")[1].split("</MAT_NAME>")[0]);
                                String[] res2 = subParAux.split("<QTD>");
                                rl.setQtd(Double.parseDouble(res2[1].split("</QTD>")[0].equals("") ? "0" : res2[1].split("</QTD>")[0]));

                                // Lines carry the technician ID, which is the TEC_ID column that
                                // the clean-up at the start filters on (0 or not 0).
                                rl.setTecID(r.getTecID());
                                // Routing: "reversa" goes to the reverse table, "dev" to returns
                                // and "def" to defects. "reversabv" follows TIPO "rev", "dev" or
                                // "def", and any other TIPO value parses the line without
                                // inserting it.
                                if (pTypeReport.trim().equalsIgnoreCase("reversa")) {
                                    rl.setDbID(db.insertReversaLn(rl));
                                } else if (pTypeReport.trim().equalsIgnoreCase("dev")) {
                                    rl.setDbID(db.insertReturnsLn(rl));
                                } else if (pTypeReport.trim().equalsIgnoreCase("def")) {
                                    rl.setDbID(db.insertDefectsLn(rl));
                                } else if (pTypeReport.trim().equalsIgnoreCase("reversabv")) {
                                    if (parTipo.trim().equalsIgnoreCase("rev")) {
                                        rl.setDbID(db.insertReversaLn(rl));
                                    } else if (parTipo.trim().equalsIgnoreCase("dev")) {
                                        rl.setDbID(db.insertReturnsLn(rl));
                                    } else if (parTipo.trim().equalsIgnoreCase("def")) {
                                        rl.setDbID(db.insertDefectsLn(rl));
                                    }
                                }
                                nMats++;
                            }
                            // The header follows the same routing as its lines and is inserted
                            // after them. A TIPO outside the three values leaves the header
                            // uninserted too, while the loop still moves on.
                            if (pTypeReport.trim().equalsIgnoreCase("reversa")) {
                                r.setDbID(db.insertReversa(r));
                            } else if (pTypeReport.trim().equalsIgnoreCase("dev")) {
                                r.setDbID(db.insertReturns(r));

                            } else if (pTypeReport.trim().equalsIgnoreCase("def")) {
                                r.setDbID(db.insertDefects(r));

                            } else if (pTypeReport.trim().equalsIgnoreCase("reversabv")) {
                                if (parTipo.trim().equalsIgnoreCase("rev")) {
                                    r.setDbID(db.insertReversa(r));
                                } else if (parTipo.trim().equalsIgnoreCase("dev")) {
                                    r.setDbID(db.insertReturns(r));

                                } else if (parTipo.trim().equalsIgnoreCase("def")) {
                                    r.setDbID(db.insertDefects(r));

                                }
                            }
                            nCarkits++;
                        } catch (Exception e) {
                            // Any failure in one technician block aborts the whole report with
                            // code -999.
                            Log.e(TAG, "An error occurred parsing items.", e);
                            db.finishTransaction();
                            db.close();
                            return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Acme Sistemas.");
                        }

                    }

                    db.finishTransaction();
                    db.close();

                    // On success the code field carries the number of technicians parsed.
                    return new ErrorMessage(2, nTecs, "Dados recebidos com sucesso!");
                } else {
                    db.finishTransaction();
                    db.close();

                    // A zero count is still success, with the server's Message text passed through
                    // as the result text.
                    return new ErrorMessage(2, nTecs, response);
                }
            } catch (Exception p) {
                // Catches failures outside the per-record loops, such as missing Error or Message
                // tags, a non-numeric count or a clean-up error, and reports them as code -50.
                Log.e(TAG, "An error parsing response.", p);
                db.finishTransaction();
                db.close();

                return new ErrorMessage(
                        1,
                        -50,
                        "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Acme Sistemas.");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(ErrorMessage result) {
        // Runs on the main thread after doInBackground. The three checks are independent, and a
        // parent of any other type gets no callback.
        if (parent instanceof StopInfoActivity) ((StopInfoActivity) parent).onReportReverseTaskResult(result);
        if (parent instanceof StopInfoConferenteActivity) ((StopInfoConferenteActivity) parent).onReportReverseTaskResult(result);
        if (parent instanceof ArrivalBVActivity) ((ArrivalBVActivity) parent).onReportReverseTaskResult(result);
    }

}
