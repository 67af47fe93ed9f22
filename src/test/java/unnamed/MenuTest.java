/*
 * Drives the shared emulated game from Emulator.game() through its main menu, its pause menu and a
 * hide and show, pressing keys on the canvas. It reads private fields by reflection to see the
 * cursor, the busy flags and the active screen. Each test first waits for state 13 with no event
 * running, and each ends back at the main menu for the next test. Steps that would end the MIDlet,
 * such as accepting the more-games link or the final exit confirmation, are repeated on an idle
 * canvas from idleCanvas instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's items, help and about, exit and the pause on hide, driven with the keys. */
public class MenuTest {
    /**
     * Emulator.game() caches its canvas, so this is the same running game every test class drives.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.game();
    }

    /**
     * With a null owner it reads a static field, which is how gamePaused is read.
     */
    private static Object field(Object owner, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static MainMenu mainMenu() throws Exception {
        return (MainMenu) field(canvas, GameCanvas.class, "mainMenu");
    }

    /** Moves the main menu's cursor down to item and presses fire. */
    private static void choose(int item) throws Exception {
        // Keys are sent only once the menu is at rest: state 13, no canvas event running and the
        // menu's own busy flag clear.
        assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy && !(Boolean) field(mainMenu(), MainMenu.class, "busy")));
        // Only down is pressed, so the loop ends only when down presses bring the cursor onto
        // item.
        while ((Integer) field(mainMenu(), MainMenu.class, "selected") != item) {
            canvas.keyPressed(-2);
        }
        canvas.keyPressed(-5);
    }

    /** A standalone canvas with its screens, whose game loop does not run. */
    private static GameCanvas idleCanvas() {
        // It has no MIDlet, so a quit (state 10) changes only this canvas and leaves the shared
        // game running.
        GameCanvas c = new GameCanvas(null);
        GameCanvas.initBuffers(c);
        GameCanvas.createScreens(c);
        return c;
    }

    @Test
    public void soundItemTurnsTheMusicOnAndOff() throws Exception {
        // The starting sound state is recorded so the test holds either way; two presses of fire
        // on item 3 toggle it off and back.
        boolean on = SoundBase.soundOn;
        choose(3);
        assertEquals(!on, SoundBase.soundOn);
        assertEquals(!on, canvas.bgm.player != null);
        // The cursor stays on item 3, so fire toggles the sound again.
        canvas.keyPressed(-5);
        assertEquals(on, SoundBase.soundOn);
        assertEquals(on, canvas.bgm.player != null);
        // up from the first item wraps to the last
        while ((Integer) field(mainMenu(), MainMenu.class, "selected") != 0) {
            canvas.keyPressed(-1);
        }
        // Up from item 0 lands on 6, the last of the seven items.
        canvas.keyPressed(-1);
        assertEquals(6, field(mainMenu(), MainMenu.class, "selected"));
    }

    @Test
    public void helpAndAboutScrollAndReturn() throws Exception {
        choose(4);
        assertTrue(Emulator.waitFor(() -> canvas.state == 3 && !canvas.eventBusy));
        // The help page is read from shopScreen's private menu field, declared on MenuScreen.
        ScrollText help = (ScrollText) field(canvas.shopScreen, MenuScreen.class, "menu");
        assertFalse(help.canScrollUp());
        assertTrue(help.canScrollDown());
        // Down scrolls the text, after which up is possible.
        canvas.keyPressed(-2);
        assertTrue(help.canScrollUp());
        // The right soft key returns from help to the main menu.
        canvas.keyPressed(-7);
        assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy));

        choose(5);
        assertTrue(Emulator.waitFor(() -> canvas.state == 4 && !canvas.eventBusy));
        ScrollText about = (ScrollText) field(canvas.shopScreen, MenuScreen.class, "menu");
        assertFalse(about.canScrollUp() || about.canScrollDown()); // a short text shows no arrows
        canvas.keyPressed(-7);
        assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy));
    }

    @Test
    public void moreGamesAsksThenHandsTheLinkOverAndQuits() throws Exception {
        choose(2);
        MessageBox dialog = MainMenu.getDialog(mainMenu());
        assertTrue(dialog.visible);
        // The dialog closes only on the soft keys.
        canvas.keyPressed(-2); // any other key leaves it open
        assertTrue(dialog.visible);
        canvas.keyPressed(-7);
        assertFalse(dialog.visible);
        // Declining leaves the game on the main menu.
        assertEquals(13, canvas.state);

        GameCanvas idle = idleCanvas();
        MainMenu menu = new MainMenu(idle);
        menu.load();
        // The left soft key on the link dialog accepts, which sets the idle canvas to state 10.
        new UrlDialogListener(menu).handleKey(-6);
        assertEquals(10, idle.state); // the loop ends and the MIDlet quits
    }

    @Test
    public void exitSavesAndAsksTwice() throws Exception {
        // The class is set to 4 so the saved record can be checked; exit saves progress before its
        // first page, and int 1 of the 45 decoded ints holds it.
        canvas.playerClass = 4;
        choose(6);
        assertTrue(Emulator.waitFor(() -> field(canvas, GameCanvas.class, "activeScreen") instanceof ConfirmScreen));
        assertEquals(4, ResourceLoader.decodeInts(ResourceLoader.readRecord(GameData.recordId), 45)[1]);
        canvas.keyPressed(-7); // first page: back to the main menu
        assertSame(mainMenu(), field(canvas, GameCanvas.class, "activeScreen"));
        assertEquals(13, canvas.state);

        GameCanvas idle = idleCanvas();
        ConfirmScreen confirm = new ConfirmScreen(idle);
        // The left soft key leaves a fresh confirm screen at state 0; only the right soft key then
        // quits.
        confirm.handleKey(-6);
        assertEquals(0, idle.state); // the second page asks first
        confirm.handleKey(-7);
        assertEquals(10, idle.state);
    }

    @Test
    public void hidingPausesUntilTheRightSoftKey() throws Exception {
        assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy));
        // The flag covers one hideNotify only and is cleared by it.
        GameData.skipHideNotify = true;
        canvas.hideNotify(); // a Form is shown: no pause, once
        assertFalse((Boolean) field(null, GameCanvas.class, "gamePaused"));
        assertFalse(GameData.skipHideNotify);

        // A hide without the flag pauses the game and stops the music.
        canvas.hideNotify();
        assertTrue((Boolean) field(null, GameCanvas.class, "gamePaused"));
        assertNull(canvas.bgm.player);
        Object before = field(mainMenu(), MainMenu.class, "selected");
        // While paused, down and the left soft key leave the menu cursor where it was.
        canvas.keyPressed(-2);
        canvas.keyPressed(-6);
        assertEquals(before, field(mainMenu(), MainMenu.class, "selected"));
        canvas.keyPressed(-7);
        assertFalse((Boolean) field(null, GameCanvas.class, "gamePaused"));
        // showNotify restarts the music only when sound is on.
        canvas.showNotify();
        assertEquals(SoundBase.soundOn, canvas.bgm.player != null);
    }

    @Test
    public void pauseMenuRestartsOpensHelpAndLeavesToTheMainMenu() throws Exception {
        CarSystem.create(canvas); // other tests' canvases took the race singleton: give it back
        // The cars are loaded again for the restored singleton before a stage is entered.
        canvas.playScreen.loadCars();
        assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy));
        canvas.selectedStage = 2; // a stage without a story before it
        canvas.enterStage();
        final RaceScreen race = canvas.playScreen;
        // The pause key is pressed only once the race runs (state 8) and the driver's start
        // animation is done.
        assertTrue(Emulator.waitFor(() -> canvas.state == 8 && !canvas.eventBusy && race.driverSprite.animDone));
        canvas.keyPressed(-6);
        assertTrue(Emulator.waitFor(() -> canvas.state == 5 && !canvas.eventBusy));

        // 50 coins minus the 100 restart cost gives -50, which is floored to 0.
        RaceScreen.coins = 50;
        canvas.keyPressed(-2);
        canvas.keyPressed(-5); // restart costs 100 coins, floor 0, and reloads the stage
        assertEquals(0, RaceScreen.coins);
        assertTrue(Emulator.waitFor(() -> canvas.state == 8 && !canvas.eventBusy && race.driverSprite.animDone));
        assertEquals(race.startIndex, race.trackIndex);

        canvas.keyPressed(-6);
        assertTrue(Emulator.waitFor(() -> canvas.state == 5 && !canvas.eventBusy));
        boolean sound = SoundBase.soundOn;
        // Two more downs reach the sound item.
        canvas.keyPressed(-2);
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        assertEquals(!sound, SoundBase.soundOn);
        // Two more downs reach help.
        canvas.keyPressed(-2);
        canvas.keyPressed(-2);
        canvas.keyPressed(-5); // help, which returns to the pause menu
        assertTrue(Emulator.waitFor(() -> canvas.state == 3 && !canvas.eventBusy));
        canvas.keyPressed(-7);
        assertTrue(Emulator.waitFor(() -> canvas.state == 5 && !canvas.eventBusy));

        // Item 6 is set directly; fire on it opens the leave dialog, the right soft key closes it
        // and the left soft key accepts.
        canvas.gameMenu.selectedItem = 6;
        canvas.keyPressed(-5);
        assertTrue(canvas.gameMenu.popupDialog.visible);
        canvas.keyPressed(-7);
        assertFalse(canvas.gameMenu.popupDialog.visible);
        assertEquals(5, canvas.state);
        canvas.keyPressed(-5);
        canvas.keyPressed(-6);
        assertTrue(Emulator.waitFor(() -> canvas.state == 13 && !canvas.eventBusy));
        assertNull(CarSystem.getInstance(canvas).parts); // the race was left
    }
}
