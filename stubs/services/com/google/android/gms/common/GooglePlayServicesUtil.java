package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for Play services' GooglePlayServicesUtil.getErrorDialog, not available here. */
public class GooglePlayServicesUtil {

    /**
     * Ignores requestCode, which the real dialog passes on.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + errorCode + ")").create();
    }
}
