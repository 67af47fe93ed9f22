/*
 * Boots the game through Emulator.game and checks that it ends in state 13 with its assets loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAndReachesTheMainMenu() throws Exception {
        GameCanvas canvas = Emulator.game();
        assertEquals(13, canvas.state);
        assertTrue(canvas.assetsLoaded);
    }
}
