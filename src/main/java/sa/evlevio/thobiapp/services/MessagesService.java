/*
 * Fetches the current customer's messages from the server and hands the deserialized reply to the
 * listener, caching and storing nothing. The request runs on the shared AsyncTask thread pool, and
 * the reply comes back through onApiCallSuccess.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Messages;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public class MessagesService extends EvlevioService {

    private static MessagesService instance = null;

    private MessagesService() {
    }

    public static MessagesService getInstance() {
        if (instance == null)
            instance = new MessagesService();

        return instance;
    }

    /**
     * CustomerService must already hold a customer, since its id becomes the customerId query
     * parameter. If the URL is malformed, the trace is only printed and the task gets a null URL.
     */
    public void getMessagesAsync() {

        Customer customer = CustomerService.getInstance().getCustomer();

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("GET");
        inputParameters.setResourceName("messages");
        inputParameters.setResourceClass(Messages.class);
        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/messages?customerId=" + customer.getId());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);

    }

    /**
     * Deserializes into whatever class the output parameters name, which is Messages for the one
     * request here. The listener receives the result as a plain Object, with no type check.
     */
    @Override
    public void onApiCallSuccess(ApiClientOutputParameters outputParameters) {

        String json = outputParameters.getResponseBody();
        Class resourceClass = outputParameters.getResourceClass();

        Object messages = deserializer.deserialize(json, resourceClass);
        listener.onAsyncServiceCallSuccess(messages);

    }
}
