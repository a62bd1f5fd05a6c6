/*
 * Draws a filled rectangle with an outline through its own ShapeRenderer, pausing the stage's
 * batch around it. The position and size setters keep their values in private fields instead of
 * the Actor's, and the position is the rectangle's centre. setColor must be called before the
 * first draw, as color starts null.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class SquareActor extends Actor {
    private ShapeRenderer shapeRenderer;

    private float x, y;
    private float width, height;

    private Color color;

    public SquareActor() {
        shapeRenderer = new ShapeRenderer();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A renderer released when the actor left its stage is made again.
        if (shapeRenderer == null)
            shapeRenderer = new ShapeRenderer();
        // The batch is ended so its pending sprites are flushed before the shapes, and restarted
        // at the end for the actors drawn after this one.
        batch.end();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());

        // Centres the rectangle on (x, y): x 100 and width 40 put its left edge at 80.
        shapeRenderer.translate(x - width/2, y - height/2, 0);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        shapeRenderer.rect(0, 0, width, height);
        shapeRenderer.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        // The outline ignores the color's alpha: with color.a 0.3 and parentAlpha 1 the fill is
        // 30% opaque but the border fully opaque.
        shapeRenderer.setColor(color.r, color.g, color.b, parentAlpha);
        shapeRenderer.rect(0, 0, width, height);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }

    /** Leaving the stage, as when the screen's stage is cleared or disposed, releases the renderer's mesh and shader. */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null && shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
    }

    @Override
    public void setColor(Color color){
        // Keeps the reference, not a copy, and leaves Actor's own color untouched, so later
        // changes to that Color object show on the next draw.
        this.color = color;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }
}
