/*
 * Wraps Play Games sign-in state for an activity: the constructor initializes the Play Games SDK,
 * signIn asks the sign-in client whether the player is authenticated, and the answer is cached in
 * signedIn for isSignedIn. The flag stays false until a signIn task completes successfully with an
 * authenticated result.
 */
package sk.lanbetor.beatmania.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.tasks.Task;

class SignInHelper {

    public interface Callback {
    }

    private Activity activity;
    /**
     * Written from the completion listener registered in signIn and read by isSignedIn.
     */
    boolean signedIn = false;


    public SignInHelper(Activity activity) {
        this.activity = activity;
        // Initializes PlayGamesSdk as soon as the helper is constructed.
        PlayGamesSdk.initialize(activity);
    }

    public void onResultReceived(int requestId, int result, Intent data) {

    }

    public void attach(Activity activity) {
    }

    public void detach() {
    }

    public void setVisible(boolean isVisible) {
    }

    public void setRequestCode(int requestCode) {
    }

    public void setCallback(Callback callback) {
    }

    public void setEnabled(boolean isEnabled) {
    }

    private void updateSignedIn(Task taskResult) {
        // True only when the task succeeded and its AuthenticationResult reports authenticated.
        this.signedIn = taskResult.isSuccessful() && ((AuthenticationResult) taskResult.getResult()).isAuthenticated();
    }


    public void signIn() {

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);

        // Each isAuthenticated call starts its own task; this one updates the flag and the next
        // only handles failure.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(taskResult -> updateSignedIn(taskResult));

        gamesSignInClient.isAuthenticated().addOnFailureListener(exception -> logError(exception));
    }

    private static void logError(Exception exception) {
        exception.getMessage();
    }

    public boolean isSignedIn() {
        return signedIn;
    }

}
