/*
 * Shows a splash screen while the game's resources load, then builds the main menu and switches to
 * it. setup queues the logo and a tips list on a private AssetManager and stacks background, logo
 * and tip layers. render waits until storage is accessible, then polls that manager until the logo
 * and tips are ready. After that it fades in the labels and tweens the logo once platform progress
 * passes 20%, and shows progress as a percentage. It switches screens once the platform helper has
 * finished and the logo tween has completed; three flags make each of these steps run only once.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.assets.GameAssetManager;
import app.beatmap.ListLoader;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

public class LoadingScreen extends StageScreen {
	private Label loadingLabel;
	/**
	 * Loaded in setup from the UI folder, or from the mdpi copy if that throws; disposed with the
	 * screen.
	 */
	BitmapFont font;
	private Image logoImage;
	private Texture splashTexture;
	private Table logoTable;
	private Label tipLabel;
	/**
	 * Set by the logo tween's completion callback; the switch to the main menu waits for it.
	 */
	boolean splashFinished = false;
	private BitmapFont defaultFont = new BitmapFont();
	/**
	 * These two flags keep the fade-in tween and the screen switch to a single run each, since
	 * render repeats every frame.
	 */
	private boolean tweenStarted = false;
	private boolean sceneSwitched = false;
	/**
	 * Returns a uniform int in [min, max], both ends included: with min 0 and max 4, Math.random()
	 * is scaled by 5 and the cast truncates to 0..4.
	 */
	private int randomInt(int min, int max) {
 		return min + (int)(Math.random() * (max - min + 1));
	}
	
	/**
	 * Holds only the logo texture and the tips list; each update() call in render advances their
	 * loading.
	 */
	AssetManager assets = new AssetManager();
	private boolean logoLoaded = false;
	/**
	 * progress is the platform helper's fraction from 0 to 1 as last read; shownProgress is the
	 * value last written to the label.
	 */
	float shownProgress = 0;
	float progress = 0;
	/**
	 * Holds the logo with the loading label beneath it; it goes into logoTable only after the logo
	 * has loaded.
	 */
	Table logoStack = new Table();



	public LoadingScreen(BeatManiacGame game) {
		super(game);
		setTopBannerEnabled(false);
	
	}

	/**
	 * Runs once, from render, after loading is done. It loads platform resources before either
	 * screen is set up, then builds the main menu and a song source screen whose parent is that
	 * menu, and registers both with the game. Last it initialises the score store and returns the
	 * menu as the screen to show.
	 */
	protected BaseScreen createGameScreen() {
        getGame().getPlatformHelper().loadResources();
	    MainMenuScreen mainMenu = new MainMenuScreen(getGame());
	    mainMenu.setup(getGame().getViewportWidth(), getGame().getViewportHeight());
	    getGame().setMainMenu(mainMenu);

	    SongSourceScreen songSelect = new SongSourceScreen(getGame(), mainMenu);
	    songSelect.setup(getGame().getViewportWidth(), getGame().getViewportHeight());
	    getGame().setSongSourceScreen(songSelect);

	    getGame().getScoreStore().init();
	    
	    return mainMenu;
	}


	@Override
	public void dispose() {
	    // The asset manager owns the logo texture and tips list it loaded, so disposing it
	    // releases them; the splash texture and fonts were created directly and are released one
	    // by one, before the stage goes in super.dispose.
	    Disposer.dispose(assets);
		Disposer.dispose(splashTexture);
	    Disposer.dispose(defaultFont);
		Disposer.dispose(font);
		super.dispose();
	}

	@Override
	public void onShow() {

	}

	@Override
	public boolean setup(int width, int height) {
	    // The base setup creates the stage this method adds actors to; a false result stops setup
	    // here.
	    if (!super.setup(width, height)) return false;
		try {
			String directory = GameAssetManager.getUiFolder(false);
			font = new BitmapFont(Gdx.files.internal(directory + "scale_default.fnt"), Gdx.files.internal(directory + "scale_default.png"), false, true);
		}
		catch (Exception ex) {
			font = new BitmapFont(Gdx.files.internal("gfx/ui/mdpi/scale_default.fnt"), Gdx.files.internal("gfx/ui/mdpi/scale_default.png"), false, true);
	    }

		Table stackTable = new Table();

		stackTable.setFillParent(true);
		stackTable.align(Align.center);
		logoTable = new Table();
		String logoPath = GameAssetManager.getLogoPathForScreen();
		assets.load(logoPath, Texture.class);
		// Because of type erasure getClass() returns ArrayList.class; the cast only gives it the
		// generic type that the loader and load calls need.
		Class<ArrayList<String>> stringArrayListClass = (Class<ArrayList<String>>) new ArrayList<String>().getClass();
		
		// The loader must be registered before load() is called for this type, since AssetManager
		// rejects a load request for a type with no loader.
		assets.setLoader(stringArrayListClass, new ListLoader(new InternalFileHandleResolver()));

		assets.load("infos/tips_splash.txt", stringArrayListClass);

		logoTable.setFillParent(true);

		Table tipTable = new Table();
		tipTable.setFillParent(true);
		Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

		loadingLabel = new Label("Loading...", labelStyle);
		// Starts fully transparent; render fades it in once progress passes 20%.
		loadingLabel.setColor(1, 1, 1, 0);

		tipLabel = new Label("", labelStyle);
        tipLabel.setAlignment(Align.center);
        tipLabel.setWrap(true);
        tipLabel.setColor(1, 1, 1, 0);
    
        tipTable.setFillParent(true);
        // An empty cell that takes all spare space pushes the tip row to the bottom of the screen,
        // padded by one cap height of the font.
        tipTable.add().fill().expand();
        tipTable.row();
        tipTable.add(tipLabel).fillX().expandX().pad(font.getCapHeight());
        
        Widget backgroundImage;
        
        // The landscape background is picked when the window is wider than tall. External storage
        // is tried first, and only when it is accessible; the internal copy is used if that file
        // is missing.
        String backgroundPath = GameAssetManager.getBackgroundPath(Gdx.graphics.getWidth() > Gdx.graphics.getHeight());
        FileHandle textureFile = getGame().getPlatform().isStorageAccessible() ? Gdx.files.external(backgroundPath) : Gdx.files.internal(backgroundPath);
        if (!textureFile.exists()) {
            textureFile = Gdx.files.internal(backgroundPath);
        }
        if (textureFile.exists()) {
    		splashTexture = new Texture(textureFile);
            splashTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            backgroundImage = new Image(splashTexture);
        }
        else {
            // With no file found, an empty image keeps the stack's three layers in place.
            backgroundImage = new Image();
        }
        backgroundImage.setFillParent(true);
        // Stack draws its children in order, so the tips lie over the logo and the logo over the
        // background.
        stackTable.stack(backgroundImage, logoTable, tipTable).expand().fill();
		getStage().addActor(stackTable);
		return true;
	}

	@Override
	public void render(float delta) {
		getStage().act(delta);
		getStage().draw();
		// Loading waits until the player has picked the songs folder (the picker is asked again if cancelled).
		if (!getGame().getPlatform().isStorageAccessible()) return;

		// update() returns true only once every queued asset, logo and tips alike, has loaded; the
		// else branch then runs from the next frame on.
		if (!logoLoaded && this.assets.update()) {
			logoLoaded = true;
			logoImage = new Image((Texture) this.assets.get(GameAssetManager.getLogoPathForScreen()));
			// A centred origin makes the scale, which starts at 1%, work from the logo's middle.
			logoImage.setOrigin(logoImage.getWidth() / 2, logoImage.getHeight() / 2);
			
            logoImage.setScale(0.01f);
            logoStack.add(logoImage);
            logoStack.row();
            // The negative top pad pulls the label up by a sixth of the logo's height, so it
            // overlaps the logo's lower part.
            logoStack.add(loadingLabel).padTop(-logoImage.getHeight() / 6);
            logoTable.stack(logoStack);
            
			ArrayList<String> tips = this.assets.get("infos/tips_splash.txt");
			// A missing or empty tips list leaves the tip label blank.
			if (tips != null && tips.size() > 0) {
    			tipLabel.setText(tips.get(randomInt(0, tips.size() - 1)));
			}
		} else if (logoLoaded) {
		    // Once the platform helper reports more than 20% progress, both labels fade to opaque
		    // over 0.35 s and the logo tween starts.
		    if (!tweenStarted && getGame().getPlatformHelper().getProgress() > 0.2) {
                ColorAction colorAction = new ColorAction();
                colorAction.setEndColor(new Color(1, 1, 1, 1));
                colorAction.setDuration(0.35f);
                loadingLabel.addAction(colorAction);
    		    
    		    ColorAction colorAction2 = new ColorAction();
                colorAction2.setEndColor(new Color(1, 1, 1, 1));
                colorAction2.setDuration(0.35f);
    		    tipLabel.addAction(colorAction2);
    		    
    		    // Tweens type 1 of the logo's registered accessor to (1, 1) over 0.7 s with cubic
    		    // easing; on COMPLETE the callback marks the splash finished and sets the label
    		    // fully opaque.
    		    Tween logoTween = Tween.to(logoImage, 1, 0.7f).target(1, 1).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
    		        @Override
    		        public void onEvent(int type, BaseTween<?> src) {
    			        splashFinished = true;
    			        loadingLabel.setColor(1, 1, 1, 1);
    		        }
    		    }).setCallbackTriggers(TweenCallback.COMPLETE);
    		    logoTween.start(getGame().getTweenManager());
    		    tweenStarted = true;
            }
            progress = getGame().getPlatformHelper().getProgress();
			if (shownProgress != getGame().getPlatformHelper().getProgress()) {
				shownProgress = progress;
				// The cast truncates: a progress of 0.456 shows as "Loading... 45%".
				loadingLabel.setText("Loading... " + ((int)(progress * 100)) + "%");
			}
			
			// The switch needs both the platform helper reporting that it has finished and the
			// logo tween having completed; sceneSwitched then stops it from repeating on later
			// frames.
			if (getGame().getPlatformHelper().update()) {
			    
			    if (!sceneSwitched && splashFinished) {
			        sceneSwitched = true;
			        
                    new Thread() {
    			        public void run() {
    			            BaseScreen s = createGameScreen();
    			            // A null screen leaves the loading screen showing, and because
    			            // sceneSwitched is already set, no retry follows.
    			            if (s != null) {
    	                        getGame().setScreen(s);
    			            }
    			        }
    		        }.run();
			    }
			}
	 	}
	}

}
