/*
 * Base class for game screens that turns raw libGDX key events into game keys and actions and
 * manages a shared screen lifecycle. keyDown and keyUp look each key code up through the engine,
 * offer the resulting game key to handleKeyPress or handleKeyRelease, and pass it to handleAction
 * or handleActionRelease only if that hook declines. The BACK action returns to parentScreen.
 * hide, pause and resume are final and forward to overridable on* hooks. setup stores the viewport
 * size once, and advance ticks the tween manager every frame while feeding batched time to
 * periodicUpdate.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import sk.lanbetor.beatmania.screens.elements.DialogExt;

public abstract class BaseScreen extends InputAdapter implements Screen, Disposable {
    private BeatManiacGame game;
    private DialogExt dialog;

    private boolean initialized = false;
    private int frameCount = 0;
    private float elapsedTime = 0f;
    private boolean running = true;
    /**
     * These stay null until setup runs; halfHeight uses integer division, so a height of 721 gives
     * 360.
     */
    protected Integer width, height, halfHeight;
    protected BaseScreen parentScreen;
    /**
     * Set at construction, so input arriving within 50 ms of the screen being created is already
     * throttled.
     */
    long lastTimeMillis = System.currentTimeMillis();

    protected BaseScreen(BeatManiacGame game, BaseScreen parentScreen){
        this.game = game;
        this.parentScreen = parentScreen;
    }

    public boolean handleDrag(int screenX, float screenY, int pointer) { return false; }

    /**
     * With no parent this does nothing, and no click sound plays either.
     */
    protected void goBack() {
        if(null != parentScreen){
            getGame().getAudioManager().playClick();
            game.setScreen(parentScreen);
        }
    }

    // Rejects input arriving within 50 ms of the last accepted one
    protected boolean throttle()
    {
        if(System.currentTimeMillis() - lastTimeMillis < 50){
            return false;
        } else {
            // The timestamp moves only on accepted input, so inputs at 0, 30 and 60 ms are
            // accepted, rejected and accepted.
            lastTimeMillis = System.currentTimeMillis();
        }

        return true;
    }

    public boolean controllerButtonDown(int buttonCode, int slot) {
        return false;
    }

    public boolean handleAxis(int axis, float value, int controllerIndex) {
        return false;
    }

    @Override
    public void dispose() {

    }

    public boolean handleKeyPress(SettingsEngine.GameKey key) {
        return false;
    }

    public boolean controllerButtonUp(int buttonCode, int slot) {
        return false;
    }

    public boolean handleKeyRelease(SettingsEngine.GameKey key) {
        return false;
    }

    public DialogExt getDialog() {
        return dialog;
    }

    @Override
    public final void hide() {
        onHide();
    }

    public BeatManiacGame getGame() {
        return game;
    }

    public BaseScreen getParentScreen() {
        return parentScreen;
    }

    public boolean setupFromWindow()
    {
        return setup(getGame().getViewportWidth(), getGame().getViewportHeight());
    }

    @Override
    public boolean keyDown(int keycode) {
        // The running flag goes into the lookup, so the mapping found can change once
        // disableRunning has been called.
        SettingsEngine.GameKey key = getGame().getEngine().findGameKey(keycode, running);
        if(null != key){
            // The key-specific hook gets the first chance; only when it returns false does the
            // mapped action reach handleAction, and unmapped keys return false.
            if(handleKeyPress(key)){
                return true;
            }
        }

        return null != key && handleAction(key.getAction());
    }

    @Override
    public boolean keyUp(int keycode) {
        SettingsEngine.GameKey key = getGame().getEngine().findGameKey(keycode, running);
        if(null != key){
            if(handleKeyRelease(key)){
                return true;
            }
        }

        if(null != key && handleActionRelease(key.getAction())){
            return true;
        }

        // Unhandled releases fall through to InputAdapter, which returns false.
        return super.keyUp(keycode);
    }

    public boolean setup(int width, int height) {
        // Runs only once: later calls return false and keep the first dimensions, which lets
        // subclasses skip rebuilding their UI.
        if(initialized) return false;
        this.width = width;
        this.height = height;

        this.halfHeight = height / 2;

        initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRunning() {
        return running;
    }

    public void periodicUpdate(float delta) {

    }

    public boolean handleAction(SettingsEngine.InputAction action) {
        if(action == SettingsEngine.InputAction.BACK){
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public final void pause() {
        onPause();
    }

    public boolean handleActionRelease(SettingsEngine.InputAction action) {
        return false;
    }

    public void onBack() {

    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {
        if(null != getGame()){
            getGame().getPlatformHelper();
        }
    }

    @Override
    public final void resume() {
        onResume();
    }

    protected void onHide() {

    }

    @Override
    public void show() {
        // Makes this screen the input receiver and catches the back and menu keys, so they arrive
        // here as key events instead of getting the system's default handling.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        onShow();
    }

    protected void onPause() {
        // Music pauses by default; a subclass that overrides onPause must call super to keep this.
        getGame().getAudioManager().pauseMusic();
    }

    protected void onResume() {

    }

    protected void onShow() {

    }

    public void setDialog(DialogExt dialog) {
        this.dialog = dialog;
    }

    protected void disableRunning(){
        running = false;
    }

    public void setParentScreen(BaseScreen parent) {
        this.parentScreen = parent;
    }

    // Passes the time accumulated over every 30 frames to periodicUpdate
    public float advance(float delta)
    {
        // The tween manager is ticked on every call, unlike periodicUpdate, which only sees batched time.
        getGame().getTweenManager().update(delta);

        frameCount++;
        elapsedTime += delta;

        // The counter resets to 0 only after passing 30, so periodicUpdate fires on every 31st call with
        // the summed delta. At a steady 1/60 s per frame that is about 0.52 s per call.
        if(frameCount > 30){
            periodicUpdate(elapsedTime);
            elapsedTime = 0;
            frameCount = 0;
        }

        // The delta is returned unchanged.
        return delta;
    }

}
