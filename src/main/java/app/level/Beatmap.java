/*
 * Names each level and, for the world-chart songs, holds the path of its music file; the custom
 * and demo constants carry a null path.
 */
package app.level;

/**
 * Level id of a song: the bundled demo songs, the world-chart songs whose music is paired or
 * downloaded, and any other chart. The constant name is the key of the score and song-file tables.
 */
public enum Beatmap {
    CUSTOM_LEVEL(null),
    DEMO_DRIVE(null),
    DEMO_CMON(null),
    DEMO_BRBA(null),
    WCM_GANGNAM_STYLE("wcm/01PsyGangnamStyle/GangnamStyle.mp3"),
    WCM_BURN("wcm/02EllieGouldingBurn/Burn.mp3"),
    WCM_APPLAUSE("wcm/03LadyGagaApplause/Applause.mp3"),
    WCM_EUPHORIA("wcm/04LoreenEuphoria/Euphoria.mp3"),
    WCM_UNDER_CONTROL("wcm/05CalvinHarrisUnderControl/Under Control.mp3");

    private final String filePath;

    Beatmap(String filePath) {
        this.filePath = filePath;
    }

    /** The song's music file, relative to the songs folder. */
    public String getFilePath() {
        return filePath;
    }

    /** The title shown for the song's download: its file name without the extension. */
    public String getTitle() {
        // Keeps the text after the last slash and then cuts it at the last dot:
        // "wcm/05CalvinHarrisUnderControl/Under Control.mp3" gives "Under Control.mp3" and then
        // "Under Control". Only constants with a path can call this, because a null path throws
        // NullPointerException.
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        return name.substring(0, name.lastIndexOf('.'));
    }
}
