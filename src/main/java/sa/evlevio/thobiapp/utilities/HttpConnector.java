/*
 * Wraps HttpURLConnection for the app's REST calls: DELETE, GET and PUT, a JSON POST, multipart
 * POST uploads of a JPEG bitmap or of a video read from a URI, and a bitmap download. Each call
 * opens a fresh connection and sets its method, headers and, for some calls, timeouts. It can add
 * username and token headers from AuthenticationService, then writes any body, reads the status
 * code and disconnects in a finally block. Most network exceptions reach the caller, while a
 * MalformedURLException is only logged.
 */
package sa.evlevio.thobiapp.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.utilities.asynctasks.VideoUploaderAsyncTask;
import sa.evlevio.thobiapp.utilities.exceptions.HttpPostException;
import sa.evlevio.thobiapp.utilities.security.AuthenticationService;
import sa.evlevio.thobiapp.utilities.security.beans.AuthenticationCredentials;
import sa.evlevio.thobiapp.utilities.security.exceptions.NoAuthenticationCredentialsFoundException;

/**
 * This class is used to handle http communication requests.
 */
public final class HttpConnector
{
    /**
     * Milliseconds allowed to establish the connection; delete, get, post and put set it, while
     * getBitmap and the two upload methods set no timeouts.
     */
    private static final int CONNECTION_TIME_OUT = 10000;

    /**
     * Read timeout used by get only: 30 seconds without data fails the request with
     * SocketTimeoutException.
     */
    private static final int GET_READ_TIME_OUT = 30000;

    /**
     * Read timeout used by post only; delete and put set none and keep the connection's default
     * read timeout.
     */
    private static final int POST_READ_TIME_OUT = 60000;

    private static final String HTTP_JSON_CONTENT_TYPE = "application/json";

    private static final String HTTP_IMAGE_JPEG_CONTENT_TYPE = "image/jpeg";

    /**
     * Sent as the part's Content-Type in postVideo, so the part header names no concrete video
     * format.
     */
    private static final String HTTP_VIDEO_CONTENT_TYPE = "video/*";

    private static final String HTTP_REQUEST_PROPERTY_CONTENT_TYPE = "Content-Type";

    private static final String HTTP_REQUEST_PROPERTY_USER_AGENT = "User-Agent";

    private static final String HTTP_REQUEST_PROPERTY_ACCEPT = "Accept";

    /**
     * Their values match the literals EvlevioService compares when deciding which responses to
     * cache.
     */
    public static final String HTTP_METHOD_GET = "GET";

    public static final String HTTP_METHOD_POST = "POST";

    public static final String HTTP_METHOD_PUT = "PUT";

    public static final String HTTP_METHOD_DELETE = "DELETE";

    /**
     * Sent as the User-Agent header by delete, get, getBitmap, post and put, read anew on each
     * call, so a later assignment affects only later requests; the upload methods do not send it.
     */
    public static String userAgent;

    /**
     * Sends a DELETE and treats only 204 No Content as success. Any other status is just logged
     * and the method returns normally, with no result that reports the status.
     */
    public static void delete(URL url, boolean writeCredentialsToRequestHeader) throws IOException,
            NoAuthenticationCredentialsFoundException
    {
        HttpURLConnection connection;
        // Opened before the try so the finally block can disconnect it; openConnection does not
        // contact the server yet.
        connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_USER_AGENT, userAgent);
            connection.setRequestMethod(HTTP_METHOD_DELETE);
            connection.setConnectTimeout(CONNECTION_TIME_OUT);

            // Credentials go into two custom headers named username and token. If none are stored,
            // NoAuthenticationCredentialsFoundException ends the call before anything is sent.
            if (writeCredentialsToRequestHeader) {
                AuthenticationService authenticationService = AuthenticationService.getInstance();

                AuthenticationCredentials authenticationCredentials;

                try {
                    authenticationCredentials = authenticationService.getAuthenticationCredentials();
                } catch (NoAuthenticationCredentialsFoundException e) {
                    e.printStackTrace();
                    throw e;
                }

                connection.setRequestProperty("username",
                        authenticationCredentials.getUsername());

                connection.setRequestProperty("token", authenticationCredentials.getToken());
            }

            // getResponseCode performs the connect and send, so the method and all headers must be
            // set above it; HttpURLConnection rejects header changes once connected.
            int responseCode = connection.getResponseCode();

            Log.d("DELETE URL", url.toString());
            Log.d("DELETE Response Code", Integer.toString(responseCode));

            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT)
            {
                Log.d("DELETE request", "did not work");
            }
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (SocketTimeoutException e) {
            // Timeout and unknown host are caught separately only to log them; each is rethrown,
            // as is any other IOException.
            e.printStackTrace();
            throw e;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * This method creates a HttpURLConnection object and makes a get request to the url that is passed through the URL
     * parameter returning the server's response as a string.
     *
     * @param url The url of request.
     * @return A string containing the server's response.
     * @exception SocketTimeoutException
     * @exception IOException
     */
    public static String get(URL url, boolean writeCredentialsToRequestHeader) throws IOException,
            NoAuthenticationCredentialsFoundException
    {
        // Stays null unless the status is 200, so a null return means the server answered with
        // another status.
        StringBuffer response = null;
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();

        try {
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_USER_AGENT, userAgent);
            connection.setRequestMethod(HTTP_METHOD_GET);
            connection.setConnectTimeout(CONNECTION_TIME_OUT);
            connection.setReadTimeout(GET_READ_TIME_OUT);

            if (writeCredentialsToRequestHeader) {
                AuthenticationService authenticationService = AuthenticationService.getInstance();

                AuthenticationCredentials authenticationCredentials;

                try {
                    authenticationCredentials = authenticationService.getAuthenticationCredentials();
                } catch (NoAuthenticationCredentialsFoundException e) {
                    e.printStackTrace();
                    throw e;
                }

                connection.setRequestProperty("username",
                        authenticationCredentials.getUsername());

                connection.setRequestProperty("token", authenticationCredentials.getToken());
            }

            int responseCode = connection.getResponseCode();

            Log.d("GET URL", url.toString());
            Log.d("GET Response Code", Integer.toString(responseCode));

            // Only 200 reads a body; any other status leaves response null, and get returns null
            // instead of throwing.
            if (responseCode == HttpURLConnection.HTTP_OK) // success
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                // readLine drops line terminators, so a body of "ab" newline "cd" comes back as
                // "abcd".
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();

                // Only the length: a body such as the client properties holds credentials.
                Log.d("GET Response", response.length() + " characters");
            } else {
                Log.d("GET request", "did not work");
            }
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw e;
        } catch (ConnectException e) {
            // ConnectException gets its own branch only here; in the other methods it reaches the
            // generic IOException branch, which also rethrows.
            e.printStackTrace();
            throw e;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            connection.disconnect();
        }

        // Null here comes from a non-200 status or from a MalformedURLException that was logged
        // above.
        if (response == null) {
            return null;
        }

        return response.toString();
    }

    /**
     * This method creates a HttpURLConnection object and makes a get request to the url that is passed through the URL
     * parameter returning the server's response as a Bitmap object.
     *
     * @param url The url of request.
     * @return Bitmap object containing the server's response.
     */
    public static Bitmap getBitmap(URL url)
    {
        // Stays null when an IOException occurs or when BitmapFactory cannot decode the bytes;
        // nothing is thrown, so null is the only failure signal.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try
        {
            // No method, timeouts or credentials are set, so this is a default GET with the
            // connection's default timeouts.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_USER_AGENT, userAgent);
            // getInputStream throws an IOException for an error status such as 404, which lands in
            // a catch below and leaves the result null.
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (UnknownHostException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            // Disconnecting also closes the response stream, on the error paths too.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * This method creates a HttpURLConnection object and makes a post request to the url that is passed through the URL
     * parameter with content body being the string that is passed to the requestBody parameter.
     *
     * @param url The url of request.
     * @param requestBody The request body.
     * 
     * @param writeCredentialsToRequestHeader Whether the authentication credentials will be written to the request header.
     *
     * @return A string containing the server's response.
     * 
     * @exception SocketTimeoutException
     * @exception IOException
     * @exception HttpPostException
     */
    public static String post(URL url, String requestBody, boolean writeCredentialsToRequestHeader) throws IOException,
            HttpPostException, NoAuthenticationCredentialsFoundException
    {
        HttpURLConnection connection;
        StringBuffer response = null;
        connection = (HttpURLConnection) url.openConnection();

        try {
            connection.setRequestMethod(HTTP_METHOD_POST);
            // setDoOutput(true) must precede getOutputStream; the Content-Type and Accept headers
            // declare both body and response as JSON.
            connection.setDoOutput(true);
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_CONTENT_TYPE, HTTP_JSON_CONTENT_TYPE);
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_ACCEPT, HTTP_JSON_CONTENT_TYPE);
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_USER_AGENT, userAgent);
            connection.setConnectTimeout(CONNECTION_TIME_OUT);
            connection.setReadTimeout(POST_READ_TIME_OUT);

            if (writeCredentialsToRequestHeader) {
                AuthenticationService authenticationService = AuthenticationService.getInstance();

                AuthenticationCredentials authenticationCredentials;

                try {
                    authenticationCredentials = authenticationService.getAuthenticationCredentials();
                } catch (NoAuthenticationCredentialsFoundException e) {
                    e.printStackTrace();
                    throw e;
                }

                connection.setRequestProperty("username",
                        authenticationCredentials.getUsername());

                connection.setRequestProperty("token", authenticationCredentials.getToken());
            }

            // OutputStreamWriter uses the platform default charset, UTF-8 on Android. Closing it
            // ends the body before getResponseCode sends the request.
            OutputStreamWriter outWriter = new OutputStreamWriter(connection.getOutputStream());
            outWriter.write(requestBody);
            outWriter.flush();
            outWriter.close();

            int responseCode = connection.getResponseCode();

            Log.d("POST URL", url.toString());
            Log.d("POST Response Code", Integer.toString(responseCode));

            // success
            if (( responseCode == HttpURLConnection.HTTP_CREATED ) || (responseCode == HttpURLConnection.HTTP_OK))
            {
                // Both 201 Created and 200 OK count as success and return the body joined without
                // line terminators; other statuses throw HttpPostException carrying the code.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();

                Log.d("POST Response", response.toString());
            } else {
                Log.d("POST request", "did not work");
                throw new HttpPostException(responseCode);
            }
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw e;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            connection.disconnect();
        }

        // Non-success statuses throw above, so null here follows only a MalformedURLException that
        // was logged.
        if (response == null) {
            return null;
        }

        return response.toString();
    }

    /**
     * This method creates a HttpURLConnection object and makes a multi-part post request to the url that is passed
     * through the URL parameter with content body being the Bitmap object that is passed through bitmap parameter.
     *
     * @param url The url of request.
     * @param fileName The name of the image that will be uploaded.
     * @param bitmap The Bitmap object containing that image to be uploaded.
     * @param writeCredentialsToRequestHeader Whether the authentication credentials will be written to the request header.
     * @exception IOException
     * @exception HttpPostException
     */
    public static void postBitmap(URL url, String fileName, Bitmap bitmap, int quality,
                                  boolean writeCredentialsToRequestHeader) throws IOException,
            HttpPostException, NoAuthenticationCredentialsFoundException
    {
        HttpURLConnection connection;
        // Multipart boundary: the header names it, each part opens with two hyphens plus this
        // string, and the closing marker adds two more hyphens at the end.
        String delimiter = "==================";
        connection = (HttpURLConnection) url.openConnection();

        try {
            // Unlike post, neither a user agent nor any timeout is set here.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + delimiter);
            connection.setRequestMethod("POST");

            if (writeCredentialsToRequestHeader) {
                AuthenticationService authenticationService = AuthenticationService.getInstance();

                AuthenticationCredentials authenticationCredentials;

                try {
                    authenticationCredentials = authenticationService.getAuthenticationCredentials();
                } catch (NoAuthenticationCredentialsFoundException e) {
                    e.printStackTrace();
                    throw e;
                }

                connection.setRequestProperty("username",
                        authenticationCredentials.getUsername());

                connection.setRequestProperty("token", authenticationCredentials.getToken());
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole image is compressed to JPEG in memory before sending. Quality runs from 0
            // to 100, and lower values give smaller, lossier data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            byte[] imgData = bytes.toByteArray();

            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            // Body layout: opening boundary, a part header naming form field "file" with the given
            // file name, the JPEG type, a blank line, the raw bytes, a CRLF, and the closing
            // boundary.
            request.writeBytes("--" + delimiter + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            request.writeBytes("Content-Type: " + HTTP_IMAGE_JPEG_CONTENT_TYPE + "\r\n");
            request.writeBytes("\r\n");
            request.write(imgData);
            request.writeBytes("\r\n");
            request.writeBytes("--" + delimiter + "--");

            request.flush();
            request.close();

            // Only 200 counts as success here, unlike post, which also accepts 201. Other statuses
            // throw HttpPostException, and IOExceptions are not caught, so they pass straight to
            // the caller.
            int responseCode = connection.getResponseCode();

            // if server does not receive request successfully
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d("Bitmap Post request", "did not work, response code: " + responseCode);
                throw new HttpPostException(responseCode);
            }
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Uploads the video file to the location provided by the {@code serverUrl} parameter.
     * Also reports the upload progress through the VideoUploaderAsyncTask.
     * @param serverUrl the upload URL
     * @param fileName the file name
     * @param videoUri the URI of the video file to be uploaded
     * @param videoUploaderAsyncTask the instance of the async task calling this method
     * @param writeCredentialsToRequestHeader Whether the authentication credentials will be written to the request header.
     * @throws IOException
     * @throws HttpPostException
     * @throws NoAuthenticationCredentialsFoundException
     */
    public static void postVideo(URL serverUrl, String fileName, Uri videoUri, VideoUploaderAsyncTask videoUploaderAsyncTask,
                                  boolean writeCredentialsToRequestHeader) throws IOException,
            HttpPostException, NoAuthenticationCredentialsFoundException
    {
        HttpURLConnection connection;
        String delimiter = "==================";
        connection = (HttpURLConnection) serverUrl.openConnection();

        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // Chunked streaming with 0 picks the default chunk length, so the connection does not
            // buffer the whole body to compute a Content-Length before sending.
            connection.setChunkedStreamingMode(0);

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + delimiter);
            connection.setRequestMethod("POST");

            if (writeCredentialsToRequestHeader) {
                AuthenticationService authenticationService = AuthenticationService.getInstance();

                AuthenticationCredentials authenticationCredentials;

                try {
                    authenticationCredentials = authenticationService.getAuthenticationCredentials();
                } catch (NoAuthenticationCredentialsFoundException e) {
                    e.printStackTrace();
                    throw e;
                }

                connection.setRequestProperty("username",
                        authenticationCredentials.getUsername());

                connection.setRequestProperty("token", authenticationCredentials.getToken());
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The video is read through the application context's ContentResolver, which opens
            // content, file and resource URIs. Try-with-resources closes the stream, even when a
            // read fails.
            Context context = EvlevioApp.getInstance();
            ContentResolver contentResolver = context.getContentResolver();
            try (InputStream videoInputStream = contentResolver.openInputStream(videoUri)) {
                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1 KB reads into one byte array, so the whole video is held in memory
                // and memory use grows with its size.
                while ((read = videoInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            }
            byte[] videoData = bytes.toByteArray();

            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            request.writeBytes("--" + delimiter + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            request.writeBytes("Content-Type: " + HTTP_VIDEO_CONTENT_TYPE + "\r\n");
            request.writeBytes("\r\n");

            // write the video in ten chunks, publishing progress after each one
            int chunk = videoData.length;
            // Integer division. For 1005 bytes the chunk is 100: ten writes of 100 bytes are
            // published as 0 to 9, then the 5-byte remainder is published as 10. For 1000 bytes
            // there is no remainder, so the tenth chunk, which ends the video, publishes 10.
            chunk /= 10;
            // count is the number of full chunks written so far. It is the progress value
            // published for each full chunk, except one that ends exactly at the video's end,
            // which publishes 10.
            int count = 0;

            int i = 0;

            // Each pass writes one chunk and advances i by its length; an empty video skips the
            // loop and publishes no progress at all.
            while (i < videoData.length) {
                // Same as i + chunk <= length, meaning a full chunk still fits. For 23 bytes the
                // chunk is 2: eleven full chunks publish 0 to 10, then the last byte publishes 10
                // again.
                if (i + chunk - 1 < videoData.length)
                {
                    request.write(videoData, i, chunk);

                    videoUploaderAsyncTask.callPublishProgress(i + chunk == videoData.length ? 10 : count);
                }
                else
                {
                    // Shrinks the last chunk to the bytes left, so i += chunk lands exactly on the
                    // length and the loop ends.
                    chunk = videoData.length - i;
                    request.write(videoData, i, chunk);

                    videoUploaderAsyncTask.callPublishProgress(10);
                }
                count++;
                i += chunk;
            }

            // The CRLF ends the video part before the closing boundary.
            request.writeBytes("\r\n");
            request.writeBytes("--" + delimiter + "--");

            request.flush();
            request.close();

            // The server's answer arrives only after every chunk is written, so a published 10
            // means all bytes were sent, not that the server accepted them. Only 200 is accepted,
            // and other statuses throw HttpPostException.
            int responseCode = connection.getResponseCode();

            // if server does not receive request successfully
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d("Video Post request", "did not work, response code: " + responseCode);
                throw new HttpPostException(responseCode);
            }
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the given string as the JSON body of a PUT. Only 204 counts as success, and other
     * statuses are logged without an exception.
     */
    public static void put(URL url, String nameValuePairsString, boolean writeCredentialsToRequestHeader) throws IOException,
            NoAuthenticationCredentialsFoundException
    {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();

        try {
            connection.setRequestMethod(HTTP_METHOD_PUT);
            connection.setDoOutput(true);
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_CONTENT_TYPE, HTTP_JSON_CONTENT_TYPE);
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_ACCEPT, HTTP_JSON_CONTENT_TYPE);
            connection.setRequestProperty(HTTP_REQUEST_PROPERTY_USER_AGENT, userAgent);
            connection.setConnectTimeout(CONNECTION_TIME_OUT);

            if (writeCredentialsToRequestHeader) {
                AuthenticationService authenticationService = AuthenticationService.getInstance();

                AuthenticationCredentials authenticationCredentials;

                try {
                    authenticationCredentials = authenticationService.getAuthenticationCredentials();
                } catch (NoAuthenticationCredentialsFoundException e) {
                    e.printStackTrace();
                    throw e;
                }

                connection.setRequestProperty("username",
                        authenticationCredentials.getUsername());

                connection.setRequestProperty("token", authenticationCredentials.getToken());
            }

            OutputStreamWriter outWriter = new OutputStreamWriter(connection.getOutputStream());
            outWriter.write(nameValuePairsString);
            outWriter.flush();
            outWriter.close();

            int responseCode = connection.getResponseCode();

            Log.d("PUT URL", url.toString());
            Log.d("PUT Response Code", Integer.toString(responseCode));

            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT)
            {
                Log.d("PUT request", "did not work");
            }
        } catch (MalformedURLException | ProtocolException malformedURLException) {
            // ProtocolException, which setRequestMethod can throw, is an IOException but is caught
            // here first, so it is logged and put returns normally instead of rethrowing.
            malformedURLException.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw e;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
