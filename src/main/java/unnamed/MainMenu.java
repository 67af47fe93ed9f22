/*
 * Runs a seven-slot main menu whose slots sit at fixed positions and are drawn as frames of one
 * animated sprite. An intro counted in tick shows the slots at shifted positions over the credits
 * and then over the background, and keys are ignored until it ends. After that, the selected slot
 * plays a looping animation and the up and down keys wrap the selection. The select keys toggle
 * sound, open a question dialog, or play a one-shot animation; when that animation ends, update
 * switches the canvas to the chosen screen. load must run first, because the other methods use the
 * sprite it creates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameScreen {

    private int tick;
    private boolean busy;
    /**
     * Sets the ticks per intro phase. paint uses tick / speed as the phase index, so with speed 2
     * each phase lasts two ticks.
     */
    private int speed = 1;
    /**
     * Sets the intro length in phases. The intro ends once tick reaches stepCount * speed, which
     * is 4 with the defaults.
     */
    private int stepCount = 4;

    private boolean intro = true;
    private int selected = 0;

    private AnimSprite cursor;

    /**
     * Indexed by item type: entry [0] is the looping idle animation and entry [1] is the one-shot
     * selection animation, or, for the special item, the loop used while sound is off.
     */
    private int[][] slotFrames = {{1, 2}, {8, 9}, {20, 21}, {5, 6}, {11, 12}, {14, 15}, {17, 18}};
    /**
     * Frames drawn for unselected items, indexed by item type. The last entry replaces the special
     * item's frame while sound is on.
     */
    private int[] spriteFrames = {0, 11, 31, 6, 21, 16, 26, 5};

    private static byte specialType = 3;
    private static byte downloadType = 2;
    /**
     * Slot index and item type match, because the table lists 0 to 6 in order.
     */
    private static byte[] itemTypes = {0, 1, 2, 3, 4, 5, 6};

    /**
     * Holds the screen x and y of each slot.
     */
    private int[][] slotPositions = {{13, 10}, {50, 50}, {21, 97}, {92, 140}, {41, 187}, {69, 235}, {41, 282}};
    private static final int itemCount = itemTypes.length;
    private MessageBox dialog;

    public MainMenu(GameCanvas canvas) {
        super(canvas);
    }

    /**
     * A skipIndex of -1 draws every slot; otherwise that slot is left for the cursor's animation.
     * offsetX shifts all slots sideways for the intro.
     */
    private void drawItems(Graphics g, int offsetX, int offsetY, int skipIndex) {
        for (int i = 0; i < itemCount; i++) {
            if (skipIndex != -1 && i == skipIndex) {
                continue;
            }
            if (itemTypes[i] == specialType && !SoundBase.isMuted()) {
                cursor.drawFrame(g, slotPositions[i][0] + offsetX, slotPositions[i][1], spriteFrames[spriteFrames.length - 1]);
            } else {
                cursor.drawFrame(g, slotPositions[i][0] + offsetX, slotPositions[i][1], spriteFrames[itemTypes[i]]);
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.intro) {
            // Intro phases: 0 shows the credits only, 1 shows the credits with the slots 80 pixels
            // right, and 2 and 3 show the background with the slots 20 pixels left.
            if (tick / speed == 0) {
                this.canvas.creditsScreen.paint(g, 20);
            } else if (tick / speed == 1) {
                this.canvas.creditsScreen.paint(g, 175);
                drawItems(g, 80, 0, -1);
            } else if (tick / speed == 2 || tick / speed == 3) {
                this.canvas.drawBackground(g);
                drawItems(g, -20, 0, -1);
            }
        } else {
            this.canvas.drawBackground(g);
            // The selected slot is skipped here and drawn through the cursor's current animation
            // instead.
            drawItems(g, 0, 0, selected);
            cursor.drawBody(g, slotPositions[selected][0], slotPositions[selected][1]);
        }

        // An open dialog paints over the menu, together with its soft key labels.
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.paint(g);
            this.canvas.hud.drawSoftKeys(g, (byte) 0, (byte) -1, (byte) 7);
        }
    }

    public final void release() {
        if (this.cursor != null) {
            this.cursor.release();
            this.cursor = null;
        }
        this.dialog = null;
    }

    /**
     * Resets the play screen's earned score. The cursor's animation data is taken from
     * /mainmenu.dat: data[0][0] is the frame argument, and data[1] and data[2] are the tables.
     */
    public final void load() {
        canvas.playScreen.earnedScore = 0;
        short[][][] data = ResourceLoader.loadSpriteData("/mainmenu.dat");
        this.cursor = new AnimSprite(this.canvas, Utils.loadImage("/mainmenu.png"), data[0][0], data[1], data[2]);
        this.dialog = new MessageBox(this.canvas);
    }

    public final void handleKey(int keys) {
        // An open dialog takes all keys.
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.handleKey(keys);
            return;
        }
        // Keys are ignored during the intro and while a selection animation plays.
        if (tick < stepCount * speed || busy) {
            return;
        }
        switch (keys) {
            case Canvas.KEY_NUM2:
            case -1: {
                // The selection wraps: up from slot 0 goes to slot 6, and down from slot 6 goes to
                // slot 0.
                selected = selected - 1 == -1 ? itemCount - 1 : selected - 1;
                moveCursor();
                break;
            }

            case Canvas.KEY_NUM8:
            case -2: {
                selected = selected + 1 == itemCount ? 0 : selected + 1;
                moveCursor();
                break;
            }

            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                // The special slot toggles sound. moveCursor then picks the loop that matches the
                // new sound state.
                if (itemTypes[selected] == specialType) {
                    if (SoundBase.isMuted()) {
                        SoundBase.setSoundOn(true);
                        canvas.bgm.startMidi(0);
                        moveCursor();
                    } else {
                        SoundBase.setSoundOn(false);
                        canvas.bgm.stopPlayer();
                        moveCursor();
                    }
                } else {
                    // The download slot only opens the dialog and returns, so busy stays false and
                    // no screen change follows.
                    if (itemTypes[selected] == downloadType) {
                        final UrlDialogListener listener = new UrlDialogListener(this);
                        dialog.show("\u0421\u043a\u0430\u0447\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u0438\u0435 \u0438\u0433\u0440\u044b?",
                                1, listener);
                        return;
                    }
                    // Every other slot plays its one-shot animation once, and update acts when it
                    // ends.
                    this.busy = true;
                    this.cursor.play(slotFrames[itemTypes[selected]][1], 1);
                }
                break;
            }

            default:
                break;
        }
    }

    public final void update() {
        if (this.intro) {
            if (tick < stepCount * speed) {
                tick++;
                return;
            }
            // Runs once, at the end of the intro. It starts the idle loop for the current slot and
            // frees the credits screen, which paint() no longer uses from now on.
            if (tick == stepCount * speed) {
                this.intro = false;
                this.cursor.play(slotFrames[itemTypes[selected]][0], -1);
                this.canvas.creditsScreen.release();
                this.canvas.creditsScreen = null;
                return;
            }
        } else {
            // Types 2 and 3 never set busy, so only types 0, 1, 4, 5 and 6 reach this switch.
            if (busy && cursor.animDone) {
                switch (itemTypes[selected]) {
                    case 0:
                        this.canvas.changeState(6);
                        break;
                    case 1:
                        // Types 1, 4 and 5 record the current mode in menuReturnState before the
                        // state changes.
                        this.canvas.newScoreRow = -1;
                        this.canvas.menuReturnState = this.canvas.mode;
                        this.canvas.changeState(1);
                        break;
                    case 4:
                        this.canvas.menuReturnState = this.canvas.mode;
                        // Both shop slots load the same shop screen, with variant 2 here and
                        // variant 1 for type 5, and then enter states 3 and 4.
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
                        this.canvas.saveProgress();
                        // The full build sets the confirm screen and restarts the idle loop;
                        // otherwise screen 10 is shown.
                        if (BuildConfig.fullVersion) {
                            canvas.setCurrentScreen(new ConfirmScreen(canvas));
                            moveCursor();
                        } else {
                            this.canvas.setScreen(10);
                        }
                        break;
                    default:
                        break;
                }
                // Cleared after the action so that keys are accepted again.
                this.busy = false;
            } else {
                // Advances the animation both while idle and while the one-shot animation is still
                // playing.
                this.cursor.update();
            }
        }
    }

    /**
     * Picks the loop for the current slot. For the special item, it uses the alternate loop while
     * sound is off.
     */
    private void moveCursor() {
        int n;
        if (itemTypes[selected] == specialType && SoundBase.isMuted()) {
            n = slotFrames[itemTypes[selected]][1];
        } else {
            n = slotFrames[itemTypes[selected]][0];
        }
        cursor.play(n, -1);
    }

    /**
     * Always uses the idle loop, whereas moveCursor uses the alternate loop for the special slot
     * while sound is off.
     */
    public final void resetCursor() {
        this.cursor.play(slotFrames[itemTypes[selected]][0], -1);
    }

    static MessageBox getDialog(MainMenu menu) {
        return menu.dialog;
    }
}
