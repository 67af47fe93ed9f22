package unnamed;

/** Loads the selected stage off the game loop: the race screen's onEnter sets the loaded flag. */
final class StageLoader extends Thread {
    private final GameCanvas canvas;

    StageLoader(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // onEnter runs on this thread, so the game loop keeps going while the stage loads.
        canvas.playScreen.onEnter();
    }
}
