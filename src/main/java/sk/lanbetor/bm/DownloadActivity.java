/*
 * Names DownloadIntentServiceIAP as the class DownloadLauncherActivity gets back from its
 * getServiceClass hook.
 */
package sk.lanbetor.bm;

import sk.lanbetor.beatmania.common.DownloadLauncherActivity;

/** Takes a song-pack link shared with or opened in the app and starts its download. */
public class DownloadActivity extends DownloadLauncherActivity {

    @Override
    protected Class getServiceClass() {
        return DownloadIntentServiceIAP.class;
    }
}
