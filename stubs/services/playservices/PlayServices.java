package playservices;

import android.content.Context;

/**
 * Stand-in for Play services' GoogleApiAvailability, not available here. It reports success (0),
 * so no error dialog is asked for; the game-services stand-ins then report "not signed in".
 */
public class PlayServices {

    private static final PlayServices INSTANCE = new PlayServices();

    public static PlayServices getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayAvailable(Context context) {
        return 0;
    }
}
