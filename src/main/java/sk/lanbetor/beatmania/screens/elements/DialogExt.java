package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Adds accept and a closing cancel on top of the scene2d dialog.
 */
public class DialogExt extends Dialog {
	public DialogExt(String title, Skin skin) {
		super(title, skin);
	}

	public DialogExt(String title, Skin skin, String windowStyleName) {
		super(title, skin, windowStyleName);
	}

	public DialogExt(String title, WindowStyle windowStyle) {
		super(title, windowStyle);
	}

	/**
	 * Reports a positive result through {@link #result}, then hides the dialog.
	 */
	public void accept () 
	{
		result(true);
		hide();
	}	
	
	/**
	 * Reports a negative result through {@link #result}, then hides the dialog.
	 */
	public void decline ()
	{
		result(false);
		hide();
	}

	/**
	 * Hides right after cancelling, so calling cancel from code also closes the dialog.
	 */
	@Override
	public void cancel() 
	{
		super.cancel();
		
		hide();
	}	
}
