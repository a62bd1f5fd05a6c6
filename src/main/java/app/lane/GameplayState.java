/*
 * Tracks one player's judgement counts, combo, score and health gauge during play, and draws the
 * combo counter shown for every lane. The constructor builds the judgement sprites and the combo
 * renderer from the combo skin, then calls stop() so counters and health start from their reset
 * values. Subclasses raise the counters and call addPoints, adjustGauge and flushCombo, while
 * start() ends the running combo and charges the gauge. The award checks compare the counts with
 * getNoteCount(), and the timing windows are derived from the speed on first request and then
 * cached.
 */
package app.lane;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import app.assets.BeatManiacGame;
import app.chart2.NoteObject;
import app.chart2.ReceptorRow;
import app.chart2.Scroller;
import app.chart2.Song;
import app.screens.BaseScreen;
import app.screens.GameplayScreen;

public abstract class GameplayState extends Scroller {
    /**
     * Shared base for the late limit and the length, scaled by speed; speed 1.0 gives 180000.
     */
    private static final Integer DEFAULT_TIME_LIMIT = 180000;
    protected int marvelousCount = 0;
    protected int perfectCount = 0;
    protected int greatCount = 0;
    protected int goodCount = 0;
    protected int booCount = 0;
    protected int missCount = 0;


    protected int combo = 0;
    private int maxCombo = 0;
    protected float score = 0.f;
    private int health = 0;
    protected int totalHolds = 0;
    protected int holdsHit = 0;
    /**
     * Replaced in the constructor by the engine's maximum health, so the 200 only holds before
     * that.
     */
    private int gaugeCapacity = 200;
    private boolean recoveryEnabled = true;
    /**
     * -1 marks a window not yet computed; each getter fills its field on first call and keeps it,
     * so a later speed change does not alter a value already cached.
     */
    private int cachedLateLimit = -1;
    private int cachedLength = -1;
    private int cachedMissWindow = -1;
    private int cachedRollWindow = -1;
    protected BeatManiacGame game;
    protected Song song;
    protected NoteObject earlyText;
    protected NoteObject missSprite;
    protected NoteObject marvelousSprite;
    protected NoteObject perfectSprite;
    protected NoteObject greatSprite;
    protected NoteObject goodSprite;
    protected NoteObject booSprite;
    private NoteObject noGoodSprite;
    private NoteObject okSprite;
    
    protected ReceptorRow comboRenderer;

    public GameplayState(BeatManiacGame game, Song song, final float speed) {
	super();
        this.game = game;
        this.song = song;
        setSpeed(speed);

        Skin skin = game.getPlatformHelper().getComboSkin();
        this.gaugeCapacity = game.getEngine().getMaxHealth().getValue();

        earlyText = new BeatLabel(game.getTweenManager(), "EARLY ", true, 0, 100);
        missSprite = new SpriteBar(game.getTweenManager(),
            skin.getSprite("arMiss"), true, 0, 100, 1.f);

        marvelousSprite = new ScaledSpriteBar(game.getTweenManager(),
            skin.getSprite("arMarvelous"), false, 4, 90, 1.f);
        perfectSprite = new ScaledSpriteBar(game.getTweenManager(),
            skin.getSprite("arPerfect"), false, -2, 80, 1.f);
        greatSprite = new ScaledSpriteBar(game.getTweenManager(),
            skin.getSprite("arGreat"), false, 0, 70, 1.f);
        goodSprite = new ScaledSpriteBar(game.getTweenManager(),
            skin.getSprite("arGood"), false, 0, 60, 1.f);
        booSprite = new ScaledSpriteBar(game.getTweenManager(),
            skin.getSprite("arBoo"), false, 0, 40, 1.f);
        
        // Draws "x " plus the combo, centred on x at the screen's scroll end, pulsing whenever
        // getGreatWindow() returns a new value and fading out later unless fast mode is on.
        comboRenderer = new ReceptorRow() {
            private int lastCount;
            private int startTime;
            private String text = null;
            private BitmapFont font = null;
            private GlyphLayout layout = null;
            private float scale;
            private float dy = 0;
            private int offset;

            private boolean fastMode = false;

            {
                new Array<>();
            }

            @Override
            public void draw(GameplayScreen screen, SpriteBatch batch, int startW, int endW, float x, float end) {
                // Font, dy and fastMode are fetched on the first draw because the screen is only
                // available here.
                if (font == null) {
                    font = GameplayState.this.game.getPlatformHelper().getFont();
                    dy = screen.getScrollEnd();
                    fastMode = screen.getGame().getEngine().isComboShown();
                    lastCount = 0;
                }

		// A changed getGreatWindow() value restarts the pulse clock at startW, so offset below is
		// measured from that change.
		if (lastCount != getGreatWindow()) {
		    startTime = startW;
		}
		if (getGreatWindow() > 1) {
		    offset = startW - startTime;
		    // Outside fast mode nothing is drawn once more than four times endW has passed since
		    // the change.
		    if (offset > endW * 4 && !fastMode) {
			return;
		    }
		    // timeMod is endW clamped to 150000..400000: endW 500000 gives 400000, endW 0 gives
		    // 150000.
		    int timeMod = 150000;
		    if (endW > timeMod) {
			timeMod = endW;
		    }
		    if (timeMod > 400000) {
			timeMod = 400000;
		    }
		    // pulse the combo text shortly after the count changes
		    if (offset < timeMod / 10f) {
			// Grows linearly to 1.1 over the first tenth; timeMod 150000 and offset 7500 give
			// 1.05.
			scale = 1f + offset * .1f / (timeMod / 10f);
		    } else if (offset < timeMod) {
			// Shrinks back from 1.1 to 1.0 by offset timeMod; between timeMod and 3.5 timeMod the
			// else branch keeps 1.
			scale = 1.1f - (offset - timeMod / 10f) * .1f / (.9f * timeMod);
		    } else if ((offset > 3.5f * timeMod) && offset < timeMod * 4) {
			// Fades from 1 to 0 between 3.5 and 4 timeMod; offset 3.75 timeMod gives 0.5.
			scale = 1.f - (offset - 3.5f * timeMod) / (.5f * timeMod);
		    } else {
			scale = 1f;
		    }
		    // Scales within 0.01 of 1 snap to 1, and fast mode ignores the fade-out so the text
		    // keeps full size.
		    if ((fastMode && scale < 1f) || !(Math.abs(scale-1) > .01f)) {
			font.getData().setScale(1f);
		    } else {
			font.getData().setScale(scale);
		    }
		    // The layout is rebuilt only when the text may have changed, and its width is what
		    // centres the text on x.
		    if (text == null || lastCount != getGreatWindow()) {
			text = "x " + combo;
			layout = new GlyphLayout();
			layout.setText(font, text);
		    }
		    if (scale > 0)
			font.draw(batch, text, x-layout.width/2, dy);
		}
		// Stored last so the next draw can detect a change.
		lastCount = getGreatWindow();
            }
    
        };

	noGoodSprite = new SpriteBar(game.getTweenManager(),
            skin.getSprite("arNoGood"), true, 0, 105, 1.f);
	okSprite = new SpriteBar(game.getTweenManager(),
            skin.getSprite("arOK"), false, 0, 95, 1.f);
        // Runs last because it reads the gauge capacity set above.
        stop();
    }

    @Override
    public ReceptorRow getLane(int l) {
        return comboRenderer;
    }

    private int getHealthCap() {
        return gaugeCapacity;
    }
    
    @Override
    public int getHealth() {
        return health;
    }

    protected void adjustGauge(int change) {
        // Once health reaches 0 it stays there until stop(). Otherwise it is clamped to 0..cap, so
        // 195 + 10 with cap 200 gives 200.
        if (health==0)
            return;
        
        health += change;
        if (health < 0)
            health = 0;
        else if (health > getHealthCap())
            health = getHealthCap();
    }

    protected void flushCombo() {
        // Without recovery, a flush drains health to 0.
        if (!recoveryEnabled) {
            adjustGauge(-getHealth());
        }
        // The combo is recorded before it is zeroed, and maxCombo keeps the longest run.
        game.getAssetManager().recordCombo(combo);
        if (maxCombo < combo)
            maxCombo = combo;
        combo = 0;
    }

    public int getMissCount() {
        return missCount;
    }

    public int getPerfectCount() {
        return perfectCount;
    }

    public int getBooCount() {
        return booCount;
    }

    public int getHoldsHit() {
        return holdsHit;
    }

    public int getGreatCount() {
        return greatCount;
    }

    public Song getSong() {
        return song;
    }

    public int getMaxCombo() {
        return maxCombo;
    }
    
    public int getTotalHolds() {
        return totalHolds;
    }
    
    @Override
    public int getMissWindow() {
        // Speed 1.5 gives 375000.
        if (cachedMissWindow < 0)
            cachedMissWindow = (int)(speed * 250000);
        return cachedMissWindow;
    }
    
    @Override
    public int getEarlyLimit() {
        // Early and late limits are symmetric, both speed times 180000.
        return getLateLimit();
    }
    @Override
    public int getLateLimit() {
        if (cachedLateLimit < 0)
            cachedLateLimit = (int)(speed * DEFAULT_TIME_LIMIT);
        return cachedLateLimit;
    }
    
    @Override
    public int getHoldWindow() {
        return 90000;
    }
    
    @Override
    public Integer getLength() {
        // Same formula as the late limit but cached in its own field.
        if (cachedLength < 0)
            cachedLength = (int)(speed * DEFAULT_TIME_LIMIT);
        return cachedLength;
    }
    
    @Override
    public int getRollWindow() {
        if (cachedRollWindow < 0)
            cachedRollWindow = (int)(speed * 300000);
        return cachedRollWindow;
    }
    
    @Override
    public int getScore() {
        // Capped at 10000000; below that the float is truncated, so 9999.9 gives 9999.
        if (score > 10000000)
            return 10000000;
        else
            return (int)score;
    }

    public int getMarvelousCount() {
        return marvelousCount;
    }
    
    @Override
    public BaseScreen createResultScreen(BaseScreen game) {
        // Split modes get the two-player result screen. The parameter is a screen, distinct from
        // the game held in this.game.
        if (!getSong().getMode().isSplit())
            return new ResultScreen(this.game, this, game);
        else
            return new TwoPlayerResultScreen(this.game, this, game);
    }
   
    @Override
    public boolean canRoll() {
        return false;
    }

    @Override
    public NoteObject createResult(int offset) {
        // Offsets beyond the miss window return the no-good sprite without counting. Only the OK
        // path raises holdsHit.
        if (offset > getMissWindow()) {
            return noGoodSprite;
        }
        // Reached when offset is at most the miss window, so with speed 1 an offset of 250000
        // still counts as OK.
        holdsHit++;
        return okSprite;
    }

    @Override
    public void start() {
        // Ends the current combo first, which records it and, without recovery, drains health to 0
        // before the -8 below.
        flushCombo();
        // Has no effect when health is already 0.
        adjustGauge(-8);        
        this.game.getAudioManager().playCombo();
        // Reset comes after flushCombo has already recorded the combo.
        this.game.getAssetManager().reset();
    }

    public abstract int getNoteCount();
    

    public int getGoodCount() {
        return goodCount;
    }

    public boolean isNoMiss() {
        // Needs health left and hits strictly above 90% of notes: with 100 notes, 91 non-miss
        // judgements.
        return getHealth() > 0 &&
            getMarvelousCount() + getPerfectCount() + getGreatCount() + getGoodCount() + getBooCount() > getNoteCount() * .9f;
    }

    public boolean isAllHolds() {
        // Needs at least 90% of the holds, so 90 of 100 passes. No holds never passes.
        return getHealth() > 0 && getTotalHolds() > 0 &&
            getHoldsHit() >= getTotalHolds() * .9f;
    }

    public boolean isTimingAward() {
        // At least 80% marvelous or perfect, so 80 of 100 notes is enough.
        return getHealth() > 0 &&
            getMarvelousCount() + getPerfectCount() >= (getNoteCount() * .8f);
    }

    protected void addPoints(int p) {
        // Points raise the combo, not the score, and maxCombo follows the new total.
        combo+=p;
        this.game.getAssetManager().recordPoints(combo, p);
        if (maxCombo < combo)
            maxCombo = combo;
    }
    
    protected void loadRecoveryConfig() {
	// Until this runs, recoveryEnabled keeps its initial true.
	recoveryEnabled = game.getEngine().getBarDrain().isRecoveryEnabled();
    }

    @Override
    public void clear() {
	// Zero health locks the gauge, since adjustGauge ignores changes at 0, until stop() refills
	// it.
	health = 0;
    }

    @Override
    public void stop() {
        // Also called from the constructor, so a new state starts with these values.
        marvelousCount = 0;
        perfectCount = 0;
        greatCount = 0;
        goodCount = 0;
        booCount = 0;
        missCount = 0;
        combo = 0;
        maxCombo = 0;
        score = 0;
        // Starts at half the cap only when half start and recovery are both on: 100 with a cap of
        // 200. totalHolds is not reset here.
        if (game.getEngine().getBarDrain().isHalfStart() &&
	    game.getEngine().getBarDrain().isRecoveryEnabled())
	    health = getHealthCap()/2;
	else
	    health = getHealthCap();
        holdsHit = 0;
    }
}
