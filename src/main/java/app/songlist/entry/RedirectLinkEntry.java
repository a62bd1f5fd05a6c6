/*
 * A song-list entry that sends the player to an external download page after asking for
 * confirmation. Opening it builds a yes/no overlay dialog whose text is fixed wording plus an
 * optional infoText in parentheses. A yes answer passes the URL to the platform's openUrl, and
 * either answer then sets the current screen again. The banner is an optional image found under
 * "stepfiles/links/" on the first call and cached in the inherited banner field. The chart-related
 * overrides return null.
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

public class RedirectLinkEntry extends SongEntry {
	String url;
	String bannerName = null;
	String buttonText;
	Color textColor;
	String infoText;
	
	public RedirectLinkEntry(BeatManiacGame app, String name, String url, String buttonText, Color textColor, String infoText) {
		// Passes null for bannerName, so getBanner for this entry always returns null. Note that
		// infoText comes before bannerName in the longer constructor.
		this(app, name, url, buttonText, textColor, infoText, null);
	}
		
	public RedirectLinkEntry(BeatManiacGame app, String name, String url, String buttonText, Color textColor, String infoText, String bannerName) {
		// CUSTOM_LEVEL, a null course type and four-lane single mode fill the superclass
		// parameters, because this entry never loads a chart.
		super(app, Beatmap.CUSTOM_LEVEL, null, ArrowMode.SINGLE_4L);
		
		this.name = name;
		this.url = url;
		this.buttonText = buttonText;
		this.textColor = textColor;
		this.bannerName = bannerName;
		this.infoText = infoText;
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
	public Button createButton(float wMax) {
		ImageTextButton button = new ImageTextButton("", app.getPlatformHelper().getSkin(), buttonText);
		button.align(Align.left);
		button.getImage().setScaling(Scaling.none);
		float pd = app.getPlatformHelper().getBackButtonWidth();
		button.pad(pd/2, pd, pd/2, pd/2);
		button.getLabel().setColor(textColor);
		button.getLabel().setAlignment(Align.left);
		button.getImage().setAlign(Align.left);
		fitButtonText(button, this.name, wMax);
		return button;
	}
	
	@Override
	public Texture getBanner() {
		// With no banner name, the method returns null before doing any search.
		if (bannerName == null) {
			return null;
		}
		// Only a banner that loaded is cached. When the lookup fails, banner stays null and the
		// search is repeated on the next call.
		if (banner == null) {
			long t = System.currentTimeMillis();
			
			String[] bannerExtensions = new String[] { "png", "jpg", "bmp", "gif" };
			FileHandle bannerFile = FileSearch.findInternal("stepfiles/links/", bannerName, bannerExtensions, Files.FileType.Internal, true);
			
			if (bannerFile != null) {
				try {
					// A texture is built only for a file that exists, and any error in creating it
					// is caught and logged.
					if (bannerFile.exists()) {
						banner = new Texture(bannerFile, false);
						banner.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						Gdx.app.log("BeatManiac", "Banner loaded in " + (System.currentTimeMillis() - t) + " ms!");
					}
				} catch (Exception ex2) {
					Gdx.app.log("BeatManiac", "Unable to create banner texture!\n" + ex2);
				}
			}
			// This is reached both when no file was found and when the texture failed to load.
			if (banner == null) {
				Gdx.app.log("BeatManiac", "Banner not loaded - took " + (System.currentTimeMillis() - t) + " ms!");
				return null;
			}
		}
		return banner;
	}

	@Override
	public void open(final BaseScreen screen, Stage stage, boolean showPreview) {
		// Demo mode shows a "LOCKED" message and returns before any dialog is created.
		if (app.isDemoMode()) {
			app.getPlatform().showMessage("LOCKED", false);
			return;
		}
		Skin skin = screen.getGame().getPlatformHelper().getSkin();
		
		Button dialogBtn1 = new Button(skin, "btnYes");
		Button dialogBtn2 = new Button(skin, "btnNo");
		// infoText is added in parentheses directly after "download manager" with no space. For
		// example, infoText "mp3" gives "...download manager(mp3).\n\nAre you sure?", and a null
		// infoText adds nothing.
		Label downloadInfLbl = new Label("You will be redirected to\n3rd party site to download\nadditional files using \ndownload manager" + (infoText != null ? ("(" + infoText + ")") : "") + ".\n\nAre you sure?", skin, "overlayLabel");
		downloadInfLbl.setAlignment(Align.center);
		
		DialogExt selectDownloadDlg = new DialogExt("", skin, "overlay") {
			@Override
			protected void result(Object object) {
				screen.getGame().getAssetManager().playClickSound();
				screen.setDialog(null);
				// The object is the Boolean registered with the button or key that closed the
				// dialog.
				boolean authorized = true == ((Boolean) object);
				if (authorized) {
					try {
						// The URL goes through the platform's openUrl, and any exception it throws
						// is logged instead of being passed on.
						app.getPlatform().openUrl(url);
					} catch (Exception ex) {
						Gdx.app.log("BeatManiac", "Unable to open uri!\n" + ex.toString());
					}
				}
				// This runs for both answers, so the current screen is set again whether or not
				// the URL was opened.
				app.setScreen(screen);
			}
		};
		// Yes and Enter give true; No and Escape give false.
		selectDownloadDlg.button(dialogBtn1, true).button(dialogBtn2, false).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
		selectDownloadDlg.getContentTable().add(downloadInfLbl);
				
		// The screen holds the dialog until result() clears it.
		screen.setDialog(selectDownloadDlg);
		selectDownloadDlg.show(stage);		
	}
}
