/*
 * Sends mobile-number verification requests to the API without blocking.
 * requestMobileNumberVerification posts a code to the request-verification path and
 * verifyMobileNumber posts one to the verify path; both run on a thread-pool task with this
 * service as its listener. When the task finishes, its callbacks pass the outcome to the single
 * listener set through setListener, which every caller of the singleton shares. The two requests
 * use the same resource name and class and differ only in the path.
 */
package sa.evlevio.thobiapp.utilities.security;

import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;
import sa.evlevio.thobiapp.utilities.security.beans.MobileNumberVerificationCode;
import sa.evlevio.thobiapp.utilities.security.deserializers.MobileNumberVerificationCodeDeserializer;
import sa.evlevio.thobiapp.utilities.security.serializers.MobileNumberVerificationCodeSerializer;

public class MobileNumberVerificationService implements ApiClientAsyncTaskListener {
    private static final String REQUEST_MOBILE_NUMBER_VERIFICATION_URI = "/requestverification";
    private static final String VERIFY_MOBILE_MOBILE_NUMBER_URI = "/verify";
    private static MobileNumberVerificationService instance;
    private static final String RESOURCE_NAME = "mobileverificationcode";
    /**
     * Starts null, and the callbacks call it without a check, so setListener must be called before
     * any request. A later setListener also receives the results of requests already in flight.
     */
    protected MobileNumberVerificationServiceListener listener = null;
    private MobileNumberVerificationCodeSerializer mobileNumberVerificationCodeSerializer = null;
    private MobileNumberVerificationCodeDeserializer mobileNumberVerificationCodeDeserializer = null;

    private MobileNumberVerificationService() {
        super();
        mobileNumberVerificationCodeSerializer = MobileNumberVerificationCodeSerializer.getInstance();
        mobileNumberVerificationCodeDeserializer = MobileNumberVerificationCodeDeserializer.getInstance();
    }

    @Override
    public void onApiCallFailure(final Exception exception) {
        listener.onMobileNumberVerificationCallFailure(exception);
    }

    @Override
    public void onApiCallSuccess(final ApiClientOutputParameters apiClientOutputParameters) {
        // Success carries no data: the response body in the output parameters is not passed on.
        listener.onMobileNumberVerificationCallSuccess();
    }

    /**
     * Returns as soon as the task is started; the outcome arrives later through the listener.
     */
    public void requestMobileNumberVerification(final MobileNumberVerificationCode mobileNumberVerificationCode) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();

        apiClientInputParameters.setHttpMethod("POST");
        apiClientInputParameters.setResourceName(MobileNumberVerificationService.RESOURCE_NAME);
        apiClientInputParameters.setResourceClass(MobileNumberVerificationCode.class);

        try {
            apiClientInputParameters.setApiUrl(new URL(Constants.API_HOST_URL +
                    REQUEST_MOBILE_NUMBER_VERIFICATION_URI));
        } catch (MalformedURLException e) {
            // The exception is only printed, so the task still starts with the URL left null.
            e.printStackTrace();
        }

        apiClientInputParameters.
                setRequestBody(mobileNumberVerificationCodeSerializer.
                        serialize(mobileNumberVerificationCode));

        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }

    public void setListener(final MobileNumberVerificationServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the same request as requestMobileNumberVerification except for the path, and its
     * result likewise reaches only the listener.
     */
    public void verifyMobileNumber(final MobileNumberVerificationCode mobileNumberVerificationCode) {
        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();

        apiClientInputParameters.setHttpMethod("POST");
        apiClientInputParameters.setResourceName(MobileNumberVerificationService.RESOURCE_NAME);
        apiClientInputParameters.setResourceClass(MobileNumberVerificationCode.class);

        try {
            apiClientInputParameters.setApiUrl(new URL(Constants.API_HOST_URL +
                    VERIFY_MOBILE_MOBILE_NUMBER_URI));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        apiClientInputParameters.
                setRequestBody(mobileNumberVerificationCodeSerializer.
                        serialize(mobileNumberVerificationCode));

        new ApiClientAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters);
    }

    /**
     * Creates the shared instance on first use; the listener field lives on it, so all users share
     * one listener.
     */
    public static MobileNumberVerificationService getInstance() {
        if (MobileNumberVerificationService.instance == null)
            MobileNumberVerificationService.instance = new MobileNumberVerificationService();

        return MobileNumberVerificationService.instance;
    }

    /**
     * Implemented by whoever calls setListener; the failure callback receives the exception the
     * task reported.
     */
    public interface MobileNumberVerificationServiceListener {
        public void onMobileNumberVerificationCallFailure(final Exception exception);

        public void onMobileNumberVerificationCallSuccess();
    }
}
