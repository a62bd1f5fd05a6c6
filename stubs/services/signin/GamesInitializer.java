package signin;

import android.content.Context;

/** Stand-in for Play Games' PlayGamesSdk, not available here: there is nothing to initialize. */
public class GamesInitializer {

    public static void initialize(Context context) {
    }
}
