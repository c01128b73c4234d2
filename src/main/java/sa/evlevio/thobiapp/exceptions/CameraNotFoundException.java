package sa.evlevio.thobiapp.exceptions;

/*
 * This class handles the case when the phone camera is not found.
 */
public class CameraNotFoundException extends Exception {
    /**
     * Every instance carries this fixed message. No constructor accepts another one.
     */
    private static final String CAMERA_NOT_Found_MESSAGE = "This camera is not found";

    public CameraNotFoundException(){
        super(CameraNotFoundException.CAMERA_NOT_Found_MESSAGE);
    }
}
