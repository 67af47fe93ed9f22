/*
 * Shows two logo images in turn, each for at least 1500 ms, then switches to screen 14. The timer
 * starts on the first paint, so update waits until one frame has been drawn. The first image also
 * starts the canvas's background load, and the second image stays up until that load sets
 * assetsLoaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {
    private Image splashImage;
    private Image fadeImage;
    private boolean showingFirst;
    private boolean showingSecond;
    private int displayTime = 1500;
    private long startTime;
    private boolean started;
    private boolean firstRun = true;

    public SplashScreen(GameCanvas c) {
        super(c);
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        if (showingFirst) {
            g.drawImage(splashImage, 120, 160, 3);
        } else if (showingSecond) {
            g.drawImage(fadeImage, 120, 160, 3);
        }
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;
        }
    }

    public final void unload() {}

    public final void load() {
        showingFirst = true;
        splashImage = Utils.loadImage("/yy.png");
    }

    public final void handleKey(int key) {}

    public final void update() {
        if (!started) {
            return;
        }
        if (showingFirst) {
            if (firstRun) {
                // This runs only once per instance, because firstRun is never set back to true.
                canvas.startBackgroundLoad();
                firstRun = false;
            }
            // The second image is loaded again on each update in this phase. The switch also needs
            // that image to be non-null, and it drops the first image.
            fadeImage = Utils.loadImage("/zz.png");
            if (System.currentTimeMillis() - startTime > displayTime && fadeImage != null) {
                showingFirst = false;
                showingSecond = true;
                splashImage = null;
                startTime = System.currentTimeMillis();
                return;
            }
        } else if (showingSecond && System.currentTimeMillis() - startTime > displayTime && canvas.assetsLoaded) {
            showingSecond = false;
            fadeImage = null;
            canvas.setScreen(14);
        }
    }
}
