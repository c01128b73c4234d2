/*
 * Checked exception with a fixed message; ExceptionsHandler maps it to the geocoder tag.
 */
package sa.evlevio.thobiapp.exceptions;

public class GeocoderException extends Exception{
    private static final String Geocoder_Exception_MESSAGE = "Could not get location";

    public GeocoderException(){
        super(GeocoderException.Geocoder_Exception_MESSAGE);
    }
}
