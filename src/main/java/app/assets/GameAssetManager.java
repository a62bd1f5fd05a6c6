/*
 * Loads and caches the game's assets on top of the libGDX AssetManager. The constructor queues
 * textures, skins, sounds, music, effect lists and a tips list. Once loading has finished,
 * loadResources pulls them into fields and calls applySkin to build the note sprite tables. Paths
 * are chosen from screen size and density by static helpers that cache their answers in static
 * fields and read the shared game context, so that context must be stored before any path is
 * computed. File lookups go through FallbackFileResolver, which tries external storage before
 * bundled files. Lookup methods compute indices into sprite arrays laid out by lane, hold or roll
 * state and rotation, and clear() drops the cached state.
 */
package app.assets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.beatmap.ListLoader;
import app.beatmap.DeviceInfo;
import app.effects.EffectList;
import app.effects.EffectListLoader;
import app.sounds.SoundGroup;
import app.sounds.SoundGroupLoader;
import game.render.NoteSprite;

import java.util.ArrayList;

/**
 * Because this extends AssetManager, load, get, clear and dispose act on the same asset table. The
 * static fields below are shared by all instances and keep their values across clear() unless it
 * resets them.
 */
public class GameAssetManager extends AssetManager {


    /**
     * Static so it already exists when the constructor passes it to super(), before any instance
     * field is initialised; loadIfExists also uses it to test files before queueing them.
     */
    private static final FallbackFileResolver fileResolver = new FallbackFileResolver();
    /**
     * Held in static fields, so tap sprites built by one manager are seen by any other instance
     * until clear() or a forced rebuild replaces them.
     */
    private static Sprite tapUpNote = null;
    private static Sprite tapDownNote = null;
    /**
     * Static so the static path helpers and FallbackFileResolver can reach the platform, engine
     * and viewport; each new manager overwrites it in the constructor.
     */
    private static BeatManiacGame gameContext;


    /**
     * Nine sizes. Each arrow block in arrowSprites holds one sprite per entry, in this order. An
     * entry also forms the skin region name, as in arrow4, and the custom texture name, as in
     * noteskins/arrow_left_4.png.
     */
    public static final int[] noteSizes = new int[] {4, 8, 12, 16, 24, 32, 48, 64, 192};

    /**
     * Maps a column to one of four lanes by repeating 0 to 3, so columns 0 through 31 are
     * accepted; column 6 maps to lane 2. Lookups add state offsets to this value, and a column of
     * 32 or more throws.
     */
    public static final int[] columnIndices = new int[]{
            0, 1, 2, 3,
            0, 1, 2, 3,
            0, 1, 2, 3,
            0, 1, 2, 3,
            0, 1, 2, 3,
            0, 1, 2, 3,
            0, 1, 2, 3,
            0, 1, 2, 3
    };

    /**
     * Sorted ascending and parallel to backgroundNames and rotatedBackgroundNames.
     * getBackgroundPath matches entry i against the shorter screen side to select file i in both
     * lists.
     */
    public static int[] screenWidths = new int[]{
            320,
            480,
            600,
            640,
            720,
            800,
            1080
    };

    /**
     * Cached results of getBackgroundPath. clear() resets backgroundPath, which makes the next
     * call recompute both paths.
     */
    private static String backgroundPath = null;
    private static String rotatedBackgroundPath = null;
    /**
     * Index into backgroundNames for the default background; FallbackFileResolver always reads
     * that path from bundled files.
     */
    public static int backgroundIndex = 0;

    public static String[] backgroundNames = new String[] {
            "mainMenu320.jpg",
            "mainMenu480.jpg",
            "mainMenu600.jpg",
            "mainMenu640.jpg",
            "mainMenu720.jpg",
            "mainMenu800.jpg",
            "mainMenu1080.jpg"
    };

    /**
     * getBackgroundTexture returns the texture from this list when the requested width exceeds the
     * height.
     */
    public static String[] rotatedBackgroundNames = new String[] {
            "mainMenu320r.jpg",
            "mainMenu480r.jpg",
            "mainMenu600r.jpg",
            "mainMenu640r.jpg",
            "mainMenu720r.jpg",
            "mainMenu800r.jpg",
            "mainMenu1080r.jpg"
    };


    /**
     * Stays null until isSmallScreen first runs. clear() leaves it set, so the first answer holds
     * for the life of the process.
     */
    private static Boolean smallScreenCache;

    /**
     * Seven folders, parallel to dpiThresholds and dpiValues: the index from computeDpiIndex picks
     * the folder here. Index 2 also supplies the fixed skin fetched as uiSkinHd, and index 0
     * supplies the default logo.
     */
    private static String[] uiFolders = new String[] {
            "gfx/ui/ldpi/",
            "gfx/ui/mdpi/",
            "gfx/ui/mmdpi/",
            "gfx/ui/hdpi/",
            "gfx/ui/xhdpi/",
            "gfx/ui/xxhdpi/",
            "gfx/ui/xxxhdpi/"
    };

    private static String cachedUiFolder = null;

    /**
     * Each value is multiplied and compared against screen dimensions at the same index: by 4.5
     * against the width in isSmallScreen, by 3.9 and 6 when tablet scaling advances the index, and
     * by 8.5 against the longer side when padding steps it back.
     */
    private final static int[] dpiThresholds = {
            47,
            63,
            79,
            94,
            126,
            189,
            252
    };



    /**
     * Ten groups in combo order, from index 0 for the 100 combo to index 9 for 1000. They are
     * filled with empty groups when announcers are off.
     */
    private SoundGroup comboSounds[];

    private SoundGroup comboStoppedSound;

    /**
     * Eight groups ordered by rising grade, from e at index 0 to aaaa at index 7.
     */
    private SoundGroup evaluationSounds[];

    private SoundGroup readySound;

    private SoundGroup clearedSound;

    private SoundGroup optionsIntroSound;

    private SoundGroup selectIntroSound;

    private SoundGroup selectCourseSound;

    private SoundGroup cautionSound;

    private SoundGroup selectMusicSound;

    private SoundGroup newRecordSound;

    private SoundGroup dangerSound;

    private SoundGroup goodSound;

    private SoundGroup hotSound;

    private EffectList effectList;

    private EffectList accentList;

    /**
     * Lines of infos/tips.txt as loaded by ListLoader; getRandomTip handles a null or empty list.
     */
    private ArrayList<String> tips;

    private Drawable loadingIcon;

    private TextureRegion folderIcon;

    private TextureRegion smFileIcon;

    /**
     * Starts true, so rolls are on for the default skin. queueAssets recomputes it only when HD
     * custom note skins are queued, and the roll slots and lookup offsets depend on it.
     */
    private boolean rollAssetsLoaded = true;

    private Music music = null;

    /**
     * Four blocks of noteSizes.length sprites: block 0 unturned, block 1 a quarter turn
     * counter-clockwise, block 2 a quarter turn clockwise and block 3 a half turn. Block b and
     * size index i sit at b * 9 + i. Custom textures are turned only when they are square.
     */
    private Sprite arrowSprites[] = null;

    /**
     * Holds the same sprite objects as arrowSprites with blocks 1 and 2 swapped, so one index
     * reaches a different rotation depending on mirroring.
     */
    private Sprite rotatedArrowSprites[] = null;

    /**
     * Four tap hit sprites turned like the arrow blocks, from index 0 unturned to index 3 a half
     * turn.
     */
    private Sprite tapHitSprites[] = null;

    /**
     * tapHitSprites in the order 0, 2, 1, 3; getTapHitSprite uses it when the engine is not
     * mirrored.
     */
    private Sprite columnTapSprites[] = null;

    private Sprite tapHitFlash = null;

    /**
     * Bodies for holds and rolls: slots 0 to 3 are active hold, 4 to 7 inactive hold, 8 to 11
     * active roll and 12 to 15 inactive roll. The custom build shares one sprite across the four
     * lanes of a group and allocates only 8 slots when rolls are off.
     */
    private Sprite holdActiveSprites[] = null;

    /**
     * End caps for holds and rolls, laid out like holdActiveSprites.
     */
    private Sprite holdStartSprites[] = null;

    /**
     * Counterpart of holdActiveSprites for the unmirrored case. In the default build it is
     * holdActiveSprites with lanes 1 and 2 swapped inside each group of four.
     */
    private Sprite holdActiveOrdered[] = null;

    /**
     * Counterpart of holdStartSprites for the unmirrored case, built like holdActiveOrdered.
     */
    private Sprite holdStartOrdered[] = null;

    /**
     * Index 0 is the mine and index 1 its flash frame.
     */
    private Sprite mineSprites[] = null;

    private BitmapFont defaultFont = null;

    private BitmapFont comboFont = null;

    private Texture backgroundTexture = null;

    private Texture rotatedBackgroundTexture = null;

    private Texture logoTexture = null;

    private Sound buttonPressSound = null;

    private Sound scoreBadgesSound = null;

    private Sound mineSound = null;

    private Sound noteTickSound = null;

    private Skin uiSkin = null;

    private Skin uiSkinHd = null;

    private Skin gameSkin = null;

    /**
     * Game skin paths for the unpadded and padded variants. getGameSkinPath fills each one once,
     * and clear() does not reset them, so the skin queued and the skin applySkin fetches keep the
     * same name.
     */
    private String gameSkinPath = null;

    private String gameSkinAltPath = null;

    private Drawable touchIcon = null;

    private Drawable danceMatIcon = null;


    /**
     * Package-visible caches filled by getLogoTexture and getDefaultBackgroundTexture.
     */
    Texture logoTextureCache = null;

    Texture defaultBackgroundTexture = null;


    /**
     * Computed on first use by getBackButtonWidth.
     */
    private Integer backButtonWidth = null;




    /**
     * Picks the bundled background whose screenWidths entry is nearest the shorter screen side and
     * caches both orientations, so the rotated flag only chooses which cached path to return.
     */
    public static String getBackgroundPath(boolean rotated) {
        if (backgroundPath == null) {

            // Uses the shorter side, so a 1920 by 1080 screen is matched as 1080 in either
            // orientation.
            int width = Gdx.graphics.getWidth();
            if (width > Gdx.graphics.getHeight()) {
                width = Gdx.graphics.getHeight();
            }

            // Stops at the first i whose width is strictly nearer than the next one, which in an
            // ascending list is the nearest entry. For 700 the gaps go 380/220, 220/100, 100/60
            // and 60/20, then 20/100 stops at i = 4, the 720 file. A tie moves on, so 400 (80 vs
            // 80) gives 480.
            for (int i = 0; i  + 1 < screenWidths.length; i++) {
                if (Math.abs(screenWidths[i] - width)  < Math.abs( screenWidths[i+1] - width)) {
                    backgroundPath = "gfx/backgrounds/" + backgroundNames[i];
                    rotatedBackgroundPath = "gfx/backgrounds/" + rotatedBackgroundNames[i];
                    break;
                }
            }

            // No early stop means the side is nearer the last entry than the one before it, for
            // example 1000, so the largest file is used.
            if (backgroundPath == null) {
                backgroundPath = "gfx/backgrounds/" + backgroundNames[backgroundNames.length - 1];
                rotatedBackgroundPath = "gfx/backgrounds/" + rotatedBackgroundNames[backgroundNames.length - 1];
            }

            // An external background/background.png or backgroundRot.png replaces its matching
            // path on its own. An exception during the check is swallowed and leaves the bundled
            // paths in place.
            try {
                if (Gdx.files.external("background/background.png").exists()) {
                    backgroundPath = "background/background.png";
                }

                if (Gdx.files.external("background/backgroundRot.png").exists()) {
                    rotatedBackgroundPath = "background/backgroundRot.png";
                }
            } catch (Exception e) {

            }
        }

        return rotated ? rotatedBackgroundPath : backgroundPath;
    }

    //arrays must be sorted
    private static int closestDpiIndex(float dpi) {
        // Same nearest-entry scan as getBackgroundPath, run over dpiValues. For 300 dpi the gaps
        // go 180/140, 140/100, 100/60 and 60/20, then 20/180 returns 4 (320). When no step stops,
        // the loop leaves i at the last index, 6.
        int i = 0;
        for (; i  + 1 < dpiValues.length; i++) {
            if (Math.abs(dpiValues[i] - dpi)  < Math.abs( dpiValues[i+1] - dpi)) {
                return i;
            }
        }
        return i;
    }

    /**
     * Seven densities, ascending as closestDpiIndex requires and parallel to uiFolders and
     * dpiThresholds. getDpiValue and the log line in computeDpiIndex report the entry at the
     * chosen index.
     */
    private static float[] dpiValues = new float[]{
            120,
            160,
            200,
            240,
            320,
            480,
            640,
    };



    /**
     * Passing the static resolver to AssetManager makes every queued path resolve external-first.
     * gameContext must be stored before queueAssets, because the path helpers it calls read the
     * platform and engine through it.
     */
    public GameAssetManager(BeatManiacGame gameContext) {
        super(fileResolver);
        GameAssetManager.gameContext = gameContext;
        queueAssets();
    }

    /**
     * Always the ldpi folder's logo, whatever the screen density; getLogoTexture uses it.
     */
    private String getDefaultLogoPath() {
        return uiFolders[0] + "logo.png";
    }

    private static String getDefaultBackgroundPath() {
        return "gfx/backgrounds/" + backgroundNames[backgroundIndex];
    }

    /**
     * TV devices get the fixed tvdpi skin. Other devices get the density folder's skin, with the
     * scale_ prefix on small screens, for example gfx/ui/hdpi/scale_uiskin.json.
     */
    private String getUiSkinPath() {
        if (gameContext.getPlatform().getDeviceInfo().isTv()) {
            return "gfx/ui/tvdpi/uiskin.json";
        } else {
            return getUiFolder(false) + (isSmallScreen() ? "scale_" : "") + "uiskin.json";
        }
    }

    /**
     * Builds the note sprite tables from the noteskins/ textures queued by queueAssets and sizes
     * each against the matching skin sprite. A group is rebuilt only when its field is null or
     * force is set. Any texture that was never queued makes get throw, and applySkin catches that.
     */
    private void buildCustomNoteSprites(Skin skin, boolean force, float w) {
        if (gameSkin == null || force) {
            gameSkin = skin;
            this.comboFont = skin.getFont("combo-font");
            // Linear filtering on the combo font's texture makes scaled text interpolate instead
            // of using nearest-pixel sampling.
            this.comboFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            gameSkin.getSprite("smoke");
        }

        if (this.tapUpNote == null || force) {
            Sprite arrow = skin.getSprite("tapButtonUp");
            Sprite arrowHit = new Sprite((Texture)this.get("noteskins/arrow_left_control.png"));
            // The factor relates the replacement's width to the skin sprite's width times w. A 64
            // px skin sprite, w of 1.5 and a 256 px texture give 64 * 1.5 / 256 = 0.375.
            float scale = (arrow.getWidth()  * w) / arrowHit.getWidth() ;
            this.tapUpNote = new NoteSprite(arrowHit, scale,0);
        }

        if (this.tapDownNote == null || force) {
            Sprite arrow = skin.getSprite("tapButtonDown");
            Sprite arrowHit = new Sprite((Texture)this.get("noteskins/arrow_left_hit.png"));
            float scale = (arrow.getWidth()  * w) / arrowHit.getWidth() ;
            this.tapDownNote = new NoteSprite(arrowHit, scale,0);
        }

        // All sizes take the first skin arrow's width as the target, so every custom arrow size
        // gets a factor against the same width.
        if (this.arrowSprites == null || this.rotatedArrowSprites == null || force) {
            this.arrowSprites = new Sprite[noteSizes.length * 4];

            Sprite uiArrow = skin.getSprite("arrow" + noteSizes[0]);

            for (int i = 0; i < noteSizes.length; i++) {
                Sprite replacementArrow = new Sprite(((Texture)this.get("noteskins/arrow_left_" + noteSizes[i] + ".png")));
                float scale = (uiArrow.getWidth()  * w) / replacementArrow.getWidth();
                this.arrowSprites[i] = new NoteSprite(replacementArrow, scale, 0);
                this.arrowSprites[noteSizes.length + i] = new NoteSprite(replacementArrow, scale,0);
                this.arrowSprites[noteSizes.length * 2 + i] =  new NoteSprite(replacementArrow, scale, 0);
                this.arrowSprites[noteSizes.length * 3 + i] =  new NoteSprite(replacementArrow, scale, 0);
                // Only square textures are turned; a non-square texture stays unturned in all four
                // blocks.
                if (replacementArrow.getHeight() == replacementArrow.getWidth()) {
                    this.arrowSprites[noteSizes.length + i].rotate90(false);
                    this.arrowSprites[noteSizes.length * 2 + i].rotate90(true);
                    this.arrowSprites[noteSizes.length * 3 + i].rotate90(true);
                    this.arrowSprites[noteSizes.length * 3 + i].rotate90(true);
                }
            }

            // Swaps blocks 1 and 2 and leaves 0 and 3; the entries are references to the same
            // sprite objects, not copies.
            this.rotatedArrowSprites = new Sprite[noteSizes.length * 4];
            for (int i = 0; i < noteSizes.length; i++) {
                this.rotatedArrowSprites[i] = this.arrowSprites[i];
                this.rotatedArrowSprites[noteSizes.length + i] = this.arrowSprites[noteSizes.length * 2 + i];
                this.rotatedArrowSprites[noteSizes.length * 2 + i] = this.arrowSprites[noteSizes.length + i];
                this.rotatedArrowSprites[noteSizes.length * 3 + i] = this.arrowSprites[noteSizes.length * 3 + i];
            }
        }

        // Built from the pressed tap texture. All four start identical, and when square, lanes 1
        // to 3 are turned as in the arrow blocks.
        if (this.tapHitSprites == null || this.columnTapSprites == null || force) {
            this.tapHitSprites = new Sprite[4];


            Sprite uiHit = skin.getSprite("tapButtonDown");
            Sprite replacementHit = new Sprite(((Texture)this.get("noteskins/arrow_left_hit.png")));
            float scale = (uiHit.getWidth()  * w) / replacementHit.getWidth();

            for (int i = 0; i < 4; i++) {
                this.tapHitSprites[i] = new NoteSprite(replacementHit, scale, 0);
            }

            if (tapHitSprites[0].getWidth() == tapHitSprites[0].getHeight()) {
                this.tapHitSprites[1].rotate90(false);
                this.tapHitSprites[2].rotate90(true);
                this.tapHitSprites[3].rotate90(true);
                this.tapHitSprites[3].rotate90(true);
            }

            // Lane order 0, 2, 1, 3 for the unmirrored lookup.
            columnTapSprites = new Sprite[]{
                    this.tapHitSprites[0],
                    this.tapHitSprites[2],
                    this.tapHitSprites[1],
                    this.tapHitSprites[3],
            };
        }

        if (this.mineSprites == null || force) {
            Sprite uiMine = skin.getSprite("mine");
            Sprite replacementMine = new Sprite(((Texture)this.get("noteskins/mine.png")));
            Sprite replacementMineFlash = new Sprite(((Texture)this.get("noteskins/mineFlash.png")));
            // The flash sprite gets the factor computed from the plain mine texture's width.
            float scale = (uiMine.getWidth()  * w) / replacementMine.getWidth();
            this.mineSprites = new Sprite[]{
                    new NoteSprite(replacementMine, scale, 0),
                    new NoteSprite(replacementMineFlash, scale, 0)
            };
        }

        if (this.tapHitFlash == null || force) {
            this.tapHitFlash = skin.getSprite("tapHitFlash");
        }

        // Custom holds use one sprite per state, shared by all four lanes, so the lane does not
        // change the image.
        if (this.holdActiveSprites == null || force) {

            Sprite uiHold = skin.getSprite("holdUp");
            Sprite replacementActiveHold = new Sprite(((Texture)this.get("noteskins/hold_active_up.png")));
            Sprite replacementInactiveHold = new Sprite(((Texture)this.get("noteskins/hold_inactive_up.png")));
            float scale = (uiHold.getWidth()  * w) / replacementActiveHold.getWidth();

            // Sized from isRollEnabled() at build time. Lookups add the roll offset of 8 only
            // while isRollEnabled() is true, which keeps an 8-slot array in range as long as the
            // flag does not change.
            int arraySize = isRollEnabled() ? 16 : 8;
            int inactiveOffset = 4;
            this.holdActiveSprites = new Sprite[arraySize];
            holdActiveSprites[0] = new NoteSprite(replacementActiveHold, scale, 0);
            holdActiveSprites[1] = holdActiveSprites[0];
            holdActiveSprites[2] = holdActiveSprites[0];
            holdActiveSprites[3] = holdActiveSprites[0];

            //inactive hold
            holdActiveSprites[inactiveOffset + 0] = new NoteSprite(replacementInactiveHold, scale, 0);
            holdActiveSprites[inactiveOffset + 1] =  holdActiveSprites[inactiveOffset + 0];
            holdActiveSprites[inactiveOffset + 2] = holdActiveSprites[inactiveOffset + 0];
            holdActiveSprites[inactiveOffset + 3] = holdActiveSprites[inactiveOffset + 0];
            // Roll bodies get their own factor from the active roll texture's width.
            if (isRollEnabled()) {
                Sprite replacementActiveRoll = new Sprite(((Texture)this.get("noteskins/roll_active_up.png")));
                Sprite replacementInactiveRoll = new Sprite(((Texture)this.get("noteskins/roll_inactive_up.png")));
                float rollScale = (uiHold.getWidth()  * w) / replacementActiveRoll.getWidth();
                holdActiveSprites[8] = new NoteSprite(replacementActiveRoll, rollScale, 0);
                holdActiveSprites[9] = holdActiveSprites[8];
                holdActiveSprites[10] = holdActiveSprites[8];
                holdActiveSprites[11] = holdActiveSprites[8];

                //inactive roll
                holdActiveSprites[inactiveOffset + 8 + 0] = new NoteSprite(replacementInactiveRoll, rollScale, 0);
                holdActiveSprites[inactiveOffset + 8 + 1] =  holdActiveSprites[inactiveOffset + 8 + 0];
                holdActiveSprites[inactiveOffset + 8 + 2] = holdActiveSprites[inactiveOffset + 8 + 0];
                holdActiveSprites[inactiveOffset + 8 + 3] = holdActiveSprites[inactiveOffset + 8 + 0];
            }
        }

        // Built from the same textures but scaled against the holdDown skin sprite. Its size comes
        // from holdActiveSprites, so that group has to be built first.
        if (this.holdActiveOrdered == null || force) {
            Sprite uiHold = skin.getSprite("holdDown");
            Sprite replacementActiveHold = new Sprite(((Texture)this.get("noteskins/hold_active_up.png")));
            Sprite replacementInactiveHold = new Sprite(((Texture)this.get("noteskins/hold_inactive_up.png")));
            float scale = (uiHold.getWidth()  * w) / replacementActiveHold.getWidth();

            int arraySize = this.holdActiveSprites.length;
            int inactiveOffset = 4;
            this.holdActiveOrdered = new Sprite[arraySize];
            holdActiveOrdered[0] = new NoteSprite(replacementActiveHold, scale, 0);
            holdActiveOrdered[1] = holdActiveOrdered[0];
            holdActiveOrdered[2] = holdActiveOrdered[0];
            holdActiveOrdered[3] = holdActiveOrdered[0];

            //inactive hold
            holdActiveOrdered[inactiveOffset + 0] = new NoteSprite(replacementInactiveHold, scale, 0);
            holdActiveOrdered[inactiveOffset + 1] =  holdActiveOrdered[inactiveOffset + 0];
            holdActiveOrdered[inactiveOffset + 2] = holdActiveOrdered[inactiveOffset + 0];
            holdActiveOrdered[inactiveOffset + 3] = holdActiveOrdered[inactiveOffset + 0];
            if (isRollEnabled()) {
                Sprite replacementActiveRoll = new Sprite(((Texture)this.get("noteskins/roll_active_up.png")));
                Sprite replacementInactiveRoll = new Sprite(((Texture)this.get("noteskins/roll_inactive_up.png")));
                float rollScale = (uiHold.getWidth()  * w) / replacementActiveRoll.getWidth();
                holdActiveOrdered[8] = new NoteSprite(replacementActiveRoll, rollScale, 0);
                holdActiveOrdered[9] = holdActiveOrdered[8];
                holdActiveOrdered[10] = holdActiveOrdered[8];
                holdActiveOrdered[11] = holdActiveOrdered[8];

                //inactive roll
                holdActiveOrdered[inactiveOffset + 8 + 0] = new NoteSprite(replacementInactiveRoll, rollScale, 0);
                holdActiveOrdered[inactiveOffset + 8 + 1] =  holdActiveOrdered[inactiveOffset + 8 + 0];
                holdActiveOrdered[inactiveOffset + 8 + 2] = holdActiveOrdered[inactiveOffset + 8 + 0];
                holdActiveOrdered[inactiveOffset + 8 + 3] = holdActiveOrdered[inactiveOffset + 8 + 0];
            }
        }

        // End caps for the mirrored lookup. The fourth NoteSprite argument is minus half the
        // active texture's height when that texture is square, else 0; a 128 px square gives -64,
        // and the inactive cap reuses that value.
        if (this.holdStartSprites == null || force) {
            Sprite uiHold = skin.getSprite("holdStartUp");
            Sprite replacementActiveHold = new Sprite(((Texture)this.get("noteskins/hold_end_active_up.png")));
            Sprite replacementInactiveHold = new Sprite(((Texture)this.get("noteskins/hold_end_inactive_up.png")));

            // both offsets are taken from the active sprite
            float yOffsetUp = replacementActiveHold.getHeight() == replacementActiveHold.getWidth()
                    ? -replacementActiveHold.getHeight() / 2 : 0;
            float yOffsetDown = replacementActiveHold.getHeight() == replacementActiveHold.getWidth()
                    ? -replacementActiveHold.getHeight() / 2 : 0;

            float scale = (uiHold.getWidth()  * w) / replacementActiveHold.getWidth();
            // Reads holdActiveSprites for its size, so that array must already exist.
            int arraySize = this.holdActiveSprites.length;
            int inactiveOffset = 4;
            this.holdStartSprites = new Sprite[arraySize];
            holdStartSprites[0] = new NoteSprite(replacementActiveHold, scale, 0, yOffsetUp);
            holdStartSprites[1] =  holdStartSprites[0];
            holdStartSprites[2] = holdStartSprites[0];
            holdStartSprites[3] = holdStartSprites[0];

            //inactive hold
            holdStartSprites[inactiveOffset + 0] = new NoteSprite(replacementInactiveHold, scale, 0, yOffsetDown);
            holdStartSprites[inactiveOffset + 1] = holdStartSprites[inactiveOffset + 0] ;
            holdStartSprites[inactiveOffset + 2] = holdStartSprites[inactiveOffset + 0] ;
            holdStartSprites[inactiveOffset + 3] = holdStartSprites[inactiveOffset + 0] ;
            if (isRollEnabled()) {
                Sprite replacementActiveRoll = new Sprite(((Texture)this.get("noteskins/roll_end_active_up.png")));
                Sprite replacementInactiveRoll = new Sprite(((Texture)this.get("noteskins/roll_end_inactive_up.png")));

                // Roll caps recompute the offset from the active roll texture.
                yOffsetUp = replacementActiveRoll.getHeight() == replacementActiveRoll.getWidth()
                        ? -replacementActiveRoll.getHeight() / 2 : 0;
                yOffsetDown = replacementActiveRoll.getHeight() == replacementActiveRoll.getWidth()
                        ? -replacementActiveRoll.getHeight() / 2 : 0;


                float rollScale = (uiHold.getWidth()  * w) / replacementActiveRoll.getWidth();
                holdStartSprites[8] = new NoteSprite(replacementActiveRoll, rollScale, 0, yOffsetUp);
                holdStartSprites[9] =  holdStartSprites[8];
                holdStartSprites[10] = holdStartSprites[8];
                holdStartSprites[11] = holdStartSprites[8];

                holdStartSprites[inactiveOffset + 8 + 0] = new NoteSprite(replacementInactiveRoll, rollScale, 0, yOffsetDown);
                holdStartSprites[inactiveOffset + 8 + 1] = holdStartSprites[inactiveOffset + 8 + 0];
                holdStartSprites[inactiveOffset + 8 + 2] = holdStartSprites[inactiveOffset + 8 + 0];
                holdStartSprites[inactiveOffset + 8 + 3] = holdStartSprites[inactiveOffset + 8 + 0];
            }
        }

        // End caps for the unmirrored lookup, built from the same textures and scaled against
        // holdStartDown. The offset is plus half the height, so a 128 px square gives 64.
        if (this.holdStartOrdered == null || force) {
            Sprite uiHold = skin.getSprite("holdStartDown");
            Sprite replacementActiveHold = new Sprite(((Texture)this.get("noteskins/hold_end_active_up.png")));
            Sprite replacementInactiveHold = new Sprite(((Texture)this.get("noteskins/hold_end_inactive_up.png")));

            // both offsets are taken from the active sprite
            float yOffsetUp = replacementActiveHold.getHeight() == replacementActiveHold.getWidth()
                    ? replacementActiveHold.getHeight() / 2 : 0;
            float yOffsetDown = replacementActiveHold.getHeight() == replacementActiveHold.getWidth()
                    ? replacementActiveHold.getHeight() / 2 : 0;

            float scale = (uiHold.getWidth()  * w) / replacementActiveHold.getWidth();
            // Sized from isRollEnabled() directly; this matches holdActiveSprites.length while
            // rollAssetsLoaded stays unchanged.
            int arraySize =  isRollEnabled() ? 16 : 8;
            int inactiveOffset = 4;
            this.holdStartOrdered = new Sprite[arraySize];
            holdStartOrdered[0] = new NoteSprite(replacementActiveHold, scale, 0, yOffsetUp);
            holdStartOrdered[1] =  holdStartOrdered[0];
            holdStartOrdered[2] = holdStartOrdered[0];
            holdStartOrdered[3] = holdStartOrdered[0];

            //inactive hold
            holdStartOrdered[inactiveOffset + 0] = new NoteSprite(replacementInactiveHold, scale, 0, yOffsetDown);
            holdStartOrdered[inactiveOffset + 1] = holdStartOrdered[inactiveOffset + 0] ;
            holdStartOrdered[inactiveOffset + 2] = holdStartOrdered[inactiveOffset + 0] ;
            holdStartOrdered[inactiveOffset + 3] = holdStartOrdered[inactiveOffset + 0] ;
            if (isRollEnabled()) {
                Sprite replacementActiveRoll = new Sprite(((Texture)this.get("noteskins/roll_end_active_up.png")));
                Sprite replacementInactiveRoll = new Sprite(((Texture)this.get("noteskins/roll_end_inactive_up.png")));

                yOffsetUp = replacementActiveRoll.getHeight() == replacementActiveRoll.getWidth()
                        ? replacementActiveRoll.getHeight() / 2 : 0;
                yOffsetDown = replacementActiveRoll.getHeight() == replacementActiveRoll.getWidth()
                        ? replacementActiveRoll.getHeight() / 2 : 0;
                holdStartOrdered[8] = new NoteSprite(replacementActiveRoll, scale, 0, yOffsetUp);
                holdStartOrdered[9] =  holdStartOrdered[8];
                holdStartOrdered[10] = holdStartOrdered[8];
                holdStartOrdered[11] = holdStartOrdered[8];

                holdStartOrdered[inactiveOffset + 8 + 0] = new NoteSprite(replacementInactiveRoll, scale, 0, yOffsetDown);
                holdStartOrdered[inactiveOffset + 8 + 1] = holdStartOrdered[inactiveOffset + 8 + 0];
                holdStartOrdered[inactiveOffset + 8 + 2] = holdStartOrdered[inactiveOffset + 8 + 0];
                holdStartOrdered[inactiveOffset + 8 + 3] = holdStartOrdered[inactiveOffset + 8 + 0];
            }
        }
    }

    /**
     * Builds the same tables from named regions of the game skin and passes w straight to
     * NoteSprite. Groups are rebuilt only when null or forced, so a non-forced call after a
     * partial build fills only the groups that are still null.
     */
    private void buildDefaultNoteSprites(Skin skin, boolean force, float w) {

        if (gameSkin == null || force) {
            gameSkin = skin;
            this.comboFont = skin.getFont("combo-font");
            this.comboFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            gameSkin.getSprite("smoke");
        }

        if (this.tapUpNote == null || force) {
            this.tapUpNote = new NoteSprite(skin.getSprite("tapButtonUp"), w,0);
        }

        if (this.tapDownNote == null || force) {
            this.tapDownNote = new NoteSprite(skin.getSprite("tapButtonDown"), w, 0);
        }

        if (this.arrowSprites == null || this.rotatedArrowSprites == null || force) {
            this.arrowSprites = new Sprite[noteSizes.length * 4];
            // Each block entry is its own NoteSprite, so rotate90 changes only that object. Unlike
            // custom textures, skin arrows are turned unconditionally.
            for (int i = 0; i < noteSizes.length; i++) {
                this.arrowSprites[i] = new NoteSprite(skin.getSprite("arrow" + noteSizes[i]), w,0);
                this.arrowSprites[noteSizes.length + i] = new NoteSprite(skin.getSprite("arrow" + noteSizes[i]), w,0);
                this.arrowSprites[noteSizes.length * 2 + i] =  new NoteSprite(skin.getSprite("arrow" + noteSizes[i]), w, 0);
                this.arrowSprites[noteSizes.length * 3 + i] =  new NoteSprite(skin.getSprite("arrow" + noteSizes[i]), w, 0);
                this.arrowSprites[noteSizes.length + i].rotate90(false);
                this.arrowSprites[noteSizes.length * 2 + i].rotate90(true);
                this.arrowSprites[noteSizes.length * 3 + i].rotate90(true);
                this.arrowSprites[noteSizes.length * 3 + i].rotate90(true);
            }

            this.rotatedArrowSprites = new Sprite[noteSizes.length * 4];
            for (int i = 0; i < noteSizes.length; i++) {
                this.rotatedArrowSprites[i] = this.arrowSprites[i];
                this.rotatedArrowSprites[noteSizes.length + i] = this.arrowSprites[noteSizes.length * 2 + i];
                this.rotatedArrowSprites[noteSizes.length * 2 + i] = this.arrowSprites[noteSizes.length + i];
                this.rotatedArrowSprites[noteSizes.length * 3 + i] = this.arrowSprites[noteSizes.length * 3 + i];
            }
        }

        if (this.tapHitSprites == null || this.columnTapSprites == null || force) {
            this.tapHitSprites = new Sprite[4];
            // Four copies of tapHit, turned below like the arrow blocks.
            for (int i = 0; i < 4; i++) {
                this.tapHitSprites[i] = new NoteSprite(skin.getSprite("tapHit"), w, 0);
            }
            this.tapHitSprites[1].rotate90(false);
            this.tapHitSprites[2].rotate90(true);
            this.tapHitSprites[3].rotate90(true);
            this.tapHitSprites[3].rotate90(true);

            columnTapSprites = new Sprite[]{
                    this.tapHitSprites[0],
                    this.tapHitSprites[2],
                    this.tapHitSprites[1],
                    this.tapHitSprites[3],
            };
        }

        if (this.mineSprites == null || force) {
            this.mineSprites = new Sprite[]{
                    new NoteSprite(skin.getSprite("mine"), w, 0),
                    new NoteSprite(skin.getSprite("mineFlash"),  w, 0)
            };
        }

        if (this.tapHitFlash == null || force) {
            this.tapHitFlash = skin.getSprite("tapHitFlash");
        }

        // Each group of four uses the Left, Down, Up and Left regions; the second Left is flipped
        // below to serve the fourth lane.
        if (this.holdActiveSprites == null || force) {
            this.holdActiveSprites = new Sprite[]{
                    new NoteSprite(skin.getSprite("holdLeft"), w, 0),
                    new NoteSprite(skin.getSprite("holdDown"), w, 0),
                    new NoteSprite(skin.getSprite("holdUp"),w, 0),
                    new NoteSprite(skin.getSprite("holdLeft"), w, 0),
                    new NoteSprite(skin.getSprite("holdLeftInactive"), w, 0),
                    new NoteSprite(skin.getSprite("holdDownInactive"), w, 0),
                    new NoteSprite(skin.getSprite("holdUpInactive"), w, 0),
                    new NoteSprite(skin.getSprite("holdLeftInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollLeft"), w, 0),
                    new NoteSprite(skin.getSprite("rollDown"), w, 0),
                    new NoteSprite(skin.getSprite("rollUp"), w,0),
                    new NoteSprite(skin.getSprite("rollLeft"), w, 0),
                    new NoteSprite(skin.getSprite("rollLeftInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollDownInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollUpInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollLeftInactive"), w, 0)
            };
            // Horizontal flips turn the reused Left regions at 3, 7, 11 and 15 into the fourth
            // lane.
            this.holdActiveSprites[3].flip(true, false);
            this.holdActiveSprites[7].flip(true, false);
            this.holdActiveSprites[11].flip(true, false);
            this.holdActiveSprites[15].flip(true, false);
        }

        // Swaps lanes 1 and 2 inside each group of four; the entries are the same objects as in
        // holdActiveSprites.
        if (this.holdActiveOrdered == null || force) {
            this.holdActiveOrdered  = new Sprite[] {
                    this.holdActiveSprites[0],
                    this.holdActiveSprites[2],
                    this.holdActiveSprites[1],
                    this.holdActiveSprites[3],
                    this.holdActiveSprites[4],
                    this.holdActiveSprites[6],
                    this.holdActiveSprites[5],
                    this.holdActiveSprites[7],
                    this.holdActiveSprites[8],
                    this.holdActiveSprites[10],
                    this.holdActiveSprites[9],
                    this.holdActiveSprites[11],
                    this.holdActiveSprites[12],
                    this.holdActiveSprites[14],
                    this.holdActiveSprites[13],
                    this.holdActiveSprites[15]
            };
        }

        if (this.holdStartSprites == null || force) {


            this.holdStartSprites = new Sprite[]{
                    new NoteSprite(skin.getSprite("holdStartLeft"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartDown"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartUp"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartLeft"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartLeftInactive"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartDownInactive"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartUpInactive"), w, 0),
                    new NoteSprite(skin.getSprite("holdStartLeftInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartLeft"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartDown"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartUp"), w,0),
                    new NoteSprite(skin.getSprite("rollStartLeft"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartLeftInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartDownInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartUpInactive"), w, 0),
                    new NoteSprite(skin.getSprite("rollStartLeftInactive"), w, 0)
            };
            this.holdStartSprites[3].flip(true, false);
            this.holdStartSprites[7].flip(true, false);
            this.holdStartSprites[11].flip(true, false);
            this.holdStartSprites[15].flip(true, false);
        }

        if (this.holdStartOrdered == null || force) {
            this.holdStartOrdered = new Sprite[]{
                    this.holdStartSprites[0],
                    this.holdStartSprites[2],
                    this.holdStartSprites[1],
                    this.holdStartSprites[3],
                    this.holdStartSprites[4],
                    this.holdStartSprites[6],
                    this.holdStartSprites[5],
                    this.holdStartSprites[7],
                    this.holdStartSprites[8],
                    this.holdStartSprites[10],
                    this.holdStartSprites[9],
                    this.holdStartSprites[11],
                    this.holdStartSprites[12],
                    this.holdStartSprites[14],
                    this.holdStartSprites[13],
                    this.holdStartSprites[15]
            };
        }
    }

    /**
     * Only queues: get in loadResources works once AssetManager has finished these loads. Textures
     * are loaded with linear filtering and mipmaps. Custom loaders are registered before the first
     * load of their types, because AssetManager needs a loader for a type when the file is queued.
     */
    private void queueAssets() {
        TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
        textureParameter.magFilter = textureParameter.minFilter = Texture.TextureFilter.Linear;
        textureParameter.genMipMaps = true;
        load(getBackgroundPath(false), Texture.class, textureParameter);
        load(getBackgroundPath(true), Texture.class, textureParameter);
        load(getDefaultBackgroundPath(), Texture.class, textureParameter);
        load(getLogoPathForScreen(), Texture.class, textureParameter);
        load(getDefaultLogoPath(), Texture.class, textureParameter);
        String uiSkinPath = getUiSkinPath();
        Gdx.app.log("BeatManiac", "Using " + uiSkinPath + " as uiskin!");
        load(uiSkinPath, Skin.class);
        // The fixed index-2 UI skin, fetched later as uiSkinHd.
        load(uiFolders[2] + "uiskin.json", Skin.class);
        // Both game skin variants are queued, so applySkin can switch padding without a new load.
        load(getGameSkinPath(false), Skin.class);
        load(getGameSkinPath(true), Skin.class);
        load("sounds/ButtonPress.wav", Sound.class);
        load("sounds/ScoreBadges.wav", Sound.class);
        // Queued in every case, because both branches of loadResources can fall back to it for the
        // new-record sound.
        load("sounds/Clapping.mp3", Sound.class);
        load("sounds/notetick.wav", Sound.class);
        load("sounds/minesound.wav", Sound.class);
        // The menu track, which loadResources fetches and sets to loop.
        load("stepfiles/AlexBerozaDrive/AlexBeroza_Drive.mp3", Music.class);
        // SoundGroup files resolve through ExternalResolver and the other custom types through
        // internal lookup, not through the manager's fallback resolver.
        this.setLoader(SoundGroup.class, new SoundGroupLoader(new ExternalResolver()  ));
        this.setLoader(EffectList.class, new EffectListLoader(new InternalFileHandleResolver()  ));
        this.setLoader(ParticleEffect.class, new ParticleEffectLoader(new InternalFileHandleResolver()  ));
        // A raw ArrayList instance supplies ArrayList.class as the type key for ListLoader;
        // tips.txt is queued under the same key.
        ArrayList l = new ArrayList<String>();
        this.setLoader((Class) l.getClass(), new ListLoader(new InternalFileHandleResolver()  ));

        // Announcer groups are queued only when announcers are enabled. loadResources checks the
        // same option, so if it changes between the two calls, get asks for a group that was never
        // queued.
        if (gameContext.getPlatform().getOptions().isAnnouncersEnabled()) {
            this.load("sounds/announcers/gameplay 100 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 200 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 300 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 400 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 500 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 600 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 700 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 800 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 900 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay 1000 combo", SoundGroup.class);
            this.load("sounds/announcers/gameplay combo stopped", SoundGroup.class);
            this.load("sounds/announcers/evaluation a", SoundGroup.class);
            this.load("sounds/announcers/evaluation aa", SoundGroup.class);
            this.load("sounds/announcers/evaluation aaa", SoundGroup.class);
            this.load("sounds/announcers/evaluation aaaa", SoundGroup.class);
            this.load("sounds/announcers/evaluation b", SoundGroup.class);
            this.load("sounds/announcers/evaluation c", SoundGroup.class);
            this.load("sounds/announcers/evaluation d", SoundGroup.class);
            this.load("sounds/announcers/evaluation e", SoundGroup.class);
            this.load("sounds/announcers/gameplay ready", SoundGroup.class);
            this.load("sounds/announcers/gameplay cleared", SoundGroup.class);
            this.load("sounds/announcers/player options intro", SoundGroup.class);
            this.load("sounds/announcers/select course intro", SoundGroup.class);
            this.load("sounds/announcers/select music intro", SoundGroup.class);
            this.load("sounds/announcers/select course comment general", SoundGroup.class);
            this.load("sounds/announcers/select music comment general", SoundGroup.class);
            this.load("sounds/announcers/caution", SoundGroup.class);
            this.load("sounds/announcers/evaluation new record", SoundGroup.class);
            this.load("sounds/announcers/gameplay comment danger", SoundGroup.class);
            this.load("sounds/announcers/gameplay comment good", SoundGroup.class);
            this.load("sounds/announcers/gameplay comment hot", SoundGroup.class);
        }

        this.load("effects/list.txt", EffectList.class);
        this.load("effects/accents.txt", EffectList.class);
        this.load("infos/tips.txt", l.getClass());

        // HD note textures are queued only when the option and the custom skin are both on, and
        // only for files that resolve. An absent file is skipped here and shows up later as an
        // exception from get in buildCustomNoteSprites.
        if (gameContext.getPlatform().getOptions().isHdNoteSkinsEnabled() && gameContext.getEngine().isCustomSkin()) {
            loadIfExists("noteskins/arrow_left_4.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_8.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_12.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_16.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_24.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_32.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_48.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_64.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_192.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_end_active_up.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_end_inactive_up.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_active_up.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_inactive_up.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_end_active_down.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_end_inactive_down.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_active_down.png", Texture.class, textureParameter);
            loadIfExists("noteskins/hold_inactive_down.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_control.png", Texture.class, textureParameter);
            loadIfExists("noteskins/arrow_left_hit.png", Texture.class, textureParameter);

            loadIfExists("noteskins/mine.png", Texture.class, textureParameter);
            loadIfExists("noteskins/mineFlash.png", Texture.class, textureParameter);

            // Reset to true, then each && short-circuits: after the first absent roll file, the
            // remaining roll files are not queued and rolls stay disabled. For example, an absent
            // roll_end_inactive_up.png leaves roll_active_up.png and roll_inactive_up.png
            // unqueued.
            rollAssetsLoaded = true;
            rollAssetsLoaded = rollAssetsLoaded
                    && loadIfExists("noteskins/roll_end_active_up.png", Texture.class, textureParameter);
            rollAssetsLoaded = rollAssetsLoaded
                    && loadIfExists("noteskins/roll_end_inactive_up.png", Texture.class, textureParameter);
            rollAssetsLoaded = rollAssetsLoaded
                    && loadIfExists("noteskins/roll_active_up.png", Texture.class, textureParameter);
            rollAssetsLoaded = rollAssetsLoaded
                    && loadIfExists("noteskins/roll_inactive_up.png", Texture.class, textureParameter);

            if (isRollEnabled()) {
                Gdx.app.log("BeatManiac", "Roll assets loaded!");
            } else {
                Gdx.app.log("BeatManiac", "Roll assets ignored!");
            }
        }
    }

    /**
     * Inclusive at both ends: Math.random() is below 1, so for 0 and 4 the cast yields 0 to 4.
     */
    private int randomInt(int min, int max) {
        return min + (int)(Math.random() * ((max - min) + 1));
    }


    /**
     * Resolves with the manager's fallback resolver, so a file counts if it exists externally or
     * internally. Returns whether the file was queued.
     */
    private boolean loadIfExists(String path, Class type, TextureLoader.TextureParameter textureParameter) {
        FileHandle resolve = fileResolver.resolve(path);
        if (resolve != null && resolve.exists()) {
            this.load(path, type, textureParameter);
            return true;
        }
        return false;
    }

    /**
     * Widths under 480 are always small. Otherwise the screen is small when 4.5 times the
     * threshold at its density index exceeds the width: at width 720, index 4 gives 567 and is not
     * small, while index 6 gives 1134 and is small.
     */
    private static boolean isSmallScreen() {
        if (smallScreenCache == null) {
                if (Gdx.graphics.getWidth() >= 480) {

                    int dpiIndex = computeDpiIndex(false, false);

                    smallScreenCache = dpiThresholds[dpiIndex] * 4.5f > Gdx.graphics.getWidth();
                } else {
                    smallScreenCache = true;
                }
        }

        return smallScreenCache;
    }


    /**
     * Scales the density factor by 160, then takes ppiX when the two values are within about 53 of
     * each other. Density 2 with ppiX 300 gives 300, while ppiX 400 keeps 320. On PC the value is
     * fixed at 249 whatever the screen reports.
     */
    public static float getScreenDpi() {
        float dpi = Gdx.graphics.getDensity() * 160;
        float ppiDpi = Gdx.graphics.getPpiX();
        if (!(Math.abs(ppiDpi - dpi) > 53.333332f)) {
            dpi = ppiDpi;
        }



        if (gameContext.getPlatform().getDeviceInfo().getPlatform() == DeviceInfo.Platform.PC) {
            dpi = 249;
        }

        return dpi;
    }

    /**
     * Turns screen density into an index shared by uiFolders, dpiThresholds and dpiValues.
     * advanceAllowed lets the engine's display PPI replace the measured value and allows up to two
     * tablet-scaling steps instead of one. paddingAllowed then steps the index back for the longer
     * side, and the result is clamped to 0 through 6.
     */
    private static int computeDpiIndex(boolean paddingAllowed, boolean advanceAllowed) {
        if (gameContext.getPlatform().getDeviceInfo().isTv()) {
            // TV devices always use the xhdpi folder
            gameContext.getViewportWidth();
            return 4;
        } else {
            float dpi = getScreenDpi();

            if (gameContext != null && advanceAllowed && gameContext.getEngine().getDisplayPpi() != null) {
                dpi =  gameContext.getEngine().getDisplayPpi() ;
            }
            int dpiIndex = closestDpiIndex(dpi);

            // True if the engine reports landscape or the window is wider than tall; only
            // consulted when advanceAllowed is set.
            boolean landscapeLike = gameContext.getEngine().isLandscape() || Gdx.graphics.getWidth() > Gdx.graphics.getHeight();

            int tries = 0;
            // Runs once, or up to twice with advanceAllowed. A step needs tablet scaling and 3.9
            // times the next threshold below the width; with advanceAllowed in landscape, 6 times
            // it must also be below the shorter side. A 1200 by 1920 portrait tablet at index 3
            // steps to 4 (491.4 < 1200) and then to 5 (737.1 < 1200).
            while (tries == 0 || (tries < 2 && advanceAllowed) ) {
                if (gameContext.getEngine().isTabletScaling()) {
                    if (dpiIndex < dpiThresholds.length -1 && dpiThresholds[dpiIndex + 1] * 3.9f < Gdx.graphics.getWidth()) {
                        if (!advanceAllowed || !landscapeLike || dpiThresholds[dpiIndex + 1] * 6 < Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) ) {
                            tries += 1;
                            dpiIndex++;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            // Takes the longer side and steps down until 8.5 times the threshold is below it. At
            // 1920 from index 6, 2142 fails and index 5 gives 1606.5, so 5 is kept. If no index
            // passes, it ends at -1 and is clamped to 0 below.
            if (paddingAllowed) {
                int dim = Gdx.graphics.getHeight();
                if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
                    dim = Gdx.graphics.getWidth();
                }
                while (dpiIndex >= 0) {
                    if (dpiIndex >= dpiThresholds.length) {
                        dpiIndex = dpiThresholds.length -1;
                    }

                    if (dpiThresholds[dpiIndex] * 8.5f < dim) {
                        break;
                    } else {
                        dpiIndex--;
                    }
                }
            }



            // Clamps to the range of dpiValues, which has the same length as uiFolders.
            if (dpiIndex < 0) {
                dpiIndex = 0;
            }
            if (dpiIndex > dpiValues.length -1) {
                dpiIndex = dpiValues.length -1;
            }
            Gdx.app.log("BeatManiac", "Screen dpi is : " + dpi + ". Using " + dpiValues[dpiIndex] + " as closest match");
            return dpiIndex;
        }
    }

    /**
     * Builds each variant once and caches it per manager, so later calls return the same path even
     * if the screen has changed.
     */
    private String getGameSkinPath(boolean padding) {
        if ((padding ? gameSkinAltPath : gameSkinPath)== null) {
            String built = buildGameSkinPath(padding);
            if (padding) {
                gameSkinAltPath = built;
            } else {
                gameSkinPath = built;
            }
        }
        return padding ? gameSkinAltPath : gameSkinPath;
    }

    /**
     * TV devices with a 1920-wide viewport use the fixed tvdpi skin. Otherwise the density index,
     * with advancing allowed, picks the folder, and padding lets it step down for the longer side.
     */
    private String buildGameSkinPath(boolean padding) {

        if (gameContext.getPlatform().getDeviceInfo().isTv()) {
            if (gameContext.getViewportWidth() == 1920) {
                return "gfx/ui/tvdpi/gameskin.json";
            } else {
                return uiFolders[computeDpiIndex(padding, true)] + "gameskin.json";
            }
        } else {
            return uiFolders[computeDpiIndex(padding, true)] + "gameskin.json";
        }
    }



    /**
     * Cached in a static field until clear(), so the argument affects only the first computation
     * after a reset.
     */
    public static String getUiFolder(boolean advanceAllowed) {
        if (cachedUiFolder != null) {
            return cachedUiFolder;
        } else {
            if (gameContext != null) {
                cachedUiFolder = uiFolders[uiFolders.length -1];
            }

            int index = computeDpiIndex(false, advanceAllowed);
            cachedUiFolder = uiFolders[index];
            return cachedUiFolder;
        }
    }

    /**
     * TV devices use the tvdpi logo; other devices use the logo in the density folder from
     * getUiFolder(false). FallbackFileResolver matches this path and reads it from bundled files.
     */
    public static String getLogoPathForScreen() {
        if (gameContext.getPlatform().getDeviceInfo().isTv()) {
            return "gfx/ui/tvdpi/logo.png";
        } else {
            return getUiFolder(false) + "logo.png";
        }
    }






    /**
     * Fetches both orientations once and returns the rotated texture when width exceeds height.
     * Both paths come from queueAssets, and get throws if they are not loaded yet.
     */
    public Texture getBackgroundTexture(int width, int height) {
        if (backgroundTexture == null || rotatedBackgroundTexture == null) {
            backgroundTexture = this.get(getBackgroundPath(false));
            rotatedBackgroundTexture = this.get(getBackgroundPath(true));
        }
        return width > height ? rotatedBackgroundTexture : backgroundTexture;
    }

    public Sound getMineSound() {
        return mineSound;
    }

    public Sprite getMineSprite(int index) {
        return mineSprites[index];
    }

    public SoundGroup getNewRecordSound() {
        return newRecordSound;
    }

    /**
     * Recomputes the index on each call; index 3 returns 240.
     */
    public float getDpiValue(boolean advancing) {
        int index = computeDpiIndex(false, advancing);
        return dpiValues[index];
    }

    public SoundGroup getCautionSound() {
        return cautionSound;
    }

    public SoundGroup getOptionsIntroSound() {
        return optionsIntroSound;
    }

    /**
     * Returns an empty string when there are no tips. Otherwise it returns a random line prefixed
     * with "Tip: ", drawn with randomInt(0, size - 1), which is 0 to 4 for five tips.
     */
    public String getRandomTip() {
        if (tips == null || tips.size() == 0) {
            return "";
        } else {
            return "Tip: " +  tips.get(randomInt(0, tips.size() - 1));
        }
    }

    public SoundGroup getReadySound() {
        return readySound;
    }

    /**
     * The bundled ldpi logo, cached; getScreenLogoTexture returns the density folder's logo
     * instead.
     */
    public Texture getLogoTexture() {
        if (logoTextureCache == null) {
            logoTextureCache = this.get(getDefaultLogoPath());
        }
        return logoTextureCache;
    }

    public Skin getUiSkinHd() {
        return uiSkinHd;
    }

    // Bundled assets are read internally; everything else is looked up externally first, falling back to internal
    public static class FallbackFileResolver implements FileHandleResolver {

        /**
         * Paths ending in logo.png, the default background and Clapping.mp3 start from internal
         * files, so an external file of the same name does not replace them; other paths try
         * external storage first. A null or absent handle falls back to internal, so the result
         * can name a file that does not exist. This calls getLogoPathForScreen, which reads
         * gameContext.
         */
        @Override
        public FileHandle resolve(String fileName) {
            FileHandle handle;
            if (fileName.endsWith("logo.png")
                    || fileName.equalsIgnoreCase(
                            GameAssetManager.getDefaultBackgroundPath())
                    || fileName.equalsIgnoreCase(
                            GameAssetManager.getLogoPathForScreen())
                    || fileName.equalsIgnoreCase("sounds/Clapping.mp3")) {
                handle = Gdx.files.internal(fileName);
            } else {
                handle = Gdx.files.getFileHandle(fileName, Files.FileType.External);
            }

            if (handle == null || !handle.exists()) {
                handle = Gdx.files.getFileHandle(fileName, Files.FileType.Internal);
            }

            return handle;
        }
    }

    /**
     * Cached after the first fetch, which requires the default background to have finished
     * loading.
     */
    public Texture getDefaultBackgroundTexture() {
        if (defaultBackgroundTexture == null) {
            defaultBackgroundTexture = this.get(getDefaultBackgroundPath());
        }
        return defaultBackgroundTexture;
    }

    public SoundGroup getSelectCourseSound() {
        return selectCourseSound;
    }

    public Skin getSkin() {
        return uiSkin;
    }

    /**
     * Logs when the sprite or its texture is null but returns it anyway, so the result is null
     * before applySkin has run.
     */
    public Sprite getTapUpSprite() {
        if  (tapUpNote == null) {
            Gdx.app.log("BeatManiac", "tapButtonUp is null");
        }
        if (tapUpNote != null && tapUpNote.getTexture() == null) {
            Gdx.app.log("BeatManiac", "tapButtonUp.getTexture() is null");
        }
        return tapUpNote;
    }

    /**
     * Mirrored play uses tapHitSprites in build order; otherwise columnTapSprites, which has lanes
     * 1 and 2 swapped. Column 5 gives lane 1.
     */
    public Sprite getTapHitSprite(int column) {
        if (gameContext.getEngine().isMirrored()) {
            return tapHitSprites[columnIndices[column]];
        } else {
            return columnTapSprites[columnIndices[column]];
        }
    }

    /**
     * The index is the lane, plus 8 for a roll when rolls are enabled, plus 4 for the inactive
     * state; the 4 is skipped when the note is held or is a non-mine-like roll start. Column 6 as
     * a roll, not held and not a start, gives 2 + 8 + 4 = 14, the inactive roll cap; with rolls
     * disabled the same call gives 6.
     */
    public Sprite getHoldStartSprite(int column, boolean held, boolean roller, boolean mineLike, boolean start) {
        if (gameContext.getEngine().isMirrored()) {
            return holdStartSprites[columnIndices[column] + (roller && isRollEnabled() ? 8 : 0) + ((roller && isRollEnabled() && !mineLike &&  start) || held ? 0 : 4)];
        } else {
            return holdStartOrdered[columnIndices[column]   + (roller && isRollEnabled() ? 8 : 0) + ((roller && isRollEnabled() && !mineLike &&  start) || held ? 0 : 4)];
        }
    }



    /**
     * Same index rule as getHoldStartSprite, applied to the body arrays. Column 1 held gives 1,
     * and column 1 not held and not a roll gives 5.
     */
    public Sprite getHoldActiveSprite(int column, boolean held, boolean roll, boolean mineLike, boolean start) {
        if (gameContext.getEngine().isMirrored()) {
            return holdActiveSprites[columnIndices[column]
                    + (roll && isRollEnabled() ? 8 : 0)
                    +  ((roll && isRollEnabled() && !mineLike && start) || held ? 0 : 4)];
        } else {
            return holdActiveOrdered[columnIndices[column]
                    + (roll && isRollEnabled() ? 8 : 0)
                    + ((roll && isRollEnabled() && !mineLike && start) || held ? 0 : 4)];
        }
    }

    /**
     * The argument indexes the rotation blocks directly as block times noteSizes.length plus size
     * index; mirroring picks which block order is used.
     */
    public Sprite getArrowSprite(int scale) {
        if (gameContext.getEngine().isMirrored()) {
            return arrowSprites[scale];
         } else {
            return rotatedArrowSprites[scale];
        }
    }

    public Music getMusic() {
        return music;
    }

    /**
     * The custom builders and the hold lookups read this flag to decide whether roll slots exist.
     */
    public boolean isRollEnabled() {
        return rollAssetsLoaded;
    }

    public EffectList getAccentList() {
        return accentList;
    }

    public Sound getScoreBadgesSound() {
        return scoreBadgesSound;
    }

    /**
     * Fetches the game skin under the same cached path that queueAssets queued and builds note
     * sprites at the engine's graphics scale. A failing custom build is logged and reported on
     * screen, then replaced with the default build and followed by restoreDefaults. With force
     * false, groups the custom build had already filled are kept, because the default build skips
     * non-null groups.
     */
    public void applySkin(boolean padding, boolean force) {
        Skin skin = get(getGameSkinPath(padding));
        float w = gameContext.getEngine().getGfxScale();
        if (gameContext.getEngine().isCustomSkin()) {
            try {
                buildCustomNoteSprites(skin, force, w);
            } catch (Exception e) {
                Gdx.app.log("BeatManiac", "Unable to load custom game skin\n" + e);
                gameContext.getPlatform().showMessage(
                        "Unable to init custom note skin!", true);
                buildDefaultNoteSprites(skin, force, w);
                gameContext.getPlatform().restoreDefaults();
            }
        } else {
            buildDefaultNoteSprites(skin, force, w);
        }
    }

    /**
     * Drops the cached references before AssetManager unloads its assets, so getters return null
     * until loadResources runs again. Resetting cachedUiFolder and backgroundPath makes the next
     * lookup recompute them; smallScreenCache and the game skin paths are kept.
     */
    @Override
    synchronized public void clear() {
        tapUpNote = null;
        tapDownNote = null;

        music = null;
        arrowSprites = null;
        rotatedArrowSprites = null;
        tapHitSprites = null;
        columnTapSprites = null;
        tapHitFlash = null;

        holdActiveSprites  = null;
        holdActiveOrdered = null;
        holdStartSprites = null;
        holdStartOrdered = null;
        mineSprites = null;

        defaultFont = null;

        comboFont = null;

        backgroundTexture = null;

        rotatedBackgroundTexture = null;

        defaultBackgroundTexture = null;

        logoTexture = null;

        buttonPressSound = null;

        scoreBadgesSound = null;

        noteTickSound = null;

        mineSound = null;

        uiSkin = null;

        uiSkinHd = null;

        gameSkin = null;

        logoTextureCache = null;

        comboSounds = null;

        comboStoppedSound = null;

        evaluationSounds = null;

        readySound = null;

        clearedSound = null;

        optionsIntroSound = null;

        selectIntroSound = null;

        selectCourseSound = null;

        cautionSound = null;

        newRecordSound = null;

        dangerSound = null;

        goodSound = null;

        hotSound = null;




        cachedUiFolder = null;
        backgroundPath = null;
        super.clear();
    }

    public SoundGroup getComboStoppedSound() {
        return comboStoppedSound;
    }

    @Override
    synchronized public void dispose() {
        super.dispose();
    }

    /**
     * The cast truncates before the integer division, so a 150.7 px button gives 150 / 4 = 37.
     * Needs uiSkin from loadResources, and the result is cached for the manager's life.
     */
    public int getBackButtonWidth() {
        if (backButtonWidth == null) {
            backButtonWidth = (int) new Button(getSkin(), "backButton").getWidth() / 4;
        }

        return backButtonWidth;
    }

    /**
     * Copies loaded assets out of AssetManager, only into fields that are still null, so repeated
     * calls redo nothing. It must run after the queued loads complete, because get throws for
     * assets that are not loaded. It ends with applySkin(false, false), which builds only the note
     * sprite groups that are still null.
     */
    public void loadResources() {

        // The UI skin comes first, because the icons below and getBackButtonWidth read it through
        // getSkin().
        if (uiSkin == null) {
            uiSkin = get(getUiSkinPath());
            defaultFont = uiSkin.getFont("default-font");
            loadingIcon = uiSkin.getDrawable("loadingIcon");
        }

        if (uiSkinHd == null) {
           uiSkinHd = get(uiFolders[2] + "uiskin.json");
        }


        if (gameContext.getPlatform().getOptions().isAnnouncersEnabled()) {
            if (comboSounds == null) {
                // Index is the combo in hundreds minus one, so the 500 combo sits at index 4.
                comboSounds = new SoundGroup[] {
                        get("sounds/announcers/gameplay 100 combo"),
                        get("sounds/announcers/gameplay 200 combo"),
                        get("sounds/announcers/gameplay 300 combo"),
                        get("sounds/announcers/gameplay 400 combo"),
                        get("sounds/announcers/gameplay 500 combo"),
                        get("sounds/announcers/gameplay 600 combo"),
                        get("sounds/announcers/gameplay 700 combo"),
                        get("sounds/announcers/gameplay 800 combo"),
                        get("sounds/announcers/gameplay 900 combo"),
                        get("sounds/announcers/gameplay 1000 combo"),
                };
            }

            if (comboStoppedSound == null) {
                comboStoppedSound = get("sounds/announcers/gameplay combo stopped");
            }

            if (evaluationSounds == null) {
                // Ordered by rising grade, so index 0 is e and index 7 is aaaa.
                evaluationSounds = new SoundGroup[] {
                        get("sounds/announcers/evaluation e"),
                        get("sounds/announcers/evaluation d"),
                        get("sounds/announcers/evaluation c"),
                        get("sounds/announcers/evaluation b"),
                        get("sounds/announcers/evaluation a"),
                        get("sounds/announcers/evaluation aa"),
                        get("sounds/announcers/evaluation aaa"),
                        get("sounds/announcers/evaluation aaaa")
                };
            }

            if (readySound == null) {
                readySound =get("sounds/announcers/gameplay ready");
            }

            if (clearedSound == null) {
                clearedSound =get("sounds/announcers/gameplay cleared");
            }

            if (optionsIntroSound == null) {
                optionsIntroSound =get("sounds/announcers/player options intro");
            }

            // When the music intro group reports nothing loaded, it is disposed and replaced by
            // the course intro; selectCourseSound falls back the same way in the other direction.
            if (selectIntroSound == null) {
                selectIntroSound =get("sounds/announcers/select music intro");
                if (!selectIntroSound.isLoaded()) {
                    Disposer.dispose(selectIntroSound);
                    selectIntroSound = get("sounds/announcers/select course intro");
                }
            }

            if (selectCourseSound == null) {
                selectCourseSound = get("sounds/announcers/select course comment general");
                if (!selectCourseSound.isLoaded()) {
                    Disposer.dispose(selectCourseSound);
                    selectCourseSound = get("sounds/announcers/select music comment general");
                }
            }

            if (cautionSound == null) {
                cautionSound =get("sounds/announcers/caution");
            }


            if (selectMusicSound == null) {
                selectMusicSound =get("sounds/announcers/select music intro");
            }

            if (dangerSound == null) {
                dangerSound =get("sounds/announcers/gameplay comment danger");
            }

            if (goodSound == null) {
                goodSound =get("sounds/announcers/gameplay comment good");
            }

            if (hotSound == null) {
                hotSound =get("sounds/announcers/gameplay comment hot");
            }

            // A new-record group with nothing loaded is replaced by a one-sound group holding the
            // bundled clapping.
            if (newRecordSound == null) {
                newRecordSound =get("sounds/announcers/evaluation new record");
                if (!newRecordSound.isLoaded()) {
                    Disposer.dispose(newRecordSound);
                    Sound clapping = get("sounds/Clapping.mp3");
                    ArrayList<Sound> l = new ArrayList<>();
                    l.add(clapping);
                    newRecordSound = new SoundGroup(l);
                }
            }
        } else {
            // With announcers off, every slot gets an empty SoundGroup, with the same counts (10
            // and 8) as the announcer arrays, so indexing works the same way in both modes.
            if (comboSounds == null) {
                comboSounds = new SoundGroup[10];
                for (int i = 0; i < comboSounds.length; i++) {
                    comboSounds[i] = new SoundGroup(null);
                }
            }

            if (comboStoppedSound == null) {
                comboStoppedSound = new SoundGroup(null);
            }

            if (evaluationSounds == null) {
                evaluationSounds = new SoundGroup[8];
                for (int i = 0; i < evaluationSounds.length; i++) {
                    evaluationSounds[i] = new SoundGroup(null);
                }
            }

            if (readySound == null) {
                readySound = new SoundGroup(null);
            }

            if (clearedSound == null) {
                clearedSound = new SoundGroup(null);
            }

            if (optionsIntroSound == null) {
                optionsIntroSound = new SoundGroup(null);
            }

            if (selectIntroSound == null) {
                selectIntroSound = new SoundGroup(null);
            }

            if (selectCourseSound == null) {
                selectCourseSound = new SoundGroup(null);
            }

            if (cautionSound == null) {
                cautionSound = new SoundGroup(null);
            }

            if (selectMusicSound == null) {
                selectMusicSound = new SoundGroup(null);
            }

            if (dangerSound == null) {
                dangerSound = new SoundGroup(null);
            }

            if (goodSound == null) {
                goodSound = new SoundGroup(null);
            }

            if (hotSound == null) {
                hotSound = new SoundGroup(null);
            }

            // Clapping still plays for a new record when announcers are off.
            if (newRecordSound == null) {
                Sound clapping = get("sounds/Clapping.mp3");
                ArrayList<Sound> l = new ArrayList<>();
                l.add(clapping);
                newRecordSound = new SoundGroup(l);
            }
        }

        if (folderIcon == null) {
            folderIcon = getSkin().getRegion("folderIcon");
        }

        if (smFileIcon == null) {
            smFileIcon = getSkin().getRegion("smFileIcon");
        }

        if (logoTexture == null) {
            logoTexture =  get(getLogoPathForScreen());
        }
        if (buttonPressSound == null) {
            buttonPressSound = get("sounds/ButtonPress.wav");
        }

        if (scoreBadgesSound == null) {
            scoreBadgesSound = get("sounds/ScoreBadges.wav");
        }

        if (noteTickSound == null) {
            noteTickSound = get("sounds/notetick.wav");
        }

        if (mineSound == null) {
            mineSound = get("sounds/minesound.wav");
        }

        // The menu track is set to loop when first fetched.
        if (music == null) {
            music = get("stepfiles/AlexBerozaDrive/AlexBeroza_Drive.mp3");
            music.setLooping(true);
        }

        if (danceMatIcon == null) {
            danceMatIcon = getSkin().getDrawable("danceMatInterfaceIcon");
        }

        if (touchIcon == null) {
            touchIcon = getSkin().getDrawable("touchInterfaceIcon");
        }



        // Effects are scaled by viewport height over 520 in landscape or over 628 in portrait: a
        // 1920 by 1080 viewport gives 1080 / 520 ≈ 2.08, and a 1080 by 1920 one gives 1920 / 628 ≈
        // 3.06.
        float scaleH = gameContext.getViewportHeight() / (gameContext.getViewportWidth() > gameContext.getViewportHeight() ? 520f : 628f);

        // Scaled and sized only when first fetched; later viewport changes do not reach the cached
        // lists.
        if (effectList == null) {
            effectList = this.get("effects/list.txt");
            effectList.scale(scaleH);
            effectList.setScreenSize(gameContext.getViewportWidth(), gameContext.getViewportHeight());
        }

        if (accentList == null) {
            accentList = this.get("effects/accents.txt");
            accentList.scale(scaleH);
            accentList.setScreenSize(gameContext.getViewportWidth(), gameContext.getViewportHeight());
        }

        if (tips == null) {
            tips = this.get("infos/tips.txt");
        }

        // Uses the unpadded game skin without forcing, so existing sprite groups are kept.
        applySkin(false, false);
    }

    public Sound getButtonPressSound() {
        return buttonPressSound;
    }

    public SoundGroup getClearedSound() {
        return clearedSound;
    }

    /**
     * Returns the game skin's combo font set by the build methods, not the UI default font.
     */
    public BitmapFont getFont() {
        return comboFont;
    }

    /**
     * Returns the shared array itself, ten groups in combo order.
     */
    public SoundGroup[] getComboSounds() {
        return comboSounds;
    }

    public SoundGroup getSelectIntroSound() {
        return selectIntroSound;
    }

    public EffectList getEffectList() {
        return effectList;
    }

    public SoundGroup[] getEvaluationSounds() {
        return evaluationSounds;
    }

    /**
     * The game skin recorded by the last build method that ran with gameSkin null or force set.
     */
    public Skin getComboSkin() {
        return gameSkin;
    }

    public SoundGroup getDangerSound() {
        return dangerSound;
    }

    public SoundGroup getGoodSound() {
        return goodSound;
    }

    public SoundGroup getHotSound() {
        return hotSound;
    }

    /**
     * Chooses the icon for the current input mode on every call.
     */
    public Drawable getInterfaceIcon() {
        if (gameContext.getEngine().isDanceMatEnabled()) {
            return danceMatIcon;
        } else {
            return touchIcon;
        }
    }

    public BitmapFont getDefaultFont() {
        return defaultFont;
    }

    public Drawable getLoadingIcon() {
        return loadingIcon;
    }

    /**
     * Same lazy fetch that loadResources performs for logoTexture.
     */
    public Texture getScreenLogoTexture() {
        if (logoTexture == null) {
            logoTexture =  get(getLogoPathForScreen());
        }
        return logoTexture;
    }
}
