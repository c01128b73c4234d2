/*
 * A thin wrapper that passes credentials to the shared EvlevioObjectToJsonSerializer, so they are
 * written with the app's one Gson configuration.
 */
package sa.evlevio.thobiapp.utilities.security.serializers;

import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.utilities.serializers.ObjectToJsonSerializer;

/**
 * Singleton that writes a AuthenticationCredentials as JSON with the app's shared Gson settings.
 */
public class AuthenticationCredentialsSerializer implements ObjectToJsonSerializer {
    private static AuthenticationCredentialsSerializer instance = null;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static AuthenticationCredentialsSerializer getInstance() {
        if (instance == null) {
            instance = new AuthenticationCredentialsSerializer();
        }
        return instance;
    }

    @Override
    public String serialize(Object object) {
        // This adds no type check: whatever object is passed is written as JSON.
        return EvlevioObjectToJsonSerializer.getInstance().serialize(object);
    }
}
