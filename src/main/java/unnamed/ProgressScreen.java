package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * State 6, opened by the main menu's first item: shows how many stages are unlocked and leads
 * to the stage map, where a stage is chosen.
 */
public final class ProgressScreen extends GameScreen {

    public ProgressScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void paint(Graphics g) {
        canvas.drawFramedArea(g, 30, 110, 180, 80);
        g.setColor(0);
        // Shows playerClass and stageLimit as "a / b", centred at x 120.
        g.drawString(canvas.playerClass + " / " + canvas.stageLimit, 120, 140, Graphics.TOP | Graphics.HCENTER);
        canvas.hud.drawSoftKeys(g, (byte) 0, (byte) -1, (byte) 1);
    }

    public final void handleKey(int key) {
        // Keys -6 and -5 go on to state 2 with the command sound. Key -7 goes back to state 13
        // with no sound.
        if (key == -6 || key == -5) {
            canvas.playAudio("/sound/command.amr");
            canvas.changeState(2);
        } else if (key == -7) {
            canvas.changeState(13);
        }
    }
}
