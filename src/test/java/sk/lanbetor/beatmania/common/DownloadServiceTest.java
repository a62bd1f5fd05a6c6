/*
 * Follows a pack link from DownloadActivity to DownloadIntentServiceIAP and the system
 * DownloadManager, then on to the completion notification. The activity only starts the service
 * with the URL; the service, run by hand here, enqueues the download; and the DOWNLOAD_COMPLETE
 * broadcast, handled once the main looper idles, posts a notification whose tap opens MainActivity
 * on the downloaded file. A second test checks that a link shared as text starts the same service
 * and that an empty share starts nothing.
 */
package sk.lanbetor.beatmania.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.lanbetor.bm.DownloadActivity;
import sk.lanbetor.bm.DownloadIntentServiceIAP;
import sk.lanbetor.bm.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void linkedPackIsDownloadedAndNotified() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://example.com/packs/pack.smzip";

        // Creating the activity with a VIEW intent for the link is enough to make it start the
        // download service.
        Robolectric.buildActivity(DownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create();
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is replayed into a built service, since the service is not run on its
        // own here.
        Robolectric.buildService(DownloadIntentServiceIAP.class, started).create().startCommand(0, 1);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A query without filters lists every enqueued download; the first row is the one the
        // service queued.
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        DownloadManager.Request request = shadowOf(downloads).getRequest(enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // The file takes the last segment of the URL as its name and goes into the public
        // Downloads folder.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pack.smzip");
        assertEquals(target, new File(shadowOf(request).getDestination().getPath()));

        // The request is marked successful before the broadcast so the receiver finds a finished
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The broadcast is handled on the main looper, which must idle before the notification
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("BeatX - download successfull", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("pack.smzip", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The last of the saved intents is the one checked; it must target MainActivity with the
        // downloaded file as data.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(new ComponentName(app, MainActivity.class), opens[opens.length - 1].getComponent());
        assertEquals(target, new File(opens[opens.length - 1].getData().getPath()));
        // The notification's channel must be registered with the manager, as Android 8 and later
        // require for it to be shown.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void aLinkSharedAsTextIsDownloadedAndAShareWithNothingIsIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // A SEND intent with no text or clip data must start no service.
        Robolectric.buildActivity(DownloadActivity.class, new Intent(Intent.ACTION_SEND)).create();
        assertNull(shadowOf(app).getNextStartedService());

        String url = "https://example.com/packs/pack.smzip";
        Intent shared = new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_TEXT, url);
        // The URL is carried both in EXTRA_TEXT and in ClipData, and the service must receive it
        // under "URL".
        shared.setClipData(ClipData.newPlainText(null, url));
        Robolectric.buildActivity(DownloadActivity.class, shared).create();
        assertEquals(url, shadowOf(app).getNextStartedService().getStringExtra("URL"));
    }
}
