/*
 * Fetches the stock list for a user from the web service in the background, writes it into the
 * POS_STOCKS table and passes a status object to a StocksActivity through onLoadStocksTaskResult.
 * The reply is read by splitting on tag text: Error gives the status and the count of ESTOQUE
 * entries per group, Cs the number of ESTOQUES groups, and Message the nested data. Each entry
 * becomes a Stocks object with integer ids, double quantities and text names, stored via
 * insertStockConferente. Parse failures come back as an ErrorMessage with -999 and a user-facing
 * text rather than as null.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.StocksActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Stocks;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class ReportStockConferenteAsyncTask extends AsyncTask<String, Void, ErrorMessage> {

    private static final String TAG = "ReportStockConferenteAsyncTask";

    /**
     * Only a StocksActivity parent gets the result in onPostExecute.
     */
    private FragmentActivity parent;

    public ReportStockConferenteAsyncTask(FragmentActivity parent) {
        this.parent = parent;
    }

    @Override
    protected ErrorMessage doInBackground(String... params) {
        int error = -999;
        String user = params[0];

        WebServiceManager wsManager = WebServiceManager.getInstance();
        DatabaseManager dbManager = DatabaseManager.getInstance();

        String errorString = "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.";
        String response = wsManager.reportStockConferente(user);
        // Normalization happens before the null check, so the null branch below covers a reply
        // that is missing after normalizing.
        response = Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);
        if(response != null) {
            // The shared connection is opened on demand and left open afterwards.
            if (!dbManager.isOpen()) dbManager.open();

            int errorCode = -999;
            int cs = 0;
            String message = "";
            try {
                // Cleaning comes first, so a reply that fails to parse leaves POS_STOCKS without
                // the new rows, or with only some of them.
                dbManager.cleanTable("POS_STOCKS", null);

                // A missing Error, Cs or Message tag makes index 1 of the split array throw, which
                // the outer catch reports with code -999.
                errorCode = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                message = response.split("<Message>")[1].split("</Message>")[0];

                if(errorCode >= 0) {
                    if(errorCode > 0) {
                        // Example: Error 4 and Cs 1 read ESTOQUES0 and its ESTOQUE0 to ESTOQUE3,
                        // inserting four rows; a group short of Error entries throws on the first
                        // missing one.
                        for(int j = 0; j < cs; j++) {
                            try {
                                String stocks = message.split("<ESTOQUES" + String.valueOf(j) + ">")[1].split("</ESTOQUES" + String.valueOf(j) + ">")[0];

                                for(int i = 0; i < errorCode; i++) {
                                    Stocks stocksClass = new Stocks();
                                    String stock = stocks.split("<ESTOQUE" + String.valueOf(i) + ">")[1].split("</ESTOQUE" + String.valueOf(i) + ">")[0];

                                    // Present but empty numeric fields default to 0 and quantities
                                    // to 0.0; text that fails Integer.parseInt or
                                    // Double.parseDouble throws into the inner catch.
                                    int materialId = Integer.parseInt(stock.split("<ID_MATERIAL>")[1].split("</ID_MATERIAL>")[0].equals("") ? "0" : stock.split("<ID_MATERIAL>")[1].split("</ID_MATERIAL>")[0]);
                                    stocksClass.setMaterialID(materialId);
                                    stocksClass.setMaterialCode(stock.split("<CODE_MATERIAL>")[1].split("</CODE_MATERIAL>")[0]);
                                    // Splitting on "<MATERIAL>" does not match "<ID_MATERIAL>" or
                                    // "<CODE_MATERIAL>", since the opening bracket must come right
                                    // before the name; the same holds for DEPOSITO, CENTRO and
                                    // EMPRESA against their ID_ tags.
                                    stocksClass.setMaterialName(stock.split("<MATERIAL>")[1].split("</MATERIAL>")[0]);
                                    stocksClass.setUn(stock.split("<UN>")[1].split("</UN>")[0]);
                                    double aentregar = Double.parseDouble(stock.split("<AENTREGAR>")[1].split("</AENTREGAR>")[0].equals("") ? "0" : stock.split("<AENTREGAR>")[1].split("</AENTREGAR>")[0]);
                                    stocksClass.setAentregar(aentregar);
                                    double divergencias = Double.parseDouble(stock.split("<DIVERGENCIAS>")[1].split("</DIVERGENCIAS>")[0].equals("") ? "0" : stock.split("<DIVERGENCIAS>")[1].split("</DIVERGENCIAS>")[0]);
                                    stocksClass.setDivergencias(divergencias);
                                    double reversa = Double.parseDouble(stock.split("<REVERSA>")[1].split("</REVERSA>")[0].equals("") ? "0" : stock.split("<REVERSA>")[1].split("</REVERSA>")[0]);
                                    stocksClass.setReversa(reversa);
                                    double defeitos = Double.parseDouble(stock.split("<DEFEITO>")[1].split("</DEFEITO>")[0].equals("") ? "0" : stock.split("<DEFEITO>")[1].split("</DEFEITO>")[0]);
                                    stocksClass.setDefeitos(defeitos);
                                    double devolucoes = Double.parseDouble(stock.split("<DEVOLUCAO>")[1].split("</DEVOLUCAO>")[0].equals("") ? "0" : stock.split("<DEVOLUCAO>")[1].split("</DEVOLUCAO>")[0]);
                                    stocksClass.setDevolucoes(devolucoes);
                                    int idDeposito = Integer.parseInt(stock.split("<ID_DEPOSITO>")[1].split("</ID_DEPOSITO>")[0].equals("") ? "0" : stock.split("<ID_DEPOSITO>")[1].split("</ID_DEPOSITO>")[0]);
                                    stocksClass.setDepositoID(idDeposito);
                                    int idCentro = Integer.parseInt(stock.split("<ID_CENTRO>")[1].split("</ID_CENTRO>")[0].equals("") ? "0" : stock.split("<ID_CENTRO>")[1].split("</ID_CENTRO>")[0]);
                                    stocksClass.setCentroID(idCentro);
                                    int idEmpresa = Integer.parseInt(stock.split("<ID_EMPRESA>")[1].split("</ID_EMPRESA>")[0].equals("") ? "0" : stock.split("<ID_EMPRESA>")[1].split("</ID_EMPRESA>")[0]);
                                    stocksClass.setEmpresaID(idEmpresa);
                                    stocksClass.setDeposito(stock.split("<DEPOSITO>")[1].split("</DEPOSITO>")[0]);
                                    stocksClass.setCentro(stock.split("<CENTRO>")[1].split("</CENTRO>")[0]);
                                    stocksClass.setEmpresa(stock.split("<EMPRESA>")[1].split("</EMPRESA>")[0]);
                                    double emtransito = Double.parseDouble(stock.split("<EMTRANSITO>")[1].split("</EMTRANSITO>")[0].equals("") ? "0" : stock.split("<EMTRANSITO>")[1].split("</EMTRANSITO>")[0]);
                                    stocksClass.setEmtransito(emtransito);
                                    // SEGMENTO and SUBSEGMENTO are the only optional tags; when
                                    // absent the setter is skipped and the Stocks object keeps
                                    // whatever default it has, while their ID tags stay mandatory.
                                    if(stock.contains("<SEGMENTO>")) stocksClass.setSegmento(stock.split("<SEGMENTO>")[1].split("</SEGMENTO>")[0]);
                                    if(stock.contains("<SUBSEGMENTO>")) stocksClass.setSubSegmento(stock.split("<SUBSEGMENTO>")[1].split("</SUBSEGMENTO>")[0]);
                                    int idSegmento = Integer.parseInt(stock.split("<ID_SEGMENTO>")[1].split("</ID_SEGMENTO>")[0].equals("") ? "0" : stock.split("<ID_SEGMENTO>")[1].split("</ID_SEGMENTO>")[0]);
                                    stocksClass.setSegmentoID(idSegmento);
                                    int idSubSegmento = Integer.parseInt(stock.split("<ID_SUBSEGMENTO>")[1].split("</ID_SUBSEGMENTO>")[0].equals("") ? "0" : stock.split("<ID_SUBSEGMENTO>")[1].split("</ID_SUBSEGMENTO>")[0]);
                                    stocksClass.setSubsegmentoID(idSubSegmento);


                                    int dbId = dbManager.insertStockConferente(stocksClass);
                                    // Logs each loop index at error level for every inserted row.
                                    Log.e(TAG, String.valueOf(i), null);

                                    stocksClass.setDbID(dbId);
                                }
                            } catch (Exception e) {
                                // Rows from groups processed earlier remain in the table when this
                                // path returns.
                                Log.e(TAG, "An error occurred parsing conferente stock.", e);

                                return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte o suporte técnico.");
                            }
                        }
                    }

                    // 2 for a non-negative Error, 1 for a negative one; in both cases Message is
                    // returned as the server sent it.
                    error = 2;
                }
                else {
                    error = 1;
                }
            } catch (Exception e) {
                Log.e(TAG, "An error parsing response.", e);
                return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte o suporte técnico.");
            }

            return new ErrorMessage(error, errorCode, message);
        }
        else {
            Log.e(TAG, "An error occurred getting conferente stock.", null);
            // -50 marks that no reply was available, with the connection message built above.
            return new ErrorMessage(1, -50, errorString);
        }
    }


    @Override
    protected void onPostExecute(ErrorMessage result) {
        if(parent instanceof StocksActivity) {
            ((StocksActivity) parent).onLoadStocksTaskResult(result);
        }
    }
}
