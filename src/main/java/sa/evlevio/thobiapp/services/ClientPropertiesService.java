/*
 * Keeps the client properties in the app cache and in a file named "clientproperties" whose text
 * goes through AESEncryptor. getClientPropertiesAsync fetches them with the task's auth-token
 * requirement switched off and hands this service to the task as its callback. onApiCallSuccess
 * then caches the parsed object, encrypts and stores the raw response text, and passes the cached
 * object to the listener. getClientProperties later serves the cache, falling back to decrypting
 * the file. Unlike the camera and customer services, its success handler does not call super.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;
import sa.evlevio.thobiapp.utilities.security.encryption.AESEncryptor;

public class ClientPropertiesService extends EvlevioService {
    private static ClientPropertiesService instance = null;


    private ClientPropertiesService() {
    }


    public static ClientPropertiesService getInstance() {
        if (instance == null) {
            instance = new ClientPropertiesService();
        }
        return instance;
    }


    public ClientProperties getClientProperties() {
        ClientProperties clientProperties = (ClientProperties) EvlevioApp.getInstance().cache.get("clientproperties");
        if (clientProperties == null) {
            String clientPropertiesAsJson = null;
            try {
                // Reading and decrypting share one try. If either throws, or the result is null or
                // empty, null is returned and nothing is cached, so the next call tries the file
                // again.
                clientPropertiesAsJson = AESEncryptor.decryptText(InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "clientproperties"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clientPropertiesAsJson != null && !clientPropertiesAsJson.equals("")) {
                clientProperties = (ClientProperties) deserializer.deserialize(clientPropertiesAsJson, ClientProperties.class);
                EvlevioApp.getInstance().cache.put("clientproperties", clientProperties);
            } else {
                clientProperties = null;
            }
        }
        return clientProperties;
    }


    public void getClientPropertiesAsync(boolean newUser) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("GET");
        apiClientInputParameters.setResourceName("clientproperties");
        apiClientInputParameters.setResourceClass(ClientProperties.class);
        URL url = null;
        try {
            // The boolean is appended as its text, giving "?newUser=true" or "?newUser=false".
            url = new URL(Constants.API_HOST_URL + "/clientproperties?newUser=" + newUser);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        ApiClientAsyncTask apiClientAsyncTask = new ApiClientAsyncTask(this);
        apiClientAsyncTask.setAuthTokenRequired(false);
        apiClientAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    @Override
    public void onApiCallSuccess(ApiClientOutputParameters apiClientOutputParameters) {
        String resourceName = apiClientOutputParameters.getResourceName();
        String responseBody = apiClientOutputParameters.getResponseBody();
        Class resourceClass = apiClientOutputParameters.getResourceClass();
        Object resource = deserializer.deserialize(responseBody, resourceClass);
        // A body that deserializes to null ends the handler here: nothing is cached or written,
        // and no listener method is called.
        if (resource != null) {
            EvlevioApp.getInstance().cache.put(resourceName, resource);
            try {
                // The raw response text, not a re-serialization of the parsed object, is encrypted
                // and written, so getClientProperties later parses exactly what the server sent.
                // If encryption or writing fails, the cache already holds the properties and the
                // listener is still called.
                InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), AESEncryptor.encryptText(responseBody), resourceName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The properties hold the API credentials, so only whether they were cached and
            // stored is logged, never their text.
            Log.d("ClientPropertiesCache", "cached: " + (EvlevioApp.getInstance().cache.get(apiClientOutputParameters.getResourceName()) != null));
            try {
                // The decrypted read-back is only compared with the response. A failure here does
                // not stop the listener call below.
                Log.d("ClientPropertiesFS", "stored: " + responseBody.equals(AESEncryptor.decryptText(InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), apiClientOutputParameters.getResourceName()))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener receives the cache entry for the resource name, which is the object put
            // there above.
            listener.onAsyncServiceCallSuccess(EvlevioApp.getInstance().cache.get(apiClientOutputParameters.getResourceName()));
        }
    }


}
