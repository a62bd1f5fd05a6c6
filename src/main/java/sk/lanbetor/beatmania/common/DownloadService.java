/*
 * Downloads a chart pack into the public Downloads folder through the system DownloadManager. When
 * the download ends, it either posts a notification that opens the game activity or, on a
 * television, launches that activity directly. onStartCommand reads the extras set by the launcher
 * and checks that the file name stays inside Downloads. It then registers a completion receiver,
 * deletes any old file of the same name and enqueues the request. The receiver and onStartCommand
 * share downloadManager and downloadId, which the receiver reads when the broadcast arrives, after
 * enqueue has set them. Subclasses pick the activity that receives the finished file.
 */
package sk.lanbetor.beatmania.common;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.File;
import java.io.IOException;

public abstract class DownloadService extends AppService {

    private DownloadManager downloadManager;
    /**
     * Set by each enqueue and read by every registered completion receiver, which queries the
     * status of this id rather than the id carried in the broadcast.
     */
    private long downloadId;

    /**
     * Not bindable; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Case-insensitive suffix test; unlike GameActivity.isChartFile it does not accept ".dwi", so
     * such links are never downloaded.
     */
    public static boolean isArchiveUrl(String url) {
        return url.toLowerCase().endsWith(".zip") || url.toLowerCase().endsWith(".smzip") || url.toLowerCase().endsWith(".sm");
    }

    protected abstract Class getTargetActivity();

    /**
     * Compares canonical paths, which resolves ".." and links, with a trailing separator so
     * ".../Download2/x" does not pass as inside ".../Download". A path that cannot be
     * canonicalised counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String url = intent.getStringExtra("URL");
        if (url != null && url.length() > 0) {
            // Encodes spaces before Uri.parse: "my pack.zip" becomes "my%20pack.zip".
            url = url.replace(" ", "%20");
        }

        String fileName = intent.getStringExtra("FILE_NAME");
        final int nid = intent.getIntExtra("NID", 0);

        // A missing name, or just "/" as cut from a url ending in a slash, falls back to
        // "/file.smzip".
        if (fileName == null || fileName.length() <= 1) {
            fileName = "/file.smzip";
        }

        final boolean isTV = intent.getBooleanExtra("isTV", false);


        if (isArchiveUrl(url)) {

            File publicDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // A name such as "/../x.zip" resolves outside Downloads, so nothing is downloaded.
            if (!isInsideFolder(publicDownloadDir, new File(publicDownloadDir, fileName))) {
                return START_NOT_STICKY;
            }

            final String name = fileName;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = c.getInt(columnIndex);
                            // Both outcomes are reported; a failed download still notifies or
                            // launches, only without a file uri.
                            if (DownloadManager.STATUS_SUCCESSFUL == status || DownloadManager.STATUS_FAILED == status) {

                                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                    if (!isTV) {
                                        Intent launchIntent = new Intent(getApplicationContext(), getTargetActivity());
                                        if (DownloadManager.STATUS_SUCCESSFUL == status && localUri != null) {
                                            launchIntent.setData(Uri.parse(localUri));
                                        }

                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                                DownloadService.this, "FILE_DOWNLOAD_CHANNEL_ID");


                                        builder.setContentTitle(DownloadManager.STATUS_SUCCESSFUL == status ? "BeatX - download successfull" : "BeatX - Download failed")
                                                .setLights(1, 0, 0)
                                                .setContentText(name.substring(1))
                                                .setSmallIcon(nid)
                                                .setAutoCancel(true)
                                                .build();

                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(DownloadService.this);
                                        stackBuilder.addParentStack(getTargetActivity());
                                        stackBuilder.addNextIntent(launchIntent);
                                        // Android 12 and above refuse a pending intent that is not marked immutable or mutable.
                                        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                                        // Android 8 and above show a notification only on a channel that exists.
                                        NotificationManagerCompat.from(DownloadService.this).createNotificationChannel(new NotificationChannelCompat.Builder(
                                                "FILE_DOWNLOAD_CHANNEL_ID", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Downloads").build());
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Fixed id 0, so each completion replaces the previous
                                        // download notification.
                                        notificationManager.notify(0, builder.build());

                                    } else { // on TV the game is launched directly

                                        Intent launchIntent = new Intent(getApplicationContext(), getTargetActivity());
                                        if (null != localUri) {
                                            launchIntent.setData(Uri.parse(localUri));
                                        }
                                        // Needed because the activity is started from a service
                                        // context, which has no task of its own.
                                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(launchIntent);
                                    }


                            }
                        }
                    }
                }
            };
            // Registered before the download is enqueued, so the broadcast for it cannot arrive
            // before a receiver exists.
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            this.downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            File downloadFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadFileDir.getAbsolutePath() + fileName);
            // Removes an old copy of the same name, again only inside Downloads, before the new
            // one is written there.
            if (file.exists() && isInsideFolder(downloadFileDir, file)) {
                file.delete();
            }
            try {
                // Wi-Fi or mobile data but not while roaming; the title shows the name without its
                // leading slash.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(fileName.substring(1))
                        .setDescription(url)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } catch (IllegalStateException e) {
                // setDestinationInExternalPublicDir throws IllegalStateException when the
                // Downloads directory cannot be created.
                Toast.makeText(this, "Unable to CREATE download directory!\n" + Environment.DIRECTORY_DOWNLOADS +
                                "\nCreate it manually and try again!", Toast.LENGTH_LONG)
                        .show();
            }

                try {
                    // Fails with SecurityException when the app may not write to external storage;
                    // downloadId then keeps its earlier value.
                    this.downloadId = downloadManager.enqueue(request);
                } catch (SecurityException e)   {
                    Toast.makeText(this, "Can't download file!\nCheck WRITE_EXTERNAL_STORAGE permission for the app!", Toast.LENGTH_LONG)
                            .show();
                }


        }
        // Not sticky: if the process is killed the system does not restart the service with a null
        // intent.
        return START_NOT_STICKY;
    }
}
