package signin;

import tasks.TaskResult;

/** Stand-in for Play Games' GamesSignInClient, not available here: the player is never signed in. */
public class SignInTask {

    public TaskResult<AuthResult> checkAuthenticated() {
        return TaskResult.success(new AuthResult());
    }
}
