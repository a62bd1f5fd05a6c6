/*
 * Shows one song from an array at a time and plays its music while the screen is visible. onShow
 * calls showSong, which fills the banner and labels and starts a new Music. onHide and changeSong
 * call stopSong, which stops and disposes that Music and the song's banner. setup must run before
 * onShow, because showSong writes into the widgets that setup builds. changeSong wraps index so it
 * stays inside songs, and render loops playback inside the song's sample window when one is given.
 */
package app.screens;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import app.chart.ChartEntry;
import app.songlist.entry.SongEntry;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

/**
 * Preview of a chart file before play: banner, title, artist, difficulty and BPM of the chosen
 * song, with its sample playing. LEFT/RIGHT or a click on the difficulty change the difficulty,
 * UP/DOWN page through the songs it was given, CONFIRM or PLAY opens the song to play.
 */
public class SongPreviewScreen extends StageScreen {
	/** Songs started from this screen since the game was created. */
	public static int playCount = 0;

	/**
	 * Holds the caller's array itself, not a copy. changeSong needs songs.length > 0, because it
	 * takes the index modulo the length.
	 */
	private SongEntry[] songs;
	private int index;
	/**
	 * Owned by this screen: showSong creates it and stopSong disposes it. It is null when the song
	 * has no music file, and between songs.
	 */
	private Music sample;
	private Image banner;
	private Label titleLabel, artistLabel, bpmLabel;
	private TextButtonExt difficultyButton;

	public SongPreviewScreen(BeatManiacGame game, BaseScreen parent, SongEntry[] songs, int index) {
		super(game, parent);
		this.songs = songs;
		this.index = index;
	}

	private void showSong() {
		SongEntry song = songs[index];
		// With no banner the drawable is set to null, so the image shows nothing instead of the
		// previous song's banner.
		banner.setDrawable(song.getBanner() == null ? null : new TextureRegionDrawable(new TextureRegion(song.getBanner())));
		titleLabel.setText(song.getName());
		artistLabel.setText(song.getArtist());
		bpmLabel.setText("BPM: " + song.getDisplayBpm());
		showDifficulty();
		FileHandle musicFile = song.getMusicFile();
		if (musicFile != null) {
			// The seek to the sample start happens after play(). A song without a sample plays
			// from its beginning.
			sample = getGame().getPlatform().loadMusic(musicFile);
			sample.play();
			if (song.hasSample()) {
				sample.setPosition(song.getSampleStart());
			}
		}
	}

	private void stopSong() {
		if (sample != null) {
			sample.stop();
			sample.dispose();
			sample = null;
		}
		// The banner is disposed along with the music each time the song leaves the screen.
		songs[index].disposeBanner();
	}

	private void showDifficulty() {
		ChartEntry course = songs[index].getSelectedCourse();
		// A course whose mode name is Hard shows as "< Hard >". When the song has no selected
		// course, the button text is empty.
		difficultyButton.setText(course == null ? "" : "< " + course.getMode().getName() + " >");
	}

	/**
	 * Asks the song to step from the current course's mode by direction (-1 or +1), then redraws
	 * the label. With no course nothing happens, not even the click sound.
	 */
	private void changeDifficulty(int direction) {
		ChartEntry course = songs[index].getSelectedCourse();
		if (course != null) {
			getGame().getAssetManager().playClickSound();
			songs[index].selectCourse(course.getMode(), direction);
			showDifficulty();
		}
	}

	private void changeSong(int direction) {
		getGame().getAssetManager().playClickSound();
		stopSong();
		// Adding songs.length keeps the value non-negative before the modulo. With 5 songs, index
		// 0 and direction -1 give (0-1+5)%5 = 4, and index 4 with +1 gives 0.
		index = (index + direction + songs.length) % songs.length;
		showSong();
	}

	private void play() {
		getGame().getAssetManager().playSelectSound();
		playCount++;
		// playCount is raised before open. The song receives this screen and its stage.
		songs[index].open(this, getStage(), false);
	}

	@Override
	public boolean setup(int width, int height) {
		// When the base setup refuses, none of the widgets below are built.
		if (!super.setup(width, height)) return false;

		banner = new Image();
		banner.setScaling(Scaling.fit);
		titleLabel = new Label("", getSkin());
		artistLabel = new Label("", getSkin());
		bpmLabel = new Label("", getSkin());
		difficultyButton = new TextButtonExt("", getSkin(), "flat");
		difficultyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A click always steps the difficulty forward. Only LEFT steps it back.
				changeDifficulty(1);
			}
		});
		TextButtonExt playButton = new TextButtonExt("PLAY", getSkin(), "flat");
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				play();
			}
		});

		Table contentTable = new Table();
		contentTable.pad(getGame().getPlatformHelper().getBackButtonWidth());
		contentTable.add(banner).expandX().fillX();
		contentTable.row();
		contentTable.add(titleLabel);
		contentTable.row();
		contentTable.add(artistLabel);
		contentTable.row();
		contentTable.add(bpmLabel);
		contentTable.row();
		contentTable.add(difficultyButton).fillX();
		contentTable.row();
		contentTable.add(playButton).fillX();

		Table rootTable = new Table();
		rootTable.setFillParent(true);
		// The stack draws the content over the background image.
		rootTable.stack(new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height)), contentTable).expand().fill();
		getStage().addActor(rootTable);
		addBackButton();
		return true;
	}

	@Override
	protected void onShow() {
		showSong();
	}

	@Override
	protected void onHide() {
		stopSong();
	}

	@Override
	public boolean handleAction(SettingsEngine.InputAction action) {
		// Throttled input is swallowed: returning true keeps it from the base handler.
		if (!throttle()) return true;
		if (action == SettingsEngine.InputAction.LEFT || action == SettingsEngine.InputAction.RIGHT) {
			changeDifficulty(action == SettingsEngine.InputAction.LEFT ? -1 : 1);
		} else if (action == SettingsEngine.InputAction.UP || action == SettingsEngine.InputAction.DOWN) {
			changeSong(action == SettingsEngine.InputAction.UP ? -1 : 1);
		} else if (action == SettingsEngine.InputAction.CONFIRM) {
			play();
		} else {
			return super.handleAction(action);
		}
		return true;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// The sample window repeats: past its end the music goes back to its start.
		Float start = songs[index].getSampleStart(), length = songs[index].getSampleLength();
		// All three values must be known and the length must be positive. For example, start 30
		// and length 15 seek back to 30 once the position passes 45.
		if (sample != null && start != null && length != null && length > 0 && sample.getPosition() > start + length) {
			sample.setPosition(start);
		}
	}
}
