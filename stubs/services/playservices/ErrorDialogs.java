package playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for Play services' GoogleApiAvailability.getErrorDialog, not available here. */
public class ErrorDialogs {

    public static Dialog createErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + errorCode + ")").create();
    }
}
