/*
 * Keeps each level's best score and the audio file linked to each level in a local SQLite
 * database, and fetches level audio through Android's DownloadManager. A level's file state lives
 * in one LEVEL_ID_TO_FILE row keyed by the level's string form: no row means no file, an empty
 * path with a download id means a download is running, and a non-empty path is a file location.
 * downloadSong writes the running state, and getDownloadProgress polls the download manager and
 * then clears the row or swaps in the final path at 100 percent. submitScore reads the stored
 * HIGH_SCORE_LOCAL row through findScore, merges it with the new run and rewrites it.
 * findFileCandidates separately searches the device media store for music by title.
 */
package sk.lanbetor.beatmania.common;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.beatmap.MusicFileCandidate;
import app.beatmap.SongLibrary;
import app.level.Beatmap;
import app.score.ScoreStore;

public abstract class ScoreDatabase extends SQLiteOpenHelper implements ScoreStore, SongLibrary {

    /**
     * Filled on first use by getDownloadManager; read only through that method.
     */
    private DownloadManager downloadManager;
    private Context context;

    /**
     * Projection for findFileCandidates: artist, title and the file path held in DATA.
     */
    private String[] mediaColumns = { MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA };
    /**
     * Base selection for every media store query, keeping only rows flagged as music.
     */
    private static String musicFilter = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    public ScoreDatabase(Context context) {
        // SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored schema
        // version is below 7.
        super(context, "BEAT_MANIA", null, 7);
        this.context = context;
    }

    private DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    private String buildRelativePath(Beatmap level) {
        String songsDir = Gdx.files.external("Songs").file().getAbsolutePath();
        return songsDir.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length()) + "/" + level.getFilePath();
    }

    @SuppressLint("Range")
    private int getProgressPercent(Cursor c) {
        // The 100L makes the multiplication long, so large byte counts do not overflow int before
        // the division. For example, 3,000,000 of 12,000,000 bytes gives 25. A pending download
        // does not know its size yet (-1) and counts as 0.
        long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        return total <= 0 ? 0 : (int) (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L
                / total);
    }

    /**
     * Returns 0 to 100 for a known download, or -1 when the level has no row, no download id, or
     * the id is no longer in the download manager.
     */
    private int queryDownloadProgress(Beatmap level) {
        Cursor cursor = null;
        try {
            Long ref = getDownloadId(level);
            // An id of -1 is what rows written by setChosenFile, removeSong and a finished download
            // carry, so they report no progress.
            if (ref == null || ref == -1L) {
                return -1;
            }
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(ref);
            cursor = getDownloadManager().query(query);
            if (!cursor.moveToFirst()) {
                return -1;
            }
            return getProgressPercent(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void saveHighScore(String levelId, String levelName, String gameType, int screenScore, int platinumStars,
            int chkpt1, int chkpt2, int position, float percent, int maxCombo) {
        ContentValues container = new ContentValues();
        container.put("LEVEL_ID", levelId);
        container.put("LEVEL_NAME", levelName);
        container.put("GAME_TYPE", gameType);
        container.put("SCORE", screenScore);
        container.put("SCORE_BONUS", platinumStars);
        container.put("SCORE_TOTAL", screenScore + platinumStars);
        container.put("SCORE_CHK1", chkpt1);
        container.put("SCORE_CHK2", chkpt2);
        container.put("SCORE_RANK", position);
        // Stored as whole hundredths, truncated, so 0.875 becomes 87.
        container.put("SCORE_PERCENT", (int) (percent * 100f));
        container.put("SCORE_MAX_COMBO", maxCombo);

        // Deleting first leaves at most one row per level id and game type after the insert.
        getWritableDatabase().delete("HIGH_SCORE_LOCAL", "LEVEL_ID = ? AND GAME_TYPE = ?",
                new String[] { String.valueOf(levelId), String.valueOf(gameType) });
        getWritableDatabase().insert("HIGH_SCORE_LOCAL", null, container);
    }

    /**
     * A null path only deletes the row, which is how removeSong and setChosenFile(null) clear a level.
     * The delete and insert share one transaction, so readers never see two rows for a level.
     */
    private void saveLevelFile(Beatmap level, String path, long downloadId) {
        if (level == null) {
            return;
        }
        ContentValues container = new ContentValues();
        // level.toString() matches the String.valueOf(level) key used by the lookups, because
        // level is non-null here.
        container.put("LEVEL_ID", level.toString());
        container.put("PATH", path);
        container.put("DL_ID", downloadId);
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.delete("LEVEL_ID_TO_FILE", "LEVEL_ID = ?", new String[] { String.valueOf(level) });
            if (path != null) {
                db.insert("LEVEL_ID_TO_FILE", null, container);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @SuppressLint("Range")
    private Long getDownloadId(Beatmap level) {
        Cursor c = null;
        try {
            c = this.getReadableDatabase().query("LEVEL_ID_TO_FILE", new String[] {
                    "LEVEL_ID", "DL_ID" }, "LEVEL_ID = ?", new String[] { String.valueOf(level) }, null, null, null,
                    null);
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getLong(c.getColumnIndex("DL_ID"));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean submitScore(Beatmap level, String levelId, String levelName, String gameType, int screenScore,
            int platinumStars, int chkpt1, int chkpt2, int bestCombo,
            int position, int lifePercent, float scoreToBeat, boolean isCleared, float percent,
            RecordCallback highScoreCallback) {

        ScoreRecord prevRecord = findScore(level, levelId, gameType);
        // First run for this level id and game type. It is stored as is, with scoreToBeat as the
        // percent, reported as NOT_IMPROVED, and the method returns false.
        if (prevRecord == null) {
            if (highScoreCallback != null) {
                highScoreCallback.onRecord(SavedRecord.NOT_IMPROVED);
            }
            saveHighScore(levelId, levelName, gameType, screenScore, platinumStars, chkpt1, chkpt2,
                    position, scoreToBeat, bestCombo);
            return false;
        }

        // Merge the best value of each field from the stored record and this run
        ScoreRecord bestRecord = new ScoreRecord(-1, -1, -1, -1, -1f);
        boolean doSave = false;
        if (prevRecord.percent() < scoreToBeat) {
            bestRecord.setPercent(scoreToBeat);
            doSave = true;
        } else {
            bestRecord.setPercent(prevRecord.percent());
        }
        // Score and bonus are compared by their sum and kept as a pair from the same run. For
        // example, stored 900+50=950 beats a new 920+20=940, so 900 and 50 stay.
        if (prevRecord.score() + prevRecord.bonus() < screenScore + platinumStars) {
            bestRecord.setScore(screenScore);
            bestRecord.setBonus(platinumStars);
            doSave = true;
        } else {
            bestRecord.setScore(prevRecord.score());
            bestRecord.setBonus(prevRecord.bonus());
        }
        if (prevRecord.maxCombo() < bestCombo) {
            bestRecord.setMaxCombo(bestCombo);
            doSave = true;
        } else {
            bestRecord.setMaxCombo(prevRecord.maxCombo());
        }
        // A lower positive rank is better. A stored rank of 0 or below, such as the column default
        // -1, is replaced by any position, and stored 3 against position 2 keeps 2.
        if (prevRecord.rank() <= 0 || prevRecord.rank() > position) {
            bestRecord.setRank(position);
            doSave = true;
        } else {
            bestRecord.setRank(prevRecord.rank());
        }

        // Checkpoints are always taken from this run when a save happens.
        if (doSave) {
            saveHighScore(levelId, levelName, gameType, bestRecord.score(), bestRecord.bonus(),
                    chkpt1, chkpt2, bestRecord.rank(), bestRecord.percent(), bestRecord.maxCombo());
        }
        // Only a strictly higher score plus bonus counts as a record. A better percent, combo or
        // rank is still saved but reported as NOT_IMPROVED with false.
        if (screenScore + platinumStars > prevRecord.score() + prevRecord.bonus()) {
            if (highScoreCallback != null) {
                highScoreCallback.onRecord(SavedRecord.IMPROVED_PERSONAL);
            }
            return true;
        }
        if (highScoreCallback != null) {
            highScoreCallback.onRecord(SavedRecord.NOT_IMPROVED);
        }
        return false;
    }

    @Override
    public void removeSong(Beatmap level) {
        // The null path deletes the row, so getSongPath returns null and getDownloadProgress
        // reports -1 afterwards.
        saveLevelFile(level, null, -1L);
    }

    @SuppressLint("Range")
    @Override
    public ScoreRecord findScore(Beatmap level, String levelId, String gameType) {
        Cursor c = null;
        try {
            c = this.getReadableDatabase().query(
                    "HIGH_SCORE_LOCAL",
                    new String[] { "LEVEL_ID", "GAME_TYPE", "SCORE", "SCORE_BONUS", "SCORE_TOTAL", "SCORE_MAX_COMBO",
                            "SCORE_RANK", "SCORE_PERCENT" },
                    "LEVEL_ID = ? AND GAME_TYPE = ?",
                    new String[] { String.valueOf(levelId), String.valueOf(gameType) }, null, null,
                    null, null);

            if (!c.moveToFirst()) {
                return null;
            }
            // SCORE_PERCENT is divided back into a fraction. A row holding the column default -1
            // reads as -0.01, so submitScore treats any non-negative scoreToBeat as better.
            return new ScoreRecord(c.getInt(c.getColumnIndex("SCORE")), c.getInt(c.getColumnIndex("SCORE_BONUS")),
                    c.getInt(c.getColumnIndex("SCORE_MAX_COMBO")),
                    c.getInt(c.getColumnIndex("SCORE_RANK")),
                    c.getInt(c.getColumnIndex("SCORE_PERCENT")) / 100f);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** True when a stored file path exists on disk; a missing file clears the stored path. */
    @Override
    public boolean isSongDownloaded(Beatmap level) {
        String localFile = getSongPath(level);
        // An empty path means a download is still running, so the song counts as not downloaded
        // yet.
        if (localFile == null || localFile.length() == 0) {
            return false;
        }
        if (!new File(localFile).exists()) {
            // Dropping the stale row makes later getSongPath calls return null instead of a path
            // to a deleted file.
            setChosenFile(level, null);
            return false;
        }
        return true;
    }

    @Override
    public void setChosenFile(Beatmap level, String note) {
        // Replaces any row for the level, including one for a running download, with the given
        // path and id -1. A null path removes the row.
        saveLevelFile(level, note, -1L);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets the base tables and then the columns that onUpgrade adds, so it
        // ends with the same HIGH_SCORE_LOCAL and LEVEL_ID_TO_FILE columns as an upgraded one.
        db.execSQL(
                "create table if not exists HIGH_SCORE_LOCAL(_id integer  primary key autoincrement, LEVEL_ID text not null, LEVEL_NAME text not null, GAME_TYPE text not null, SCORE integer not null,SCORE_BONUS integer not null,SCORE_TOTAL integer not null,SCORE_CHK1 integer not null,SCORE_CHK2 integer not null);");
        db.execSQL(
                "create table if not exists LEVEL_ID_TO_FILE(_id integer  primary key autoincrement, LEVEL_ID text not null, PATH text not null);");
        db.execSQL("ALTER TABLE LEVEL_ID_TO_FILE ADD COLUMN DL_ID INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE HIGH_SCORE_LOCAL ADD COLUMN SCORE_RANK INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE HIGH_SCORE_LOCAL ADD COLUMN SCORE_PERCENT INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE HIGH_SCORE_LOCAL ADD COLUMN SCORE_MAX_COMBO INTEGER DEFAULT -1");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Gdx.app.log("BeatManiac", "DB upgrade called! OldVersion: " + oldVersion + " NewVersion: " + newVersion);
        // The checks have no else, so an old version runs every later step in order. A version 1
        // database runs all four blocks, and a version 4 database runs only the last two.
        if (oldVersion <= 1) {
            db.execSQL(
                    "create table if not exists LEVEL_ID_TO_FILE(_id integer  primary key autoincrement, LEVEL_ID text not null, PATH text not null);");
        }
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE LEVEL_ID_TO_FILE ADD COLUMN DL_ID INTEGER DEFAULT -1");
        }
        if (oldVersion <= 5) {
            db.execSQL("ALTER TABLE HIGH_SCORE_LOCAL ADD COLUMN SCORE_RANK INTEGER DEFAULT -1");
            db.execSQL("ALTER TABLE HIGH_SCORE_LOCAL ADD COLUMN SCORE_PERCENT INTEGER DEFAULT -1");
            db.execSQL("ALTER TABLE HIGH_SCORE_LOCAL ADD COLUMN SCORE_MAX_COMBO INTEGER DEFAULT -1");
        }
        if (oldVersion <= 6) {
            db.execSQL(
                    "create table if not exists LEVEL_FILE_MAP(_id integer  primary key autoincrement, LEVEL_UID text not null, FILE_PATH text not null);");
        }
    }

    /** Returns 100 when the file is stored, the download progress while downloading, or -1. */
    @Override
    public int getDownloadProgress(Beatmap level) {
        String localFile = getSongPath(level);
        // No row at all, so there is neither a file nor a download.
        if (localFile == null) {
            return -1;
        }
        // A stored path reports 100 without checking that the file still exists; isSongDownloaded
        // does that check.
        if (localFile.length() > 0) {
            return 100;
        }

        // An empty path means downloadSong recorded a download, so the download manager is asked
        // for progress.
        int percent = queryDownloadProgress(level);
        if (percent < 0) {
            // Either the download id is gone or the row holds no id, so the row is cleared and the
            // level returns to having no file.
            setChosenFile(level, null);
        } else if (percent == 100) {
            // Storage root plus the relative path gives the same absolute file the download was
            // sent to. The -1 id ends polling, so later calls return 100 from the path.
            saveLevelFile(level, Environment.getExternalStorageDirectory() + buildRelativePath(level), -1L);
        }
        return percent;
    }

    @SuppressLint("Range")
    @Override
    public String getSongPath(Beatmap level) {
        Cursor c = null;
        try {
            c = this.getReadableDatabase().query("LEVEL_ID_TO_FILE", new String[] {
                    "LEVEL_ID", "PATH" }, "LEVEL_ID = ?", new String[] { String.valueOf(level) }, null, null, null,
                    null);
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getString(c.getColumnIndex("PATH"));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public List<MusicFileCandidate> findFileCandidates(String query) {
        String selection = musicFilter;
        String[] selectionArgs = null;
        if (query != null && query.length() > 0) {
            // Each ";"-separated term adds its own title LIKE clause, joined with "and". For
            // example, "love;night" matches only titles containing both words. The terms are
            // passed as bound arguments, not written into the SQL.
            String[] columns = query.split(";");
            // A query made only of separators, such as ";", splits into no terms, so only the
            // music filter applies.
            if (columns.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(musicFilter);
                selectionArgs = new String[columns.length];
                for (int i = 0; i < columns.length; ++i) {
                    sb.append(" and ");
                    sb.append(MediaStore.Audio.Media.TITLE);
                    sb.append(" like ?");
                    selectionArgs[i] = "%" + columns[i] + "%";
                }
                selection = sb.toString();
            }
        }
        Cursor cursor = null;
        List<MusicFileCandidate> result = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mediaColumns, selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
            // A null or empty cursor gives an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String file = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // m4a and ogg files are skipped
                    if (file != null && file.length() > 3
                            && (file.toLowerCase().endsWith("m4a") 
                                    || file.toLowerCase().endsWith("ogg"))) {
                        // In a do-while, continue jumps to the loop condition, so moveToNext still
                        // advances past the skipped row.
                        continue;
                    }
                    String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String title = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    MusicFileCandidate label = new MusicFileCandidate();
                    // Artist becomes the pre hook, title the post hook, and the file path the
                    // text.
                    label.withPreHook(artist).withPostHook(title).withText(file);
                    result.add(label);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Starts downloading the level's file and records the download id with an empty path. */
    @Override
    public boolean downloadSong(Beatmap level, String link) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));

        // The part after the last "/", or the whole path when it has no slash.
        String fileName = level.getFilePath().substring(level.getFilePath().lastIndexOf("/") + 1);
        String relativePath = buildRelativePath(level);
        // Keeps the trailing slash. For example, /Songs/pack/song.mp3 gives /Songs/pack/ as
        // dirPath and song.mp3 as fileName.
        String dirPath = relativePath.substring(0, relativePath.lastIndexOf("/") + 1);
        File dir = new File(Environment.getExternalStorageDirectory() + dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory() + relativePath);
        // Removes any earlier copy at the destination before the new download writes there.
        if (file.exists()) {
            file.delete();
        }
        // The download runs on mobile data or Wi-Fi but not while roaming. The destination is
        // dirPath under the public external storage directory, which is the path
        // getDownloadProgress rebuilds from the storage root at 100 percent.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | 
                DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(false)
            .setTitle(level.getTitle()).setDescription(fileName).setDestinationInExternalPublicDir(dirPath, fileName);
        long dlId = getDownloadManager().enqueue(request);
        // The empty path and the new id together mark the level as downloading for getDownloadProgress.
        saveLevelFile(level, "", dlId);

        // Returns true once the request is enqueued, whatever later happens to the download.
        return true;
    }

}
