/*
 * Writes each java.sql.Timestamp as a bare JSON number of milliseconds since the Unix epoch, so
 * one second past the epoch becomes 1000.
 */
package sa.evlevio.thobiapp.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class TimestampSerializer implements JsonSerializer<Timestamp> {


    @Override
    public JsonElement serialize(Timestamp timestamp, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(timestamp.getTime());
    }


}
