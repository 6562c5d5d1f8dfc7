/*
 * Fetches an operator's profile from the web service with a user token on a background thread. It
 * pulls OP_ID, CODE, STORE and PASSEXPIRESIN out of the XML-like reply by plain string splitting
 * and stores them in Preferences. onPostExecute then hands the ErrorMessage, or null when parsing
 * threw, to the launching activity, but only when that activity is a WebPageActivity. Status 2
 * with code 0 means the values were saved; status 1 means a failed call or missing fields.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.WebPageActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class GetOperatorDataTokenTask extends AsyncTask<String, Void, ErrorMessage>
{
    private static final String TAG = "GetOperatorDataTokenTask";
    /**
     * Activity that started the task; used only in onPostExecute to decide who receives the
     * result.
     */
    private FragmentActivity parent;

    //local database
    private DatabaseManager dbManager;

    public GetOperatorDataTokenTask(FragmentActivity myParent)
    {
        super();
        this.parent = myParent;
    }

    @Override
    protected ErrorMessage doInBackground(String... strings)
    {
        // Expects the token as the first execute argument; calling execute with no arguments
        // throws here, outside the try.
        String userToken = strings[0];
        String response;
        WebServiceManager wsm = WebServiceManager.getInstance();

        //Call to WS
        response = wsm.getOperatorDataByToken(userToken);
        //Normalize response
        response = pt.brileza.android.gestechtransport.utils.Utils.normalizeToXML(response);
        Log.v(TAG, "Response: " + response);
        //If our response is null
        if (response == null)
        {
            Log.e(TAG, "An error occurred uploading operator photo.", null);
            return new ErrorMessage(1, -50, "Null response from the webservice");  //Hardcoded error code -50 (null response from webservice)
        }
        //else, proceed with parse
        else
        {
            String operatorId = "", username = "", opCode = "";
            int passExpiresIn;

            try
            {
                if (response.contains("<OP_ID>"))
                {
                    // Takes the text between the first opening tag and the next closing tag, e.g.
                    // "<OP_ID>42</OP_ID>" yields "42"; an absent tag leaves the empty default.
                    operatorId = response.split("<OP_ID>")[1].split("</OP_ID>")[0];
                }

                if (response.contains("<CODE>"))
                {
                    username = response.split("<CODE>")[1].split("</CODE>")[0];
                }
                if (response.contains("<STORE>"))
                {
                    opCode = response.split("<STORE>")[1].split("</STORE>")[0];
                }
                // A missing PASSEXPIRESIN tag stores -1; present but non-numeric text throws and
                // ends in the catch.
                if(response.contains("<PASSEXPIRESIN>"))
                    passExpiresIn = Integer.parseInt(response.split("<PASSEXPIRESIN>")[1].split("</PASSEXPIRESIN>")[0]);
                else
                    passExpiresIn = -1;


                // Operator id and username are both required, while an empty store is accepted and
                // saved as it is.
                if(operatorId.isEmpty() || username.isEmpty())
                    return new ErrorMessage(1, -1, "NOTOK");
                else
                {
                    Preferences.setCurrentUsername(Values.appContext, username);
                    Preferences.setCurrentStore(Values.appContext, opCode);
                    // A non-numeric OP_ID throws here after username and store have already been
                    // written, and the catch then returns null.
                    Preferences.setCurrentOperatorId(Values.appContext, Integer.parseInt(operatorId));
                    Preferences.setDateExpirationPassword(Values.appContext, passExpiresIn);

                    return new ErrorMessage(2, 0, "OK");
                }

            }
            catch (Exception e)
            {
                Log.e(TAG, "An error parsing response.", e);
                // Null rather than an ErrorMessage reaches onPostExecute, so saveDataOperator
                // receives null on any parse failure.
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(ErrorMessage errorMessage)
    {
        //If the parent is WebPageActivity, pass the result
        if (parent instanceof WebPageActivity)
        {
            WebPageActivity myParent = (WebPageActivity) parent;
            myParent.saveDataOperator(errorMessage);
        }
    }

}
