/*
 * Lists the ad display states, each paired with a fixed integer code that getCode returns.
 */
package app.beatmap;

public enum AdMode
{
    OFF(0), SHOW_TOP_BANNER(1), SHOW_FULLSCREEN(2), RELOAD_FULLSCREEN(3);
    
    private int code;
    
    private AdMode(int code)
    {
        this.code = code;
    }
    
    public int getCode()
    {
        return code;
    }
}
