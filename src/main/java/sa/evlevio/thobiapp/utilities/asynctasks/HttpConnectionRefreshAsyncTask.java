/*
 * Sends one fire-and-forget GET to the client properties endpoint on AsyncTask's shared thread
 * pool. refresh() is the entry point. doInBackground builds the URL, and httpConnectorGet opens
 * the connection with the app user agent and fixed timeouts. On a 200 response the body is read
 * fully, but only its length is logged. Nothing is returned or stored, and every caught exception
 * is printed and swallowed.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.HttpConnector;

public class HttpConnectionRefreshAsyncTask extends AsyncTask<Void, Void, Void> {

    public static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_REQUEST_PROPERTY_USER_AGENT = "User-Agent";
    /**
     * 10 * 1000 = 10,000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 10 * 1000;

    public static void refresh() {
        // THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queuing behind them
        // on the default serial executor.
        new HttpConnectionRefreshAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The query always sends newUser=false.
            URL url = new URL(Constants.API_HOST_URL +
                    "/clientproperties?newUser=false");

            httpConnectorGet(url);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public void httpConnectorGet(URL url) {

        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty(HTTP_REQUEST_PROPERTY_USER_AGENT, HttpConnector.userAgent);
            urlConnection.setRequestMethod(HTTP_METHOD_GET);
            urlConnection.setConnectTimeout(TIME_OUT);
            urlConnection.setReadTimeout(TIME_OUT);

            // This call sends the request and blocks for up to the connect and read timeouts.
            int responseCode = urlConnection.getResponseCode();
            Log.d("GET URL", url.toString());
            Log.d("GET Response Code", Integer.toString(responseCode));

            String logTag = "GET request";
            String logMessage = "did not work";

            // Any non-200 code keeps the "did not work" log message and leaves the body unread.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine);
                }

                reader.close();
                logTag = "GET Response";
                // Only the length: the client properties body holds credentials.
                logMessage =  response.length() + " characters";
            }

            Log.d(logTag, logMessage);

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();

        } catch (ConnectException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            urlConnection.disconnect();
        }

    }

}
