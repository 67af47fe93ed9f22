/*
 * Draws a seven-item pause menu from two sprite sheets. Each item is a background half from
 * menuBack plus a word row from menuWord, staggered between two x columns. tick counts frames so
 * the selected item bobs. Navigation keys move the selection with wraparound, and confirm keys run
 * the item's action through the canvas: state changes, the mute toggle or a shop load. Item 6
 * instead shows a MessageBox; while it is visible it takes every key and is painted over the menu.
 * loadImages must run before paint because it derives the sprite sizes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseMenu extends GameScreen {

    private Image menuWordImage;
    private Image menuBackImage;
    private int backWidth;
    private int backHalfHeight;
    private int wordWidth;
    private int wordRowHeight;
    /**
     * Top y of the first item; each following row is 42 px lower.
     */
    private int firstRowY = 12;
    /**
     * Even items sit at x 50 and odd items at x 65.
     */
    private int[] columnX = {50, 65};
    private int itemCount = 7;
    private int tickCounter;
    public int selectedItem;
    MessageBox popupDialog;

    public PauseMenu(GameCanvas c) {
        super(c);
        this.popupDialog = new MessageBox(c);
    }

    public final void loadImages() {
        this.menuWordImage = Utils.loadImage("/menuWord.png");
        this.menuBackImage = Utils.loadImage("/menuBack.png");
        this.backWidth = this.menuBackImage.getWidth();
        // menuBack holds two stacked halves; even items use the top half and odd items the bottom.
        this.backHalfHeight = this.menuBackImage.getHeight() >> 1;
        this.wordWidth = this.menuWordImage.getWidth();
        // The word sheet holds 9 rows. Items 0–1 use rows 0–1, item 2 uses row 3 when sound is off
        // and row 2 when on, and items 3–6 use rows 4–7.
        this.wordRowHeight = this.menuWordImage.getHeight() / 9;
        // Reloading images also resets the selection to the first item and restarts the bob cycle.
        this.tickCounter = 0;
        this.selectedItem = 0;
    }

    public final void releaseImages() {
        this.menuWordImage = null;
        this.menuBackImage = null;
    }

    public final void paint(Graphics g) {
        this.canvas.drawFramedArea(g, 15, 10, 210, 300);
        int offset = 0;
        // For tickCounter % 8 values 5 to 7, the selected item shifts 3 px down, so it bobs for 3
        // of every 8 ticks.
        if (this.tickCounter % 8 > 4) {
            offset = 3;
        }
        int y = this.firstRowY;
        int i = 0;
        while (i < this.itemCount) {
            int frame = 0;
            if (i < 2) {
                frame = i;
            } else if (i == 2) {
                // The sound item swaps word rows according to the mute flag, so its label follows
                // toggleMute right away.
                frame = SoundBase.isMuted() ? 3 : 2;
            } else {
                frame = i + 1;
            }
            int x = this.columnX[i % 2];
            if (i == this.selectedItem) {
                Utils.drawImageInRegion(g, this.menuBackImage, x, y + offset, this.backWidth, this.backHalfHeight, 0, (i % 2) * this.backHalfHeight);
                Utils.drawImageInRegion(g, this.menuWordImage, x + 26, y + 10 + offset, this.wordWidth, this.wordRowHeight, 0, frame * this.wordRowHeight);
                // The arrow after the selected word does not take the bob offset.
                g.drawImage(this.canvas.arrowImage, x + 26 + this.wordWidth + 5, y + 10, 0);
            } else {
                Utils.drawImageInRegion(g, this.menuBackImage, x, y, this.backWidth, this.backHalfHeight, 0, (i % 2) * this.backHalfHeight);
                Utils.drawImageInRegion(g, this.menuWordImage, x + 26, y + 10, this.wordWidth, this.wordRowHeight, 0, frame * this.wordRowHeight);
            }
            // Seven rows 42 px apart put the last row's top at y 264.
            y += 42;
            ++i;
        }
        if (this.popupDialog != null && this.popupDialog.visible) {
            this.popupDialog.paint(g);
            // While the dialog is visible it is painted on top, with its soft keys.
            this.canvas.hud.drawSoftKeys(g, (byte) 0, (byte) -1, (byte) 7);
        }
    }

    public final void tick() {
        ++this.tickCounter;
    }

    public final void handleKey(int key) {
        // An open dialog swallows every key, so the menu cannot move underneath it.
        if (this.popupDialog != null && this.popupDialog.visible) {
            this.popupDialog.handleKey(key);
            return;
        }
        switch (key) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                switch (this.selectedItem) {
                    case 0:
                        this.canvas.changeState(8);
                        break;
                    case 1:
                        // Item 1 sets selectedStage to unlockedStage and charges 100 coins,
                        // floored at 0, before the same state change as item 0. Example: 60 coins
                        // become -40 and are reset to 0.
                        this.canvas.selectedStage = this.canvas.unlockedStage;
                        RaceScreen.coins -= 100;
                        if (RaceScreen.coins < 0) {
                            RaceScreen.coins = 0;
                        }
                        this.canvas.changeState(8);
                        break;
                    case 2:
                        SoundBase.toggleMute();
                        break;
                    case 3:
                        // Items 3 to 5 save the current mode in menuReturnState before leaving.
                        // Items 4 and 5 also set the shop variant and load it before switching to
                        // state 3 or 4.
                        this.canvas.menuReturnState = this.canvas.mode;
                        this.canvas.changeState(1);
                        break;
                    case 4:
                        this.canvas.menuReturnState = this.canvas.mode;
                        this.canvas.shopScreen.variant = 2;
                        this.canvas.shopScreen.load();
                        this.canvas.changeState(3);
                        break;
                    case 5:
                        this.canvas.menuReturnState = this.canvas.mode;
                        this.canvas.shopScreen.variant = 1;
                        this.canvas.shopScreen.load();
                        this.canvas.changeState(4);
                        break;
                    case 6:
                        // The dialog gets a handler wrapping this menu. Item 6 also skips the
                        // command sound below.
                        KeyActionHandler h = new KeyActionHandler(this);
                        this.popupDialog.show("\u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e?", 1, h);
                        break;
                }
                if (this.selectedItem != 6) {
                    this.canvas.playAudio("/sound/command.amr");
                }
                break;
            case -4:
            case -2:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                // Moving forward from item 6 wraps to 0, and moving back from 0 wraps to 6.
                this.selectedItem = this.selectedItem + 1 == this.itemCount ? 0 : this.selectedItem + 1;
                this.canvas.playAudio("/sound/gamemenu.amr");
                break;
            case -3:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                this.selectedItem = this.selectedItem - 1 == -1 ? this.itemCount - 1 : this.selectedItem - 1;
                this.canvas.playAudio("/sound/gamemenu.amr");
                break;
        }
    }
}
