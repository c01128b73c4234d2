package sa.evlevio.thobiapp.utilities.serializers;

public interface ObjectToJsonSerializer {
    /**
     * Returns the object as a JSON string.
     */
    String serialize(Object object);
}
