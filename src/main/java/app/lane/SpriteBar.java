/*
 * Draws a beat-pulsing sprite bar. The scale rises over the first quarter beat, falls back to 1 by
 * the end of the beat, and shrinks in the last half of the fourth beat. The bar is hidden after
 * four beats. A rotation wobble applies only within the first 250000 time units, and the sprite is
 * centered on the given horizontal offset.
 */
package app.lane;

import app.chart2.NoteObject;
import app.screens.GameplayScreen;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class SpriteBar extends NoteObject {
    private Sprite sprite;
    private int amplitude = 0;
    private int height = 0;
    private float alpha;


    public SpriteBar(TweenManager registry, Sprite sprite, boolean enabled, int amplitude, int height, float alpha) {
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
        // Incline time shifts the beat origin.
        if(inclineTime != null)
            beatTime -= inclineTime;
        if(beatTime > beatLength * 4)
            return;

        if(beatLength < 150000) beatLength = 150000;
        if(beatLength > 400000) beatLength = 400000;

        // For example, beatLength 400000 and beatTime 50000 give 1 + 0.25*50000/100000 = 1.125.
        if(beatTime < beatLength/4){
            sprite.setScale(1.0f + (0.25f*beatTime/(beatLength/4.0f)));
        }else if(beatTime < beatLength){
            //scale back down
            sprite.setScale(1.25f - (0.25f*(beatTime- beatLength/4.0f)/(beatLength*0.75f)));
        }else{
            // The last half of the fourth beat shrinks the scale linearly from 1 toward 0.
            if(beatTime > 3.5f*beatLength && beatTime < beatLength * 4)
                sprite.setScale(1.0f - ((beatTime - beatLength *3.5f)*2.0f)/(beatLength));
            else
                sprite.setScale(1.0f);
        }
        // The damping factor reaches 0 exactly at 250000, so the reset to 0 there causes no jump.
        if(beatTime < 250000){
            sprite.setRotation(amplitude * ((float)Math.sin(0.000025f * beatTime))*(1.0f - beatTime*0.000004f));
        }else{
            sprite.setRotation(0.0f);
        }
        // The sprite is centered on x = offset and placed at y = size, with coordinates truncated
        // to whole pixels.
        sprite.setPosition((int)(-sprite.getWidth()/2+offset ), (int)size);
        sprite.draw(batch, alpha);
    }
}
