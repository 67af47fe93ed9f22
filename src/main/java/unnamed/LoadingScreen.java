/*
 * Runs a frame-stepped closing and reopening border effect around a screen switch. load starts a
 * closing phase of 8 frames in which radius grows on each update. At frame 8, update switches the
 * canvas to canvas.mode. Eight reopening frames then shrink the border again, and at frame 16
 * input is unblocked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends GameScreen {
    private int halfCellWidth;
    private int halfCellHeight;
    private int cellSize = 8;
    private int radius;
    private int offset;
    private boolean loading;
    private int frame;

    public LoadingScreen(GameCanvas c) {
        super(c);
        // 240 / 8 / 2 = 15 and 320 / 8 / 2 = 20, so after 8 steps radius reaches 120, half the
        // screen width.
        this.halfCellWidth = 240 / this.cellSize / 2;
        this.halfCellHeight = 320 / this.cellSize / 2;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(canvas.offscreenBuffer, 0, 0, 0);
        g.setColor(0x333333);
        // Rectangles are drawn every 2 pixels from the edge inward up to radius; at 120 they fill
        // the whole 240-pixel width.
        for (int i = 0; i <= radius; i += 2) {
            g.drawRect(i, i, 240 - (i << 1), 320 - (i << 1));
        }
        if (frame == cellSize && loading) {
            if (canvas.mode == 8) {
                g.setFont(Fonts.smallFont);
                Utils.drawOutlinedText(g,
                    "\u52a0\u8f7d\u7b2c<"+canvas.selectedStage+">\u5173",
                    0xFFFFFF, 0x808080, 120, 150, 17, 2);
            }
        }
    }
    public final void unload() {}

    public final void load() {
        offset = 0;
        radius = 0;
        frame = 0;
        loading = true;
    }

    public final void handleKey(int key) {}

    public final void update() {
        if (frame == cellSize && loading) {
            switch (canvas.mode) {
                case 5:
                    canvas.gameMenu.load();
                    break;
                case 8:
                    // In state 8 the switch waits until canvas.stageLoaded is set, holding the screen
                    // closed.
                    if (!canvas.stageLoaded) {
                        return;
                    }
                    break;
            }
            canvas.setScreen(canvas.mode);
            // Shows the canvas again after a Form; setCurrent on the shown canvas would hide it.
            if (!canvas.isShown()) {
                canvas.showDisplayable(canvas);
            }
            loading = false;
        } else if (frame == cellSize << 1) {
            canvas.eventBusy = false;
            canvas.frameCount = 0;
        }
        if (loading) {
            if (frame < cellSize) {
                frame++;
                radius += halfCellWidth;
                offset += halfCellHeight;
            }
        } else if (frame < cellSize << 1) {
            frame++;
            radius -= halfCellWidth;
            offset -= halfCellHeight;
        }
    }
}
