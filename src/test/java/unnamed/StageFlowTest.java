/*
 * Drives one canvas from state 6 through stage choice and story into the race, then checks that
 * the unlock animation advances the unlocked stage. The background loader runs on the test thread
 * before the canvas's own loop thread starts, and after that every step is a key press followed by
 * a wait in `at` for the next state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sinovoice.game.CarMidlet;

public class StageFlowTest {

    @BeforeClass
    public static void boot() {
        Emulator.boot();
    }

    /**
     * Polls until the loop reaches the given state and no event is still running, so a key is
     * never sent mid-transition; the failure message names the awaited state.
     */
    private static void at(final GameCanvas canvas, final int state) throws Exception {
        assertTrue("state " + state, Emulator.waitFor(() -> canvas.state == state && !canvas.eventBusy));
    }

    @Test
    public void playLeadsThroughTheStageMapAndStoryToTheRace() throws Exception {
        final GameCanvas canvas = new GameCanvas(new CarMidlet());
        new BackgroundLoader(canvas).run();
        canvas.playerClass = 3;
        canvas.setScreen(13); // the main menu, whose first item opens state 6
        canvas.changeState(6);
        Thread loop = new Thread(canvas);
        loop.start();
        try {
            at(canvas, 6);
            canvas.keyPressed(-5);
            at(canvas, 2);
            // the choice stays among the unlocked stages 1..3
            for (int key : new int[] {-4, -4, -4, -3, -3, -3}) {
                canvas.keyPressed(key);
            }
            canvas.keyPressed(-5);
            at(canvas, 11); // stage 1 has a story before it
            assertEquals(1, canvas.selectedStage);
            canvas.keyPressed(-5);
            at(canvas, 8);
            assertEquals(1, canvas.unlockedStage);
            assertEquals(canvas.playScreen.startIndex, canvas.playScreen.trackIndex);
            // the unlock animation after stage 2 goes on to stage 3 by itself
            canvas.unlockedStage = 2;
            canvas.changeState(16);
            at(canvas, 16);
            at(canvas, 8);
            assertEquals(3, canvas.unlockedStage);
        } finally {
            // Always runs, even when an assertion fails; it switches to screen 10, then waits at
            // most five seconds for the loop thread to end.
            canvas.setScreen(10);
            loop.join(5000);
        }
    }
}
