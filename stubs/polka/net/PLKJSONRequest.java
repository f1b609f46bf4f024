// Stand-in for the maker's polka library, which no registry serves: only the members the app uses.
package polka.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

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
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
