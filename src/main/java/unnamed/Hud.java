package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The soft-key bar: labels for the left soft key, the centre (fire) key and the right soft key,
 * drawn in the bottom corners and centre. A label id of -1 (or any id without a label) shows
 * nothing.
 */
public final class Hud {
    /**
     * Indexed by label id. Ids 5, 8 and 9 have no label and draw nothing.
     */
    private static final String[] LABELS = {
        "\u041e\u041a", "\u041d\u0430\u0437\u0430\u0434", "\u041c\u0435\u043d\u044e",
        "\u0417\u0430\u043d\u043e\u0432\u043e", "\u0414\u0430\u043b\u0435\u0435", null,
        "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", "\u041e\u0442\u043c\u0435\u043d\u0430",
        null, null, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c", "\u041e\u043f\u0446\u0438\u0438",
        "\u0421\u0441\u044b\u043b\u043a\u0430"};
    public Image softKeyBar;
    public int barHeight;
    private byte left = -1;
    private byte centre = -1;
    private byte right = -1;

    public Hud() {
        softKeyBar = Utils.loadImage("/softKey.png");
        // One line of the small font plus 2 pixels.
        barHeight = Fonts.lineHeight + 2;
    }

    /** Stores the labels that drawCommands draws. */
    public final void setSoftKeys(byte left, byte centre, byte right) {
        this.left = left;
        this.centre = centre;
        this.right = right;
    }

    public final void drawCommands(Graphics g) {
        drawSoftKeys(g, left, centre, right);
    }

    /** Draws the three labels now. */
    public final void drawSoftKeys(Graphics g, byte left, byte centre, byte right) {
        // The clip is reset to the whole 240 by 320 screen, so a clip left by earlier drawing
        // cannot cut off the labels.
        g.setClip(0, 0, 240, 320);
        g.setFont(Fonts.smallFont);
        drawLabel(g, left, 2, Graphics.BOTTOM | Graphics.LEFT);
        drawLabel(g, centre, 120, Graphics.BOTTOM | Graphics.HCENTER);
        drawLabel(g, right, 238, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private static void drawLabel(Graphics g, byte id, int x, int anchor) {
        if (id >= 0 && id < LABELS.length && LABELS[id] != null) {
            g.setColor(0x000000);
            // A black copy one pixel right and down, drawn under the white text, gives a shadow.
            // The text's bottom is at y 318.
            g.drawString(LABELS[id], x + 1, 319, anchor);
            g.setColor(0xffffff);
            g.drawString(LABELS[id], x, 318, anchor);
        }
    }
}
