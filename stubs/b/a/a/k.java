/*
 * Stand-in for an outside download library (package b.a.a) that no registry serves, written from
 * DownloadManager's calls: the HTTP transport, HttpURLConnection.
 */
package b.a.a;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class k {

    public static k d() {
        return new k();
    }

    HttpURLConnection a(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        return connection;
    }
}
