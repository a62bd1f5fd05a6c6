/*
 * Lets the tween engine read and write an Actor's rotation, scale, position or alpha, chosen by
 * tween types 0 to 3. getValues fills the array and returns how many values it used, and setValues
 * applies them back.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor> {

	@Override
	public int getValues (Actor target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		// Type numbers start at 0 here, unlike the other accessors in this package, where type 1
		// is alpha.
		case 0:
			returnValues[0] = target.getRotation();
			return 1;
		case 1:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		case 2:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case 3:
			// Alpha is read from and written to the actor's own Color object, so red, green and
			// blue stay as they are.
			returnValues[0] = target.getColor().a;
			return 1;
		default:
			return 0;
		}
	}

	@Override
	public void setValues (Actor target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case 0:
			target.setRotation(newValues[0]);
			break;
		case 1:
			target.setScale(newValues[0], newValues[1]);
			break;
		case 2:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case 3:
			target.getColor().a = newValues[0];
			break;
		}
	}

}
