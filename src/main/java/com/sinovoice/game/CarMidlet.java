package com.sinovoice.game;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SplashCanvas;

/**
 * The game's MIDlet: shows the splash sequence, which loads the game in the background and then
 * hands over to the game canvas.
 */
public class CarMidlet extends MIDlet {
    /**
     * Null until the first startApp, then kept for the life of the MIDlet.
     */
    private GameCanvas canvas;

    protected void startApp() {
        // A resume after pauseApp keeps the running game.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            // Only the canvas is kept here; the splash sequence is given the canvas to hand over
            // to.
            new SplashCanvas(this, canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Called when the game loop ends. */
    public void quit() {
        // notifyDestroyed does not call destroyApp, so it is called here first.
        destroyApp(true);
        notifyDestroyed();
    }
}
