/*
 * Base for services that receive API client callbacks. It holds the shared JSON serializer and
 * deserializer and forwards failures to a registered listener. On success it turns GET or POST
 * response bodies into objects, keeping them in the app's in-memory cache and in internal storage.
 */
package sa.evlevio.thobiapp.services;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public abstract class EvlevioService implements ApiClientAsyncTaskListener
{
    protected EvlevioObjectToJsonSerializer serializer = null;

    protected EvlevioJsonToObjectDeserializer deserializer = null;

    protected EvlevioServiceListener listener = null;

    public EvlevioService()
    {
        serializer = EvlevioObjectToJsonSerializer.getInstance();
        deserializer = EvlevioJsonToObjectDeserializer.getInstance();
    }

    public EvlevioObjectToJsonSerializer getSerializer()
    {
        return serializer;
    }

    /**
     * Dereferences listener without a check, so setListener must run before any failure can be
     * reported.
     */
    public void onApiCallFailure(Exception exception)
    {
        listener.onAsyncServiceCallFailure(exception);
    }
    public void onApiCallSuccess(ApiClientOutputParameters apiClientOutputParameters)
    {
        String httpMethod = apiClientOutputParameters.getHttpMethod();
        String requestResource =  apiClientOutputParameters.getResourceName();
        String responseString = apiClientOutputParameters.getResponseBody();
        Class deserializerClass = apiClientOutputParameters.getResourceClass();
        // Only GET and POST bodies are deserialized; other methods fall through and store nothing.
        // This method does not call the listener's success callback.
        if (httpMethod.equals("GET")||httpMethod.equals("POST"))
        {
            Object deserialized = deserializer.deserialize(responseString,deserializerClass);
            // A null result stores nothing, so earlier cached and on-disk copies stay. The
            // resource name keys both the cache entry and the json_files file name, so a later
            // response for the same name replaces both.
            if (deserialized != null) {
                EvlevioApp.getInstance().cache.put(requestResource, deserialized);
                InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), responseString, requestResource);
            }
        }
    }

    public void setListener(EvlevioServiceListener listener)
    {
        this.listener = listener;
    }

    public interface EvlevioServiceListener
    {
        void onAsyncServiceCallFailure(Exception ex);
        void onAsyncServiceCallSuccess(Object o);
    }
}
