/*
 * Fetches, posts and reads back this device's camera record. Each request is built as
 * ApiClientInputParameters and run by an ApiClientAsyncTask on the thread-pool executor, with this
 * service handed to the task as its callback. onApiCallSuccess then passes the service's listener
 * either a CameraNotFoundException or the camera held in the app cache under "cameras". getCamera
 * serves that same cache entry and falls back to the stored "cameras" file. One instance is
 * created on first use and shared.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Camera;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.exceptions.CameraNotFoundException;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public class CameraService extends EvlevioService {
    private static CameraService instance = null;


    private CameraService() {
    }


    public static CameraService getInstance() {
        if (instance == null) {
            instance = new CameraService();
        }
        return instance;
    }


    public void createCamera(Camera camera) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("POST");
        apiClientInputParameters.setResourceName("cameras");
        apiClientInputParameters.setResourceClass(Camera.class);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/cameras");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        // The camera is serialized, re-parsed into a Gson tree and printed again, so the request
        // body is the same JSON in compact form.
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(camera)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    public Camera getCamera() {
        // The cache is checked first, and the disk copy is read only on a miss. A non-empty file
        // is deserialized and put into the cache so the next call skips the read. A missing or
        // empty file gives null and caches nothing, so later calls read the disk again until a
        // camera is stored.
        Camera camera = (Camera) EvlevioApp.getInstance().cache.get("cameras");
        if (camera == null) {
            String jsonCamera = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "cameras");
            if (jsonCamera != null && !jsonCamera.equals("")) {
                camera = (Camera) deserializer.deserialize(jsonCamera, Camera.class);
                EvlevioApp.getInstance().cache.put("cameras", camera);
            } else {
                camera = null;
            }
        }
        return camera;
    }


    public void getCameraAsync() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("GET");
        apiClientInputParameters.setResourceName("cameras");
        apiClientInputParameters.setResourceClass(Camera.class);
        URL url = null;
        try {
            // The camera is looked up by this device's Build.MANUFACTURER and Build.MODEL,
            // percent-encoded, spaces as %20, so names such as "Galaxy S9 & Co" arrive whole.
            url = new URL(Constants.API_HOST_URL + "/cameras?manufacturer=" + URLEncoder.encode(manufacturer, "UTF-8").replace("+", "%20")
                    + "&model=" + URLEncoder.encode(model, "UTF-8").replace("+", "%20"));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    @Override
    public void onApiCallSuccess(ApiClientOutputParameters apiClientOutputParameters) {
        super.onApiCallSuccess(apiClientOutputParameters);
        // The response is deserialized only to test for null. The camera handed on is whatever the
        // cache holds under the resource name after super.onApiCallSuccess has run, not this
        // freshly parsed object.
        if (deserializer.deserialize(apiClientOutputParameters.getResponseBody(), apiClientOutputParameters.getResourceClass()) == null) {
            listener.onAsyncServiceCallSuccess(new CameraNotFoundException());
        } else {
            // These two lines only log the cached and stored copies and do not change what the
            // listener receives.
            Log.d("CameraCache", serializer.serialize(EvlevioApp.getInstance().cache.get(apiClientOutputParameters.getResourceName())));
            Log.d("CameraFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), apiClientOutputParameters.getResourceName()));
            listener.onAsyncServiceCallSuccess(EvlevioApp.getInstance().cache.get(apiClientOutputParameters.getResourceName()));
        }
    }


}
