/*
 * Shared settings and helpers for the PLK library. init stores the API prefix used by requests.
 * requestWithPostData wraps a JSON object as a single POST field. hasValidJSONResponse checks a
 * reply's status and shows an alert itself whenever the reply is not accepted.
 */
package cc.polka.llevaunoqr.main.etc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import polka.net.PLKRequest;
import polka.ui.dialogs.PLKAlert;

public class Commons {
    
    // DEBUG PARAMETES
    public static final String LOG_TAG = "cc.polka.app.Futbol";
    
    // PUSH PARAMETERS
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    
    /*
     * inicialize all TEH PLK* library stuff
     */
    public static void init() {
        
        // This is a static field, so once Login calls init it holds for the rest of the process.
        PLKRequest.PLKRequestPrefixURL = "http://coupons-py.example/wstest/public/"; // API END POINT
        
    }
    
    /**
     * The whole object becomes one field named json; for example {"a":1} is sent as json={"a":1}.
     */
    public static List<NameValuePair> requestWithPostData(final JSONObject params) {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("json", params.toString()));
        return data;
    }
    
    /**
     * Returns true only when status is the integer 100. A null reply gets a connection alert,
     * another status shows the data string, and any exception (a missing or non-numeric status)
     * shows a generic alert; all three return false.
     */
    public static boolean hasValidJSONResponse(final Context caller, final JSONObject response) {
        
        boolean isValid = false;
        
        if (response == null) {
            PLKAlert.alertViewErrorWithMessage(caller, "Ocurrio un error con tu conexion de internet.");
        }else {
            
            try{
                if(response.getInt("status") != 100){
                   
                    String error = response.getString("data");
                    PLKAlert.alertViewErrorWithMessage(caller, error);
                }else {
                    isValid = true;
                }
            }catch(Exception e){
                e.printStackTrace();
                PLKAlert.alertViewErrorWithMessage(caller, "Ocurrio un error inesperado.");
            }
        }
        
        return isValid;
    }
}
