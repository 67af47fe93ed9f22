/*
 * Runs a two-step full-screen prompt on a fixed 240x320 area, using state 0 and state 1. In state
 * 0, key -6 loads an image and moves to state 1, and key -7 switches the canvas to screen 13. In
 * state 1, the loaded image is drawn behind a longer three-line prompt. There, -6 asks the canvas
 * to open a URL and -7 returns to the previous screen. Both states label the bottom corners with
 * the same pair of strings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConfirmScreen extends GameScreen {

    private byte state;
    private Image image;

    public ConfirmScreen(GameCanvas canvas) {
        super(canvas);
    }

    @Override
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                // Anchor 17 (HCENTER|TOP) centres the prompt on x 120. Anchors 36 (LEFT|BOTTOM)
                // and 40 (RIGHT|BOTTOM) pin the two labels to the bottom-left and bottom-right
                // corners, 2 px in from each edge.
                g.drawString("\u0412\u044b\u0439\u0442\u0438?", 120, 140, 17);
                g.drawString("\u0414\u0430", 2, 318, 36);
                g.drawString("\u041d\u0435\u0442", 238, 318, 40);
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Needs loadImages to have run first; handleKey calls it before entering this
                // state.
                g.drawImage(this.image, 0, 0, 20);
                g.setColor(16777215);
                g.drawString("\u0421\u043a\u0430\u0447\u0430\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441", 120, 110, 17);
                g.drawString("\u0434\u0440\u0443\u0433\u0438\u0435 \u0438\u0433\u0440\u044b \u043d\u0430", 120, 140, 17);
                g.drawString("\u0441\u0430\u0439\u0442\u0435 \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u0447\u0438\u043a\u0430?", 120, 170, 17);
                g.drawString("\u0414\u0430", 2, 318, 36);
                g.drawString("\u041d\u0435\u0442", 238, 318, 40);
        }
    }

    @Override
    public final void releaseImages() {
        this.image = null;
    }

    @Override
    public final void loadImages() {
        // Drops the canvas's reference to its background strip before loading this screen's own
        // image.
        this.canvas.backgroundStrip = null;
        this.image = Utils.loadImage("/logo/last.png");
    }

    @Override
    public final void handleKey(int n) {
        switch (this.state) {
            case 0:
                switch (n) {
                    case -6:
                        // Loading comes before the state change so the first state-1 paint already
                        // has the image.
                        this.loadImages();
                        this.state = 1;
                        break;
                    case -7:
                        this.canvas.setScreen(13);
                }
                return;
            case 1:
                switch (n) {
                    case -6:
                        this.canvas.openUrl("http://games.example/dn.php?d=4&t=1&q=7&r=3&", true);
                        break;
                    case -7:
                        this.canvas.setScreenBack();
                }
        }
    }

    @Override
    public final void tick() {
    }
}
