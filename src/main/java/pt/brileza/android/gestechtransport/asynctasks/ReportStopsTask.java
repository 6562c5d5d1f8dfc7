/*
 * Fetches the stop list for a route from the web service and rebuilds the local POS_STOPS table
 * from it, then hands a result to whichever screen started the task. doInBackground runs off the
 * UI thread and reads the Error, Cs and Message tags out of the normalized response by string
 * splitting. When Error is positive, Message holds an XML document with one child element per
 * stop, and each one becomes a Stops plus DeliveryMaterial pair inserted through DatabaseManager.
 * onPostExecute then passes the ErrorMessage, or null when the envelope could not be read, to the
 * parent's onReportStopsTaskResult.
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
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.activities.StopsConferenteActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.utils.DeliveryMaterial;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class ReportStopsTask extends AsyncTask<String, Void, ErrorMessage> {
	private static final String TAG = "ReportStopsTask";
	/**
	 * The activity to call back in onPostExecute; only the five activity types tested there get a
	 * callback.
	 */
	private FragmentActivity parent = null;
	
	public ReportStopsTask(FragmentActivity parent){
		this.parent  = parent;
	}
	
	@Override
	protected ErrorMessage doInBackground(String... params) {
		// params[0] is the route identifier; calling execute with no arguments would throw here.
		String route_id = params[0];
		
		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();

		String response = wsManager.reportParagens(route_id);
		
		// A null response after normalization is treated as a connection failure rather than a
		// parse failure.
		response = Utils.normalizeToXML(response);
		
		if(response == null){
			Log.e(TAG, "An error occurred getting stops.", null);
			// In these tasks the first ErrorMessage argument is 1 on failure paths and 2 on
			// success paths.
			return new ErrorMessage(1, -999, "Devido a problemas de liga\u00e7\u00e3o \u00e0 Internet com o seu dispositivo, n\u00e3o foi possivel efetuar a a\u00e7\u00e3o pretendida. Por favor, verifique se tem conex\u00e3o a internet ou contacte o suporte t\u00e9cnico.");
		}else{			
			// The database must be open before the cleanup and inserts below.
			if(!dbManager.isOpen())
				dbManager.open();
			
			try {
				
				// The table is emptied before any parsing, so a response whose body later fails to
				// parse still leaves the local stop list empty or only partly refilled.
				dbManager.cleanTable("POS_STOPS", null);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    DocumentBuilder db = dbf.newDocumentBuilder();
			        
		        // Each tag is cut out by splitting on its open and close markers; if a tag is
		        // absent, index 1 does not exist and the exception goes to the outer catch, which
		        // ends with a null result. For example, the text between <Error>3 and </Error>
		        // yields "3".
		        String error = response.split("<Error>")[1].split("</Error>")[0];
		        String cs = response.split("<Cs>")[1].split("</Cs>")[0];
		        String msg = response.split("<Message>")[1].split("</Message>")[0];
			        
		        // A negative Error is a server-side failure whose Message is shown as is; zero and
		        // positive values count as success.
		        int int_error = Integer.parseInt(error);
		        // fails the parse when Cs is not numeric
				Integer.parseInt(cs);
			        
		        if(int_error < 0){	
		        	return new ErrorMessage(1, int_error, msg);
		        }else if(int_error >= 0){
		        	// Only a positive Error carries stop rows in Message; zero returns success
		        	// without inserting anything.
		        	if(int_error > 0){
			 			InputSource is = new InputSource(new StringReader(msg));
			 			Document doc = db.parse(is);
			 			try{
			 				// The stops are the child nodes of the root element of the Message
			 				// document.
			 				NodeList list = doc.getChildNodes().item(0).getChildNodes();
			 			
			 				for (int temp = 0; temp < list.getLength(); temp++) {
			 					// This reaches the same node as list.item(temp) and takes its
			 					// children, which are the field elements of one stop.
			 					NodeList nChild = doc.getChildNodes().item(0).getChildNodes().item(temp).getChildNodes();
			 					
			 					// Defaults are set first so that any field missing from the XML,
			 					// or sent as an empty element, still has a defined value when
			 					// inserted.
			 					Stops stop = new Stops();
			 					stop.setOrdem(0);
			 					stop.setLocalizacaoID(0);
			 					stop.setTransportRequestID(0);
			 					stop.setSalesupID(0);
			 					stop.setAddress("");
			 					stop.setPostalCode("");
			 					stop.setCity("");
			 					stop.setNif("");
			 					stop.setGpsLat("");
			 					stop.setGpsLog("");
			 					stop.setPhone("");
			 					stop.setEmail("");
			 					stop.setNotes("");
			 					stop.setExitStop(false);
			 					stop.setEntryStop(false);
			 					stop.setNrItems(0);
			 					stop.setNrItems_03(0);
			 					stop.setConferenteID(0);
			 					stop.setStartConferente(false);
			 					stop.setFinishConferente(false);
			 					stop.setChegouParagem(false);
			 					
			 					DeliveryMaterial delivery = new DeliveryMaterial();
					        	delivery.setDeliveryReversa(false);
					        	delivery.setDeliveryDefective(false);
					        	delivery.setDeliveryItems(false);
					        	delivery.setDeliveryReturns(false);
					        	delivery.setArmazemID(0);
					        	delivery.setArmazem("");
			 					
			 			        for(int i = 0; i < nChild.getLength(); i++){
			 			        	Node n = nChild.item(i);
						        	
						        	String str = n.getNodeName();
						        	
						        	// Elements with no child nodes, such as an empty tag, are
						        	// skipped and keep the default above.
						        	if(n.getChildNodes().getLength() >= 1){
						        		// The first child is taken to be the text node holding the
						        		// field's value.
						        		String value = n.getChildNodes().item(0).getNodeValue();
						        	
							        	// Unknown element names are ignored. Numeric fields go
							        	// through Integer.parseInt, and a non-number throws into
							        	// the inner catch, which stops processing all remaining
							        	// stops.
							        	switch (str) {
							        		case "SALESUP_ID":
							        			stop.setSalesupID(Integer.parseInt(value));
							        			break;
							        		case "ORDEM":
							        			stop.setOrdem(Integer.parseInt(value));
							        			break;
							        		case "LOCALIZACAO_ID":
							        			stop.setLocalizacaoID(Integer.parseInt(value));
							        			break;
							        		case "LOCALIZACAO":
							        			stop.setLocalizacao(value);
							        			break;
							        		case "TRANSPORT_REQUEST_ID":
							        			stop.setTransportRequestID(Integer.parseInt(value));
							        			break;
							        		case "POSTAL_CODE":
							        			stop.setPostalCode(value);
							        			break;
							        		case "CITY":
							        			stop.setCity(value);
							        			break;
							        		case "NIF":
							        			stop.setNif(value);
							        			break;
							        		case "GPS_LAT":
							        			stop.setGpsLat(value);
							        			break;
							        		case "GPS_LOG":
							        			stop.setGpsLog(value);
							        			break;
							        		case "PHONE":
							        			stop.setPhone(value);
							        			break;
							        		case "EMAIL":
							        			stop.setEmail(value);
							        			break;
							        		case "NOTES":
							        			stop.setNotes(value);
							        			break;
							        		case "NR_ITEMS":
							        			stop.setNrItems(Integer.parseInt(value));
							        			break;
							        		case "NR_ITEMS_03":
							        			stop.setNrItems_03(Integer.parseInt(value));
							        			break;
							        		case "EXIT_STOP":
							        			// Flag fields are true only for the value 1; for
							        			// example "0" or "2" give false.
							        			stop.setExitStop(Integer.parseInt(value) == 1);
							        			break;
							        		case "ENTRY_STOP":
							        			stop.setEntryStop(Integer.parseInt(value) == 1);
							        			break;
							        		case "ID_CONFERENTE":
							        			stop.setConferenteID(Integer.parseInt(value));
							        			break;
							        		case "START_CONFERENTE":
							        			stop.setStartConferente(Integer.parseInt(value) == 1);
							        			break;
							        		case "FINISH_CONFERENTE":
							        			stop.setFinishConferente(Integer.parseInt(value) == 1);
							        			break;
							        		case "RECEBE_REVERSA":
							        			delivery.setDeliveryReversa(Integer.parseInt(value) == 1);
							        			break;
							        		case "RECEBE_DEFEITO":
							        			delivery.setDeliveryDefective(Integer.parseInt(value) == 1);
							        			break;
							        		case "RECEBE_CARKIT":
							        			delivery.setDeliveryItems(Integer.parseInt(value) == 1);
							        			break;
							        		case "RECEBE_DEVOLUCAO":
							        			delivery.setDeliveryReturns(Integer.parseInt(value) == 1);
							        			break;
							        		case "ARMAZEM_ID":
							        			delivery.setArmazemID(Integer.parseInt(value));
							        			break;
							        		case "ARMAZEM":
							        			delivery.setArmazem(value);
							        			break;
							        		case "CHEGOU_PARAGEM":
							        			stop.setChegouParagem(Integer.parseInt(value) == 1);
							        			break;
							        		case "NR_ITEMS_TOTAL":
							        			stop.setNrItemsTotal(Integer.parseInt(value));
							        			break;
							        		case "COR":
							        			stop.setBackgroundColorRGB(value);
							        			break;
							        	}
						        	}
			 			        }
			 			        // The stop and its delivery settings are written together, and the
			 			        // returned row id is narrowed to int for the stop's database id.
			 			        long id = dbManager.insertStop(stop, delivery);
								stop.setDbID((int) id);
			 				}
			 			}catch(Exception e){
			 				// A failure here is only logged; execution still reaches the success
			 				// return below, with any stops inserted before the failure kept.
			 				Log.e(TAG, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Examplesoft.", e);
			 			}
			 		}
			        return new ErrorMessage(2, int_error, msg);
		        }
		        			        
			}catch (Exception e) {
				Log.e(TAG, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Examplesoft.", e);
			}
		}
		
		// Reached only when the outer try threw, so the callback receives null in that case.
		return null;
	}

	@Override
	protected void onPostExecute(ErrorMessage result){
		// Runs on the UI thread. The checks are independent, and a parent that matches none of the
		// five types gets no callback.
		if(parent instanceof StopsActivity)
			((StopsActivity) parent).onReportStopsTaskResult(result);
		
		if(parent instanceof StopInfoActivity)
			((StopInfoActivity) parent).onReportStopsTaskResult(result);
		
		if(parent instanceof ExpeditionRequestsActivity)
			((ExpeditionRequestsActivity) parent).onReportStopsTaskResult(result);
		
		if(parent instanceof StopsConferenteActivity)
			((StopsConferenteActivity) parent).onReportStopsTaskResult(result);
		
		if(parent instanceof StopInfoConferenteActivity)
			((StopInfoConferenteActivity) parent).onReportStopsTaskResult(result);
	}
}
