package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the start path and the menus rest on: the screens' life cycle and the loaders. */
public class ScreenRulesTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void setUp() {
        Emulator.boot();
        canvas = new GameCanvas(null); // no game loop runs on this canvas
        GameCanvas.initBuffers(canvas);
        GameCanvas.createScreens(canvas);
        GameCanvas.loadImages(canvas);
        GameCanvas.loadProgress(canvas);
        GameCanvas.initMapScreen(canvas);
    }

    @Test
    public void lifeCycleReachesEachScreensOwnMethods() {
        GameScreen pause = canvas.gameMenu;
        canvas.gameMenu.selectedItem = 5;
        pause.load(); // PauseMenu.loadImages
        // load resets the selection to the first item.
        assertEquals(0, canvas.gameMenu.selectedItem);
        pause.handleKey(-1); // PauseMenu.handleKey: up from the first item wraps
        // Wrapping up from item 0 lands on 6, so the menu has seven items.
        assertEquals(6, canvas.gameMenu.selectedItem);

        GameScreen question = new SoundQuestionScreen(canvas);
        question.handleKey(-7); // SoundQuestionScreen.handleKey: sound off, on to the title
        assertFalse(SoundBase.soundOn);
        assertEquals(15, canvas.state);
    }

    @Test
    public void spriteDataDrawsFramesAndPlaysAnimations() {
        short[][][] ui = ResourceLoader.loadSpriteData("/screen1.dat");
        assertEquals(3, ui.length);
        assertEquals(118, ui[1].length);

        short[][][] menu = ResourceLoader.loadSpriteData("/mainmenu.dat");
        AnimSprite cursor = new AnimSprite(canvas, Utils.loadImage("/mainmenu.png"), menu[0][0], menu[1], menu[2]);
        int length = menu[2][1].length;
        // Plays animation 1 twice. expired marks the end of each pass, and animDone marks the end
        // of the last loop.
        cursor.play(1, 2);
        for (int i = 1; i < length; i++) {
            cursor.update();
        }
        assertFalse(cursor.expired);
        cursor.update();
        assertTrue(cursor.expired); // one pass is over
        assertFalse(cursor.animDone);
        for (int i = 0; i < length; i++) {
            cursor.update();
        }
        assertTrue(cursor.animDone); // both loops are over
        // With -1 the animation never finishes on its own; reset ends it and clears animId to -1.
        cursor.play(1, -1);
        for (int i = 0; i < 3 * length; i++) {
            cursor.update();
        }
        assertTrue(cursor.expired);
        assertFalse(cursor.animDone); // -1 loops for ever
        cursor.reset();
        assertTrue(cursor.animDone);
        assertEquals(-1, cursor.animId);
    }
}
