/*
 * Holds one audio sync delay in seconds, and MatchMode grades how that delay was matched.
 */
package app.beatmap;

public class SyncDelay
{
    public static enum MatchMode
    {
        MATCH, MATCH_LOW_QUALITY, AVG
    }
    private float delay;

    public SyncDelay(float delay, MatchMode matchMode)
    {
        this.delay = delay;
    }

    public float getDelay()
    {
        return delay;
    }
}
