/*
 * Shows a story panel with an icon and scrolling text, either before a stage (finished false,
 * using selectedStage) or after one (finished true, using unlockedStage). load must run before
 * paint or update, since both use the images and the ScrollText it creates, and release clears
 * them. Before a stage, any key switches to state 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageIntroScreen extends GameScreen {
    public boolean finished;
    private Image icon;
    private Image background;
    private int[] backgroundPos = new int[]{0, 3};
    private ScrollText textView;

    public StageIntroScreen(GameCanvas c) {
        super(c);
    }

    public final void paint(Graphics g) {
        int[] iconX = new int[]{46, 60};
        canvas.drawBackground(g);
        g.drawImage(background, backgroundPos[0], backgroundPos[1], 0);
        if (!finished) {
            g.drawImage(icon, iconX[0], 16, 0);
        } else {
            g.drawImage(icon, iconX[1], 16, 0);
            if (canvas.unlockedStage >= canvas.stageLimit) {
                canvas.hud.drawSoftKeys(g, (byte)-1, (byte)-1, (byte)1);
            }
        }
        textView.paint(g);
    }

    public final void release() {
        background = null;
        icon = null;
        textView = null;
    }

    public final void load() {
        if (finished) {
            background = Utils.loadImage("/zhujiemian.png");
            // Stage numbers start at 1, so stage 1 reads index 0 of the text tables. The
            // post-stage text box sits higher (y 165, 121 pixels tall) than the pre-stage one (y
            // 201).
            icon = Utils.loadImage("/dramaIcon/" + TextData.nextFrame[canvas.unlockedStage - 1] + ".png");
            int[] textBounds = new int[]{52, 165, 150, 121};
            textView = new ScrollText();
            textView.setText(TextData.dialogueLines[TextData.frameIds[canvas.unlockedStage - 1]], textBounds, true);
            return;
        }
        int branch = TextData.branchTargets[canvas.selectedStage - 1];
        background = Utils.loadImage("/zhujiemian.png");
        icon = Utils.loadImage("/dramaIcon/drama" + branch + ".png");
        textView = new ScrollText();
        int[] textBounds = new int[]{52, 201, 150, 91};
        textView.setText(TextData.dialogueLines[branch], textBounds, true);
    }

    public final void handleKey(int key) {
        if (!finished) {
            canvas.playAudio("/sound/command.amr");
            canvas.changeState(8);
            return;
        }
        // Once unlockedStage is at or past stageLimit, only -7 or -5 leave, going to state 13;
        // otherwise any key plays the sound and goes to state 16.
        if (canvas.unlockedStage >= canvas.stageLimit) {
            if (key != -6) {
                if (key == -7 || key == -5) {
                    canvas.changeState(13);
                }
            }
        } else {
            canvas.playAudio("/sound/command.amr");
            canvas.changeState(16);
        }
    }

    public final void update() {
        textView.update();
    }
}
