package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An article title in the detail box: drawn in place when it fits the box, otherwise scrolled
 * left by 2 pixels a frame and started again once it has gone by.
 */
public final class MarqueeText {
    private final RankMenu menu;
    private final String text;
    private int offset;

    public MarqueeText(RankMenu menu, String text) {
        this.menu = menu;
        this.text = text;
    }

    public final void draw(Graphics g, int x, int y) {
        int width = g.getFont().stringWidth(text);
        // The box is the menu's width less 10 pixels.
        int box = menu.bounds[2] - 10;
        if (width > box) {
            offset += 2;
            if (offset > width) {
                // The text restarts box pixels right of x. With width 300 and box 200, it scrolls
                // until offset 301, then jumps to -200.
                offset = -box;
            }
        }
        RankMenu.drawShadowText(menu, g, text, x - offset, y, 0);
    }
}
