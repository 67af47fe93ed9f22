package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title screen (state 15). The main menu's intro also draws it, sliding the title right, so
 * leaving this state keeps the image; the main menu drops the screen when its intro ends.
 */
public final class CreditsScreen extends GameScreen {
    private Image titleImage;

    public CreditsScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void load() {
        titleImage = Utils.loadImage("/title.png");
    }

    public final void paint(Graphics g) {
        // In this state the title rests with its left edge at x 20.
        paint(g, 20);
    }

    /** Draws the background with the title's left edge at x. */
    public final void paint(Graphics g, int x) {
        canvas.drawBackground(g);
        // The title's top is at y 100.
        g.drawImage(titleImage, x, 100, Graphics.TOP | Graphics.LEFT);
    }

    public final void handleKey(int key) {
        // Any key goes to state 13 with the command sound.
        canvas.playAudio("/sound/command.amr");
        canvas.changeState(13);
    }
}
