/*
 * A thin wrapper that hands verification-code JSON to the shared EvlevioJsonToObjectDeserializer,
 * so the nested Customer is read with the same settings as elsewhere.
 */
package sa.evlevio.thobiapp.utilities.security.deserializers;

import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.utilities.deserializers.JsonToObjectDeserializer;

/**
 * Singleton that reads a MobileNumberVerificationCode from JSON with the app's shared Gson settings.
 */
public class MobileNumberVerificationCodeDeserializer implements JsonToObjectDeserializer {
    private static MobileNumberVerificationCodeDeserializer instance = null;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static MobileNumberVerificationCodeDeserializer getInstance() {
        if (instance == null) {
            instance = new MobileNumberVerificationCodeDeserializer();
        }
        return instance;
    }

    @Override
    public Object deserialize(String jsonString, Class deserializationClass) {
        // The class argument, not this wrapper, sets the result type; the caller casts the
        // returned Object.
        return EvlevioJsonToObjectDeserializer.getInstance().deserialize(jsonString, deserializationClass);
    }
}
