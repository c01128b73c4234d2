package sa.evlevio.thobiapp.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.sql.Timestamp;

/*
 * This class defines a deserializer class for the java.sql.Timestamp object.
 * This is needed by Gson API to enable deserializing java.sql.Timestamp objects.
 * This class defines the std method deserialize to read the timestamp in long format
 * and convert it back to java.sql.Timestamp object.
 */
public class TimestampDeserializer implements JsonDeserializer<Timestamp> {
    @Override
    public Timestamp deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) {
        // The value must be a number, or a numeric string, of milliseconds since the epoch. For
        // example, 1000 gives one second after the epoch. A non-primitive element makes getAsLong
        // throw.
        return new Timestamp(json.getAsLong());
    }

}
