/*
 * Screen where a logged-in supplier redeems coupon codes, either scanned through the ZXing
 * IntentIntegrator or typed in. Each code goes to consultar_datos, which fetches the client's
 * details and shows them. The code is also put into the shared data list, which ingresar_cupon
 * posts together with the stored user_id to the validate endpoint. A scanned code waits for a tap
 * on enviar_codigo, while a typed code is sent at once. The menu item clears the stored user id
 * and closes the screen.
 */
package cc.polka.llevaunoqr.main.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.polka.llevaunoqr.R;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import polka.database.PLKSharedPreferences;
import polka.net.PLKJSONRequest;
import polka.ui.dialogs.PLKAlert;

public class QRScann extends SherlockActivity implements View.OnClickListener {
	  /**
	   * Button that sends a typed code; it stays hidden until the code field is touched.
	   */
	  private Button btn_codigo_escrito;

	// ingresa el codigo ingresado por el proveedor
	EditText escribir_codigo;

	private Button scanBtn;

	private TextView formatTxt, contentTxt;

	/**
	 * Form posted by ingresar_cupon. It is rebuilt for every scan or typed code, so a send always
	 * uses the most recent code.
	 */
	List<NameValuePair> data;
	/**
	 * id_empresa is set from the consultar_datos reply.
	 */
	String scanContent, id_empresa;

	private Button enviar_codigo;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrscann_activity);

		getSherlock().getActionBar().setTitle("CuponApp Empresas");

		// btn ccodigo qr
		scanBtn = (Button) findViewById(R.id.scan_button);

		// textview para la visualización
		formatTxt = (TextView) findViewById(R.id.scan_format);
		contentTxt = (TextView) findViewById(R.id.scan_content);

		// botones para el envio del codigo
		enviar_codigo = (Button) findViewById(R.id.enviar_codigo);
		btn_codigo_escrito = (Button) findViewById(R.id.enviar_escrito);
		// Both send buttons start hidden: this one here, and enviar_codigo at the end of onCreate.
		btn_codigo_escrito.setVisibility(View.GONE);

		// edit text para ingresar el código manualmente
		escribir_codigo = (EditText) findViewById(R.id.codigo_texto);
		// al tocar el campo se muestra el boton de envio manual y se oculta el del qr
		escribir_codigo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btn_codigo_escrito.setVisibility(View.VISIBLE);
				 enviar_codigo.setVisibility(View.GONE);

				// Returning false lets the EditText still handle the touch, so it takes focus as
				// usual.
				return false;
			}
		});


		// Botones para el funcionamiento

		// click en enviar codigo escrito manualmente
		btn_codigo_escrito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codigo_escrito();
			}
		});

		// click en abrir el scannner
		scanBtn.setOnClickListener(this);

		// oculta el enviar codigo qr, salta visible si se logra scannear el
		// codigo
		enviar_codigo.setVisibility(View.GONE);
		
	}

	/**
	 * Starting a scan hides the manual send button; the result comes back through
	 * onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		// respond to clicks
		if (v.getId() == R.id.scan_button) {
			// scan
			IntentIntegrator.initiateScan(QRScann.this);

			btn_codigo_escrito.setVisibility(View.GONE);

		} else if (v.getId() == R.id.enviar_escrito) {


		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.qr_view, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save_button:
			// With user_id cleared, Login's onCreate shows the form again instead of jumping here.
			PLKSharedPreferences.setValue(this, "user_id", null);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// se ejecuta cuando finaliza la accion de scannear el qr
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		// parseActivityResult returns null for a request code that is not the scanner's, and the
		// contents are null when no code was read. Both cases show the toast.
		if (scanningResult != null && scanningResult.getContents() != null) {
			// muestra en pantalla el resultado obtenido

			scanContent = scanningResult.getContents();

			contentTxt.setText("CODIGO DE CUPON: " + scanContent);

			// le enviamos el codigo del cupond para poder consultar los datos
			// del cliente
			consultar_datos(scanContent);
			// hacemos visible el boton enviar
			enviar_codigo.setVisibility(View.VISIBLE);

			// creamos un arreglo para poder enviar por post dos parametros,
			// codigo y id empresa

			data = new ArrayList<NameValuePair>();
			// For example, a scanned "ABC123" with stored id "7" gives cupon_code=ABC123 and id=7.
			// With no stored id, the concatenation gives the text "null".
			data.add(new BasicNameValuePair("cupon_code", "" + scanContent));
			data.add(new BasicNameValuePair("id", ""
					+ PLKSharedPreferences.getValue(this, "user_id")));

			// al hacer click se envian por post los datos del arreglo
			enviar_codigo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// invocamos el metodo
					ingresar_cupon();

				}
			});

		} else {
			Toast toast = Toast.makeText(getApplicationContext(),"No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// cuando se ingresa el codigo manualmente lo ejecuta
	public void codigo_escrito() {

		// An empty field gets an alert and no request.
		if (escribir_codigo.length() <= 0) {
			PLKAlert.alertViewWithTitle(this, "Error",
					"Debe escribir el código o en todo caso escanearlo.");

		} else {

			data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("cupon_code", ""
					+ escribir_codigo.getText()));
			data.add(new BasicNameValuePair("id", ""
					+ PLKSharedPreferences.getValue(this, "user_id")));
			// Both calls show the loader, and whichever reply arrives first hides it.
			ingresar_cupon();
			consultar_datos(String.valueOf(escribir_codigo.getText()));

		}
	}

	// envia el qr para validarse en el servidor y luego guardarlo
	public void ingresar_cupon() {
		// The loader is shown before the request and hidden first thing in the callback.
		PLKAlert.loaderShow(this);
		PLKJSONRequest.request(
				"http://coupons.example/ws/public/cupons/validate", data,
				new PLKJSONRequest.Listener() {
					@Override
					public void onComplete(JSONObject response) {
						PLKAlert.loaderHide();
						if (response == null) {
							PLKAlert.alertViewWithTitle(QRScann.this, "Error", "Lo sentimos ha ocurrido un error");
							return;
						}
						Log.d("mensaje del server: ", "" + data);
						Log.d("mensaje del server: ", "" + response);
						try {
							Log.d("el mensaje:", response.getString("status"));
							// "error" shows the server's message. Otherwise the messages "No se
							// encontro" and "exito" both show success, but only "exito" hides the
							// send button; any other message shows nothing.
							if (response.getString("status").equals("error")) {
								// si existio un error muestra en pantalla el
								// mensaje
								PLKAlert.alertViewWithTitle(QRScann.this,
										"Error", response.getString("message"));

							} else {

								if (response.getString("message").equals(
										"No se encontro")) {
									// aun no fue ingresado, se ingresa
									PLKAlert.alertViewWithTitle(QRScann.this,
											"Hecho!",
											"Cupón ingresado exitósamente!");

								} else if (response.getString("message")
										.equals("exito")) {
									// cupon ingresado existosamente

									PLKAlert.alertViewWithTitle(QRScann.this,
											"Hecho!",
											"Cupón ingresado exitósamente!");
									// oculta el boton
									enviar_codigo.setVisibility(View.GONE);

								}
							}
						} catch (JSONException e) {
							// Parse failures are only printed; the loader is already hidden by
							// this point.
							e.printStackTrace();
						}

					}
				});
	}

	public void consultar_datos(String cupon) {
		// This local list shadows the field, so the lookup never changes what ingresar_cupon
		// sends.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("cupon_code", cupon));

		PLKJSONRequest.request(
				"http://coupons.example/ws/public/cupons/client_data", data,
				new PLKJSONRequest.Listener() {
					@Override
					public void onComplete(JSONObject response) {
						try {

							// The loader is hidden before the null check, so a failed lookup does
							// not leave it on screen.
							PLKAlert.loaderHide();
							if (response == null) {
								PLKAlert.alertViewWithTitle(QRScann.this, "Error", "Lo sentimos ha ocurrido un error");
								return;
							}
							JSONObject datos = response.getJSONObject("data");
							TextView nombre = (TextView) findViewById(R.id.nombre);
							TextView apellido = (TextView) findViewById(R.id.apellido);
							TextView ci = (TextView) findViewById(R.id.ci);
							TextView nombre_oferta = (TextView) findViewById(R.id.nombre_oferta);

							nombre.setText(datos.getString("user"));
							apellido.setText(datos.getString("apellido"));
							ci.setText(datos.getString("ci"));

							// guardamos la varibale para luego enviarla por el
							// boton
							id_empresa = datos.getString("id_empresa");

							// The offer view shows the id_empresa value.
							nombre_oferta.setText(datos.getString("id_empresa"));

							Log.d("nombre", "" + id_empresa);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		// The loader is shown after the request is issued; this works because the callback arrives
		// later.
		PLKAlert.loaderShow(this);

	}
}
