/*
 * Scores one player's share of a chart on top of GameplayState's counters, gauge and combo. The
 * constructor scans the lanes from trackOffset onward to total up taps, hold/roll starts, maxScore
 * and the weight constants, then calls loadRecoveryConfig to reset per-play state; stop makes the
 * same reset. Every judgement path increments judgedNotes, so scoreForJudgement can scale each
 * note by its position in the play. earnedPoints against maxScore feeds getGrade and
 * getPercentScore. The timing windows scale with speed and are cached on first use.
 */
package app.lane;

import com.badlogic.gdx.Gdx;
import app.assets.BeatManiacGame;
import app.chart2.ChartRow;
import app.chart2.NoteObject;
import app.chart2.NoteType;
import app.chart2.Song;

public class ScoreTracker extends GameplayState {

    /**
     * Defaults only; the constructor replaces both from the engine's health config, and
     * adjustGauge compares gauge crossings against them to choose a sound.
     */
    private int lowLifeThreshold = 40;
    private int fullLifeThreshold = 180;

    /**
     * Per-point multiplier used by scoreForJudgement; it starts each play at baseWeight.
     */
    protected float weight = 0f;
    protected float baseWeight = 0f;

    /**
     * Judgeable events counted from the chart; scoreForJudgement adds remainderBonus when
     * judgedNotes reaches this value.
     */
    int totalJudgements = 0;
    int judgedNotes = 0;
    /**
     * Upper bound for earnedPoints and the divisor in getGrade and getPercentScore; with no notes
     * it is 0, and the float division yields NaN or infinity instead of throwing.
     */
    int maxScore = 0;
    float remainderBonus = 0f;
    int rollStartCount = 0;
    int remainingRolls = 0;
    int holdStartCount = 0;
    int remainingHolds = 0;
    int tapCount = 0;
    int remainingTaps = 0;
    int stepCount = 0;
    int earnedPoints = 0;
    /**
     * First chart column of this player's lanes; columns are read as lane + trackOffset.
     */
    int trackOffset = 0;

    boolean lifeDepleted = false;

    /**
     * -1 means not yet computed; nothing here resets these, so the first window computed from
     * speed stays cached.
     */
    private int perfectLimit = -1;
    private int greatLimit = -1;
    private int goodLimit = -1;
    private int booLimit = -1;
    private int marvelousLimit = -1;

    /**
     * Set from the engine's bar drain on each reset; when false, adjustGauge drops gains but still
     * applies losses.
     */
    private boolean lifeBarEnabled = true;

    /**
     * Gauge value before the latest adjustGauge, used to detect threshold crossings.
     */
    int previousLife = 0;

    public enum Grade {
        SSS("SSS", "gradeSSS", 10, 7),
        SS("SS", "gradeSS", 20, 6),
        S("S", "gradeS", 30, 5),
        A("A", "gradeA", 40, 4),
        B("B", "gradeB", 50, 3),
        C("C", "gradeC", 60, 2),
        D("D", "gradeD", 70, 1),
        F("F", "gradeF", 80, 0);

        private int threshold;
        private String code;
        private int rank;

        Grade(String code, String icon, int threshold, int rank) {
            this.code = code;
            this.threshold = threshold;
            this.rank = rank;
        }

        public int getRank() {
            return rank;
        }

        public String getCode() {
            return code;
        }

        public int getThreshold() {
            return threshold;
        }

        /**
         * Linear scan for an exact threshold match, so 30 gives S and 35 gives null.
         */
        public static Grade fromScoreValue(int score) {
            for (Grade rank : Grade.values()) {
                if (score == rank.threshold) {
                    return rank;
                }
            }
            return null;
        }

    }

    public ScoreTracker(BeatManiacGame engine, Song song, int trackOffset) {
        this(engine, song, trackOffset, 1f);
    }

    public ScoreTracker(BeatManiacGame engine, Song song, int trackOffset, float speed) {
        super(engine, song, speed);

        this.trackOffset = trackOffset;

        ChartRow[] rows = song.getChart().getRows();

        // A row with several tap lanes counts once in totalJudgements, tapCount and stepCount but adds
        // 2 to maxScore per lane. Each hold or roll start counts on its own: 8 to maxScore and 2
        // to totalJudgements.
        for (int i = 0; i < rows.length; i++) {
            ChartRow row = rows[i];

            // Ensures a row with several taps is counted once in the per-row tallies.
            boolean hasTapped = false;

            // Example: a row with taps in two lanes adds 4 to maxScore and 1 to totalJudgements.
            for (int j = 0; j < song.getMode().getLanesPerPlayer(); j++) {
                NoteType type = row.getNotes()[j + trackOffset];

                if (type == NoteType.TAP_NOTE) {
                    maxScore += 2;
                    if (!hasTapped) {
                        totalJudgements++;
                        tapCount++;
                        stepCount++;
                        hasTapped = true;
                    }

                } else if (type == NoteType.TAP_HOLD_START
                        || type == NoteType.TAP_HOLD_ROLL_START) {
                    maxScore += 8;
                    totalJudgements += 2;
                    holdStartCount++;

                    rollStartCount++;

                    totalHolds++;
                    stepCount++;
                }
            }
        }

        // The k-th judged note is worth baseWeight * k per judgement point; the rounding remainder is paid on the last note.
        baseWeight = 1000000f / (((totalJudgements + 1) * totalJudgements) / 2f);
        // Example: totalJudgements = 3 gives a divisor of 6 and baseWeight ≈ 166666.67; whatever float
        // rounding leaves short of 1,000,000 is scaled by 10 to match the top judgement value.
        // With no counted notes the divisor is 0, so baseWeight becomes infinite and
        // remainderBonus NaN.
        remainderBonus = (1000000f - baseWeight * ((totalJudgements * (totalJudgements + 1) / 2f))) * 10f;

        // Engine config overrides the field defaults before loadRecoveryConfig runs.
        fullLifeThreshold = engine.getEngine().getMaxHealth().getFullLifeThreshold();
        lowLifeThreshold = engine.getEngine().getMaxHealth().getLowLifeThreshold();

        // Must run after baseWeight is computed, because it copies baseWeight into weight.
        loadRecoveryConfig();

        Gdx.app.log("BeatManiac", "Score constansts:\np: " + baseWeight + "\nq "
                + remainderBonus + "\nN " + totalJudgements);
    }

    /**
     * When the judged note is a tap, the points are multiplied by the number of tap lanes in that
     * row; otherwise, or when chartRow is null, the multiplier is 1. Example: a Marvelous on a
     * two-tap row adds 2 * 2 = 4.
     */
    private void addEarnedPoints(int points, ChartRow chartRow, int index) {
        int multiplier = 1;
        if (chartRow != null && chartRow.getNotes()[index].isTap()) {
            multiplier = 0;
            for (int i = 0; i < getSong().getMode().getLanesPerPlayer(); i++) {
                if (chartRow.getNotes()[i + trackOffset].isTap()) {
                    multiplier++;
                }
            }
        }
        earnedPoints += points * multiplier;
        // Clamp: with earnedPoints at 3, a Boo on a single tap (-4) would give -1, which is stored
        // as 0.
        if (earnedPoints < 0) {
            earnedPoints = 0;
        }
    }

    /**
     * Callers bump judgedNotes first, so the k-th judgement earns weight * score * k. Only the
     * judgement that reaches totalJudgements adds remainderBonus. Note types other than taps,
     * hold/roll starts and null score 0.
     */
    private float scoreForJudgement(int score, NoteType type) {
        if (type == null || type == NoteType.TAP_NOTE || type == NoteType.TAP_HOLD_START
                || type == NoteType.TAP_HOLD_ROLL_START) {

            // A null type, as createResult passes, decrements remainingRolls.
            if (type == NoteType.TAP_NOTE) {
                remainingTaps--;
            } else if (type == NoteType.TAP_HOLD_START
                    || type == NoteType.TAP_HOLD_ROLL_START) {
                remainingHolds--;
            } else if (type == null) {
                remainingRolls--;
            }

            // Example: with totalJudgements 3 and weight ≈ 166666.67, a Marvelous (score 10) as
            // the third judgement earns ≈ 5,000,000 plus remainderBonus; three Marvelous
            // judgements total 10,000,000.
            if (judgedNotes == totalJudgements) {
                // Last note, add bonus
                return (weight * score * judgedNotes) + remainderBonus;
            } else {
                return weight * score * judgedNotes;
            }
        }
        return 0f;
    }

    /**
     * Non-tap notes always count as 1; for a tap, the row's own unit count is passed to addPoints.
     */
    private int judgeUnits(ChartRow chartRow, int index) {
        if (!chartRow.getNotes()[index].isTap()) {
            return 1;
        }
        return chartRow.getUnits();
    }

    @Override
    protected void adjustGauge(int offset) {
        previousLife = getHealth();

        // Losses and zero changes always reach the gauge; gains only reach it while the life bar
        // is enabled.
        if (offset <= 0 || lifeBarEnabled) {
            super.adjustGauge(offset);
        }

        // Gauge is now dead.

        if (getHealth() == 0 && !lifeDepleted) {
            // Runs once a play, the first time the gauge hits 0: every later judgement scores a hundredth
            // of its former value.
            weight = weight / 100f;
            lifeDepleted = true;
        }

        // At most one sound plays per call, checked in this order. Example: with fullLifeThreshold
        // 180, moving from 170 to 180 plays the full sound; with lowLifeThreshold 40, moving from
        // 42 to 40 plays the low one.
        if (previousLife < fullLifeThreshold && getHealth() == fullLifeThreshold) {
            game.getAssetManager().playLifeFull();
        } else if (previousLife > lowLifeThreshold && getHealth() <= lowLifeThreshold) {
            game.getAssetManager().playLifeLow();
        } else if (previousLife <= lowLifeThreshold && getHealth() > lowLifeThreshold) {
            game.getAssetManager().playLifeRecovered();
        }
    }

    @Override
    public int getNoteCount() {
        // One per row with any tap plus one per hold or roll start.
        return stepCount;
    }

    @Override
    protected void loadRecoveryConfig() {
        // The superclass reset runs first; the chart-derived remaining counters are then restored
        // from the constructor's totals.
        super.loadRecoveryConfig();

        remainingHolds = holdStartCount;
        remainingRolls = rollStartCount;
        remainingTaps = tapCount;

        // Restores the full weight, undoing any reduction made when the gauge emptied.
        // The next emptying cuts it again.
        weight = baseWeight;
        lifeDepleted = false;

        // judgedNotes is not cleared here; stop does that.
        earnedPoints = 0;

        lifeBarEnabled = game.getEngine().getBarDrain().isLifeBar();
    }

    public Grade getGrade() {
        // Checked in order. An empty gauge is F regardless of counts. Example with stepCount 10
        // and no worse judgements: 8 Marvelous + Perfect with 2 Great is SS; 7 with 3 is S.
        if (getHealth() == 0) {
            return Grade.F;
        } else if (marvelousCount + perfectCount == stepCount) {
            return Grade.SSS;
        } else if (marvelousCount + perfectCount >= stepCount * 0.8f
                && marvelousCount + perfectCount + greatCount == stepCount) {
            return Grade.SS;
        } else if (marvelousCount + perfectCount < stepCount * 0.8f
                && marvelousCount + perfectCount + greatCount == stepCount) {
            return Grade.S;
        } else if ((earnedPoints / (float) maxScore) >= 0.80f) {
            return Grade.A;
        } else if ((earnedPoints / (float) maxScore) >= 0.64f) {
            return Grade.B;
        } else if ((earnedPoints / (float) maxScore) >= 0.50f) {
            return Grade.C;
        } else {
            return Grade.D;
        }
    }

    public float getPercentScore() {
        // Example: 150 earned of 200 gives 75.0.
        return 100f * earnedPoints / maxScore;
    }

    /**
     * Boo window is speed * 180000, truncated to int; speed 1.5 gives 270000. At any one speed the
     * windows nest as Marvelous 22500 < Perfect 45000 < Great 90000 < Good 135000 < Boo 180000,
     * which judgeHit's order depends on.
     */
    protected int booWindow() {
        if (booLimit < 0) {
            booLimit = (int) (speed * 180000f);
        }
        return booLimit;
    }

    protected int goodWindow() {
        if (goodLimit < 0) {
            goodLimit = (int) (speed * 135000f);
        }
        return goodLimit;
    }

    protected int greatWindow() {
        if (greatLimit < 0) {
            greatLimit = (int) (speed * 90000f);
        }
        return greatLimit;
    }

    protected int marvelousWindow() {
        if (marvelousLimit < 0) {
            marvelousLimit = (int) (speed * 22500f);
        }
        return marvelousLimit;
    }

    protected int perfectWindow() {
        if (perfectLimit < 0) {
            perfectLimit = (int) (speed * 45000f);
        }
        return perfectLimit;
    }

    @Override
    public int getGoodWindow() {
        return marvelousWindow();
    }

    @Override
    public int getGreatWindow() {
        return combo;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public NoteObject judgeHit(int error, ChartRow chartRow, int row) {
        // Each bound is strict. Example at speed 1: an error of -30000 is not below 22500 but is
        // below 45000, so it is judged Perfect.
        int abs = Math.abs(error);
        if (abs < marvelousWindow()) {
            judgedNotes++;
            marvelousCount++;
            score += scoreForJudgement(10, chartRow.getNotes()[row]);
            adjustGauge(2);
            addPoints(judgeUnits(chartRow, row));
            addEarnedPoints(2, chartRow, row);
            return marvelousSprite;
        } else if (abs < perfectWindow()) {
            judgedNotes++;
            perfectCount++;
            score += scoreForJudgement(9, chartRow.getNotes()[row]);
            adjustGauge(2);
            addPoints(judgeUnits(chartRow, row));
            addEarnedPoints(2, chartRow, row);
            return perfectSprite;

        } else if (abs < greatWindow()) {
            judgedNotes++;
            greatCount++;
            score += scoreForJudgement(5, chartRow.getNotes()[row]);
            adjustGauge(2);
            addPoints(judgeUnits(chartRow, row));
            addEarnedPoints(1, chartRow, row);
            return greatSprite;

        } else if (abs < goodWindow()) {
            // Good breaks the combo but changes no score, gauge or earned points.
            judgedNotes++;
            goodCount++;
            flushCombo();
            return goodSprite;

        } else if (abs < booWindow()) {
            judgedNotes++;
            booCount++;
            flushCombo();
            adjustGauge(-2);
            addEarnedPoints(-4, chartRow, row);
            return booSprite;
        }
        // Errors beyond the Boo window are judged as a miss; createHit increments judgedNotes
        // itself.
        return createHit(chartRow, row);
    }

    @Override
    public NoteObject createMiss() {
        // Costs 2 gauge and breaks the combo without touching earnedPoints.
        judgedNotes++;
        missCount++;
        flushCombo();
        adjustGauge(-2);
        return earlyText;
    }

    @Override
    public NoteObject createResult(int error) {
        judgedNotes++;
        // Only within the miss window is a 10-point judgement with a null type scored, adding 6
        // earned points at a multiplier of 1.
        if (error <= getMissWindow()) {
            score += scoreForJudgement(10, null);
            addEarnedPoints(6, null, -1);
        }
        return super.createResult(error);
    }

    @Override
    public NoteObject createHit(ChartRow chartRow, int row) {
        judgedNotes++;
        missCount++;
        flushCombo();
        // The heaviest penalty: 8 gauge and 5 points per tap lane in the row.
        adjustGauge(-8);
        addEarnedPoints(-5, chartRow, row);
        // The miss sound plays only under sudden death.
        if (game.getEngine().getBarDrain().isFailOnMiss()) {
            game.getAudioManager().playMiss();
        }
        return missSprite;
    }

    @Override
    public void stop() {
        super.stop();
        loadRecoveryConfig();
        // Cleared so the next play's position weights start again at 1.
        judgedNotes = 0;
    }

}
