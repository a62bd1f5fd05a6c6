package com.google.android.gms.tasks;

/** Stand-in for Play services' OnFailureListener, not available here. */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
