package sa.evlevio.thobiapp.utilities.security.beans;

/**
 * The API username, its password and the token the server issued for them.
 */
public class AuthenticationCredentials {

    private String username;
    private String password;
    private String token;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
