/*
 * Turns a JSON string into an instance of the given class; callers cast the returned Object.
 */
package sa.evlevio.thobiapp.utilities.deserializers;

public interface JsonToObjectDeserializer {
    Object deserialize(final String jsonString,
                             final Class deserializationClass);
}
