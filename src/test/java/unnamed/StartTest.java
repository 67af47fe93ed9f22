package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sinovoice.game.CarMidlet;

public class StartTest {

    @BeforeClass
    public static void boot() {
        Emulator.boot();
    }

    /** The phone's screen: paints whatever is current, as the display would. */
    private static Thread screen(final Display display) {
        Thread t = new Thread() {
            public void run() {
                Graphics g = Image.createImage(240, 320).getGraphics();
                while (!isInterrupted()) {
                    Object current = display.getCurrent();
                    if (current instanceof GameCanvas) {
                        ((GameCanvas) current).paint(g);
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        final CarMidlet midlet = new CarMidlet();
        Method startApp = MIDlet.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(midlet);
        final Display display = Display.getDisplay(midlet);
        Thread screen = screen(display);
        try {
            assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof SplashCanvas));
            // the sound question comes after the 2 s logo; -6 answers yes
            Thread.sleep(2500);
            ((SplashCanvas) display.getCurrent()).keyPressed(-6);
            assertTrue(Emulator.waitFor(() -> display.getCurrent() instanceof GameCanvas));
            final GameCanvas canvas = (GameCanvas) display.getCurrent();
            assertTrue(canvas.assetsLoaded);
            // SplashScreen's two images, then the sound question of state 14
            assertTrue(Emulator.waitFor(() -> canvas.state == 14));
            canvas.keyPressed(-6);
            assertEquals(15, canvas.state);
            assertTrue(SoundPlayer2.muted); // muted == true means sound on in this code
            canvas.keyPressed(-5);
            assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy));
            assertTrue(Emulator.waitFor(() -> canvas.creditsScreen == null)); // the intro has ended
        } finally {
            screen.interrupt();
        }
    }
}
