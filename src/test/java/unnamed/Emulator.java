package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.sinovoice.game.CarMidlet;

/**
 * Test helper: boots MicroEmulator's headless phone once per test JVM (memory RMS, the system
 * class loader, so tests and the game share classes), so that images, record stores and MIDlets
 * work in tests.
 */
final class Emulator {
    private static boolean booted;
    private static GameCanvas game;

    static synchronized void boot() {
        if (!booted) {
            // With the system class loader, the game's statics are the same ones the tests read
            // and write.
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", Host.class.getName()});
            booted = true;
        }
    }

    /**
     * Starts the game once per test JVM as a user does (the MIDlet, both sound questions answered
     * with -6, a key on the title) and returns its canvas at the main menu. A thread stands in for
     * the phone's screen and paints the current canvas.
     */
    static synchronized GameCanvas game() throws Exception {
        // All tests in the JVM share one game, so each test sees the state the previous one left.
        if (game != null) {
            return game;
        }
        boot();
        final CarMidlet midlet = new CarMidlet();
        // startApp is protected in MIDlet, so it is called by reflection.
        Method startApp = MIDlet.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(midlet);
        final Display display = Display.getDisplay(midlet);
        Thread screen = new Thread() {
            public void run() {
                // Painting into an offscreen image calls paint the way the phone's repaints would.
                Graphics g = Image.createImage(240, 320).getGraphics();
                while (true) {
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
        // A daemon thread, so the endless paint loop does not keep the test JVM alive.
        screen.setDaemon(true);
        screen.start();
        check(waitFor(() -> display.getCurrent() instanceof SplashCanvas), "splash shown");
        Thread.sleep(2500); // the logo, then the sound question
        ((SplashCanvas) display.getCurrent()).keyPressed(-6);
        check(waitFor(() -> display.getCurrent() instanceof GameCanvas), "game canvas shown");
        final GameCanvas canvas = (GameCanvas) display.getCurrent();
        check(waitFor(() -> canvas.state == 14), "sound question (state 14)");
        // This -6 answers state 14 with sound on, which switches straight to state 15.
        canvas.keyPressed(-6);
        check(canvas.state == 15, "title (state 15)");
        check(SoundBase.soundOn, "sound on"); // in this code soundOn == true means sound on
        canvas.keyPressed(-5);
        // The menu counts as reached only after the event lock clears and creditsScreen is
        // dropped. Keys sent earlier would not reach it.
        check(waitFor(() -> canvas.state == 13 && !canvas.eventBusy && canvas.creditsScreen == null), "main menu after its intro");
        game = canvas;
        return canvas;
    }

    private static void check(boolean condition, String what) {
        if (!condition) {
            throw new AssertionError("start did not reach: " + what);
        }
    }

    /** Waits up to ten seconds for the condition; false if it never held. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 200 polls 50 ms apart make up the ten seconds.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The MIDlet that the emulator starts; it does nothing. */
    public static final class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }
}
