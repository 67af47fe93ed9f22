package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundQuestionScreen extends GameScreen {

    public SoundQuestionScreen(final GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        // Clears the whole 240x320 screen to black. mapScreen frames 0, 116 and 117 are then drawn
        // at the bottom centre and both bottom corners.
        g.fillRect(0, 0, 240, 320);
        this.canvas.mapScreen.drawFrame(g, 120, 273, 0);
        this.canvas.mapScreen.drawFrame(g, 2, 318, 116);
        this.canvas.mapScreen.drawFrame(g, 238, 318, 117);
    }

    /**
     * This screen has no images of its own; it draws with mapScreen's.
     */
    public final void releaseImages() {
    }

    public final void loadImages() {
    }

    public final void tick() {
    }

    /**
     * Key -6 turns the sound on and starts music 1, and key -7 turns it off. Both then switch
     * to screen 15; other keys do nothing.
     */
    public final void handleKey(int key) {
        if (key == -6) {
            SoundBase.setSoundOn(true);
            this.canvas.bgm.startMidi(1);
            this.canvas.setScreen(15);
        } else if (key == -7) {
            SoundBase.setSoundOn(false);
            this.canvas.setScreen(15);
        }
    }
}
