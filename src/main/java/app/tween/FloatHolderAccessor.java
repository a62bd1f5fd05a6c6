/*
 * Tween accessor for FloatHolder: type 1 reads and writes its single value, and other types report
 * zero values and change nothing.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

public class FloatHolderAccessor implements TweenAccessor<FloatHolder> {

	@Override
	public int getValues(FloatHolder target, int tweenType, float[] returnValues) {
		switch (tweenType) {
        case 1: 
        	returnValues[0] = target.value;
        	return 1;
        
        default: 
        	return 0;
		}
	}

	@Override
	public void setValues(FloatHolder target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 1: 
			target.value = newValues[0];
			break;
		}
	}

}
