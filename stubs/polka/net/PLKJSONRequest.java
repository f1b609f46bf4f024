// Stand-in for the maker's polka library, which no registry serves: only the members the app uses.
package polka.net;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PLKJSONRequest extends PLKRequest {

    public interface Listener {
        void onComplete(JSONObject response);
    }

    // POSTs the pairs form-encoded on a background thread; the listener gets the reply, or null, on the main thread
    public static void request(final String url, final List<NameValuePair> data, final Listener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    response = new JSONObject(post(url.contains("://") ? url : PLKRequestPrefixURL + url, data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject result = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(result);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, List<NameValuePair> data) throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : data) {
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
