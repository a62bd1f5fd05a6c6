/*
 * Builds the AndroidPlatform that GameActivity asks for through createHost. The given activity,
 * layout and asset manager are joined with an IapManager made for that activity and a
 * NoOpGameListener.
 */
package sk.lanbetor.bm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.widget.RelativeLayout;

import sk.lanbetor.beatmania.common.AndroidPlatform;
import sk.lanbetor.beatmania.common.GameActivity;
import sk.lanbetor.beatmania.common.IapManager;
import sk.lanbetor.beatmania.common.NoOpGameListener;

/** The launcher activity: the game with billing and the playback listener. */
public class MainActivity extends GameActivity {

    @Override
    protected AndroidPlatform createHost(Activity activity, RelativeLayout relativeLayout, AssetManager assetManager) {
        // A new IapManager and listener are made on each call, so two hosts never share them.
        return new AndroidPlatform(activity, relativeLayout, new IapManager(activity), assetManager, new NoOpGameListener());
    }
}
