/*
 * Fetches a URL with GET and returns the body decoded as UTF-8. Any exception, such as an error
 * status whose stream throws, is printed and turns into null.
 */
package prirazo.paytmpaisa.spintowin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/* Makes a GET request and returns the response body, or null when the request fails */
public class HttpGetter {

    public String httpGet(String reqUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so one is added back after each line, and a body of
                // "a\nb" is returned as "a\nb\n".
                response.append(line).append('\n');
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
