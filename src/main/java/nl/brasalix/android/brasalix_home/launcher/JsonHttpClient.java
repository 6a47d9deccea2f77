package nl.brasalix.android.brasalix_home.launcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.brasalix.android.brasalix_home.MyApplication;
import nl.brasalix.android.brasalix_home.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking GET calls to the project's web service; run them off the main thread.
 */
public class JsonHttpClient {

    /**
     * The service address is the string resource base_url.
     */
    public static String getBaseUrl() {
        return MyApplication.getInstance().getString(R.string.base_url);
    }

    /**
     * Returns null when the call fails or the body is not a JSON object.
     */
    public static JSONObject getJson(String url) {
        try {
            return new JSONObject(getString(url));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when the call fails or the body is not a JSON array.
     */
    public static JSONArray getJsonArray(String url) {
        try {
            return new JSONArray(getString(url));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the body as text, or an empty string when the call fails or the server refuses it.
     */
    public static String getString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
