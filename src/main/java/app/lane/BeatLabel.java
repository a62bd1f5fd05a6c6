/*
 * Draws a title as a lane label at half the batch's current alpha, followed by the incline number
 * when one is given. The text and its measured layout are cached and rebuilt only when that number
 * changes, and the layout width is used to center the label horizontally. getSway supplies a
 * sideways offset that fades to zero over the first 500000 time units.
 */
package app.lane;

import app.chart2.NoteObject;
import app.screens.GameplayScreen;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class BeatLabel extends NoteObject {
    private int amplitude = 0;
    private int height = 0;
    private String title;
    private String text = null;
    private Integer lastNumber = null;
    private GlyphLayout layout = null;
    Vector2 swayOffset = new Vector2(0, 0);

    public BeatLabel(TweenManager registry, String title, boolean enabled, int amplitude, int height) {
        this.title = title;
        this.amplitude = amplitude;
        this.enabled = enabled;
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }


    @Override
    public Vector2 getSway(final int time) {
        float targetSway = 0.0f;
        // The fade factor falls linearly from 1 at time 0 to 0 at 500000; for example, time 250000
        // gives 0.5, and any later time keeps 0, so the sway stops.
        if(time < 500000){
            targetSway= (500000.0f-time)/500000.0f;
        }
        targetSway = targetSway * (float)Math.sin(time * 0.0001f) * (float)amplitude;
        // The same Vector2 is reused and returned on every call, so the caller's reference changes
        // on the next call.
        swayOffset.x = targetSway;
        return swayOffset;
    }

    @Override
    public void draw(GameplayScreen screen, SpriteBatch batch, float offset, float size, Integer inclineTime, int beatTime, int beatOffset, int beatLength) {
        if(title == null)
            return;
        Color color = batch.getColor();
        float alpha = color.a;
        // Alpha is halved for the label and restored after drawing, so later draws in the batch
        // keep the original transparency.
        color.a /= 2;
        batch.setColor(color);

        if(text == null || lastNumber != inclineTime) {
            text=title+ ((inclineTime != null)?(" "+inclineTime):"");
            layout = new GlyphLayout();
            layout.setText(screen.getGame().getPlatformHelper().getFont(),text);
        }
        // The label is centered at x = -width/2 plus a sine wobble scaled by amplitude, and placed
        // a sixth of size below the origin.
        screen.getGame().getPlatformHelper().getFont().draw(batch, text,   (-layout.width/2)+amplitude*(float)Math.sin( -beatTime * 0.00001f) , -( (size)/6) );
        color.a = alpha;
        batch.setColor(color);
        lastNumber = inclineTime;
    }
}
