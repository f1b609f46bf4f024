// Stand-in for the maker's polka library, which no registry serves: only the members the app uses.
package polka.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PLKSharedPreferences {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("PLKSharedPreferences", Context.MODE_PRIVATE);
    }

    // null when absent
    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    // a null value removes the key
    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }
}
