/*
 * Implements a drop-down list. When collapsed, it shows the committed item in a panel with a
 * square button beside it. After open(), each drawList call is also the animation clock: it bumps
 * tickCounter, draws an empty popup that grows for three paints, and then draws up to visibleRows
 * items with a highlighted cursor and a scroll bar. handleKey ignores keys until tickCounter
 * passes 3. Confirm copies the cursor into selectedIndex, cancel keeps the old selection, and both
 * close the list. Painting an open list moves posY downward, so setPosition must be called again
 * before each paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {

    /**
     * Maximum number of rows the open popup shows at once.
     */
    private int visibleRows = 4;
    /**
     * Paints since open(); set to -1 on closing, which keeps handleKey inert until the next open.
     */
    private int tickCounter;
    public byte selectedIndex;
    /**
     * Highlighted row inside the open popup; only copied into selectedIndex on confirm.
     */
    private byte cursorIndex;
    /**
     * First item visible in the popup window.
     */
    private byte topIndex;
    private GameCanvas owner;
    private int itemCount;
    public boolean opened;
    private int posX;
    private int posY;
    private String[] items;
    private int rowHeight = 26;
    private int listWidth = 94;

    public ListMenu(GameCanvas gameCanvas, String[] itemList) {
        this.owner = gameCanvas;
        this.setItems(itemList);
    }

    /**
     * Resets selection, cursor, scroll and tick state but leaves opened untouched.
     */
    public final void setItems(String[] itemList) {
        this.items = itemList;
        this.itemCount = this.items.length;
        this.selectedIndex = 0;
        this.cursorIndex = 0;
        this.topIndex = 0;
        this.tickCounter = 0;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void drawList(Graphics g, boolean selected) {
        if (this.opened) {
            Graphics g2 = g;
            ListMenu menu = this;
            ++menu.tickCounter;
            menu.drawCollapsed(g2, true);
            // The popup starts one pixel below the collapsed row.
            menu.posY = menu.posY + 1 + menu.rowHeight;
            int fontHeight = Fonts.lineHeight;
            // Row count is min(itemCount, visibleRows).
            int popupHeight = menu.itemCount < menu.visibleRows ? menu.itemCount : menu.visibleRows;
            if (menu.tickCounter > 3) {
                // Full popup height is 2 + (fontHeight + 2) * rows; with fontHeight 16 and 4 rows
                // that gives 74.
                int p2 = 2 + (fontHeight + 2) * popupHeight;
                GameCanvas.drawPanel(g2, menu.posX, menu.posY, menu.listWidth, p2, false);
                g2.setColor(16777215);
                // The white fill is 4 px narrower than the inner area, leaving a strip on the
                // right for the scroll bar.
                g2.fillRect(menu.posX + 2, menu.posY + 2, menu.listWidth - 4 - 4, p2 - 4);
                menu.posY = menu.posY + 2 + 1;
                int n3 = menu.topIndex;
                while (n3 < menu.itemCount && n3 < menu.topIndex + menu.visibleRows) {
                    if (n3 == menu.cursorIndex) {
                        g2.setColor(15583914);
                        g2.fillRect(menu.posX + 2, menu.posY - 1, menu.listWidth - 4, fontHeight);
                        g2.setColor(16777215);
                        g2.drawString(menu.items[n3], menu.posX + 5, menu.posY, 0);
                    } else {
                        g2.setColor(0);
                        g2.drawString(menu.items[n3], menu.posX + 5, menu.posY, 0);
                    }
                    menu.posY = menu.posY + (2 + fontHeight);
                    ++n3;
                }
                int barX = menu.posX + menu.listWidth - 4;
                // After a full window of rows, posY has advanced by 3 + rows * (fontHeight + 2) =
                // p2 + 1. That puts barY one pixel below the popup top.
                int barY = menu.posY - p2;
                int barHeight = p2 - 2;
                if (menu.itemCount > menu.visibleRows) {
                    g2.setColor(13421772);
                    g2.fillRect(barX, barY, 2, barHeight);
                    g2.setColor(10066329);
                    // Thumb position scales the cursor over barHeight - 15, and the last item is
                    // pinned to the bottom. Example: barHeight 72 with 10 items gives 5 * 57 / 10
                    // = 28 for cursor 5; cursor 9 would give 51 but is set to 57.
                    int thumbY = menu.cursorIndex * (barHeight - 15) / menu.itemCount;
                    if (menu.cursorIndex == menu.itemCount - 1) {
                        thumbY = barHeight - 15;
                    }
                    g2.fillRect(barX - 1, thumbY + barY, 4, 15);
                }
            } else {
                // Growing phase: the height is (fontHeight + 2) * tickCounter * (rows / 3) with
                // integer division. With 4 rows and fontHeight 16, ticks 1 to 3 give 18, 36 and
                // 54. With fewer than 3 rows the height is 0.
                popupHeight = (fontHeight + 2) * (menu.tickCounter * (popupHeight / 3));
                GameCanvas.drawPanel(g2, menu.posX, menu.posY, menu.listWidth, popupHeight, false);
                g2.setColor(16777215);
                g2.fillRect(menu.posX + 2, menu.posY + 2, menu.listWidth - 4 - 4, popupHeight - 4);
            }
        } else {
            this.drawCollapsed(g, selected);
        }
    }

    private void drawCollapsed(Graphics g, boolean drawPointers) {
        // Text panel is inset 2 px. The square button to its right carries frame 36 from the
        // owner's mapScreen.
        GameCanvas.drawPanel(g, this.posX + 2, this.posY + 2, this.listWidth - 4, this.rowHeight - 4, drawPointers);
        g.setColor(0);
        g.drawString(this.items[this.selectedIndex], this.posX + 6, this.posY + 2, 0);
        GameCanvas.drawPanel(g, this.posX + this.listWidth + 2, this.posY + 2, this.rowHeight - 4, this.rowHeight - 4, false);
        this.owner.mapScreen.drawFrame(g, this.posX + this.listWidth + 13, this.posY + 8, 36);
    }

    public final int handleKey(int keyCode) {
        // Keys are only acted on after the fourth paint of an open list; the committed index is
        // returned in every case.
        if (this.tickCounter > 3) {
            switch (keyCode) {
                case -4:
                case -2:
                    // Down/right stops at the last item, and topIndex scrolls by one so the cursor
                    // stays inside the window.
                    if (this.cursorIndex < this.itemCount - 1) {
                        ++this.cursorIndex;
                    }
                    if (this.topIndex + this.visibleRows - 1 < this.cursorIndex) {
                        ++this.topIndex;
                    }
                    break;
                case -3:
                case -1:
                    // Up/left stops at 0, and the window scrolls back when the cursor moves above
                    // topIndex.
                    if (this.cursorIndex > 0) {
                        --this.cursorIndex;
                    }
                    if (this.topIndex > this.cursorIndex) {
                        --this.topIndex;
                    }
                    break;
                case -5:
                case -6:
                    // Keys -5 and -6 commit the cursor; -7 below closes without changing
                    // selectedIndex.
                    this.opened = false;
                    this.tickCounter = -1;
                    this.selectedIndex = this.cursorIndex;
                    break;
                case -7:
                    this.opened = false;
                    this.tickCounter = -1;
                    break;
            }
            return this.selectedIndex;
        }
        return this.selectedIndex;
    }

    public final boolean isOpen() {
        return this.opened;
    }

    public final void open(boolean popupAbove) {
        this.opened = true;
        this.tickCounter = 0;
        // The cursor starts on the committed item. topIndex starts there if items remain below a
        // full window; otherwise it is clamped to the last full window. Example with 10 items and
        // 4 rows: selection 5 gives top 5, and selection 7 gives top 6, showing items 6 to 9.
        this.cursorIndex = this.selectedIndex;
        if (this.selectedIndex + this.visibleRows < this.itemCount) {
            this.topIndex = this.selectedIndex;
        } else if (this.itemCount > this.visibleRows) {
            this.topIndex = (byte) (this.itemCount - this.visibleRows);
        } else {
            this.topIndex = 0;
        }
    }

    public final byte getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(byte index) {
        // Moves the cursor along but leaves topIndex alone; open() recomputes it.
        this.selectedIndex = index;
        this.cursorIndex = index;
    }
}
