package sk.lanbetor.beatmania.common;

import android.app.Activity;
import android.content.Intent;

import signin.AuthResult;
import signin.GamesInitializer;
import signin.SignInClient;
import signin.SignInTask;
import tasks.TaskResult;

class SignInHelper {

    public interface Callback {
    }

    private Activity activity;
    boolean signedIn = false;


    public SignInHelper(Activity activity) {
        this.activity = activity;
        // Initializes GamesInitializer as soon as the helper is constructed.
        GamesInitializer.initialize(activity);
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

    private void updateSignedIn(TaskResult taskResult) {
        // True only when the task succeeded and its AuthResult reports authenticated.
        this.signedIn = taskResult.isSuccessful() && ((AuthResult) taskResult.getResult()).isAuthenticated();
    }


    public void signIn() {

        SignInTask signInTask = SignInClient.create(activity);

        // signedIn is updated asynchronously; until this completes, isSignedIn() returns false.
        signInTask.checkAuthenticated().addOnCompleteListener(taskResult -> updateSignedIn(taskResult));

        signInTask.checkAuthenticated().addOnFailureListener(exception -> logError(exception));
    }

    private static void logError(Exception exception) {
        // The message is read and discarded.
        exception.getMessage();
    }

    public boolean isSignedIn() {
        return signedIn;
    }

}
