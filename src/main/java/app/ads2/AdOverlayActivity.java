package app.ads2;

import android.app.Activity;
import android.os.Bundle;

import app.adutil.AdLogger;

public final class AdOverlayActivity extends OverlayActivityBase {

    public AdOverlayActivity(Activity activity) {
        super(activity);
    }

    /**
     * Always finishes the activity at once with result code 4, whatever the bundle holds.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        AdLogger.log("AdOverlayParcel is null or does not contain valid overlay type.");
        resultCode = 4;
        activity.finish();
    }
}
