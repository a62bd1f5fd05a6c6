/*
 * Base for what a player's scroller draws over its lanes; subclasses implement one draw call given
 * the time, timing window, position and delta.
 */
package app.chart2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.screens.GameplayScreen;

/**
 * What a player's scroller draws over its lanes.
 */
public abstract class ReceptorRow {
    public abstract void draw(GameplayScreen screen, SpriteBatch batch, int time, int timingWindow, float x, float delta);
}
