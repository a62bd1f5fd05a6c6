package app.ads;

import android.os.IInterface;

public interface AdMetadataEvents extends IInterface {
    /**
     * Callback receiving ad metadata as the given bundlable value.
     */
    void onAdMetadata(com.google.android.gms.ads.internal.client.c0_2 bundlable);
}
