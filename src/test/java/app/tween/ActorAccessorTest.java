/*
 * Registers ActorAccessor for Image with the Universal Tween Engine, tweens an image to a target
 * of 0 over 1.5 s with a quadratic ease-out, and checks that per-frame updates bring its alpha
 * exactly to 0.
 */
package app.tween;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

public class ActorAccessorTest {

    @Test
    public void fadesAnImageToItsTargetFrameByFrame() {
        // As the game registers it and as OptionsScreen fades its background.
        Tween.registerAccessor(Image.class, new ActorAccessor());
        TweenManager manager = new TweenManager();
        Image image = new Image();
        Tween.to(image, 3, 1.5f).target(0).ease(TweenEquations.easeOutQuad).start(manager);

        // One update a frame, as BaseScreen.advance does, for 1.6 s at 60 fps.
        for (int frame = 0; frame < 96; frame++) {
            manager.update(1 / 60f);
        }

        // 96 frames of 1/60 s are 1.6 s, past the 1.5 s duration, so the tween has ended and alpha
        // must be exactly 0 with no tolerance.
        assertEquals(0f, image.getColor().a, 0f);
    }
}
