/*
 * Performs a blocking login: authenticate posts the username and password to the host's
 * /authenticate path on a thread-pool task, waits for it, and builds AuthenticationCredentials
 * from the returned token. Those credentials are cached and written encrypted, and
 * getAuthenticationCredentials reads them back, cache first and file second. Both methods run on
 * one shared instance from getInstance, whose constructor fetches the four serializers once.
 * Failures in authenticate reach the caller as the original exceptions, thrown unchecked through
 * sneakyThrow.
 */
package sa.evlevio.thobiapp.utilities.security;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;
import sa.evlevio.thobiapp.utilities.security.beans.AuthenticationCredentials;
import sa.evlevio.thobiapp.utilities.security.beans.AuthenticationRequest;
import sa.evlevio.thobiapp.utilities.security.beans.AuthenticationResponse;
import sa.evlevio.thobiapp.utilities.security.deserializers.AuthenticationCredentialsDeserializer;
import sa.evlevio.thobiapp.utilities.security.deserializers.AuthenticationResponseDeserializer;
import sa.evlevio.thobiapp.utilities.security.encryption.AESEncryptor;
import sa.evlevio.thobiapp.utilities.security.exceptions.NoAuthenticationCredentialsFoundException;
import sa.evlevio.thobiapp.utilities.security.serializers.AuthenticationCredentialsSerializer;
import sa.evlevio.thobiapp.utilities.security.serializers.AuthenticationRequestSerializer;

/**
 * Logs in against the API and keeps the resulting credentials in the EvlevioApp cache and in an
 * AES-encrypted file, both under the key "credentials".
 */
public class AuthenticationService implements ApiClientAsyncTaskListener {
    private static final String AUTHENTICATION_URI = "/authenticate";
    private static AuthenticationService instance;
    private static final String RESOURCE_NAME = "credentials";
    public static final String HTTP_HEADER_PROPERTY_TOKEN = "token";
    public static final String HTTP_HEADER_PROPERTY_USERNAME = "username";
    /**
     * The request and the credentials go out as JSON strings through the serializers, and the
     * response and stored credentials come back through the deserializers.
     */
    private AuthenticationRequestSerializer authenticationRequestSerializer = null;
    private AuthenticationResponseDeserializer authenticationResponseDeserializer = null;
    private AuthenticationCredentialsSerializer authenticationCredentialsSerializer = null;
    private AuthenticationCredentialsDeserializer authenticationCredentialsDeserializer = null;

    private AuthenticationService() {
        super();
        authenticationRequestSerializer = AuthenticationRequestSerializer.getInstance();
        authenticationResponseDeserializer = AuthenticationResponseDeserializer.getInstance();
        authenticationCredentialsSerializer = AuthenticationCredentialsSerializer.getInstance();
        authenticationCredentialsDeserializer = AuthenticationCredentialsDeserializer.getInstance();
    }

    /**
     * authenticate takes the task's outcome from get() rather than from these callbacks, so both
     * are empty.
     */
    @Override
    public void onApiCallFailure(final Exception exception) {

    }

    @Override
    public void onApiCallSuccess(final ApiClientOutputParameters apiClientOutputParameters) {

    }

    /**
     * Blocks the caller until the task completes, then returns the given username and password
     * together with the server's token. Nothing is cached or stored if any step before the cache
     * write throws.
     */
    public AuthenticationCredentials authenticate(final String apiHostUrl, final String username,
                                                  final String password) {
        Log.d("AuthService: ", "call made to authenticate...");
        AuthenticationRequest authenticationRequest = new AuthenticationRequest();
        authenticationRequest.setUsername(username);
        authenticationRequest.setPassword(password);

        ApiClientInputParameters apiClientInputParameters = new ApiClientInputParameters();
        apiClientInputParameters.setHttpMethod("POST");
        try {
            // apiHostUrl is joined exactly as given, so a host value ending in a slash yields a
            // path of "//authenticate". A MalformedURLException is rethrown unchecked.
            apiClientInputParameters.setApiUrl(new URL(apiHostUrl + AUTHENTICATION_URI));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        apiClientInputParameters.setResourceName(RESOURCE_NAME);
        apiClientInputParameters.setResourceClass(AuthenticationCredentials.class);
        apiClientInputParameters.setRequestBody(authenticationRequestSerializer.serialize(authenticationRequest));

        ApiClientOutputParameters apiClientOutputParameters;
        try {
            ApiClientAsyncTask apiClientAsyncTask = new ApiClientAsyncTask(this);
            // No token is required because this call is the one that obtains it.
            apiClientAsyncTask.setAuthTokenRequired(false);
            // get() waits for the task's result; an interruption, or an ExecutionException
            // wrapping what the task threw, is rethrown as is.
            apiClientOutputParameters = apiClientAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiClientInputParameters).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        }

        Exception exception = apiClientOutputParameters.getException();

        // Errors the task stored in the output object are rethrown here, before the body is
        // parsed.
        if (exception != null) {
            exception.printStackTrace();
            throw sneakyThrow(exception);
        }

        String responseBody = apiClientOutputParameters.getResponseBody();
        // Only the token is taken from the response; the username and password come from the
        // arguments.
        AuthenticationResponse authenticationResponse =
                (AuthenticationResponse) authenticationResponseDeserializer.deserialize(responseBody,
                        AuthenticationResponse.class);

        AuthenticationCredentials authenticationCredentials = new AuthenticationCredentials();

        authenticationCredentials.setUsername(username);
        authenticationCredentials.setPassword(password);
        authenticationCredentials.setToken(authenticationResponse.getToken());

        // The cache is filled before the file write, so the credentials are still usable in this
        // run if writing fails.
        EvlevioApp.getInstance().cache.put(AuthenticationService.RESOURCE_NAME, authenticationCredentials);

        String authCredentialsString = authenticationCredentialsSerializer.serialize(authenticationCredentials);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(),
                AESEncryptor.encryptText(authCredentialsString),
                AuthenticationService.RESOURCE_NAME);

        return authenticationCredentials;
    }

    /**
     * Returns the cached credentials if present; otherwise it reads and decrypts the file. Throws
     * NoAuthenticationCredentialsFoundException when the file cannot be read or decrypted, or when
     * it holds an empty string.
     */
    public AuthenticationCredentials getAuthenticationCredentials()
            throws NoAuthenticationCredentialsFoundException {
        AuthenticationCredentials authenticationCredentials =
                (AuthenticationCredentials) EvlevioApp.getInstance().cache.get(AuthenticationService.RESOURCE_NAME);
        String authenticationCredentialsString = null;

        if (authenticationCredentials == null) {
            try {
                authenticationCredentialsString =
                        AESEncryptor.decryptText(InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(),
                                RESOURCE_NAME));
            } catch (Exception exception) {
                // Any read or decrypt error is only printed; the string stays null, so the check
                // below throws the not-found exception.
                exception.printStackTrace();
            }

            if (authenticationCredentialsString == null
                    || authenticationCredentialsString.equals("")) {
                throw new NoAuthenticationCredentialsFoundException();
            }

            // Credentials loaded from the file are not put into the cache, so each call made while
            // the cache lacks them reads and decrypts the file again.
            authenticationCredentials =
                (AuthenticationCredentials)authenticationCredentialsDeserializer.deserialize(authenticationCredentialsString,
                                                                                             AuthenticationCredentials.class);
        }

        return authenticationCredentials;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AuthenticationService getInstance() {
        if (AuthenticationService.instance == null)
            AuthenticationService.instance = new AuthenticationService();

        return AuthenticationService.instance;
    }

    // Rethrows any throwable unchanged, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
