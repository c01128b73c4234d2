/*
 * Holds the token read from the server's answer; null until set or deserialized.
 */
package sa.evlevio.thobiapp.utilities.security.beans;

/**
 * Answer of POST /authenticate.
 */
public class AuthenticationResponse {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
