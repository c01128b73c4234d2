/*
 * Checked exception with a fixed message and no cause; ExceptionsHandler maps it to its own dialog
 * tag.
 */
package sa.evlevio.thobiapp.exceptions;

public class DeviceNotSupportedException extends Exception {
    private static final String DEVICE_NOT_SUPPORTED_MESSAGE = "This Device is not supported by Evlevio...";

    public DeviceNotSupportedException (){
        super(DeviceNotSupportedException.DEVICE_NOT_SUPPORTED_MESSAGE);
    }
}
