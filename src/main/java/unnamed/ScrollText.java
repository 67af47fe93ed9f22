/*
 * Draws wrapped text clipped to a bounds box of x, y, width and height, using 18-pixel lines. When
 * the text is taller than the box, update scrolls it up on its own and handleKey moves it one line
 * at a time. The canScroll methods report whether more text lies above or below.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollText {
    private int[] bounds;
    private String[] lines;
    private int scrollSpeed = 2;
    private int scrollOffset;
    private boolean scrollable;
    private int frameTimer;

    public final void setText(String text, int[] bounds, boolean enableScroll) {
        scrollOffset = 0;
        this.bounds = bounds;
        lines = Utils.wrapTextOnChar(text, Fonts.smallFont, '/', this.bounds[2]);
        frameTimer = 0;
        scrollable = lines.length * 18 > this.bounds[3];
        if (enableScroll && scrollable) {
            // Starting at -36 shows the text two lines below the top before it scrolls in.
            scrollOffset = -36;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.setClip(bounds[0], bounds[1], bounds[2] + 5, bounds[3]);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], bounds[0], bounds[1] + i * 18 - scrollOffset - 1, 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    public final void update() {
        if (!scrollable) {
            return;
        }
        frameTimer++;
        // After a 10-frame pause the text moves 2 pixels on every even frame. Once it passes the
        // last line it restarts from -36, pause included.
        if (frameTimer < 10 || frameTimer % 2 != 0) {
            return;
        }
        scrollOffset += scrollSpeed;
        if (scrollOffset > lines.length * 18) {
            scrollOffset = -36;
            frameTimer = 0;
        }
    }

    public final void handleKey(int key) {
        if (!scrollable) {
            return;
        }
        if (key == -2 || key == Canvas.KEY_NUM8) {
            scrollOffset += 18;
        } else if (key == -1 || key == Canvas.KEY_NUM2) {
            scrollOffset -= 18;
        }
        // Scrolling down onto the last line wraps back to the top. Example: 5 lines give a limit
        // of 72, so 54 plus 18 resets the offset to 0.
        if (scrollOffset >= (lines.length - 1) * 18) {
            scrollOffset = 0;
            return;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public final boolean canScrollUp() {
        if (scrollable && scrollOffset > 0) {
            return true;
        }
        return false;
    }

    public final boolean canScrollDown() {
        if (scrollable && scrollOffset < (lines.length - 1) * 18) {
            return true;
        }
        return false;
    }
}
