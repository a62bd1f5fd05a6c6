/*
 * Top-level libGDX game that owns the shared services screens use: the host platform, score store,
 * song library, settings engine, tween manager, asset helpers, vibrator and optional video player,
 * all reached through getters. The constructor only stores the host, score store and song library;
 * create builds the rest in a fixed order, so the other getters return null until create has run.
 * Controller events go through one listener that maps up to two controllers to player slots and
 * passes raw buttons, mapped keys and actions to the current screen. setScreen admits only
 * BaseScreen instances, and render lets such a screen adjust the frame delta first. Banner and
 * full-screen callbacks from the host relayout the current screen or back out of it.
 */
package app.assets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.beatmap.GameHost;
import app.beatmap.DeviceInfo;
import app.beatmap.SongLibrary;
import audio.AudioManager;
import app.media.GameAssets;
import app.score.ScoreStore;
import app.screens.BaseScreen;
import app.screens.MainMenuScreen;
import app.screens.SongPreviewScreen;
import app.screens.SongSourceScreen;
import app.screens.StageScreen;
import app.tween.ActorAccessor;
import app.tween.ColorAccessor;
import app.tween.FloatHolder;
import app.tween.FloatHolderAccessor;
import app.tween.SpriteAccessor;
import app.tween.TableAccessor;
import app.video.VideoController;
import app.video.VideoFactory;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

public class BeatManiacGame extends Game implements GameHost.Callback {

    /**
     * Set to true in create when the host reports the PC platform; nothing in this class sets it
     * back to false.
     */
    public static boolean pcPlatform;
    /**
     * Cached handle from getDemoDirectory; it stays null while the folder is missing, so each call
     * checks again.
     */
    private static FileHandle demoDir;
    /**
     * Cached handle from getSongsDirectory; it stays null while external storage is unavailable,
     * so the next call tries again.
     */
    private static FileHandle songsDir;
    private SettingsEngine engine;
    private GameHost platform;
    private ScoreStore scoreStore;
    private GameAssets assetManager;
    private SongLibrary preferences;
    private TweenManager tweenManager;
    private MainMenuScreen mainMenu;
    private SongSourceScreen songSourceScreen;
    private ControllerListener controllerListener;
    /**
     * Set in create when a Demo folder exists in external storage; read through isDemoMode.
     */
    boolean demoMode = false;

    /**
     * Null until isSquareScreen first computes it; after that the cached answer is returned.
     */
    private Boolean squareCache = null;

    /**
     * Set by markInput, which the controller axis handler calls, and read by hasInput; this class
     * never clears it.
     */
    private boolean inputReceived = false;
    /**
     * Null until a viewport getter first runs; resetHalfSize is the only writer here and it sets
     * FALSE, so both getters return the full screen size.
     */
    private Boolean halfSize;
    private GameAssetManager platformHelper;
    private StartupCallback startupCallback;
    private VideoController videoPlayer;
    private final Vibrator vibrator = new Vibrator();

    private void resetHalfSize() {
        this.halfSize = Boolean.FALSE;
    }

    /**
     * Only the three host-supplied collaborators are stored here; the settings engine, tween
     * manager, asset helpers and video player are created in create.
     */
    public BeatManiacGame(GameHost platform, ScoreStore scoreStore, SongLibrary preferences) {
        this.platform = platform;
        this.scoreStore = scoreStore;
        this.preferences = preferences;
    }

    /**
     * Creates the background, sounds/announcers, infos and Songs folders in external storage when
     * they are missing. It does nothing when external storage is unavailable, and any exception is
     * swallowed so game start continues without the folders.
     */
    public static void createExternalDirectories() {
        FileHandle bgdir;
        FileHandle songsdir;
        try {
            if (Gdx.files.isExternalStorageAvailable()) {
                bgdir = Gdx.files.external("background");
                if (bgdir != null && !bgdir.exists()) {
                    bgdir.mkdirs();
                }
                bgdir = Gdx.files.external("sounds/announcers");
                if (bgdir != null && !bgdir.exists()) {
                    bgdir.mkdirs();
                }
                bgdir = Gdx.files.external("infos");
                if (bgdir != null && !bgdir.exists()) {
                    bgdir.mkdirs();
                }
                songsdir = Gdx.files.external("Songs");
                if (songsdir != null && !songsdir.exists()) {
                    songsdir.mkdirs();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gets the demo directory, or null if it does not exist.
     */
    public static FileHandle getDemoDirectory() {
        // The lookup runs only while the cached handle is null; a missing folder resets it to
        // null, so a folder created later is found on a later call.
        if (demoDir == null) {
            if (Gdx.files.isExternalStorageAvailable()) {
                try {
                    demoDir = Gdx.files.getFileHandle("Demo/", Files.FileType.External);
                    if (!demoDir.exists()) {
                        demoDir = null;
                    }
                } catch (Exception e) {
                }
            }
        }
        return demoDir;
    }

    /**
     * Gets the songs directory, creating it if needed.
     */
    public static FileHandle getSongsDirectory() {
        // Unlike getDemoDirectory, this creates the folder and has no try block, so a failure in
        // exists or mkdirs reaches the caller. It returns null when external storage is
        // unavailable.
        if (songsDir == null) {
            if (Gdx.files.isExternalStorageAvailable()) {
                songsDir = Gdx.files.getFileHandle("Songs", Files.FileType.External);
                if (!songsDir.exists()) {
                    songsDir.mkdirs();
                }
            }
        }
        return songsDir;
    }

    /**
     * Builds one anonymous listener, keeps it in controllerListener and registers it globally, so
     * unregisterControllerListener and reregisterControllerListener act on this same instance. All
     * slot, axis and repeat-filter state lives inside the listener.
     */
    private void registerControllerListener() {
        // Assigns up to two controllers to player slots and forwards their input to the current screen.
        this.controllerListener = new ControllerListener() {
            // Player slots in sorted order: a controller's index here is its player number minus
            // one, and the list never holds more than two entries.
            List<Controller> slots = new ArrayList<>(2);
            // The same controllers in the order they were added, used to pick which one to evict
            // when a third arrives.
            List<Controller> pendingSlots = new ArrayList<>(2);
            private long lastPressTime = System.currentTimeMillis();
            private SettingsEngine.InputAction lastPressed;
            // Set when buttonDown drops a press, so that its release is dropped as well.
            private boolean pressDropped;
            // Last seen value of each combined axis index; 64 entries cover two slots of 32 axes
            // each.
            private float[] axisValues = new float[64];

            // A controller not yet in a slot is assigned first and then looked up again; the
            // recursion ends because assignControllerSlot always adds it.
            private int getControllerSlot(Controller controller) {
                int idx = this.slots.indexOf(controller);
                if (idx < 0) {
                    assignControllerSlot(controller);
                    return getControllerSlot(controller);
                }
                return idx;
            }

            // With two slots taken, the earliest-added controller is evicted before the new one
            // joins. The list is then sorted by controller-name hash in descending order, with
            // ties broken by object hash and nulls placed last. Player numbers therefore follow
            // names rather than connection order: if the new controller's name hash is the larger
            // one, it becomes P1 and the other moves to P2. Always returns true.
            private boolean assignControllerSlot(Controller controller) {
                if (this.slots.indexOf(controller) >= 0) {
                    return true;
                }
                if (this.slots.size() > 1) {
                    Controller remove = this.pendingSlots.get(0);
                    this.pendingSlots.remove(0);
                    this.slots.remove(remove);
                }
                this.pendingSlots.add(controller);
                this.slots.add(controller);
                Collections.sort(this.slots, new Comparator<Controller>() {
                    @Override
                    public int compare(Controller c1, Controller c2) {
                        if (c1 == null) {
                            return 1;
                        }
                        if (c2 == null) {
                            return -1;
                        }
                        if (c1.getName().hashCode() != c2.getName().hashCode()) {
                            return c1.getName().hashCode() > c2.getName().hashCode() ? -1 : 1;
                        } else {
                            return Integer.compare(c1.hashCode(), c2.hashCode());
                        }
                    }
                });
                // The lookup finds the controller that was just added, so it does not assign
                // again.
                getPlatform().showMessage("Controller added as P" + (getControllerSlot(controller) + 1), false);
                return true;
            }

            @Override
            public void disconnected(Controller controller) {
                Gdx.app.log("BeatManiac", "Controller disconnected(" + controller.getName() + ")");
                removeController(controller);
            }

            @Override
            public void connected(Controller controller) {
                Gdx.app.log("BeatManiac", "Controller connected(" + controller.getName() + ")");
                assignControllerSlot(controller);
            }

            // A magnitude of 0.5 or more counts as pressed: 0.3 does not, while -0.6 and 0.5 do.
            private boolean isPastThreshold(float val) {
                return val <= -0.5f || val >= 0.5f;
            }

            // Uses getControllerSlot, so a controller that was never assigned is first given a
            // slot and announced, then removed.
            private void removeController(Controller controller) {
                int c = getControllerSlot(controller);
                getPlatform().showMessage("Removing controller P" + (c + 1), false);
                this.slots.remove(controller);
                this.pendingSlots.remove(controller);
            }

            @Override
            public boolean axisMoved(Controller controller, int axisIndex, float newValue) {
                BeatManiacGame.this.markInput();
                if (BeatManiacGame.this.getEngine().isControllerButtonsOnly()) {
                    return false;
                }
                // Limiting axes to 0..31 keeps the offset index inside the 64-entry array, since
                // the slot is 0 or 1.
                if (axisIndex >= 32 || axisIndex < 0) {
                    return false;
                }
                int slot = getControllerSlot(controller);
                // Each player slot gets its own range of 32 axis indices.
                axisIndex += slot * 32;
                if (!(BeatManiacGame.this.getScreen() instanceof BaseScreen)) {
                    return false;
                }
                if (((BaseScreen) BeatManiacGame.this.getScreen()).handleAxis(axisIndex, newValue, slot)) {
                    return true;
                }
                boolean enteredThreshold = !isPastThreshold(this.axisValues[axisIndex]) && isPastThreshold(newValue);
                boolean leftThreshold = isPastThreshold(this.axisValues[axisIndex]) && !isPastThreshold(newValue);
                if (!leftThreshold && !enteredThreshold) {
                    this.axisValues[axisIndex] = newValue;
                    return false;
                }
                // A value of exactly zero gives direction -1.
                SettingsEngine.GameKey key = BeatManiacGame.this.getEngine().getAxisKey(axisIndex, newValue > 0.0f ? 1 : -1, slot);
                // The release key uses the sign of the value stored before this event, so it must
                // be looked up before the store on the next line.
                SettingsEngine.GameKey prev = BeatManiacGame.this.getEngine().getAxisKey(axisIndex, this.axisValues[axisIndex] > 0.0f ? 1 : -1, slot);
                this.axisValues[axisIndex] = newValue;
                // A crossing in is offered to handleKeyPress first; handleAction runs only if that
                // declines and the key maps to an action.
                if (enteredThreshold
                        && key != null
                        && !((BaseScreen) BeatManiacGame.this.getScreen()).handleKeyPress(key)
                        && key.getAction() != null
                        && ((BaseScreen) BeatManiacGame.this.getScreen()).handleAction(key.getAction())) {
                    return true;
                }
                if (leftThreshold
                        && prev != null
                        && !((BaseScreen) BeatManiacGame.this.getScreen()).handleKeyRelease(prev)
                        && prev.getAction() != null
                        && ((BaseScreen) BeatManiacGame.this.getScreen()).handleActionRelease(prev.getAction())) {
                    return true;
                }
                return true;
            }

            @Override
            public boolean buttonDown(Controller controller, int buttonCode) {
                if (!(getScreen() instanceof BaseScreen)) {
                    return false;
                }
                int slot = getControllerSlot(controller);
                // The screen sees the raw button first through controllerButtonDown; returning true stops all
                // further mapping.
                if (((BaseScreen) getScreen()).controllerButtonDown(buttonCode, slot)) {
                    return true;
                }
                SettingsEngine.GameKey key = getEngine().getButtonKey(buttonCode, slot);
                if (key != null && ((BaseScreen) getScreen()).handleKeyPress(key)) {
                    return true;
                }
                boolean handled = false;
                if (((BaseScreen) getScreen()).isRunning()) {
                    // Android key codes
                    if (buttonCode != 96 && buttonCode != 108 && buttonCode != 23) {
                        if (buttonCode == 97 || buttonCode == 4) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.BACK);
                        } else if (buttonCode == 99) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.X_HELP);
                        } else if (buttonCode == 100) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.Y_SETTINGS);
                        } else if (buttonCode == 21) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.LEFT);
                        } else if (buttonCode == 22) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.RIGHT);
                        } else if (buttonCode == 19) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.UP);
                        } else if (buttonCode == 20) {
                            handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.DOWN);
                        }
                    } else {
                        handled = ((BaseScreen) getScreen()).handleAction(SettingsEngine.InputAction.CONFIRM);
                    }
                }
                if (handled) {
                    return true;
                }
                if (key == null || key.getAction() == null) {
                    return false;
                }
                // lastPressed and lastPressTime are shared with buttonUp, so a press within 300 ms of
                // the last release is dropped too, and so is the release of a dropped press.
                if (this.lastPressed == key.getAction() && System.currentTimeMillis() - this.lastPressTime < 300L) {
                    // Example: the same action pressed at 1000 ms and again at 1200 ms is 200 ms
                    // apart, under 300, so the second press is dropped.
                    this.pressDropped = true;
                    return false;
                }
                this.pressDropped = false;
                this.lastPressTime = System.currentTimeMillis();
                this.lastPressed = key.getAction();
                return ((BaseScreen) getScreen()).handleAction(key.getAction());
            }

            @Override
            public boolean buttonUp(Controller controller, int buttonCode) {
                if (!(getScreen() instanceof BaseScreen)) {
                    return false;
                }
                int slot = getControllerSlot(controller);
                if (((BaseScreen) getScreen()).controllerButtonUp(buttonCode, slot)) {
                    return true;
                }
                SettingsEngine.GameKey key = getEngine().getButtonKey(buttonCode, slot);
                if (key != null && ((BaseScreen) getScreen()).handleKeyRelease(key)) {
                    return true;
                }
                boolean handled = false;
                if (((BaseScreen) getScreen()).isRunning()) {
                    // Android key codes
                    if (buttonCode != 96 && buttonCode != 108 && buttonCode != 23) {
                        if (buttonCode == 97 || buttonCode == 4) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.BACK);
                        } else if (buttonCode == 99) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.X_HELP);
                        } else if (buttonCode == 100) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.Y_SETTINGS);
                        } else if (buttonCode == 21) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.LEFT);
                        } else if (buttonCode == 22) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.RIGHT);
                        } else if (buttonCode == 19) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.UP);
                        } else if (buttonCode == 20) {
                            handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.DOWN);
                        }
                    } else {
                        handled = ((BaseScreen) getScreen()).handleActionRelease(SettingsEngine.InputAction.CONFIRM);
                    }
                }
                if (handled) {
                    return true;
                }
                if (key == null || key.getAction() == null) {
                    return false;
                }
                // pressDropped is cleared only by an accepted press in buttonDown, so releases of
                // this action stay skipped until then.
                if (this.lastPressed == key.getAction() && this.pressDropped) {
                    return false;
                }
                this.lastPressTime = System.currentTimeMillis();
                this.lastPressed = key.getAction();
                return ((BaseScreen) getScreen()).handleActionRelease(key.getAction());
            }
        };
        Controllers.addListener(this.controllerListener);
    }

    public void setMainMenu(MainMenuScreen mainMenu) {
        this.mainMenu = mainMenu;
    }

    public void setStartupCallback(StartupCallback sm) {
        this.startupCallback = sm;
    }

    public void setSongSourceScreen(SongSourceScreen screen) {
        this.songSourceScreen = screen;
    }

    /**
     * Marks that input has been received.
     */
    public void markInput() {
        this.inputReceived = true;
    }

    public AudioManager getAudioManager() {
        // Delegates to the host on every call rather than caching the manager.
        return getPlatform().getAudioManager();
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    /**
     * Closing the full-screen ad acts as a back press on the current screen.
     */
    @Override
    public void onFullscreenClosed() {
        if (getScreen() != null && (getScreen() instanceof BaseScreen)) {
            ((BaseScreen) getScreen()).onBack();
        }
    }

    @Override
    public void onBannerFailed() {
        try {
            if (getScreen() != null && (getScreen() instanceof StageScreen) && ((StageScreen) getScreen()).isTopBannerEnabled()) {
                StageScreen bs = (StageScreen) getScreen();
                bs.layout();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBannerLoaded() {
        try {
            if (getScreen() != null && (getScreen() instanceof StageScreen) && ((StageScreen) getScreen()).isTopBannerEnabled()) {
                StageScreen bs = (StageScreen) getScreen();
                bs.layout();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The Demo check runs first and disposes the host in demo mode. The engine is built before
     * anything queries it, but the landscape, sound and vibrate checks run before loadSettings and
     * applySettings, so they see the engine's state as constructed.
     */
    @Override
    public void create() {

        /*
         * An existing demo directory switches the game into demo mode.
         */
        if (getDemoDirectory() != null) {
            demoMode = true;
            getPlatform().dispose();
        }

        createExternalDirectories();

        this.engine = new SettingsEngine();
        if (getEngine().isLandscape()) {
            getPlatform().setFullscreen(true);
        }

        this.tweenManager = new TweenManager();

        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(FloatHolder.class, new FloatHolderAccessor());
        Tween.registerAccessor(Image.class, new ActorAccessor());
        Tween.registerAccessor(Label.class, new ActorAccessor());
        Tween.registerAccessor(Table.class, new TableAccessor());
        Tween.registerAccessor(Color.class, new ColorAccessor());
        Tween.registerAccessor(Group.class, new ActorAccessor());
        // Tween engine limits: up to 10 combined attributes per tween and 12 waypoints.
        Tween.setCombinedAttributesLimit(10);
        Tween.setWaypointsLimit(12);

        // platformHelper is created before assetManager, and both receive this game.
        setPlatformHelper(new GameAssetManager(this));
        setAssetManager(new GameAssets(this));
        getAudioManager().setEnabled(getEngine().isSoundEnabled());
        getVibrator().setEnabled(getEngine().isVibrateEnabled());
        // LoadPolicy's default returns true, so only a policy that overrides isControllerEnabled
        // keeps the listener off.
        if (getPlatform().getLoadPolicy().isControllerEnabled()) {
            registerControllerListener();
        }

        if (DeviceInfo.Platform.PC == getPlatform().getDeviceInfo().getPlatform()) {
            pcPlatform = true;
        }

        // setStartupCallback must be called before create for onReady to run; it fires once here,
        // before loadSettings and applySettings.
        if (this.startupCallback != null) {
            this.startupCallback.onReady();
        }

        getPlatform().getEventListener().setEnabled(false);

        getEngine().loadSettings();
        getEngine().applySettings();

        // The preview play counter is a static field, so it is reset here on each create.
        SongPreviewScreen.playCount = 0;
        if (getEngine().isVideoEnabled()) {
            // The video viewport spans half the screen width and the full height; the size
            // listener ignores the values it receives.
            this.videoPlayer = VideoFactory.create(new FitViewport(Gdx.graphics.getWidth() / 2.0f,
                    Gdx.graphics.getHeight()));
            this.videoPlayer.setOnVideoSizeListener(new VideoController.VideoSizeListener() {
                @Override
                public void onVideoSize(float width, float height) {

                }
            });
        }

        Gdx.app.log("BeatManiac", "Running on " + this.platform.getDeviceInfo().getDescription());
    }

    @Override
    public void dispose() {
        Disposer.dispose(this.platformHelper);
        Disposer.dispose(this.assetManager);
        Disposer.dispose(this.videoPlayer);
        super.dispose();
    }

    public GameAssetManager getPlatformHelper() {
        return this.platformHelper;
    }

    public GameAssets getAssetManager() {
        return this.assetManager;
    }

    public SongLibrary getPreferences() {
        return this.preferences;
    }

    public GameHost getPlatform() {
        return this.platform;
    }

    public MainMenuScreen getMainMenu() {
        return this.mainMenu;
    }

    public SettingsEngine getEngine() {
        return this.engine;
    }

    public ScoreStore getScoreStore() {
        return this.scoreStore;
    }

    /**
     * With halfSize FALSE this returns the full height, for example 1080 on a 1920x1080 display;
     * halfSize TRUE would give 540.
     */
    public int getViewportHeight() {
        if (this.halfSize == null) {
            resetHalfSize();
        }
        if (!this.halfSize.booleanValue()) {
            return Gdx.graphics.getHeight();
        }
        return Gdx.graphics.getHeight() / 2;
    }

    public int getViewportWidth() {
        if (this.halfSize == null) {
            resetHalfSize();
        }
        if (!this.halfSize.booleanValue()) {
            return Gdx.graphics.getWidth();
        }
        return Gdx.graphics.getWidth() / 2;
    }

    public SongSourceScreen getSongSourceScreen() {
        return this.songSourceScreen;
    }

    @Override
    public void pause() {
        super.pause();
        getPlatform().init();
    }

    public TweenManager getTweenManager() {
        return this.tweenManager;
    }

    public VideoController getVideoPlayer() {
        return this.videoPlayer;
    }

    @Override
    public void render() {
        float delta;
        if (getScreen() != null) {
            if (getScreen() instanceof BaseScreen) {
                delta = ((BaseScreen) getScreen()).advance(Gdx.graphics.getDeltaTime());
            } else {
                delta = Gdx.graphics.getDeltaTime();
            }
            getScreen().render(delta);
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    public boolean hasInput() {
        return this.inputReceived;
    }

    public interface StartupCallback {
        void onReady();
    }

    @Override
    public void setScreen(Screen screen) {
        if (screen instanceof BaseScreen) {
            BaseScreen bs = (BaseScreen) screen;
            if (!bs.isInitialized()) {
                bs.setup(getViewportWidth(), getViewportHeight());
            }
            super.setScreen(screen);
            return;
        }
        throw new InvalidParameterException("Invalid screen type");
    }

    public boolean isDemoMode() {
        return this.demoMode;
    }

    /**
     * Computed once from whether arrow sprite 0 has equal width and height. It needs
     * platformHelper, so it only works after create, and later sprite changes are not seen.
     */
    public boolean isSquareScreen() {
        if (this.squareCache == null) {
            this.squareCache = this.getPlatformHelper().getArrowSprite(0).getHeight() == this.getPlatformHelper().getArrowSprite(0).getWidth();
        }
        return this.squareCache;
    }

    public void unregisterControllerListener() {
        // Removes the listener instance stored by registerControllerListener.
        Controllers.removeListener(this.controllerListener);
    }

    public void reregisterControllerListener() {
        // Removing before adding keeps the listener registered once instead of twice.
        Controllers.removeListener(this.controllerListener);
        Controllers.addListener(this.controllerListener);
    }

    public void setPlatformHelper(GameAssetManager platformHelper) {
        this.platformHelper = platformHelper;
    }

    public void setAssetManager(GameAssets assetManager) {
        this.assetManager = assetManager;
    }
}
