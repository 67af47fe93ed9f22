/*
 * Startup canvas whose own thread runs three phases, driven by static flags. First a logo is shown
 * for two seconds. Then a splash with a sound prompt repeats until key -6 or -7 picks sound on or
 * off. Finally a scripted logo animation steps through animationScript one row per frame. After
 * the logo, the thread starts nextScreen's background load, and it plays a sound on the first
 * animation frame if sound was chosen. Its finally block applies the sound choice, starts the
 * game, makes nextScreen current and drops the images, even when an exception ends the run early.
 * paint reads the same flags and frameIndex to choose what to draw.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas implements Runnable {

    private int screenWidth;
    private int screenHeight;
    private MIDlet midlet;
    private GameCanvas nextScreen;
    /**
     * Static flags and frameIndex are shared by every instance and are never reset here, so a
     * second instance would resume from their current values.
     */
    private static boolean soundEnabled = false;
    private static boolean animating = true;
    private static boolean showingLogo = true;
    private static boolean showingSplash = true;
    private Image logoImage;
    private Image soundAskImage;
    /**
     * Cleared by stopThread; nothing in this class reads it back.
     */
    private volatile Thread animThread;
    /**
     * Zero until the first animation frame ends, which skips the pacing sleep on that frame.
     */
    private long lastFrameTime = 0;
    /**
     * Minimum spacing in ms between animation frames, and the duration of most script rows.
     */
    private static int frameDelay = 40;
    private boolean firstRun = true;
    private Image logo51Image = null;
    private Image logo52Image = null;
    private Image backgroundImage = null;
    private Image[] logoImages;
    private static int frameIndex = 0;
    /**
     * Centre x of the three logo slots, relative to the translated background.
     */
    private int[] slotX = {35, 88, 140};
    /**
     * Vertical offsets added to y 100 when a slot draws a plain logo image.
     */
    private int[] slotOffsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * Codes placed in a slot's offset column when its image index is 5. 18 selects logo51, 15
     * selects logoImages[5], -2 selects logo52, and 0 draws nothing.
     */
    private int[] slotIds;
    // Each row: image index and y offset for each of the three slots, then the frame duration in ms.
    private int[][] animationScript;

    @Override
    public final void hideNotify() {
    }

    @Override
    public final void showNotify() {
    }

    public SplashCanvas(MIDlet midlet, GameCanvas nextScreen) {
        this.slotIds = new int[]{18, 15, -2, 0};
        // The first script row holds for 500 ms, the last for 1000 ms, and the rest for
        // frameDelay.
        this.animationScript = new int[][]{{2, this.slotOffsets[6], 0, this.slotOffsets[6], 1, this.slotOffsets[6], 500}, {2, this.slotOffsets[2], 0, this.slotOffsets[2], 1, this.slotOffsets[2], frameDelay}, {2, this.slotOffsets[1], 0, this.slotOffsets[1], 1, this.slotOffsets[1], frameDelay}, {2, this.slotOffsets[0], 0, this.slotOffsets[0], 1, this.slotOffsets[0], frameDelay, 2}, {-1, this.slotIds[0], -1, this.slotIds[0], -1, this.slotIds[0], frameDelay}, {-1, this.slotIds[0], 5, this.slotIds[0], -1, this.slotIds[0], frameDelay}, {-1, this.slotIds[0], 5, this.slotIds[1], -1, this.slotIds[0], frameDelay}, {-1, this.slotIds[0], 5, this.slotIds[2], -1, this.slotIds[0], frameDelay}, {-1, this.slotIds[0], 5, this.slotIds[3], -1, this.slotIds[0], frameDelay}, {-1, this.slotIds[0], 5, this.slotIds[0], -1, this.slotIds[0], frameDelay}, {-1, this.slotIds[0], 5, this.slotIds[1], 5, this.slotIds[0], frameDelay, 1}, {-1, this.slotIds[0], 5, this.slotIds[2], 5, this.slotIds[1], frameDelay}, {5, this.slotIds[0], 5, this.slotIds[3], 5, this.slotIds[2], frameDelay}, {5, this.slotIds[1], 5, this.slotIds[0], 5, this.slotIds[3], frameDelay}, {5, this.slotIds[2], 5, this.slotIds[1], 5, this.slotIds[0], frameDelay}, {5, this.slotIds[3], 5, this.slotIds[2], 5, this.slotIds[1], frameDelay}, {5, this.slotIds[0], 5, this.slotIds[3], 5, this.slotIds[2], frameDelay}, {5, this.slotIds[1], 5, this.slotIds[0], 5, this.slotIds[3], frameDelay}, {5, this.slotIds[2], 2, this.slotOffsets[0], 5, this.slotIds[0], frameDelay}, {5, this.slotIds[3], 2, this.slotOffsets[1], 5, this.slotIds[1], frameDelay}, {5, this.slotIds[0], 2, this.slotOffsets[2], 5, this.slotIds[2], frameDelay}, {5, this.slotIds[1], 2, this.slotOffsets[3], 5, this.slotIds[3], frameDelay}, {5, this.slotIds[2], 2, this.slotOffsets[4], 5, this.slotIds[0], frameDelay}, {5, this.slotIds[3], 2, this.slotOffsets[5], 5, this.slotIds[1], frameDelay}, {3, this.slotOffsets[0], 2, this.slotOffsets[6], 5, this.slotIds[2], frameDelay}, {3, this.slotOffsets[1], 2, this.slotOffsets[6], 5, this.slotIds[3], frameDelay}, {3, this.slotOffsets[2], 2, this.slotOffsets[6], 5, this.slotIds[0], frameDelay}, {3, this.slotOffsets[3], 2, this.slotOffsets[6], 5, this.slotIds[1], frameDelay}, {3, this.slotOffsets[4], 2, this.slotOffsets[6], 5, this.slotIds[2], frameDelay}, {3, this.slotOffsets[5], 2, this.slotOffsets[6], 5, this.slotIds[3], frameDelay}, {4, this.slotOffsets[0], 2, this.slotOffsets[6], 3, this.slotOffsets[6], frameDelay}, {4, this.slotOffsets[1], 2, this.slotOffsets[6], 3, this.slotOffsets[6], frameDelay}, {4, this.slotOffsets[2], 2, this.slotOffsets[6], 3, this.slotOffsets[6], frameDelay}, {4, this.slotOffsets[6], 2, this.slotOffsets[6], 3, this.slotOffsets[6], 1000}};
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.nextScreen = nextScreen;
        // The canvas uses a fixed 240x320 layout instead of the reported size.
        this.screenWidth = 240;
        this.screenHeight = 320;
        // Images are loaded and the canvas made current before the thread starts, so the first
        // repaint has something to draw.
        this.loadImages();
        Display.getDisplay(this.midlet).setCurrent(this);
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    @Override
    public final void keyPressed(int keyCode) {
        // Keys only matter during the splash phase. Both choices end the splash loop in run and
        // leave animating true so the animation follows.
        if (showingSplash) {
            if (keyCode == -6) {
                soundEnabled = true;
                animating = true;
                showingSplash = false;
                return;
            }
            if (keyCode == -7) {
                soundEnabled = false;
                animating = true;
                showingSplash = false;
            }
        }
    }

    @Override
    protected final void pointerPressed(int x, int y) {
    }

    @Override
    public final void keyReleased(int n) {
    }

    @Override
    public final void paint(Graphics g) {
        // Each paint clears to black first; the phase flags then pick the content.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (showingLogo) {
            g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        if (showingSplash) {
            g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.soundAskImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        // Once frameIndex passes the last row, paint falls through to a plain black frame.
        if (animating && frameIndex < this.animationScript.length) {
            SplashCanvas s = this;
            Graphics g2 = g;
            g2.setClip(0, 0, g2.getClipWidth(), g2.getClipHeight());
            // The translation makes script coordinates relative to the background image's top-left
            // corner.
            g2.translate(32, 56);
            g2.drawImage(s.backgroundImage, 0, 0, 0);
            int n3 = 0;
            while (n3 < 3) {
                // Column n3 * 2 is the slot's image index and column n3 * 2 + 1 its y offset or
                // slot code. An index of -1 leaves the slot empty.
                if (s.animationScript[SplashCanvas.frameIndex][n3 << 1] != -1) {
                    int n4 = s.slotX[n3];
                    // Images 3 and 4 snap to the left and right slot x, whichever slot lists them.
                    if (s.animationScript[SplashCanvas.frameIndex][n3 << 1] == 3) {
                        n4 = s.slotX[0];
                    } else if (s.animationScript[SplashCanvas.frameIndex][n3 << 1] == 4) {
                        n4 = s.slotX[2];
                    }
                    // Image 5 treats the second column as a code. In row {-1, 18, 5, 15, -1, 18,
                    // ...}, slots 0 and 2 are empty and the middle slot draws logoImages[5]
                    // centred at (88, 100).
                    if (s.animationScript[SplashCanvas.frameIndex][n3 << 1] == 5) {
                        int[] xOffsets = {0, -1, -1};
                        if (s.animationScript[SplashCanvas.frameIndex][(n3 << 1) + 1] == s.slotIds[0]) {
                            // Anchor 17 places the image top-centred at y 73 (logo52 at y 72);
                            // slots 1 and 2 shift it 1 px left.
                            g2.drawImage(s.logo51Image, n4 + xOffsets[n3], 73, 17);
                        } else if (s.animationScript[SplashCanvas.frameIndex][(n3 << 1) + 1] == s.slotIds[1]) {
                            g2.drawImage(s.logoImages[s.animationScript[SplashCanvas.frameIndex][n3 << 1]], n4, 100, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (s.animationScript[SplashCanvas.frameIndex][(n3 << 1) + 1] == s.slotIds[2]) {
                            g2.drawImage(s.logo52Image, n4 + xOffsets[n3], 72, 17);
                        }
                    } else {
                        // A plain image is centred at the offset plus 100, so offset 16 puts it at
                        // y 116.
                        g2.drawImage(s.logoImages[s.animationScript[SplashCanvas.frameIndex][n3 << 1]], n4, s.animationScript[SplashCanvas.frameIndex][(n3 << 1) + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                ++n3;
            }
            g2.translate(-32, -56);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Only drops the reference; it does not interrupt or join the thread.
     */
    private synchronized void stopThread() {
        if (this.animThread != null) {
            this.animThread = null;
        }
    }

    public final void run() {
        SplashCanvas s = this;
        try {
            // repaint followed by serviceRepaints forces the logo onto the screen before the
            // two-second sleep.
            if (showingLogo) {
                s.repaint();
                s.serviceRepaints();
                Thread.sleep(2000L);
                showingLogo = false;
            }
            if (s.firstRun) {
                // firstRun limits the background load to one call per instance.
                s.nextScreen.startBackgroundLoad();
                s.firstRun = false;
            }
            // Polls every 200 ms until keyPressed clears showingSplash.
            while (showingSplash) {
                s.repaint();
                s.serviceRepaints();
                Thread.sleep(200L);
            }
            while (animating) {
                // The sound starts only on frame 0 and only if sound was chosen.
                if (frameIndex == 0 && soundEnabled) {
                    s.nextScreen.gameSound.playAsync("/logo/sound1.mp3", 100, "audio/mpeg");
                }
                s.repaint();
                s.serviceRepaints();
                // Column 6 holds the row's duration; the frame is painted, then held for that long
                // before advancing.
                Thread.sleep(s.animationScript[frameIndex][6]);
                ++frameIndex;
                long elapsed;
                // Pads so at least frameDelay ms pass between frame ends; skipped while
                // lastFrameTime is still 0.
                if (s.lastFrameTime != 0 && frameDelay > (elapsed = System.currentTimeMillis() - s.lastFrameTime)) {
                    Thread.sleep(frameDelay - elapsed);
                }
                s.lastFrameTime = System.currentTimeMillis();
                // After the last row the loop stops with frameIndex equal to the script length.
                if (frameIndex >= s.animationScript.length) {
                    animating = false;
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, ends the sequence; finally still
            // hands control to the game.
            e.printStackTrace();
        } finally {
            s.stopThread();
            // Sound stays off unless key -6 was pressed during the splash.
            if (soundEnabled) {
                SoundBase.setSoundOn(true);
            } else {
                SoundBase.setSoundOn(false);
            }
            s.nextScreen.startGame();
            // The game canvas becomes current before the splash images are dropped.
            Display.getDisplay(s.midlet).setCurrent(s.nextScreen);
            s.releaseImages();
        }
    }

    /**
     * Six numbered logo images are built from one path pattern. A failure is printed and leaves
     * that image and every later one null.
     */
    private void loadImages() {
        try {
            this.soundAskImage = Image.createImage("/logo/soundAsk.png");
            this.logoImage = Image.createImage("/logo/gameLogo.png");
            this.backgroundImage = Image.createImage("/logo/bg.png");
            this.logoImages = new Image[6];
            for (int n = 0; n < 6; ++n) {
                this.logoImages[n] = Image.createImage(new StringBuffer().append("/logo/logo").append(n).append(".png").toString());
            }
            this.logo51Image = Image.createImage("/logo/logo51.png");
            this.logo52Image = Image.createImage("/logo/logo52.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every image reference after the hand-off so this canvas holds no images.
     */
    private void releaseImages() {
        this.logoImage = null;
        this.soundAskImage = null;
        this.backgroundImage = null;
        this.logoImages = null;
        this.logo51Image = null;
        this.logo52Image = null;
    }
}
