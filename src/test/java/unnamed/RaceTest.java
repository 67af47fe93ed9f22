/*
 * Drives the race screen frame by frame on its own GameCanvas, whose screens are built by running
 * BackgroundLoader on the test thread. enter loads a stage the way StageLoader does, and run
 * stands in for the game loop: each frame it checks a stop condition, optionally presses a
 * steering key, raises frameCount, then calls update and paint. Tests clear or replace CarSystem's
 * parts to place single hazards at known track points. They then check the driver's animation ids,
 * the race flags, the coins, the saved progress and the mode the end panels lead to. The canvas
 * and race screen are shared by all tests in the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sinovoice.game.CarMidlet;

public class RaceTest {
    private static GameCanvas canvas;
    private static RaceScreen race;

    @BeforeClass
    public static void boot() {
        // The headless emulator must be up before images and record stores are used.
        Emulator.boot();
        canvas = new GameCanvas(new CarMidlet());
        // run() is called directly, not started, so playScreen exists before any test runs.
        new BackgroundLoader(canvas).run();
        race = canvas.playScreen;
    }

    private static Graphics screen() {
        return Image.createImage(240, 320).getGraphics();
    }

    /** Loads stage s the way StageLoader does. */
    private static void enter(int s) {
        RaceScreen.coins = 500; // as GameCanvas.enterStage sets it
        // Clearing the flag first lets the assertion show that this onEnter set it.
        canvas.stageLoaded = false;
        // The unlocked stage is set to s too, so every stage from 1 to 21 can be loaded in turn.
        canvas.unlockedStage = canvas.selectedStage = s;
        // Mode 8 is the race screen.
        canvas.mode = 8;
        race.onEnter();
        assertTrue("stage " + s + " loaded", canvas.stageLoaded);
    }

    /** Runs frames (holding steer while not 0), painting each, until done or the limit. */
    private static int run(int frames, int steer, java.util.concurrent.Callable<Boolean> done) throws Exception {
        Graphics g = screen();
        for (int i = 0; i < frames; i++) {
            // The result is the number of frames run before done first held; 0 if it held at once,
            // -1 if it never did within frames. For example, a condition that becomes true after
            // the third update returns 3.
            if (done.call()) {
                return i;
            }
            // The steering key is pressed again on each frame, so it acts as if held.
            if (steer != 0) {
                race.handleKey(steer);
            }
            canvas.frameCount++;
            race.update();
            race.paint(g);
        }
        return -1;
    }

    @Test
    public void everyStageIsBuiltAndDrivenToItsFinish() throws Exception {
        for (int s = 1; s <= 21; s++) {
            enter(s);
            // The start must lie before the last point before the finish, which the drive below
            // must reach.
            assertTrue("stage " + s, race.startIndex >= 0 && race.startIndex < race.finishIndex - 1);
            assertEquals(race.startIndex, race.trackIndex);
            // The finish lies to the right of the start, so holding -4 drives towards it.
            assertTrue(race.trackPoints[race.startIndex][0] < race.trackPoints[race.finishIndex - 1][0]);
            // With no parts and hint A off, nothing stops the car before the finish.
            CarSystem.getInstance(canvas).parts = new ActorPart[0];
            race.tutorialHintA = false;
            // frames > 0 also shows the car did not begin at the finish.
            int frames = run(600, -4, () -> race.trackIndex == race.finishIndex - 1);
            assertTrue("stage " + s + " reached its finish", frames > 0);
            // Each stage is left before the next is entered.
            race.onExit();
        }
    }

    /** A part standing on track point p, built as onEnter builds the stage's parts. */
    private static ActorPart standing(int p) {
        CarSystem cars = CarSystem.getInstance(canvas);
        // Type 8 at track point p; every other argument is zero.
        ActorPart part = new ActorPart(cars, canvas, (short) 8, (short) 0, (short) 0, (short) p, (short) 0, (short) 0, (short) 0);
        // The new part replaces all others, so it is the only hazard.
        cars.parts = new ActorPart[] {part};
        return part;
    }

    @Test
    public void hazardsMakeTheDriverSwingKnockOutOrCostAttemptsUntilGameOver() throws Exception {
        enter(2);
        CarSystem cars = CarSystem.getInstance(canvas);
        cars.parts = new ActorPart[0];
        // The hazards are placed only after the car has started moving.
        assertTrue(run(200, 0, () -> !race.isPlayerStopped()) >= 0);
        // near (20 points = 40 px ahead): the driver swings
        ActorPart near = standing(race.trackIndex + 20);
        cars.update();
        assertTrue(race.attacking);
        // Animations 15 to 20 are the swing.
        assertTrue(race.driverSprite.animId >= 15 && race.driverSprite.animId <= 20);
        assertFalse(near.hidden);
        // hit while swinging: knocked out, no attempt lost
        near.pointIndex = race.trackIndex;
        cars.update();
        assertTrue(near.hidden);
        assertTrue(race.isPlayerDriving());
        // three hits without a swing: three attempts, then the fail animation and the panel
        race.earnedScore = 0;
        int[] crashAnims = {2, 4, 6};
        for (int k = 0; k < 3; k++) {
            // Without a swing each hit costs an attempt; crash animations 2, 4 and 6 mark the
            // first, second and third.
            race.attacking = false;
            ActorPart hit = standing(race.trackIndex);
            cars.update();
            assertTrue(hit.hidden);
            assertEquals(crashAnims[k], race.driverSprite.animId);
            assertFalse(race.isPlayerDriving());
            // The loop waits for driving to resume or for animation 25, the fail animation after
            // the third hit.
            assertTrue(run(200, 0, () -> race.isPlayerDriving() || race.driverSprite.animId == 25) >= 0);
        }
        int before = race.trackIndex;
        // After the third crash steering no longer moves the car.
        race.handleKey(-4);
        assertTrue(run(200, 0, () -> race.inMenu) >= 0);
        assertEquals(before, race.trackIndex);
        // the game-over panel: once it has settled, retry costs 100 coins and reloads the stage
        run(40, 0, () -> false);
        RaceScreen.coins = 500;
        canvas.setScreen(8);
        race.handleKey(-5);
        // 500 coins minus the 100 retry cost leaves 400.
        assertEquals(400, RaceScreen.coins);
        assertEquals(8, canvas.mode);
        assertTrue(Emulator.waitFor(() -> canvas.stageLoaded));
        assertFalse(race.inMenu);
        assertTrue(race.isPlayerDriving());
    }

    /**
     * Adds column 7 of every item row; the tests read the sum as the number of items shown.
     */
    private static int shown(int[][] items) {
        int n = 0;
        for (int k = 0; k < items.length; k++) {
            n += items[k][7];
        }
        return n;
    }

    @Test
    public void shotItemsAndDroppedObstaclesCannotBeFoughtOffAndCostAnAttempt() throws Exception {
        enter(11); // a stage with type 9 and type 5 parts, so the item and obstacle tables exist
        final CarSystem cars = CarSystem.getInstance(canvas);
        cars.parts = new ActorPart[0];
        assertTrue(run(200, 0, () -> !race.isPlayerStopped()) >= 0);
        int x = race.trackPoints[race.trackIndex][0], y = race.trackPoints[race.trackIndex][1];
        // A type 9 part 100 px right of and 10 px below the car's point.
        cars.parts = new ActorPart[] {new ActorPart(cars, canvas, (short) 9, (short) (x + 100), (short) (y + 10), (short) 0, (short) 0, (short) 0, (short) 0)};
        // Twenty-nine updates show no item; the thirtieth shows the first shot.
        for (int i = 1; i < 30; i++) {
            cars.update();
        }
        assertEquals(0, shown(cars.items));
        cars.update();
        assertEquals(1, shown(cars.items));
        // The shot reaches the car and disappears within 40 frames.
        assertTrue(run(40, 0, () -> shown(cars.items) == 0) >= 0);
        assertFalse(race.attacking); // no swing at a shot
        assertEquals(2, race.driverSprite.animId); // the first crash
        // a dropper 60 px above the car: its obstacle falls onto it
        enter(11);
        cars.parts = new ActorPart[0];
        assertTrue(run(200, 0, () -> !race.isPlayerStopped() && race.isPlayerDriving()) >= 0);
        // A type 5 part at the car's x, 60 px above it.
        cars.parts = new ActorPart[] {new ActorPart(cars, canvas, (short) 5, (short) x, (short) (y - 60), (short) 0, (short) 0, (short) 0, (short) 0)};
        assertTrue(run(80, 0, () -> !race.isPlayerDriving()) >= 0);
        assertFalse(race.attacking);
        assertEquals(2, race.driverSprite.animId);
        race.onExit();
    }

    /**
     * Drives stage s from its start to the last point before the finish with no parts, holding -4.
     */
    private static void driveToFinish(int s) throws Exception {
        enter(s);
        CarSystem.getInstance(canvas).parts = new ActorPart[0];
        assertTrue(run(600, -4, () -> race.trackIndex == race.finishIndex - 1) > 0);
    }

    @Test
    public void finishingShowsTheResultPanelSavesProgressAndLeadsOn() throws Exception {
        // Finishing stage 5 with class 5 raises it to 6.
        canvas.playerClass = 5;
        driveToFinish(5);
        assertTrue(run(100, 0, () -> race.inMenu) >= 0);
        assertEquals(6, canvas.playerClass);
        // A new canvas loading the saved record sees the raised class.
        GameCanvas restarted = new GameCanvas(null); // progress survives a restart
        GameCanvas.loadProgress(restarted);
        assertEquals(6, restarted.playerClass);
        // The private flag is set once all four rows of the result panel are shown.
        final java.lang.reflect.Field revealed = RaceScreen.class.getDeclaredField("gameOverShown");
        revealed.setAccessible(true);
        assertTrue(run(100, 0, () -> revealed.getBoolean(race)) >= 0); // the four rows are revealed
        // The screen is set to 8 so the key reaches the race screen's panel.
        canvas.setScreen(8);
        race.earnedScore = 0;
        race.handleKey(-5);
        assertEquals(17, canvas.mode); // stage 5 has a story after it
        // The result panel adds to earnedScore when it is closed.
        assertTrue(race.earnedScore > 0);
        // no story after stage 6: the unlock animation; replaying stage 2 keeps the progress
        driveToFinish(6);
        run(200, 0, () -> false);
        race.handleKey(-5);
        assertEquals(16, canvas.mode);
        // Replaying a lower stage leaves the class at 7, reached after stage 6.
        driveToFinish(2);
        assertEquals(7, canvas.playerClass);
        // the last stage: game passed with fireworks, a key opens the panel with the new record
        driveToFinish(21);
        assertTrue(run(100, 0, () -> race.driverSprite.animDone) >= 0);
        // A score of 99999 makes a new record, stored in heros[0][3] above that value.
        race.earnedScore = 99999;
        race.handleKey(-5);
        assertTrue(race.inMenu);
        assertTrue(canvas.heros[0][3] > 99999);
        run(100, 0, () -> false);
        race.handleKey(-5);
        assertEquals(17, canvas.mode);
        // The story screen is painted once and the busy flag cleared so the key is taken; it leads
        // to the main menu, mode 13.
        canvas.setScreen(17);
        canvas.paintScreen(screen());
        canvas.eventBusy = false;
        canvas.keyPressed(-5);
        assertEquals(13, canvas.mode);
    }

    @Test
    public void stageOneShowsItsTwoHintsAndItsDoneMessage() throws Exception {
        enter(1);
        canvas.setScreen(8);
        assertTrue(run(200, 0, () -> race.menuOpen) >= 0);
        assertTrue(race.tutorialHintA);
        run(10, 0, () -> false);
        // Hint A ignores left and stays open.
        race.handleKey(-3); // hint A takes only right
        assertTrue(race.menuOpen);
        // Three frames of right move the car on; releasing the key lets the car roll back to the
        // start.
        run(3, -4, () -> false);
        assertTrue(race.trackIndex > race.startIndex);
        canvas.keyReleased(-4);
        assertTrue(run(200, 0, () -> !race.menuOpen) >= 0);
        assertTrue(run(200, 0, () -> race.menuOpen) >= 0); // rolled back to the start: hint B
        assertTrue(race.tutorialHintB && race.trackIndex == race.startIndex);
        run(10, 0, () -> false);
        // Hint B ignores right; left, pressed and released, moves on to the last hint.
        race.handleKey(-4);
        assertTrue(race.menuOpen);
        race.handleKey(-3);
        canvas.keyReleased(-3);
        run(20, 0, () -> false);
        assertTrue(race.menuOpen); // the last hint, which every key closes
        assertFalse(race.tutorialHintA || race.tutorialHintB);
        // Fire closes the last hint, and holding right then drives to the finish and its done
        // message.
        race.handleKey(-5);
        assertTrue(run(50, 0, () -> !race.menuOpen) >= 0);
        assertTrue(run(600, -4, () -> race.menuOpen) >= 0); // the done message at the finish
        assertEquals(race.finishIndex - 1, race.trackIndex);
        closeDoneMessageWithTheKeyItNames();
    }

    /** Message 9 at stage 1's finish: its key closes it and the unlock map follows. */
    private static void closeDoneMessageWithTheKeyItNames() throws Exception {
        run(10, 0, () -> false);
        race.handleKey(TextData.dialogueLines[9].substring(1).replaceAll("\\D", "").charAt(0));
        assertTrue(run(20, 0, () -> canvas.mode == 16) >= 0);
    }

    @Test
    public void stageOneDoneMessageClosesWithItsKeyWhenHintAWasNeverFollowedByHintB() throws Exception {
        enter(1);
        canvas.setScreen(8);
        assertTrue(run(200, 0, () -> race.menuOpen) >= 0); // hint A
        run(10, 0, () -> false);
        // Driving to the finish without ever seeing hint B still sets tutorialHintB, and the done
        // message closes the same way.
        assertTrue(run(600, -4, () -> race.menuOpen && race.trackIndex == race.finishIndex - 1) >= 0);
        assertTrue(race.tutorialHintB);
        closeDoneMessageWithTheKeyItNames();
    }

    @Test
    public void rightSoftKeyRestartsAndLeftSoftKeyPausesAndResumes() throws Exception {
        enter(3);
        canvas.setScreen(8);
        run(200, 0, () -> !race.isPlayerStopped());
        RaceScreen.coins = 500;
        // The right soft key restarts at once, taking 100 coins from 500.
        race.handleKey(-7);
        assertEquals(400, RaceScreen.coins);
        assertEquals(8, canvas.mode);
        assertTrue(Emulator.waitFor(() -> canvas.stageLoaded));
        run(200, 0, () -> !race.isPlayerStopped());
        run(5, -4, () -> false);
        int at = race.trackIndex;
        // The left soft key pauses into mode 5 and releases the current map.
        race.handleKey(-6);
        assertEquals(5, canvas.mode);
        assertNull(Navigator.getInstance().currentMap);
        // Choosing item 0 of the reloaded pause menu and returning to state 8 brings the map back
        // with the car where it was.
        canvas.gameMenu.load();
        canvas.setScreen(5);
        canvas.gameMenu.selectedItem = 0;
        canvas.changeState(8);
        assertTrue(Navigator.getInstance().currentMap != null);
        assertEquals(at, race.trackIndex);
        // A frame is painted after the resume with the reloaded map.
        race.paint(screen());
    }
}
