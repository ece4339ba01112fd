package http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the back end. Each call runs on a new background thread and ends in exactly one
 * callback on that thread: result with the body on HTTP 200, onFailure on an IO error or any other
 * status. Callers post their UI work with runOnUiThread.
 */
public class HttpUtils {

    public interface callback {
        void result(String json);

        void onFailure();
    }

    public static void post(Context context, String url, callback callback) {
        post(context, url, callback, null);
    }

    /**
     * The map is sent form-urlencoded in UTF-8; a null map sends an empty body.
     */
    public static void post(Context context, final String url, final callback callback, final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = doPost(url, map);
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }
                if (body == null) {
                    callback.onFailure();
                } else {
                    callback.result(body);
                }
            }
        }).start();
    }

    /**
     * Returns the body on HTTP 200, null on any other status.
     */
    private static String doPost(String url, Map<String, String> map) throws IOException {
        StringBuilder params = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (params.length() > 0) {
                    params.append('&');
                }
                params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value is sent as an empty one.
                if (entry.getValue() != null) {
                    params.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        byte[] data = params.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
