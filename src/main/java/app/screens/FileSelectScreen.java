/*
 * Lets the player browse external storage, entering folders and picking chart files to play.
 * loadDirectory rebuilds the whole list: it scans one directory, turns song files into SongEntry
 * objects, sorts folders and charts, and rebuilds the shared buttons list in display order.
 * selectedIndex points into that list; handleAction and selectButton move the highlight, and
 * CONFIRM fires the highlighted button's click listeners. A folder click reloads the list, while a
 * chart click first plays animateOut and then opens a preview screen or the entry itself.
 * cycleDifficulty switches the ArrowMode and reloads, because which files get listed depends on
 * that mode.
 */
package app.screens;

import static app.chart2.ArrowMode.DOUBLE_8L;
import static app.chart2.ArrowMode.SINGLE_4L;
import static app.chart2.ArrowMode.SPLITSCREEN_2x4L;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import app.chart2.ArrowMode;
import app.songlist.entry.CustomSong;
import app.songlist.entry.DwiQueuedSong;
import app.songlist.entry.DwiSong;
import app.songlist.entry.SongEntry;
import app.songlist.entry.StepFileEntry;
import app.songlist.entry.UrlShortcutEntry;
import app.songlist.entry.ZipFileEntry;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

public class FileSelectScreen extends StageScreen {
    private Label pathLabel, messageLabel, difficultyLabel;
	private Table listTable, entryTable, rootTable, difficultyButtonTable;
	private ImageTextButton parentButton;
    private ScrollPane scrollPane;
    /**
     * X position of the difficulty panel, saved at the end of setup. animateOut slides the panel
     * right by its own width, and animateIn puts it back here.
     */
    private float panelX;
	/**
	 * initialFolder replaces a null directory in loadDirectory. currentFolder keeps the argument
	 * loadDirectory last received, possibly null, and refresh reloads from it.
	 */
	private FileHandle initialFolder, currentFolder;
	/**
	 * Cleared and refilled by every loadDirectory call. Each chart's button sits in buttons after
	 * the navigation and folder buttons, in the same sorted order.
	 */
	private ArrayList<FileHandle> folders = new ArrayList<>();
    private ArrayList<SongEntry> charts = new ArrayList<>();
    private Table difficultyPanel;
    /**
     * rememberPath controls whether explicitly opened folders are stored through setLastFolder.
     * showParentButton controls the path label and the ".." and "[Parent folder]" buttons.
     */
    private boolean rememberPath = true, showParentButton = true;

    public FileSelectScreen(BeatManiacGame game, BaseScreen parentScreen) {
        super(game, parentScreen);
        setTopBannerEnabled(true);

		// Demo mode keeps the saved path untouched and hides navigation out of the current tree.
		if (game.isDemoMode()) {
			rememberPath = false;
			showParentButton = false;
		}
    }
    /**
     * Sets a fixed start folder and the two navigation flags directly, without looking at demo
     * mode.
     */
    public FileSelectScreen(BeatManiacGame game, BaseScreen parentScreen, FileHandle initialFolder, boolean rememberPath, boolean showParentButton) {
        super(game, parentScreen);
        setTopBannerEnabled(true);
        this.initialFolder = initialFolder;
        this.rememberPath = rememberPath;
        this.showParentButton = showParentButton;
    }
	/**
	 * Every selectable button in order: ".." first, then "[Parent folder]" when present, then
	 * folders, then charts. ".." gets index 0 even though it is drawn to the right of "[Parent
	 * folder]".
	 */
	private ArrayList<Button> buttons = new ArrayList<>();
    /**
     * Order that cycleDifficulty steps through. Index 0 (SINGLE_4L) is the starting mode, and
     * resize in demo mode forces index 1 (SPLITSCREEN_2x4L).
     */
    private ArrowMode[] difficulties = new ArrowMode[] { SINGLE_4L, SPLITSCREEN_2x4L, DOUBLE_8L };
    private int savedDifficultyIndex = 1, difficultyIndex = 0;
    private ArrowMode difficulty = difficulties[difficultyIndex];
	/**
	 * Stays null until the first input or auto-select highlights a button.
	 */
	private Integer selectedIndex = null;
	/**
	 * animating blocks animateIn from starting again while a fade-in is running. animateOut
	 * returns at once when panelHidden is true.
	 */
	private boolean animating = false, panelHidden = false;
	
	/**
	 * Fades buttons in one after another, skipping any that lie outside the extended view area.
	 */
	private void animateIn() {
        if (animating)
            return;

        animating = true;
        panelHidden = false;

        // Hide the difficulty panel and put it back in place before fading it in
        difficultyPanel.setColor(1f, 1f, 1f, 0f);
        // Undoes the slide that animateOut may have applied to the panel.
        difficultyPanel.setX(panelX);

        // Nothing to animate
        if (buttons.size() == 0) {
            animating = false;
            difficultyPanel.addAction(sequence(delay(0.5f), alpha(1.0f, 0.2f)));
            return;
        }

        int animationCount = 0;
        for (int i = 0; i < buttons.size(); i++)
            if (!isOffscreen(buttons.get(i)))
                animationCount++;

        // Splits 0.15 s of stagger across the visible buttons. For example, 10 buttons give 0.015
        // s each and 3 buttons give 0.05, which is clamped to 0.035. With no visible buttons the
        // float division gives Infinity, which is then clamped to 0.035.
        float speed = 0.15f / animationCount;
        if (speed < 0.015f)
            speed = 0.03f;
        else if (speed > 0.035)
            speed = 0.035f;

        int buttonIndex = 0;
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            if (isOffscreen(button))
                continue;

            DelayAction delay = new DelayAction();
            // Button k starts fading at k*speed + 0.10 s and takes 0.10 s to reach full alpha.
            delay.setDuration(buttonIndex * speed + 0.10f);

            AlphaAction alpha = new AlphaAction();
            alpha.setAlpha(1.0f);
            alpha.setReverse(false);
            alpha.setDuration(0.10f);

            button.setColor(1f, 1f, 1f, 0f);
            button.addAction(sequence(delay, alpha));
            buttonIndex++;
        }

        // Trigger state reset after all animations should be complete
        Thread animationCompleteThread = new Thread() {
            @Override
            public void run() {
                animating = false;
            }
        };
        getStage().addAction(delay(buttonIndex * speed + 0.10f, run(animationCompleteThread)));

        // Label
        AlphaAction labelAlpha = new AlphaAction();
        labelAlpha.setAlpha(1.0f);
        labelAlpha.setDuration(0.25f);

        pathLabel.setColor(1f, 1f, 1f, 1f);
        pathLabel.addAction(labelAlpha);

        messageLabel.setColor(1f, 1f, 1f, 1f);
        pathLabel.addAction(labelAlpha);

        // Difficulty panel
        difficultyPanel.clearActions();
        difficultyPanel.addAction(sequence(delay(0.5f), alpha(1.0f, 0.2f)));
	}
	/**
	 * Fades buttons out one after another, slides the difficulty panel away, and runs next once
	 * the fades are done.
	 */
	private void animateOut(Runnable next) {
        if (panelHidden)
            return;

        if (buttons.size() == 0) {
            // With nothing to fade, next runs at once: there is no delay and the panel does not
            // slide.
            next.run();
            return;
        }

	    // Animate buttons
        int animationCount = buttons.size();
        float visibleHeight = getGame().getViewportHeight() * 1.40f;
        // Caps the count at how many rows of the first button's height fit in 1.4 viewport
        // heights. For example, an 800-pixel viewport with 80-pixel buttons gives 1120 / 80 = 14.
        animationCount = Math.min(animationCount, (int) (visibleHeight / buttons.get(0).getHeight()));

        float speed = 0.15f / animationCount;
        if (speed < 0.015)
            speed = 0.015f;
        else if (speed > 0.035)
            speed = 0.035f;

        int buttonIndex = 0;
        // Stops after animationCount on-screen buttons, so lists far longer than the screen do not
        // stretch the timing.
        for (int i = 0; i < buttons.size() && buttonIndex < animationCount; i++) {
            Button button = buttons.get(i);
            if (isOffscreen(button))
                continue;

            DelayAction delay = new DelayAction();
            delay.setDuration(buttonIndex * speed);

            AlphaAction alpha = new AlphaAction();
            alpha.setAlpha(0.0f);
            alpha.setDuration(0.10f);

            button.addAction(sequence(delay, alpha));
            buttonIndex++;
        }

        // Actually trigger the transition
        RunnableAction transition = new RunnableAction();
        transition.setRunnable(next);

        DelayAction delay = new DelayAction();
        // Waits one stagger step beyond the counted buttons plus the 0.10 s fade. For example, 14
        // buttons at 0.015 s give 15 * 0.015 + 0.11 = 0.335 s.
        delay.setDuration((animationCount + 1) * speed + 0.11f);
        getStage().addAction(sequence(delay, transition));

        // Fadeout the label
		AlphaAction labelAlpha = new AlphaAction();
		labelAlpha.setAlpha(0.0f);
		labelAlpha.setDuration(0.20f);

		pathLabel.setColor(1f, 1f, 1f, 1f);
		pathLabel.addAction(labelAlpha);

        // Move the difficulty panel
        MoveToAction difficultyMove = new MoveToAction();
        difficultyMove.setDuration(0.3f);
        // Moves the panel right by its own width, which takes it off the screen's right edge; the
        // exp10 curve makes the motion ease in and out.
        difficultyMove.setX(panelX + difficultyPanel.getWidth());
        difficultyMove.setInterpolation(Interpolation.exp10);
        difficultyPanel.addAction(sequence(delay(0.30f), difficultyMove));
	}

	@Override
	public boolean handleAction(SettingsEngine.InputAction action) {
		// Inputs arriving too quickly are swallowed and reported as handled.
		if (!throttle())
			return true;
		
		// The first non-BACK input with nothing highlighted only highlights button 0 and is
		// consumed, so that input does not also move or confirm.
		if (selectedIndex == null && action != SettingsEngine.InputAction.BACK && buttons.size() > 0) {
			getGame().getAssetManager().playClickSound();
			selectedIndex = 0;
			selectButton(0, false);
			return true;
		}
		// With no entry to select, only the difficulty toggle and BACK act.
		if (selectedIndex == null && action != SettingsEngine.InputAction.X_HELP)
			return super.handleAction(action);

		if (action == SettingsEngine.InputAction.X_HELP) {
			getGame().getAssetManager().playClickSound();
			cycleDifficulty();
			return true;
		}
			else if (action == SettingsEngine.InputAction.UP) {
			getGame().getAssetManager().playClickSound();
			// UP and DOWN wrap around the ends of the list. LEFT and RIGHT jump five entries and
			// stop at the ends: with 12 buttons, RIGHT from index 9 lands on 11.
			selectButton(selectedIndex - 1, true);
			return true;
		}
			else if (action == SettingsEngine.InputAction.DOWN) {
			getGame().getAssetManager().playClickSound();
			selectButton(selectedIndex + 1, true);
			return true;
		}
			else if (action == SettingsEngine.InputAction.RIGHT) {
			getGame().getAssetManager().playClickSound();
			selectButton(selectedIndex + 5, false);
			return true;
		} 
			else if (action == SettingsEngine.InputAction.LEFT) {
			getGame().getAssetManager().playClickSound();
			selectButton(selectedIndex - 5, false);
			return true;
		} 
			else if (action == SettingsEngine.InputAction.CONFIRM && selectedIndex >= 0 && selectedIndex < buttons.size()) {
		    Button button = buttons.get(selectedIndex);
			// Removes the highlight before triggering, so the button does not stay marked after
			// the click.
			markButton(button, false);

			Array<EventListener> listeners = button.getListeners();
			boolean success = false;
			for (Iterator<EventListener> i = listeners.iterator(); i.hasNext(); ) {
				EventListener listener = i.next();
				if (listener instanceof ClickListener) {
					((ClickListener) listener).clicked(null, 0, 0);
					success = true;
				}
			}
			if (success)
			    return true;
		}
		
		return super.handleAction(action);
	}

    @Override
    public void layout() {
        super.layout();
        // Applies the platform top inset again on every layout, because setup only applied the
        // value current at that time.
        listTable.padTop(getGame().getPlatform().getTopInset());
        listTable.invalidate();
    }

    /**
     * Builds a left-aligned icon-and-text button. The left padding is one back-button width and
     * the other sides half of it. The label starts empty so fitButtonText can shorten the text to
     * fit.
     */
    private ImageTextButton createButton(String text, String style) {
	    ImageTextButton button = new ImageTextButton("", getSkin(), style);
        button.align(Align.left);
        button.getImage().setScaling(Scaling.none);

        int size = getGame().getPlatformHelper().getBackButtonWidth();
        float pad = size / 2f;
        button.pad(pad, size, pad, pad);

        button.getLabel().setAlignment(Align.left);
        button.getImage().setAlign(Align.left);

        fitButtonText(button, text);
        return button;
    }

    /**
     * Highlights the button at index after clearing every other mark. Out-of-range indexes wrap
     * when wrap is true and clamp otherwise: with 6 buttons, -1 becomes 5 or 0, and 6 becomes 0 or
     * 5. It then scrolls the button into view and stores the index.
     */
    private void selectButton(int index, boolean wrap) {
	    if (buttons.size() == 0)
	        return;

        for (int i = 0; i < buttons.size(); i++)
            markButton(buttons.get(i), false);
	    
	    if (index < 0) {
	        if (wrap)
	            index = buttons.size() - 1;
	        else
	            index = 0;
        }
	    
	    if (index > buttons.size() - 1) {
	        if (wrap)
	            index = 0;
	        else
	            index = buttons.size() - 1;
        }
	    
	    Button button = buttons.get(index);
        // Clearing the mark before setting it makes sure the selection is applied again even if
        // this button was already marked.
        markButton(button, false);
	    markButton(button, true);
	    scrollPane.scrollTo(button.getX(), button.getY(), button.getWidth(), button.getHeight());
	    selectedIndex = index;
    }

    /**
     * Opens folder in this screen and highlights the first entry of the new list.
     */
    public class FolderClickListener extends ClickListener {
		protected FileHandle folder;

		public FolderClickListener(FileHandle folder) {
			this.folder = folder;
		}
		
		@Override
		public void clicked(InputEvent event, float x, float y) {
			getGame().getAssetManager().playClickSound();
			loadDirectory(folder);
			selectButton(0, false);
		}
	}
    
    public class ChartClickListener extends ClickListener {
        private SongEntry chart;
        /**
         * buttons.size() at the moment the button is created, which equals this button's position
         * in buttons.
         */
        private int index;
    	public ChartClickListener(SongEntry chart, int index) {
            this.chart = chart;
            this.index = index;
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
		    getGame().getAssetManager().playSelectSound();
		    // Highlights the clicked entry before the fade-out, so touch clicks and confirmed
		    // selections look the same.
		    selectButton(index, false);

            Thread animationCompleteThread = new Thread() {
                @Override
                public void run() {
                    // Step files and DWI songs open the preview with the whole current list and
                    // this entry's position, found by identity. Other entries open themselves.
                    if (chart instanceof DwiSong || chart instanceof StepFileEntry) {
                        for (int i = 0; i < charts.size(); i++) {
                            if (charts.get(i) == chart) {
                                getGame().setScreen(new SongPreviewScreen(getGame(), FileSelectScreen.this, charts.toArray(new SongEntry[charts.size()]), i));
                            }
                        }
                    }
                    else {
                        chart.open(FileSelectScreen.this, getStage(), true);
                    }
                }
            };
            animateOut(animationCompleteThread);
		}
	}
	
	/**
	 * Builds the stage once per screen and returns false if the base setup fails. Everything else
	 * assumes these widgets already exist.
	 */
	@Override
	public boolean setup(int width, int height) {
	    if (!super.setup(width, height))
	        return false;
	    
	    Image bg;
	    entryTable = new Table();
        rootTable = new Table();
        pathLabel = new Label("", getSkin());
        messageLabel = new Label("", getSkin());
        listTable = new Table();
        listTable.padTop(getGame().getPlatform().getTopInset());
        listTable.setFillParent(true);
        rootTable.setFillParent(true);
        getStage().addActor(rootTable);

        // Background, list and difficulty panel are stacked in this order, so the panel draws over
        // the list and the list over the background.
        bg = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));

        scrollPane = new ScrollPane(entryTable);
        scrollPane.setScrollingDisabled(true, false);
	    if (showParentButton) {
	        listTable.add(pathLabel).expandX().fillX().pad(8f, 13f, 2f, 13f);
            listTable.row();
            listTable.add(scrollPane).expand().fill().pad(0f, 2f, 8f, 0f);
        }
        else {
            listTable.add(scrollPane).expand().fill().pad(4f, 2f, 8f, 0f);
        }

        difficultyLabel = new Label(difficulties[difficultyIndex].getDisplayName(), getSkin(), "difficulty");
        // Gives the listed glyphs fixed widths so the label keeps its size when the mode name
        // changes.
        difficultyLabel.getStyle().font.setFixedWidthGlyphs("x12345abcdijk");

        difficultyButtonTable = new Table();
        difficultyButtonTable.setBackground(getSkin().getDrawable("btnTransparentRight"));
        difficultyButtonTable.add(difficultyLabel).expand().fill();
        difficultyButtonTable.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                cycleDifficulty();
            }
        });

        difficultyPanel = new Table();
        // Anchors the mode toggle in the bottom-right corner, raised by one back-button width.
        difficultyPanel.add(difficultyButtonTable).expand().padBottom(getGame().getPlatformHelper().getBackButtonWidth()).align(Align.bottomRight);
        difficultyPanel.setFillParent(true);

        rootTable.stack(bg, listTable, difficultyPanel).expand().fill();
		
		entryTable.pad(10f).defaults().expandX().space(4f);
	    // Null loads initialFolder, or the songs path, or the external root.
	    loadDirectory(null);

	    if (getGame().hasInput())
	        selectButton(0, false);

        addBackButton();
        // Read after the first load so the slide animations have a fixed position to return to.
        panelX = difficultyPanel.getX();
	    return true;
	}

    @Override
    public void render(float delta) {
        // Clears only the color buffer, then advances and draws the stage each frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        getStage().act(delta);
        getStage().draw();
    }

	/**
	 * Steps to the next mode and wraps after DOUBLE_8L back to SINGLE_4L.
	 */
	protected void cycleDifficulty() {
		difficultyIndex++;
		if (difficultyIndex >= difficulties.length)
			difficultyIndex = 0;
		
		difficulty = difficulties[difficultyIndex];
        difficultyLabel.setText(difficulty.getDisplayName());

		// Split or more-than-4-lane modes use the game skin that fits eight notes across.
		if (difficulty.isSplit() || difficulty.getLanesPerPlayer() > 4)
            getGame().getPlatformHelper().applySkin(true, true);
		else
            getGame().getPlatformHelper().applySkin(false, true);

		// Reloads the current folder, because which files are listed and how they are built depend
		// on the mode.
		refresh();
	}

    private void refresh() {
        loadDirectory(currentFolder);
    }

	public ArrayList<SongEntry> getCharts() {
        return charts;
    }

    /**
     * Must run on the UI thread after the stage exists. It initializes the screen itself if needed
     * and discards all previous entries and buttons.
     */
    public void loadDirectory(FileHandle directory) {
	    if (!isInitialized())
	        setupFromWindow();

	    // Stored before the null fallback, so a refresh re-resolves the default folder each time.
	    currentFolder = directory;
		entryTable.clear();
		buttons.clear();

		if (directory == null) {
		    if (initialFolder != null)
                directory = initialFolder;
            else {
                // Falls back to the configured songs path, and if that does not exist, to the root
                // of external storage.
                directory = Gdx.files.getFileHandle(getGame().getEngine().getSongsPath(), Files.FileType.External);
                if (!directory.exists())
                    directory = Gdx.files.getFileHandle("", Files.FileType.External);
            }
        }
		else if (rememberPath) {
            getGame().getEngine().setLastFolder(directory.path());
        }

		this.folders.clear();
        this.charts.clear();

		for (FileHandle file : directory.list()) {
			boolean isPack = false;
			if (file.isDirectory()) {
				FileHandle[] files = file.list();
			    FileHandle smFile = null, dwiFile = null;
			    boolean hasCharts = false;
			    // A subfolder with no nested folders, at most one .sm and at most one .dwi counts
			    // as a single song. Any nested folder, or a second .sm or .dwi, makes it a plain
			    // folder entry instead.
			    for (FileHandle chartFile : files) {
			        // A subfolder makes this a plain folder
			        if (chartFile.isDirectory()) {
			            hasCharts = true;
			            break;
			        }
			        
			        String ext = chartFile.extension();
			        if ("sm".equalsIgnoreCase(ext)) {
			            if (smFile == null)
			                smFile = chartFile;
			            else {
			                hasCharts = true;
			                break;
                        }
                    }
			        else if ("dwi".equalsIgnoreCase(ext)) {
			            if (dwiFile == null)
			                dwiFile = chartFile;
			            else {
			                hasCharts = true;
			                break;
                        }
                    }
                }
			    
			    if (!hasCharts) {
			        // For a single-song subfolder the .sm wins over the .dwi and stands in for the
			        // folder. For example, a folder holding a.sm and a.dwi is listed as the a.sm
			        // chart.
			        if (smFile != null) {
			            file = smFile;
			            // Such song folders are built as packs only in the 4-lane modes. In
			            // DOUBLE_8L a folder whose only chart is a .dwi ends up listed as nothing,
			            // because .dwi files are skipped in that mode below.
			            isPack = (difficulty == SINGLE_4L || difficulty == SPLITSCREEN_2x4L);
                    }
                    else if (dwiFile != null) {
			            file = dwiFile;
                        isPack = (difficulty == SINGLE_4L || difficulty == SPLITSCREEN_2x4L);
                    }
                    else {
                        folders.add(file);
                        continue;
                    }
                }
                else {
			        folders.add(file);
			        continue;
                }
            }

            // Process chart files
            if (file != null && !file.isDirectory()) {
                String ext = file.extension();
                if ("sm".equalsIgnoreCase(ext) || "th".equalsIgnoreCase(ext)) {
                    try {
                        // .sm and .th files become CustomSong entries built for the current mode.
                        // Outside pack mode, a file with no charts is left out. Any exception is
                        // logged and only that file is skipped.
                        StepFileEntry entry = new CustomSong(getGame(), file, isPack, difficulty);
                        if (!isPack && !entry.hasCharts())
                            continue;

                        charts.add(entry);
                    }
                    catch (Exception ex) {
                        Gdx.app.error("BeatManiac", ex.toString());
                    }
                }
                else if ("dwi".equalsIgnoreCase(ext) && (difficulty == SINGLE_4L || difficulty == SPLITSCREEN_2x4L)) {
                    try {
                        DwiSong entry = new DwiQueuedSong(getGame(), file, isPack, difficulty);
                        if (isPack || entry.getCourses().size() > 0)
                            charts.add(entry);
                    }
                    catch (Exception ex) {
                        Gdx.app.error("BeatManiac", ex.toString());
                    }
                }
                else if ("url".equalsIgnoreCase(ext)) {
                    try {
                        charts.add(new UrlShortcutEntry(getGame(), file));
                    }
                    catch (Exception ex) {
                        Gdx.app.error("BeatManiac", ex.toString());
                    }
                }
                else if ("smzip".equalsIgnoreCase(ext) || "zip".equalsIgnoreCase(ext)) {
                    try {
                        charts.add(new ZipFileEntry(getGame(), file));
                    }
                    catch (Exception ex) {
                        Gdx.app.error("BeatManiac", ex.toString());
                    }
                }

            }
		}
		
		// Folders sort by lowercased name. Charts sort by lowercased name followed by artist, so
		// songs with the same title fall back to artist order.
		Collections.sort(folders, new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle a, FileHandle b) {
                return a.name().toLowerCase().compareTo(b.name().toLowerCase());
            }
        });
		
		Collections.sort(charts, new Comparator<SongEntry>() {
			@Override
			public int compare(SongEntry a, SongEntry b) {
				return (a.getName() + a.getArtist()).toLowerCase().compareTo((b.getName() + b.getArtist()).toLowerCase());
			}
		});

		String folderPath = directory.path();
        // The trailing slash marks the label as a folder path before it is shortened to fit.
        fitLabelText(pathLabel, folderPath + "/");

		if (showParentButton) {
            pathLabel.setVisible(true);

            parentButton = createButton("..", "flat");
            // ".." always jumps to the external storage root, whatever the current depth.
            parentButton.addListener(new FolderClickListener(Gdx.files.getFileHandle("", Files.FileType.External)));
            buttons.add(parentButton);

            Table buttonRow = new Table();
            // An empty path means the root is shown. In that case only ".." appears, relabelled
            // "/..", and it fills the row.
            if (folderPath.length() > 0) {
                Button basePath = createButton("[Parent folder]", "parentFolderButton");
                basePath.addListener(new FolderClickListener(directory.parent()));

                buttonRow.add(basePath).align(Align.left).expandX().fillX();
                buttons.add(basePath);
                buttonRow.add(parentButton).align(Align.left);
            } else {
                parentButton.setText("/..");
                buttonRow.add(parentButton).align(Align.left).expandX().fillX();
            }
            entryTable.add(buttonRow).align(Align.left).expandX().fillX();
        }

        entryTable.align(Align.top);
		for (FileHandle folder : folders) {
			entryTable.row();
			
			String name = folder.name();
            if (name != null) {
                Button button = createButton(name, "smFolderButton");
                button.addListener(new FolderClickListener(folder));
                entryTable.add(button).align(Align.left).expandX().fillX();
                buttons.add(button);
            }
		}
		
		for (SongEntry song : charts) {
			entryTable.row();
            // Each entry builds its own button sized to the viewport width. Its index is taken
            // before the add, so it matches the button's position in buttons.
            Button button = song.createButton(getGame().getViewportWidth());
            button.addListener(new ChartClickListener(song, buttons.size()));
			entryTable.add(button).align(Align.left).expandX().fillX();
			buttons.add(button);
		}
		
		if (folders.size() == 0 && charts.size() == 0) {
		    // At the root, the empty-list message also tells the player where to put song files.
		    if (folderPath.length() > 0)
		        messageLabel.setText("\n\nNo .sm/.dwi/.smzip files  found!");
		    else
		        messageLabel.setText("\n\nNo .sm/.dwi/.smzip files  found!\n\nVisit the download section\nand unzip the files to\nyour home folder!");
			
			messageLabel.setAlignment(Align.center);

            entryTable.row();
			entryTable.add(messageLabel).expandX().fillX().pad(8f, 13f, 2f, 13f);
		}
		
		// With auto-select on, this highlights the first button whenever the new list has any
		// buttons. With an empty list selectButton returns without doing anything.
		if (selectedIndex == null || buttons.size() > 0)
            if (getGame().getPlatform().getSettings().isAutoSelect())
		        selectButton(0, false);
	}
	
	@Override
	protected void goBack() {
		// Starts the menu music before the fade, then returns to the parent screen once animateOut
		// has finished.
		getGame().getAssetManager().playMusic(true, false);
		getGame().getAssetManager().playClickSound();

        Thread animationCompleteThread = new Thread() {
            @Override
            public void run() {
                getGame().setScreen(getParentScreen());
            }
        };
        animateOut(animationCompleteThread);
	}
	
	@Override
	public void resize(int width, int height) {
        super.resize(width, height);

        // In demo mode, every resize sets the mode to savedDifficultyIndex.
        if (getGame().isDemoMode()) {
            difficultyIndex = savedDifficultyIndex;
            difficulty = difficulties[difficultyIndex];
        }

        // Reapplies the highlight, because the buttons may have been laid out again.
        if (selectedIndex != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button entry = buttons.get(i);
                if (i != selectedIndex)
                    markButton(entry, false);
                else
                    markButton(entry, true);
            }
        }

	    // Every resize replays the entrance animation.
	    animateIn();
	}

	Rectangle buttonBounds = new Rectangle(), viewBounds = new Rectangle();
	/**
	 * Adds up the positions of all ancestors to get the button's position in root coordinates. It
	 * counts as offscreen when it misses a rectangle one viewport wide and 1.4 viewport heights
	 * tall, starting at the origin. The two Rectangle fields are reused on every call.
	 */
	private boolean isOffscreen(Button entry) {
        float offsetX = entry.getX(), offsetY = entry.getY();
        Actor parent = entry.getParent();
        while (parent != null) {
            offsetX += parent.getX();
            offsetY += parent.getY();
            parent = parent.getParent();
        }
        buttonBounds.set(offsetX, offsetY, entry.getWidth(), entry.getHeight());
        viewBounds.set(0, 0, getGame().getViewportWidth(), getGame().getViewportHeight() * 1.4f);
        return !viewBounds.overlaps(buttonBounds);
    }

    /**
     * TextButtonExt buttons show selection through their own mark method; other buttons use the
     * checked state.
     */
    static void markButton(Button button, boolean select) {
        if (button instanceof TextButtonExt)
            ((TextButtonExt) button).mark(select);
        else
            button.setChecked(select);
    }

    /**
     * Shortens text that is too wide for the viewport width minus four back-button widths minus 5.
     * Each attempt keeps the first length-5 characters, adds "...", and keeps the last 2
     * characters, lowering length until the result fits. For "ABCDEFGHIJ" the first try is
     * "ABCDE...IJ".
     */
    private void fitButtonText(ImageTextButton button, String text) {
        if (text == null)
            return;

        GlyphLayout layout = new GlyphLayout();
        layout.setText(button.getStyle().font, text);

        final int padding = getGame().getPlatformHelper().getBackButtonWidth() * 4 + 5;
        if (layout.width >= getGame().getViewportWidth() - padding) {
            int length = text.length();

            while (length - 5 >= 0) {
                String abbText = text.substring(0, length - 5) + "..." + text.substring(text.length() - 2);
                GlyphLayout layoutTest = new GlyphLayout();
                layoutTest.setText(button.getStyle().font, abbText);

                if (layoutTest.width < getGame().getViewportWidth() - padding) {
                    text = abbText;
                    break;
                }

                length--;
            }

            // If even "..." plus the last two characters is too wide, length has dropped to 4 and
            // the first four characters are used. Text shorter than five characters is left as it
            // is.
            if (length - 5 < 0)
                text = text.substring(0, length);
        }

        button.setText(text);
    }

    /**
     * Same shortening as fitButtonText, but measured against the inherited width value minus four
     * back-button widths, without the extra 5.
     */
    private void fitLabelText(Label button, String text) {
        if (text == null)
            return;

        GlyphLayout layout = new GlyphLayout();
        layout.setText(button.getStyle().font, text);

        final int padding = getGame().getPlatformHelper().getBackButtonWidth() * 4;
        if (layout.width >= width - padding) {
            int length = text.length();

            while (length - 5 >= 0) {
                String abbText = text.substring(0, length - 5) + "..." + text.substring(text.length() - 2);
                GlyphLayout layoutTest = new GlyphLayout();
                layoutTest.setText(button.getStyle().font, abbText);

                if (layoutTest.width < width - padding) {
                    text = abbText;
                    break;
                }

                length--;
            }

            if (length - 5 < 0)
                text = text.substring(0, length);
        }

        button.setText(text);
    }
}
