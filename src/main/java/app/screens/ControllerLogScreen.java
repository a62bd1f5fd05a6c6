/*
 * A diagnostic screen that writes keyboard and gamepad input as text lines into a scrolling list.
 * setup builds the list, a clear button and a controller listener, takes controller input away
 * from the game, and logs how many controllers are attached, with each one's name and its first
 * two axis values. Key events and the listener's callbacks all feed the shared message list
 * through log. goBack removes the local listener and calls the game's
 * reregisterControllerListener, so it undoes what setup changed.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

public class ControllerLogScreen extends StageScreen {
        Table root;
        List logList;
        /**
         * Every logged line in arrival order; the list widget is rebuilt from this on each log
         * call and emptied by clear.
         */
        ArrayList<String> messages = new ArrayList<String>();
        ScrollPane scrollPane;
        ControllerListener padLog;

        /**
         * Logs a message to {@link #logList}.
         */
        void log(String message) {
            // Before setup creates the widgets, messages are dropped rather than stored, so early
            // key events leave no trace.
            if (logList == null)
                return;
            messages.add(message);

            // The whole array is handed over on every call, so each log costs time in proportion
            // to the number of lines kept.
            logList.setItems(messages.toArray());
            // Laying out again before scrolling lets the scroll target of 1, the bottom, include
            // the line just added.
            scrollPane.invalidate();
            scrollPane.validate();
            scrollPane.setScrollPercentY(1);
        }

        public ControllerLogScreen(BeatManiacGame game, BaseScreen parentScreen) {
            super(game, parentScreen);

            setTopBannerEnabled(false);
        }

    @Override
    protected void goBack() {
        // Removes the listener kept in padLog by setup.
        Controllers.removeListener(padLog);
        super.getGame().reregisterControllerListener();
        super.goBack();
    }

    void clear() {
        messages.clear();
        // Calling setItems with no arguments empties the widget to match the cleared message list.
        logList.setItems();
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Logs first, then defers to the base handler, so the base screen's key handling still
        // runs.
        log("#KEYBOARD: keyDown(" + Keys.toString(keycode) + ")");
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        log("#KEYBOARD: keyUp(" + Keys.toString(keycode) + ")");
        return super.keyUp(keycode);
    }

    @Override
        public boolean setup(int width, int height) {
            if (!super.setup(width, height))
                return false;

        // While this screen is open, controller events reach only the listener added below.
        getGame().unregisterControllerListener();

            root = new Table();
            root.setSize(width, height);

            // region log widget setup
            logList = new List<Object>(getSkin());
            scrollPane = new ScrollPane(logList);
            scrollPane.setScrollbarsOnTop(true);
            // endregion
            // region clear button setup
            Actor clearButton = new TextButtonExt("CLEAR", getSkin(), "flat");

            // The pane fills all space left over; the clear button sits alone on a second row at
            // the right.
            root.add(scrollPane)
                    .expand(true, true).fill();
            root.row();
            root.add(clearButton).align(Align.right);

            // endregion

            getStage().addActor(root);

            clearButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    clear();
                }
            });

            log("Controllers: " + Controllers.getControllers().size);
            int index = 0;
            for (Controller gamepadController : Controllers.getControllers()) {
                // The post-increment numbers controllers from 0, so the first line reads like "#0:
                // name" with its X and Y axis values on a new line.
                log("#" + index++ + ": " + gamepadController.getName() + "\n X:" + gamepadController.getAxis(0) + " Y:" + gamepadController.getAxis(1));
            }

            if (Controllers.getControllers().size == 0)
                log("No controllers attached");

            // The assignment inside the call keeps the listener so goBack can remove the same
            // instance.
            Controllers.addListener(padLog = new ControllerListener() {
                public int controllerIndex(Controller controller) {
                    // Compares by identity, returning -1 for a controller not found in the current
                    // list.
                    return Controllers.getControllers().indexOf(controller, true);
                }

                public boolean axisMoved(Controller controller, int axisIndex, float value) {
                    log("#" + controllerIndex(controller) + ", axis " + axisIndex + ": " + value);
                    // Returning false leaves the event unhandled, so other listeners still receive
                    // it.
                    return false;
                }

                public boolean buttonDown(Controller controller, int buttonIndex) {
                    log("#" + controllerIndex(controller) + ", button " + buttonIndex + " down");
                    return false;
                }

                public boolean buttonUp(Controller controller, int buttonIndex) {
                    log("#" + controllerIndex(controller) + ", button " + buttonIndex + " up");
                    return false;
                }

                public void connected(Controller controller) {
                    log("connected " + controller.getName());
                    int index = 0;
                    for (Controller gamepadController : Controllers.getControllers()) {
                        log("#" + index++ + ": " + gamepadController.getName());
                    }
                }

                public void disconnected(Controller controller) {
                    log("disconnected " + controller.getName());
                    int index = 0;
                    for (Controller gamepadController : Controllers.getControllers()) {
                        log("#" + index++ + ": " + gamepadController.getName());
                    }

                    if (Controllers.getControllers().size == 0)
                        log("No controllers attached");
                }
            });

            return true;
        }

        @Override
        public void render(float delta) {
            // Clears only the color buffer and draws the stage directly, without calling the
            // superclass render.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            getStage().act(Gdx.graphics.getDeltaTime());
            getStage().draw();
        }

        @Override
        public void resize(int width, int height) {
            super.resize(width, height);
            // Keeps the root table covering the whole new window size.
            root.setSize(width, height);
            root.invalidate();
        }
    }
