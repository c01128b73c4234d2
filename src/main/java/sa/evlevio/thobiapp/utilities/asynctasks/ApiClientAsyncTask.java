/*
 * Runs one REST call on a background thread through HttpConnector and reports the outcome to a
 * listener on the main thread. doInBackground reads the first input bean and dispatches on its
 * HTTP method. On a thrown exception it returns an output holding only that exception. Otherwise
 * the output echoes the request's fields plus the response body. onPostExecute then picks the
 * success or failure callback. setAuthTokenRequired has to be called before execute, because
 * doInBackground reads the field on the worker thread.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import android.os.AsyncTask;

import java.net.URL;

import sa.evlevio.thobiapp.utilities.HttpConnector;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public class ApiClientAsyncTask extends AsyncTask<ApiClientInputParameters, Void, ApiClientOutputParameters> {

    /**
     * The listener must be non-null, because onPostExecute calls it without a check.
     */
    private ApiClientAsyncTaskListener listener;
    /**
     * Passed to every HttpConnector call, and defaults to true.
     */
    private boolean authTokenRequired = true;

    public ApiClientAsyncTask(ApiClientAsyncTaskListener listener) {
        this.listener = listener;
    }

    protected ApiClientOutputParameters doInBackground(ApiClientInputParameters... apiClientInputParametersArray) {
        // Only the first element is used, so any further inputs passed to execute are ignored.
        ApiClientInputParameters apiClientInputParameters = apiClientInputParametersArray[0];

        String httpMethod = apiClientInputParameters.getHttpMethod();
        URL apiUrl = apiClientInputParameters.getApiUrl();
        String requestBody = apiClientInputParameters.getRequestBody();
        Long resourceId = apiClientInputParameters.getResourceId();
        String resourceName = apiClientInputParameters.getResourceName();
        Class resourceClass = apiClientInputParameters.getResourceClass();
        boolean storeResourceLocally = apiClientInputParameters.isStoreResourceLocally();

        // The body stays null for PUT and DELETE, whose connector results are not kept, and for a
        // method that matches no branch.
        String responseBody = null;

        // The comparison is case-sensitive, so "get" matches no branch: no request is sent, and
        // the listener still gets a success with a null body.
        if (httpMethod.equals("GET")) {
            try {
                responseBody = HttpConnector.get(apiUrl, authTokenRequired);
            } catch (Exception e) {
                // A failed output carries no resource id, name or class, so a failure callback
                // cannot tell which request failed from this object.
                ApiClientOutputParameters apiClientOutputParameters = new ApiClientOutputParameters();
                apiClientOutputParameters.setException(e);
                return apiClientOutputParameters;
            }

        } else if (httpMethod.equals("POST")) {
            try {
                responseBody = HttpConnector.post(apiUrl, requestBody, authTokenRequired);
            } catch (Exception e) {
                ApiClientOutputParameters apiClientOutputParameters = new ApiClientOutputParameters();
                apiClientOutputParameters.setException(e);
                return apiClientOutputParameters;
            }

        } else if (httpMethod.equals("PUT")) {
            try {
                HttpConnector.put(apiUrl, requestBody, authTokenRequired);
            } catch (Exception e) {
                ApiClientOutputParameters apiClientOutputParameters = new ApiClientOutputParameters();
                apiClientOutputParameters.setException(e);
                return apiClientOutputParameters;
            }

        } else if (httpMethod.equals("DELETE")) {
            try {
                HttpConnector.delete(apiUrl, authTokenRequired);
            } catch (Exception e) {
                ApiClientOutputParameters apiClientOutputParameters = new ApiClientOutputParameters();
                apiClientOutputParameters.setException(e);
                return apiClientOutputParameters;
            }

        }

        // Echoing the request fields lets a single listener serving many calls tell which resource
        // a response belongs to.
        ApiClientOutputParameters apiClientOutputParameters = new ApiClientOutputParameters();
        apiClientOutputParameters.setHttpMethod(httpMethod);
        apiClientOutputParameters.setResourceId(resourceId);
        apiClientOutputParameters.setRequestBody(requestBody);
        apiClientOutputParameters.setResourceName(resourceName);
        apiClientOutputParameters.setResponseBody(responseBody);
        apiClientOutputParameters.setResourceClass(resourceClass);
        apiClientOutputParameters.setStoreResourceLocally(storeResourceLocally);

        return apiClientOutputParameters;
    }

    protected void onPostExecute(ApiClientOutputParameters apiClientOutputParameters) {

        // Failure is decided only by whether an exception was caught.
        if (apiClientOutputParameters.getException() != null) {
            listener.onApiCallFailure(apiClientOutputParameters.getException());

        } else {
            listener.onApiCallSuccess(apiClientOutputParameters);
        }
    }

    public void setAuthTokenRequired(boolean authTokenRequired) {
        this.authTokenRequired = authTokenRequired;
    }
}
