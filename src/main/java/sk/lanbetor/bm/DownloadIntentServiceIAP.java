/*
 * Points DownloadService's getTargetActivity hook at MainActivity, the activity this app runs the
 * game in.
 */
package sk.lanbetor.bm;

import sk.lanbetor.beatmania.common.DownloadService;

/** Downloads song packs; a finished download opens the game. */
public class DownloadIntentServiceIAP extends DownloadService {

    @Override
    protected Class getTargetActivity() {
        return MainActivity.class;
    }
}
