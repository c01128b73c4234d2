package sa.evlevio.thobiapp.utilities.exceptions;

/**
 * A POST answered with a status other than the one expected; the message carries the status code.
 */
public class HttpPostException extends Exception {

    public HttpPostException(int responseCode) {
        super("HTTP POST failed with status " + responseCode);
    }
}
