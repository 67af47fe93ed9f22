/*
 * Shows a message from TextData.dialogueLines in a box: show sets it up, update grows it by one
 * step each call, paint draws it and handleKey closes it. The box opens from 16x16 to the full 240
 * width and the text height, and it ignores keys until it is fully open. After a close key it
 * shrinks back to 16x16, where it clears playScreen.menuOpen. Two tutorial flags on the race
 * screen narrow which keys may close it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Всплывающее окно с сообщением, раскрывается и сворачивается анимацией
public final class DialogBox {

    private GameCanvas screen;
    private RaceScreen playScreen;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    /**
     * Set by handleKey on a close key. While it is true, update shrinks the box, and the next show
     * reads it.
     */
    public boolean dismissed;
    private String[] textLines;
    private int textHeight;
    private int currentHeight;
    private byte state;
    private static byte STATE_IDLE = 0;
    private static byte STATE_SHOWN = 1;
    private int currentWidth;
    private int centerY;
    private int textType;
    private int messageId;

    public DialogBox(GameCanvas gameCanvas) {
        boxX = 0;
        boxY = 0;
        boxWidth = 0;
        boxHeight = 0;
        state = STATE_IDLE;
        screen = gameCanvas;
    }

    // Открыть диалоговое окно. position = 0 -> сверху, иначе -> снизу
    public final void show(int msgId, int position) {
        playScreen = screen.playScreen;
        state = STATE_IDLE;
        playScreen.tutorialHintB = false;
        // If hint A was active and the previous message was closed, this message runs under hint B
        // instead.
        if (playScreen.tutorialHintA && dismissed) {
            playScreen.tutorialHintB = true;
            playScreen.tutorialHintA = false;
        }
        messageId = msgId;
        dismissed = false;
        // The first character is a digit giving the type, so '1' gives 1. The rest is the text,
        // wrapped to 224 pixels.
        textType = TextData.dialogueLines[msgId].charAt(0) - 48;
        textLines = Utils.wrapText(TextData.dialogueLines[msgId].substring(1), Fonts.smallFont, 224);
        // Example: 3 lines at a line height of 14 give 16 + 42 = 58. A non-zero type adds a line
        // for the icon, giving 72.
        textHeight = 16 + textLines.length * Fonts.lineHeight;
        if (textType != 0) {
            textHeight += Fonts.lineHeight;
        }
        currentHeight = 16;
        currentWidth = 16;
        // For a height of 72, position 0 centres the box at y 52. Any other value centres it at
        // 320 - 36 - 17 = 267.
        if (position == 0) {
            centerY = 16 + (textHeight >> 1);
        } else {
            centerY = 320 - (textHeight >> 1) - 17;
        }
        playScreen.menuOpen = true;
    }

    public final void paint(Graphics g)
    {
        // Shift binds looser than minus, so this is (240 - currentWidth) / 2, which centres the
        // box.
        boxX = 240 - currentWidth >> 1;
        boxY = centerY - (currentHeight >> 1);
        boxWidth = currentWidth;
        boxHeight = currentHeight;
        screen.drawTiledArea(g, boxX, boxY, boxWidth, boxHeight, false);
        boxX += 4;
        boxY += 4;
        boxWidth -= 8;
        boxHeight -= 8;
        g.setColor(0);
        int iconOffset = 0;
        if (textType == 1) {
            screen.mapScreen.drawFrame(g, 120, centerY - (textHeight >> 1) + 15, 39);
            screen.mapScreen.drawFrame(g, 119, centerY - (textHeight >> 1) + 15, 49);
            iconOffset = Fonts.lineHeight;
        } else if (textType == 2) {
            screen.mapScreen.drawFrame(g, 120, centerY - (textHeight >> 1) + 15, 39);
            screen.mapScreen.drawFrame(g, 119, centerY - (textHeight >> 1) + 15, 47);
            iconOffset = Fonts.lineHeight;
        }
        g.setClip(boxX, boxY, boxWidth, boxHeight);
        for (int i = 0; i < textLines.length; i++) {
            // Rows are placed from the full textHeight, so the text stays still while the inset
            // clip of the growing box uncovers it.
            g.drawString(textLines[i], 8, centerY - (textHeight >> 1) + 8 + i * Fonts.lineHeight + iconOffset, 0);
        }

        boxX = 0;
        boxY = 0;
        boxWidth = 240;
        boxHeight = 320;
        if (state == STATE_SHOWN) {
            screen.hud.drawSoftKeys(g, (byte) 0, (byte) -1, (byte) 1);
        }
    }

    public final boolean handleKey(int key) {
        if (currentWidth != 240 || currentHeight != textHeight) {
            return false;
        }
        if (state == STATE_SHOWN) {
            if (key == -6) {
                return true;
            }
            if (key == -7) {
                return false;
            }
        }
        // With no hint, left, right or fire closes the box. Hint A accepts only right and hint B
        // only left; other keys return false.
        if (!playScreen.tutorialHintB && !playScreen.tutorialHintA) {
            if (key == Canvas.KEY_NUM4 || key == -3 || key == Canvas.KEY_NUM6 || key == -4 || key == Canvas.KEY_NUM5 || key == -5) {
                dismissed = true;
                return true;
            }
            return false;
        }
        if (playScreen.tutorialHintA) {
            if (key == Canvas.KEY_NUM6 || key == -4) {
                dismissed = true;
            }
            else
                return false;
            
        } else if (playScreen.tutorialHintB) {
            if (key == Canvas.KEY_NUM4 || key == -3) {
                dismissed = true;
            }
            else
                return false;
        }
        return true;
    }

    public final void update() {
        int delta;
        if (dismissed) {
            if (currentWidth > 16) {
                // Each step moves half the remaining distance, at least 8, then clamps. A width of
                // 240 collapses as 128, 72, 44, 30, 22, 16.
                if ((delta = (currentWidth - 16) >> 1) < 8) {
                    delta = 8;
                }
                currentWidth -= delta;
                if (currentWidth <= 16) {
                    currentWidth = 16;
                }
            }
            if (currentHeight > 16) {
                if ((delta = (currentHeight - 16) >> 1) < 8) {
                    delta = 8;
                }
                currentHeight -= delta;
                if (currentHeight <= 16) {
                    currentHeight = 16;
                }
            }
            // Once the box is collapsed, message 9 also plays a sound and switches the canvas to
            // state 16.
            if (currentWidth == 16 && currentHeight == 16) {
                playScreen.menuOpen = false;
                if (messageId == 9) {
                    screen.playAudio("/sound/command.amr");
                    screen.changeState(16);
                    return;
                }
            }
        } else {
            if (currentWidth < 240) {
                // Growing mirrors the collapse: from 16 the width goes 128, 184, 212, 226, 234,
                // then 240.
                if ((delta = (240 - currentWidth) >> 1) < 8) {
                    delta = 8;
                }
                currentWidth += delta;
                if (currentWidth >= 240) {
                    currentWidth = 240;
                }
            }
            if (currentHeight < textHeight) {
                if ((delta = (textHeight - currentHeight) >> 1) < 8) {
                    delta = 8;
                }
                currentHeight += delta;
                if (currentHeight >= textHeight) {
                    currentHeight = textHeight;
                }
            }
        }
    }
}
