/*
 * A song-list entry that holds no chart: it keeps a display name, a URL, a button style name, a
 * label color, an optional banner name and a message. Opening it shows a one-button overlay dialog
 * with the message, and confirming opens the URL through Gdx.net.openURI. The banner is looked up
 * under "stepfiles/links/" on first request and kept in the inherited banner field. The
 * chart-related overrides return null, because this entry has nothing to play.
 */
package app.songlist.entry;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import sk.lanbetor.beatmania.screens.elements.DialogExt;
import app.assets.BeatManiacGame;
import app.beatmap.FileSearch;
import app.screens.BaseScreen;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;

public class InfoLinkEntry extends SongEntry {
	String url;
	String bannerName = null;
	String buttonText;
	Color textColor;

	String message;
	
	public InfoLinkEntry(BeatManiacGame app, String name, String url, String buttonText, Color textColor, String bannerName, String message) {
		// Delegates with folderText set to null; every other argument passes through unchanged.
		this(app, name, url, buttonText, textColor, bannerName, null, message);
	}
		
	public InfoLinkEntry(BeatManiacGame app, String name, String url, String buttonText, Color textColor, String bannerName, String folderText, String message) {
		// Uses CUSTOM_LEVEL, a null default course type and four-lane single mode, since no chart
		// is ever loaded from this entry.
		super(app, Beatmap.CUSTOM_LEVEL, null, ArrowMode.SINGLE_4L);
		
		// Sets the inherited name field, which createButton later fits into the button label.
		this.name = name;
		this.url = url;
		this.buttonText = buttonText;
		this.textColor = textColor;
		this.bannerName = bannerName;
		this.message = message;
	}

	@Override
	protected ChartMode getDefaultCourseType() {
		return null;
	}
	
	@Override
	public ArrayList<ChartEntry> getCourses() {
		return null;
	}

	@Override
	public ChartMode.Format getType() {
		return null;
	}

	@Override
	public Song createSong() {
		return null;
	}
	
	@Override
	public Texture getBanner() {
		// With no banner name there is nothing to search for, so every call returns null without
		// touching the file system.
		if (bannerName == null) {
			return null;
		}
		// A banner that loaded is cached. A failed lookup leaves banner null, so the search runs
		// again on the next call.
		if (banner == null) {
			long t = System.currentTimeMillis();
			
			String[] bannerExtensions = new String[] { "png", "jpg", "bmp", "gif" };
			FileHandle bannerFile = FileSearch.findInternal("stepfiles/links/", bannerName, bannerExtensions, Files.FileType.Internal, true);
			
			if (bannerFile != null) {
				try {
					// A texture is created only for a file that exists. Any error in creating it
					// is caught and logged, and banner stays null.
					if (bannerFile.exists()) {
						banner = new Texture(bannerFile, false);
						banner.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						Gdx.app.log("BeatManiac", "Banner loaded in " + (System.currentTimeMillis() - t) + " ms!");
					}
				} catch (Exception ex2) {
					Gdx.app.log("BeatManiac", "Unable to create banner texture!\n" + ex2);
				}
			}
			// This covers both a missing file and a texture that failed to load, and it logs the
			// time the attempt took.
			if (banner == null) {
				Gdx.app.log("BeatManiac", "Banner not loaded - took " + (System.currentTimeMillis() - t) + " ms!");
				return null;
			}
		}
		return banner;
	}

	@Override
	public Button createButton(float wMax) {
		// The button starts with empty text in the skin style named by buttonText. fitButtonText
		// then puts the entry name into the label so that it fits within wMax.
		ImageTextButton button = new ImageTextButton("", app.getPlatformHelper().getSkin(), buttonText);
		button.align(Align.left);
		button.getImage().setScaling(Scaling.none);
		float pd = app.getPlatformHelper().getBackButtonWidth();
		// Padding comes from the back-button width pd as top pd/2, left pd, bottom pd/2, right
		// pd/2; for example, pd = 40 gives 20, 40, 20, 20.
		button.pad(pd/2, pd, pd/2, pd/2);
		button.getLabel().setColor(textColor);
		button.getLabel().setAlignment(Align.left);
		button.getImage().setAlign(Align.left);
		fitButtonText(button, this.name, wMax);
		return button;
	}
	
	@Override
	public void open(final BaseScreen screen, Stage stage, boolean showPreview) {
		// In demo mode only a "LOCKED" message is shown, and no dialog is built.
		if (app.isDemoMode()) {
			app.getPlatform().showMessage("LOCKED", false);
			return;
		}
		Skin skin = screen.getGame().getPlatformHelper().getSkin();
		
		Button dialogBtn1 = new Button(skin, "btnYes");
		Label downloadInfLbl = new Label(this.message, skin, "overlayLabel");
		downloadInfLbl.setAlignment(Align.center);
		
		// The result callback plays a click, clears the screen's dialog reference and opens the
		// URL only when the choice is true.
		DialogExt downloadDlg = new DialogExt("", skin, "overlay") {
			@Override
			protected void result(Object object) {
				screen.getGame().getAssetManager().playClickSound();
				screen.setDialog(null);
				// The object is one of the Boolean values registered below: true from the yes
				// button or Enter, false from Escape.
				boolean authorized = true == ((Boolean) object);
				if (authorized) {
					try {
						Gdx.net.openURI(url);
					} catch (Exception ex) {
						// A failure to open the URI is logged and nothing else happens, because
						// the dialog has already been cleared.
						Gdx.app.log("BeatManiac", "Unable to open uri!\n" + ex.toString());
					}
				}
			}
		};
		// The dialog has only one button, so Escape is the only way to dismiss it without opening
		// the URL.
		downloadDlg.button(dialogBtn1, true).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
		downloadDlg.getContentTable().add(downloadInfLbl);
			
		// The dialog is registered on the screen before it is shown, and result() clears it again
		// when it closes.
		screen.setDialog(downloadDlg);
		downloadDlg.show(stage);		
	}
}
