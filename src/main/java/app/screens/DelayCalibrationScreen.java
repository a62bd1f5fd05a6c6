/*
 * Calibrates audio delay by playing a beep chart and timing the player's taps against whole
 * seconds of song time. The constructor loads the level on a background thread. render() then
 * advances song time: first through a three-second countdown, then it starts the music and a sync
 * thread. That thread steers a wall-clock offset, syncOffsetNanos, toward the audio playback
 * position, and taps are ignored until it sets synced. Each tap records its offset from the
 * nearest second, and the delay is the average of the last seven offsets. goBack() saves that
 * value through saveDelay() and fades back to the parent screen.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.security.InvalidParameterException;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import app.assets.SettingsEngine.InputAction;
import app.lane.StepManiaLevel;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public class DelayCalibrationScreen extends StageScreen {
	
	/**
	 * Starts at 1 and rises by one per tap. Reaching 7 allows a stable result, and going past
	 * tapsNeeded opens the manual prompt.
	 */
	private int tapCount = 1;
	
	/** Offset in milliseconds. */
	private int delayMs = 0;
	
	/** Offsets of the last seven taps in milliseconds. */
	int[] delayHistory;
	
	/** Offset of the most recent tap in milliseconds. */
	private Integer lastTapMs = null;
	
	/** Countdown before the music starts, in milliseconds. */
	private int countdownMs = -3000;
	
	/** Current song time in milliseconds. */
	private int songTimeMs = 0;
	
	/**
	 * Set from the level's getDuration() in seconds times 1000, and added to every audio position
	 * read.
	 */
	private int audioOffsetMs = 0;
	
	private Table contentTable = null;
	private Table overlayTable = null;
	
	StepManiaLevel music;
	
	/**
	 * After the prompt, a confirmed entry adds 15 more taps and a cancel adds 30, so the prompt
	 * comes back later.
	 */
	int tapsNeeded = 15;
	int tapIndex = 0;
	Button continueButton;
	
	private Button tapButton;
	private Label delayLabel;
	private ImageButton delayIcon;

	Thread loadThread;
	/**
	 * Set last by the load thread, after audioOffsetMs and delayMs, so render() never advances
	 * time with those unset.
	 */
	private boolean loaded;
	
	/**
	 * When true, no back button is added. The value is also passed on to the screen opened by the
	 * format icon.
	 */
	private boolean autoStart;
	
	/**
	 * Chooses the beep chart and the stored delay, sync mode and auto-apply setting read or
	 * written for this screen.
	 */
	private boolean oggMode;
	
	private boolean showIcon;
	
	public DelayCalibrationScreen(BeatManiacGame game, BaseScreen parent, boolean autoStart, boolean oggMode, boolean showIcon) {
		super(game, parent);
		
		setTopBannerEnabled(false);
		this.oggMode = oggMode;
		this.showIcon = showIcon;
		music = new StepManiaLevel(game,
				Gdx.files.internal(!oggMode
					? "stepfiles/SecondBeeps/SecondBeeps.sm"
					: "stepfiles/SecondBeeps/SecondBeepsOgg.sm"));
		
		getGame().getAssetManager().stopMusic();
		
		// Use the stored sync mode if there is one
		syncMode = getGame().getEngine().hasSyncMode()
			? getGame().getEngine().getSyncMode(oggMode)
			: SettingsEngine.DEFAULT_SYNC_MODE;
		// Loading runs off the render thread. render() skips advancing song time until loaded is
		// set. If loading fails, the screen shows why and goes back.
		loadThread = new Thread() {
			@Override
			public void run() {
				// On failure the message is shown, and goBack() is posted to the render thread
				// instead of being called from this thread.
				music.load();
				if (!music.isRunning()) {
					getGame().getPlatform().showMessage("DelayScreen level not loaded! \n" + music.getLoadError(), true);
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							goBack();
						}
					});
					return;
				}
				audioOffsetMs = (int) (music.getDuration() * 1000);
				// The engine stores the delay in seconds, so 0.045 becomes 45 ms.
				delayMs = (int) (getGame().getEngine().getDelay(oggMode) * 1000);
				loaded = true;
			}
		};
		loadThread.start();
		delayHistory = new int[7];
		this.autoStart = autoStart;
	}
	
	/**
	 * While fadingIn is set, song time stays pinned to the countdown. Otherwise the code moves
	 * from countdown, to starting the music once, to clock-based time. render() ignores the return
	 * value.
	 */
	private int advanceSongTime(float rawDelta) {
		if (!fadingIn) {
			if (countdownMs < 0) {
				// Runs once. A level without music throws here, and menu music is stopped again in
				// case it resumed after construction.
				if (!musicChecked) {
					musicChecked = true;
					if (music.getMusic() == null) {
						throw new InvalidParameterException("No music file found!");
					}
					getGame().getAssetManager().stopMusic();
				}
				if (rawDelta > 0.05f) {
					// Skip long frames without advancing the countdown
					songTimeMs = countdownMs;
				} else {
					// A 16 ms frame moves the countdown from -3000 to -2984. Frames over 50 ms
					// leave the countdown unchanged, so a stall doesn't shorten it.
					songTimeMs = countdownMs + audioOffsetMs;
					countdownMs += rawDelta * 1000;
				}
			} else if (!started) {
				// started makes this branch run once, which matters because a Thread can be
				// started only once.
				started = true;
				prevAudioMs = songTimeMs;
				music.getMusic().play();
				int lastAudioMs = (int) (music.getMusic().getPosition() * 1000) + audioOffsetMs;
				// Chooses the offset so that (nanoTime - offset) / 1e6 equals the audio time. For
				// example, position 0.02 s with a zero audio offset gives 20 ms, so the offset is
				// now minus 20,000,000 ns.
				syncOffsetNanos = getGame().getPlatform().nanoTime() - lastAudioMs * 1000000;
				(syncMode == SettingsEngine.OLD_SYNC ? altSyncThread : syncThread).start();
				songTimeMs += (int) (rawDelta * 1000);
			} else { // Update from wall clock -> audio
				// sampleNanos records when songTimeMs was sampled, so currentSongTime() can add
				// the time passed since this frame.
				sampleNanos = getGame().getPlatform().nanoTime();
				songTimeMs = (int) ((sampleNanos - syncOffsetNanos) / 1000000);
			}
		} else {
			songTimeMs = countdownMs;
		}
		
		return songTimeMs;
	}
	
	/** Returns current song time in milliseconds, or -1 if not synced. */
	private int currentSongTime() {
		if (!synced) {
			return -1;
		}
		// Gives tap times finer than a frame. With songTimeMs 5000 and 8 ms since the sample, the
		// result is 5008.
		return songTimeMs + (int)((getGame().getPlatform().nanoTime() - sampleNanos) / 1000000);
	}
	
	/**
	 * Opens a text prompt seeded with the current delay in seconds. A parsed value is saved at
	 * once, also fills the history through setDelay, and sets tapCount to 8 so the stability
	 * checks count as met.
	 */
	private void promptDelay() {
		getGame().getAssetManager().playClickSound();
		tapButton.setDisabled(true);
		// The tap button stays disabled while the dialog is open, so taps can't change the average
		// behind it.
		Gdx.input.getTextInput(new Input.TextInputListener() {
			@Override
			public void input(String input) {
				try {
					float newAudioOffset = Float.valueOf(input);
					getGame().getEngine().setDelay(newAudioOffset, oggMode, true);
					if(!getGame().getEngine().hasSyncMode()) {
						getGame().getEngine().setSyncMode(SettingsEngine.DEFAULT_SYNC_MODE);
					}
					tapCount = 8;
					setDelay((int)(newAudioOffset * 1000));
					tapsNeeded += 15;
					tapButton.setDisabled(false);
				} catch (NumberFormatException e) {}
			}
			
			@Override
			public void canceled() {
				tapsNeeded += 30;
				tapButton.setDisabled(false);
			}
		}, "Set delay", delayMs / 1000f + "", "");
	}
	
	/**
	 * For the averaging sync thread this is also the number of converged samples to collect,
	 * because it sizes possibleOffsetsNanos. It is compared with OLD_SYNC to choose the thread.
	 */
	private int syncMode;
	/**
	 * Polls the audio position, and on each change moves syncOffsetNanos by half the gap between
	 * audio time and clock time. It stops after syncMode close samples or once song time passes
	 * 3000 ms.
	 */
	private Thread syncThread = new Thread() {
		@Override
		public void run() {
			try {
				Gdx.app.log("BeatManiac", "Sync thread start!");
				if (music.getMusic() == null) {
					throw new InvalidParameterException("No music file found!");
				}
				driftMs = 0;
				long[] possibleOffsetsNanos;
				int i;
				possibleOffsetsNanos = new long[syncMode];
				i = 0;
				prevAudioMs = (int) (music.getMusic().getPosition() * 1000) + audioOffsetMs;
				// A sentinel for "no correction yet". Until the first position change the loop
				// polls without sleeping, and after it the loop sleeps 1 ms per pass.
				syncDelta = 1000000000000l / 10;
				long realOffsetSum = 0;
				while (songTimeMs <= 3000 && i < syncMode) {
					if (syncDelta != 1000000000000l / 10) Thread.sleep(1);
					audioMs = (int) (music.getMusic().getPosition() * 1000) + audioOffsetMs;
					driftMs = (int) ((getGame().getPlatform().nanoTime() - syncOffsetNanos)/1000000l);
					// Check if new timing information is available
					if (prevAudioMs != audioMs) {
						prevAudioMs = audioMs;

						// The gap in ms times 500,000 ns is half the gap. With audio 1030 and
						// clock 1010, the offset drops 10 ms and the clock gains 10 ms.
						syncDelta = (audioMs - driftMs)*500000l;
						syncOffsetNanos -= syncDelta;
						
						// Under 1,000,000 ns means the gap was under 2 ms. Only such samples go
						// into the average.
						if (Math.abs(syncDelta) < 1000000) {
							possibleOffsetsNanos[i] = syncOffsetNanos;
							// Offsets are summed in microseconds and multiplied back by 1000 after
							// the mean.
							realOffsetSum += (syncOffsetNanos/1000);
							i++;
						}
					}
				}

				// With no converged sample before 3000 ms, the running corrections are kept.
				if (i > 0) syncOffsetNanos = (realOffsetSum/i) * 1000;
				
				// The tap button, dimmed in setup, becomes fully opaque to show taps now count. If
				// an exception is caught, synced stays false and taps stay ignored.
				synced = true;
				tapButton.setColor(1, 1, 1, 1);
			} catch (Exception e) {
				Gdx.app.log("BeatManiac", "Unable to sync!");
			}
		}
	};
	/**
	 * Waits until the audio position plus offset is no longer negative. It then applies the same
	 * half-gap corrections until one is under 1 ms or song time passes 2000 ms, and keeps the last
	 * offset without averaging.
	 */
	private Thread altSyncThread = new Thread() {
		@Override
		public void run() {
			try {
				Gdx.app.log("BeatManiac", "Sync thread start!");
				if (music.getMusic() == null) {
					throw new InvalidParameterException("No music file found!");
				}

				driftMs = 0;
				prevAudioMs = -1;
				while (prevAudioMs < 0) {
					if(prevAudioMs != -1) Thread.sleep(1);
					prevAudioMs = (int) (music.getMusic().getPosition() * 1000) + audioOffsetMs;
				}
				
				syncDelta = 1000000000000l / 10;
				
				while (songTimeMs <= 2000 && Math.abs(syncDelta) >= 1000000) {
					if (syncDelta != 1000000000000l / 10) Thread.sleep(1);
					audioMs = (int) (music.getMusic().getPosition() * 1000) + audioOffsetMs;
					driftMs = (int) ((getGame().getPlatform().nanoTime() - syncOffsetNanos)/1000000l);
					// Check if new timing information is available
					if (prevAudioMs != audioMs) {
						prevAudioMs = audioMs;
						syncDelta = (audioMs - driftMs)*500000l;
						syncOffsetNanos -= syncDelta;
					}
				}
				synced = true;
				tapButton.setColor(1, 1, 1, 1);
			} catch (Exception e) {
				Gdx.app.log("BeatManiac", "Unable to sync!");
			}
		}
	};

	private boolean started = false;
	/**
	 * nanoTime minus this value, in ms, is the song time. The render thread and the sync thread
	 * both read and write it.
	 */
	private long syncOffsetNanos = 0;
	boolean musicChecked = false;
	private int prevAudioMs = 0;
	private int audioMs = 0;
	private long syncDelta = 0;
	private long sampleNanos;
	/**
	 * Gates onTap(). It is only set at the end of a sync thread.
	 */
	private boolean synced = false;

	private boolean fadingIn = false;

	/**
	 * Clock-based song time in ms, computed by the sync thread to compare with audioMs.
	 */
	private int driftMs;

	/**
	 * Overwrites every filled history slot with the new value, so the next tap averages from it.
	 * After 3 taps, pressing UP fills slots 0 to 2 with the raised delay.
	 */
	private void setDelay(int newDelayMs) {
		delayMs = newDelayMs;
		for (int i=0; i < Math.min(7, tapIndex); i++) {
			delayHistory[i] = delayMs;
		}
		delayLabel.setText("Delay: " + delayMs/ 1000f);
	}

	/**
	 * Clears adjusted, so a real tap hands the delay back to the average of the filled slots.
	 * Integer division truncates, so taps of 30, 40 and 51 give 40.
	 */
	private void recordTap(int offsetMs) {
		adjusted = false;
		lastTapMs = offsetMs;
		delayHistory[tapIndex % 7] = offsetMs;
		tapIndex++;

		delayMs = 0;
		for (int i=0; i < Math.min(7, tapIndex); i++) {
			delayMs += delayHistory[i];
		}
		delayMs /= Math.min(7, tapIndex);
		tapCount++;

		// Past tapsNeeded the prompt opens, and the button and label updates for this tap are
		// skipped.
		if (tapCount > tapsNeeded) {
			promptDelay();
			return;
		}
		if (continueButton != null) {
			// Stable means tapCount of 7 or more (six taps, since counting starts at 1) and the
			// latest tap within 20 ms of the average. The same test drives the button here and the
			// green label below.
			if (tapCount >= 7 && Math.abs(offsetMs - delayMs) < 20) {
				continueButton.setVisible(true);
			} else {
				continueButton.setVisible(false);
			}
		}
		if (tapCount >= 7 && Math.abs(offsetMs - delayMs) < 20) {
			delayLabel.setColor(0.6f, 1, 0.6f, 1);
		} else {
			delayLabel.setColor(1, 1, 1, 1);
		}
		delayLabel.setText("Delay: " + (delayMs/ 1000f));
	}
	
	@Override
	protected void goBack() {
		getGame().getAssetManager().playClickSound();
		
		saveDelay();
		
		getGame().getAssetManager().playMusic(true, false);
		
		// Let's disappear!
		AlphaAction banishAction = new AlphaAction();
		banishAction.setDuration(0.1f);
		banishAction.setAlpha(0);
		RunnableAction leaveAction = new RunnableAction();
		leaveAction.setRunnable(new Thread() {
			@Override
			public void run() {
				getGame().setScreen(parentScreen);
			}
		});
		contentTable.addAction(Actions.sequence(banishAction, leaveAction));

		AlphaAction overlayAlpha = new AlphaAction();
		overlayAlpha.setDuration(0.1f);
		overlayAlpha.setAlpha(0);
		overlayTable.addAction(overlayAlpha);
		if (delayIcon != null) {
			AlphaAction disappear = new AlphaAction();
			disappear.setDuration(0.1f);
			disappear.setAlpha(0);
			delayIcon.addAction(disappear);
		}
	}

	private boolean autoApply;
	/** Set by UP/DOWN; a later tap hands the delay back to the tap average. */
	private boolean adjusted;
	private void saveDelay() {
		if (music.getMusic() != null) {
			// Stops the beeps on every exit path that saves, including the format switch.
			music.getMusic().stop();
		}
		// Without a stable result, nothing is saved unless auto-apply is on or UP/DOWN set the
		// delay.
		if ((tapCount < 7 || lastTapMs == null || Math.abs(lastTapMs - delayMs) >= 20) && !autoApply && !adjusted) {
			getGame().getPlatform().getAnalytics().logDelayCancelled();
		} else {
			Float newAudioOffsetSec = delayMs / 1000f;
			// The delay is written in seconds and a default sync mode is stored if none exists
			// yet. Analytics then log the device, value, format and sync mode.
			getGame().getEngine().setDelay(newAudioOffsetSec, oggMode, true);
			if(!getGame().getEngine().hasSyncMode()) {
				getGame().getEngine().setSyncMode(SettingsEngine.DEFAULT_SYNC_MODE);
			}
			getGame().getPlatform().getAnalytics().logDelaySaved(
				getGame().getPlatform().getDeviceInfo().getDescription(),
				newAudioOffsetSec,
				oggMode,
				getGame().getEngine().getSyncMode(oggMode));
			if (autoApply) {
				getGame().getPlatform().getAnalytics().logDelayAutoApplied(newAudioOffsetSec, oggMode);
			}
		}
	}
	
	@Override
	public boolean setup(int width, int height) {
		if (!super.setup(width, height)) return false;
		// When auto-apply is on, saveDelay() keeps the result even without stable taps.
		autoApply = getGame().getEngine().isAutoApplyDelay(oggMode);
		
		contentTable = new Table();
		contentTable.setFillParent(true);
		contentTable.pad(getGame().getPlatformHelper().getBackButtonWidth(), 0, getGame().getPlatformHelper().getBackButtonWidth(), 0);

		Table backgroundTable = new Table();
		backgroundTable.setFillParent(true);

		overlayTable = new Table();
		overlayTable.setFillParent(true);

		final Label explanationLabel = new Label(
				!getGame().getPlatform().getDeviceInfo().isTouchDevice()
				? "Please press LEFT/RIGHT to the beat to calibrate audio delay\n\nYou can adjust the delay manually by using UP/DOWN"
				: "Please tap to the beat to calibrate audio delay\n\nA loud tap to screen can help you determine if your tap is on time", getSkin(), "explanationLabel");
		explanationLabel.setWrap(true);
		explanationLabel.setAlignment(Align.center | Align.top);

		delayLabel = new Label("Delay: " + getGame().getEngine().getDelay(oggMode), getSkin());
		tapButton = new ScalingButton(getSkin(), "tapToBeatButton");
		
		tapButton.setColor(0.2f, 0.2f, 0.2f, 0.6f);
		InputListener mouseTapListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				onTap();
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}
		};
		tapButton.addListener(mouseTapListener);
		
		delayLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				promptDelay();
			}
		});

		Table explanationTable = new Table();

		Actor helpIcon = new Image(getSkin(), "btnHelp");
		if (getGame().getPlatform().hasHelp()) {
			helpIcon.setZIndex(Integer.MAX_VALUE);
			helpIcon.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if(music.getMusic() != null) music.getMusic().stop();
					getGame().getAssetManager().playMusic(true, false);
					getGame().getAssetManager().playClickSound();
					getGame().getPlatform().openHelp();
					getGame().setScreen(parentScreen);
				}
			});
			overlayTable.add(helpIcon).align(Align.topLeft).padLeft(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
			overlayTable.add().expand().fill();
		}

		explanationTable.add(explanationLabel).width(Gdx.graphics.getWidth() - getGame().getPlatformHelper().getBackButtonWidth()*2);
		explanationTable.row();
		explanationTable.add(tapButton).padTop(tapButton.getHeight()/6f);
		explanationTable.row();
		explanationTable.add(delayLabel);
		contentTable.center();
		// The help icon's height pads the content even when the platform has no help and the icon
		// isn't added.
		contentTable.add(explanationTable).expand().fill().padTop(helpIcon.getHeight());

		Widget background = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
		background.setFillParent(true);
		
		getStage().addActor(backgroundTable);

		continueButton = new Button(getSkin(), "ds.continueButton");
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Needs at least six taps, even though the button is only shown once the result is
				// stable.
				if (tapCount < 7) return;
				goBack();
			}
		});
		contentTable.row();
		contentTable.add(continueButton).align(Align.center | Align.bottom);
		continueButton.setVisible(false);

		if (showIcon) {
			delayIcon = new ImageButton(getSkin().getDrawable(oggMode ? "oggDelayIcon" : "mp3DelayIcon"));
			delayIcon.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Saves this format's delay, then opens a new screen for the other format with
					// the icon shown.
					saveDelay();
					getGame().setScreen(new DelayCalibrationScreen(getGame(), getParentScreen(), autoStart, !oggMode, true));
				}
			});
			delayIcon.setPosition(Gdx.graphics.getWidth() - getGame().getPlatformHelper().getBackButtonWidth() - delayIcon.getPrefWidth(),
					getGame().getPlatformHelper().getBackButtonWidth());
			delayIcon.setZIndex(Integer.MAX_VALUE);
			getStage().addActor(delayIcon);
		}

		backgroundTable.stack(background, contentTable, overlayTable).expand().fill();

		// With autoStart set, the screen has no back button, so leaving needs continue, help, or a
		// back action handled by the parent.
		if (!autoStart) {
			addBackButton();
		}
			
		return true;
	}
	
	@Override
	public boolean handleAction(InputAction action) {
		// A throttled input is consumed but does nothing.
		if (!throttle()) return true;
		if (super.handleAction(action)) return true;
		if (action == InputAction.LEFT || action == InputAction.RIGHT) {
			onTap();
			return true;
		} else if (action == InputAction.UP) {
			getGame().getAssetManager().playClickSound();
			// UP and DOWN move the delay by 10 ms and mark it adjusted, so it is saved even
			// without stable taps.
			setDelay(delayMs + 10);
			adjusted = true;
			return true;
		} else if (action == InputAction.DOWN) {
			getGame().getAssetManager().playClickSound();
			setDelay(delayMs - 10);
			adjusted = true;
			return true;
		} else if (action == InputAction.Y_SETTINGS) {
			// Enter the delay manually
			promptDelay();
			return true;
		} else if (action == InputAction.CONFIRM) {
			// CONFIRM leaves once the result is stable, and counts as a tap otherwise.
			if (continueButton.isVisible()) {
				goBack();
			} else {
				onTap();
			}
			return true;
		} else if (action == InputAction.X_HELP) {
			// Same as the help icon: stop the beeps, resume menu music, open help and return to
			// the parent without saving.
			if(music.getMusic() != null) music.getMusic().stop();
			getGame().getAssetManager().playMusic(true, false);
			getGame().getAssetManager().playClickSound();
			getGame().getPlatform().openHelp();
			getGame().setScreen(parentScreen);
			return true;
		}
		return false;
	}

	private void onTap() {
		// Before sync, currentSongTime() would return -1, so taps are dropped.
		if (!synced) {
			return;
		}
		// Offset from the nearest beat; taps more than 700 ms after a beat count as early
		int ms = currentSongTime() % 1000;
		// At 5980 ms the remainder 980 becomes -20, an early tap. At 6150 ms the tap counts as 150
		// ms late.
		if (ms > 700) {
			ms = -(1000 - ms);
		}
		recordTap(ms);
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// Song time doesn't advance, so the countdown doesn't start until loading is done.
		if (!loaded) return; // loading
		advanceSongTime(delta);
	}

	@Override
	public void resize(int width, int height) {
		// Each resize replays the fade-in. fadingIn holds song time at the countdown until it ends.
		super.resize(width, height);
		if (fadingIn) return;

		// A screen-shown event is logged each time the fade-in begins.
		getGame().getPlatform().getAnalytics().logDelayScreenShown();
		
		fadingIn = true;
		AlphaAction contentAction = new AlphaAction();
		contentAction.setDuration(0.2f);
		contentAction.setAlpha(0);
		// Reversing a fade to zero makes the table fade in from transparent over 0.2 s.
		contentAction.setReverse(true);
		contentTable.setColor(1, 1, 1, 1);
		contentTable.addAction(contentAction);

		AlphaAction overlayAction = new AlphaAction();
		overlayAction.setDuration(0.1f);
		overlayAction.setAlpha(0);
		overlayAction.setReverse(true);
		overlayTable.setColor(1, 1, 1, 1);
		overlayTable.addAction(overlayAction);

		if (delayIcon != null) {
			AlphaAction appear = new AlphaAction();
			appear.setDuration(0.1f);
			appear.setAlpha(0);
			appear.setReverse(true);
			delayIcon.setColor(1, 1, 1, 1);
			delayIcon.addAction(appear);
		}


		// fadingIn clears 0.3 s later, after every fade has ended, and only then does the
		// countdown run.
		getStage().addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Thread() {
			@Override
			public void run() {
				fadingIn = false;
			}
		})));
	}
}
