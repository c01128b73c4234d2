/*
 * A thin wrapper that hands all parsing to the shared EvlevioJsonToObjectDeserializer, so
 * credentials are read with the same Gson settings as every other bean.
 */
package sa.evlevio.thobiapp.utilities.security.deserializers;

import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.utilities.deserializers.JsonToObjectDeserializer;

/**
 * Singleton that reads a AuthenticationCredentials from JSON with the app's shared Gson settings.
 */
public class AuthenticationCredentialsDeserializer implements JsonToObjectDeserializer {
    private static AuthenticationCredentialsDeserializer instance = null;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static AuthenticationCredentialsDeserializer getInstance() {
        if (instance == null) {
            instance = new AuthenticationCredentialsDeserializer();
        }
        return instance;
    }

    @Override
    public Object deserialize(String jsonString, Class deserializationClass) {
        // The class argument decides the result type, not this wrapper's name; callers cast the
        // returned Object themselves.
        return EvlevioJsonToObjectDeserializer.getInstance().deserialize(jsonString, deserializationClass);
    }
}
