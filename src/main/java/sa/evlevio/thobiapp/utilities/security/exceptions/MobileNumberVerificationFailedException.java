package sa.evlevio.thobiapp.utilities.security.exceptions;

/**
 * The server did not accept the SMS verification code. TAG names the dialog that reports it.
 */
public class MobileNumberVerificationFailedException extends Exception {

    public static final String TAG = "Mobile Number Verification Failed Exception Tag";

    public MobileNumberVerificationFailedException(Exception cause) {
        super(cause);
    }
}
