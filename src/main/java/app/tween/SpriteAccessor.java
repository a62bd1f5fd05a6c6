/*
 * Exposes a Sprite's alpha (type 1), scale (type 2) and position (type 3) to the tween engine.
 * getValues returns how many array slots it filled; an unknown type returns 0 and is ignored by
 * setValues.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {

	@Override
	public int getValues(Sprite target, int tweenType, float[] returnValues) {
		switch (tweenType) {
        case 1: 
        	returnValues[0] = target.getColor().a;
        	return 1;
		case 2:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		case 3:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
        default: 
        	return 0;
		}
	}

	@Override
	public void setValues(Sprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 1: 
			// Alpha writes also reset the colour to white, which drops any tint.
			target.setColor(1, 1, 1, newValues[0]);
			break;
		case 2: 
			target.setScale(newValues[0], newValues[1]);
			break;
		case 3: 
			target.setPosition(newValues[0], newValues[1]);
			break;
		}
	}
}
