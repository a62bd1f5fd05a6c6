/*
 * Describes the three lane layouts for play. Each has a display name, a lane count per player, a
 * split-screen flag, and the chart type it needs from a .sm file (StepsType) or a .dwi file
 * (PlayStyle). getPlayerCount and mapKeyToLane are derived from the lane count and the split flag.
 */
package app.chart2;

import app.chart.PlayStyle;
import app.simfile.StepsType;

/**
 * How the lanes are played: one player on four lanes, two players on four lanes each (both play
 * the same single chart), or one player on eight lanes.
 */
public enum ArrowMode {
    SINGLE_4L("1x4", 4, false, StepsType.DANCE_SINGLE, PlayStyle.SINGLE),
    /**
     * Both split-screen players read a four-lane single chart, so this mode asks for the same
     * chart types as SINGLE_4L.
     */
    SPLITSCREEN_2x4L("2x4", 4, true, StepsType.DANCE_SINGLE, PlayStyle.SINGLE),
    DOUBLE_8L("1x8", 8, false, StepsType.DANCE_DOUBLE, PlayStyle.DOUBLE);

    private final String displayName;
    private final int lanesPerPlayer;
    private final boolean split;
    private final StepsType stepsType;
    private final PlayStyle style;

    ArrowMode(String displayName, int lanesPerPlayer, boolean split, StepsType stepsType, PlayStyle style) {
        this.displayName = displayName;
        this.lanesPerPlayer = lanesPerPlayer;
        this.split = split;
        this.stepsType = stepsType;
        this.style = style;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLanesPerPlayer() {
        return lanesPerPlayer;
    }

    /** True when two players share the screen, each with a copy of the chart's lanes. */
    public boolean isSplit() {
        return split;
    }

    public int getPlayerCount() {
        return split ? 2 : 1;
    }

    /** The lane a game key's index plays, or -1 when this mode has no such lane. */
    public int mapKeyToLane(int index) {
        // Accepts lanesPerPlayer times the player count: 2x4 takes indexes 0–7 and maps 8 to -1,
        // while 1x4 maps 4 and above to -1. Accepted indexes pass through unchanged, so a key
        // index is its own lane.
        return index < lanesPerPlayer * getPlayerCount() ? index : -1;
    }

    /** The .sm chart type this mode plays. */
    public StepsType getStepsType() {
        return stepsType;
    }

    /** The .dwi chart style this mode plays. */
    public PlayStyle getStyle() {
        return style;
    }
}
