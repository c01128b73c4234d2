/*
 * Turns objects into JSON text with one Gson instance that writes java.sql.Timestamp values
 * through TimestampSerializer. getInstance builds that single shared serializer on its first call
 * and returns the same one afterwards.
 */
package sa.evlevio.thobiapp.serializers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;

import sa.evlevio.thobiapp.utilities.serializers.ObjectToJsonSerializer;

public class EvlevioObjectToJsonSerializer implements ObjectToJsonSerializer {
    private static EvlevioObjectToJsonSerializer instance = null;
    private Gson gson = null;


    private EvlevioObjectToJsonSerializer() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter is registered for the exact type Timestamp, and Gson leaves null fields out
        // of its output by default.
        gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampSerializer());
        gson = gsonBuilder.create();
    }


    public static EvlevioObjectToJsonSerializer getInstance() {
        if (instance == null) {
            instance = new EvlevioObjectToJsonSerializer();
        }
        return instance;
    }


    @Override
    public String serialize(Object object) {
        return gson.toJson(object);
    }


}
