/*
 * Robolectric tests drive the app's login screen, scanner screen, push-notification service and
 * Commons helpers end to end, talking to a real local HTTP server built by CouponService from a
 * data file. Each test starts its own server, and the JVM proxy settings send every plain-HTTP
 * request there whatever host the app names. Tests act through views, menu items and activity
 * results, then check alerts, toasts, stored preferences and started activities through
 * Robolectric shadows. Network replies arrive asynchronously, so assertions that follow a request
 * go through await, which keeps running the main looper. Some tests stop the server partway
 * through so the next request fails and the app's generic error path runs.
 */
package cc.polka.llevaunoqr;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.polka.llevaunoqr.main.Login;
import cc.polka.llevaunoqr.main.etc.Commons;
import cc.polka.llevaunoqr.main.etc.Notification;
import cc.polka.llevaunoqr.main.views.QRScann;

import com.sun.net.httpserver.HttpServer;

import coupons.CouponService;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import polka.database.PLKSharedPreferences;
import polka.net.PLKRequest;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * One application context shared by the tests and the helpers, so a user id stored here is
     * what Login and QRScann later read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started per test, so coupons marked used in one test start unused in the
     * next.
     */
    private HttpServer service;

    // the coupon service stand-in on a free port, reached through the JVM's proxy setting
    @Before
    public void startService() throws Exception {
        // Port 0 lets the OS choose a free port. The data file path is resolved against the
        // working directory.
        service = CouponService.start(0, "stubs/coupons/coupons.txt");
        // HttpURLConnection reads these two properties, so it sends the app's absolute request
        // URLs to this server. The server matches only on the path's ending, so the host never has
        // to resolve.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + service.getAddress().getPort());
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    @Test
    public void launcherOpensLogin() throws Exception {
        // The launcher entry is resolved from the manifest rather than naming Login, so this
        // checks which activity the app actually opens on launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("cc.polka.llevaunoqr");
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        assertEquals("CuponApp Login", login.getActionBar().getTitle());
        assertNotNull(login.findViewById(R.id.enviar));
        assertEquals("http://coupons-py.example/wstest/public/", PLKRequest.PLKRequestPrefixURL);
    }

    @Test
    public void loginSavesUserAndOpensScanner() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        // These credentials with the supplier type must match a supplier line in the data file.
        // The id that line gives, 7, is what gets stored.
        submit(login, "tienda@example.com", "secreto", R.id.proveedor);
        // Login finishes only after the asynchronous reply is handled, so the test waits on that.
        await(login::isFinishing);
        assertEquals("7", PLKSharedPreferences.getValue(login, "user_id"));
        assertStarted(QRScann.class, login);
    }

    @Test
    public void loginAlerts() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        // Type 0 clicks no type button, because submit skips the click for it. The first three
        // alerts come from checks made before any request, so they are read at once without
        // waiting.
        submit(login, "tienda@example.com", "secreto", 0);
        assertEquals("Error: Debe seleccionar el tipo de proveedor", alert());
        submit(login, "", "secreto", R.id.proveedor);
        assertEquals("Error: Debe ingresar el email", alert());
        submit(login, "tienda@example.com", "", R.id.proveedor);
        assertEquals("Error: Debe ingresar el password", alert());
        submit(login, "tienda@example.com", "secreto", R.id.restaurant);
        awaitAlert("Error: Email, password o tipo de proveedor incorrecto");
        // With the server stopped, the request fails and the listener gets null, which produces
        // the generic error alert below.
        service.stop(0);
        submit(login, "tienda@example.com", "secreto", R.id.proveedor);
        awaitAlert("Error: Lo sentimos ha ocurrido un error");
        assertNull(PLKSharedPreferences.getValue(login, "user_id"));
    }

    @Test
    public void savedUserGoesStraightToScanner() {
        PLKSharedPreferences.setValue(app, "user_id", "7");
        assertStarted(QRScann.class, Robolectric.setupActivity(Login.class));
    }

    @Test
    public void scanShowsCustomerAndRedeemsOnce() throws Exception {
        QRScann scanner = scanner();
        scanner.findViewById(R.id.scan_button).performClick();
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A cancelled scan with no data gives a toast and leaves scan_content empty. That is why
        // the expected string ends in the space the test adds.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("No scan data received! ", ShadowToast.getTextOfLatestToast() + " " + text(scanner, R.id.scan_content));
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC123"));
        assertEquals("CODIGO DE CUPON: ABC123", text(scanner, R.id.scan_content));
        // The customer lookup replies asynchronously. The offer-name field is filled last, with
        // the coupon's supplier id, 7.
        await(() -> text(scanner, R.id.nombre_oferta).length() > 0);
        assertEquals("Ana Perez 4567890 7", text(scanner, R.id.nombre) + " " + text(scanner, R.id.apellido) + " "
                + text(scanner, R.id.ci) + " " + text(scanner, R.id.nombre_oferta));
        View send = scanner.findViewById(R.id.enviar_codigo);
        send.performClick();
        awaitAlert("Hecho!: Cupón ingresado exitósamente!");
        // A successful redemption hides the send button. performClick still fires on a hidden
        // view, which lets the test check that the second redemption is rejected.
        assertEquals(View.GONE, send.getVisibility());
        send.performClick();
        awaitAlert("Error: El cupon ya fue usado");
        service.stop(0);
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DEF456"));
        awaitAlert("Error: Lo sentimos ha ocurrido un error");
        // alert() treats a dismissed dialog as absent. Dismissing here keeps the next awaitAlert
        // from passing on this same message before the second failure is shown.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        send.performClick();
        awaitAlert("Error: Lo sentimos ha ocurrido un error");
    }

    @Test
    public void typedCodeIsRedeemed() throws Exception {
        QRScann scanner = scanner();
        EditText field = (EditText) scanner.findViewById(R.id.codigo_texto);
        View send = scanner.findViewById(R.id.enviar_escrito);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A touch on the
        // field is what makes the typed-code send button visible.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals("Error: Debe escribir el código o en todo caso escanearlo.", alert());
        field.setText("ABC123");
        send.performClick();
        // A typed code starts both the customer lookup and the redemption, so each result is
        // waited for separately.
        await(() -> text(scanner, R.id.nombre).equals("Ana"));
        awaitAlert("Hecho!: Cupón ingresado exitósamente!");
    }

    @Test
    public void logoutForgetsUser() {
        QRScann scanner = scanner();
        // The save_button menu item acts as logout: it removes the stored user id and closes the
        // scanner.
        shadowOf(scanner).clickMenuItem(R.id.save_button);
        assertNull(PLKSharedPreferences.getValue(scanner, "user_id"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void pushMessagePostsNotificationOpeningLogin() {
        Intent push = new Intent(app, Notification.class).putExtra("alert", "Nuevo cupón");
        // flags 0 and startId 1. The shadowed manager is then queried for the notification posted
        // with id 1.
        Robolectric.buildService(Notification.class, push).create().startCommand(0, 1);
        android.app.Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("LlevaUno QR Nuevo cupón", posted.extras.get(EXTRA_TITLE) + " " + posted.extras.get(EXTRA_TEXT));
        assertEquals(Login.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void commonsHelpers() throws Exception {
        Login login = Robolectric.setupActivity(Login.class);
        // A status of 100 counts as valid and shows nothing. Status 200 shows its data text as the
        // error. A null response shows the connection error.
        assertTrue(Commons.hasValidJSONResponse(login, new JSONObject("{\"status\":100}")));
        assertNull(alert());
        assertFalse(Commons.hasValidJSONResponse(login, new JSONObject("{\"status\":200,\"data\":\"Sin saldo\"}")));
        assertEquals("Error: Sin saldo", alert());
        assertFalse(Commons.hasValidJSONResponse(login, null));
        assertEquals("Error: Ocurrio un error con tu conexion de internet.", alert());
        // The JSON is wrapped as a list with a single pair named json, checked here through the
        // list's string form.
        assertEquals("[json={\"a\":1}]", "" + Commons.requestWithPostData(new JSONObject("{\"a\":1}")));
    }

    /**
     * A stored id of 7 skips login, and 7 is also the supplier id of coupon ABC123, so redemptions
     * from this scanner are accepted.
     */
    private QRScann scanner() {
        PLKSharedPreferences.setValue(app, "user_id", "7");
        return Robolectric.setupActivity(QRScann.class);
    }

    private static void submit(Login login, String mail, String password, int type) {
        ((EditText) login.findViewById(R.id.user)).setText(mail);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        if (type != 0) login.findViewById(type).performClick();
        login.findViewById(R.id.enviar).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one new start.
     */
    private static void assertStarted(Class<?> screen, Activity from) {
        assertTrue(from.isFinishing());
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return "" + ((TextView) activity.findViewById(id)).getText();
    }

    // title and message of the alert on screen
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog is showing, so a dismissed alert cannot match what a caller
        // is waiting for.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /**
     * Waiting does not fail by itself. The assertion afterwards reports the alert actually shown
     * when the wait runs out.
     */
    private static void awaitAlert(String expected) throws Exception {
        await(() -> expected.equals(alert()));
        assertEquals(expected, alert());
    }

    // replies come on a background thread and are handed to the main looper
    private static void await(BooleanSupplier done) throws Exception {
        // At most 250 rounds of 20 ms, about 5 seconds. Each round runs whatever the request
        // threads have posted to the main looper, and a timeout returns quietly.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
