/*
 * Draws a sprite bar that pulses with the beat. Its scale rises to 1.25 early in the beat, eases
 * back to 1, shrinks toward zero in the last half of the fourth beat, and the bar is hidden after
 * four beats. Each draw recomputes scale and a fading rotation wobble from beat time. It then
 * centers the sprite, or places it over one player's lane pad in split modes.
 */
package app.lane;

import app.chart2.NoteObject;
import app.screens.GameplayScreen;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class ScaledSpriteBar extends NoteObject {
    private Sprite sprite;
    private int amplitude = 0;
    private int height = 0;
    private float alpha;
    private float rotation, scale;

    public ScaledSpriteBar(TweenManager registry, Sprite sprite, boolean enabled, int amplitude, int height, float alpha) {
        Vector2 vector2 = new Vector2(0, 0);
        this.amplitude = amplitude;
        this.enabled = enabled;
        this.height = height;
        this.sprite = sprite;
        this.alpha = alpha;
    }

    @Override
    public int getHeight() {
        return height;
    }


    @Override
    public void draw(GameplayScreen screen, SpriteBatch batch, float offset, float size, Integer inclineTime, int beatTime, int beatOffset, int beatLength) {
        if(sprite == null)
            return;
        // When an incline time is given, beat time is measured from it.
        if(inclineTime != null)
            beatTime -= inclineTime;
        if(beatTime > beatLength * 4)
            return;

        // Beat length is clamped to 150000..400000 for pulse timing, but the four-beat cutoff
        // above uses the unclamped value.
        if(beatLength < 150000) beatLength = 150000;
        if(beatLength > 400000) beatLength = 400000;

        // Scale rises over the first tenth of the beat; for example, beatLength 200000 and
        // beatTime 10000 give 1 + 0.25*10000/20000 = 1.125.
        if(beatTime < beatLength/10){
            scale = 1.0f + (0.25f*beatTime/(beatLength/10.0f));
        }else if(beatTime < beatLength){
            //scale back down
            scale = 1.25f - (0.25f*(beatTime- beatLength/10.0f)/(beatLength*0.9f));
        }else{
            // Between 3.5 and 4 beats the scale falls linearly from 1 to 0; for example, 3.75
            // beats gives 0.5.
            if(beatTime > 3.5f*beatLength && beatTime < beatLength * 4)
                scale = 1.0f - ((beatTime - beatLength *3.5f)*2.0f)/(beatLength);
            else
                scale = 1.0f;
        }
        if(scale < 0)
            scale = 0;
        // A scale within 0.01 of 1 is snapped to exactly 1.
        if(Math.abs(scale-1.0f) > 0.01)
            sprite.setScale(scale);
        else
            sprite.setScale(1.0f);

        // A sine wobble scaled by amplitude is multiplied by a damping factor that drops from 1 to
        // 0 as beatTime reaches 250000, where rotation is reset to 0.
        rotation = amplitude * ((float)Math.sin(0.000025f * beatTime))*(1.0f - beatTime*0.000004f);
        if(beatTime < 250000  && (rotation > 1.0f || rotation < 1.0f))
            sprite.setRotation(rotation);
        else
            sprite.setRotation(0.0f);

        // In split modes, lane indexes below lanesPerPlayer use pad 0 and all others use pad 1.
        if(!screen.getController().getSong().getMode().isSplit())
            sprite.setPosition((int)(-sprite.getWidth()/2.0f ), (int)size);
        else
            sprite.setPosition( screen.getLanePadOffset((beatOffset < screen.getController().getSong().getMode().getLanesPerPlayer())?0:1 ) + (int)(-sprite.getWidth()/2.0f ), (int)size);
        sprite.draw(batch, alpha);
    }
}
