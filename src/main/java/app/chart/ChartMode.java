/*
 * Lists the difficulty names of the .sm and .dwi formats, and each constant carries the spelling
 * the file uses, its format and a rank. fromString turns a spelling back into a constant within
 * one format. getOrder exposes the rank, which lets a difficulty of either format be compared with
 * one of the other.
 */
package app.chart;

/**
 * Difficulty of a chart as an .sm or a .dwi file names it. The order ranks the difficulties of
 * both formats on one scale, so a wanted difficulty picks the first chart at or above it.
 */
public enum ChartMode {
    SM_BEGINNER("Beginner", Format.SM, 0),
    SM_EASY("Easy", Format.SM, 1),
    SM_MEDIUM("Medium", Format.SM, 2),
    SM_HARD("Hard", Format.SM, 3),
    SM_CHALLENGE("Challenge", Format.SM, 4),
    SM_EDIT("Edit", Format.SM, 5),
    SM_UNKNOWN("Unknown", Format.SM, 6),
    DWI_BEGINNER("BEGINNER", Format.DWI, 0),
    DWI_BASIC("BASIC", Format.DWI, 1),
    DWI_ANOTHER("ANOTHER", Format.DWI, 2),
    DWI_MANIAC("MANIAC", Format.DWI, 3),
    DWI_SMANIAC("SMANIAC", Format.DWI, 4);

    /** The chart file format a difficulty name belongs to. */
    public enum Format {
        SM,
        DWI
    }

    private final String name;
    private final Format format;
    /**
     * Ranks run 0–6 for .sm and 0–4 for .dwi, so SM_MEDIUM and DWI_ANOTHER both rank 2, while
     * SM_EDIT and SM_UNKNOWN outrank every .dwi difficulty.
     */
    private final int order;

    ChartMode(String name, Format format, int order) {
        this.name = name;
        this.format = format;
        this.order = order;
    }

    /**
     * The difficulty of the given format whose name matches, ignoring case, or null for a name
     * the format does not have.
     */
    public static ChartMode fromString(String name, Format format) {
        // Scans in declaration order, and since names are unique within a format, at most one
        // matches: ("basic", DWI) gives DWI_BASIC, ("basic", SM) gives null, and a null name never
        // matches.
        for (ChartMode mode : values()) {
            if (mode.format == format && mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    /** The name as the file writes it. */
    @Override
    public String toString() {
        return name;
    }
}
