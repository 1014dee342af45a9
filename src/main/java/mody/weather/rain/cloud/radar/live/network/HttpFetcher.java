/*
 * Downloads a URL with a blocking GET and returns the body as one string, or null when anything
 * fails. fetchUrl owns the connection and stream and releases both in its finally block, while
 * readStream reads lines and closes its own reader. The call blocks, so it has to run off the
 * Android main thread.
 */
package mody.weather.rain.cloud.radar.live.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
    /**
     * Any failure, including a bad URL or an error status where getInputStream throws, is caught
     * and logged and leaves data null, so callers must check for null.
     */
    public String fetchUrl(String strUrl) {
        String data = null;
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            data = readStream(iStream);
            Log.d("response", data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the stream and then disconnecting runs after success and failure alike.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * readLine drops line breaks, so the lines are joined with no separator. available() only sets
     * the starting capacity. A read error is thrown on, so a cut-off body is never returned.
     */
    private String readStream(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder(is.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
