/*
 * Shows the candidate music files for a paired song as a vertically scrolling list of buttons over
 * a background. setup builds the tables and must run before resize or showCandidates, which use
 * them. resize fades the content in and showCandidates fills the list. A tap saves the chosen file
 * name under the song's level type, fades out and opens the song, while back fades out and returns
 * to the parent screen.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import app.assets.BeatManiacGame;
import app.beatmap.MusicFileCandidate;
import app.songlist.entry.PairedSong;

/**
 * Lists candidate files for a paired song. Choosing one stores it as the song's chosen file and
 * then opens the song.
 */
public class MusicFileSelectScreen extends StageScreen {
    private Table stackTable;
    private Table candidateList;
    private Label headerLabel;
    private Image backgroundImage;
    private Table contentTable;
    /**
     * Set by the first fadeOutThen and cleared only by fadeIn, so a second tap or back press
     * during a fade does nothing.
     */
    private boolean exiting = false;
    
    /**
     * Its level type keys both the saved file choice and the analytics events.
     */
    PairedSong songEntry;
    
    public MusicFileSelectScreen(BeatManiacGame game, BaseScreen parentScreen, PairedSong songEntry) {
        super(game, parentScreen);
        this.songEntry = songEntry;
    }
    
    /**
     * The background is shown at full alpha at once; only the content fades from 0 to 1 over 0.1s.
     */
    private void fadeIn() {
        exiting = false;
        backgroundImage.setColor(1, 1, 1, 1);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setDuration(0.1f);
        alphaAction.setAlpha(1);
        // The content is made transparent before the action runs, so it starts from alpha 0
        // instead of its previous alpha.
        this.contentTable.setColor(1, 1, 1, 0);
        this.contentTable.addAction(alphaAction);
    }
    
    /**
     * With fadeAll, the background and back button also fade over 0.2s. The callback fires after
     * the content's 0.1s fade, so those longer fades may still be running.
     */
    private void fadeOutThen(Runnable runnablePostFade, boolean fadeAll) {
        // A call made while exiting returns at once, so its runnable is dropped rather than
        // queued.
        if (exiting) return;
        exiting = true;
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setDuration(0.1f);
        alphaAction.setAlpha(0);
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(runnablePostFade);
        this.contentTable.addAction(Actions.sequence(alphaAction, runnableAction));
        
        if (fadeAll) {
            AlphaAction alphaAction2 = new AlphaAction();
            alphaAction2.setDuration(0.2f);
            alphaAction2.setAlpha(0);
            backgroundImage.addAction(Actions.sequence(alphaAction2));
            AlphaAction alphaAction3 = new AlphaAction();
            alphaAction3.setDuration(0.2f);
            alphaAction3.setAlpha(0);
            this.getBackButton().addAction(Actions.sequence(alphaAction3));
        }
    }
    
    private ImageTextButton createFileButton(MusicFileCandidate label) {
        // The button starts with empty text that fitButtonText replaces; a candidate with null
        // text leaves the button blank.
        ImageTextButton button = new ImageTextButton("", getSkin(), "smFileButton");
        button.align(Align.left);
        fitButtonText(button, label.getText());
        // Scaling.none draws the style's image at its own size without stretching it.
        button.getImage().setScaling(Scaling.none);
        button.getImageCell().padRight(5);
        button.pad(5, 12, 6, 6);
        button.getLabel().setAlignment(Align.left);
        button.getImage().setAlign(Align.left);
        return button;
    }
    
    // shortens the text with an ellipsis until it fits the viewport width
    private void fitButtonText(ImageTextButton button, String text) {
        if (text == null) {
            return;
        }
        
        // The full text is measured in the button style's font before any shortening is tried.
        GlyphLayout layout = new GlyphLayout();
        layout.setText(button.getStyle().font, text);
        
        String currentText = text;
        
        // The limit is the viewport width minus 82 (50 plus 32).
        if (layout.width >= getGame().getViewportWidth() - 50 - 32) {
            // Each pass drops 5 more characters from the head and keeps the last 2 after "...".
            // For example, a 20-character name first tries 15 characters plus "..." plus the final
            // 2. If the length drops below 0 without fitting, the full text is used. Texts shorter
            // than 5 characters never reach substring.
            int currentLength = text.length();
            while (true) {
                currentLength -= 5;
                if (currentLength < 0) {
                    currentText = text;
                    break;
                }
                currentText = text.substring(0, currentLength) + "..." + text.substring(text.length() - 2);
                
                layout = new GlyphLayout();
                layout.setText(button.getStyle().font, currentText);
                
                if (layout.width < getGame().getViewportWidth() - 50 - 32) {
                    break;
                }
            }
        }
        
        button.setText(currentText);
        
    }

    @Override
    public void layout() {
        super.layout();
        // Re-applies the platform's top inset on every layout, as setup does, so the content keeps
        // that top padding.
        contentTable.padTop(getGame().getPlatform().getTopInset());
    }

    /**
     * Appends one row per label; existing rows are kept, so calling this again adds to the list.
     */
    public void showCandidates(List<MusicFileCandidate> labels) {
        for (final MusicFileCandidate label : labels) {
            // Every candidate starts a new row, so the list is a single column.
            candidateList.row();
            ImageTextButton btn = createFileButton(label);
            btn.addListener(new ClickListener() {
               public void clicked(InputEvent evt, float x, float y) {
                   getGame().getAssetManager().playClickSound();
                   // The choice is saved under the song id before the fade starts.
                   getGame().getPreferences().setChosenFile(songEntry.getLevelType(), label.getText());
                   getGame().getPlatform().getAnalytics().trackFileSelected(songEntry.getLevelType());
                   // The Thread is used only as a Runnable: RunnableAction calls its run method
                   // directly, so no new thread starts and the song opens on the thread that acts
                   // the stage.
                   Thread th = new Thread() {
                       public void run() {
                           // The song is opened with this screen's parent and this screen's stage.
                           songEntry.open(parentScreen, getStage(), false);
                       }
                   };
                   fadeOutThen(th, true);
               } 
            });
            // expandX and fillX stretch each button across the full width of the list.
            candidateList.add(btn).align(Align.left).expandX().fillX();
        }
    }
    
    @Override
    protected void goBack() {
        // The cancellation event and the click sound fire at once; the parent screen is shown only
        // after the 0.1s content fade.
        getGame().getPlatform().getAnalytics().trackFileSelectCancelled(songEntry.getLevelType());
        getGame().getAssetManager().playClickSound();
        Thread th = new Thread() {
            public void run() {
                getGame().setScreen(getParentScreen());
            } 
        };
        // Passing false leaves the background and back button visible while only the content
        // fades.
        fadeOutThen(th, false);
    }
    
    @Override
    public boolean setup(int width, int height) {
        // Returns early when the base setup declines, which leaves every field of this screen
        // null.
        if (!super.setup(width, height)) return false;
        candidateList = new Table();
        stackTable = new Table();
        headerLabel = new Label("Select file from these candidates", getSkin());
        headerLabel.setAlignment(Align.center);
        contentTable = new Table();
        contentTable.padTop(getGame().getPlatform().getTopInset());
        contentTable.setFillParent(true);
        stackTable.setFillParent(true);
        getStage().addActor(stackTable);
        backgroundImage = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
        ScrollPane scrollPane = new ScrollPane(candidateList);
        // Horizontal scrolling is disabled and vertical scrolling stays on, so long lists move
        // only up and down.
        scrollPane.setScrollingDisabled(true, false);
        contentTable.add(headerLabel).expandX().fillX().pad(getGame().getPlatformHelper().getBackButtonWidth());
        contentTable.row();
        contentTable.add(scrollPane).expand().fill();
        // The background and content are stacked in one cell, so both fill the whole stage with
        // the content on top.
        stackTable.stack(backgroundImage, contentTable).expand().fill();
        candidateList.pad(10);
        candidateList.defaults().expandX().space(4);
        
        addBackButton();
        return true;
    }

    @Override
    public void render(float delta) {
        // This replaces StageScreen.render entirely, so the registry is not advanced on this
        // screen.
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        // act advances the fade actions and their runnables, so the exit callbacks fire during
        // this call.
        getStage().act(delta);
        getStage().draw();
    }

    @Override
    public void resize(int width, int height) {
        // Every resize tracks the screen and restarts the fade-in.
        super.resize(width, height);
        getGame().getPlatform().getAnalytics().trackFileSelectScreen();
        fadeIn();
    }
}
