/*
 * Mutable float box that gives a plain number an object the tween engine can animate.
 */
package app.tween;

public class FloatHolder {
    public float value = 0;
}
