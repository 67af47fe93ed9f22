package unnamed;

/**
 * Loads the game's screens, images, progress and save data off the display thread, once.
 */
final class BackgroundLoader extends Thread {
    private final GameCanvas canvas;

    BackgroundLoader(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // The second start (from SplashScreen) comes after the first has finished.
        if (canvas.assetsLoaded) {
            return;
        }
        GameCanvas.initBuffers(canvas);
        GameCanvas.createScreens(canvas);
        GameCanvas.loadImages(canvas);
        GameCanvas.loadProgress(canvas);
        GameCanvas.loadSaveData(canvas);
        GameCanvas.initMapScreen(canvas);
        // The flag is set only after every step has finished, so a later run that sees it skips
        // all loading.
        canvas.assetsLoaded = true;
    }
}
