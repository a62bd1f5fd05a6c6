/*
 * Lets the player view and rebind each listed game key from a gamepad or keyboard, toggle a
 * buttons-only mode, reset all bindings or open a controller test screen. setup builds a scrolling
 * column of buttons, one per listed GameKey plus three extra actions, and records them in
 * buttonList in row order so that directional actions can move a checked highlight through them.
 * Clicking a key row opens a modal dialog and stores that key in waitingKey. The next keyboard
 * key, controller button or strong axis push is then bound through the engine, the dialog is
 * hidden and every label is rebuilt from the engine's current bindings. When no key is waiting,
 * key presses flash a short message and otherwise fall through to the base screen's handling.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

/**
 * Screen whose widgets are all created in setup rather than in the constructor, so every widget
 * field is null until setup has returned true.
 */
public class ControllerSettingsScreen extends StageScreen {
    /**
     * One button per rebindable key; each label is rewritten by refreshButtonLabels as "display
     * name: binding name".
     */
    private TextButtonExt startButton;
    private TextButtonExt backKeyButton;
    private TextButtonExt buttonYButton;
    private TextButtonExt buttonXButton;

    private TextButtonExt p1LeftButton;
    private TextButtonExt p1RightButton;
    private TextButtonExt p1UpButton;
    private TextButtonExt p1DownButton;

    private TextButtonExt altP1LeftButton;
    private TextButtonExt altP1RightButton;
    private TextButtonExt altP1UpButton;
    private TextButtonExt altP1DownButton;

    private TextButtonExt p2LeftButton;
    private TextButtonExt p2RightButton;
    private TextButtonExt p2UpButton;
    private TextButtonExt p2DownButton;

    private TextButtonExt altP2LeftButton;
    private TextButtonExt altP2RightButton;
    private TextButtonExt altP2UpButton;
    private TextButtonExt altP2DownButton;

    /**
     * Rows that do not rebind a key: toggle buttons-only mode, reset all bindings, and open the
     * controller test screen.
     */
    private TextButtonExt controllerOnlyButton;
    private TextButtonExt resetControlsButton;
    private TextButtonExt controllerTestButton;

    Table rootTable;
    private Table labelTable;
    ScrollPane scrollPane;
    Button okButton;
    /**
     * Set while the reset confirmation is open, so that handleKeyPress can accept it through a
     * CONFIRM action.
     */
    private DialogExt resetDialog = null;
    private Dialog keyDialog = null;
    /**
     * The key being rebound. It is non-null only while the rebind dialog waits for input, and
     * keyDown, controllerButtonDown and handleAxis branch on it.
     */
    private SettingsEngine.GameKey waitingKey = null;

    /**
     * Holds the selectable buttons in the same top-to-bottom order as their rows in mappingTable,
     * so index plus or minus one is the row below or above.
     */
    private ArrayList<Button> buttonList = new ArrayList<Button>();
    /**
     * Index into buttonList of the checked button; selectButton keeps it in range by wrapping.
     */
    private Integer selectedIndex = 0;
    /**
     * Together with lastPressTime this drops a repeat of the same key that arrives within 50 ms; a
     * key release clears it so a genuine second press is accepted.
     */
    private SettingsEngine.GameKey lastPressedKey;
    protected Label descriptionLabel;
    private Table mappingTable;
    private Table outerTable;
    private Table arrowTable;
    /**
     * Four arrow sprites in an invisible layer; layoutArrows positions them around the horizontal
     * centre.
     */
    private Image[] arrowImages;
    /**
     * Kept so a new message can stop the running fade of the previous one.
     */
    private Tween messageTween;
    long lastPressTime = System.currentTimeMillis();
    /**
     * Prevents a second back request from queueing another fade and screen switch; fadeIn clears
     * it.
     */
    private boolean fadingOut = false;

    /**
     * Only disables the top banner; everything visible is built in setup.
     */
    public ControllerSettingsScreen(final BeatManiacGame game, BaseScreen parent) {
        super(game, parent);
        setTopBannerEnabled(false);
    }

    /**
     * Opens the "press a button" dialog for key and puts the screen into rebind mode. It needs
     * setup to have run, because the dialog reuses okButton.
     */
    private void showRebindDialog(final SettingsEngine.GameKey key) {
        // A second click while a dialog is already open is ignored, so only one key can wait for
        // input at a time.
        if (waitingKey != null) {
            return;
        }
        getGame().getAssetManager().playClickSound();
        waitingKey = key;

        // When the dialog closes through its OK button or Escape, result clears both fields, which
        // leaves rebind mode without binding anything.
        keyDialog = new Dialog("", getSkin(), "overlay") {
            @Override
            protected void result(Object keycode) {
                ControllerSettingsScreen.this.keyDialog = null;
                ControllerSettingsScreen.this.waitingKey = null;
            }
        };
        // OK and Escape both report false, and result ignores that value anyway.
        keyDialog.button(okButton, false)
                .key(Keys.ESCAPE, false);

        keyDialog.getContentTable().add(new Label("Press " + key.getDisplayName() + " button on controler", getSkin(), "overlayLabel"));
        keyDialog.show(getStage());
    }

    /**
     * Places the four arrows in a row centred on the screen, each one sprite apart. For a 64-pixel
     * sprite on an 800-wide screen, x runs -96, -32, 32, 96, and subtracting the half-size m of 32
     * and adding 400 gives left edges 272, 336, 400 and 464.
     */
    private void layoutArrows() {
        float arrowSize = getGame().getPlatformHelper().getArrowSprite(0).getHeight();
        float arrowW = getGame().getPlatformHelper().getArrowSprite(0).getHeight();
        // The margin is the engine's tapbox offset measured in sprite sizes, so an offset of 0.5
        // with a 64-pixel sprite gives 32, and y = -32 + 32 = 0.
        float arrowMargin = getGame().getEngine().getTapboxOffset() * arrowW;
        float m = arrowSize / 2;
        float d = arrowW / 2;
        float[] x = new float[4];
        x[0] = -arrowSize * 3 / 2;
        x[1] = -arrowSize * 1 / 2;
        x[2] = arrowSize * 1 / 2;
        x[3] = arrowSize * 3 / 2;

        float y = -d + arrowMargin;

        // Arrow positions are relative to the horizontal centre of the screen
        arrowImages[0].setPosition(x[0] - m+ width / 2.0f,y);
        arrowImages[1].setPosition(x[1] - m+width / 2.0f,y);
        arrowImages[2].setPosition(x[2] - m+ width / 2.0f,y);
        arrowImages[3].setPosition(x[3] - m+ width / 2.0f,y);
    }

    /**
     * Fades the mapping table in over 0.1 s and leaves the faded-out state, so a later back
     * request is accepted again.
     */
    private void fadeIn() {
        fadingOut = false;
        // A reversed AlphaAction toward 0 runs its interpolation backwards, taking alpha from 0 up
        // to the starting alpha.
        AlphaAction a = new AlphaAction();
        a.setDuration(0.1f);
        a.setAlpha(0f);
        a.setReverse(true);

        // Resetting to opaque white first makes that starting alpha 1, even if an earlier fade-out
        // left the table transparent.
        mappingTable.setColor(Color.WHITE);
        mappingTable.addAction(a);
    }

    /**
     * Fades the mapping table to transparent over 0.1 s and only then runs r; the sequence makes
     * sure the screen switch happens after the fade.
     */
    private void fadeOutThen(Runnable r) {
        // Repeated calls during a fade are dropped, so r runs once per fade-out.
        if (fadingOut) {
            return;
        }
        fadingOut = true;
        AlphaAction a = new AlphaAction();
        a.setDuration(0.1f);
        a.setAlpha(0f);
        RunnableAction ra = new RunnableAction();
        ra.setRunnable(r);
        mappingTable.addAction(Actions.sequence(a, ra));
    }

    /**
     * Checks exactly one button and scrolls it into view, with wrap-around. With 23 buttons, index
     * -1 becomes 22 and index 23 becomes 0.
     */
    private void selectButton(int index) {
        if(buttonList.size() == 0) {
            return;
        }
        // Unchecks every button first, so only one row shows as checked.
        for(int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setChecked(false);
        }

        if(index < 0) {
            index = buttonList.size() - 1;
        }
        if(index > buttonList.size() - 1) {
            index = 0;
        }

        Actor b = buttonList.get(index);
        if(b instanceof Button) {
            ((Button) b).setChecked(false);
            ((Button) b).setChecked(true);
        }
        // Keeps the checked row visible even when it lies below the visible part of the scroll
        // pane.
        scrollPane.scrollTo(b.getX(), b.getY(), b.getWidth(), b.getHeight());

        selectedIndex = index;
    }

    /**
     * Shows message on the description label with a fade-in and a later fade-out.
     */
    private void showMessage(String message) {
        if(messageTween != null) {
            messageTween.kill();
        }
        // Starts the label transparent so every message fades in from nothing, even if the
        // previous one was still fully visible.
        descriptionLabel.setColor(1, 1, 1, 0.0f);
        descriptionLabel.setText(message);
        // Animates toward 1.0 over 0.5 s, then plays back once after a 3 s pause, so the message
        // appears, holds and fades.
        messageTween = Tween.to(descriptionLabel, 3, 0.5f)
                .target(1.0f)
                .repeatYoyo(1, 3f)
                .ease(TweenEquations.easeOutQuad)
                .start(getGame().getTweenManager());
    }

    /**
     * Rebuilds each key row's text from the GameKey values, so it must run after any bind, unbind
     * or reset for the labels to match the engine.
     */
    private void refreshButtonLabels() {
        startButton.setText(SettingsEngine.GameKey.START.getDisplayName() + ": " + SettingsEngine.GameKey.START.getBindingName());
        backKeyButton.setText(SettingsEngine.GameKey.BACK.getDisplayName() + ": " + SettingsEngine.GameKey.BACK.getBindingName());

        buttonYButton.setText(SettingsEngine.GameKey.BUTTON_Y.getDisplayName() + ": " + SettingsEngine.GameKey.BUTTON_Y.getBindingName());
        buttonXButton.setText(SettingsEngine.GameKey.BUTTON_X.getDisplayName() + ": " + SettingsEngine.GameKey.BUTTON_X.getBindingName());

        p1LeftButton.setText(SettingsEngine.GameKey.P1_LEFT.getDisplayName() + ": " + SettingsEngine.GameKey.P1_LEFT.getBindingName());
        p1RightButton.setText(SettingsEngine.GameKey.P1_RIGHT.getDisplayName() + ": " + SettingsEngine.GameKey.P1_RIGHT.getBindingName());
        p1UpButton.setText(SettingsEngine.GameKey.P1_UP.getDisplayName() + ": " + SettingsEngine.GameKey.P1_UP.getBindingName());
        p1DownButton.setText(SettingsEngine.GameKey.P1_DOWN.getDisplayName() + ": " + SettingsEngine.GameKey.P1_DOWN.getBindingName());

        altP1LeftButton.setText(SettingsEngine.GameKey.ALT_P1_LEFT.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P1_LEFT.getBindingName());
        altP1RightButton.setText(SettingsEngine.GameKey.ALT_P1_RIGHT.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P1_RIGHT.getBindingName());
        altP1UpButton.setText(SettingsEngine.GameKey.ALT_P1_UP.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P1_UP.getBindingName());
        altP1DownButton.setText(SettingsEngine.GameKey.ALT_P1_DOWN.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P1_DOWN.getBindingName());

        p2LeftButton.setText(SettingsEngine.GameKey.P2_LEFT.getDisplayName() + ": " + SettingsEngine.GameKey.P2_LEFT.getBindingName());
        p2RightButton.setText(SettingsEngine.GameKey.P2_RIGHT.getDisplayName() + ": " + SettingsEngine.GameKey.P2_RIGHT.getBindingName());
        p2UpButton.setText(SettingsEngine.GameKey.P2_UP.getDisplayName() + ": " + SettingsEngine.GameKey.P2_UP.getBindingName());
        p2DownButton.setText(SettingsEngine.GameKey.P2_DOWN.getDisplayName() + ": " + SettingsEngine.GameKey.P2_DOWN.getBindingName());

        altP2LeftButton.setText(SettingsEngine.GameKey.ALT_P2_LEFT.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P2_LEFT.getBindingName());
        altP2RightButton.setText(SettingsEngine.GameKey.ALT_P2_RIGHT.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P2_RIGHT.getBindingName());
        altP2UpButton.setText(SettingsEngine.GameKey.ALT_P2_UP.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P2_UP.getBindingName());
        altP2DownButton.setText(SettingsEngine.GameKey.ALT_P2_DOWN.getDisplayName() + ": " + SettingsEngine.GameKey.ALT_P2_DOWN.getBindingName());
    }

    @Override
    public void layout() {
        super.layout();
    }



    @Override
    public boolean handleAxis(int axis, float value, int controllerIndex) {
        if(value < 0.5f && value > -0.5f) {
            return false;
        }
        getGame().getAssetManager().playClickSound();
        if(waitingKey == null) {
            return false;
        }
        getGame().getEngine().bindAxis(waitingKey, axis, value > 0 ? 1 : -1);
        // Called while waitingKey is still set, handleKeyPress only clears waitingKey and returns.
        handleKeyPress(waitingKey);
        keyDialog.hide();
        waitingKey = null;
        refreshButtonLabels();
        // Returns false in every path, so axis input also reaches any later handlers.
        return false;
    }

    @Override
    protected void goBack() {
        getGame().getAssetManager().playClickSound();

        // The object is used only as the Runnable of a RunnableAction, which calls run on the
        // render thread; it is never started as a thread.
        fadeOutThen(new Thread() {
            @Override
            public void run() {
                getGame().setScreen(ControllerSettingsScreen.this.parentScreen);
            }
        });
    }

    /**
     * Binds buttonCode with bindButton. Returns true only when a binding was
     * made, so other buttons keep propagating.
     */
    @Override
    public boolean controllerButtonDown(int buttonCode, int slot) {
        // The click plays for every button, including those pressed when nothing is being rebound.
        getGame().getAssetManager().playClickSound();
        if(waitingKey == null) {
            return false;
        }

        getGame().getEngine().bindButton(waitingKey, buttonCode);
        // The dialog is hidden directly, so its result callback does not run; waitingKey is
        // cleared here instead.
        keyDialog.hide();
        refreshButtonLabels();
        waitingKey = null;
        return true;
    }

    @Override
    public boolean handleKeyPress(SettingsEngine.GameKey key) {
        if(key == null) {
            return false;
        }
        // While the reset confirmation is open, a CONFIRM key accepts it instead of moving the
        // selection.
        if (resetDialog != null && key.getAction() == SettingsEngine.InputAction.CONFIRM) {
            if (resetDialog != null) {
                resetDialog.accept();
                resetDialog = null;
            }
            return true;
        }
        // Any game key pressed during a rebind leaves rebind mode without passing the key on.
        // keyDown and handleAxis rely on this after binding.
        if (waitingKey != null) {
            waitingKey = null;
            return true;
        }

        // Ignore repeats of the same key within 50 ms
        if(lastPressedKey == key && System.currentTimeMillis() - lastPressTime < 50) {
            return true;
        }
        lastPressedKey = key;
        lastPressTime = System.currentTimeMillis();

        showMessage(key.getDisplayName() + " pressed (P" + (key.getPlayer() + 1) + ")!");
        // Only a non-BACK key is used to highlight the first row when nothing is selected;
        // otherwise the base screen handles the press.
        if(selectedIndex == null && key.getAction() != SettingsEngine.InputAction.BACK && buttonList.size() > 0) {
            getGame().getAssetManager().playClickSound();
            selectedIndex = 0;
            selectButton(selectedIndex);
            return true;
        }
        return super.handleKeyPress(key);
    }

    @Override
    public boolean handleKeyRelease(SettingsEngine.GameKey key) {
        lastPressedKey = null;
        return super.handleKeyRelease(key);
    }

    @Override
    public boolean keyDown(int keycode) {
        getGame().getAssetManager().playClickSound();
        if(waitingKey == null) {
            return super.keyDown(keycode);
        } else {
            // Arrow and centre keys are swallowed while waiting, so they cannot be bound and stay
            // usable for menu navigation.
            if(keycode == Keys.DPAD_CENTER ||
                    keycode == Keys.DOWN || keycode == Keys.UP ||
                    keycode == Keys.LEFT || keycode == Keys.RIGHT ||
                    keycode == Keys.CENTER) {
                return true;
            } else {
                getGame().getEngine().bindKey(waitingKey, keycode);
                // Clears waitingKey through handleKeyPress's rebind branch before the dialog is
                // hidden and the labels refreshed.
                handleKeyPress(waitingKey);
                keyDialog.hide();
                waitingKey = null;
                refreshButtonLabels();
            }
        }
        return false;
    }

    @Override
    public boolean setup(int width, int height) {
        if(!super.setup(width, height)) {
            return false;
        }

        mappingTable = new Table();
        rootTable = new Table();
        outerTable = new Table();
        outerTable.setFillParent(true);

        rootTable.setFillParent(true);
        getStage().addActor(rootTable);

        Image bgImage = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
        scrollPane = new ScrollPane(mappingTable);
        // Horizontal scrolling is disabled and vertical scrolling stays on, so the long list
        // scrolls only up and down.
        scrollPane.setScrollingDisabled(true,false);

        outerTable.add(scrollPane).expand().fill().pad(4, 2, 8,0);

        labelTable = new Table();
        descriptionLabel = new Label("", getSkin(), "ss.descriptionLabel");
        labelTable.setFillParent(true);
        descriptionLabel.setColor(1, 1, 1, 0f);
        // The label sits at the top of its own full-screen layer; the empty expanding row below it
        // keeps it there.
        labelTable.add(descriptionLabel).expandY().center().top();
        labelTable.row();
        labelTable.add().expandX(); // empty row

        arrowTable = new Table();

        // Stacked layers draw in the order given, so the background is at the bottom and the arrow
        // layer on top.
        rootTable.stack(bgImage, scrollPane, labelTable, arrowTable).expand();
        mappingTable.pad(10).defaults().expandX().space(4);

        // Each arrow uses sprite 0 and is turned about its centre, by 0, 90, -90 and 180 degrees,
        // to make the four directions.
        arrowImages = new Image[4];
        arrowImages[0] = new Image(getGame().getPlatformHelper().getArrowSprite(0));
        arrowImages[0].setTouchable(null);
        arrowImages[1] = new Image(getGame().getPlatformHelper().getArrowSprite(0));
        arrowImages[1].setOrigin(arrowImages[1].getWidth() / 2, arrowImages[1].getHeight() / 2);
        arrowImages[1].setRotation(90);
        arrowImages[1].setTouchable(null);
        arrowImages[2] = new Image(getGame().getPlatformHelper().getArrowSprite(0));
        arrowImages[2].setOrigin(arrowImages[2].getWidth() / 2, arrowImages[2].getHeight() / 2);
        arrowImages[2].setRotation(-90);
        arrowImages[2].setTouchable(null);

        arrowImages[3] = new Image(getGame().getPlatformHelper().getArrowSprite(0));
        arrowImages[3].setOrigin(arrowImages[3].getWidth() / 2, arrowImages[3].getHeight() / 2);
        arrowImages[3].setRotation(180);
        arrowImages[3].setTouchable(null);

        // The arrow layer starts fully transparent, so the arrows are placed but not visible.
        arrowTable.setColor(1, 1, 1, 0);
        arrowTable.addActor(arrowImages[0]);
        arrowTable.addActor(arrowImages[1]);
        arrowTable.addActor(arrowImages[2]);
        arrowTable.addActor(arrowImages[3]);

        layoutArrows();

        // Each key button starts with empty text; refreshButtonLabels fills it once all buttons
        // exist.
        startButton = new TextButtonExt("", getSkin(), "flat");
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.START);
            }
        });

        backKeyButton = new TextButtonExt("", getSkin(), "flat");
        backKeyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.BACK);
            }
        });

        buttonYButton = new TextButtonExt("", getSkin(), "flat");
        buttonYButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.BUTTON_Y);
            }
        });

        buttonXButton = new TextButtonExt("", getSkin(), "flat");
        buttonXButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.BUTTON_X);
            }
        });

        p1LeftButton = new TextButtonExt("", getSkin(), "flat");
        p1LeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P1_LEFT);
            }
        });

        p1RightButton = new TextButtonExt("", getSkin(), "flat");
        p1RightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P1_RIGHT);
            }
        });

        p1UpButton = new TextButtonExt("", getSkin(), "flat");
        p1UpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P1_UP);
            }
        });

        p1DownButton = new TextButtonExt("", getSkin(), "flat");
        p1DownButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P1_DOWN);
            }
        });

        /* ALT P1 */
        altP1LeftButton = new TextButtonExt("", getSkin(), "flat");
        altP1LeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P1_LEFT);
            }
        });

        altP1RightButton = new TextButtonExt("", getSkin(), "flat");
        altP1RightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P1_RIGHT);
            }
        });

        altP1UpButton = new TextButtonExt("", getSkin(), "flat");
        altP1UpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P1_UP);
            }
        });

        altP1DownButton = new TextButtonExt("", getSkin(), "flat");
        altP1DownButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P1_DOWN);
            }
        });

        /* P2 */
        p2LeftButton = new TextButtonExt("", getSkin(), "flat");
        p2LeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P2_LEFT);
            }
        });

        p2RightButton = new TextButtonExt("", getSkin(), "flat");
        p2RightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P2_RIGHT);
            }
        });

        p2UpButton = new TextButtonExt("", getSkin(), "flat");
        p2UpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P2_UP);
            }
        });

        p2DownButton = new TextButtonExt("", getSkin(), "flat");
        p2DownButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.P2_DOWN);
            }
        });

        /* ALT P2 */
        altP2LeftButton = new TextButtonExt("", getSkin(), "flat");
        altP2LeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P2_LEFT);
            }
        });

        altP2RightButton = new TextButtonExt("", getSkin(), "flat");
        altP2RightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P2_RIGHT);
            }
        });

        altP2UpButton = new TextButtonExt("", getSkin(), "flat");
        altP2UpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P2_UP);
            }
        });

        altP2DownButton = new TextButtonExt("", getSkin(), "flat");
        altP2DownButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showRebindDialog(SettingsEngine.GameKey.ALT_P2_DOWN);
            }
        });


        // The label reflects the engine's current setting when the screen is built; the listener
        // rewrites it after each toggle.
        controllerOnlyButton = new TextButtonExt("Controller buttons only: " + (getGame().getEngine().isControllerButtonsOnly() ? "YES" : "NO"), getSkin(), "flat");
        controllerOnlyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Flips the engine setting, then reads it back for both the message and the label,
                // so the text always matches what the engine stores.
                getGame().getEngine().setControllerButtonsOnly(!getGame().getEngine().isControllerButtonsOnly());
                showMessage(getGame().getEngine().isControllerButtonsOnly() ? "Axis and DPAD will be ignored" : "All gamepad controls can be used");
                controllerOnlyButton.setText("Controller buttons only: " + (getGame().getEngine().isControllerButtonsOnly() ? "YES" : "NO"));
            }
        });

        resetControlsButton = new TextButtonExt("Reset controls", getSkin(), "flat");
        resetControlsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A fresh confirmation dialog is built on every click; Yes and Enter report true,
                // No and Escape report false.
                Button btnOk = new Button(getSkin(), "btnYes");
                Button btnCancel = new Button(getSkin(), "btnNo");

                Label lblMessage = new Label("Are you sure you want\nto reset controls?", getSkin(), "overlayLabel");
                lblMessage.setAlignment(Align.center);

                resetDialog = new DialogExt("", getSkin(), "overlay") {
                    @Override
                    protected void result(Object keycode) {
                        getGame().getAssetManager().playClickSound();
                        resetDialog = null;
                        // Only a true result resets the bindings and refreshes the labels; a
                        // cancel just closes the dialog.
                        if(true == (boolean) keycode) {
                            getGame().getEngine().resetControls();
                            refreshButtonLabels();
                        }
                    }
                };

                resetDialog.button(btnOk, true)
                        .button(btnCancel, false)
                        .key(Keys.ENTER, true)
                        .key(Keys.ESCAPE, false);

                resetDialog.getContentTable().add(lblMessage);
                resetDialog.show(getStage());
            }
        });

        controllerTestButton = new TextButtonExt("Controller Test", getSkin(), "flat");
        controllerTestButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                // Opens the test screen with this screen as its parent, so going back from it
                // returns here.
                getGame().setScreen(new ControllerLogScreen(getGame(), ControllerSettingsScreen.this));
            }
        });
        // Places the test button in from the right edge by the back-button width and its own
        // preferred width.
        controllerTestButton.setPosition(
                Gdx.graphics.getWidth() - getGame().getPlatformHelper().getBackButtonWidth() - controllerTestButton.getPrefWidth(),
                getGame().getPlatformHelper().getBackButtonWidth()
        );
        controllerTestButton.setZIndex(Integer.MAX_VALUE);

        // Section labels are added to mappingTable but not to buttonList, so selection skips over
        // them.
        mappingTable.add(new Label("Controller mappings:",getSkin()));
        mappingTable.row();
        mappingTable.add(startButton).fillX().expandX();
        buttonList.add(startButton);
        mappingTable.row();
        mappingTable.add(backKeyButton).fillX().expandX();
        buttonList.add(backKeyButton);
        mappingTable.row();
        mappingTable.add(buttonYButton).fillX().expandX();
        buttonList.add(buttonYButton);
        mappingTable.row();
        mappingTable.add(buttonXButton).fillX().expandX();
        buttonList.add(buttonXButton);
        mappingTable.row();

        // The back-button width is reused as a gap above each section heading.
        mappingTable.add(new Label("Arrows P1:",getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        mappingTable.row();
        mappingTable.add(p1LeftButton).fillX().expandX();
        buttonList.add(p1LeftButton);
        mappingTable.row();
        mappingTable.add(p1RightButton).fillX().expandX();
        buttonList.add(p1RightButton);
        mappingTable.row();
        mappingTable.add(p1UpButton).fillX().expandX();
        buttonList.add(p1UpButton);
        mappingTable.row();
        mappingTable.add(p1DownButton).fillX().expandX();
        buttonList.add(p1DownButton);
        mappingTable.row();

        mappingTable.add(new Label("Alternative P1:",getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        mappingTable.row();
        mappingTable.add(altP1LeftButton).fillX().expandX();
        buttonList.add(altP1LeftButton);
        mappingTable.row();
        mappingTable.add(altP1RightButton).fillX().expandX();
        buttonList.add(altP1RightButton);
        mappingTable.row();
        mappingTable.add(altP1UpButton).fillX().expandX();
        buttonList.add(altP1UpButton);
        mappingTable.row();
        mappingTable.add(altP1DownButton).fillX().expandX();
        buttonList.add(altP1DownButton);
        mappingTable.row();

        /* P2 */
        mappingTable.add(new Label("Arrows P2:",getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        mappingTable.row();
        mappingTable.add(p2LeftButton).fillX().expandX();
        buttonList.add(p2LeftButton);
        mappingTable.row();
        mappingTable.add(p2RightButton).fillX().expandX();
        buttonList.add(p2RightButton);
        mappingTable.row();
        mappingTable.add(p2UpButton).fillX().expandX();
        buttonList.add(p2UpButton);
        mappingTable.row();
        mappingTable.add(p2DownButton).fillX().expandX();
        buttonList.add(p2DownButton);
        mappingTable.row();

        mappingTable.add(new Label("Alternative P2:",getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        mappingTable.row();
        mappingTable.add(altP2LeftButton).fillX().expandX();
        buttonList.add(altP2LeftButton);
        mappingTable.row();
        mappingTable.add(altP2RightButton).fillX().expandX();
        buttonList.add(altP2RightButton);
        mappingTable.row();
        mappingTable.add(altP2UpButton).fillX().expandX();
        buttonList.add(altP2UpButton);
        mappingTable.row();
        mappingTable.add(altP2DownButton).fillX().expandX();
        buttonList.add(altP2DownButton);
        mappingTable.row();

        mappingTable.add(new Label("ControllerSettings",getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        mappingTable.row();
        mappingTable.add(controllerOnlyButton).fillX().expandX();
        buttonList.add(controllerOnlyButton);
        mappingTable.row();


        mappingTable.row();
        mappingTable.add(resetControlsButton).fillX().expandX().padTop(getGame().getPlatformHelper().getBackButtonWidth());
        buttonList.add(resetControlsButton);
        mappingTable.row();
        mappingTable.add(controllerTestButton).fillX().expandX();
        buttonList.add(controllerTestButton);
        mappingTable.row();

        // Created here because showRebindDialog adds this button to every rebind dialog.
        okButton = new ScalingButton(getSkin(), "btnOk");

        // Fills in the empty texts the key buttons were created with.
        refreshButtonLabels();

        // A row is highlighted at start only when the game reports an input device.
        if(getGame().hasInput()) {
            selectButton(0);
        }
        addBackButton();
        return true;
    }

    @Override
    public boolean handleAction(SettingsEngine.InputAction action) {
        if(!throttle()) {
            return true;
        }
        // Up and left both move to the previous row, and down and right both move to the next, so
        // either axis of a pad can walk the single-column list.
        if (action == SettingsEngine.InputAction.UP || action == SettingsEngine.InputAction.LEFT) {
            getGame().getAssetManager().playClickSound();
            selectButton(selectedIndex - 1);
            return true;
        }
        if (action == SettingsEngine.InputAction.DOWN || action == SettingsEngine.InputAction.RIGHT) {
            getGame().getAssetManager().playClickSound();
            selectButton(selectedIndex + 1);
            return true;
        }
        // CONFIRM activates the checked row by calling each of its ClickListeners with a null
        // event. This works because the listeners in this screen never read the event.
        if (action == SettingsEngine.InputAction.CONFIRM) {
            if (selectedIndex >= 0 && selectedIndex < buttonList.size()) {
                Button b = buttonList.get(selectedIndex);
                Array<EventListener> listeners = b.getListeners();
                boolean handled = false;
                for (EventListener el : listeners) {
                    if (el instanceof ClickListener) {
                        ClickListener clickListener = (ClickListener) el;
                        clickListener.clicked(null, 0, 0);
                        handled = true;
                    }
                }
                // The activated row is checked again so it stays highlighted after its action
                // runs.
                if (b instanceof Button) {
                    b.setChecked(true);
                }
                // If the row had no click listener, the action falls through to the base screen.
                if (handled) {
                    return true;
                }
            }
        }
        return super.handleAction(action);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        getGame().getPlatform().getDisplayHelper().refresh();
        refreshButtonLabels();
        fadeIn();
    }
}
