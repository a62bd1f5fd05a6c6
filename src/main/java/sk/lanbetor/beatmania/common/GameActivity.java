/*
 * Hosts the libGDX game on Android. onCreate builds the platform host, asks for a storage folder,
 * creates the game, picks what it shows first and lays out the game view. A chart or pack handed
 * in by intent, at launch or later through onNewIntent, is resolved from its uri to a file handle
 * and opened in ChartFileScreen; anything else starts at LoadingScreen. The folder the user grants
 * through the document tree picker becomes the home folder that the backend's file layer reads
 * through getHomeFolder. That grant is persisted so later launches reuse it. Lifecycle events and
 * activity results are forwarded to the host and to GamesController.
 */
package sk.lanbetor.beatmania.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.Android11AndroidFiles;
import com.badlogic.gdx.backends.android.Android11Audio;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;


import app.assets.BeatManiacGame;
import app.screens.ChartFileScreen;
import app.screens.LoadingScreen;

public abstract class GameActivity extends AndroidApplication implements SignInHelper.Callback, Android11AndroidFiles.HomeFolderProvider {

    BeatManiacGame game;
    private Uri homeFolderUri;
    /**
     * Set once any persisted or newly picked tree grant exists; while false on Android 10 and
     * above the picker is offered again.
     */
    boolean hasStorageAccess;
    /**
     * Platform host from the subclass; created in onCreate and used by createFiles and the
     * lifecycle callbacks, which check it for null.
     */
    private AndroidPlatform host;
    private GamesController lifecycleHandler;

    /**
     * Takes the part of the last path segment after the first colon: "primary:BeatX" gives
     * "BeatX", a segment without a colon is returned whole, and a null uri gives null.
     */
    public static String getDocumentId(Uri uri) {
        if (uri == null) {
            return null;
        }
        String lastPathSegment = uri.getLastPathSegment();
        int colon = lastPathSegment.indexOf(":");
        return colon < 0 ? lastPathSegment : lastPathSegment.substring(colon + 1);
    }

    /**
     * Asks the content resolver for the "_data" column. Any exception, including a null cursor or
     * a missing column, falls back to the uri's path, and the cursor is closed on every path; a
     * null column value is returned as it is.
     */
    public static String resolveDataPath(Context context, Uri uri) {
        Cursor cursor = null;
        String path;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String data = cursor.getString(columnIndex);
            cursor.close();
            return data;
        } catch (Exception e) {
            path = uri.getPath();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return path;
    }

    /**
     * Same suffixes as DownloadService.isArchiveUrl plus ".dwi", compared case-insensitively.
     */
    public static boolean isChartFile(String url) {
        return url.toLowerCase().endsWith(".zip") || url.toLowerCase().endsWith(".smzip") || url.toLowerCase().endsWith(".sm") || url.toLowerCase().endsWith(".dwi");
    }

    /**
     * Locks the orientation that keeps the current size: at ROTATION_0 a 1920x1080 display is
     * wider than tall, so landscape; the same rotation with 1080x1920 gives portrait. At 90 or 270
     * degrees the width and height test is reversed.
     */
    private void updateOrientation() {

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Graphics.DisplayMode dm = getGraphics().getDisplayMode();
        boolean standardOrientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && dm.width >= dm.height;
        boolean alteredOrientation = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && dm.width <= dm.height;
        if (standardOrientation || alteredOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else  {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override // com.badlogic.gdx.backends.android.AndroidApplication
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration androidApplicationConfiguration) {
        return new Android11Audio(context, androidApplicationConfiguration);
    }

    /**
     * Passes this activity as the home folder provider and reads host's settings, so host must
     * already exist when the backend builds its files; onCreate creates it before
     * initializeForView.
     */
    @Override // com.badlogic.gdx.backends.android.AndroidApplication
    protected AndroidFiles createFiles() {
        getFilesDir();
        return new Android11AndroidFiles(this, getAssets(), this, true, host.getSettings().usesInternalStorage());
    }

    protected abstract AndroidPlatform createHost(Activity activity, RelativeLayout relativeLayout, AssetManager assetManager);

    // Restores persisted storage tree grants, or asks the user to pick a folder.
    public void requestStorageAccess() {
        // Below Android 10 nothing is requested and hasStorageAccess stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Every persisted grant is applied in turn, so with several the last one listed
            // becomes the home folder.
            for (UriPermission up : getContentResolver().getPersistedUriPermissions()) {
                setHomeFolder(up.getUri());
                hasStorageAccess = true;
            }
            if (!hasStorageAccess) {

                if (!host.getSettings().usesInternalStorage()) {
                    StorageManager sm = (StorageManager) getApplication().getSystemService(Context.STORAGE_SERVICE);
                    StorageVolume volume = sm.getPrimaryStorageVolume();
                    Intent intent = volume.createOpenDocumentTreeIntent();
                    Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                    // Turns the volume's root uri into a tree uri and appends an encoded colon, so
                    // the initial uri names the tree at the volume's root.
                    uri = Uri.parse(uri.toString().replace("/root/", "/tree/") + "%3A");
                    intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                    intent.putExtra("android.provider.extra.SHOW_ADVANCED", true);
                    // The request code is matched in onActivityResult.
                    startActivityForResult(intent, 12345678);
                }
            }
        }

    }

    @Override
    public Uri getHomeFolder() {
        return homeFolderUri;
    }

    public void setHomeFolder(Uri homeFolderUri) {
        this.homeFolderUri = homeFolderUri;
    }

    private void logLifecycle(String event) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logLifecycle("onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // A granted folder becomes the home folder and its read and write grant is persisted,
        // which the next requestStorageAccess finds; a cancel reopens the picker.
        if (requestCode == 12345678) {
            if (resultCode == RESULT_OK) {
                hasStorageAccess = true;
                if (data != null) {
                    Uri treeUri = data.getData();
                    setHomeFolder(treeUri);
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                requestStorageAccess();
            }
        } else  if (requestCode == 437432323) {
            // Results for this code go to GamesController.
            lifecycleHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);

        AndroidApplicationConfiguration androidApplicationConfiguration = new AndroidApplicationConfiguration();
        androidApplicationConfiguration.a = 4;
        androidApplicationConfiguration.useAccelerometer =false;
        androidApplicationConfiguration.useCompass = false;
        androidApplicationConfiguration.useImmersiveMode = true;
        RelativeLayout layout = new RelativeLayout(this);
        this.host = createHost(this, layout, getAssets());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Runs before the game view is built, so a persisted grant is already the home folder when
        // the files backend needs it.
        requestStorageAccess();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        String url = uri != null ? uri.getScheme() + ":" + uri.getSchemeSpecificPart() : null;
        this.lifecycleHandler = new GamesController(this, this);
        this.game = new BeatManiacGame(this.host, this.lifecycleHandler, this.lifecycleHandler);
        Log.i("DFA", "url is " + url);
        BeatManiacGame.StartupCallback startupCallback;
        // No data or a non-chart link starts at LoadingScreen; a chart or pack goes through
        // openFile once the game reports ready.
        if (url == null || !isChartFile(url)) {
            startupCallback = new BeatManiacGame.StartupCallback() {

                @Override
                public void onReady() {
                    game.setScreen(new LoadingScreen(game));
                }
            };
        } else {
            // intent.getData() is non-null here because url was built from it.
            setTitle("Download: " + intent.getData().getLastPathSegment());
            startupCallback = openFile(uri, url);
        }
        this.game.setStartupCallback(startupCallback);
        View gameView = initializeForView(this.game, androidApplicationConfiguration);
        updateOrientation();
        layout.addView(gameView);
        this.host.attachGame(this.game);
        setContentView(layout);
    }

    // A chart or pack given to the app, opened as at start: a chart goes to its preview, a pack is unpacked.
    private BeatManiacGame.StartupCallback openFile(final Uri uri, final String url) {
        return new BeatManiacGame.StartupCallback() {
            @Override
            public void onReady() {
                String extension;
                FileHandle absolute;
                // The extension is everything after the last dot: "my.song.sm" gives "sm".
                String fileName = uri.getLastPathSegment();
                int dotIndex = fileName.lastIndexOf(".");
                // dotIndex > 0 skips a leading dot, so a name of just ".sm" has no extension and
                // starts at LoadingScreen.
                if (dotIndex > 0) {
                    extension = fileName.substring(dotIndex + 1);
                } else {
                    extension = "";
                }
                // Packs take the charts' path too: ChartFileScreen unpacks a .zip/.smzip.
                if ("zip".equalsIgnoreCase(extension) || "smzip".equalsIgnoreCase(extension)
                        || "dwi".equalsIgnoreCase(extension) || "sm".equalsIgnoreCase(extension)) {
                    String resolveDataPath = resolveDataPath(GameActivity.this, uri);
                    // Paths inside the granted home folder become relative to it: with home
                    // document id "primary:BeatX", "/storage/emulated/0/BeatX/song.sm" becomes
                    // "song.sm".
                    String homeFolderPath = "/storage/emulated/0/" + getDocumentId(getHomeFolder()) + "/";
                    if (resolveDataPath != null && resolveDataPath.startsWith(homeFolderPath)) {
                        resolveDataPath = resolveDataPath.substring(homeFolderPath.length());
                    }
                    // url is a chart file in this branch, so a null resolved path falls back
                    // to the full intent string.
                    if (resolveDataPath == null && isChartFile(url)) {
                        resolveDataPath = url;
                    }
                    if (resolveDataPath == null && uri != null) {
                        resolveDataPath = uri.toString();
                    }

                    String downloadDir = "/storage/emulated/0/" + Environment.DIRECTORY_DOWNLOADS + "/";


                    // A path in Downloads is opened as an absolute path, with any prefix before
                    // "/storage/emulated/0/Download/" cut off.
                    if (resolveDataPath.contains(downloadDir)) {
                        int downIndex = resolveDataPath.indexOf(downloadDir);
                        if (downIndex >0) {
                            resolveDataPath = resolveDataPath.substring(downIndex);
                        }
                        absolute = Gdx.files.absolute(resolveDataPath);
                    }
                    else {
                        // Otherwise the path is made relative to shared storage:
                        // "/storage/emulated/0/Songs/a.sm" becomes "Songs/a.sm".
                        if (resolveDataPath.contains("/storage/emulated/0/")) {
                            int downIndex = resolveDataPath.indexOf("/storage/emulated/0/");
                            if (downIndex >= 0) {
                                resolveDataPath = resolveDataPath.substring(downIndex + "/storage/emulated/0/".length());
                            }
                        }

                        // Backslashes in the backend's external storage path are turned into
                        // slashes before it is cut from the path.
                        String sdCard = Gdx.files.getExternalStoragePath().replaceAll("\\\\", "/");
                        if (sdCard != null) {
                            if (resolveDataPath.contains(sdCard)) {
                                int sfIndex = resolveDataPath.indexOf(sdCard);
                                resolveDataPath = resolveDataPath.substring(sfIndex + sdCard.length());
                            }
                        }
                        if (resolveDataPath.contains(sdCard)) {
                            resolveDataPath = resolveDataPath.substring(sdCard.length());
                        }

                        // Tried in turn: relative to external storage, then as given, then under
                        // the shared storage root; the last handle is used even if it does not
                        // exist.
                        absolute = Gdx.files.external(resolveDataPath);
                        if (absolute != null && !absolute.exists()) {
                            absolute = Gdx.files.absolute(resolveDataPath);
                        }
                        if (absolute != null && !absolute.exists()) {
                            resolveDataPath = "/storage/emulated/0/" + "/" + resolveDataPath;
                            absolute = Gdx.files.absolute(resolveDataPath);
                        }
                    }

                    game.setScreen(new ChartFileScreen(game, absolute));
                    return;
                }
                // Any other extension falls back to the normal start.
                game.setScreen(new LoadingScreen(game));
            }
        };
    }

    // The activity is singleTask: a file opened while the game runs arrives here.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        String url = uri != null ? uri.getScheme() + ":" + uri.getSchemeSpecificPart() : null;
        if (url != null && isChartFile(url)) {
            // openFile builds the same startup callback as at launch; postRunnable runs it on the
            // game's render thread, where screens are switched.
            Gdx.app.postRunnable(openFile(uri, url)::onReady);
        }
    }

    @Override
    protected void onDestroy() {
        logLifecycle("onDestroy()");
        this.host.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        logLifecycle("onPause()");
        if (host != null) {
            host.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (host != null) {
            host.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {

        logLifecycle("onResume()");
        super.onResume();
        if (host != null) {
            host.onResume();
        }
    }

    @Override
    protected void onStart() {
        logLifecycle("onStart()");
        super.onStart();
        if (lifecycleHandler != null) {
            // GamesController's helper is started and stopped with the activity's visibility, in
            // onStart and onStop.
            lifecycleHandler.startHelper(this);
        }
    }

    @Override
    protected void onStop() {
        logLifecycle("onStop()");
        if (lifecycleHandler != null) {
            lifecycleHandler.stopHelper();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            // Reapplied every time the window gains focus.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        super.onWindowFocusChanged(hasFocus);
    }


}
