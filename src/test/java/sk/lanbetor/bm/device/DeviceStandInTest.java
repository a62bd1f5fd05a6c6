package sk.lanbetor.bm.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceStandInTest {

	public static class TinyGame extends AndroidApplication {
		int creates, renders, touches;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			initialize(new ApplicationAdapter() {
				@Override
				public void create() {
					creates++;
					new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888));
					Gdx.input.setInputProcessor(new InputAdapter() {
						@Override
						public boolean touchDown(int x, int y, int pointer, int button) {
							touches++;
							return true;
						}
					});
				}

				@Override
				public void render() {
					renders++;
				}
			});
		}
	}

	@Test
	public void theGameRunsAsOnAPhone() {
		TinyGame game = Robolectric.buildActivity(TinyGame.class).setup().get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(1, game.creates);
		assertTrue(game.renders > 5);

		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(1, game.touches);
	}
}
