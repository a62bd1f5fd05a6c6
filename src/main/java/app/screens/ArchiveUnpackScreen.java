/*
 * Unpacks a zip archive of songs into the game's songs directory on a background thread while
 * showing progress, then opens the unpacked folder in a file selector. setup builds the labels and
 * starts the thread. unpack walks the entries, calls extractEntry for each file and posts status
 * text for render to pick up. The thread and render share state through volatile flags:
 * statusChanged signals new text, finished signals that result is set, and cancelled (set by
 * goBack) stops the entry loop. Once render sees finished, it moves to the next screen.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.MyAndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import app.assets.BeatManiacGame;

public class ArchiveUnpackScreen extends StageScreen {
	
	/**
	 * Length of "Songs/", the archive folder prefix that is stripped from entry folders.
	 */
	private static final int PREFIX_LENGTH = 6;
	
	private Table rootTable;
	private Table contentTable;
	private Label titleLabel;
	private Label statusLabel;
	private String statusText = "";
	/**
	 * Set by the unpack thread after it writes statusText, so the volatile write makes the new
	 * text visible to render once render sees this flag.
	 */
	private volatile boolean statusChanged = false;
	private volatile boolean finished = false;
	private volatile boolean cancelled = false;
	
	ZipInputStream zipStream;
	FileHandle result;
	FileHandle archive;
	
	public ArchiveUnpackScreen(BeatManiacGame game, final BaseScreen parent, FileHandle archive) {
		super(game, parent);
		setTopBannerEnabled(true);	
		this.archive = archive;
	}

	/**
	 * Returns the folder of the last extracted entry, or null if no file was written or an
	 * exception was caught. Example: entry "Songs/pack/a.sm" gives folder "Songs/pack" and name
	 * "a.sm", the prefix is stripped to "pack", and the file goes to songs/pack/a.sm. Cancelling
	 * stops before the next entry, and the folder already reached is still returned.
	 */
	private FileHandle unpack() {
		FileHandle root = null;
		
		try {
			zipStream = new ZipInputStream(archive.read());
			ZipEntry zipEntry = zipStream.getNextEntry();
			String zipName, zipFolder;
			int pos;
			int i = 0;
			FileHandle outputFolder = null;
			while(zipEntry != null && !cancelled) {
				// Directory entries are skipped, because each file's folder is created from the
				// file's own path.
				if (!zipEntry.isDirectory()) {
					zipName = zipEntry.getName();
					zipFolder = "";
					pos = zipName.lastIndexOf("/");
					// An entry at the archive root, such as "a.sm", has pos -1 and keeps an empty
					// folder, so it lands in the songs directory itself.
					if (pos > 0) {
						zipFolder = zipName.substring(0, pos);
						zipName = zipName.substring(pos + 1);
					}
					// i counts the files seen so far, and the first file is shown as 0.
					statusText = "extracting...\n" + zipName + " (" + i + ")";
					i++;
					statusChanged = true;
		
					// strip the leading "Songs/" folder of the archive
					if (PREFIX_LENGTH <= zipFolder.length() && zipFolder.startsWith("Songs/")) {
						zipFolder = zipFolder.substring(PREFIX_LENGTH);
					}
					String songsPath = BeatManiacGame.getSongsDirectory().path();
					FileHandle entryFolder = Gdx.files.external(songsPath + "/" + zipFolder);
					// An entry whose folder resolves outside the songs directory, for instance
					// through "..", is skipped without error and nothing is written for it.
					if (isWithin(Gdx.files.external(songsPath), entryFolder)) {
						outputFolder = entryFolder;
						if (!outputFolder.exists()) {
							outputFolder.mkdirs();
						}
						
						extractEntry(outputFolder, zipEntry, zipStream);
					}
				}
				zipEntry = zipStream.getNextEntry();
			}
	
			// Only reached when the loop ends normally; any caught exception leaves root null.
			root = outputFolder;
			
			return root;
		} catch (GdxRuntimeException e) {
			getGame().getPlatform().showMessage("Unpack failed [1]\nSome songs might not work, please FREE UP SOME SPACE (primary storage) and try again!", true);
			Gdx.app.log("BeatManiac", "Error extracting smzip file: " + e);
		} catch (ZipException e) {
			getGame().getPlatform().showMessage("Unpack failed [2]\nSome songs might not work, please FREE UP SOME SPACE (primary storage) and try again!", true);
			Gdx.app.log("BeatManiac", "Error extracting smzip file(ZipException): " + e);
		} catch (IOException e) {
			getGame().getPlatform().showMessage("Unpack failed [3]\nSome songs might not work, please FREE UP SOME SPACE (primary storage) and try again!", true);
			Gdx.app.log("BeatManiac", "Error extracting smzip file (IOException): " + e);
		} catch (Exception e) {
			getGame().getPlatform().showMessage("Unpack failed [4]\nSome songs might not work, please FREE UP SOME SPACE (primary storage) and try again!", true);
			Gdx.app.log("BeatManiac", "Error extracting smzip file (IOException): " + e);
		} finally {
			try {
				if (zipStream != null) {
					zipStream.close();
				}
			} catch (IOException e) {}
		}
		return root;
		
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
	 * appended before the prefix test so that "/songs2" is not taken as inside "/songs". An
	 * IOException from resolving a path reaches unpack's IOException handler.
	 */
	private static boolean isWithin(FileHandle baseDir, FileHandle target) throws IOException {
		String basePath = fileOf(baseDir).getCanonicalPath();
		String targetPath = fileOf(target).getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/** A handle in a document tree has no file on disk; its path in the tree stands for it. */
	private static File fileOf(FileHandle handle) {
		return handle instanceof MyAndroidFileHandle ? new File("/", handle.path()) : handle.file();
	}
	
	/**
	 * Writes the entry's bytes to its file name in baseDir. The zip stream stays open for the next
	 * entry.
	 */
	private void extractEntry(FileHandle baseDir, ZipEntry zipEntry, ZipInputStream zipStream) throws IOException {
		// Only the part after the last slash is used as the file name, because baseDir already
		// holds the folder. write(false) replaces any existing file. copyStream stops at the end
		// of the current entry, since ZipInputStream reports end of stream there.
		String name = zipEntry.getName();
		OutputStream out = baseDir.child(name.substring(name.lastIndexOf("/") + 1)).write(false);
		try {
			StreamUtils.copyStream(zipStream, out);
		} finally {
			out.close();
		}
	}
	
	@Override
	protected void goBack() {
		cancelled = true;
	}
	
	@Override
	public boolean setup(int width, int height) {
		if (!super.setup(width, height)) return false;

		rootTable = new Table();
		
		titleLabel = new Label("Unpacking archive\n\n   Please wait...\nthis can take a while!", getSkin());
		titleLabel.setAlignment(Align.center);
		
		statusLabel = new Label("Initializing...", getSkin());
		statusLabel.setAlignment(Align.center);

		contentTable = new Table();
		contentTable.padTop(getGame().getPlatform().getTopInset());
		contentTable.setFillParent(true);
		rootTable.setFillParent(true);
		getStage().addActor(rootTable);

		Image backgroundImage = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
		contentTable.add(titleLabel).expandX().fillX().padBottom(getGame().getPlatformHelper().getBackButtonWidth());
		contentTable.row();
		contentTable.add(statusLabel).expandX().fillX();
		
		rootTable.stack(backgroundImage, contentTable).expand().fill();

		contentTable.pad(getGame().getPlatformHelper().getBackButtonWidth());

		// unpack on a background thread
		Thread thread = new Thread() {
			@Override
			public void run() {
				result = unpack();
				finished = true;
			}
		};
		thread.start();

		return true;
	}
	
	@Override
	public void render(float deltaTime) {
		if (statusChanged) {
			statusChanged = false;
			statusLabel.setText(statusText);
		}
		
		super.render(deltaTime);
		
		// The unpacked folder is loaded into the parent if it is a FileSelectScreen; otherwise a
		// new FileSelectScreen is opened on top of the parent. With nothing unpacked (failure or
		// cancel) the parent is shown again.
		if (finished) {
			if (result != null) {
				if (parentScreen != null && parentScreen instanceof FileSelectScreen) {
					FileSelectScreen fileSelect = (FileSelectScreen) parentScreen;
					fileSelect.loadDirectory(result);
					getGame().setScreen(parentScreen);
				} else {
					FileSelectScreen fileSelect = new FileSelectScreen(getGame(), parentScreen);
					fileSelect.loadDirectory(result);
					getGame().setScreen(fileSelect);
				}
			} else {
				getGame().setScreen(parentScreen);
			}
		}
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Reapplies the top inset, which may differ for the new size.
		contentTable.padTop(getGame().getPlatform().getTopInset());
	}
}
