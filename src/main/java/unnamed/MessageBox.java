/*
 * Shows a centred text box over the canvas in one of two modes. Mode 0 is a plain notice that any
 * key closes. Mode 1 adds two choice labels and passes keys to its InputListener. show wraps the
 * text and sizes the box, and paint draws it on each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    private GameCanvas owner;
    private int mode;
    public boolean visible;
    private long elapsedFrames;
    private String[] lines;
    private int boxHeight;
    private int boxY;
    private long timeoutFrames;
    private int margin = 22;
    private InputListener listener;

    public MessageBox(GameCanvas c) {
        owner = c;
        visible = false;
    }

    public final void handleKey(int key) {
        if (!visible) {
            return;
        }
        if (mode == 0) {
            visible = false;
            return;
        }
        if (mode == 1) {
            if (listener == null) {
                visible = false;
                return;
            }
            // The box stays visible here, so closing it is up to the listener.
            listener.handleKey(key);
        }
    }

    public final void showText(String text) {
        this.show(text, 0, null);
    }

    public final void show(String text, int mode, InputListener listener) {
        visible = true;
        this.listener = listener;
        lines = Utils.wrapText(text, Fonts.smallFont, 180);
        this.mode = mode;
        // Two extra line heights pad the text. Shift binds looser than minus, so boxY is (320 -
        // boxHeight) / 2. Example: 3 lines at 16 pixels give a height of 80 and a y of 120.
        boxHeight = (lines.length + 2) * Fonts.lineHeight;
        boxY = 320 - boxHeight >> 1;
        elapsedFrames = 0L;
        // -1 turns off the frame countdown in paint, so the notice stays until a key closes it.
        timeoutFrames = -1L;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        switch(mode) {
            case 0:
                owner.drawTiledArea(g, margin, boxY, 240 - (margin << 1), boxHeight, false);
                g.setColor(0x000000);
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], margin + 8, boxY + Fonts.lineHeight * (i + 1), 0);
                }
                if (timeoutFrames != -1L) {
                    if (++elapsedFrames > timeoutFrames) {
                        visible = false;
                    }
                }
                break;
            case 1:
                owner.drawTiledArea(g, 20, boxY, 200, boxHeight, false);
                g.setColor(0x000000);
                int yPos = boxY + Fonts.lineHeight;
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], margin + 8, yPos, 0);
                    yPos += Fonts.lineHeight;
                }
                g.setColor(0xFF0000);
                g.drawString("Да", 30, yPos, 0);
                g.drawString("Нет", 190, yPos, 0);
                // The soft keys are set again on every paint while the yes/no box is shown.
                owner.hud.setSoftKeys((byte)0, (byte)-1, (byte)7);
                break;
        }
    }
}
