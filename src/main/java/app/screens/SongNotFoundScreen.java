/*
 * Shows a song whose music file is missing and offers ways to get it: search the device for
 * candidate files, open one of the song's download links, open help, or watch a linked video.
 * setup builds four stacked tables over a background. fadeIn, run on every resize, reveals the
 * tables, and fadeOut animates them away and then runs the given navigation. The transitioning
 * flag makes fadeOut act only once per reveal, so repeated taps cannot navigate twice. openDialog
 * holds the "no candidates" dialog so that handleAction can answer it with key or controller
 * input.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.assets.SettingsEngine;
import app.songlist.entry.PairedSong;
import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public class SongNotFoundScreen extends StageScreen {
	
	/**
	 * Supplies the banner, texts, links and search query, and is passed on to
	 * MusicFileSelectScreen.
	 */
	private PairedSong song;
	
	private Table helpTable;
	private Table youtubeTable;
	private Table buttonTable;
	private Image helpImage;
	private Image backgroundImage;
	
	private Texture texture;
	private DialogExt openDialog;
	/**
	 * Set by fadeOut and cleared by fadeIn.
	 */
	private boolean transitioning = false;
	
	public SongNotFoundScreen(BeatManiacGame game, final BaseScreen parent, PairedSong song) {
		super(game, parent);
		setTopBannerEnabled(false);
		this.song = song;
		getGame().getPlatform().getAnalytics().trackSongView(song.getLevelType());
	}
	
	/**
	 * Each table starts at alpha 0. The buttons fade in over 0.1 s, and the help and video rows
	 * fade in over 0.3 s.
	 */
	private void fadeIn() {
		transitioning = false;
		AlphaAction fadeIn = new AlphaAction();
		fadeIn.setDuration(0.1f);
		fadeIn.setAlpha(1f);

		buttonTable.setColor(1f, 1f, 1f, 0f);
		buttonTable.addAction(fadeIn);
		
		helpTable.setColor(1f, 1f, 1f, 0f);
		helpTable.addAction(Actions.alpha(1f, 0.3f));
		
		youtubeTable.setColor(1f, 1f, 1f, 0f);
		youtubeTable.addAction(Actions.alpha(1f, 0.3f));
	}
	
	/**
	 * r runs about 0.1 s in, once the buttons are invisible, while the help row keeps sliding up
	 * and the video row keeps sliding down by half their heights over 0.3 s. The Runnables passed
	 * in are Thread instances, but RunnableAction calls run() directly, so they run on the render
	 * thread and no thread is started.
	 */
	private void fadeOut(Runnable r) {
		if (transitioning) return;
		transitioning = true;
		
		AlphaAction fadeOut = new AlphaAction();
		fadeOut.setDuration(0.1f);
		fadeOut.setAlpha(0f);
		
		RunnableAction runnableAction = new RunnableAction();
		runnableAction.setRunnable(r);
		
		// The sequence makes r run only after fadeOut completes.
		buttonTable.addAction(Actions.sequence(fadeOut, runnableAction));
		
		MoveToAction action;
		
		action = new MoveToAction();
		action.setDuration(0.3f);
		action.setPosition(helpTable.getX(), helpTable.getY() + helpTable.getHeight() / 2f);
		action.setInterpolation(Interpolation.exp10);
		helpTable.addAction(action);
		
		action = new MoveToAction();
		action.setDuration(0.3f);
		action.setPosition(youtubeTable.getX(), youtubeTable.getY() - youtubeTable.getHeight() / 2f);
		action.setInterpolation(Interpolation.exp10);
		youtubeTable.addAction(action);
	}
	
	@Override
	protected void goBack() {
		// Navigation is logged to analytics even when a fade is already under way and the fadeOut
		// call below returns at once.
		getGame().getPlatform().getAnalytics().trackNavigation(song.getLevelType());
		fadeOut(new Thread() {
			@Override
			public void run() {
				getGame().setScreen(getParentScreen());
			}
		});
	}
	
	@Override
	public void dispose() {
		// texture came from song.getBanner() in setup, so this screen releases it.
		Disposer.dispose(texture);
		super.dispose();
	}
	
	@Override
	public boolean setup(int width, int height) {
		if (!super.setup(width, height)) return false;

		Table rootTable = new Table();
		rootTable.setFillParent(true);
		getStage().addActor(rootTable);

		helpTable = new Table();
		helpTable.setFillParent(true);
		
		buttonTable = new Table();
		buttonTable.setFillParent(true);
		
		youtubeTable = new Table();
		youtubeTable.setFillParent(true);

		backgroundImage = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
		backgroundImage.setFillParent(true);
		// Later actors in the stack draw on top, so helpTable is topmost and gets touches first.
		rootTable.stack(backgroundImage, buttonTable, youtubeTable, helpTable).expand().fill();

		Image songBanner = new Image();
		texture = song.getBanner();
		if (texture != null) {
			songBanner.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
		}
		
		Label titleLabel = new Label(song.getName(), getSkin());
		titleLabel.setAlignment(Align.center);
		
		Label artistLabel = new Label(song.getArtist(), getSkin());
		artistLabel.setAlignment(Align.center);

		
		ScalingButton findInMyPhoneButton = new ScalingButton(getSkin(), "findInMyPhoneButton");
		findInMyPhoneButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				// Searches with the song's query; if nothing is found, a dialog is shown and the
				// screen stays.
				final List candidates = getGame().getPreferences().findFileCandidates(song.getSearchQuery());
				if (candidates == null || candidates.size() == 0) {
					ScalingButton btnOk = new ScalingButton(getSkin(), "btnOk");
					Label timeupLabel = new Label("No file candidates found.\n\nPlease download the song\nand try again!\n\nPress Help for more info!", getSkin(), "overlayLabel");
					timeupLabel.setAlignment(Align.center);
					// Stored in openDialog so handleAction can accept or cancel it; result clears
					// the field when the dialog is closed through its own button or keys.
					openDialog = new DialogExt("", getSkin(), "overlay") {
						@Override
						protected void result (Object object) {
								openDialog = null;
								if ((Boolean)object) {
									
								} else {
									
								}
						}
					};
					openDialog.button(btnOk, true).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
					openDialog.getContentTable().add(timeupLabel);
					openDialog.show(getStage());
					return;
				}

				// The new screen is made current before showCandidates receives the list;
				// candidates is final so this runnable can use it.
				fadeOut(new Thread() {
					@Override
					public void run() {
						MusicFileSelectScreen screen = new MusicFileSelectScreen(getGame(), getParentScreen(), song);
						getGame().setScreen(screen);
						screen.showCandidates(candidates);
					}
				});
			}
		});
		
		ScalingButton sevenDigitalButton = new ScalingButton(getSkin(), "sevenDigitalButton");
		sevenDigitalButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				// Logged as download source 2, while the button for the first link logs 1.
				getGame().getPlatform().getAnalytics().trackDownloadSource(song.getLevelType(), 2L);
				Gdx.net.openURI(song.getSecondDownloadLink());
			}
		});
		
		ScalingButton amazonButton = new ScalingButton(getSkin(), "amazonMP3Button");
		amazonButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				getGame().getPlatform().getAnalytics().trackDownloadSource(song.getLevelType(), 1L);
				Gdx.net.openURI(song.getFirstDownloadLink());
			}
		});
		
		// The help row appears only when the platform reports help, and the empty expanding cell
		// after it pushes the icon to the top-left.
		if (getGame().getPlatform().hasHelp()) {
			helpImage = new Image(getSkin(), "btnHelp");
			helpImage.setZIndex(Integer.MAX_VALUE);
			helpImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					getGame().getAssetManager().playClickSound();
					getGame().getPlatform().showHelp();
				}
			});
			helpTable.add(helpImage).align(Align.topLeft).padLeft(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
			helpTable.add().expand().fill();
		}
		
		// The link opened here is song.getYoutubeLink(). The row is added only when that value is
		// non-empty.
		if (song.getYoutubeLink() != null && song.getYoutubeLink().length() > 0) {
			Image youtubeIcon = new Image(getSkin(), "youtubeIcon");
			youtubeIcon.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					getGame().getAssetManager().playClickSound();
					Gdx.net.openURI(song.getYoutubeLink());
				}
			});
			youtubeTable.align(Align.bottom);
			// The empty expanding actor takes the free width, which pushes the label and icon to
			// the right edge.
			youtubeTable.add(new Actor()).expandX().fillX();
			youtubeTable.add(new Label("Watch on ", getSkin())).align(Align.bottom).padBottom(getGame().getPlatformHelper().getBackButtonWidth());
			youtubeTable.add(youtubeIcon).align(Align.right).padRight(getGame().getPlatformHelper().getBackButtonWidth()).padBottom(getGame().getPlatformHelper().getBackButtonWidth());
		}

		// Shown once per setup when the load policy is not ad-free. It is not stored in
		// openDialog, so while it is open handleAction passes input on to super.
		if (!getGame().getPlatform().getLoadPolicy().isAdFree()) {
			ScalingButton btnOk = new ScalingButton(getSkin(), "btnOk");
			Label timeupLabel = new Label("All World Chart levels are free,\nyou just need the song mp3\non your device to play!\n\nPress Help for more info!", getSkin(), "overlayLabel");
			timeupLabel.setAlignment(Align.center);
			Dialog oops = new Dialog("", getSkin(), "overlay") {
				@Override
				protected void result (Object object) {
						if ((Boolean)object) {
							
						} else {
							
						}
				}
			};
			oops.button(btnOk, true).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
			oops.getContentTable().add(timeupLabel);
			oops.show(getStage());
		}
		
		buttonTable.center();
		buttonTable.add(new Label("If you already have the song", getSkin()));
		buttonTable.row();
		// Landscape drops the gap below the search button.
		buttonTable.add(findInMyPhoneButton).padBottom(getGame().getEngine().isLandscape() ? 0: getGame().getPlatformHelper().getBackButtonWidth() * 2);
		buttonTable.row();
		buttonTable.add(new Label("or download first", getSkin()));
		buttonTable.row();
		// The negative bottom pad pulls the last button up by half a back-button width.
		buttonTable.add(amazonButton).padBottom(-getGame().getPlatformHelper().getBackButtonWidth() / 2);;
		buttonTable.row();
		buttonTable.add(sevenDigitalButton);

		layout();

		helpTable.getY();
		youtubeTable.getY();

		return true;
	}
	
	@Override
	public boolean handleAction(SettingsEngine.InputAction action) {
		// While throttled, the action is consumed and ignored.
		if (!throttle()) return true;
		// With the candidates dialog open, CONFIRM accepts it and every other action cancels it;
		// the field is then cleared.
		if (openDialog != null) {
			if (action == SettingsEngine.InputAction.CONFIRM) {
				openDialog.accept();
			} else {
				openDialog.cancel();
			}
			openDialog = null;
			return true;
		} else {
			return super.handleAction(action);
		}
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		getGame().getPlatform().getAnalytics().trackScreenResize();
		// fadeIn resets transitioning, so each resize replays the entrance and lets fadeOut act
		// again.
		fadeIn();
	}
}
