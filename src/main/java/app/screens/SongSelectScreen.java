/*
 * Builds a vertical, scrolling list of buttons for the entries of a menu button's song list, and
 * uses staggered fades when entering and leaving it. setup creates the layout and one button per
 * entry. Only enabled entries get a click listener and a place in buttons, so the listener's
 * index, selectedIndex and the fade loops all count positions in that list. Clicks, long presses
 * and input actions lead to SongEntry.open or the parent screen, run by fadeOutAndRun once its
 * fade ends. The animating flag stops a second fade-out from starting until the queued runnable
 * has run, and resize replays the fade-in.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import app.songlist.entry.BuyMoreSongs;
import app.songlist.entry.InfoLinkEntry;
import app.songlist.entry.NotDownloadedSong;
import app.songlist.entry.PairedSong;
import app.songlist.entry.RedirectLinkEntry;
import app.songlist.entry.SongEntry;
import menu.MenuButton;
import sk.lanbetor.beatmania.screens.elements.DlLevelButton;
import sk.lanbetor.beatmania.screens.elements.ScalingImageButton;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

public class SongSelectScreen extends StageScreen {
    private Table contentTable;
    private Image background;
    private ScrollPane scrollPane;
    /**
     * Enabled entries only, in list order; a button's position here is the index its
     * SongClickListener carries.
     */
    private ArrayList<Button> buttons = new ArrayList<Button>();
    /**
     * Null until a button is selected by a key action or by a click on a non-touch device;
     * handleAction reads null as nothing selected yet.
     */
    private Integer selectedIndex = null;
    /**
     * True while a fade-out is pending, so repeated clicks or actions queue nothing more; cleared
     * after the runnable runs and by fadeInButtons.
     */
    private boolean animating = false;
    private MenuButton songList;
    /**
     * Scratch rectangles reused by every isOffScreen call instead of allocating new ones.
     */
    Rectangle buttonBounds = new Rectangle();
    Rectangle screenBounds = new Rectangle();

    public SongSelectScreen(BeatManiacGame game, MenuButton songList, BaseScreen parentScreen) {
        super(game, parentScreen);
        this.songList = songList;
    }

    /**
     * Restores full color on the background and back button, which a fade-out may have darkened,
     * then fades the visible buttons in one after another.
     */
    private void fadeInButtons() {
        background.setColor(1f, 1f, 1f, 1f);
        getBackButton().setColor(1f, 1f, 1f, 1f);

        animating = false;

        if (buttons.size() == 0) return;

        int visibleButtonsCount = 0;
        for (int j = 0; j < buttons.size(); j++) {
            if (!isOffScreen(buttons.get(j)))
                visibleButtonsCount++;
        }

        // About 0.3 s is spread over the visible buttons, clamped to 0.03–0.07 s per button: 3
        // visible give 0.1, clamped to 0.07, and 20 give 0.015, raised to 0.03.
        float delayMultiplier = 0.3f / visibleButtonsCount;
        if (delayMultiplier < 0.03f)
            delayMultiplier = 0.03f;
        else if (delayMultiplier > 0.07)
            delayMultiplier = 0.07f;

        int offset = 0;
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);

            if (!isOffScreen(button)) {
                DelayAction delay = new DelayAction();
                // offset counts only visible buttons, so with a 0.07 step the first visible button
                // starts after 0.2 s and the third after 0.34 s.
                delay.setDuration(0.2f + delayMultiplier * offset);

                AlphaAction fade = new AlphaAction();
                fade.setAlpha(1);
                fade.setDuration(0.4f);

                // Start from transparent and drop any running fade-out so this sequence is the
                // only one; buttons outside the area keep their current color.
                button.setColor(1, 1, 1, 0);
                button.getActions().clear();
                button.addAction(Actions.sequence(delay, fade));

                offset++;
            }
        }
    }

    /**
     * With no buttons the runnable runs at once; otherwise it is queued on the stage to run after
     * the buttons have faded.
     */
    private void fadeOutAndRun(final Runnable runnable, boolean fadeBg) {
        if (animating) return;

        if (buttons.size() == 0) {
            runnable.run();
            return;
        }
        animating = true;

        // Caps the count at what fits in 1.4 viewport heights, measured with the first button's
        // height: an 800 viewport and 100-high buttons give 11.
        int buttonsCount = Math.min(buttons.size(), (int) ((getGame().getViewportHeight() * 1.4f) / buttons.get(0).getHeight()));

        float delayMultiplier = 0.3f / buttonsCount;
        if (delayMultiplier < 0.03)
            delayMultiplier = 0.03f;
        else if (delayMultiplier > 0.07)
            delayMultiplier = 0.07f;

        int offset = 0;
        for (int i = 0; i < buttons.size(); i++) {
            // Only the first buttonsCount visible buttons fade; later ones keep their alpha.
            if (offset >= buttonsCount) break;
            Button button = buttons.get(i);

            if (!isOffScreen(button)) {
                DelayAction delay = new DelayAction();
                delay.setDuration(delayMultiplier * offset);

                AlphaAction fade = new AlphaAction();
                fade.setAlpha(0);
                fade.setDuration(0.2f);

                button.addAction(Actions.sequence(delay, fade));

                offset++;
            }
        }

        RunnableAction run = new RunnableAction();
        run.setRunnable(runnable);

        DelayAction delay = new DelayAction();
        // Covers the last button's delay plus its 0.2 s fade, with one step and 0.01 s to spare:
        // 11 buttons at 0.03 give 0.36 + 0.21 = 0.57 s.
        delay.setDuration(delayMultiplier * (buttonsCount + 1) + 0.21f);

        getStage().addAction(Actions.sequence(delay, run, Actions.run(new Runnable() {
            @Override
            public void run() {
                // A screen left in place (a failed load, a question) takes input again.
                animating = false;
            }
        })));

        // With fadeBg the background turns to opaque black and the back button fades over the same
        // span as the buttons.
        if (fadeBg) {
            ColorAction fadeAction = new ColorAction();
            fadeAction.setEndColor(new Color(0, 0, 0, 1));
            fadeAction.setDuration(delayMultiplier * (buttonsCount + 1) + 0.21f);
            background.addAction(fadeAction);

            getBackButton().addAction(Actions.alpha(0, delayMultiplier * (buttonsCount + 1) + 0.21f));
        }
    }

    /**
     * Opens its entry on a click and shows the entry's overlay on a long press; index is the
     * button's position in buttons.
     */
    public class SongClickListener extends ClickListener {
        private SongEntry entry;
        private int index;
        private Long pressTime;

        public SongClickListener(SongEntry entry, int index) {
            this.entry = entry;
            this.index = index;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // event is null when handleAction calls this for CONFIRM; a cancelled event is a press
            // that touchUp turned into a long press.
            if (event != null && event.isCancelled()) return;

            getGame().getAssetManager().playClickSound();

            // On non-touch devices the clicked button becomes the selection so arrow actions carry
            // on from it; on touch devices every button is unchecked and the selection cleared.
            if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
                selectButton(index, false);
            } else {
                for (int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).setChecked(false);
                }
                selectedIndex = null;
            }

            // Info links open right away, with no fade.
            if (entry instanceof InfoLinkEntry) {
                entry.open(SongSelectScreen.this, getStage(), false);
            } else {
                boolean fadeOut = true;
                // Buy-more entries and paired songs that are not downloaded fade only the buttons,
                // leaving the background and back button as they are.
                if (entry instanceof BuyMoreSongs || (entry instanceof PairedSong && !((PairedSong)entry).isDownloaded())) {
                    fadeOut = false;
                }

                fadeOutAndRun(new Thread() {
                    @Override
                    public void run() {
                        entry.open(SongSelectScreen.this, getStage(), false);
                    }
                }, fadeOut);
            }
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Press time is kept for the long-press check in touchUp.
            pressTime = System.currentTimeMillis();
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // A long press shows the entry's overlay and cancels the click
            if (System.currentTimeMillis() - pressTime > 1500) {
                getGame().getAssetManager().playClickSound();
                entry.showOverlay(getStage());
                // Cancelled before super.touchUp, which is what calls clicked, so clicked sees the
                // cancelled event and returns early.
                event.cancel();
            }
            super.touchUp(event, x, y, pointer, button);
        }
    }

    /**
     * Checks only the button at index and scrolls it into view. Out-of-range indexes wrap or
     * clamp: with 10 buttons, -1 becomes 9 when looping and 0 otherwise, and 12 becomes 0 or 9.
     */
    private void selectButton(int index, boolean loopAround) {
        if (buttons.size() == 0) return;

        for (Button b : buttons) {
            b.setChecked(false);
        }

        if (index < 0) {
            index = loopAround ? buttons.size() - 1 : 0;
        }

        if (index > buttons.size() - 1) {
            index = loopAround ? 0 : buttons.size() - 1;
        }

        Actor button = buttons.get(index);

        // The selected look is left to FileSelectScreen.markButton, after unchecking.
        if (button instanceof Button) {
            ((Button) button).setChecked(false);
            FileSelectScreen.markButton((Button) button, true);
        }

        // The button's coordinates are local to the scroll content table, which is what scrollTo
        // takes.
        scrollPane.scrollTo(button.getX(), button.getY(), button.getWidth(), button.getHeight());

        selectedIndex = index;
    }

    /**
     * Adds every ancestor's position to get stage coordinates, then tests against a region from
     * the origin to the viewport width and 1.4 viewport heights; sharing only an edge counts as
     * off screen.
     */
    private boolean isOffScreen(Button button) {
        float x = button.getX();
        float y = button.getY();

        Actor parent = button.getParent();
        while (parent != null) {
            x = x + parent.getX();
            y = y + parent.getY();
            parent = parent.getParent();
        }

        buttonBounds.set(x, y, button.getWidth(), button.getHeight());
        screenBounds.set(0, 0, getGame().getViewportWidth(), getGame().getViewportHeight() * 1.4f);

        return !screenBounds.overlaps(buttonBounds);
    }

    /**
     * Measures the text in the button's font against width minus 45 and, if too wide, keeps a
     * shrinking prefix, then "...", then the last two characters.
     */
    private void fitButtonText(TextButton button, String text) {
        if (text == null) return;

        GlyphLayout layout = new GlyphLayout();
        layout.setText(button.getStyle().font, text);
        if (layout.width >= width.intValue() - 45) {
            // Shorten the middle of the text in steps of five characters until it fits
            int kept = text.length() - 5;
            while (kept >= 0) {
                // A 30-character name tries its first 25 characters, then 20, 15 and so on, each
                // followed by "..." and the final two characters.
                String buttonText = text.substring(0, kept) + "..." + text.substring(text.length() - 2);
                layout.setText(button.getStyle().font, buttonText);
                if (layout.width < width.intValue() - 45) {
                    text = buttonText;
                    break;
                }
                kept -= 5;
            }

            // If no shortened form fits, the text is cut to its first kept + 5 characters with no
            // ellipsis: a 12-character name goes through kept 7, 2 and -3, leaving 2 characters. A
            // name under five characters skips the loop and stays whole.
            if (kept < 0) {
                text = text.substring(0, kept + 5);
            }
        }

        button.setText(text);
    }

    /**
     * The platform top inset is read again on each layout, and invalidate makes the table lay out
     * with it.
     */
    @Override
    public void layout() {
        super.layout();

        contentTable.padTop(getGame().getPlatform().getTopInset());
        contentTable.invalidate();
    }

    /**
     * Fades only the buttons, then returns to the parent screen.
     */
    @Override
    protected void goBack() {
        getGame().getAssetManager().playClickSound();

        fadeOutAndRun(new Thread() {
            @Override
            public void run() {
                getGame().setScreen(getParentScreen());
            }
        }, false);
    }

    /**
     * Returns false when the base setup fails. Otherwise it stacks the background under the
     * content table, fills a scroll pane with one button per entry, and adds the back button last.
     */
    @Override
    public boolean setup(int width, int height) {
        if (!super.setup(width, height)) return false;

        Table centeringTable = new Table();
        centeringTable.setFillParent(true);

        contentTable = new Table();
        contentTable.setFillParent(true);
        contentTable.padTop(getGame().getPlatform().getTopInset());

        background = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
        centeringTable.stack(background, contentTable).expand().fill();

        getStage().addActor(centeringTable);

        Table scrollContentTable = new Table();

        scrollPane = new ScrollPane(scrollContentTable);
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);

        contentTable.add(scrollPane).expand().fill();

        // In portrait the side padding is five back-button widths; in landscape every side gets
        // half a width.
        if (!getGame().getEngine().isLandscape()) {
            scrollContentTable.pad(getGame().getPlatformHelper().getBackButtonWidth() / 2, getGame().getPlatformHelper().getBackButtonWidth() * 5,
                getGame().getPlatformHelper().getBackButtonWidth() / 2, getGame().getPlatformHelper().getBackButtonWidth() * 5);
        } else {
            scrollContentTable.pad(getGame().getPlatformHelper().getBackButtonWidth() / 2);
        }
        scrollContentTable.align(Align.top);

        Sprite smallButton = getGame().getPlatformHelper().getUiSkinHd().getSprite("demoSongsButton");
        // Side padding that centers banners narrower than the demoSongsButton sprite, using the
        // height in portrait and the width in landscape: 1080 and a 600-wide sprite give 240 on
        // each side.
        float smallBannerPadding = ((!getGame().getEngine().isLandscape() ? height : width) - smallButton.getWidth()) / 2f;

        // Cleared so that running setup again does not keep buttons from an earlier run.
        buttons.clear();

        for (SongEntry entry : songList.getSongs()) {
            scrollContentTable.row();

            Button button;

            // Not-downloaded songs are checked first, so they get a download button even when they
            // have a banner.
            if (entry instanceof NotDownloadedSong) {
                button = new DlLevelButton(getSkin(), (NotDownloadedSong) entry);
            } else if (entry.getBanner() != null) {
                Texture banner = entry.getBanner();
                TextureRegionDrawable image = new TextureRegionDrawable(new TextureRegion(banner));
                button = new ScalingImageButton(getSkin(), image);

                if (banner.getWidth() < smallButton.getWidth() && smallBannerPadding > 0) {
                    ScalingImageButton imageButton = (ScalingImageButton)button;
                    imageButton.getImageCell().fillX().expandX();
                    imageButton.pad(0, smallBannerPadding, 0, smallBannerPadding);
                }
            } else if (entry instanceof InfoLinkEntry || entry instanceof RedirectLinkEntry) {
                button = entry.createButton(getGame().getViewportWidth());
            } else {
                String entryName = entry.getName();
                button = new TextButtonExt(entryName, getSkin(), "flat");
                fitButtonText((TextButton) button, entryName);
            }

            scrollContentTable.add(button).fillX().expandX();

            // Locked entries get a lock icon in the top-right corner and no listener, and stay out
            // of buttons, so indexes skip them.
            if (!entry.isEnabled()) {
                Image lockIcon = new Image(getSkin(), "lockIcon");
                lockIcon.setPosition(button.getPrefWidth() - lockIcon.getWidth(), button.getPrefHeight() - lockIcon.getHeight());
                button.addActor(lockIcon);
            } else {
                // buttons.size() before the add is this button's index.
                button.addListener(new SongClickListener(entry, buttons.size()));
                buttons.add(button);
            }
        }

        // Keyboard and controller users start with the first button selected.
        if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
            selectButton(0, false);
        }

        addBackButton();

        return true;
    }


    @Override
    public boolean handleAction(SettingsEngine.InputAction action) {
        // While throttle returns false the action is swallowed but reported as handled.
        if (!throttle()) return true;

        // While a dialog is open, BACK declines it, CONFIRM accepts it and every other action is
        // swallowed.
        if (getDialog() != null) {
            if (action == SettingsEngine.InputAction.BACK) {
                getDialog().decline();
                setDialog(null);
                return true;
            }

            if (action == SettingsEngine.InputAction.CONFIRM) {
                getDialog().accept();
                setDialog(null);
            }

            return true;
        }

        // The first non-BACK action only selects the first button and does nothing else.
        if (selectedIndex == null && action != SettingsEngine.InputAction.BACK) {
            if (buttons.size() > 0) {
                getGame().getAssetManager().playClickSound();
                selectedIndex = 0;
                selectButton(0, false);
                return true;
            }
        }
        // With no entry to select (every one locked), only BACK acts.
        if (selectedIndex == null) return super.handleAction(action);

        if (action == SettingsEngine.InputAction.UP) {
            getGame().getAssetManager().playClickSound();
            selectButton(selectedIndex - 1, true);
            return true;
        }

        if (action == SettingsEngine.InputAction.DOWN) {
            getGame().getAssetManager().playClickSound();
            selectButton(selectedIndex + 1, true);
            return true;
        }

        if (action == SettingsEngine.InputAction.LEFT) {
            getGame().getAssetManager().playClickSound();
            // LEFT and RIGHT jump five entries and clamp at the ends instead of wrapping.
            selectButton(selectedIndex - 5, false);
            return true;
        }

        if (action == SettingsEngine.InputAction.RIGHT) {
            getGame().getAssetManager().playClickSound();
            selectButton(selectedIndex + 5, false);
            return true;
        }

        // Calls clicked with a null event on every ClickListener of the selected button, then
        // marks it again; a button with no ClickListener falls through to the base handler.
        if (action == SettingsEngine.InputAction.CONFIRM) {
            int index = selectedIndex;
            if (index >= 0 && index < buttons.size()) {
                boolean handled = false;
                Actor button = buttons.get(index);
                for (EventListener listener : button.getListeners()) {
                    if (listener instanceof ClickListener) {
                        ((ClickListener) listener).clicked(null, 0, 0);
                        handled = true;
                    }
                }

                if (button instanceof Button) {
                    FileSelectScreen.markButton((Button) button, true);
                }

                if (handled) return true;
            }
        }

        return super.handleAction(action);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    /**
     * Unchecks every button but the selected one, which is marked again, then replays the fade-in,
     * which also clears animating.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        if (selectedIndex != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = buttons.get(i);
                if (i != selectedIndex) {
                    button.setChecked(false);
                } else {
                    FileSelectScreen.markButton(button, true);
                }
            }
        }

        fadeInButtons();
    }
}
