/*
 * Sends a new status and file list for one parcela to the web service and reports the outcome to
 * the calling screen. The Error and Message tags are cut out of the normalized response and turned
 * into an ErrorMessage: negative Error as a failure with the server message, otherwise a success.
 * onPostExecute forwards the result to updateParcelaTaskResult on either of two activity types.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class UpdateParcelaTask extends AsyncTask<String, Void, ErrorMessage> {
	private static final String TAG = "RegistaLogTask";
	private FragmentActivity parent = null;
	
	public UpdateParcelaTask(FragmentActivity parent){
		this.parent  = parent;
	}
	
	@Override
	protected ErrorMessage doInBackground(String... params) {
		// Parameters are expected in the order id, status, files; fewer than three throws here.
		String parcelaID = params[0];
		String parcelaStatus = params[1];
		String parcelaFiles = params[2];
		
		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();
				
		String response = wsManager.updateParcelaStatus(parcelaID, parcelaStatus, parcelaFiles);
		
		response = Utils.normalizeToXML(response);

		Log.v(TAG, "Response: " + response);

		if(response == null){
			Log.e(TAG, "An error occurred updating parcela status.", null);
			// A null response is reported with code -50 as a connectivity problem.
			return new ErrorMessage(1, -50, "Devido a problemas de liga\u00e7\u00e3o \u00e0 Internet com o seu dispositivo, n\u00e3o foi possivel efetuar a a\u00e7\u00e3o pretendida. Por favor, verifique se tem conex\u00e3o a internet ou contacte o suporte t\u00e9cnico.");
		}else{			
			if(!dbManager.isOpen()) dbManager.open();
			
			try {
				// A missing tag or a non-numeric Error throws and lands in the catch below, which
				// returns code -999.
				String error = response.split("<Error>")[1].split("</Error>")[0];
				String msg = response.split("<Message>")[1].split("</Message>")[0];

		        int int_error = Integer.parseInt(error);

		        if(int_error < 0){
		        	return new ErrorMessage(1, int_error, msg);
		        }else{
		        	return new ErrorMessage(2, int_error, msg);
		        }
			} catch (Exception e) {
				Log.e(TAG, "An error parsing response.", e);
				return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Examplesoft.");
			}
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result){
		// A parent of any other type gets no callback.
		if(parent instanceof ExpeditionRequestsActivity)
			((ExpeditionRequestsActivity) parent).updateParcelaTaskResult(result);
		
		if(parent instanceof ExpeditionRequestsItemsActivity)
			((ExpeditionRequestsItemsActivity) parent).updateParcelaTaskResult(result);
	}
}
