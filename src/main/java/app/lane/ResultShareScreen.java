/*
 * All of the work happens inside setup. It sizes a table to the default background texture,
 * centres it, and stacks the background, the stats and a top text layer in it. It then clears and
 * draws the stage once and copies the table's screen rectangle to a PNG on external storage.
 * Sharing needs that file to exist, while the leaderboard submission and the banner release run
 * either way. The only input is the GameplayState given to the constructor; the labels and tables
 * kept as fields are not read again once setup ends.
 */
package app.lane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.level.Beatmap;
import app.screens.BaseScreen;
import app.screens.StageScreen;

/**
 * Builds the results layout once, draws it a single time to capture a screenshot, shares it and
 * submits the score. render then returns straight to the parent screen.
 */
public class ResultShareScreen extends StageScreen {
    @Override
    public Skin getSkin() {
        // The skin comes from the platform helper, so every style name used below must exist
        // there.
        return getGame().getPlatformHelper().getSkin();
    }

    private Image bestScoreImage;

    protected Label descriptionLabel;

    /**
     * Kept as a float so one value feeds the "%06.0f" label, the int in the share text and the
     * long sent to the leaderboard.
     */
    float totalScore;

    private Table screenshotTable;

    private Table statsTable;

    private Label maxComboLabel;

    private Label greatLabel;
    private Label perfectLabel;
    private Label goodLabel;
    private Label booLabel;
    private Label missLabel;
    private Label marvelousLabel;
    private Label scoreLabel;

    /**
     * The finished run; setup reads its counts, awards and song.
     */
    private GameplayState gameResult;

    /**
     * Stores the run only; nothing is built until setup.
     */
    public ResultShareScreen(BeatManiacGame game, GameplayState gameResult, BaseScreen parentScreen) {
        super(game, parentScreen);
        super.setTopBannerEnabled(false);

        this.gameResult = gameResult;
    }

    /**
     * Empty, so nothing is released here; the song banner is released near the end of setup
     * instead.
     */
    @Override
    public void dispose() {
    }

    @Override
    public boolean setup(int width, int height) {
        // Nothing is built or captured when the base setup fails.
        if (!super.setup(width, height))
            return false;

        if (getGame().getEngine().isRotated()) {
            // A -90° camera turn draws the layout upright on a rotated device. The capture
            // rectangle is swapped to match further down.
            getStage().getCamera().rotate(-90f, 0, 0, 1);
        }

        // Its size also sets the captured area, because the screenshot table takes the texture's
        // width and height.
        Texture backgroundTexture = getGame().getPlatformHelper().getDefaultBackgroundTexture();
        Image backgroundImage = new Image(backgroundTexture);
        // Not fill-parent; the stack it goes into sizes it to the screenshot table.
        backgroundImage.setFillParent(false);

        statsTable = new Table();
        statsTable.setFillParent(false);

        Table textTable = new Table();
        // Fills its parent so the description label can sit at the top of the card, below the
        // platform's top inset.
        textTable.setFillParent(true);
        textTable.padTop(getGame().getPlatform().getTopInset());

        descriptionLabel = new Label("", getSkin(), "ss.descriptionLabel");
        // Alpha 0 keeps the label invisible until something raises it; bestScoreImage starts the
        // same way.
        descriptionLabel.setColor(1f, 1f, 1f, 0f);
        textTable
                .add(descriptionLabel)
                .padTop(15)
                .expandY()
                .center()
                .top();

        // Each award shows its earned or unearned sprite from the skin, picked by the run's flag.
        Image passing = new Image(getSkin(), gameResult.isNoMiss() ? "awardNoMiss" : "noAwardNoMiss");
        Image timing = new Image(getSkin(), gameResult.isTimingAward() ? "awardTiming" : "noAwardTiming");
        Image goodEnough = new Image(getSkin(), gameResult.isAllHolds() ? "awardAllHolds" : "noAwardAllHolds");

        Table awards = new Table();
        awards.add(goodEnough).space(0, 20, 0, 20);
        awards.add(passing).space(0, 20, 0, 20);
        awards.add(timing).space(0, 20, 0, 20);

        // Each award adds 1,000,000, so 850,000 with two awards becomes 2,850,000.
        totalScore = gameResult.getScore()
                + (gameResult.isAllHolds() ? 1000000 : 0)
                + (gameResult.isNoMiss() ? 1000000 : 0)
                + (gameResult.isTimingAward() ? 1000000 : 0);

        // Zero-pads to six digits and rounds away the fraction: 4321.6 prints as 004322.
        // Fixed-width digits keep the number from shifting as values change.
        scoreLabel = new Label(String.format("%06.0f", totalScore), getSkin(), "score");
        // The setting is made on the style's font object, so other labels that share that font get
        // fixed-width digits too.
        scoreLabel.getStyle().font.setFixedWidthGlyphs("0123456789 ");

        marvelousLabel = new Label("Marvelous: " + this.gameResult.getMarvelousCount(), getSkin());
        perfectLabel = new Label("Perfect: " + this.gameResult.getPerfectCount(), getSkin());
        greatLabel = new Label("Great: " + this.gameResult.getGreatCount(), getSkin());
        goodLabel = new Label("Good: " + this.gameResult.getGoodCount(), getSkin());
        booLabel = new Label("Boo: " + this.gameResult.getBooCount(), getSkin());
        missLabel = new Label("Miss: " + this.gameResult.getMissCount(), getSkin());
        // Miss values are tinted light red at full alpha.
        missLabel.setColor(1f, 0.5f, 0.5f, 1f);
        maxComboLabel = new Label("Max combo " + this.gameResult.getMaxCombo(), getSkin());

        Table scoreContainer = new Table();

        bestScoreImage = new Image(getSkin(), "bestScoreAward");
        bestScoreImage.setColor(1f, 1f, 1f, 0);
        // A centred origin makes any scaling or rotation of the image pivot on its middle.
        bestScoreImage.setOrigin(bestScoreImage.getWidth() / 2, bestScoreImage.getHeight() / 2);

        Image bannerImage = new Image(getGame().getPlatformHelper().getLogoTexture());
        statsTable.add(bannerImage);
        statsTable.row();
        // A banner image is shown only when the song has one; otherwise the artist and difficulty
        // name are shown as two text rows.
        if (this.gameResult.getSong().getBanner() != null) {
            Image songBanner = new Image();
            songBanner.setDrawable(new TextureRegionDrawable(new TextureRegion(this.gameResult.getSong().getBanner())));

            // Songs whose judgement equals Beatmap.CUSTOM_LEVEL also get their difficulty name
            // laid over the banner.
            if (gameResult.getSong().getJudgement() == Beatmap.CUSTOM_LEVEL) {
                Label songTitle = new Label(this.gameResult.getSong().getDifficultyName(), getSkin());
                songBanner.setScaling(Scaling.fillX);
                songBanner.setHeight(80);
                // The negative bottom padding pulls the next row up over the 80-pixel banner.
                statsTable.add(songBanner).pad(10, 15, -22.0f, 15).height(80).maxHeight(80).minHeight(80)
                        .setActorHeight(80);
                statsTable.row();
                // The -114 top padding lifts the difficulty name onto the banner.
                statsTable.add(songTitle).padTop(-114.0f);
                statsTable.row();
            } else {
                // Without the name overlay, the banner keeps the same 80-unit height limits and
                // negative bottom padding.
                songBanner.setScaling(Scaling.fillX);
                statsTable.add(songBanner).pad(10, 15, -22.0f, 15).maxHeight(80).minHeight(80).setActorHeight(80);
            }
            statsTable.row();
        } else {
            Label songArtist = new Label(this.gameResult.getSong().getArtist(), getSkin());
            Label songTitle = new Label(this.gameResult.getSong().getDifficultyName(), getSkin());
            statsTable.add(songArtist);
            statsTable.row();
            statsTable.add(songTitle);
            // A 10-unit gap follows the title row, before the awards.
            statsTable.row().padBottom(10);
        }
        statsTable.add(awards);
        statsTable.row();
        scoreContainer.add(scoreLabel).padLeft(10);
        // addActor bypasses the table's layout, so the image sits at its own position in the
        // container, over the score label, instead of taking a cell.
        scoreContainer.addActor(bestScoreImage);
        statsTable.add(scoreContainer);
        statsTable.row();
        statsTable.add(maxComboLabel).spaceBottom(15);
        statsTable.row();
        statsTable.add(marvelousLabel);
        statsTable.row();
        statsTable.add(perfectLabel);
        statsTable.row();
        statsTable.add(greatLabel);
        statsTable.row();
        statsTable.add(goodLabel);
        statsTable.row();
        statsTable.add(booLabel).spaceBottom(5);
        statsTable.row();
        // The 20-unit space below Miss forms the card's bottom margin.
        statsTable.add(missLabel).spaceBottom(20f);

        screenshotTable = new Table();
        screenshotTable.setFillParent(false);
        // Matching the background texture makes the capture cover exactly the card.
        screenshotTable.setWidth(backgroundTexture.getWidth());
        screenshotTable.setHeight(backgroundTexture.getHeight());
        // Centred in the viewport: a 1280-wide screen with a 1024-wide texture gives x = 128.
        screenshotTable.setPosition(width / 2f - screenshotTable.getWidth() / 2,
                height / 2f - screenshotTable.getHeight() / 2);
        // A stack draws in order: the background first, then the stats, then the text layer on
        // top.
        screenshotTable.stack(backgroundImage, statsTable, textTable).center();

        getStage().addActor(screenshotTable);

        // Award images are made fully opaque, with centred origins, before the single draw, so the
        // capture shows them at rest.
        goodEnough.setColor(1f, 1f, 1f, 1f);
        goodEnough.setOrigin(goodEnough.getWidth() / 2, goodEnough.getHeight() / 2);

        passing.setColor(1f, 1f, 1f, 1f);
        passing.setOrigin(passing.getWidth() / 2, passing.getHeight() / 2);

        timing.setColor(1f, 1f, 1f, 1f);
        timing.setOrigin(timing.getWidth() / 2, timing.getHeight() / 2);

        // Without a stage, the clear and the draw are skipped and the capture reads whatever the
        // frame buffer already holds.
        if (getStage() != null) {
            // One frame is cleared and drawn here, synchronously, so the frame buffer holds the
            // layout when the screenshot reads it.
            Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            // act(0) advances actions by zero seconds, so the frame shows the starting state; draw
            // then lays out and renders the tables.
            getStage().act(0);
            getStage().draw();
        }

        // Stays null if Gdx.files.external throws, and the sharing check further down then skips.
        FileHandle screenshotFileHandle = null;
        try {
            // The path is relative to the external storage root, and every run writes the same
            // file name.
            screenshotFileHandle = Gdx.files
                    .external("score/BeatX_Score.png");

            // The capture rectangle is in frame-buffer pixels, cast down from the table's float
            // position and size.
            int tableX, tableY, tableWidth, tableHeight;

            if (getGame().getEngine().isRotated()) {
                // On a rotated device the frame buffer is in device orientation, so x with y and
                // width with height trade places.
                tableX = (int) screenshotTable.getY();
                // For example, a table at x 128, y 60 and 1024 by 600 is read at x 60, y 128 with
                // width 600 and height 1024.
                tableY = (int) screenshotTable.getX();
                tableWidth = (int) screenshotTable.getHeight();
                tableHeight = (int) screenshotTable.getWidth();
            } else {
                tableX = (int) screenshotTable.getX();
                tableY = (int) screenshotTable.getY();
                tableWidth = (int) screenshotTable.getWidth();
                tableHeight = (int) screenshotTable.getHeight();
            }

            Disposer.saveScreenshot(screenshotFileHandle, tableX, tableY,
                    tableWidth, tableHeight);
        } catch (Exception e) {
        }

        // Redraws the parent screen after the capture has been taken.
        parentScreen.render(0f);

        // Sharing runs only when the file exists, so a failed capture simply skips it.
        if (screenshotFileHandle != null && screenshotFileHandle.exists()) {
            // The share text carries the total cast to int, so 2850000.0 reads as 2850000.
            getGame().getPlatform().share(
                    "BeatX score",
                    "I just scored " + (int) totalScore
                            + " in BeatX! BeatX - Stepmania/DDR for Android!",
                    screenshotFileHandle.file().getAbsolutePath());
        }

        // Submitted whether or not the screenshot step succeeded; the long cast drops any
        // fraction.
        getGame().getPlatform().getLeaderboard().submit(getGame().getPlatform().getPlayer().getId(), (long) totalScore);

        // Released only after the single draw, since the banner image drew from this texture.
        Disposer.dispose(this.gameResult.getSong().getBanner());

        // Cleared after release so later code finds null rather than a released texture.
        this.gameResult.getSong().setBanner(null);

        // Returns true, reporting a completed setup even when the capture failed.
        return true;
    }

    @Override
    public void render(float delta) {
        // Leaves on the first frame; the single draw in setup exists only for the screenshot.
        getGame().setScreen(parentScreen);
    }

    @Override
    protected void onShow() {
        // Adds nothing to the base behaviour.
        super.onShow();
    }
}
