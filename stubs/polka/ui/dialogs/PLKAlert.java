// Stand-in for the maker's polka library, which no registry serves: only the members the app uses.
package polka.ui.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class PLKAlert {

    private static ProgressDialog loader;

    public static void alertViewWithTitle(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static void alertViewErrorWithMessage(Context context, String message) {
        alertViewWithTitle(context, "Error", message);
    }

    // one loading dialog at a time
    public static void loaderShow(Context context) {
        loaderHide();
        loader = ProgressDialog.show(context, null, "Cargando...", true);
    }

    public static void loaderHide() {
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }
}
