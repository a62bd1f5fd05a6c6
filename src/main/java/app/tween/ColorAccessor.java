/*
 * Exposes a Color's alpha to the tween engine as tween type 1. Any other type reports zero values
 * and is ignored on write.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;

public class ColorAccessor implements TweenAccessor<Color> {

	@Override
	public int getValues(Color target, int tweenType, float[] returnValues) {
		switch (tweenType) {
        case 1: 
        	returnValues[0] = target.a;
        	return 1;
        
        default: 
        	return 0;
		}
	}

	@Override
	public void setValues(Color target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 1: 
			// Writing resets red, green and blue to 1, so any tint is lost.
			target.set(1, 1, 1, newValues[0]);
			break;
		}
	}

}
