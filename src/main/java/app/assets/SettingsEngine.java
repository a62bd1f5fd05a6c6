/*
 * Keeps every user setting in one libGDX Preferences store through a single save path that writes
 * one key and flushes, with enums stored by name and read back by get(). The GameKey constants
 * also hold the live input bindings: applySettings loads them, the bind methods change the
 * constant and the store together, and the find methods search them in declaration order. Turn,
 * Freeze, Mines and Cut rewrite a row of notes. TapboxLayout places the touch areas, and
 * createTapboxLayout cycles to the next layout that fits.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;

import java.util.Collections;

import app.chart2.ArrowMode;
import app.chart2.NoteType;

/**
 * The settings engine: play options, display and sound settings, key bindings and app state,
 * kept in libGDX Preferences. Getters read the store, so a value asked for before loadSettings()
 * is the saved one; setters save at once.
 */
public class SettingsEngine {

    /**
     * Choices for getSpeed, whose default 2 is among them; like the other tables here, no setter
     * checks a value against it, so any float is saved as given.
     */
    public static final float[] SPEEDS = {0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 4f, 5f, 6f, 8f};
    /** Constant scroll speed in beats per minute; 0 is off. */
    public static final float[] CMOD_VALUES = {0f, 150f, 200f, 250f, 300f, 400f, 500f, 600f};
    /** Height of the tapboxes in arrow widths. */
    public static final float[] TAPBOX_OFFSETS = {0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f};
    /** Video scale in portrait. */
    public static final float[] SCALES = {1f, 1.5f, 2f, 2.5f, 3f};
    /** Tapbox overlap; 0 lets the layouts use DEFAULT_OVERLAP. */
    public static final float[] OVERLAPS = {0f, 0.1f, 0.2f, 0.3f, 0.5f};
    /**
     * Used by TapboxLayout whenever the overlap passed is 0, so the stored default tapboxOverlap
     * of 0 still widens each tapbox by 20 percent.
     */
    public static final float DEFAULT_OVERLAP = 0.2f;
    /** Arrow size multipliers. */
    public static final float[] GFX_SCALES = {0.75f, 1f, 1.25f, 1.5f};
    /** Display PPI overrides; null keeps the screen's own. */
    public static final Float[] PPI_VALUES = {null, 120f, 160f, 240f, 320f, 480f, 640f};
    /** Music sync: OLD_SYNC corrects the clock once; the others average that many samples. */
    public static final int OLD_SYNC = 0;
    /**
     * Also getSyncMode's default when no mode has been saved.
     */
    public static final int DEFAULT_SYNC_MODE = 4;
    public static final int[] SYNC_VALUES = {OLD_SYNC, 2, DEFAULT_SYNC_MODE, 8, 16};
    /** Launches between two rate prompts. */
    private static final int RATE_LAUNCHES = 3;

    /**
     * Opened when the engine is built, so Gdx.app must already exist; every key below lives in
     * this one store.
     */
    private final Preferences prefs = Gdx.app.getPreferences("BeatManiac");

    /** Counts this start. */
    public void loadSettings() {
        // Run once per start: the count it raises is what isRatePromptDue and dismissRatePrompt
        // work from.
        save("launchCount", getLaunchCount() + 1);
    }

    /** Puts the saved key, button and axis bindings in force. */
    public void applySettings() {
        // Bindings live on the enum constants, so they are shared by every SettingsEngine; a
        // missing key falls back to the constructor default, which also makes this the last step
        // of resetControls.
        for (GameKey k : GameKey.values()) {
            // Store keys are the constant's name plus a suffix, for example P1_LEFT.key,
            // P1_LEFT.button and P1_LEFT.axis; renaming a constant leaves its saved bindings
            // unread.
            k.key = prefs.getInteger(k + ".key", k.defaults[0]);
            k.button = prefs.getInteger(k + ".button", k.defaults[1]);
            k.axis = prefs.getInteger(k + ".axis", k.defaults[2]);
        }
    }

    private void save(String key, Object value) {
        // A null value removes the key, so the getter's default comes back; setDisplayPpi(null)
        // relies on this.
        if (value == null) {
            prefs.remove(key);
        } else {
            // Enums are written as their name string so get() can read them back with getString;
            // other values are handed over as they are.
            prefs.put(Collections.singletonMap(key, value instanceof Enum ? ((Enum<?>) value).name() : value));
        }
        // Every save flushes the whole store, so it also writes anything put earlier without a
        // flush, such as a delay set with save false.
        prefs.flush();
    }

    private <E extends Enum<E>> E get(String key, E def) {
        // A saved name that is no longer a constant of the enum makes Enum.valueOf throw
        // IllegalArgumentException instead of falling back to the default.
        return Enum.valueOf(def.getDeclaringClass(), prefs.getString(key, def.name()));
    }

    // ---- input ----

    public enum InputAction {
        /**
         * Several GameKeys share one action: P1_LEFT, ALT_P1_LEFT, P2_LEFT and ALT_P2_LEFT all
         * give LEFT, so the action tells the direction but not the player, which getIndex and
         * getPlayer tell.
         */
        CONFIRM, BACK, X_HELP, Y_SETTINGS, LEFT, RIGHT, UP, DOWN
    }

    /**
     * Menu keys (index -1) and the lanes of both players: lanes 0-3 are P1's and 4-7 P2's, in the
     * order left, down, up, right. Each has a keyboard key and a controller button (-1 for none)
     * and a controller axis direction, kept as direction * (axis + 1) (0 for none); P2's axes are
     * the ones BeatManiacGame shifts by 32.
     */
    public enum GameKey {
        /**
         * Menu keys: index -1 lets getButtonKey match them for any controller slot, and axis 0
         * leaves them without an axis.
         */
        START(InputAction.CONFIRM, -1, Keys.ENTER, Keys.BUTTON_START, 0),
        BACK(InputAction.BACK, -1, Keys.BACK, Keys.BUTTON_SELECT, 0),
        BUTTON_X(InputAction.X_HELP, -1, Keys.X, Keys.BUTTON_L1, 0),
        BUTTON_Y(InputAction.Y_SETTINGS, -1, Keys.Y, Keys.BUTTON_R1, 0),
        /**
         * P1's lanes use the d-pad keycodes as their default button too, and axes 0 and 1 encoded:
         * -1 is axis 0 negative, 2 is axis 1 positive.
         */
        P1_LEFT(InputAction.LEFT, 0, Keys.LEFT, Keys.LEFT, -1),
        P1_DOWN(InputAction.DOWN, 1, Keys.DOWN, Keys.DOWN, 2),
        P1_UP(InputAction.UP, 2, Keys.UP, Keys.UP, -2),
        P1_RIGHT(InputAction.RIGHT, 3, Keys.RIGHT, Keys.RIGHT, 1),
        ALT_P1_LEFT(InputAction.LEFT, 0, Keys.D, Keys.BUTTON_X, 0),
        ALT_P1_DOWN(InputAction.DOWN, 1, Keys.F, Keys.BUTTON_A, 0),
        ALT_P1_UP(InputAction.UP, 2, Keys.J, Keys.BUTTON_Y, 0),
        ALT_P1_RIGHT(InputAction.RIGHT, 3, Keys.K, Keys.BUTTON_B, 0),
        /**
         * P2's encoded axes are 32 and 33: -33 decodes to axis 32 negative, 34 to axis 33
         * positive.
         */
        P2_LEFT(InputAction.LEFT, 4, Keys.NUMPAD_4, Keys.LEFT, -33),
        P2_DOWN(InputAction.DOWN, 5, Keys.NUMPAD_2, Keys.DOWN, 34),
        P2_UP(InputAction.UP, 6, Keys.NUMPAD_8, Keys.UP, -34),
        P2_RIGHT(InputAction.RIGHT, 7, Keys.NUMPAD_6, Keys.RIGHT, 33),
        /**
         * A key of -1 means no keyboard key until bindKey gives one; their buttons match only slot
         * 1 in getButtonKey.
         */
        ALT_P2_LEFT(InputAction.LEFT, 4, -1, Keys.BUTTON_X, 0),
        ALT_P2_DOWN(InputAction.DOWN, 5, -1, Keys.BUTTON_A, 0),
        ALT_P2_UP(InputAction.UP, 6, -1, Keys.BUTTON_Y, 0),
        ALT_P2_RIGHT(InputAction.RIGHT, 7, -1, Keys.BUTTON_B, 0);

        private final InputAction action;
        private final int index;
        /**
         * Constructor values in the order key, button, axis, kept so applySettings and
         * resetControls can fall back to them.
         */
        private final int[] defaults;
        /**
         * Live bindings on enum singletons: bindKey, bindButton, bindAxis and applySettings change
         * them for the whole process.
         */
        private int key, button, axis;

        GameKey(InputAction action, int index, int key, int button, int axis) {
            this.action = action;
            this.index = index;
            this.defaults = new int[] {key, button, axis};
            // Starting from the defaults keeps lookups working before applySettings has run.
            this.key = key;
            this.button = button;
            this.axis = axis;
        }

        public InputAction getAction() {
            return action;
        }

        public String getDisplayName() {
            // For example ALT_P1_LEFT shows as ALT P1 LEFT.
            return name().replace('_', ' ');
        }

        public String getBindingName() {
            // Each of the three parts shows - when unbound; the axis part undoes the encoding, so
            // P2_LEFT's -33 shows as Axis 32- and P1_DOWN's 2 as Axis 1+, while buttons show their
            // raw code.
            return (key < 0 ? "-" : Keys.toString(key)) + " / " + (button < 0 ? "-" : "Button " + button)
                    + " / " + (axis == 0 ? "-" : "Axis " + (Math.abs(axis) - 1) + (axis > 0 ? "+" : "-"));
        }

        public int getIndex() {
            return index;
        }

        public int getPlayer() {
            // Menu keys, with index -1, count as player 0 here; getButtonKey tests the index
            // before calling this.
            return index < 4 ? 0 : 1;
        }
    }

    /**
     * Arrow keys and the d-pad centre cannot be bound (ControllerSettingsScreen keeps them), so
     * while the screen runs they stand for P1's lanes and START when no binding takes them.
     */
    public GameKey findGameKey(int keycode, boolean running) {
        for (GameKey k : GameKey.values()) {
            // First match in declaration order wins, so when two constants share a keycode the
            // earlier one, menu keys before lanes and P1 before P2, shadows the other.
            if (k.key == keycode) {
                return k;
            }
        }
        // Reached only when no binding holds the keycode, for example after P1_LEFT has been
        // rebound away from the left arrow.
        if (running) {
            switch (keycode) {
                case Keys.LEFT: return GameKey.P1_LEFT;
                case Keys.DOWN: return GameKey.P1_DOWN;
                case Keys.UP: return GameKey.P1_UP;
                case Keys.RIGHT: return GameKey.P1_RIGHT;
                case Keys.CENTER: return GameKey.START;
            }
        }
        return null;
    }

    /** Menu keys answer every controller; lane keys only their player's. */
    public GameKey getButtonKey(int button, int slot) {
        // With buttons-only on, the four d-pad codes, which libGDX numbers consecutively from UP
        // to RIGHT, are dropped before any binding is tried.
        if (isControllerButtonsOnly() && button >= Keys.UP && button <= Keys.RIGHT) {
            return null;
        }
        for (GameKey k : GameKey.values()) {
            // Example: Keys.LEFT from slot 1 skips P1_LEFT, whose player is 0, and returns
            // P2_LEFT; BUTTON_START from any slot returns START, and a slot other than 0 or 1
            // reaches menu keys only.
            if (k.button == button && (k.index < 0 || k.getPlayer() == slot)) {
                return k;
            }
        }
        return null;
    }

    /** The axis index already carries the slot (BeatManiacGame adds 32 per slot). */
    public GameKey getAxisKey(int axis, int direction, int slot) {
        for (GameKey k : GameKey.values()) {
            // The encoding matches bindAxis, so axis 33 in direction +1 gives 34 and returns
            // P2_DOWN.
            if (k.axis == direction * (axis + 1)) {
                return k;
            }
        }
        return null;
    }

    public void bindKey(GameKey k, int keycode) {
        // The live field changes first, then the store; no other constant gives up the same
        // keycode, so a duplicate resolves by declaration order in findGameKey.
        k.key = keycode;
        save(k + ".key", keycode);
    }

    public void bindButton(GameKey k, int button) {
        k.button = button;
        save(k + ".button", button);
    }

    public void bindAxis(GameKey k, int axis, int direction) {
        // Stored in the same encoded form applySettings reads back, for example axis 0 in
        // direction -1 saves -1.
        k.axis = direction * (axis + 1);
        save(k + ".axis", k.axis);
    }

    public void resetControls() {
        for (GameKey k : GameKey.values()) {
            // Removing the keys rather than writing values leaves nothing saved, so the
            // constructor defaults apply through applySettings.
            prefs.remove(k + ".key");
            prefs.remove(k + ".button");
            prefs.remove(k + ".axis");
        }
        prefs.flush();
        // Needed because removing keys alone leaves the live bindings on the enum constants
        // unchanged.
        applySettings();
    }

    /** Axes and the d-pad are ignored while set. */
    public boolean isControllerButtonsOnly() { return prefs.getBoolean("controllerButtonsOnly", false); }
    public void setControllerButtonsOnly(boolean on) { save("controllerButtonsOnly", on); }

    // ---- play options ----

    /** Options cycled on the options screen, shown by name. */
    public interface Option {
        String name();

        default String getName() {
            // Enums supply name() themselves, so for example NO_RECOVER shows as NO RECOVER.
            return name().replace('_', ' ');
        }

        String getDescription();
    }

    /**
     * Turn: permutes the lanes of each group of four (left, down, up, right) into a new array.
     * Freeze, mines and cut change a row's notes in place.
     */
    public enum Turn implements Option {
        /**
         * Each array lists, per lane left, down, up, right, the lane it copies: MIRROR's 3, 2, 1,
         * 0 gives left the right lane's note.
         */
        OFF("Arrows as charted", 0, 1, 2, 3),
        MIRROR("Left swaps with right, up with down", 3, 2, 1, 0),
        LEFT("Arrows turn a quarter to the left", 2, 0, 3, 1),
        RIGHT("Arrows turn a quarter to the right", 1, 3, 0, 2);

        private final String description;
        /** The lane each lane takes its note from. */
        private final int[] from;

        Turn(String description, int... from) {
            this.description = description;
            this.from = from;
        }

        public String getDescription() {
            return description;
        }

        public NoteType[] apply(NoteType[] lanes) {
            NoteType[] turned = new NoteType[lanes.length];
            for (int i = 0; i < lanes.length; i++) {
                // The group base i / 4 * 4 keeps P2's lanes within their own four: with LEFT, lane
                // 5 reads 4 + from[1] = 4. The length must be a multiple of four, or a short last
                // group can index past the end.
                turned[i] = lanes[i / 4 * 4 + from[i % 4]];
            }
            return turned;
        }
    }

    public enum Freeze implements Option {
        OFF("Freeze arrows as charted"), TAPS("Freeze arrows become taps");

        private final String description;

        Freeze(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public NoteType[] apply(NoteType[] notes) {
            // The mode test sits in the loop condition, so OFF returns the array untouched without
            // a pass.
            for (int i = 0; this == TAPS && i < notes.length; i++) {
                if (notes[i].getLane() == NoteType.NoteLane.HOLD) {
                    // A hold's end note is cleared and every other hold note becomes a plain tap,
                    // changing the passed array in place.
                    notes[i] = notes[i].endsHold() ? NoteType.NO_NOTE : NoteType.TAP_NOTE;
                }
            }
            return notes;
        }
    }

    public enum Mines implements Option {
        OFF("Mines as charted"), NO_MINES("Mines are removed");

        private final String description;

        Mines(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public NoteType[] apply(NoteType[] notes) {
            // Only TAP_NOTE_MINE is cleared; the array is changed in place and also returned.
            for (int i = 0; this == NO_MINES && i < notes.length; i++) {
                if (notes[i] == NoteType.TAP_NOTE_MINE) {
                    notes[i] = NoteType.NO_NOTE;
                }
            }
            return notes;
        }
    }

    public enum Cut implements Option {
        OFF("Jumps as charted"), JUMPS("Jumps keep only their first arrow");

        private final String description;

        Cut(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /** Per group of four lanes, taps after the first arrow are removed. */
        public NoteType[] apply(NoteType[] notes) {
            boolean arrow = false;
            for (int i = 0; this == JUMPS && i < notes.length; i++) {
                // Cleared at the start of each group of four, where i % 4 != 0 is false, so each
                // player's group is cut on its own.
                arrow &= i % 4 != 0;
                // The test runs before the flag is set, so the first head is kept; only plain taps
                // are removed, so holds after it stay.
                if (arrow && notes[i] == NoteType.TAP_NOTE) {
                    notes[i] = NoteType.NO_NOTE;
                }
                // Any note with a head marks the group; for a row of taps in left, up and right,
                // if taps have heads, only the left tap remains.
                arrow |= notes[i].hasHead();
            }
            return notes;
        }
    }

    /** Life bar rules. */
    public enum BarDrain implements Option {
        /**
         * Only NORMAL sets both the life bar flag and the half start; SUDDEN_DEATH alone sets
         * failOnMiss.
         */
        NORMAL("Life starts half full and recovers", true, true, false),
        NO_RECOVER("Life starts full and never recovers", false, false, false),
        SUDDEN_DEATH("A miss empties the life bar", false, false, true);

        private final String description;
        private final boolean lifeBar, halfStart, failOnMiss;

        BarDrain(String description, boolean lifeBar, boolean halfStart, boolean failOnMiss) {
            this.description = description;
            this.lifeBar = lifeBar;
            this.halfStart = halfStart;
            this.failOnMiss = failOnMiss;
        }

        public String getDescription() {
            return description;
        }

        /** Good steps fill the bar. */
        public boolean isLifeBar() {
            return lifeBar;
        }

        public boolean isHalfStart() {
            return halfStart;
        }

        public boolean isFailOnMiss() {
            return failOnMiss;
        }

        /** Off, a miss drains the whole bar. */
        public boolean isRecoveryEnabled() {
            return !failOnMiss;
        }
    }

    public enum Hide implements Option {
        OFF("Everything is shown"), TITLE("Hides song title and difficulty"), RECEPTORS("Hides the receptor arrows");

        private final String description;

        Hide(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum Effect implements Option {
        OFF("No effect"), DIZZY("Arrows spin as they scroll");

        private final String description;

        Effect(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum Appearance implements Option {
        VISIBLE("Arrows are visible"), STEALTH("Arrows are invisible");

        private final String description;

        Appearance(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** How far a swipe between tapboxes counts as a tap. */
    public enum Swipe implements Option {
        IGNORE("Swipes are ignored"), PARTIAL("Short swipes into a tapbox count"), FULL("Swipes across a whole tapbox count");

        private final String description;

        Swipe(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum MaxHealth {
        /**
         * Values are the bar's capacity; the thresholds below come from it by integer division.
         */
        LOW(100, "Small life bar"), NORMAL(200, "Normal life bar"), HIGH(300, "Large life bar");

        private final int value;
        private final String description;

        MaxHealth(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public String getLabel() {
            return name();
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        public int getFullLifeThreshold() {
            // Ninety percent: 180 for NORMAL, 90 for LOW, 270 for HIGH.
            return value * 9 / 10;
        }

        public int getLowLifeThreshold() {
            // A fifth: 40 for NORMAL, 20 for LOW, 60 for HIGH.
            return value / 5;
        }
    }

    /**
     * Defaults when nothing is saved: speed 2 and cmod 0, which CMOD_VALUES marks as off.
     */
    public float getSpeed() { return prefs.getFloat("speed", 2f); }
    public void setSpeed(float speed) { save("speed", speed); }
    public float getCmod() { return prefs.getFloat("cmod", 0f); }
    public void setCmod(float cmod) { save("cmod", cmod); }
    /**
     * Enum options go through get(), so each default here is also what a missing key yields.
     */
    public Turn getTurn() { return get("turn", Turn.OFF); }
    public void setTurn(Turn turn) { save("turn", turn); }
    public Freeze getFreeze() { return get("freeze", Freeze.OFF); }
    public void setFreeze(Freeze freeze) { save("freeze", freeze); }
    public Mines getMines() { return get("mines", Mines.OFF); }
    public void setMines(Mines mines) { save("mines", mines); }
    public Cut getCut() { return get("cut", Cut.OFF); }
    public void setCut(Cut cut) { save("cut", cut); }
    public BarDrain getBarDrain() { return get("barDrain", BarDrain.NORMAL); }
    public void setBarDrain(BarDrain barDrain) { save("barDrain", barDrain); }
    public Hide getHide() { return get("hide", Hide.OFF); }
    public void setHide(Hide hide) { save("hide", hide); }
    public Effect getEffect() { return get("effect", Effect.OFF); }
    public void setEffect(Effect effect) { save("effect", effect); }
    public Appearance getAppearance() { return get("appearance", Appearance.VISIBLE); }
    public void setAppearance(Appearance appearance) { save("appearance", appearance); }
    public Swipe getSwipe() { return get("swipe", Swipe.IGNORE); }
    public void setSwipe(Swipe swipe) { save("swipe", swipe); }
    public MaxHealth getMaxHealth() { return get("maxHealth", MaxHealth.NORMAL); }
    public void setMaxHealth(MaxHealth maxHealth) { save("maxHealth", maxHealth); }
    /** Falling arrows, the default: GameplayScreen and NoteRenderer draw them unflipped, down to receptors at the bottom. */
    public boolean isFalling() { return prefs.getBoolean("falling", true); }
    /**
     * Writes two keys with a flush each; the second flag lands under mirrored, which isReverse
     * reads.
     */
    public void setFalling(boolean falling, boolean mirrored) { save("falling", falling); save("mirrored", mirrored); }
    public boolean isUpscroll() { return isFalling(); }
    /** The sprite tables in lane order point each lane its own way only unflipped, when falling. */
    public boolean isMirrored() { return isFalling(); }
    /** The options screen's tapbox-layout flag; set, NoteRenderer draws the receptors unturned. */
    public boolean isReverse() { return prefs.getBoolean("mirrored", false); }
    /** The song plays to its end whatever the life bar. */
    public boolean isTrainer() { return prefs.getBoolean("trainer", false); }
    public void setTrainer(boolean trainer) { save("trainer", trainer); }
    public boolean isAutoplay() { return prefs.getBoolean("autoplay", false); }
    public void setAutoplay(boolean autoplay) { save("autoplay", autoplay); }
    /** Autoplayed results are not submitted. */
    public boolean isSubmitBlocked(boolean custom) { return isAutoplay(); }

    // ---- audio sync ----

    /** Sync mode for both audio types. */
    public int getSyncMode(boolean ogg) { return prefs.getInteger("syncMode", DEFAULT_SYNC_MODE); }
    /**
     * Any int is stored; SYNC_VALUES lists the modes offered.
     */
    public void setSyncMode(int mode) { save("syncMode", mode); }
    /**
     * Tells an explicitly chosen mode apart from the default that getSyncMode falls back to.
     */
    public boolean hasSyncMode() { return prefs.contains("syncMode"); }
    /** Audio delay in seconds, per audio type. */
    public float getDelay(boolean ogg) { return prefs.getFloat(ogg ? "delayOgg" : "delayMp3", 0f); }
    /**
     * With save false the value sits in the store unflushed: getDelay and isAutoApplyDelay already
     * see it, and the next save() of any setting writes it to disk.
     */
    public void setDelay(float delay, boolean ogg, boolean save) { prefs.putFloat(ogg ? "delayOgg" : "delayMp3", delay); if (save) prefs.flush(); }
    /** True until a delay is saved for the audio type: calibration then saves without a steady result. */
    public boolean isAutoApplyDelay(boolean ogg) { return !prefs.contains(ogg ? "delayOgg" : "delayMp3"); }

    // ---- display ----

    /** Touch areas of the lanes, around each lane's arrow; x from the screen's centre. */
    public enum TapboxLayout {
        /**
         * ROW's scale of 1 keeps its boxes arrow-sized before overlap; SPLIT and CROSS enlarge by
         * half.
         */
        ROW(1f), SPLIT(1.5f), CROSS(1.5f);

        /** Per lane (left, down, up, right): the cross has up above and down below. */
        private static final float[] CROSS_X = {-1, 0, 0, 1}, CROSS_Y = {0, -1, 1, 0};
        private final float scale;

        TapboxLayout(float scale) {
            this.scale = scale;
        }

        public String getLabel() {
            return name();
        }

        /** Tapbox size over arrow size. */
        public float getScale() {
            return scale;
        }

        /** Each player's lanes split between the left and right edges. */
        public boolean isSplit() {
            return this == SPLIT;
        }

        private boolean fits(int width, float size, boolean wide) {
            // ROW always fits, which ends the search in createTapboxLayout; with size 100, SPLIT
            // needs width 600 (4 × 100 × 1.5) and CROSS needs 450 and wide off.
            return this == ROW || this == SPLIT && width >= 4 * size * scale || this == CROSS && !wide && width >= 3 * size * scale;
        }

        /** The flag (one player on four lanes, as callers pass it) places lanes no differently. */
        public float getArrowX(float width, float size, int lane, boolean single, ArrowMode mode) {
            int n = mode.getLanesPerPlayer();
            // Both players' lanes fold onto the same positions, so lane 4 is placed like lane 0.
            lane %= n;
            if (this == CROSS) {
                // Cross: left and right sit one scaled size either side of the centre, up and down
                // keep x 0 and get their offset from getArrowY.
                return CROSS_X[lane % 4] * size * scale;
            }
            if (this == SPLIT) {
                // The first half of the lanes starts at the left edge, the second ends at the
                // right edge; with four lanes and size 100, lane 0 is at -width/2 + 75 and lane 3
                // at width/2 - 75.
                return (lane < n / 2 ? -width / 2 : width / 2 - n / 2 * size * scale) + (lane % (n / 2) + 0.5f) * size * scale;
            }
            // Row: lanes centred on 0 one size apart, without the scale; four lanes of size 100
            // sit at -150, -50, 50 and 150.
            return (lane - (n - 1) / 2f) * size;
        }

        public float getArrowY(float size, int lane, ArrowMode mode) {
            // Only the cross moves lanes vertically: down at minus and up at plus one scaled size.
            return this == CROSS ? CROSS_Y[lane % 4] * size * scale : 0;
        }

        /** A row's four tapboxes share the width between them. */
        public float getArrowWidth(float width, int size, int lane, float overlap) {
            // Overlap 0 means DEFAULT_OVERLAP; at width 800 and size 100, ROW gives max(100, 200)
            // × 1.2 = 240, SPLIT and CROSS 100 × 1.5 × 1.2 = 180.
            return (this == ROW ? Math.max(size, width / 4) : size * scale) * (1 + (overlap == 0 ? DEFAULT_OVERLAP : overlap));
        }

        public float getArrowHeight(int size, int lane, float overlap) {
            // Height ignores the width, so ROW boxes are 120 tall at size 100 with the default
            // overlap.
            return size * scale * (1 + (overlap == 0 ? DEFAULT_OVERLAP : overlap));
        }

        /** How far a partial swipe reaches. */
        public float getLaneAngle(int size, int lane) {
            return size * scale / 2;
        }

        public float getLaneDepth(int size, int lane) {
            // Twice getLaneAngle: the full scaled size.
            return size * scale;
        }
    }

    /** A cross has places for four lanes only, so more lanes get a row. */
    public TapboxLayout getTapboxLayout(boolean wide) {
        // ROW when nothing is saved.
        TapboxLayout layout = get("tapboxLayout", TapboxLayout.ROW);
        // A stored CROSS is overridden only for this call; the saved value stays CROSS.
        return wide && layout == TapboxLayout.CROSS ? TapboxLayout.ROW : layout;
    }
    public void setTapboxLayout(TapboxLayout layout) { save("tapboxLayout", layout); }

    /** The next layout after the current one that fits the width. */
    public TapboxLayout createTapboxLayout(int width, float size, boolean wide) {
        TapboxLayout next = getTapboxLayout(wide);
        do {
            // Steps in ordinal order ROW, SPLIT, CROSS and wraps; from ROW at width 500 and size
            // 100, SPLIT fails and CROSS is returned, and when no other layout fits the loop comes
            // back to ROW.
            next = TapboxLayout.values()[(next.ordinal() + 1) % TapboxLayout.values().length];
        } while (!next.fits(width, size, wide));
        // Only returns the layout; the caller saves it with setTapboxLayout.
        return next;
    }

    public float getTapboxOffset() { return prefs.getFloat("tapboxOffset", 1.5f); }
    public void setTapboxOffset(float offset) { save("tapboxOffset", offset); }
    /**
     * 0 here means DEFAULT_OVERLAP in TapboxLayout, not no overlap.
     */
    public float getTapboxOverlap() { return prefs.getFloat("tapboxOverlap", 0f); }
    public void setTapboxOverlap(float overlap) { save("tapboxOverlap", overlap); }
    /** Tap buttons drawn where the tapboxes are. */
    public boolean areButtonsVisible() { return prefs.getBoolean("buttonsVisible", true); }
    public void setButtonsVisible(boolean visible) { save("buttonsVisible", visible); }
    public boolean isDanceMatEnabled() { return prefs.getBoolean("danceMat", false); }
    public void setDanceMatEnabled(boolean danceMat) { save("danceMat", danceMat); }
    public boolean isVibrateOnInput() { return prefs.getBoolean("vibrateOnInput", false); }
    public void setVibrateOnInput(boolean onInput) { save("vibrateOnInput", onInput); }
    /** Brightness of the gameplay background in percent; 0 hides it. */
    public int getBackgroundDim() { return prefs.getInteger("backgroundDim", 40); }
    public void setBackgroundDim(int dim) { save("backgroundDim", dim); }
    public boolean isStretchBackgrounds() { return prefs.getBoolean("stretchBackgrounds", false); }
    public void setStretchBackgrounds(boolean stretch) { save("stretchBackgrounds", stretch); }
    /**
     * Null when no override is saved.
     */
    public Float getDisplayPpi() { return prefs.contains("displayPpi") ? prefs.getFloat("displayPpi") : null; }
    /**
     * Null goes through save() as a removal, so getDisplayPpi returns null again.
     */
    public void setDisplayPpi(Float ppi) { save("displayPpi", ppi); }
    public boolean isTabletScaling() { return prefs.getBoolean("tabletScaling", false); }
    public void setTabletScaling(boolean tablet) { save("tabletScaling", tablet); }
    /** Takes effect at the next start, which turns the screen. */
    public boolean isLandscape() { return prefs.getBoolean("landscape", false); }
    public void setLandscape(boolean landscape) { save("landscape", landscape); }
    /** Nothing turns the drawing against the screen. */
    public boolean isRotated() { return false; }
    public boolean isTimingInfo() { return prefs.getBoolean("timingInfo", false); }
    public void setTimingInfo(boolean show) { save("timingInfo", show); }
    public boolean isJudgesOnTop() { return prefs.getBoolean("judgesOnTop", true); }
    public void setJudgesOnTop(boolean onTop) { save("judgesOnTop", onTop); }
    public boolean isComboShown() { return prefs.getBoolean("comboShown", false); }
    public void setComboShown(boolean shown) { save("comboShown", shown); }
    public boolean isJacketsEnabled() { return prefs.getBoolean("jackets", false); }
    public void setJacketsEnabled(boolean jackets) { save("jackets", jackets); }
    public boolean isVideoEnabled() { return prefs.getBoolean("video", true); }
    public void setVideoEnabled(boolean video) { save("video", video); }
    /** Video scale in portrait. */
    public float getScale() { return prefs.getFloat("videoScale", 1f); }
    public void setScale(float scale) { save("videoScale", scale); }
    public float getGfxScale() { return prefs.getFloat("gfxScale", 1f); }
    public void setGfxScale(float scale) { save("gfxScale", scale); }
    public boolean isCustomSkin() { return prefs.getBoolean("customSkin", false); }
    public void setCustomSkin(boolean custom) { save("customSkin", custom); }
    public GraphicsQuality getGraphicsQuality() { return get("graphicsQuality", GraphicsQuality.HI); }
    public void setGraphicsQuality(GraphicsQuality quality) { save("graphicsQuality", quality); }
    /** The only background type there is. */
    public int getBackgroundType() { return 0; }
    public boolean isVibrateEnabled() { return prefs.getBoolean("vibrate", true); }
    public void setVibrateEnabled(boolean vibrate) { save("vibrate", vibrate); }
    public boolean isSoundEnabled() { return prefs.getBoolean("sound", true); }
    public void setSoundEnabled(boolean sound) { save("sound", sound); }

    // ---- app state ----

    /** The saved settings, for the host's records. */
    public String getAdvancedSettings() { return prefs.get().toString(); }
    public int getLastPage() { return prefs.getInteger("lastPage", 0); }
    public void setLastPage(int page) { save("lastPage", page); }
    /** The folder the file browser opens: the last one chosen, else the songs folder. */
    public String getSongsPath() { return prefs.getString("lastFolder", "Songs"); }
    public void setLastFolder(String path) { save("lastFolder", path); }
    /**
     * Lists the folder under external storage; any entry, a subfolder included, counts.
     */
    public boolean hasSongFiles() { return Gdx.files.external(getSongsPath()).list().length > 0; }
    public boolean isThemeMusicEnabled() { return prefs.getBoolean("themeMusic", false); }
    public void setThemeMusicEnabled(boolean on) { save("themeMusic", on); }
    public void setThemeMusicPath(String path) { save("themeMusicPath", path); }
    /**
     * Raised once per start by loadSettings.
     */
    public int getLaunchCount() { return prefs.getInteger("launchCount", 0); }
    public int getPlayCount() { return prefs.getInteger("playCount", 0); }
    /** Called once per result. */
    public void countPlay() { save("playCount", getPlayCount() + 1); }
    /** Cleared plays in a row, counted per submitted result: a failed one starts over. */
    public int countStreak(boolean cleared) { save("streak", cleared ? prefs.getInteger("streak", 0) + 1 : 0); return prefs.getInteger("streak", 0); }
    /** The version whose news the main menu shows. */
    public int getVersionCode() { return 160; }
    public int getSavedVersion() { return prefs.getInteger("savedVersion", 0); }
    public void setSavedVersion(int version) { save("savedVersion", version); }
    /**
     * Once markRated has saved rated, this stays false and isRatePromptDue never fires.
     */
    public boolean isRateAllowed() { return !prefs.getBoolean("rated", false); }
    public void markRated() { save("rated", true); }
    /**
     * rateAfter defaults to RATE_LAUNCHES, so the first prompt is due from the third counted
     * launch; dismissing at launch 5 makes it due again at 8.
     */
    public boolean isRatePromptDue() { return isRateAllowed() && getLaunchCount() >= prefs.getInteger("rateAfter", RATE_LAUNCHES); }
    /** Asks again RATE_LAUNCHES launches later. */
    public void dismissRatePrompt() { save("rateAfter", getLaunchCount() + RATE_LAUNCHES); }
    public boolean isRatePromptShown() { return prefs.getBoolean("ratePromptShown", false); }
    public void setRatePromptShown(boolean shown) { save("ratePromptShown", shown); }
}
