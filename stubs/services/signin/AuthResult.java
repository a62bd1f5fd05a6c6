package signin;

/** Stand-in for Play Games' AuthenticationResult, not available here: never authenticated. */
public class AuthResult {

    public boolean isAuthenticated() {
        return false;
    }
}
