/* Stands in for the device's shared storage as an Android 10+ phone offers it to an app: the primary storage
 * volume (StorageManager), the system's external-storage documents provider ("com.android.externalstorage.documents",
 * root "primary", ids "primary:" + path) over the device storage folder (Environment.getExternalStorageDirectory()),
 * and the system's folder picker (ACTION_OPEN_DOCUMENT_TREE), which the start or a test answers as the person would:
 * a folder of the storage (made there if missing, as the picker's "new folder" does), or cancel. */
package sk.lanbetor.bm.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.provider.MediaStore;

import com.android.internal.content.FileSystemProvider;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;

public class DeviceStorage extends FileSystemProvider {
	public static final String AUTHORITY = "com.android.externalstorage.documents";

	/** Mounts the primary volume and starts the documents provider over the device storage folder. */
	public static void install() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
				storage(), "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
				.setIsPrimary(true).setIsEmulated(true).build());
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		Robolectric.buildContentProvider(DeviceStorage.class).create(info);
	}

	/** The device storage folder. */
	public static File storage() {
		return Environment.getExternalStorageDirectory();
	}

	/** The picker the activity opened (other screens it opened are passed over); fails when it opened none. */
	private static Intent picker(Activity activity) {
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(activity).getNextStartedActivityForResult();
		} while (asked != null && !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(asked.intent.getAction()));
		if (asked == null) {
			throw new IllegalStateException("no folder picker open");
		}
		return asked.intent;
	}

	/** The person picks this folder of the device storage in the open picker, which is returned. */
	public static Intent pick(Activity activity, String folder) {
		Intent asked = picker(activity);
		new File(storage(), folder).mkdirs();
		Intent result = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + folder))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
		return asked;
	}

	/** The person leaves the open picker without picking. */
	public static void cancel(Activity activity) {
		shadowOf(activity).receiveResult(picker(activity), Activity.RESULT_CANCELED, null);
	}

	@Override
	public boolean onCreate() {
		super.onCreate(new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
				Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE});
		return true;
	}

	@Override
	protected File getFileForDocId(String docId, boolean visible) {
		// The id is not checked and the visible flag is ignored. Whatever follows the first eight
		// characters names the file, and a missing file still gives a File, where the system's
		// provider throws FileNotFoundException.
		return new File(storage(), docId.substring("primary:".length()));
	}

	@Override
	protected String getDocIdForFile(File file) {
		return "primary:" + file.getAbsolutePath().substring(storage().getAbsolutePath().length()).replaceFirst("^/", "");
	}

	@Override
	protected Uri buildNotificationUri(String docId) {
		return DocumentsContract.buildChildDocumentsUri(AUTHORITY, docId);
	}

	/** Lists a folder as the system's provider does, without the change watch its cursor starts (the game watches no folder). */
	@Override
	public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
		MatrixCursor children = new MatrixCursor(projection);
		for (File file : getFileForDocId(parentDocumentId, true).listFiles()) {
			includeFile(children, null, file);
		}
		return children;
	}

	/** Only the picker lists roots, and it is not run here. */
	@Override
	public Cursor queryRoots(String[] projection) {
		return null;
	}

	/** The system's resolver queries a provider with a Bundle; Robolectric's uses the older form, which DocumentsProvider refuses. */
	@Implements(DocumentsProvider.class)
	public static class Query {
		@RealObject
		DocumentsProvider provider;

		@Implementation
		protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return provider.query(uri, projection, (Bundle) null, null);
		}
	}

	/** The provider has the media store scan each file it changes; the device has no media store here. */
	@Implements(MediaStore.class)
	public static class MediaScan {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return null;
		}
	}
}
