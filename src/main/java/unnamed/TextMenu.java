/*
 * Draws a pop-up list of strings in a 70-pixel-wide box at the left edge and moves a highlight
 * through it by key. The owner's HUD bar height fixes where it sits. visible is only stored here
 * for callers, and handleKey returns an index when a choice is made.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextMenu {
    public String[] items;
    public int selectedIndex;
    /**
     * count is fixed from items.length when the menu is built.
     */
    public int count;
    public boolean visible;
    public GameCanvas owner;

    public TextMenu(GameCanvas owner, String[] items) {
        this.items = items;
        count = items.length;
        this.owner = owner;
    }

    public final void drawMenu(Graphics graphics) {
        // the menu sits directly above the bottom bar
        int y = 320 - Fonts.lineHeight * count - owner.hud.barHeight - 2;
        graphics.setColor(16777215);
        // Example: lineHeight 20, three items and a 30-pixel bar give y = 320 - 60 - 30 - 2 = 228
        // and a box 62 pixels tall. Rows start 2 pixels lower.
        graphics.fillRect(0, y, 70, Fonts.lineHeight * count + 2);
        GameCanvas.drawPanel(graphics, 0, y, 70, Fonts.lineHeight * count + 2, false);
        int rowY = y + 2;
        for (int index = 0; index < items.length; index++) {
            if (index == selectedIndex) {
                graphics.setColor(15583914);
                graphics.fillRect(0, rowY, 70, Fonts.lineHeight);
            }
            graphics.setColor(0);
            // Subtraction binds before the shift, so this is (70 - width) / 2, which centres each
            // item in the box.
            int textX = 70 - Fonts.smallFont.stringWidth(items[index]) >> 1;
            graphics.drawString(items[index], textX, rowY, 0);
            rowY += Fonts.lineHeight;
        }
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Up and down move the selection; -6/-5 close and give the selected row, -7 closes; else -1. */
    public final int handleKey(int key) {
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                // The selection stops at the first and last rows instead of wrapping.
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (selectedIndex < count - 1) {
                    selectedIndex++;
                }
                break;
            case -6:
            case -5:
                visible = false;
                return selectedIndex;
            case -7:
                visible = false;
                break;
        }
        return -1;
    }
}
