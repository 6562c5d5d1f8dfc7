/*
 * Rebuilds the local lists of technicians who must hand material to the conferente at the base
 * volante, along with the material each one owes, then notifies the launching activity. One web
 * call returns the technicians, and for each of them a second call fetches its materials using the
 * technician's IdArmOrigem and IdArmDestino. All rows are collected in two in-memory lists. They
 * are written with a single insertMaterialReceberConferente call only after every technician and
 * material has parsed; both tables were emptied earlier. onPostExecute forwards the ErrorMessage
 * to whichever of four activity types launched the task.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.activities.EntregaConferenteTecnicosActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteMateriais;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * This class is used to download material to conferente to receive from techicians at moment of receiving them on base volante and save on DB.
 *
 * Use the context argument in the constructor to specify which is the context in which the StopInfo takes place.
 */
public class ReportMaterialReceberBaseVolanteTask extends AsyncTask<String, Void, ErrorMessage> {
    private FragmentActivity parent;
    private static final String TAG = "ReportMaterialReceberBaseVolanteTask";
    public ReportMaterialReceberBaseVolanteTask(FragmentActivity context) {
        this.parent = context;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings) {
        // Only strings[0] is used; it is sent as matricula to the technician list call.
        String matricula = strings[0];

        // Variables for saving data to the database
        ArrayList<EntregaConferenteTecnicos> techArray = new ArrayList<>();
        // Together with techArray, this list buffers every parsed row, so nothing is inserted
        // unless the whole download parses.
        ArrayList<EntregaConferenteMateriais> materialArray = new ArrayList<>();

        //Downloading list of technicians who need to deliver to base volante
        WebServiceManager wsManager = WebServiceManager.getInstance();
        WebServiceManager wsManager2 = WebServiceManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance();
        String response = wsManager.reportConferenteEntregaMaterialTecnicos(matricula);
        response = Utils.normalizeToXML(response);

        // A null reply returns -50 before the tables are cleared, so existing rows survive a
        // connection failure.
        if(response == null){
            // Error
            Log.e(TAG, "An error occurred getting BV material.", null);
            return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
        }else{
            // No error
            if(!db.isOpen()){
                db.open();
            }
            try{
                // Actualizar BD
                db.cleanTable("POS_ENTREGA_CONFERENTE_TECNICOS", null);
                // Both tables are emptied before the Error value is even parsed. So a negative
                // Error, or any later parse failure, leaves them empty.
                db.cleanTable("POS_ENTREGA_CONFERENTE_MATERIAL", null);
                int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
                int cs = Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
                String message = response.split("<Message>")[1].split("</Message>")[0];
                // A negative Error returns the server's Message with status 1 and inserts nothing.
                if(error < 0){
                    //Server returned an error, get the error code and message
                    return new ErrorMessage(1, error, message);
                }else{
                    if(error > 0){
                        // Error is the number of TECNICO blocks. With Error 3 the loop reads
                        // TECNICO0, TECNICO1 and TECNICO2 from the Message text and makes one
                        // material request per technician.
                        for(int i = 0; i < error; i++){
                            try{
                                EntregaConferenteTecnicos tecnico = new EntregaConferenteTecnicos();
                                String block = message.split("<TECNICO" + String.valueOf(i) + ">")[1].split("</TECNICO" + String.valueOf(i) + ">")[0];
                                // Unlike the material fields below, these IDs have no empty-string
                                // default. An empty ID_TEC, ID_ARMORIGEM or ID_ARMDESTINO throws
                                // and aborts the task.
                                tecnico.setTecID(Integer.parseInt(block.split("<ID_TEC>")[1].split("</ID_TEC>")[0]));
                                tecnico.setTecCode(block.split("<CODE_TEC>")[1].split("</CODE_TEC>")[0]);
                                tecnico.setTec(block.split("<TEC>")[1].split("</TEC>")[0]);
                                tecnico.setIdArmOrigem(Integer.parseInt(block.split("<ID_ARMORIGEM>")[1].split("</ID_ARMORIGEM>")[0]));
                                tecnico.setIdArmDestino(Integer.parseInt(block.split("<ID_ARMDESTINO>")[1].split("</ID_ARMDESTINO>")[0]));
                                //Add to techArray
                                techArray.add(tecnico);
                                //Download materials for this technician
                                String response2 = wsManager2.reportMaterialEntregarConferente(String.valueOf(tecnico.getIdArmOrigem()), String.valueOf(tecnico.getIdArmDestino()));
                                // The materials reply for each technician is normalized like the
                                // first reply. A null reply makes the split on Error throw, and
                                // the task ends with -999.
                                response2 = Utils.normalizeToXML(response2);
                                Log.v(TAG, "Response mats: " + response2);
                                int error2 = Integer.parseInt(response2.split("<Error>")[1].split("</Error>")[0]);
                                int cs2 = Integer.parseInt(response2.split("<Cs>")[1].split("</Cs>")[0]);
                                String message2 = response2.split("<Message>")[1].split("</Message>")[0];
                                // A negative material Error skips this technician's materials
                                // without failing, and the technician stays in techArray.
                                if(error2 >= 0){
                                    if(error2 > 0) {
                                        // error2 counts the MATERIAL blocks, read from message2 as
                                        // MATERIAL0 up to MATERIAL(error2-1).
                                        for (int i2 = 0; i2 < error2; i2++) {
                                            EntregaConferenteMateriais matEntrega = new EntregaConferenteMateriais();
                                            String block2 = message2.split("<MATERIAL" + String.valueOf(i2) + ">")[1].split("</MATERIAL" + String.valueOf(i2) + ">")[0];
                                            // Empty numeric fields default to 0; the text fields
                                            // that follow must be present but may be empty.
                                            matEntrega.setOpID(Integer.parseInt(block2.split("<ID_OP>")[1].split("</ID_OP>")[0].equals("") ? "0" : block2.split("<ID_OP>")[1].split("</ID_OP>")[0]));
                                            matEntrega.setTecID(Integer.parseInt(block2.split("<ID_TEC>")[1].split("</ID_TEC>")[0].equals("") ? "0" : block2.split("<ID_TEC>")[1].split("</ID_TEC>")[0]));
                                            matEntrega.setProdID(Integer.parseInt(block2.split("<ID_PROD>")[1].split("</ID_PROD>")[0].equals("") ? "0" : block2.split("<ID_PROD>")[1].split("</ID_PROD>")[0]));
                                            matEntrega.setSerialID(Integer.parseInt(block2.split("<ID_SERIAL>")[1].split("</ID_SERIAL>")[0].equals("") ? "0" : block2.split("<ID_SERIAL>")[1].split("</ID_SERIAL>")[0]));
                                            matEntrega.setQtd(Double.parseDouble(block2.split("<QTD>")[1].split("</QTD>")[0].equals("") ? "0" : block2.split("<QTD>")[1].split("</QTD>")[0]));
                                            matEntrega.setTecCode(block2.split("<CODE_TEC>")[1].split("</CODE_TEC>")[0]);
                                            matEntrega.setTec(block2.split("<TEC>")[1].split("</TEC>")[0]);
                                            matEntrega.setProdCode(block2.split("<CODE_PROD>")[1].split("</CODE_PROD>")[0]);
                                            matEntrega.setProd(block2.split("<PROD>")[1].split("</PROD>")[0]);
                                            matEntrega.setTipo(block2.split("<TIPO>")[1].split("</TIPO>")[0]);
                                            // SERIAL and UN are optional: a missing tag throws
                                            // here and is caught, storing an empty string. A
                                            // missing tag anywhere else aborts the whole task.
                                            try{
                                                matEntrega.setSerial(block2.split("<SERIAL>")[1].split("</SERIAL>")[0]);
                                            } catch(Exception e){
                                                matEntrega.setSerial("");
                                            }
                                            try{
                                                matEntrega.setUn(block2.split("<UN>")[1].split("</UN>")[0]);
                                            } catch(Exception e){
                                                matEntrega.setUn("");
                                            }
                                            //Add to material array
                                            materialArray.add(matEntrega);
                                        }
                                    }
                                }
                            } catch(Exception e){
                                // A failure for any one technician abandons the whole download.
                                // Rows parsed so far are discarded, since insertion only happens
                                // after the loop.
                                Log.e(TAG, "An error occurred parsing items.", e);
                                return new ErrorMessage(1, -999, "Error parsing data.");
                            }
                        }
                    }
                    //Insert info into DB
                    db.insertMaterialReceberConferente(techArray, materialArray);
                    // This return is reached only after the combined insert. With Error 0 both
                    // lists are empty, so the tables stay cleared while status 2 is still
                    // returned.
                    return new ErrorMessage(2, error, message);
                }
            } catch(Exception e){
                // This catch covers a missing or non-numeric Error, Cs or Message in the
                // technician reply, as well as exceptions thrown by the insert call.
                Log.e(TAG, "An error parsing response.", e);
                return new ErrorMessage(1, -999, "Ocorreu um erro ao carregar o material a receber dos técnicos pela base volante. Por favor, contacte a Acme.");
            }
        }
    }

    /**
     * Override this method to inspect the result of the processing
     */
    @Override
    protected void onPostExecute(ErrorMessage message){
        // Each check is independent, and an activity of none of these four types receives no
        // result.
        if(parent instanceof StopInfoActivity){
            ((StopInfoActivity) parent).onReportMaterialReceberBaseVolanteTaskResult(message);
        }
        if(parent instanceof StopInfoConferenteActivity){
            ((StopInfoConferenteActivity) parent).onReportMaterialReceberBaseVolanteTaskResult(message);
        }
        if(parent instanceof EntregaConferenteTecnicosActivity){
            ((EntregaConferenteTecnicosActivity) parent).onReportMaterialReceberBaseVolanteTaskResult(message);
        }
        if(parent instanceof ExpeditionRequestsActivity){
            ((ExpeditionRequestsActivity) parent).onReportMaterialReceberBaseVolanteTaskResult(message);
        }
    }
}
