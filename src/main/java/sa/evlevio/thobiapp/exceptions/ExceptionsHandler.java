/*
 * Maps an exception to the string tag of the dialog that should report it. The four network
 * exception types share one connection tag, the app's own exceptions each get a dedicated tag, and
 * anything else gets the general tag.
 */
package sa.evlevio.thobiapp.exceptions;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import sa.evlevio.thobiapp.utilities.security.exceptions.MobileNumberVerificationFailedException;

/*
 * This class maps the different exception scenarios to dialog tags
 */
public class ExceptionsHandler {
    /**
     * Checks run in order and the first instanceof match wins. A SocketTimeoutException yields the
     * connection tag, and a null argument fails every instanceof and yields the general tag.
     */
    public static String generateExceptionTag(Exception exception){

        String exceptionTag = "";

        if (exception instanceof SocketTimeoutException || exception instanceof ConnectException
                || exception instanceof UnknownHostException || exception instanceof NoRouteToHostException)
            exceptionTag = "Connection Exception Tag";
        else if (exception instanceof GeocoderException)
            exceptionTag = "Geocoder Exception Tag";
        else if (exception instanceof CameraNotSupportedException)
            exceptionTag = "Camera Not Supported Exception Dialog Tag";
        else if (exception instanceof MobileNumberVerificationFailedException)
            exceptionTag = MobileNumberVerificationFailedException.TAG;
        else if (exception instanceof DeviceNotSupportedException)
            exceptionTag = "Device Not Supported Exception Dialog Tag";
        else
            exceptionTag = "General Exception Tag";

        return exceptionTag;
    }
}
