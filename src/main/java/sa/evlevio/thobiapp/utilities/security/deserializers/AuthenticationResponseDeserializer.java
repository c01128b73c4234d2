/*
 * A thin wrapper that passes the authenticate answer's JSON to the shared
 * EvlevioJsonToObjectDeserializer, keeping one Gson configuration for all beans.
 */
package sa.evlevio.thobiapp.utilities.security.deserializers;

import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.utilities.deserializers.JsonToObjectDeserializer;

/**
 * Singleton that reads a AuthenticationResponse from JSON with the app's shared Gson settings.
 */
public class AuthenticationResponseDeserializer implements JsonToObjectDeserializer {
    private static AuthenticationResponseDeserializer instance = null;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static AuthenticationResponseDeserializer getInstance() {
        if (instance == null) {
            instance = new AuthenticationResponseDeserializer();
        }
        return instance;
    }

    @Override
    public Object deserialize(String jsonString, Class deserializationClass) {
        // Any class may be passed; the caller casts the Object it gets back, for example to
        // AuthenticationResponse.
        return EvlevioJsonToObjectDeserializer.getInstance().deserialize(jsonString, deserializationClass);
    }
}
