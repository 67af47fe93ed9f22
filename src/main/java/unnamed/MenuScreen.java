/*
 * Shows a scrollable text page over a background image, with scroll markers and soft-key labels,
 * and leaves for a stored return state on either soft key. load must run before paint or
 * handleKey, because both use the image and text object it creates. release drops them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScreen {
    private Image background;
    private ScrollText menu;
    private int[] offset = {0, 3};
    int variant;

    public MenuScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void paint(Graphics graphics) {
        int[] rowY = {52, 275};
        canvas.drawBackground(graphics);
        graphics.drawImage(background, offset[0], offset[1], 0);
        menu.paint(graphics);
        // Frame 80 + canvas.mode is drawn at the top. Frames 35 and 36 at rowY are drawn only
        // while the text can scroll up or down.
        canvas.mapScreen.drawFrame(graphics, 120, 29, 80 + canvas.mode);
        if (menu.canScrollUp()) {
            canvas.mapScreen.drawFrame(graphics, 120, rowY[0], 35);
        }
        if (menu.canScrollDown()) {
            canvas.mapScreen.drawFrame(graphics, 120, rowY[1], 36);
        }
        canvas.hud.drawSoftKeys(graphics, (byte) -1, (byte) -1, (byte) 1);
    }

    public final void release() {
        background = null;
        menu = null;
    }

    public final void load() {
        background = Utils.loadImage("/zhujiemian.png");
        menu = new ScrollText();
        // Variant 2 shows the first dialogue entry; any other value shows the second.
        if (variant == 2) {
            menu.setText(TextData.dialogueLines[0], new int[]{54, 58, 150, 212}, false);
            return;
        }
        menu.setText(TextData.dialogueLines[1], new int[]{54, 58, 150, 212}, false);
    }

    public final void handleKey(int key) {
        // Both soft keys leave the screen for the state stored in canvas.menuReturnState. The sound is
        // skipped only when that state is 13.
        if (key == -7 || key == -11) {
            if (canvas.menuReturnState != 13) {
                canvas.playAudio("/sound/command.amr");
            }
            canvas.changeState(canvas.menuReturnState);
            return;
        }
        menu.handleKey(key);
    }

    public final void onPause() {
    }
}
