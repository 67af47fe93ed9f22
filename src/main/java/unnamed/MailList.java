/*
 * Shows a scrollable list of mail entries inside a rectangle given as x, y, width and height.
 * setData fills the rows and resets the selection and scroll. handleKey and tick move the
 * selection, and scrollOffset follows so the selected row stays among the visibleCount rows that
 * are drawn. drawList paints one scroll arrow, then each visible row through drawItem, and then
 * advances the blink counter that drawItem reads for the selected row's arrow. The two mail icons
 * are static and loaded only once, so every list shares them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MailList {

    /**
     * Holds x, y, width and height of the list area, set by setData and read by every draw call.
     */
    public int[] bounds;
    public int itemCount;
    public int selectedIndex;
    public int scrollOffset;
    public int rowHeight;
    public ArticleItem[] items;
    public int visibleCount;
    public int blinkTick;
    
    private static Image unreadIcon;
    private static Image readIcon;
    
    public GameCanvas context;

    public MailList(GameCanvas canvas) {
        this.rowHeight = 70;

        if (unreadIcon == null) {
            unreadIcon = Utils.loadImage("/mail0.png");
        }
        if (readIcon == null) {
            readIcon = Utils.loadImage("/mail1.png");
        }
        this.context = canvas;
    }

    /**
     * Only the array is dropped and itemCount keeps its value, so setData must run again before
     * the list is drawn or moved.
     */
    public final void clearItems() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
    }

    public final int getItemCount() {
        return itemCount;
    }

    public final ArticleItem getSelectedItem() {
        return items[selectedIndex];
    }

    public final void drawList(Graphics g, int height) {
        if (this.itemCount == 0) {
            return;
        }

        // The text column starts 42 pixels right of the area's left edge, past the icon and the
        // index label.
        int x = bounds[0] + 42;
        int y = bounds[1] + 8;

        // At most one arrow is drawn. The down arrow shows when rows lie below the window, else
        // the up arrow shows when rows lie above it. With 5 items, 2 visible and offset 3, nothing
        // is below (2+3=5), so the up arrow shows.
        boolean hasMore = visibleCount + scrollOffset < itemCount;
        if (hasMore) {
            // draw scroll-down arrow
            this.context.mapScreen.drawFrame(g, 120, bounds[1] + bounds[3] - 15, 36);

        } else {
            boolean isScrolled = scrollOffset > 0;
            if (isScrolled) {
                // draw scroll-up arrow
                this.context.mapScreen.drawFrame(g, 120, y - 2, 35);

            }
        }

        // Rows start at scrollOffset and are 76 pixels apart: rowHeight 70 plus a 6 pixel gap.
        for (int i = 0; i < visibleCount; i++) {
            int itemIndex;
            if ((itemIndex = i + this.scrollOffset) == this.selectedIndex) {
                drawItem(this.items[itemIndex], x, y, g, true, itemIndex);
            } else {
                drawItem(this.items[itemIndex], x, y, g, false, itemIndex);
            }

            y += this.rowHeight + 6;
        }

        // Restores a full 240 by 320 clip, because drawItem leaves the clip set to the last row.
        g.setClip(0, 0, 240, 320);
        // blinkTick counts 0 to 8 and then wraps to 0, giving a nine-frame blink period.
        if (blinkTick >= 8) {
            blinkTick = 0;
        } else {
            blinkTick++;
        }
    }

    public void drawItem(ArticleItem item, int x, int y, Graphics g, boolean selected, int index) {
        if (item == null) {
            return;
        }
        // The panel is clipped to the row. The content clip after it is 4 pixels narrower on the
        // right, so text stops short of the panel edge.
        g.setClip(bounds[0], y, bounds[2], rowHeight);
        GameCanvas.drawPanel(g, bounds[0], y, bounds[2], rowHeight, false);

        g.setClip(bounds[0], y, bounds[2] - 4, rowHeight);

        if (item.isRead) {
            g.drawImage(readIcon, bounds[0] + 5, y + 5, 0);
        } else {
            g.drawImage(unreadIcon, bounds[0] + 5, y + 5, 0);
        }

        g.setColor(0);
        // Shows the 1-based position, so the third of five rows reads 3/5.
        drawShadowText(g, (index + 1) + "/" + this.itemCount, bounds[0] + 5, y + 25, 0);

        g.setColor(0);
        drawShadowText(g, item.title, x, y, 0);

        y += Fonts.lineHeight;
        g.drawString(item.context, x, y, 0);

        y += Fonts.lineHeight;

        g.setColor(0xff0000);
        // Anchor 24 is TOP|RIGHT, so the time ends 10 pixels left of the area's right edge, on the
        // third text line.
        g.drawString(item.time, bounds[0] + bounds[2] - 10, y, 24);
        if (selected) {
            // For ticks 4 to 8 the arrow sits at its base spot; for ticks 0 to 3 it shifts 2
            // pixels right and down, so it appears to jitter.
            if (blinkTick > 3) {
                g.drawImage(this.context.arrowImage, bounds[0] + bounds[2] - 30, y, 0);
            } else {
                g.drawImage(this.context.arrowImage, bounds[0] + bounds[2] - 30 + 2, y + 2, 0);
            }
        }

    }

    /**
     * Draws the text twice, one pixel apart, for a bold look.
     */
    private static void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, 0);
        g.drawString(text, x + 1, y, 0);
    }

    /**
     * Moves the selection up one row and scrolls up when it passes the window's top. It does
     * nothing on the first row or on an empty list.
     */
    public void tick() {
        if (this.itemCount == 0) {
            return;
        }
        if (this.selectedIndex > 0) {
            this.selectedIndex--;
            if (this.selectedIndex < this.scrollOffset) {
                this.scrollOffset--;
            }
        }
    }

    /**
     * Shows the entries, first one selected, in bounds; as many rows as fit the height.
     */
    public final void setData(java.util.Vector entries, int[] bounds) {
        this.bounds = bounds;
        this.itemCount = entries.size();
        this.items = new ArticleItem[this.itemCount];
        entries.copyInto(this.items);
        // Example: a height of 200 fits 200/76 = 2 rows, so 5 entries show 2 at a time.
        this.visibleCount = Math.min(this.itemCount, bounds[3] / (this.rowHeight + 6));
        this.selectedIndex = 0;
        this.scrollOffset = 0;
    }

    /** Up moves the selection up (tick), down moves it down, scrolling to keep it in view. */
    public final void handleKey(int key) {
        if (key == -1 || key == Canvas.KEY_NUM2) {
            tick();
        } else if ((key == -2 || key == Canvas.KEY_NUM8) && this.selectedIndex < this.itemCount - 1) {
            this.selectedIndex++;
            // Example: with 2 rows visible and offset 0, moving from row 1 to row 2 sets the
            // offset to 1.
            if (this.selectedIndex >= this.scrollOffset + this.visibleCount) {
                this.scrollOffset++;
            }
        }
    }

    /** Takes the selected row out; the selection stays at its place or the new last row. */
    public final void removeSelected() {
        // Needs at least one item. The later rows shift down one place over the removed row.
        System.arraycopy(this.items, this.selectedIndex + 1, this.items, this.selectedIndex, this.itemCount - this.selectedIndex - 1);
        this.items[--this.itemCount] = null;
        // Example: removing row 2 of 3 leaves 2 items, so the selection moves to row 1.
        if (this.selectedIndex >= this.itemCount && this.selectedIndex > 0) {
            this.selectedIndex--;
        }
        // The window shrinks only when fewer items than rows remain. scrollOffset is then pulled
        // back so the window ends at the last item.
        this.visibleCount = Math.min(this.visibleCount, this.itemCount);
        if (this.scrollOffset + this.visibleCount > this.itemCount) {
            this.scrollOffset = this.itemCount - this.visibleCount;
        }
    }
}
