/*
 * A thin wrapper that hands the authenticate request body to the shared
 * EvlevioObjectToJsonSerializer before it is posted.
 */
package sa.evlevio.thobiapp.utilities.security.serializers;

import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.utilities.serializers.ObjectToJsonSerializer;

/**
 * Singleton that writes a AuthenticationRequest as JSON with the app's shared Gson settings.
 */
public class AuthenticationRequestSerializer implements ObjectToJsonSerializer {
    private static AuthenticationRequestSerializer instance = null;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static AuthenticationRequestSerializer getInstance() {
        if (instance == null) {
            instance = new AuthenticationRequestSerializer();
        }
        return instance;
    }

    @Override
    public String serialize(Object object) {
        // This adds no type check: any object passed in is written as JSON.
        return EvlevioObjectToJsonSerializer.getInstance().serialize(object);
    }
}
