/*
 * Fetches the current customer's notification messages and passes the deserialized result to the
 * listener, without caching or storing it. The request runs on the shared AsyncTask thread pool,
 * and the reply returns through onApiCallSuccess.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.NotificationMessageCollection;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public class NotificationMessageService extends EvlevioService {

    private static NotificationMessageService instance = null;

    private NotificationMessageService() {
    }

    public static NotificationMessageService getInstance() {
        if (instance == null)
            instance = new NotificationMessageService();

        return instance;
    }

    /**
     * Needs a customer in CustomerService, whose id is appended as the customerId query parameter.
     * If the URL cannot be built, the trace is printed and the task still gets a null URL.
     */
    public void getNotificationMessagesAsync() {

        Customer customer = CustomerService.getInstance().getCustomer();

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("GET");
        inputParameters.setResourceName("notificationmessages");
        // onApiCallSuccess deserializes into the class it reads back from the output parameters,
        // so this is the type the listener should receive.
        inputParameters.setResourceClass(NotificationMessageCollection.class);

        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/notificationmessages?customerId=" + customer.getId());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);

    }

    /**
     * No type or method check is made: the deserialized object, whatever its class, goes straight
     * to the listener.
     */
    @Override
    public void onApiCallSuccess(ApiClientOutputParameters outputParameters) {

        String json = outputParameters.getResponseBody();
        Class resourceClass = outputParameters.getResourceClass();

        Object notificationMessages = deserializer.deserialize(json, resourceClass);
        listener.onAsyncServiceCallSuccess(notificationMessages);

    }
}
