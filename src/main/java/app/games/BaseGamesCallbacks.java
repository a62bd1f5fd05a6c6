package app.games;

import callbacks.BaseCallbacks;

/**
 * Base for games callbacks; it adds nothing to BaseCallbacks.
 */
public abstract class BaseGamesCallbacks extends BaseCallbacks {

}
