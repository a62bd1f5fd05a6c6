/*
 * Builds the menu where the player picks where songs come from: demo songs, file selection,
 * song-pack downloads, optional extra menu buttons and a coming-soon page. These are laid out as
 * pages of a PagedScrollPane, with leaderboards, achievements and dance-mat icons over them. setup
 * fills pager and buttons in the same order, so the engine's stored last page also indexes buttons
 * for keyboard and controller input. Every screen change goes through transitionThen, which fades
 * the pager, slides the icons and sets busy until resize calls restoreLayout. openDialog tracks
 * any open overlay, so back and confirm reach it first.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import menu.DemoSongsButton;
import menu.MenuButton;
import menu.SongFileButton;
import menu.SongPacksButton;
import menu.WorldChartsButton;
import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.beatmania.screens.elements.PagedScrollPane;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

/**
 * Song-source menu shown as pages of a pager. Each addPage is paired with one buttons.add, so page
 * i matches buttons.get(i), and the engine's last page indexes both.
 */
public class SongSourceScreen extends StageScreen {
	/**
	 * Checkable buttons, one per pager page in page order. Every setup clears and rebuilds the
	 * list.
	 */
	private ArrayList<Button> buttons = new ArrayList<>();
	private Table rootTable;
	private Table labelTable;
	private Table iconTable;
	private Label descriptionLabel;
	/**
	 * Kept so showMessage can kill the previous fade before starting a new one.
	 */
	private Tween labelTween;
	private Actor leaderboardsIcon;
	private Actor achievementsIcon;
	private Image matIcon;
	/**
	 * Non-null while an overlay dialog is showing. Each dialog's result handler clears it, and so
	 * do goBack and confirm.
	 */
	private DialogExt openDialog;
	/**
	 * The first tween of the current pulse chain, which stopPulse kills.
	 */
	private Tween pulseTween;
	/**
	 * Holds its pages in the same order as buttons.
	 */
	private PagedScrollPane pager;

	public SongSourceScreen(BeatManiacGame game, BaseScreen parentScreen) {
		super(game, parentScreen);

		ClickListener clickTest = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				System.out.println("Click: " + event.getListenerActor().getName());
			}
		};
	}

	/**
	 * The message is the event name logged when the user accepts. ENTER maps to true, which opens
	 * the store. ESCAPE maps to false, which reports a declined purchase.
	 */
	private void showTrialDialog(final String message) {
		// The headline goes through the fading description label, alongside the dialog.
		showMessage("Full version only!");

		ScalingButton okButton = new ScalingButton(getSkin(), "btnOk");
		ScalingButton noButton = new ScalingButton(getSkin(), "btnNo");

		Label msg = new Label("Oh no! Your trial expired..\n\nDo you want to buy full version?\n", getSkin(), "overlayLabel");
		msg.setAlignment(Align.center);

		// openDialog is cleared first, so later back or confirm input goes to the screen rather
		// than to this dialog.
		openDialog = new DialogExt("", getSkin(), "overlay") {
			protected void result(Object object) {
				// The object is the Boolean given to button() and key().
				openDialog = null;
				// The cast unboxes the Boolean. Any result other than true takes the decline path.
				if (true == (Boolean) object) {
					getGame().getPlatform().getAnalytics().logEvent(message, getGame().getEngine().getAdvancedSettings());
					Gdx.net.openURI(getGame().getPlatform().getStoreUrl());
				} else {
					getGame().getPlatform().onPurchaseDeclined();
				}
			}
		};

		openDialog.button(okButton, true).key(Keys.ENTER, true);
		openDialog.button(noButton, false).key(Keys.ESCAPE, false);
		openDialog.getContentTable().add(msg);

		openDialog.show(getStage());
	}

	private void updateMatIcon() {
		matIcon.setDrawable(getGame().getPlatformHelper().getInterfaceIcon());
	}

	/**
	 * Any running label tween is stopped first so two fades do not drive the same alpha. Alpha is
	 * reset to 0 so the new text starts hidden.
	 */
	private void showMessage(final String text) {
		if (labelTween != null) labelTween.kill();
		descriptionLabel.setColor(1, 1, 1, 0);
		descriptionLabel.setText(text);
		// Runs for 0.5s toward 1 with ease-out, then after a 3s pause plays back once. The text
		// appears, stays, and fades out again.
		labelTween = Tween.to(descriptionLabel, 3, 0.5f)
				.target(1f)
				.repeatYoyo(1, 3)
				.ease(TweenEquations.easeOutQuad)
				.start(getGame().getTweenManager());
	}

	/**
	 * The flag is flipped first and then read back, so the info dialog appears only when switching
	 * the mat on. The banner and icon show the new state.
	 */
	protected void toggleDanceMat() {
		getGame().getEngine().setDanceMatEnabled(!getGame().getEngine().isDanceMatEnabled());
		if (getGame().getEngine().isDanceMatEnabled()) {
			ScalingButton btnOk = new ScalingButton(getSkin(), "btnOk");

			// There is only an OK button, so every result just clears openDialog.
			openDialog = new DialogExt("", getSkin(), "overlay") {
				protected void result(Object object) {
					openDialog = null;
				}
			};

			openDialog.button(btnOk, true).key(Keys.ENTER, true);
			Label messageLabel = new Label(
					"You can connect your\ndance mat to your device\nusing OTG usb port using\nUSB Mini to USB cable!\n\n"
							+ "Please keep in mind that\noriginal BeatX levels are\nnot made to be played\non dance mat!",
					getSkin(), "overlayLabel");
			messageLabel.setAlignment(Align.left);
			openDialog.getContentTable().add(messageLabel);

			openDialog.show(getStage());
		}
		// Runs whether or not the dialog was shown, so the label confirms the new mode either way.
		showMessage(getGame().getEngine().isDanceMatEnabled() ? "Dance mat controls enabled!" : "Touch controls enabled!");
		updateMatIcon();
	}

	public Button createSongButton(MenuButton target) {
		// The skin style name is taken from the menu button's name.
		ScalingButton btn = new ScalingButton(getSkin(), target.getName());

		btn.addListener(new ActionClickListener(target) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playSelectSound();
				// The next screen is built and sized before the fade, so the end of the transition
				// only swaps screens.
				final BaseScreen next = getTarget().createScreen(getGame(), SongSourceScreen.this);
				next.setup(width, height);
				// Stopped before leaving so the pulse stops on this screen's icon.
				stopPulse();
				// The Thread is used only as the Runnable of a RunnableAction. Its run() executes
				// during the stage's act when the fade ends, and start() is never called.
				transitionThen(new Thread() {
					@Override
					public void run() {
						getGame().setScreen(next);
					}
				});
			}
		});

		return btn;
	}

	@Override
	protected void goBack() {

		getGame().getAssetManager().playClickSound();

		// Back closes an open dialog without a result. Only when no dialog is open does it leave
		// the screen.
		if (openDialog != null) {
			openDialog.cancel();
			openDialog = null;
		} else {
			// The parent is set only after the fade. A second press while busy is dropped by
			// transitionThen.
			transitionThen(new Thread() {
				@Override
				public void run() {
					getGame().setScreen(parentScreen);
				}
			});
		}
	}

	/**
	 * The null checks cover layout running before setup has built the tables.
	 */
	@Override
	public void layout() {
		super.layout();
		// The inset is read on every layout, so a change in the platform's top inset reaches both
		// overlay tables.
		long topInset = getGame().getPlatform().getTopInset();
		if (null != labelTable) {
			labelTable.padTop(topInset);
		}
		if (null != iconTable) {
			iconTable.padTop(topInset);
			// Invalidated so the new padding takes effect on the next layout pass.
			iconTable.invalidate();
		}
	}

	/**
	 * Resting positions recorded at the end of setup. restoreLayout snaps the icons back to these
	 * before animating them in.
	 */
	private float iconTableY = 0;
	private float matIconY = 0;

	/**
	 * Set when a transition starts so double taps or key repeats cannot queue a second screen
	 * change. Only restoreLayout clears it.
	 */
	private boolean busy = false;

	/**
	 * Plays the exit animation backwards. A reversed MoveToAction starts at its target and eases
	 * back to where the actor stood. With an icon table 100 high, the icons start 50 up and return
	 * over 0.3s. Alpha is forced to 1 first so the reversed fade ends fully visible.
	 */
	private void restoreLayout() {
		busy = false;
		pager.setColor(1, 1, 1, 1);
		// Snapping to the recorded y first undoes any partial exit slide, so the reversed moves
		// measure from the resting spot.
		iconTable.setPosition(iconTable.getX(), iconTableY);
		matIcon.setPosition(matIcon.getX(), matIconY);
		final AlphaAction showContents = new AlphaAction();
		showContents.setDuration(0.15f);
		showContents.setAlpha(0f);
		// With target 0 and reversed, the action runs from 0 to the alpha the pager had when it
		// began, which is 1, over 0.15s.
		showContents.setReverse(true);
		pager.addAction(showContents);
		final MoveToAction moveToIconTable = new MoveToAction();
		moveToIconTable.setDuration(0.3f);
		moveToIconTable.setPosition(iconTable.getX(), iconTable.getY() + iconTable.getHeight() / 2f);
		moveToIconTable.setInterpolation(Interpolation.exp10);
		moveToIconTable.setReverse(true);
		iconTable.addAction(moveToIconTable);
		final MoveToAction moveToMatIcon = new MoveToAction();
		moveToMatIcon.setDuration(0.3f);
		// The mat icon starts half the icon table's height below its resting y and rises back into
		// place.
		moveToMatIcon.setPosition(matIcon.getX(), matIcon.getY() - iconTable.getHeight() / 2f);
		moveToMatIcon.setInterpolation(Interpolation.exp10);
		moveToMatIcon.setReverse(true);
		matIcon.addAction(moveToMatIcon);
	}
	/**
	 * Fades the pager out over 0.15s and then runs ifok, while the icons slide away in parallel.
	 * ifok is in the pager's sequence, so the screen changes only after the fade. While busy, ifok
	 * is dropped.
	 */
	private void transitionThen(Runnable ifok) {
		if (busy) return;
		busy = true;
		final MoveToAction moveToIconTable = new MoveToAction();
		moveToIconTable.setDuration(0.15f);
		moveToIconTable.setPosition(iconTable.getX(), iconTable.getY() + iconTable.getHeight() / 2f);
		moveToIconTable.setInterpolation(Interpolation.exp10);
		iconTable.addAction(moveToIconTable);
		// Only this action calls ifok. It runs after hideContents has finished, on the thread that
		// acts the stage.
		final RunnableAction returnToPrev = new RunnableAction();
		returnToPrev.setRunnable(ifok);
		final AlphaAction hideContents = new AlphaAction();
		hideContents.setDuration(0.15f);
		hideContents.setAlpha(0f);
		pager.addAction(Actions.sequence(hideContents, returnToPrev));
		final MoveToAction moveToMatIcon = new MoveToAction();
		moveToMatIcon.setDuration(0.15f);
		// The mat icon moves by half the icon table's height, not its own, so both slide the same
		// distance in opposite directions.
		moveToMatIcon.setPosition(matIcon.getX(), matIcon.getY() - iconTable.getHeight() / 2f);
		moveToMatIcon.setInterpolation(Interpolation.exp10);
		matIcon.addAction(moveToMatIcon);
	}
	/**
	 * An out-of-range page is ignored. Otherwise exactly one button ends up checked.
	 */
	private void selectButton(int page) {
		// With 4 buttons, valid pages are 0 to 3. A page of -1 or 4 changes nothing, so the
		// previous check stays.
		if (page < 0 || page > buttons.size()-1) return;

		for (Button b: buttons) {
			b.setChecked(false);
		}
		buttons.get(page).setChecked(true);
	}

	/**
	 * Nulled so a second call does nothing and pulse can store a fresh tween.
	 */
	private void stopPulse() {
		if (null != pulseTween) {
			pulseTween.kill();
			// After kill, free hands the tween back to the engine's pool. The reference must not
			// be reused, which is why it is nulled.
			pulseTween.free();
			pulseTween = null;
		}
	}

	// Scales the leaderboards icon up and back down, then repeats after a random delay.
	private void pulse(final float delay) {
		// Signed-in players get no pulse, and no tween is stored.
		if (getGame().getScoreStore().isSignedIn()) {
			return;
		}
		// Grows to 1.4 in 0.05s after the delay. Its completion callback then shrinks the icon
		// back to 1 over 1s and schedules the next pulse.
		pulseTween = Tween.to(leaderboardsIcon, 1, 0.05f)
				.target(1.4f, 1.4f)
				.delay(delay)
				.ease(TweenEquations.easeNone)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int i, BaseTween<?> tweenHandle) {
						Tween.to(leaderboardsIcon, 1, 1f)
								.target(1f, 1f)
								.ease(TweenEquations.easeInOutCubic)
								.setCallback(new TweenCallback() {
									@Override
									public void onEvent(int i, BaseTween<?> tweenHandle) {
										// The next pulse waits between 5 and 8 seconds.
										pulse((float)(5 + Math.random() * 3));
									}
								})
								.setCallbackTriggers(TweenCallback.COMPLETE)
						.start(getGame().getTweenManager());
					}
				})
				.setCallbackTriggers(TweenCallback.COMPLETE)
		.start(getGame().getTweenManager());
	}

	@Override
	public boolean setup(int width, int height) {

		// If the base setup refuses, nothing here is built.
		if (!super.setup(width, height)) {
			return false;
		}

		// Applied to both overlay tables here, and refreshed again in layout.
		float topInset = getGame().getPlatform().getTopInset();

		rootTable = new Table();
		pager = new PagedScrollPane(getGame().getTweenManager());

		rootTable.setFillParent(true);
		pager.setFillParent(true);

		iconTable = new Table();
		iconTable.setFillParent(true);
		iconTable.padTop(topInset);

		labelTable = new Table();
		labelTable.setFillParent(true);
		labelTable.padTop(topInset);

		descriptionLabel = new Label("", getSkin(), "ss.descriptionLabel");
		descriptionLabel.setColor(1, 1, 1, 0);
		// Kept at the top of its cell, padded down by half its own height.
		labelTable.add(descriptionLabel).padTop(descriptionLabel.getHeight()/2.0f).expandY().center().top();

		Image background = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
		// Later children draw on top and get touches first, so the icons sit above the pager.
		rootTable.stack(
				background,
				pager,
				labelTable,
				iconTable
		).expand().fill();

		List<MenuButton> menuButtons = new ArrayList<>();
		// World charts get a page only on touch devices outside demo mode.
		if (getGame().getPlatform().getDeviceInfo().isTouchDevice() && !getGame().isDemoMode()) {
			menuButtons.add(new WorldChartsButton(getGame(), getStage()));
		}

		// Setup can run again. Without clearing, the page-to-button indices would shift.
		buttons.clear();

		// In demo mode the file button reads from the demo directory with both flags false.
		// Otherwise the one-argument constructor is used.
		SongFileButton fileImportButton
				= getGame().isDemoMode()
				? new SongFileButton(getGame(), BeatManiacGame.getDemoDirectory(), false, false)
				: new SongFileButton(getGame());

		Table table = new Table();
		ScalingButton selectFiles = new ScalingButton(getSkin(), "selectFileButton");
		selectFiles.addListener(new ActionClickListener(fileImportButton) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playSelectSound();
				// The license is checked on each click, not only at setup.
				if (getGame().getPlatform().getLoadPolicy().isAdFree()) {
					final BaseScreen next = getTarget().createScreen(getGame(), SongSourceScreen.this);
					next.setup(SongSourceScreen.this.width, SongSourceScreen.this.height);
					// With no song files, an info dialog comes first. Its result does not check
					// the answer, so OK, ENTER and ESCAPE all go on to the file screen.
					if (!getGame().getEngine().hasSongFiles()) {
						ScalingButton btnOk = new ScalingButton(getSkin(), "btnOk");

						Label messageLabel = new Label(
								"You need separate data\n(SM/DWI/SMZIP Files)\nto use this feature\n\n"
										+ "Click \"Download Songs\"\nto get new levels\nfree from internet.\n\n"
										+ "If you have any trouble\ncheck Help/FAQ section",
								getSkin(), "overlayLabel");
						messageLabel.setAlignment(Align.center);
						openDialog = new DialogExt("", getSkin(), "overlay") {
							protected void result(Object object) {
								openDialog = null;
								stopPulse();

								getGame().getPlatform().getAnalytics().onSelectFiles();

								transitionThen(new Thread() {
									@Override
									public void run() {
										getGame().setScreen(next);
									}
								});
							}
						};

						openDialog.button(btnOk, true).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
						openDialog.getContentTable().add(messageLabel);

						openDialog.show(getStage());
					} else {
						stopPulse();
						getGame().getPlatform().getAnalytics().onSelectFiles();
						transitionThen(new Thread() {
							@Override
							public void run() {
								getGame().setScreen(next);
							}
						});
					}
				} else {
					showTrialDialog("SM_SelectFile");
				}
			}
		});
		ScalingButton downloadButton = new ScalingButton(getSkin(), "downloadSongsButton");

		final MenuButton songpacks = new SongPacksButton(getGame(), getStage());
		downloadButton.addListener(new ActionClickListener(songpacks) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				// Downloading also checks the license on each click, and shows the trial dialog
				// when it fails.
				if (getGame().getPlatform().getLoadPolicy().isAdFree()) {
					final BaseScreen next = songpacks.createScreen(getGame(), SongSourceScreen.this);
					next.setup(SongSourceScreen.this.width, SongSourceScreen.this.height);
					ScalingButton btnOk = new ScalingButton(getSkin(), "btnOk");

					// Controller-only devices get the longer desktop text. Touch devices get
					// instructions about opening the downloaded file.
					Label messageLabel = new Label(
							!getGame().getPlatform().getDeviceInfo().isTouchDevice() ?
									"Downloading a song pack might take a while!\n\n"
											+ "After the download is finished BeatX will restart\n"
											+ "and unpack the songs to your game folder.\n\n"
											+ "You can download tons of song packs on\n" + "www.stepmaniaonline.net" :
									"After the smzip/zip is\n" + "downloaded tap the notification\n" + "or open the downloaded file\n" + "by BeatX\n\n"
											+ "Game will unpack the smzip\n" + "in to your game folder.",
							getSkin(),
							"overlayLabel");

					messageLabel.setAlignment(Align.center);
					openDialog = new DialogExt("", getSkin(), "overlay") {
						protected void result(Object object) {
							openDialog = null;
							// Only OK proceeds. ESCAPE just closes the dialog.
							if (true == (Boolean) object) {
								getGame().getPlatform().getAnalytics().onDownloadSongs();
								stopPulse();
								transitionThen(new Thread() {
									@Override
									public void run() {
										getGame().setScreen(next);
									}
								});
							}
						}
					};

					openDialog.button(btnOk, true).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
					openDialog.getContentTable().add(messageLabel);

					openDialog.show(getStage());
				} else {
					showTrialDialog("SM_Download");
				}
			}
		});

		// The lock overlays are pinned to the top-right corner using each button's preferred size.
		if (!getGame().getPlatform().getLoadPolicy().isAdFree()) {
			Actor lockIcon = new Image(getSkin(), "lockIcon");
			selectFiles.addActor(lockIcon);
			lockIcon.setPosition(selectFiles.getPrefWidth() - lockIcon.getWidth(), selectFiles.getPrefHeight() - lockIcon.getHeight());

			if (getGame().getPlatform().getLoadPolicy().isAdFree()) {
				lockIcon.setColor(1, 1, 1, 0.5f);
			}

			Actor lockIcon2 = new Image(getSkin(), "lockIcon");
			downloadButton.addActor(lockIcon2);
			lockIcon2.setPosition(downloadButton.getPrefWidth() - lockIcon2.getWidth(), downloadButton.getPrefHeight() - lockIcon2.getHeight());

			if (getGame().getPlatform().getLoadPolicy().isAdFree()) {
				lockIcon2.setColor(1, 1, 1, 0.5f);
			}
		}

		ScalingButton demoSongsButton = new ScalingButton(getSkin(), "demoSongsButton");
		demoSongsButton.addListener(new ActionClickListener(new DemoSongsButton(getGame(), getStage())) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playSelectSound();
				final BaseScreen next = getTarget().createScreen(getGame(), SongSourceScreen.this);
				next.setup(SongSourceScreen.this.width, SongSourceScreen.this.height);
				stopPulse();
				transitionThen(new Thread() {
					@Override
					public void run() {
						getGame().setScreen(next);
					}
				});
			}
		});

		// On controller-only devices there are two pages. Otherwise page 0 is the demo songs page
		// and page 1 holds download above select files. Its buttons entry is selectFiles, so
		// confirm on page 1 opens file selection.
		if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
			pager.addPage(selectFiles);
			buttons.add(selectFiles);
			pager.addPage(downloadButton);
			buttons.add(downloadButton);
		} else {
			table.add(downloadButton);
			table.row();
			table.add(selectFiles);
			Table demoTable = new Table();
			demoTable.add(demoSongsButton);
			pager.addPage(demoTable);
			// The page actor is demoTable, but the buttons entry is demoSongsButton itself, so
			// confirm clicks the button.
			buttons.add(demoSongsButton);
			pager.addPage(table);
			buttons.add(selectFiles);
		}

		// Extra menu pages follow the two fixed ones, so their indices start at 2.
		for (final MenuButton menuButton: menuButtons) {
			Button songButton = createSongButton(menuButton);

			// A disabled menu button still gets a page and a click listener. Only the lock overlay
			// marks it.
			if (!menuButton.getEnabled()) {
				Actor lockIcon = new Image(getSkin(), "lockIcon");
				songButton.addActor(lockIcon);
				lockIcon.setPosition(songButton.getPrefWidth() - lockIcon.getWidth(), songButton.getPrefHeight() - lockIcon.getHeight());
			}
			Table pageTable = new Table();
			pageTable.add(songButton);
			pager.addPage(pageTable);
			buttons.add(songButton);
		}

		// Does nothing in demo mode. Owners get the coming-soon page. Others are logged and sent
		// to the store.
		ClickListener comingSoonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (getGame().isDemoMode()) return;
				getGame().getAssetManager().playClickSound();
				if (getGame().getPlatform().getLoadPolicy().isAdFree()) {
					Gdx.net.openURI(getGame().getPlatform().getComingSoonUrl());
				} else {
					getGame().getPlatform().getAnalytics().logEvent("COMING_SOON", getGame().getEngine().getAdvancedSettings());
					Gdx.net.openURI(getGame().getPlatform().getStoreUrl());
				}
			}
		};

		// Always added last, so its page index equals buttons.size() - 1.
		Button comingSoonButton = new ScalingButton(getSkin(), "commingSoonButton");
		comingSoonButton.addListener(comingSoonListener);
		Table pageTable = new Table();
		pageTable.add(comingSoonButton);
		pager.addPage(pageTable);
		buttons.add(comingSoonButton);

		getStage().addActor(rootTable);

		// The screen length along the pager; height is used when the engine reports rotation.
		float dx = width;

		if (getGame().getEngine().isRotated()) {
			dx = height;
		}

		// A wider cell is used only when it fits. With a preferred width of 300, the cell becomes
		// 350 if dx exceeds 400.
		float cellWidth = demoSongsButton.getPrefWidth() * 7/6f;
		float requiredLength = demoSongsButton.getPrefWidth() * 8/6f;

		if (dx > requiredLength) {
			pager.setCellWidth(cellWidth);
		}

		// The page is stored so setup can restore it and arrow keys can step from it.
		pager.setSnapFinishListener(new PagedScrollPane.SnapFinishListener() {
			@Override
			public void snapFinished(int page, Actor actor) {
				// Fires a plain Event at the snapped page's actor, so listeners on that actor can
				// react.
				actor.fire(new Event());
				getGame().getEngine().setLastPage(page);
			}
		});

		// Validated before scrolling so page positions are known.
		pager.validateContent();
		pager.validate();

		// Opens on the page stored from an earlier visit, so the menu reopens where it was left.
		pager.scrollToPage(getGame().getEngine().getLastPage(), true);

		leaderboardsIcon = new Image(getSkin(), "leaderboardsIcon");
		leaderboardsIcon.setZIndex(Integer.MAX_VALUE);
		leaderboardsIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				getGame().getScoreStore().openLeaderboards(null);
			}
		});

		achievementsIcon = new Image(getSkin(), "achievementsIcon");
		achievementsIcon.setZIndex(Integer.MAX_VALUE);
		achievementsIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				getGame().getScoreStore().openAchievements();
			}
		});

		iconTable.align(Align.top);
		iconTable.add(achievementsIcon).align(Align.left).padLeft(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
		// An empty expanding actor pushes achievements to the left edge and leaderboards to the
		// right.
		iconTable.add(new Actor()).expandX().fillX();
		iconTable.add(leaderboardsIcon).align(Align.right).padRight(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());

		// A centered origin makes the pulse scale grow around the middle of the icon.
		leaderboardsIcon.setOrigin(leaderboardsIcon.getWidth()/2f,   leaderboardsIcon.getHeight()/2f);

		// The first pulse comes after 2 to 5 seconds.
		float delay = (float)(2 + Math.random()*3);

		pulse(delay);

		matIcon = new Image(getGame().getPlatformHelper().getInterfaceIcon());
		matIcon.setScaling(Scaling.none);
		// Placed by screen size rather than by table layout: one back-button width in from the
		// right edge and up from the bottom.
		matIcon.setPosition(Gdx.graphics.getWidth() - getGame().getPlatformHelper().getBackButtonWidth() - matIcon.getPrefWidth(), getGame().getPlatformHelper().getBackButtonWidth());
		matIcon.setZIndex(Integer.MAX_VALUE);

		// The listener is attached either way, but the icon is only on stage for touch devices
		// outside demo mode.
		if (getGame().getPlatform().getDeviceInfo().isTouchDevice() && !getGame().isDemoMode()) {
			getStage().addActor(matIcon);
		}

		matIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGame().getAssetManager().playClickSound();
				toggleDanceMat();
			}
		});

		updateMatIcon();

		addBackButton();

		// Only controller devices show a checked button. On touch devices the pager position alone
		// shows the choice.
		if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
			selectButton(getGame().getEngine().getLastPage());
		}

		iconTableY = iconTable.getY();
		matIconY = matIcon.getY();

		return true;
	}

	@Override
	public boolean handleAction(SettingsEngine.InputAction action) {

		// Throttled input is consumed here rather than passed to the base handler.
		if (!throttle()) {
			return true;
		}

		if (action == SettingsEngine.InputAction.LEFT) {

			getGame().getAssetManager().playClickSound();

			// Steps from the stored page, not the pager's state. At either end selectButton
			// ignores the index.
			int nextPage = getGame().getEngine().getLastPage() - 1;
			pager.scrollToPage(nextPage, false);
			selectButton(nextPage);
			return true;

		} else if (action == SettingsEngine.InputAction.RIGHT) {

			getGame().getAssetManager().playClickSound();

			int nextPage = getGame().getEngine().getLastPage() + 1;
			pager.scrollToPage(nextPage, false);
			selectButton(nextPage);
			return true;

		} else if (action == SettingsEngine.InputAction.UP || action == SettingsEngine.InputAction.Y_SETTINGS) {

			// Open leaderboards

			getGame().getAssetManager().playClickSound();

			// Opens leaderboards with a null argument, as the icon click does.
			getGame().getScoreStore().openLeaderboards(null);

			return true;

		} else if (action == SettingsEngine.InputAction.DOWN || action == SettingsEngine.InputAction.X_HELP) {

			// Open achievements

			getGame().getAssetManager().playClickSound();

			getGame().getScoreStore().openAchievements();

			return true;

		} else if (action == SettingsEngine.InputAction.CONFIRM) {

			getGame().getAssetManager().playClickSound();

			// An open dialog takes confirm before the current page does.
			if (openDialog != null) {

				openDialog.accept();
				// Cleared here as well as in result, so the next confirm reaches the current page.
				openDialog = null;

				return true;
			}

			int nextPage = getGame().getEngine().getLastPage();

			// The click handlers added in this class never read the event, so null is passed. If
			// the button has no ClickListener, the base handler runs.
			if (nextPage >= 0 && nextPage < buttons.size()) {
				boolean eventCalled = false;
				Button b = buttons.get(nextPage);
				// Every ClickListener on the button is called, so a button with several listeners
				// triggers each of them.
				for (EventListener l: b.getListeners()) {
					if (l instanceof ClickListener) {
						((ClickListener) l).clicked(null, 0, 0);
						eventCalled = true;
					}
				}

				if (eventCalled) return true;
			}
		}

		// LEFT, RIGHT, UP and DOWN never reach this line. Other actions, and confirm on a button
		// without a ClickListener, go to the base handler.
		return super.handleAction(action);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		updateMatIcon();
		getGame().getPlatform().getAnalytics().onResize();
		// Also clears busy and replays the enter animation after any interrupted transition.
		restoreLayout();
	}
}
