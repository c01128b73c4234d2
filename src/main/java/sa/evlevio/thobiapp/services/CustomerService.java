/*
 * Builds customer requests for the API and runs each on the thread-pool executor with this service
 * as its callback, then reconciles the answers with the local customer returned by getCustomer. A
 * lookup by mobile number comes back as a CustomerCollection and goes straight to the listener.
 * Every other answer takes the customer branch of onApiCallSuccess, where requests flagged
 * storeResourceLocally have their own body merged into the local copy before the cached customer
 * is passed on. updateCustomer and updateLocalCustomerToRetrievedAccount change the local copy
 * directly. The merge and updateLocalCustomerToRetrievedAccount call setters on the stored
 * customer, so one must already exist.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.CustomerCollection;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

/**
 * Singleton for the app's own customer, cached and stored unencrypted under "customers". Each
 * patch method sends a Customer holding only the id plus the changed fields, and the answer merges
 * the fields of that request's body into the local copy.
 */
public class CustomerService extends EvlevioService {
    private static CustomerService instance = null;
    /**
     * The patch body being merged. Only onApiCallSuccess sets it, from the answered request's own
     * body, so a patch started before the first response arrives does not take that response's
     * place.
     */
    private Customer localReferenceToCustomerResourceSentByPatchService;


    private CustomerService() {
    }


    /**
     * Created on the first call and shared afterwards. Apart from the patch field, all customer
     * state lives in the app cache and the "customers" file, not in this object.
     */
    public static CustomerService getInstance() {
        if (instance == null) {
            instance = new CustomerService();
        }
        return instance;
    }


    /**
     * Posts the whole customer to /customers without setting storeResourceLocally, so its answer
     * takes the customer branch of onApiCallSuccess with no body merged.
     */
    public void createCustomer(Customer customer) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("POST");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    /**
     * Checks the cache first, then the plain JSON file "customers", and a file hit is put into the
     * cache. With neither present it returns null and caches nothing, so later calls read the file
     * again.
     */
    public Customer getCustomer() {
        Customer customer = (Customer) EvlevioApp.getInstance().cache.get("customers");
        if (customer == null) {
            String jsonCustomer = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "customers");
            if (jsonCustomer != null && !jsonCustomer.equals("")) {
                customer = (Customer) deserializer.deserialize(jsonCustomer, Customer.class);
                EvlevioApp.getInstance().cache.put("customers", customer);
            } else {
                customer = null;
            }
        }
        return customer;
    }


    public void getCustomerAsync(String mobileNumber) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("GET");
        apiClientInputParameters.setResourceName("customers");
        // Giving CustomerCollection as the resource class is what routes this answer to the first
        // branch of onApiCallSuccess.
        apiClientInputParameters.setResourceClass(CustomerCollection.class);
        URL url = null;
        try {
            // Unlike the camera lookup, "+" is not turned into "%20". A number written "+12 34" is
            // sent as "%2B12+34", with the space arriving as a form-encoded plus.
            url = new URL(Constants.API_HOST_URL + "/customers?mobileNumber=" + URLEncoder.encode(mobileNumber, "UTF-8"));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    /**
     * True only when first name, last name and address all equal the literal "TBD". The checks run
     * left to right and stop at the first mismatch, calling equals on the customer's values. So a
     * null first name throws NullPointerException, and so does a null last name once the first
     * name is "TBD".
     */
    public boolean isNewCustomer(Customer customer) {
        return customer.getFirstName().equals("TBD") && customer.getLastName().equals("TBD") && customer.getAddress().equals("TBD");
    }


    @Override
    public void onApiCallSuccess(ApiClientOutputParameters apiClientOutputParameters) {
        String responseBody = apiClientOutputParameters.getResponseBody();
        Class resourceClass = apiClientOutputParameters.getResourceClass();

        // This is an identity comparison on the class object, and only getCustomerAsync sets
        // CustomerCollection. The collection is deserialized and handed over without being cached,
        // written or passed to super.
        if (resourceClass == CustomerCollection.class) {
            Object resources = deserializer.deserialize(responseBody, resourceClass);
            listener.onAsyncServiceCallSuccess(resources);
        } else {
            // Only calls that set storeResourceLocally merge here. patchCustomerActive does not
            // set it, so its body is not merged.
            if (apiClientOutputParameters.isStoreResourceLocally()) {
                // Merge the fields sent by this response's own patch call into the locally stored
                // customer
                localReferenceToCustomerResourceSentByPatchService = (Customer) deserializer.deserialize(apiClientOutputParameters.getRequestBody(), Customer.class);
                // A request body that deserializes to null skips the merge, but super, the log
                // lines and the listener below still run.
                if (localReferenceToCustomerResourceSentByPatchService != null) {
                    Customer customer = getCustomer();
                    // The branch is chosen by which fields of the request body are non-null. A
                    // null first name marks a single-field patch, and the checks below run in
                    // order, so the first match wins. A demographics body with a null first name
                    // but a mobile number is therefore merged here as a mobile number patch.
                    // Example: patchCustomerFcmToken(7, "abc") sends id 7 and fcmToken "abc", so
                    // firstName and mobileNumber read null, and only fcmToken is copied.
                    if (localReferenceToCustomerResourceSentByPatchService.getFirstName() == null) {
                        if (localReferenceToCustomerResourceSentByPatchService.getMobileNumber() != null) {
                            customer.setMobileNumber(localReferenceToCustomerResourceSentByPatchService.getMobileNumber());
                            // patchCustomerMobileNumber always sends verified false with the
                            // number, so merging it also clears the local verified flag.
                            customer.setMobileNumberVerified(localReferenceToCustomerResourceSentByPatchService.isMobileNumberVerified());
                        } else if (localReferenceToCustomerResourceSentByPatchService.getFcmToken() != null) {
                            customer.setFcmToken(localReferenceToCustomerResourceSentByPatchService.getFcmToken());
                        } else if (localReferenceToCustomerResourceSentByPatchService.getAdjustDeviceId() != null) {
                            customer.setAdjustDeviceId(localReferenceToCustomerResourceSentByPatchService.getAdjustDeviceId());
                        } else if (!localReferenceToCustomerResourceSentByPatchService.isActive()) {
                            customer.setActive(localReferenceToCustomerResourceSentByPatchService.isActive());
                        } else if (localReferenceToCustomerResourceSentByPatchService.isMobileNumberVerified()) {
                            // An adjustDeviceId patch with no Adjust id sends none of the fields
                            // above either and reads as false, so only true is merged.
                            customer.setMobileNumberVerified(localReferenceToCustomerResourceSentByPatchService.isMobileNumberVerified());
                        }
                    } else {
                        // Copies every demographic field from the patch body, including null ones.
                        // patchCustomerDemographics never sets mobileNumberVerified, so, as on the
                        // server, the local flag stays while the number is unchanged.
                        customer.setFirstName(localReferenceToCustomerResourceSentByPatchService.getFirstName());
                        customer.setLastName(localReferenceToCustomerResourceSentByPatchService.getLastName());
                        // This must run before setMobileNumber, because it compares the new number
                        // with the old one; Objects.equals counts two nulls as equal. Example: a
                        // verified "111" patched to "111" stays verified, while one patched to
                        // "222" becomes unverified.
                        customer.setMobileNumberVerified(customer.isMobileNumberVerified() && Objects.equals(customer.getMobileNumber(), localReferenceToCustomerResourceSentByPatchService.getMobileNumber()));
                        customer.setMobileNumber(localReferenceToCustomerResourceSentByPatchService.getMobileNumber());
                        customer.setAddress(localReferenceToCustomerResourceSentByPatchService.getAddress());
                        customer.setStreet(localReferenceToCustomerResourceSentByPatchService.getStreet());
                        customer.setDistrict(localReferenceToCustomerResourceSentByPatchService.getDistrict());
                        customer.setPostalCode(localReferenceToCustomerResourceSentByPatchService.getPostalCode());
                        customer.setCity(localReferenceToCustomerResourceSentByPatchService.getCity());
                        customer.setRegion(localReferenceToCustomerResourceSentByPatchService.getRegion());
                        customer.setCountry(localReferenceToCustomerResourceSentByPatchService.getCountry());
                        customer.setLatitude(localReferenceToCustomerResourceSentByPatchService.getLatitude());
                        customer.setLongitude(localReferenceToCustomerResourceSentByPatchService.getLongitude());
                    }
                    // The merged customer goes back under the request's resource name in both the
                    // cache and the plain JSON file. That name is "customers" for every request
                    // built here, which is where getCustomer reads it.
                    String customerKeyInCache = apiClientOutputParameters.getResourceName();
                    EvlevioApp.getInstance().cache.put(customerKeyInCache, customer);
                    String customerAsJson = serializer.serialize(customer);
                    InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), customerAsJson, customerKeyInCache);
                    // Cleared once the merged customer is saved, so the field holds no body
                    // between answers.
                    localReferenceToCustomerResourceSentByPatchService = null;
                }
            }
            // Runs for every customer answer, merged or not, after any merge has been saved. The
            // log lines and the listener then read the cache entry as it stands once super
            // returns.
            super.onApiCallSuccess(apiClientOutputParameters);
            Log.d("CustomerCache", serializer.serialize(EvlevioApp.getInstance().cache.get(apiClientOutputParameters.getResourceName())));
            Log.d("CustomerFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), apiClientOutputParameters.getResourceName()));
            listener.onAsyncServiceCallSuccess(EvlevioApp.getInstance().cache.get(apiClientOutputParameters.getResourceName()));
        }
    }


    public void patchCustomerActive(long customerId, boolean customerActive) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        // Only the id and the active flag are set, and the request does not set
        // storeResourceLocally, so the local customer keeps its old active value.
        Customer customer = new Customer();
        customer.setId(customerId);
        customer.setActive(customerActive);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/active");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    public void patchCustomerAdjustDeviceId(long customerId, String adjustDeviceId) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        // The local customer is not changed when a patch is sent. With this flag set, it changes
        // only when the answer arrives and this same body is merged.
        apiClientInputParameters.setStoreResourceLocally(true);
        Customer customer = new Customer();
        customer.setId(customerId);
        customer.setAdjustDeviceId(adjustDeviceId);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/adjustDeviceId");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    /**
     * Every argument goes into the body, and the merge copies each one once the answer arrives, so
     * passing null for the street clears the local street. The first name has to be non-null for
     * the answer to be merged as demographics.
     */
    public void patchCustomerDemographics(long customerId, String customerFirstName, String customerLastName, String customerMobileNumber, String customerAddress, String customerStreet, String customerDistrict,
                                          String customerPostalCode, String customerCity, String customerRegion, String customerCountry, String customerLatitude, String customerLongitude) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        apiClientInputParameters.setStoreResourceLocally(true);
        Customer customer = new Customer();
        customer.setId(customerId);
        customer.setFirstName(customerFirstName);
        customer.setLastName(customerLastName);
        customer.setMobileNumber(customerMobileNumber);
        customer.setAddress(customerAddress);
        customer.setStreet(customerStreet);
        customer.setDistrict(customerDistrict);
        customer.setPostalCode(customerPostalCode);
        customer.setCity(customerCity);
        customer.setRegion(customerRegion);
        customer.setCountry(customerCountry);
        customer.setLatitude(customerLatitude);
        customer.setLongitude(customerLongitude);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/demographics");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    public void patchCustomerFcmToken(long customerId, String customerFcmToken) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        apiClientInputParameters.setStoreResourceLocally(true);
        Customer customer = new Customer();
        customer.setId(customerId);
        customer.setFcmToken(customerFcmToken);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/fcmToken");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    public void patchCustomerMobileNumber(long customerId, String customerMobileNumber) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        apiClientInputParameters.setStoreResourceLocally(true);
        Customer customer = new Customer();
        customer.setId(customerId);
        customer.setMobileNumber(customerMobileNumber);
        // Verified is sent as false together with the new number.
        customer.setMobileNumberVerified(false);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/mobileNumber");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    public void patchCustomerMobileNumberVerified(long customerId, boolean customerMobileNumberVerified) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        apiClientInputParameters.setStoreResourceLocally(true);
        Customer customer = new Customer();
        customer.setId(customerId);
        // Only the id and the verified flag go into the body, so its answer is matched by the
        // single-field checks in onApiCallSuccess.
        customer.setMobileNumberVerified(customerMobileNumberVerified);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId() + "/mobileNumberVerified");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    /**
     * Saves the whole customer to the cache and the file before the request is sent, so the local
     * copy holds the new values whatever the server answers. The PUT then sends the full customer
     * to /customers/{id} without storeResourceLocally, so its answer merges nothing.
     */
    @Deprecated
    public void updateCustomer(Customer customer) {
        EvlevioApp.getInstance().cache.put("customers", customer);
        final String customerAsJson = serializer.serialize(customer);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), customerAsJson, "customers");
        // These two lines only log the cached and stored copies after the save.
        Log.d("CustomerCache", serializer.serialize(EvlevioApp.getInstance().cache.get("customers")));
        Log.d("CustomerFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "customers"));
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("PUT");
        apiClientInputParameters.setResourceName("customers");
        apiClientInputParameters.setResourceClass(Customer.class);
        URL url = null;
        try {
            url = new URL(Constants.API_HOST_URL + "/customers/" + customer.getId());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiClientInputParameters.setApiUrl(url);
        apiClientInputParameters.setRequestBody(new JsonParser().parse(serializer.serialize(customer)).toString());
        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }


    /**
     * Copies the id, name, mobile number with its verified flag, and address fields from the given
     * customer onto the local one, then saves the result to the cache and the file. Local
     * fcmToken, adjustDeviceId and active are left as they were. No request is sent, and with no
     * stored customer the first setter call fails on null.
     */
    public void updateLocalCustomerToRetrievedAccount(Customer customer) {
        Customer localCustomer = getCustomer();

        localCustomer.setId(customer.getId());
        localCustomer.setFirstName(customer.getFirstName());
        localCustomer.setLastName(customer.getLastName());
        localCustomer.setMobileNumber(customer.getMobileNumber());
        localCustomer.setMobileNumberVerified(customer.isMobileNumberVerified());
        localCustomer.setAddress(customer.getAddress());
        localCustomer.setStreet(customer.getStreet());
        localCustomer.setDistrict(customer.getDistrict());
        localCustomer.setPostalCode(customer.getPostalCode());
        localCustomer.setCity(customer.getCity());
        localCustomer.setRegion(customer.getRegion());
        localCustomer.setCountry(customer.getCountry());
        localCustomer.setLatitude(customer.getLatitude());
        localCustomer.setLongitude(customer.getLongitude());
        EvlevioApp.getInstance().cache.put("customers", localCustomer);
        final String customerAsJson = serializer.serialize(localCustomer);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), customerAsJson, "customers");
    }


}
