/*
 * Holds the two values sent to obtain a token; both stay null until their setters run or JSON
 * fills them.
 */
package sa.evlevio.thobiapp.utilities.security.beans;

/**
 * Body of POST /authenticate.
 */
public class AuthenticationRequest {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
