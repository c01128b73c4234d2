package sa.evlevio.thobiapp.utilities.security.exceptions;

/**
 * No API credentials are cached or stored, so an authenticated call cannot be made.
 */
public class NoAuthenticationCredentialsFoundException extends Exception {
}
