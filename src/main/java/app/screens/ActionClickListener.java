/*
 * A ClickListener that only holds the MenuButton passed at construction, so a click handler can
 * read it back.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import menu.MenuButton;

public class ActionClickListener extends ClickListener {
    private MenuButton target;
    
    public ActionClickListener(MenuButton target) {
        this.target = target;
    }
    
    public MenuButton getTarget() {
        return target;
    }
}
