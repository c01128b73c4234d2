/*
 * Checked exception with a fixed message and no cause; ExceptionsHandler maps it to its own dialog
 * tag.
 */
package sa.evlevio.thobiapp.exceptions;

public class CameraNotSupportedException extends Exception {
    private static final String CAMERA_NOT_SUPPORTED_MESSAGE = "This camera is not supported by Evlevio...";

    public CameraNotSupportedException(){
        super(CameraNotSupportedException.CAMERA_NOT_SUPPORTED_MESSAGE);
    }
}
