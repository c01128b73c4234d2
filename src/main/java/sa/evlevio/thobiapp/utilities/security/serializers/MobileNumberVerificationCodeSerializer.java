/*
 * A thin wrapper that hands the verification body, nested Customer included, to the shared
 * EvlevioObjectToJsonSerializer.
 */
package sa.evlevio.thobiapp.utilities.security.serializers;

import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.utilities.serializers.ObjectToJsonSerializer;

/**
 * Singleton that writes a MobileNumberVerificationCode as JSON with the app's shared Gson settings.
 */
public class MobileNumberVerificationCodeSerializer implements ObjectToJsonSerializer {
    private static MobileNumberVerificationCodeSerializer instance = null;

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static MobileNumberVerificationCodeSerializer getInstance() {
        if (instance == null) {
            instance = new MobileNumberVerificationCodeSerializer();
        }
        return instance;
    }

    @Override
    public String serialize(Object object) {
        // The int code is always written, even when it is 0 because it was never set.
        return EvlevioObjectToJsonSerializer.getInstance().serialize(object);
    }
}
