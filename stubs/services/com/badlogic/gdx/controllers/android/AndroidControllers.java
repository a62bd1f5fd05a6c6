/* Stands in for gdx-controllers-android (not served here), the controller manager libGDX's Controllers
 * loads by this name on Android: no controller is ever connected and listeners hear nothing. */
package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.ControllerManagerStub;

public class AndroidControllers extends ControllerManagerStub {
}
