/*
 * Builds REST requests for orders and order items and runs each one on the shared AsyncTask thread
 * pool. Every reply is routed through onApiCallSuccess, which picks the result type from the class
 * and HTTP method read back with it. Two methods touch local storage: getOrderComposite reads the
 * cached or filed composite, and updateOrder stores the order before sending it. In this class,
 * the "ordercomposites" cache entry is written only by getOrderComposite, from what it loads from
 * the file.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.beans.OrderCollection;
import sa.evlevio.thobiapp.beans.OrderComposite;
import sa.evlevio.thobiapp.beans.OrderItem;
import sa.evlevio.thobiapp.beans.OrderItemCollection;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

/**
 * Single shared service for orders. Every request uses the resource name "ordercomposites", which
 * is also the cache and file key getOrderComposite reads. updateOrder keeps its Order under
 * "orders".
 */
public class OrderCompositeService extends EvlevioService {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static OrderCompositeService instance = null;

    private OrderCompositeService() {
    }

    public static OrderCompositeService getInstance() {
        if (instance == null)
            instance = new OrderCompositeService();

        return instance;
    }

    /**
     * Posts a single order under its customer, so the order must carry a customer. The reply takes
     * the POST/PUT branch of onApiCallSuccess and arrives as an Order.
     */
    @Deprecated
    public void createOrder(final Order order) {

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("POST");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(Order.class);


        URL apiUrl = null;
        try {
            // If the URL is malformed, the trace is printed and the task is still started with a
            // null URL; the same holds for every request below.
            apiUrl = new URL(Constants.API_HOST_URL + "/customers/" + order.getCustomer().getId() + "/orders");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        // The order is serialized, parsed back with Gson and printed with toString, so the body is
        // Gson's compact JSON for it.
        inputParameters.setRequestBody(parser.parse(serializer.serialize(order)).toString());

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * Posts an order and its items in one request to a URL that holds no customer id. The reply is
     * not cached and reaches the listener through the POST/PUT branch.
     */
    public void createOrderAndOrderItems(final OrderComposite orderComposite) {

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("POST");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(OrderComposite.class);


        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/ordercomposites/orders");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        inputParameters.setRequestBody(parser.parse(serializer.serialize(orderComposite)).toString());

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * Posts one item of an existing order. The item must reference both its customer and its
     * order, whose ids form the path, and the flag is appended as lastOrderItem=true or
     * lastOrderItem=false.
     */
    @Deprecated
    public void createOrderItem(final OrderItem orderItem, boolean lastOrderItem) {

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("POST");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(OrderItem.class);


        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/customers/" + orderItem.getCustomer().getId() + "/orders/" + orderItem.getOrder().getId() + "/orderitems?lastOrderItem="+lastOrderItem);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        inputParameters.setRequestBody(parser.parse(serializer.serialize(orderItem)).toString());

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * Lists the items of one order of the current customer, so CustomerService must hold a
     * customer. The URL carries no filter, and the reply is read as an OrderItemCollection and
     * passed to the listener as a List.
     */
    public void getNonCanceledOrderItemsAsync(long orderId) {

        Customer customer = CustomerService.getInstance().getCustomer();

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("GET");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(OrderItemCollection.class);


        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/orders/" + orderId + "/orderitems");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);

    }

    /**
     * Returns the cached object, or else loads it from the "ordercomposites" file and caches it;
     * it returns null only when the file read gives null.
     */
    public OrderComposite getOrderComposite() {

        // Once an object is cached it is returned without rereading the file, even if the file
        // changes later.
        OrderComposite orderComposite = (OrderComposite) EvlevioApp.getInstance().cache.get("ordercomposites");

        if (orderComposite == null) {

            String orderCompositeJsonString = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "ordercomposites");

            if (orderCompositeJsonString == null)
                return null;
            else {
                // The deserialized object is cached, so the file is parsed only while the cache
                // holds nothing under this key.
                orderComposite = (OrderComposite) deserializer.deserialize(orderCompositeJsonString, OrderComposite.class);

                EvlevioApp.getInstance().cache.put("ordercomposites", orderComposite);  // put into cache
            }
        }

        return orderComposite;
    }

    /**
     * Lists all orders of the current customer. The reply is a GET with OrderCollection, so it
     * takes the first branch of onApiCallSuccess.
     */
    public void getOrdersAsync() {

        Customer customer = CustomerService.getInstance().getCustomer();

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("GET");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(OrderCollection.class);

        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/orders?customerId=" + customer.getId());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);

    }

    /**
     * Works like getOrdersAsync() but adds a status filter. The status is appended through its
     * string form, so a null status sends status=null.
     */
    public void getOrdersAsync(Order.Status status) {

        Customer customer = CustomerService.getInstance().getCustomer();

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("GET");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(OrderCollection.class);

        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/orders?customerId=" + customer.getId() + "&status=" + status);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);

    }

    /**
     * The branches are tested in order. A GET for OrderCollection gives a List of orders, and any
     * OrderItemCollection reply gives a List of items. Any other POST or PUT is deserialized as an
     * Order, whatever class the request named. Anything else returns the cached value under the
     * resource name without reading the reply.
     */
    @Override
    public void onApiCallSuccess(ApiClientOutputParameters outputParameters) {

        String httpMethod = outputParameters.getHttpMethod();
        String resourceName = outputParameters.getResourceName();
        String json = outputParameters.getResponseBody();
        Class resourceClass = outputParameters.getResourceClass();

        // check the type of the return value
        if (resourceClass.equals(OrderCollection.class) && httpMethod.equals("GET")) {

            List orders = (List) deserializer.deserialize(json, resourceClass);
            listener.onAsyncServiceCallSuccess(orders);

        } else if (resourceClass.equals(OrderItemCollection.class)) {

            List orderItems = (List) deserializer.deserialize(json, resourceClass);
            listener.onAsyncServiceCallSuccess(orderItems);

        } else if (httpMethod.equals("POST") || httpMethod.equals("PUT")) {

            // deserialize json string into a plain old java object
            Object createdOrder = deserializer.deserialize(json, Order.class);

            listener.onAsyncServiceCallSuccess(createdOrder);
        } else {
            // Passes on whatever the cache holds under the resource name; in this class only
            // getOrderComposite puts a value there.
            listener.onAsyncServiceCallSuccess(EvlevioApp.getInstance().cache.get(resourceName));
        }
    }


    /**
     * Sends only the id and the new amount. A fresh Order is filled with those two values,
     * serialized as the body and sent as a PUT to /orders/{id}/electronicPaymentAmount. The reply
     * reaches the listener as an Order through the POST/PUT branch.
     */
    public void patchOrderElectronicPaymentAmount(long orderId, double electronicPaymentAmount) {

        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("PUT");
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(Order.class);

        Order order = new Order();
        order.setId(orderId);
        order.setElectronicPaymentAmount(electronicPaymentAmount);

        URL apiUrl = null;
        try {
            apiUrl = new URL(Constants.API_HOST_URL + "/orders/" + order.getId() + "/electronicPaymentAmount");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        inputParameters.setRequestBody(parser.parse(serializer.serialize(order)).toString());

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

    /**
     * The order is cached and written to the file, under "orders" and not under the composite's
     * key, before the PUT, so the local copy changes even if the request fails. The server reply
     * is passed to the listener but not stored.
     */
    public void updateOrder(final Order order) {

        // note that the returned value is not being stored in cache/ fileSystem

        // put into cache
        EvlevioApp.getInstance().cache.put("orders", order);

        // persist order to file
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), serializer.serialize(order), "orders");

        // check if the storing was successful (for debugging only)
        Log.d("OrderCache", serializer.serialize(EvlevioApp.getInstance().cache.get("orders")));
        Log.d("OrderFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "orders"));


        // set the input parameters
        ApiClientInputParameters inputParameters  = new ApiClientInputParameters();
        inputParameters.setHttpMethod("PUT");
        // Reusing "ordercomposites" as the resource name stores nothing. The reply handler reads
        // the cache under that name only in its last branch, which a PUT never reaches.
        inputParameters.setResourceName("ordercomposites");
        inputParameters.setResourceClass(Order.class);


        Customer customer = CustomerService.getInstance().getCustomer();

        URL apiUrl = null;
        try {
            // The PUT goes to /orders/{id}, so the order's id must be set. The whole order is sent
            // as the body.
            apiUrl = new URL(Constants.API_HOST_URL + "/orders/" + order.getId());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        inputParameters.setApiUrl(apiUrl);

        JsonParser parser = new JsonParser();
        inputParameters.setRequestBody(parser.parse(serializer.serialize(order)).toString());

        // asyncTask execution
        ApiClientAsyncTask asyncTask = new ApiClientAsyncTask(this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParameters);
    }

}
