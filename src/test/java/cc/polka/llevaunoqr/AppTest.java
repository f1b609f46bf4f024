package cc.polka.llevaunoqr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import cc.polka.llevaunoqr.main.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    // job 1: the manifest's launcher opens Login with its title and form
    @Test
    public void launcherOpensLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cc.polka.llevaunoqr");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(type, launch).setup().get();
        assertEquals(Login.class, login.getClass());
        assertEquals("CuponApp Login", login.getActionBar().getTitle());
        assertNotNull(login.findViewById(R.id.user));
        assertNotNull(login.findViewById(R.id.pass));
        assertNotNull(login.findViewById(R.id.proveedor));
        assertNotNull(login.findViewById(R.id.enviar));
    }
}
