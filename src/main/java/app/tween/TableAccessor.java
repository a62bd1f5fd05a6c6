/*
 * Exposes a Table's alpha, scale, position, rotation and grey level, as types 1 to 5, to the tween
 * engine. getValues returns how many slots it filled, or zero for an unknown type.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class TableAccessor implements TweenAccessor<Table> {

	@Override
	public int getValues(Table target, int tweenType, float[] returnValues) {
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
		case 4:
			returnValues[0] = target.getRotation();
			return 1;
		case 5:
			// Only red is read back, which equals the grey level while case 5's setter keeps the
			// three channels equal.
			returnValues[0] = target.getColor().r;
			return 1;
        default: 
        	return 0;
		}
	}

	@Override
	public void setValues(Table target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 1: 
			// This resets the colour to white, and case 5 resets alpha to 1, so an alpha tween and
			// a grey tween overwrite each other's channels.
			target.setColor(1, 1, 1, newValues[0]);
			break;
		case 2: 
			target.setScale(newValues[0], newValues[1]);
			break;
		case 3: 
			target.setPosition(newValues[0], newValues[1]);
			break;
		case 4:
			target.setRotation(newValues[0]);
			break;
		case 5: 
			// grey level applied to all three color channels
			target.setColor(newValues[0], newValues[0], newValues[0], 1f);
			break;
		}
	}
}
