package unnamed;

import com.sinovoice.game.CarMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Core game canvas that extends {@link Canvas} and implements {@link Runnable}.
// It owns the game loop thread, switches between the game screens,
// forwards input events and provides shared drawing helpers used by
// the sub-screens.
public final class GameCanvas extends Canvas implements Runnable
{
    // ============================================================
    // Fields
    // ============================================================
    private static int lastKey;
    private static long lastKeyTime;
    public static boolean keyPressed;
    public int bestStatus[];
    public int mode;               // State passed to the last changeState()
    public int state = 0;
    public int menuReturnState;
    public int newScoreRow = -1;
    public int selectedStage = 1;
    public int unlockedStage = 1;
    public int heros[][] = new int[10][4];
    public int frameCount;
    public int playerClass;
    public final int stageLimit;
    public boolean eventBusy;
    public static boolean demoMode = false;
    public boolean assetsLoaded;
    public boolean stageLoaded;
    private static boolean gamePaused;
    private boolean running = true;
    private Image tileImage;
    public Image topNumImage;
    public Image background;              // Background image
    public Image promptBackImage;
    public Image arrowImage;
    public Image offscreenBuffer;
    private CarMidlet midlet;
    public Graphics gBuffer;
    public SoundPlayer bgm;
    public SoundPlayer gameSound;
    public ImageStrip backgroundStrip;
    public Hud hud;                       // HUD renderer for in-game overlay
    public AnimSprite mapScreen;         // Animated background sprite for map screen
    private GameScreen activeScreen;      // Currently active game screen (strategy pattern)
    public PauseMenu gameMenu;
    public MenuScreen shopScreen;
    private StageIntroScreen storyScreen;
    private ProgressScreen progressScreen;
    public RankMenu rankMenu;
    private SoundQuestionScreen soundQuestionScreen;
    private MainMenu mainMenu;
    public CreditsScreen creditsScreen;
    private StageMapScreen selectScreen;
    public RaceScreen playScreen;
    private LoadingScreen transitionScreen;     // Overlay screen shown during state transitions


    // ============================================================
    // Constructor - initializes canvas state and creates the
    // sound effect player.
    // ============================================================
    public GameCanvas(CarMidlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true); // Use the entire screen without title bar

        stageLimit = 21; // Total number of stages in the game
        gameSound = new SoundPlayer();
    }

    // ============================================================
    // Starts the game - waits for resources, shows the first screen
    // and launches the background game-loop thread.
    // ============================================================
    public final void startGame()
    {
        // Spin until all resources are loaded (assetsLoaded is set by background init)
        while (!assetsLoaded)
        {
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        if (GameData.introDone)
        {
            // Skip intro if already viewed
            setScreen(15);
        }
        else
        {
            // Display the splash/intro screen
            activeScreen = new SplashScreen(this);
            activeScreen.load();
        }

        // Start the main game loop in a dedicated thread
        new Thread(this).start();
    }

    // ============================================================
    // Ensures unlockedStage is at least 1 and selects that stage.
    // ============================================================
    public final void syncSelectedStage()
    {
        if (unlockedStage < 1)
        {
            unlockedStage = 1;
        }

        selectedStage = unlockedStage;
    }

    // ============================================================
    // Starts background resource loading on a separate thread.
    // ============================================================
    public final void startBackgroundLoad()
    {
        new BackgroundLoader(this).start();
    }

    protected final void pointerPressed(int x, int y)
    {
    }

    protected final void paint(Graphics g)
    {
        // If a transition overlay is active, delegate rendering to it
        if (eventBusy)
        {
            transitionScreen.paint(g);
        }
        else
        {
            // Otherwise, render the currently active game screen
            paintScreen(g);
        }

        // The box is centred on a 240x320 screen (60+120/2 = 120). It is drawn every frame until
        // key -7 clears gamePaused.
        if (gamePaused)
        {
            // Draw a promotional overlay box while paused
            g.setFont(Fonts.smallFont);
            // The clip is reset because the screen paint before this may have narrowed it.
            g.setClip(0, 0, 240, 320);

            g.setColor(0xffba00);
            g.fillRoundRect(60, 125, 120, 70, 20, 20);

            g.setColor(0x000000);
            g.fillRoundRect(61, 126, 118, 68, 20, 20);

            g.setColor(0xffffff);
            g.drawString("\u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0430", 120, 155, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("GAMESITE.EXAMPLE", 120, 165, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // ============================================================
    // Switches the active screen to the given GameScreen instance.
    // ============================================================
    public final void setCurrentScreen(GameScreen screen)
    {
        activeScreen = screen;
    }

    // ============================================================
    // Displays the given Displayable on the MIDlet's display.
    // ============================================================
    public final void showDisplayable(Displayable disp)
    {
        Display.getDisplay(midlet).setCurrent(disp);
    }

    // ============================================================
    // Switches the canvas to the given game state and assigns the
    // matching GameScreen implementation to activeScreen.
    // State 10 stops the game loop.
    // ============================================================
    public final void setScreen(int state)
    {
        // Central state machine - maps state codes to screen implementations
        this.state = state;
        // Codes 7, 9 and 12, and any unknown code, only record the state and leave activeScreen
        // unchanged. Code 10 also leaves it unchanged and ends the loop.
        switch (state)
        {
            case 1:
                activeScreen = rankMenu;
                break;

            case 2:
            case 16:
                activeScreen = selectScreen;
                break;

            case 3:
            case 4:
                activeScreen = shopScreen;
                break;

            case 5:
                activeScreen = gameMenu;
                break;

            case 6:
                activeScreen = progressScreen;
                break;

            case 8:
                activeScreen = playScreen;
                break;

            // Clearing running ends the run() loop after the current frame, which then stops audio
            // and quits the MIDlet.
            case 10:
                running = false;
                break;

            case 11:
            case 17:
                activeScreen = storyScreen;
                break;

            case 13:
                activeScreen = mainMenu;
                break;

            case 14:
                activeScreen = soundQuestionScreen;
                break;

            case 15:
                activeScreen = creditsScreen;
                break;

            default:
                break;
        }
    }

    // ============================================================
    // Resets clip and font, then invokes the currently active game
    // screen's paint() method.
    // ============================================================
    public final void paintScreen(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setFont(Fonts.smallFont);
        activeScreen.paint(g);
    }

    // ============================================================
    // Draws a bordered panel with optional selection highlight.
    // ============================================================
    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean isSelected)
    {
        // Fill interior: yellow if selected (focus), white otherwise
        if (isSelected)
        {
            g.setColor(0xf1bc49);
        }
        else
        {
            g.setColor(0xffffff);
        }

        g.fillRect(x, y, width, height);

        // Draw bottom and right edge lines (dark shadow effect)
        g.setColor(0x656766);
        g.fillRect(x, y + height, width, 1);
        g.fillRect(x + width, y, 1, height);
    }

    // ============================================================
    // Draws the background image, loading it on first use.
    // ============================================================
    public final void drawBackground(Graphics g)
    {
        // The background image is loaded the first time it is needed and kept after that.
        if (background == null)
        {
            background = Utils.loadImage("/back.png");
        }

        g.drawImage(background, 0, 0, 0);
    }

    // ============================================================
    // Draws a tiled rectangular area (tiled with a repeating
    // pattern image) with a border frame.
    // ============================================================
    public final void drawTiledArea(Graphics g, int x, int y, int w, int h, boolean drawBackground)
    {
        // Draw base background first (if requested)
        if (drawBackground)
        {
            drawBackground(g);
        }

        // Calculate tile ranges (16x16 pixel tiles)
        int startCol = x / 16;
        int startRow = y / 16;
        // For a 16-pixel tile grid starting at 0, e.g. x=20, w=40 gives startCol 1 and endCol 1+2,
        // then +1 for x and +1 for w, so columns 1 to 4 (pixels 16 to 79) are drawn. This covers
        // 20 to 59 with one spare column.
        int endCol = w / 16 + startCol;
        int endRow = h / 16 + startRow;

        // Ensure coverage even if coordinates aren't tile-aligned
        if (x % 16 != 0)
        {
            endCol++;
        }

        if (w % 16 != 0)
        {
            endCol++;
        }

        if (y % 16 != 0)
        {
            endRow++;
        }

        if (h % 16 != 0)
        {
            endRow++;
        }

        // Set clip to the target area to prevent overdraw
        g.setClip(x, y, w, h);

        // Tile the area with the dialog background image
        g.setColor(0x86e0f5);
        for (int tileY = startRow; tileY < endRow; tileY++)
        {
            for (int tileX = startCol; tileX < endCol; tileX++)
            {
                // Tiles are placed on the absolute 16-pixel grid (index shifted left by 4), not
                // relative to x and y, so the pattern stays aligned across areas. The clip set
                // above trims the overhang.
                g.drawImage(tileImage, tileX << 4, tileY << 4, 0);
            }
        }

        // Draw 3-pixel border frame
        g.setColor(0x927640);
        g.fillRect(x, y, w, 3);
        g.fillRect(x, y, 3, h);
        // The right and bottom strips start 3 pixels in, so they do not redraw the corners already
        // covered by the top and left strips.
        g.fillRect(x + w - 3, y + 3, 3, h - 3);
        g.fillRect(x + 3, y + h - 3, w - 3, 3);

        // Reset clip to full screen
        g.setClip(0, 0, 240, 320);
    }

    // ============================================================
    // Convenience wrapper: draws a standard tiled area with border
    // over the background at the specified position.
    // ============================================================
    public final void drawFramedArea(Graphics g, int x, int y, int w, int h)
    {
        drawTiledArea(g, x, y, w, h, true);
    }

    // ============================================================
    // Asks the platform to open the specified URL. Optionally
    // stops the game loop afterwards (state 10).
    // ============================================================
    public final void openUrl(String url, boolean flag)
    {
        try
        {
            midlet.platformRequest(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not platformRequest threw, so a true flag always ends the loop.
            if (flag)
            {
                setScreen(10);
            }
        }
    }

    // ============================================================
    // The main game loop thread method. Handles frame-rate timing,
    // background music, key repeat, updating and rendering.
    // Runs until the running flag is set to false.
    // ============================================================
    public final void run()
    {
        // running is read on this thread but cleared from other code paths; the field is not
        // volatile.
        while (running)
        {
            // Capture frame start time for consistent frame rate
            long frameStartTime = System.currentTimeMillis();

            // Keep background music playing on menu-type screens
            if (gameSound != null && !eventBusy && !gamePaused
                    && (state == 13 || state == 15 || state == 11 || state == 17))
            {
                // After the intro, track 0 plays on states 13, 15, 11 and 17. Before it, track 1
                // plays only on state 15, and the other three states use track 0.
                if (GameData.introDone)
                {
                    bgm.playIfStopped(0);
                }
                else if (state != 13 && state != 11 && state != 17)
                {
                    bgm.playIfStopped(1);
                }
                else
                {
                    bgm.playIfStopped(0);
                }
            }

            // Increment global frame counter
            frameCount++;

            // Any exception from update or key handling is swallowed, so the loop goes on to the
            // next frame instead of ending the thread.
            try
            {
                // Repeat a held direction key after one second
                if ((lastKey == -2 ||
                        lastKey == -1 ||
                        lastKey == -3 ||
                        lastKey == -4)
                        && System.currentTimeMillis() > lastKeyTime + 1000L && !keyPressed)
                {
                    handleKey(lastKey);
                }

                if (!gamePaused)
                {
                    // Update the transition overlay if visible, otherwise the active screen
                    if (eventBusy)
                    {
                        transitionScreen.update();
                    }
                    else
                    {
                        activeScreen.update();
                    }
                }

                // Request repaint
                repaint();
                serviceRepaints();

                // Sleep for the rest of the frame
                int animationInterval = mode == 8 ? 80 : 40;
                long elapsedTime;
                // Outside a transition the loop aims for 80 ms per frame, sleeping 80 minus the
                // time already spent (e.g. 30 ms of work gives a 50 ms sleep); work over 80 ms
                // gives a non-positive value and no sleep. During a transition it sleeps a fixed
                // 80 ms if the target state is 8, otherwise 40 ms, whatever the work took.
                if ((elapsedTime = eventBusy ? animationInterval : 80L - (System.currentTimeMillis() - frameStartTime)) > 0L)
                {
                    try
                    {
                        Thread.sleep(elapsedTime);
                    }
                    catch (InterruptedException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            catch (Exception exception)
            {
                // Ignore exceptions to keep the loop alive
            }
        }
        // Clean up audio resources when loop exits
        if (gameSound != null)
        {
            gameSound.stopPlayer();
        }

        if (bgm != null)
        {
            bgm.stopPlayer();
        }

        midlet.quit();
    }

    // ============================================================
    // Stops the game loop - delegates to setScreen(10).
    // ============================================================
    public final void setScreenBack()
    {
        setScreen(10);
    }

    // ============================================================
    // Transitions to a new game state. Captures a snapshot of the
    // current screen for the transition overlay, performs
    // screen-specific initialization, then starts or stops music.
    // ============================================================
    public final void changeState(int eventId)
    {
        // Show transition overlay with screenshot as background
        paintScreen(gBuffer);
        transitionScreen.load();
        // From here on, update, paint and key input go to the overlay, and the active screen gets
        // no input until eventBusy is cleared.
        eventBusy = true;

        // Release the current screen's resources
        if (activeScreen != null && !(activeScreen instanceof RaceScreen))
        {
            activeScreen.release();
        }

        // Screen-specific initialization routing
        switch (eventId)
        {
            case 1:
                rankMenu.load();
                break;

            case 2:
                selectScreen.choosing = true;
                selectScreen.load();
                break;

            case 6:
                progressScreen.load();
                break;

            case 8:
                // Returning from state 5 with a menu item other than 1 resumes the race already in
                // memory. loadStage() runs only if the race screen is not in its menu. Every other
                // path reloads the selected stage on a StageLoader thread, and stageLoaded is
                // cleared first.
                if (state == 5 && gameMenu.selectedItem != 1)
                {
                    if (!playScreen.inMenu)
                    {
                        playScreen.loadStage();
                    }
                    break;
                }

                // Start loading the selected stage
                unlockedStage = selectedStage;
                stageLoaded = false;
                new StageLoader(this).start();
                break;

            case 11:
                storyScreen.finished = false;
                storyScreen.load();
                break;

            case 13:
                mainMenu.load();
                mainMenu.resetCursor();
                break;

            case 16:
                selectScreen.choosing = false;
                selectScreen.load();
                break;

            case 17:
                storyScreen.finished = true;
                storyScreen.load();
                break;

            default:
                break;
        }

        // mode is set after the screen loads, so the loop's sleep interval switches to the
        // new target only once loading has finished.
        mode = eventId;

        // Main menu plays music, every other state stops it
        // Only state 13 starts music, and only when sound is not muted. Every other target,
        // including a muted state 13, stops the player. bgm must already exist (initBuffers)
        // before any changeState call.
        if (!SoundBase.isMuted() && eventId == 13)
        {
            bgm.startMidi(0);
            return;
        }

        bgm.stopPlayer();
    }

    // ============================================================
    // Starts the selected stage, choosing state 11 or 8 depending
    // on the stage's branch target entry.
    // ============================================================
    public final void enterStage()
    {
        // Gold is reset to 500 on every stage entry.
        RaceScreen.coins = 500;

        // An entry other than -1 in branchTargets sends the stage through state 11 before the
        // race. selectedStage is 1-based, so it must be between 1 and the table length.
        if (TextData.branchTargets[selectedStage - 1] != -1)
        {
            changeState(11);
            return;
        }

        changeState(8);
    }

    // ============================================================
    // Advances to the next stage if the player can proceed.
    // ============================================================
    public final void advanceStage()
    {
        // stageLimit is 21, so stage 21 has no next stage and the call does nothing.
        if (unlockedStage < stageLimit)
        {
            selectedStage = unlockedStage + 1;
            enterStage();
        }
    }

    // ============================================================
    // Handles key-pressed events by mapping the keypad digits
    // 2, 8, 4, 6 and 5 to the direction and fire codes
    // (-1, -2, -3, -4, -5) and forwarding to the active screen.
    // ============================================================
    protected final void keyPressed(int key)
    {
        // Keycodes 50, 56, 52, 54 and 53 are the ASCII digits 2, 8, 4, 6 and 5. They become -1,
        // -2, -3, -4 and -5, so the keypad and the direction keys share one path.
        if (key == Canvas.KEY_NUM2)
        {
            key = -1;
        }
        else if (key == Canvas.KEY_NUM8)
        {
            key = -2;
        }
        else if (key == Canvas.KEY_NUM4)
        {
            key = -3;
        }
        else if (key == Canvas.KEY_NUM6)
        {
            key = -4;
        }
        else if (key == Canvas.KEY_NUM5)
        {
            key = -5;
        }

        // The time is recorded here so the loop can repeat a held direction after one second.
        lastKey = key;
        lastKeyTime = System.currentTimeMillis();
        handleKey(key);
    }

    // ============================================================
    // Processes a key event. While the pause overlay is visible only
    // key -7 (dismissal) is handled. Otherwise, the key event is
    // forwarded to the active screen's handleKey().
    // ============================================================
    private void handleKey(int key)
    {
        // While paused every key except -7 is dropped, including the repeated direction keys from
        // the loop.
        if (gamePaused)
        {
            // Dismiss the overlay
            if (key == -7)
            {
                gamePaused = false;
            }
        }
        else if (!eventBusy)
        {
            // Forward to active screen for handling
            activeScreen.handleKey(key);
        }
    }

    // ============================================================
    // Key-released handler - resets the key-held flag and records
    // the time of release.
    // ============================================================
    protected final void keyReleased(int key)
    {
        keyPressed = false;
        lastKeyTime = System.currentTimeMillis();
        lastKey = 0;

        // In state 8, steering input is cleared on any key release.
        if (state == 8)
        {
            playScreen.steerInput = 0;
        }
    }

    // ============================================================
    // Called when the game canvas is hidden. Shows the pause
    // overlay and stops audio, unless the hide is to be skipped once.
    // ============================================================
    public final void hideNotify()
    {
        // This flag suppresses exactly one hide event and is then cleared.
        if (GameData.skipHideNotify)
        {
            GameData.skipHideNotify = false;
        }
        else
        {
            // Pause stops audio here, and playAudio skips sound effects until the overlay is
            // dismissed.
            gamePaused = true;
            if (bgm != null)
            {
                bgm.stopPlayer();
            }

            if (gameSound != null)
            {
                gameSound.stopPlayer();
            }
        }
    }

    // ============================================================
    // Called when the game canvas becomes visible again. Resumes
    // music for the current state.
    // ============================================================
    public final void showNotify()
    {
        super.showNotify();

        if (!SoundBase.isMuted())
        {
            // Only states 15 and 13 restart music. Unlike the loop, this ignores the intro flag.
            if (state == 15)
            {
                bgm.startMidi(1);
            }
            else if (state == 13)
            {
                bgm.startMidi(0);
            }
        }
    }

    // ============================================================
    // Saves the player's progress by encoding a 45-integer array
    // into bytes and writing it to the record store.
    // ============================================================
    public final void saveProgress()
    {
        // The record layout is 45 ints: slot 0 is 0, slot 1 is playerClass, slots 2 to 4 are
        // bestStatus, and slots 5 to 44 are the 10 heros rows of 4 (5 + 10*4 = 45). loadProgress
        // reads the same order.
        int data [] = new int [45];
        data[0] = 0;
        data[1] = playerClass;
        data[2] = bestStatus[0];
        data[3] = bestStatus[1];
        data[4] = bestStatus[2];
        int offset =5;
        for (int i=0;i<10;i++)
        {
            data[offset++] = heros[i][0];
            data[offset++] = heros[i][1];
            data[offset++] = heros[i][2];
            data[offset++] = heros[i][3];
        }
        byte[] recordData = ResourceLoader.encodeInts(data);
        ResourceLoader.writeRecord(recordData, GameData.recordId);
    }

    // ============================================================
    // Plays a sound effect by its ID.
    // ============================================================
    public final void playSound(int soundId)
    {
        playAudio(new StringBuffer().append("/sound/").append(soundId).append(".amr").toString());
    }

    // ============================================================
    // Plays an AMR file on the sound effect player unless sound is
    // muted or the game is paused.
    // ============================================================
    public final void playAudio(String path)
    {
        if (!SoundBase.isMuted() && !gamePaused)
        {
            gameSound.playAsync(path, gameSound.volumePercent, "audio/amr");
        }
    }

    // ============================================================
    // Initializes screen instances - must be called before any
    // game activity starts since screens hold references to the
    // parent GameCanvas.
    static void createScreens(GameCanvas canvas)
    {
        canvas.transitionScreen = new LoadingScreen(canvas);

        canvas.playScreen = new RaceScreen(canvas);
        canvas.creditsScreen = new CreditsScreen(canvas);
        canvas.gameMenu = new PauseMenu(canvas);
        canvas.shopScreen = new MenuScreen(canvas);
        canvas.storyScreen = new StageIntroScreen(canvas);
        canvas.progressScreen = new ProgressScreen(canvas);
        canvas.rankMenu = new RankMenu(canvas);
        canvas.mainMenu = new MainMenu(canvas);
        canvas.soundQuestionScreen = new SoundQuestionScreen(canvas);
        canvas.selectScreen = new StageMapScreen(canvas);
    }

    // Loads core game images (background, character frames, UI elements).
    static void loadImages(GameCanvas canvas)
    {
        canvas.background = Utils.loadImage("/back.png");

        CarSystem carSystem = CarSystem.create(canvas);

        carSystem.characterFrames = ResourceLoader.loadFrames("/animation/charactor_", 16);
        carSystem.characterIcons = ResourceLoader.loadFrames("/animation/charactor", 17);

        canvas.promptBackImage = Utils.loadImage("/promptBack.png");
        canvas.arrowImage = Utils.loadImage("/jiantou.png");
        canvas.topNumImage = Utils.loadImage("/topNum.png");
        canvas.tileImage = Utils.loadImage("/dialogBack.png"); // Tile pattern for tiled areas
    }

    // ============================================================
    // Creates the off-screen buffer and its graphics, the HUD,
    // the music player and the image strip.
    static void initBuffers(GameCanvas canvas)
    {
        // Create an off-screen image buffer matching screen dimensions
        canvas.offscreenBuffer = Image.createImage(240, 320);
        canvas.gBuffer = canvas.offscreenBuffer.getGraphics();
        canvas.hud = new Hud();
        canvas.bgm = new SoundPlayer();
        canvas.backgroundStrip = new ImageStrip();
    }

    // Initializes race cars, main menu, credits screen and the
    // animated map sprite.
    static void initMapScreen(GameCanvas canvas)
    {
        canvas.playScreen.loadCars();
        canvas.mainMenu.load();
        canvas.creditsScreen.load();

        // Load animated sprite only if not already loaded
        if (canvas.mapScreen == null)
        {
            short screenData[][][] = ResourceLoader.loadSpriteData("/screen1.dat");
            canvas.mapScreen = new AnimSprite(canvas, Utils.loadImage("/screen1.png"), screenData[0][0], screenData[1], screenData[2]);
        }
    }

    // ============================================================
    // Loads saved progress from the record store and decodes
    // 45 integer values. Fills in defaults when no progress exists.
    static void loadProgress(GameCanvas canvas)
    {
        // bestStatus is created here, so saveProgress must not run before this method.
        canvas.bestStatus = new int[3];
        byte recordData[] = ResourceLoader.readRecord(GameData.recordId);
        int values[] = ResourceLoader.decodeInts(recordData, 45);

        canvas.playerClass = values[1];

        // playerClass 0 means no progress was saved. Each saved game writes playerClass, which is set to 1
        // on the default path, so a stored record reads back as non-zero.
        if (canvas.playerClass == 0)
        {
            // No saved progress - set default values
            for (int i = 9; i >= 0; i--)
            {
                // Defaults fill the first three values of each row and bestStatus with 53, and the
                // fourth value of each row with 0.
                canvas.heros[i][2] = (canvas.heros[i][1] = canvas.heros[i][0] = 53);
                canvas.heros[i][3] = 0;
            }

            canvas.playerClass = 1;
            canvas.bestStatus[2] = (canvas.bestStatus[1] = canvas.bestStatus[0] = 53);
            return;
        }

        // Restore player progress from decoded values
        canvas.bestStatus[0] = values[2];
        canvas.bestStatus[1] = values[3];
        canvas.bestStatus[2] = values[4];

        // Restore all 10 entries (4 values each)
        int offset = 5;
        for (int i = 0; i < 10; i++)
        {
            canvas.heros[i][0] = values[offset++];
            canvas.heros[i][1] = values[offset++];
            canvas.heros[i][2] = values[offset++];
            canvas.heros[i][3] = values[offset++];
        }
    }

    // ============================================================
    // Loads save data from the RMS record store. If no records
    // exist, creates new save data and stores it.
    static void loadSaveData(GameCanvas canvas)
    {
        RecordStore rms = new RecordStore(GameData.recordName);

        // An empty store means first launch: a new id is created and written, and later launches
        // read it back from record 1.
        if (rms.size() == 0)
        {
            // First launch - create and store new save data
            GameData.saveData = Utils.createUniqueId();
            rms.addRecord(Utils.stringToBytes(GameData.saveData));
            return;
        }

        // Load existing save data from record 1
        byte recordBuffer[] = rms.getRecord(1);
        GameData.saveData = Utils.bytesToString(recordBuffer);
    }
}
