package app.chart2;

import com.badlogic.gdx.utils.Disposable;

/**
 * A background layer of a song, released with the song.
 */
public interface Layer extends Disposable {
}
