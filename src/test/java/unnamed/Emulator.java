package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Test helper: boots MicroEmulator's headless phone once per test JVM (memory RMS, the system
 * class loader, so tests and the game share classes), so that images, record stores and MIDlets
 * work in tests.
 */
final class Emulator {
    private static boolean booted;

    static synchronized void boot() {
        if (!booted) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", Host.class.getName()});
            booted = true;
        }
    }

    /** Waits up to ten seconds for the condition; false if it never held. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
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
