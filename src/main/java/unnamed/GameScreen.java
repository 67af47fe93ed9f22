package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameCanvas drives the active screen with load, paint, update,
 * handleKey and release; subclasses override these or the hooks they call.
 */
public abstract class GameScreen {
    public GameCanvas canvas;

    public GameScreen(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public abstract void paint(Graphics g);

    /**
     * A subclass that overrides load, release, update or handleKey skips the hook it calls, unless
     * it calls super.
     */
    public void load() {
        loadImages();
    }

    public void release() {
        releaseImages();
    }

    public void update() {
        tick();
    }

    public void handleKey(int key) {
        keyPressed(key);
    }

    public void loadImages() {
    }

    public void releaseImages() {
    }

    public void tick() {
    }

    public void keyPressed(int key) {
    }
}
