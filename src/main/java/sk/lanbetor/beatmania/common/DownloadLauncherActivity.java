/*
 * Receives a link to a chart pack, either as the intent's data uri or as the first shared item,
 * hands it to a download service chosen by the subclass, and closes at once. The url, the file
 * name cut from it, a notification icon and whether the device is a television travel to the
 * service as intent extras.
 */
package sk.lanbetor.beatmania.common;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import sk.lanbetor.bm.R;

public abstract class DownloadLauncherActivity extends Activity {

    protected abstract Class getServiceClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        String url = data != null ? data.getScheme() + ":" + data.getSchemeSpecificPart() : null;
        // Falls back to the first shared ClipData item when the intent carries no data uri.
        // A link shared as text comes as the item's text; with neither there is nothing to download.
        if (url == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            ClipData.Item item = intent.getClipData().getItemAt(0);
            url = item.getUri() != null ? item.getUri().toString() : item.getText() != null ? item.getText().toString() : null;
        }
        if (url == null) {
            finish();
            return;
        }
        String fileName = url.substring(url.lastIndexOf("/"));

        Intent i = new Intent(this, getServiceClass());
        i.putExtra("FILE_NAME", fileName);
        i.putExtra("URL", url);
        i.putExtra("NID", R.drawable.ic_notif_arrow);
        boolean isTV = isTelevision();
        i.putExtra("isTV", isTV);
        if (isTV) {
            Toast hint = Toast.makeText(this,"Downloading...\nThis might take a while!\nGame will be launched and\nthe songs unpacked after succesfull download!",Toast.LENGTH_LONG);
            hint.show();
        }
        startService(i);
        finish();

    }

    /**
     * Any failure reaching the UI mode service counts as not a television.
     */
    private boolean isTelevision() {

        boolean ret = false;

        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            int i = uiModeManager.getCurrentModeType();
            if (i == Configuration.UI_MODE_TYPE_TELEVISION) {
                ret = true;
            }

        } catch (Exception e) {
            ret = false;
        }


        return ret;
    }
}
