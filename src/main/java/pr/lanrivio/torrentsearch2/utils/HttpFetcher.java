/*
 * Performs one blocking GET with the config's connect and read timeouts and returns the body
 * decoded as UTF-8. Android does not allow network calls on the main thread, so it must be called
 * off it.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;

import com.lanrivio.torrentsearch2.ApiConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain GET with the config's timeouts. */
public final class HttpFetcher {

    private HttpFetcher() {
    }

    /** The answer's body; IOException for a failed request or an answer other than 200. */
    public static String fetch(URL url, Context context) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(ApiConfig.getConnectTimeout(context));
        conn.setReadTimeout(ApiConfig.getReadTimeout(context));
        try {
            // Reading the response code sends the request. Any status other than 200, including
            // other 2xx codes, becomes an IOException that names the status and the URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // Each line gets a '\n', so the body always ends with one and CRLF line endings
                // become LF.
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            conn.disconnect();
        }
    }
}
