/*
 * Builds REST requests for a customer's image sets, runs them on the shared AsyncTask thread pool
 * and handles their replies in onApiCallSuccess. Image sets are kept under the "images" key, both
 * in the app cache and in an internal storage file. Creating a set or marking it as uploaded
 * updates that entry, and the reply handler reads it back, trying the cache first and then the
 * file. Bitmap and video uploads skip the reply handler, because their tasks get the caller's
 * listener instead of this service.
 */
package sa.evlevio.thobiapp.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.ImagesCollection;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.BitmapUploaderAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.BitmapUploaderAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.VideoUploaderAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.VideoUploaderAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapUploaderInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.VideoUploaderInputParameters;

public class ImagesService extends EvlevioService {

    /**
     * Created on the first getInstance call and shared afterwards; the private constructor leaves
     * getInstance as the only way to get one.
     */
    private static ImagesService instance = null;

    private ImagesService() {
    }

    public static ImagesService getInstance() {
        if (instance == null)
            instance = new ImagesService();

        return instance;
    }

    /**
     * Posts a new image set to one of the customer's cameras. The set must carry a customer and a
     * camera, because both ids are read to build the URL.
     */
    public void createImages(final Images images) {

		// set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("POST");
        inputParameters.setResourceName("images");
        inputParameters.setResourceClass(Images.class);

        URL apiUrl = null;
        try {
            // If the URL is malformed, the stack trace is printed and the task is still started
            // with a null URL; every request in this class works the same way.
            apiUrl = new URL(Constants.API_HOST_URL + "/customers/" + images.getCustomer().getId() + "/cameras/" + images.getCamera().getId() + "/images");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        // The object is serialized, parsed back with Gson and printed with toString, so the body
        // is Gson's compact JSON for it.
        inputParameters.setRequestBody(parser.parse(serializer.serialize(images)).toString());

		// asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * CustomerService must already hold a customer, since its id is read to build the URL. The
     * reply is read as an ImagesCollection and passed on without caching.
     */
    public void getValidImagesAsync() {

        Customer customer = CustomerService.getInstance().getCustomer();

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("GET");
        inputParameters.setResourceName("images");
        inputParameters.setResourceClass(ImagesCollection.class);

        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/images/subjects");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * Dispatches on the method and class read back from the output parameters. An ImagesCollection
     * reply goes straight to the listener; every other reply ends with the listener getting the
     * latest set from the cache or the file.
     */
    @Override
    public void onApiCallSuccess(ApiClientOutputParameters outputParameters) {

        String httpMethod = outputParameters.getHttpMethod();
        String resourceName = outputParameters.getResourceName();
        String json = outputParameters.getResponseBody();
        Class resourceClass = outputParameters.getResourceClass();

        // Only a POST reply is stored: the raw JSON goes to the file and the deserialized object
        // goes to the cache, both under the resource name, which is "images" for every request
        // here.
        if (httpMethod.equals("POST")) {

            // deserialize json string into a plain old java object
            Object createdImages = deserializer.deserialize(json, resourceClass);

            // A reply that deserializes to null is not stored, so the else branch below hands the
            // listener whatever set was cached or filed before.
            if (createdImages != null) {
                // put newly created images in cache
                EvlevioApp.getInstance().cache.put(resourceName, createdImages);

                // persist images to file
                InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), json, resourceName);


                // check if the storing was successful (for debugging only)
                Log.d("ImagesCache", serializer.serialize(EvlevioApp.getInstance().cache.get(outputParameters.getResourceName())));
                Log.d("ImagesFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), outputParameters.getResourceName()));
            }
        }

        if (resourceClass == ImagesCollection.class) {
            // deserialize json string into a plain old java object
            Object validImages = deserializer.deserialize(json, resourceClass);
            listener.onAsyncServiceCallSuccess(validImages);
        } else {
            // get last created images
            Images images = (Images) EvlevioApp.getInstance().cache.get("images");
            // If the cache has no set, it is reloaded from the "images" file and cached again, so
            // the file is parsed only when the cache is empty.
            if (images == null) {
                String imagesAsJsonString = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "images");
                images = (Images) EvlevioJsonToObjectDeserializer.getInstance().deserialize(imagesAsJsonString, Images.class);
                EvlevioApp.getInstance().cache.put("images", images);  // put into cache
            }

            // After a PUT from setImagesUploaded the reply body is never read; the listener gets
            // the local set that method cached before sending.
            listener.onAsyncServiceCallSuccess(images);
        }
    }

    /**
     * Caches and files the set before sending the PUT, so the local copy shows it as uploaded even
     * if the request fails.
     */
    public void setImagesUploaded(final Images images) {

        // put into cache
        EvlevioApp.getInstance().cache.put("images", images);

        // persist images to file
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), serializer.serialize(images), "images");

        // check if the storing was successful (for debugging only)
        Log.d("ImagesCache", serializer.serialize(EvlevioApp.getInstance().cache.get("images")));
        Log.d("ImagesFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "images"));



        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("PUT");
        inputParameters.setResourceName("images");
        inputParameters.setResourceClass(Images.class);

        URL apiUrl = null;
        try {
            // Only the set's id goes into the URL; the whole set is still sent as the body.
            apiUrl = new URL(Constants.API_HOST_URL + "/images/" + images.getId() + "/uploaded");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        inputParameters.setRequestBody(parser.parse(serializer.serialize(images)).toString());

		// asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * The image type picks both the file name and the URL suffix. For example, side gives
     * side.jpg, sent to /customers/{customerId}/images/{imagesId}/side. The set must carry a
     * customer and an id.
     */
    public void uploadImage(Images images, Bitmap bitmap, int compressQuality, Images.ImageType imageType, final BitmapUploaderAsyncTaskListener listener) {
        URL uploadUrl = null;
        String imageFileName = null;

        // An ImageType not matched by these cases leaves both the file name and the URL null, and
        // the task is still started.
        switch (imageType) {
            case front_spread:
                imageFileName = "front_spread.jpg";
                try {
                    uploadUrl = new URL(Constants.API_HOST_URL + "/customers/" + images.getCustomer().getId() + "/images/" + images.getId() + "/front_spread");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case front:
                imageFileName = "front.jpg";
                try {
                    uploadUrl = new URL(Constants.API_HOST_URL + "/customers/" + images.getCustomer().getId() + "/images/" + images.getId() + "/front");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case side:
                imageFileName = "side.jpg";
                try {
                    uploadUrl = new URL(Constants.API_HOST_URL + "/customers/" + images.getCustomer().getId() + "/images/" + images.getId() + "/side");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
        }

        // set the input parameters
        BitmapUploaderInputParameters inputParameters  = new BitmapUploaderInputParameters();
        inputParameters.setImage(bitmap);
        // The bitmap and the quality are passed on as given; no scaling or range check happens
        // here.
        inputParameters.setCompressQuality(compressQuality);
        inputParameters.setImageFileName(imageFileName);
        inputParameters.setUploadUrl(uploadUrl);

		// asyncTask execution
        BitmapUploaderAsyncTask asyncTask = new BitmapUploaderAsyncTask(listener);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * Sends a video for a set to its sampleThobeAdjustmentVideo endpoint under a fixed file name.
     * Like uploadImage, it reports to the caller's listener.
     */
    public void uploadVideo(Images images, Uri uri, final VideoUploaderAsyncTaskListener listener) {
        URL uploadUrl = null;

        try {
            uploadUrl = new URL(Constants.API_HOST_URL + "/customers/" + images.getCustomer().getId() + "/images/" + images.getId() + "/sampleThobeAdjustmentVideo");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // set the input parameters
        VideoUploaderInputParameters inputParameters  = new VideoUploaderInputParameters();
        inputParameters.setVideoUri(uri);
        inputParameters.setVideoFileName("sample_thobe_adjustments_video");
        inputParameters.setUploadUrl(uploadUrl);

        // asyncTask execution
        VideoUploaderAsyncTask asyncTask = new VideoUploaderAsyncTask(listener);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

}
