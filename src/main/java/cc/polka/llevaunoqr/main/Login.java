/*
 * Handles supplier login. It collects an email, a password and a client type picked by radio
 * button, posts them to the login endpoint, and on success stores the returned user id in shared
 * preferences and opens QRScann. If a user id is already stored when the activity is created, it
 * skips the form and goes straight to the scanner. The activity is its own button listener and its
 * own request listener. clientType is the state shared between the radio handler and onClick.
 */
package cc.polka.llevaunoqr.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import cc.polka.llevaunoqr.R;
import cc.polka.llevaunoqr.main.etc.Commons;
import cc.polka.llevaunoqr.main.views.QRScann;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import polka.database.PLKSharedPreferences;
import polka.net.PLKJSONRequest;
import polka.ui.dialogs.PLKAlert;

public class Login extends SherlockActivity implements android.view.View.OnClickListener, PLKJSONRequest.Listener {

	/**
	 * Stays 0 until a radio button is clicked, then holds 1 for proveedor or 2 for restaurant.
	 * While it is 0, onClick refuses to send.
	 */
	int clientType;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the PLK request prefix in a static field, so it is done before any request is made.
		Commons.init();
		setContentView(R.layout.activity_login);
		
		
		getSherlock().getActionBar().setTitle("CuponApp Login");
		
		Button enviar = (Button) findViewById(R.id.enviar);

		// si ya hay un usuario guardado, pasa directo al scanner
		if( PLKSharedPreferences.getValue(this, "user_id") != null){
			Intent intent = new Intent(this, QRScann.class);
			startActivity(intent);
			finish();
			
		}
		enviar.setOnClickListener(this);
		
	}
	
	/**
	 * Sets clientType from the clicked button's id. Only the log call depends on checked, so the
	 * value is set on every click.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.proveedor:
	            if (checked)
	            	Log.d("este: ",""+checked);  
	        	clientType = 1;
	            break;
	        case R.id.restaurant:
	            if (checked)
	            	Log.d("otro: ",""+checked);  
	            clientType = 2;
	            break;
	    }
	}
	
	
	@Override
	public void onClick(View v) {
		
		EditText mail = (EditText) findViewById(R.id.user);
		EditText pass = (EditText) findViewById(R.id.pass);
		
		
		// The checks run in order (email, then password, then type) and only the first failure is
		// shown; no request is sent in any of these cases.
		if(mail.getText().length()==0){
			PLKAlert.alertViewWithTitle(this, "Error", "Debe ingresar el email");
		}else if(pass.getText().length()==0){
			PLKAlert.alertViewWithTitle(this, "Error", "Debe ingresar el password");
		}else if(clientType == 0){
			PLKAlert.alertViewWithTitle(this, "Error", "Debe seleccionar el tipo de proveedor");
		}else{
			
		// The loader shown here is hidden in onComplete on both the null path and the reply path.
		PLKAlert.loaderShow(this);	
		List<NameValuePair> datos = new ArrayList<NameValuePair>();
		datos.add(new BasicNameValuePair("mail", ""+mail.getText()));
		datos.add(new BasicNameValuePair("password", ""+pass.getText()));
		// The type is sent as decimal text, for example "2" for restaurant.
		datos.add(new BasicNameValuePair("clientType", ""+clientType));
		
		PLKJSONRequest.request("http://coupons.example/ws/public/login/supplier", datos, this);
		Log.d("esto es lo que se envia", ": mail=" + mail.getText() + ", clientType=" + clientType);
		}
		
	}
	
	@Override
	public void onComplete(JSONObject response) {
		// A null response means no JSON came back.
		if(response == null){
			PLKAlert.alertViewWithTitle(this, "Error",	"Lo sentimos ha ocurrido un error");
			PLKAlert.loaderHide();
			
		}else{
			PLKAlert.loaderHide();
			Log.d("respuesta del server: ",""+response);
			try {
				Log.d("el estado es: ",""+response.getString("status"));
				
				// Any status other than "error" is treated as success and read as data.user.id. A
				// missing key throws JSONException, which is only printed, so the user stays on
				// this screen.
				if(response.getString("status").equals("error")){
					
					PLKAlert.alertViewWithTitle(this, "Error", response.getString("message"));
					
				}else{
					
					JSONObject exito = response.getJSONObject("data");
					JSONObject user = exito.getJSONObject("user");
					
					Log.d("el id del usuario: ",""+user.getString("id"));
					
					// onCreate checks this stored id on later launches, and QRScann sends it with
					// every coupon.
					PLKSharedPreferences.setValue(this, "user_id", user.getString("id"));
		
					Intent intent = new Intent(this, QRScann.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

}
