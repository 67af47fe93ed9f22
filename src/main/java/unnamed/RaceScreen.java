/*
 * Runs one race stage: onEnter loads the stage art and hazards, walks the rail tiles outward from
 * the stage's seed cell to build the ordered track-point path, and builds the stage's car parts
 * from sprites that loadCars must already have created. Each update turns steering and track slope
 * into a signed velocity, moves trackIndex along that path, eases the camera toward the car,
 * drains the stage points and runs the crash, win and game-over sequences. paint draws the race in
 * two layers, the map and sprite frames first and then paintWorld's bodies, followed by the HUD;
 * while inMenu is set it draws only the animated result or game-over panel. State is shared with
 * the Navigator and CarSystem singletons and the static coins, and releaseResources or onExit drop
 * maps and images that paint needs, so loadStage or onEnter must run again before the race is
 * drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses the canvas inherited from GameScreen for stage numbers, audio, shared images and state
 * changes.
 */
public final class RaceScreen extends GameScreen {

	/**
	 * Colors for trail particles: the row is particles[i][5] (the burst's colorIndex minus 1, so
	 * 0..3) and the column is the trail's remaining lifetime, which starts at 6 and counts down.
	 */
	private static int[][] particleColors = new int[][] {{6684672, 10027008, 13369344, 16711680, 16724787, 16737894, 16751001}, {6684774, 10027161, 13369548, 16711935, 16724991, 16738047, 16751103}, {9375815, 9375815, 12002175, 12537759, 12538799, 14632895, 12020655}, {13056, 26112, 39168, 52224, 3394560, 6750003, 6750054}};
	/**
	 * Shared across every entry of this screen: onEnter copies it into pointsValue, and each
	 * restart from the race or the game-over menu deducts 100, floored at 0.
	 */
	public static int coins = 500;
	/**
	 * Camera offsets added to map coordinates when drawing; they are 0 or negative, from 0 down to
	 * 240 - mapWidth and 320 - mapHeight.
	 */
	public int cameraX, cameraY;
	/**
	 * How much wider and taller the map is than 550x610, set in loadStage; updateCamera uses it to
	 * scroll the background strip slower than the map.
	 */
	public int excessWidth, excessHeight;
	/**
	 * Signed speed along the path, clamped to -48..48; update moves trackIndex by velocity >> 2,
	 * so full speed is 12 points a frame.
	 */
	private int velocity;
	/**
	 * Set to 4 or -4 by the steering keys and cleared only by resetSpeed.
	 */
	public int steerInput;
	/**
	 * Index into trackPoints of the car's current point, kept between startIndex and finishIndex -
	 * 1.
	 */
	public int trackIndex;
	/**
	 * Rows of {x, y, slope} in map pixels, the same array onEnter builds as Navigator.positions.
	 */
	public short[][] trackPoints;
	/**
	 * Set from coins on entry, then loses 1 every 10 frames until the finish or game over, never
	 * going below 0.
	 */
	private int pointsValue;// points reward for the stage
	/**
	 * trackIndex before the last move; updateSpeed reads the slope there and compares heights with
	 * the current point.
	 */
	private int previousTrackIndex;
	/**
	 * Highlighted row of the game-over menu, 0..1, or 0..2 when newRecord is set.
	 */
	private int menuSelection;
	/**
	 * Current size of the animated panel; update grows it to the target and then settles it 16
	 * pixels smaller.
	 */
	private int panelWidth, panelHeight;
	/**
	 * The constructor starts with 208x208; advanceStage targets 224x224 and the game-over path
	 * targets 208x104, plus 40 in height for a new record.
	 */
	private int targetWidth, targetHeight = 208;
	/**
	 * Y of the first result row; the constructor works it out from the panel height and
	 * rowSpacing.
	 */
	private int buttonStartY;
	/**
	 * Vertical gap between the four result rows, capped at 35.
	 */
	private int rowSpacing;
	/**
	 * While true, update, paint and handleKey run only the result or game-over panel logic and
	 * return early.
	 */
	public boolean inMenu;
	/**
	 * True while the panel grows to its target; false while it shrinks back by 16 and, once
	 * settled, runs the row reveal.
	 */
	private boolean resizing;
	/**
	 * Set once every result row has been revealed or the reveal was skipped by a key; it enables
	 * the result panel's soft keys.
	 */
	private boolean gameOverShown;
	/**
	 * onExit sets it to 0, so since stages start at 1 the next onEnter always rebuilds the path.
	 */
	private int loadedStage = -1;// cached stage id so tiles are not rebuilt every entry
	private Image topLeftImage, topRightImage, topCertenImage, stagePassImage, gamePassImage;
	public boolean menuOpen;
	public DialogBox dialog;
	/**
	 * Set when a finished run beats the tenth stored score; it adds the new-record label and a
	 * third menu option.
	 */
	private boolean newRecord;
	public int earnedScore;// score accumulated across stages
	/**
	 * Step added to scrollX by each reveal tick, reset to 2 at the start of every row.
	 */
	private int sweepStep;
	/**
	 * Reveal cursor for the result panel: each row is drawn only once scrollY has passed its y,
	 * and scrollX walks across the current row.
	 */
	public int scrollX, scrollY;
	/**
	 * Set once all attempts are gone and the fail sound has played; 20 frames later update opens
	 * the game-over panel.
	 */
	private boolean gameOver;
	/**
	 * Set by onShoot and cleared once the driver animation has finished and idleTicks has passed
	 * 20.
	 */
	public boolean attacking;
	/**
	 * Shared counter: the attack timeout and the crash shake both count with it, and onShoot and
	 * onAttemptLost reset it.
	 */
	private int idleTicks;
	/**
	 * Vertical offset for the driver, crash and wheel drawings; 1 normally, alternating with 2 to
	 * shake during a crash.
	 */
	private int bobOffset = 1;
	/**
	 * True only during onEnter, so the updateCamera call there snaps to the target instead of
	 * easing.
	 */
	private boolean firstFrame;
	/**
	 * update returns without moving on the first frame after the get-on animation, and drawing the
	 * driver overlay waits for it to reach 1.
	 */
	private int countdown;
	/**
	 * Set when the car reaches the finish; update consumes it once the win animation ends to call
	 * advanceStage on non-final stages.
	 */
	private boolean stageCleared;
	/**
	 * While either is set on stage 1, handleKey accepts only one steering direction and drops
	 * every other key.
	 */
	public boolean tutorialHintA, tutorialHintB;
	/**
	 * Game-over sequence counter: -2 once the fail animation starts, -1 once it ends and the fail
	 * sound plays, then 0 counting up to 20 before the panel opens; reaching the finish also sets
	 * it to 0.
	 */
	private int fadeTicks;
	/**
	 * onEnter sets them to the path index just past the start and finish cells, then moves both 8
	 * points back; the car stops at finishIndex - 1.
	 */
	public int startIndex, finishIndex;// race boundaries on the path array
	/**
	 * Also picks the HUD frame (3 - remainingAttempts) and the driver frame; at 0 the car no
	 * longer moves and the fail sequence starts.
	 */
	private int remainingAttempts;// 3 tries at each stage
	/**
	 * One row of {x, y, active} per entry of carSprites; spawnCar fills a free row and updateCars
	 * frees it when its sprite expires.
	 */
	public int[][] carStates;
	public AnimSprite driverSprite;
	private AnimSprite getOnCarSprite;
	public AnimSprite[] carSprites;
	private AnimSprite crashSprite;
	private AnimSprite bloodSprite;
	public AnimSprite frontWheelSprite;
	private AnimSprite wheelSprite;
	public AnimSprite carSprite;
	/**
	 * 200 slots of {colorIndex, kind, x, y, a, b}: colorIndex 0 marks a free slot; kind 0 is a
	 * burst with a = x speed and b = y speed, kind 1 a trail with a = lifetime and b = color row.
	 */
	private int[][] particles;
	/**
	 * True from onAttemptLost until the crash, wheel and driver animations have all finished.
	 */
	private boolean crashing;
	/**
	 * Stages below 17 use these moving obstacles; stages 17 and up use hazards instead.
	 */
	private Obstacle[] bonusItems;
	private Hazard[] hazards;

	/**
	 * Works out the result-panel row layout for a 240x320 screen.
	 */
	public RaceScreen(final GameCanvas mainCanvas) {

		super(mainCanvas);

		// With targetHeight 208: buttonStartY = 56 + 32 = 88, rowSpacing = (320 - 88 - 56 - 16 -
		// 64) / 3 = 32, plus 16 gives 48, which is over 35.
		targetWidth = 240 - 32;
		buttonStartY = ((320 - targetHeight) / 2) + 32;
		rowSpacing = (((320 - buttonStartY - ((320 - targetHeight) / 2) - 16) - 64) / 3);
		rowSpacing += 16;
		if (rowSpacing > 35) {
			rowSpacing = 35;
			// With rowSpacing capped at 35 the four rows span 140 + 16 pixels, so they are centred
			// again: (320 - 156) / 2 + 28 = 110.
			buttonStartY = ((320 - ((rowSpacing * 4) + 16)) >> 1) + 28;
		}
	}

	/** Loads the HUD overlay images used during the race. */
	private void loadHudImages() {

		// gamePassImage is not loaded here; onEnter loads it only for the final stage.
		topLeftImage = Utils.loadImage("/topLeft.png");
		topRightImage = Utils.loadImage("/topRight.png");
		topCertenImage = Utils.loadImage("/topCerten.png");
		stagePassImage = Utils.loadImage("/stagePass.png");
	}

	/** Frees large arrays and images held by this screen. */
	private void releaseResources() {

		// Called when the race view is left or covered by a panel; loadStage reloads everything
		// dropped here.
		canvas.backgroundStrip.stripImage = null;
		int i;

		// The static shared images are dropped along with the arrays; loadHazards rebuilds the
		// arrays because it only creates them when they are null.
		if (bonusItems != null) {
			for (i = 0; i < bonusItems.length; i++)
				bonusItems[i] = null;
			bonusItems = null;
			Obstacle.image = null;
		}

		if (hazards != null) {
			for (i = 0; i < hazards.length; i++)
				hazards[i] = null;
			hazards = null;
			Hazard.image = null;
		}

		topLeftImage = null;
		topRightImage = null;
		topCertenImage = null;
		stagePassImage = null;

		// Navigator globals
		final Navigator nav = Navigator.getInstance();

		// The maps hold the rendered tiles; after this, paint's race branch cannot run until
		// loadStage creates them again.
		if (nav.currentMap != null) {
			nav.currentMap.release();
			nav.currentMap = null;
		}
		if (nav.altMap != null) {
			nav.altMap.release();
			nav.altMap = null;
		}
	}

	/** Loads background, hazards and road tiles for the selected stage. */
	public final void loadStage() {

		// The old images are dropped before loading the new strip so both are not held at once.
		canvas.background = null;
		canvas.backgroundStrip.stripImage = null;
		// The strip image number comes from backgroundIds, indexed by stage minus 1.
		canvas.backgroundStrip.stripImage = Utils.loadImage("/back/background" + canvas.backgroundStrip.backgroundIds[canvas.unlockedStage - 1] + ".png");

		loadHazards();

		loadHudImages();

		// Load map layers for the stage.
		final Navigator nav = Navigator.getInstance();
		nav.game = canvas;
		final int mapId = canvas.unlockedStage;

		short[][] tiles;
		short[][] tipTop;

		// Stage 1 reads its layers from a different file name than every other
		// stage.
		if (mapId == 1) {
			// Layer 0 is the main tile layer and layer 1 a second layer drawn over it; both are
			// searched for rail points when the path is built.
			tiles = ResourceLoader.loadMapLayer("/map/map2010", 0);
			tipTop = ResourceLoader.loadMapLayer("/map/map2010", 1);
		} else {
			tiles = ResourceLoader.loadMapLayer("/map/map_" + mapId, 0);
			tipTop = ResourceLoader.loadMapLayer("/map/map_" + mapId, 1);
		}

		final Image railImage = Utils.loadImage("/rail.png");
		final Image railOverlayImage = Utils.loadImage("/rail0.png");
		// Rail point data per tile id is loaded once and reused for every later stage.
		if (nav.spriteFrames == null) {
			nav.loadRailPoints("/map/rail.dat");
		}

		// Both layers share the rail images and a 16x16 pixel cell, which is why path coordinates
		// are cell index << 4 plus an offset.
		nav.currentMap = new TileData(railImage, railOverlayImage, tiles, 16, 16, nav.game);
		nav.altMap = new TileData(railImage, railOverlayImage, tipTop, 16, 16, nav.game);

		// Background scroll range relative to the map size.
		nav.game.playScreen.excessWidth = Navigator.mapWidth - 550;
		nav.game.playScreen.excessHeight = Navigator.mapHeight - 610;
	}

	/** Called when this screen becomes active. */
	public final void onEnter() {

		// Any exception in loading is printed and ends the method early, leaving
		// canvas.stageLoaded as it was, since it is set only at the end.
		try {
			canvas.syncSelectedStage();

			// Makes the updateCamera call below snap straight to the car.
			firstFrame = true;
			inMenu = false;
			countdown = 0;
			newRecord = false;
			gameOverShown = false;
			steerInput = 0;
			trackIndex = 0;
			velocity = 0;
			gameOver = false;
			tutorialHintB = false;// tutorial hint
			if (canvas.unlockedStage == 1) {
				tutorialHintA = true;// tutorial hint
			}

			// Load HUD image.
			loadHudImages();

			// Other variables.
			carStates = new int[carSprites.length][3];
			particles = new int[200][6];

			// Load the Stage.
			loadStage();

			// The path is rebuilt only when the stage differs from the one last built; onExit
			// forces a rebuild by clearing loadedStage.
			if (canvas.unlockedStage != loadedStage) {
				loadedStage = canvas.unlockedStage;
				// Generate Path.
				final Navigator nav = Navigator.getInstance();
				nav.tileGrid = null;
				nav.positions = null;
				final byte[][] stageInfo = GameData.stageInfo;
				int k = 0;
				int capacity = 0;

				// Calculate memory cost.
				for (k = nav.currentMap.tiles.length - 1; k >= 0; --k) {
					for (int col = nav.currentMap.tiles[0].length - 1; col >= 0; --col) {
						if (nav.spriteFrames[nav.currentMap.tiles[k][col]] != null) {
							capacity += nav.spriteFrames[nav.currentMap.tiles[k][col]].length;
						}
						if (nav.altMap != null && nav.spriteFrames[nav.altMap.tiles[k][col]] != null) {
							capacity += nav.spriteFrames[nav.altMap.tiles[k][col]].length;
						}
					}
				}

				nav.positions = new short[capacity][3];
				// Initialize.
				nav.tileGrid = new short[nav.currentMap.tiles.length][nav.currentMap.tiles[0].length];
				final RaceScreen race = nav.game.playScreen;
				nav.depth = 0;
				race.finishIndex = (race.startIndex = 0);
				// stageInfo columns per stage: 0,1 start cell; 2,3 finish cell; 4,5 the cell the
				// walk begins at; 6 which win animation plays.
				nav.cellX = stageInfo[nav.game.unlockedStage - 1][4];
				nav.cellY = stageInfo[nav.game.unlockedStage - 1][5];
				final short currentTileEntry = nav.currentMap.tiles[nav.cellY][nav.cellX];
				// -1 means no previous cell yet for the neighbor search.
				nav.originX = -1;
				nav.originY = -1;
				nav.usingCurrent = false;
				// The seed cell's points are copied in stored order with their slopes unchanged;
				// e.g. cell (3, 5) with offset (7, 2) gives point (55, 82).
				for (k = 0; k < nav.spriteFrames[currentTileEntry].length; ++k) {
					nav.positions[nav.depth][0] = (short) ((stageInfo[nav.game.unlockedStage - 1][4] << 4) + nav.spriteFrames[currentTileEntry][k][0]);// x
					nav.positions[nav.depth][1] = (short) ((stageInfo[nav.game.unlockedStage - 1][5] << 4) + nav.spriteFrames[currentTileEntry][k][1]);// y
					nav.positions[nav.depth][2] = nav.spriteFrames[currentTileEntry][k][2];// slope
					++nav.depth;
				}
				nav.game.playScreen.trackPoints = nav.positions;

				// Each step asks the Navigator for the nearest continuing rail tile in the current
				// layer and then the other, moves to it and appends its points; the walk ends when
				// nothing is found or the capacity is used up.
				while (nav.depth < capacity) {
					nav.bestSprite = -1;
					nav.bestDist = 1000000;
					nav.scanNeighbors(nav.usingCurrent);
					nav.scanNeighbors(!nav.usingCurrent);
					if (nav.bestSprite == -1) {
						break;
					}

					// The cell just left becomes the origin passed to the next neighbor search.
					nav.originX = nav.cellX;
					nav.originY = nav.cellY;
					nav.cellX = nav.bestX;
					nav.cellY = nav.bestY;

					// The cell's pixel origin.
					final int tileX = nav.cellX << 4;
					final int tileY = nav.cellY << 4;
					nav.tileGrid[nav.cellY][nav.cellX] = (short) (nav.depth);

					// Direction 1 appends the tile's points in stored order; any other direction
					// appends them reversed with slopes negated, so points always run in travel
					// order and slope signs follow travel.
					if (nav.bestDir == 1) {
						for (k = 0; k < nav.bestFrameCount; ++k) {
							nav.positions[nav.depth][0] = (short) (tileX + nav.spriteFrames[nav.bestSprite][k][0]);// x
							nav.positions[nav.depth][1] = (short) (tileY + nav.spriteFrames[nav.bestSprite][k][1]);// y
							nav.positions[nav.depth][2] = nav.spriteFrames[nav.bestSprite][k][2];
							++nav.depth;
						}
					} else {
						for (k = nav.bestFrameCount - 1; k >= 0; --k) {
							nav.positions[nav.depth][0] = (short) (tileX + nav.spriteFrames[nav.bestSprite][k][0]);// x
							nav.positions[nav.depth][1] = (short) (tileY + nav.spriteFrames[nav.bestSprite][k][1]);// y
							nav.positions[nav.depth][2] = (short) -nav.spriteFrames[nav.bestSprite][k][2];// slope
							++nav.depth;
						}
					}
					// Example: previous point slope 3 and this point -2 makes this one 2; previous
					// slope -1 and this one 4 makes it -4.
					if (nav.bestFrameCount == 1) {
						// A single-point tile takes the slope sign of the previous point.
						if (nav.positions[nav.depth - 2][2] > 0) {
							nav.positions[nav.depth - 1][2] = (nav.positions[nav.depth - 1][2] > 0 ? nav.positions[nav.depth - 1][2] : ((short) -nav.positions[nav.depth - 1][2]));
						} else {
							nav.positions[nav.depth - 1][2] = (nav.positions[nav.depth - 1][2] < 0 ? nav.positions[nav.depth - 1][2] : ((short) -nav.positions[nav.depth - 1][2]));
						}
					}

					// Searching start point and end point.
					if (nav.cellX == stageInfo[nav.game.unlockedStage - 1][0] && nav.cellY == stageInfo[nav.game.unlockedStage - 1][1]) {
						race.startIndex = nav.depth;
					} else if (nav.cellX == stageInfo[nav.game.unlockedStage - 1][2] && nav.cellY == stageInfo[nav.game.unlockedStage - 1][3]) {
						race.finishIndex = nav.depth;
					}
				}
				// Example: a finish cell whose points end at index 120 gives finishIndex 112, so
				// the car stops at point 111.
				nav.game.playScreen.startIndex -= 8;// Push start point backwards
				nav.game.playScreen.finishIndex -= 8;

			}

			// Only stage 1 has a dialog; advanceStage and update call it there without a null
			// check.
			if (canvas.unlockedStage == 1) {
				dialog = new DialogBox(canvas);
				dialog.dismissed = false;
			}
			// Animation 13 is the intro: isPlayerStopped holds the car still until it finishes,
			// and the stage-1 hints wait for it.
			driverSprite.play(13, 2);
			short[][][] getOnCarData = ResourceLoader.loadSpriteData("/getonCar.dat");
			// The get-on animation plays once; update runs nothing else until it ends, and paint
			// draws it at a fixed screen spot.
			getOnCarSprite = new AnimSprite(canvas, Utils.loadImage("/getonCar.png"), getOnCarData[0][0], getOnCarData[1], getOnCarData[2]);
			getOnCarSprite.play(0, 1);

			carSprite.reset();
			wheelSprite.reset();

			pointsValue = coins;
			remainingAttempts = 3;
			trackIndex = startIndex;
			// Places the car at the start and snaps the camera there, because firstFrame is still
			// true.
			updateCamera();

			CarSystem cars = CarSystem.getInstance(canvas);
			// Load parts data.
			final int stageIndex = CarSystem.canvas.unlockedStage;
			// Each stage's carTable row holds 7 values per part; e.g. a row of 21 values makes 3
			// parts.
			cars.carData = GameData.carTable;
			// Separate attributes for each part.
			final int partCount = cars.carData[stageIndex - 1].length / 7;
			cars.parts = new ActorPart[partCount];
			int p;
			for (p = 0; p < partCount; ++p) {
				try {
					cars.parts[p] = new ActorPart(cars, CarSystem.canvas, cars.carData[stageIndex - 1][p * 7], cars.carData[stageIndex - 1][p * 7 + 1], cars.carData[stageIndex - 1][p * 7 + 2], cars.carData[stageIndex - 1][p * 7 + 3],
							cars.carData[stageIndex - 1][p * 7 + 4], cars.carData[stageIndex - 1][p * 7 + 5], cars.carData[stageIndex - 1][p * 7 + 6]);
				} catch (final Exception e) {
					System.out.println("error ===d =" + p);
					e.printStackTrace();
				}
			}
			if (cars.parts != null) {
				for (p = 0; p < cars.parts.length; ++p) {
					if (cars.parts[p] != null) {
						// A type 9 part sets up 64 item slots with -1 in column 0 marking them
						// free; if more than one part has this type, the last one's arrays win.
						if (cars.parts[p].type == 9) {
							cars.items = new int[64][8];
							for (int k = 0; k < cars.items.length; ++k) {
								cars.items[k][0] = -1;
							}
							cars.itemSprite = cars.parts[p].sprites[0];
						} else if (cars.parts[p].type == 5) {
							cars.obstacleTable = new int[21][4];
							for (int k = 0; k < cars.obstacleTable.length; ++k) {
								cars.obstacleTable[k][0] = -1;
							}
							cars.obstacleSprites = new AnimSprite[cars.obstacleTable.length];
							for (int k = 0; k < cars.obstacleTable.length; ++k) {
								cars.obstacleSprites[k] = cars.parts[p].sprites[0].copy();
								cars.obstacleSprites[k].play(2, -1);
							}
						}
					}
				}
			}

			// Final stage clear image.
			if (canvas.unlockedStage == canvas.stageLimit) {
				gamePassImage = Utils.loadImage("/gamePass.png");
			}
			// Asks the VM to collect the images and arrays dropped during loading before the race
			// starts.
			System.gc();
			firstFrame = false;
			canvas.stageLoaded = true;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/** Called when this screen is exited. */
	public final void onExit() {

		// Stage ids start at 1, so 0 forces the next onEnter to rebuild the path.
		loadedStage = 0;
		// Free backgound image.
		releaseResources();

		// CarSystem keeps the stage's parts between frames; once cleared here, paintWorld must not
		// run until onEnter rebuilds them.
		final CarSystem cars = CarSystem.getInstance(canvas);
		cars.items = null;
		cars.itemSprite = null;
		cars.obstacleTable = null;

		if (cars.parts != null) {
			for (int i = 0; i < cars.parts.length; ++i) {
				cars.parts[i] = null;
			}
			cars.parts = null;
		}

		cars.obstacleSprites = null;

		gamePassImage = null;
		dialog = null;
		inMenu = false;

	}

	/** Loads obstacles or hazards for the current stage. */
	private void loadHazards() {

		// Both kinds take their positions from hazardTable, in background-strip coordinates, and
		// are built only when the array is null, so they survive re-entry until releaseResources
		// clears them.
		if (canvas.unlockedStage >= 17) {
			if (hazards == null) {
				hazards = new Hazard[GameData.hazardTable.length];
				for (int i = 0; i < hazards.length; ++i) {
					hazards[i] = new Hazard(canvas);
					hazards[i].posX = GameData.hazardTable[i][0];
					hazards[i].posY = GameData.hazardTable[i][1];
					// A random start tick staggers the hazards' two-phase animation, which cycles
					// through 0..20.
					hazards[i].animTicks = Utils.nextRandomPositive() % 21;
				}
			}
		} else {
			if (bonusItems == null) {
				bonusItems = new Obstacle[GameData.hazardTable.length];
				for (int i = 0; i < bonusItems.length; ++i) {
					bonusItems[i] = new Obstacle(canvas);
					bonusItems[i].posX = GameData.hazardTable[i][0];
					bonusItems[i].posY = GameData.hazardTable[i][1];
					// Each obstacle gets its own random leftward speed, used by update to scroll
					// it.
					bonusItems[i].speed = Utils.randomOneToThree(1, 4);
				}
			}
		}
	}

	/** Loads frame data, sprite sheets and collision boxes for all car actors. */
	public final void loadCars() {

		// Must run before onEnter, and the CarSystem sprite sheets and shadows must already be
		// loaded, since the sprites below take sheets 13 and 14.
		final CarSystem ctrl = CarSystem.getInstance(canvas);
		ctrl.frameData = new short[17][];
		ctrl.frameParts = new short[17][][];
		ctrl.frameAnims = new short[17][][];
		ctrl.frameBoxes = new short[17][][];

		// Each of the 17 files /dat/0.dat to /dat/16.dat gives frame data, packed collision data,
		// frame parts and animations.
		for (int i = 0; i < 17; ++i) {
			final short[][][] frames = ResourceLoader.loadSpriteData("/dat/" + i + ".dat");
			ctrl.frameData[i] = frames[0][0];
			final short[] colData = frames[1][0];
			ctrl.frameParts[i] = frames[2];
			ctrl.frameAnims[i] = frames[3];
			final int boxCount = ctrl.frameParts[i].length;
			ctrl.frameBoxes[i] = new short[boxCount][4];
			// Collision data holds 8 shorts per box and only the first 4 are kept; e.g. box 2
			// reads colData[16] to colData[19].
			for (int k = boxCount - 1; k >= 0; --k) {
				ctrl.frameBoxes[i][k][0] = colData[k << 3];
				ctrl.frameBoxes[i][k][1] = colData[(k << 3) + 1];
				ctrl.frameBoxes[i][k][2] = colData[(k << 3) + 2];
				ctrl.frameBoxes[i][k][3] = colData[(k << 3) + 3];
			}
		}
		// The driver, the car and the front wheel are separate sprites over the same sheet 13
		// data, so each keeps its own animation state.
		CarSystem.raceScreen.driverSprite = new CarSprite(CarSystem.canvas, ctrl.sheets[13], ctrl.shadows[13], ctrl.frameData[13], ctrl.frameParts[13], ctrl.frameAnims[13]);
		CarSystem.raceScreen.carSprite = new CarSprite(CarSystem.canvas, ctrl.sheets[13], ctrl.shadows[13], ctrl.frameData[13], ctrl.frameParts[13], ctrl.frameAnims[13]);
		CarSystem.canvas.playScreen.frontWheelSprite = new CarSprite(CarSystem.canvas, ctrl.sheets[13], ctrl.shadows[13], ctrl.frameData[13], ctrl.frameParts[13], ctrl.frameAnims[13]);

		// Ten sprites from sheet 14 give ten effect slots; carStates gets one row per entry.
		CarSystem.raceScreen.carSprites = new AnimSprite[10];
		for (int i = 0; i < CarSystem.raceScreen.carSprites.length; ++i) {
			CarSystem.raceScreen.carSprites[i] = new AnimSprite(CarSystem.canvas, ctrl.sheets[14], ctrl.frameData[14], ctrl.frameParts[14], ctrl.frameAnims[14]);
		}

		final short[][][] wheel = ResourceLoader.loadSpriteData("/a.dat");
		wheelSprite = new AnimSprite(canvas, Utils.loadImage("/a.png"), wheel[0][0], wheel[1], wheel[2]);

		final short[][][] crash = ResourceLoader.loadSpriteData("/crash.dat");
		crashSprite = new CarSprite(canvas, Utils.loadImage("/crash.png"), Utils.loadImage("/crashShadow.png"), crash[0][0], crash[1], crash[2]);

		final short[][][] blood = ResourceLoader.loadSpriteData("/blood.dat");
		bloodSprite = new AnimSprite(canvas, Utils.loadImage("/blood.png"), blood[0][0], blood[1], blood[2]);
	}

	/** Stops the car by resetting steering and velocity. */
	public final void resetSpeed() {

		// Called when the car hits either path end and every frame once no attempts remain.
		velocity = 0;
		steerInput = 0;
	}

	/** Applies steering input and adjusts velocity against the current track slope. */
	private void updateSpeed() {

		// Screen y grows downward, so previous y >= current y means the car is level or climbing.
		if (steerInput != 0) {
			// Adjust speed if moving (climbing) uphill.
			if (trackPoints[previousTrackIndex][1] >= trackPoints[trackIndex][1] && trackPoints[trackIndex][2] != 0// Not a flat ground.
					&& velocity * steerInput >= 0) {
				// Below 20 either way the car gains 1 a frame; above that the slope acts on it,
				// and a result back inside -20..20 is pushed out to 20 with its sign, e.g. 21 with
				// slope -3 gives 18, then 20.
				if (velocity > -20 && velocity < 20) {
					velocity += (steerInput > 0 ? 1 : -1);
				} else {
					velocity += trackPoints[previousTrackIndex][2];

					if (velocity > -20 && velocity < 20) {
						velocity = (velocity > 0 ? 20 : -20);
					}
				}
			} else {
				// From standstill: slope plus twice the steering, e.g. slope 0 and steer 4 give 8.
				if (velocity == 0) {
					velocity += (trackPoints[previousTrackIndex][2] + (steerInput << 1));
				} else {
					if (velocity * steerInput > 0) {
						// Steering with the motion adds half the steering (4 >> 1 = 2, -4 >> 1 =
						// -2) on top of the slope.
						velocity += trackPoints[previousTrackIndex][2] + (steerInput >> 1);
					} else if (velocity * steerInput < 0) {
						if (isPlayerDriving() && velocity >= 2 * 12 || velocity <= -2 * 12) {
							spawnCar(trackPoints[previousTrackIndex][0], trackPoints[previousTrackIndex][1], true);
							canvas.playAudio("/sound/brack.amr");
						}
						velocity += (trackPoints[previousTrackIndex][2] + (steerInput << 1));
						// If braking stopped or reversed the car, its speed is held to 8 either
						// way; e.g. -5 with steer 4 and slope 0 gives 3 and stays.
						if (velocity * steerInput >= 0) {
							if (velocity > 8) {
								velocity = 8;
							} else if (velocity < -8) {
								velocity = -8;
							}
						}
					}
				}
			}
		} else {
			// Without steering only the slope acts on the speed.
			velocity += trackPoints[previousTrackIndex][2];
		}
		// Coasting loses 1 every frame on flat ground and 1 every other frame on a slope.
		if (velocity != 0 && steerInput == 0) {
			if (trackPoints[previousTrackIndex][2] == 0) {
				if (steerInput == 0) {
					velocity = (velocity > 0 ? velocity - 1 : velocity + 1);
				}
			} else if (canvas.frameCount % 2 == 0) {// Decelerate every 2 frames on a slope.
				velocity = (velocity > 0 ? velocity - 1 : velocity + 1);
			}
		}
		if (velocity > 48) {
			velocity = 48;
		} else if (velocity < -48) {
			velocity = -48;
		}
		// Under 40 either way the car and wheel animations stay reset; at 40 or more, going
		// downhill with the last animation finished plays a slide that faces the travel direction.
		if (velocity < 2 * 20 && velocity > -2 * 20) {
			carSprite.reset();
			wheelSprite.reset();
		} else {
			if (isPlayerDriving() && trackPoints[trackIndex][1] > trackPoints[previousTrackIndex][1] && carSprite.animDone) {
				if (trackPoints[previousTrackIndex][0] > trackPoints[trackIndex][0]) {
					carSprite.play(7, 1);
					wheelSprite.play(0, 1);
				} else {
					carSprite.play(8, 1);
					wheelSprite.play(0, 1);
				}
				canvas.playAudio("/sound/slide.amr");
			}
		}
	}

	/** Starts an effect sprite at the given position; unless instant, also advances the score counter. */
	public final void spawnCar(final int trackX, final int trackY, final boolean instant) {

		// Takes the first free effect slot; with all ten busy nothing is spawned.
		for (int i = 0; i < carStates.length; ++i) {
			if (carStates[i][2] == 0) {
				carStates[i][0] = trackX;
				carStates[i][1] = trackY;
				carStates[i][2] = 1;
				// The slot's sprite loops animation 0 until it expires, which updateCars checks.
				carSprites[i].play(0, -1);
				break;
			}
		}
		// In the result panel the effect marks the reveal cursor and moves it right; on the race
		// track the caller passes true so the cursor stays put.
		if (!instant) {
			// sweepStep grows by 3 on each call, so the reveal sweep speeds up along a row:
			// starting from 2 the steps are 5, 8, 11...
			sweepStep += 3;
			scrollX += sweepStep;
		}
	}

	/** Updates the camera position and screen offsets to follow the player car. */
	private void updateCamera() {

		// The camera aims to put the car's current point at the screen centre (120, 160).
		final short targetX = trackPoints[trackIndex][0];
		final short targetY = trackPoints[trackIndex][1];

		// Variable deltaX & deltaY.
		int errorX = 0;
		int errorY = 0;

		// Determine the camera target position based on the player location.
		int toX = 0;
		int toY = 0;
		// Example: car x 400 on an 800-wide map gives toX = -280; near the right end it stops at
		// 240 - 800 = -560.
		if (targetX <= 240 >> 1) {
			// Maximum left-scrolling boundary.
			toX = 0;
		} else if (targetX >= Navigator.mapWidth - (240 >> 1)) {
			// Maximum right-scrolling boundary.
			toX = 240 - Navigator.mapWidth;
		} else {
			toX = -(targetX - (240 >> 1));
		}
		if (targetY <= 320 >> 1) {
			// Maximum upward-scrolling boundary
			toY = 0;
		} else if (targetY >= Navigator.mapHeight - (320 >> 1)) {
			// Maximum downward-scrolling boundary
			toY = 320 - Navigator.mapHeight;
		} else {
			toY = -(targetY - (320 >> 1));
		}
		// Calculate horizontal camera offset.
		if (cameraX != toX) {
			// Moves a quarter of the remaining distance, e.g. 100 gives 25; the shift rounds down,
			// so -3 gives -1 but 3 gives 0.
			errorX = toX - cameraX >> 2;
			if (errorX == 0) {
				// Force a small step so the camera keeps easing toward its target.
				if (cameraX > toX) {
					--errorX;
				} else {
					++errorX;
				}
			}
			cameraX += errorX;
			// On the first frame the easing is skipped and the camera lands on the target.
			if (firstFrame) {
				cameraX = toX;
			}
		}

		// Calculate vertical camera offset.
		if (cameraY != toY) {
			errorY = toY - cameraY >> 2;
			if (errorY == 0) {
				// Force a small step so the camera keeps easing toward its target.
				if (cameraY > toY) {
					--errorY;
				} else {
					++errorY;
				}
			}
			cameraY += errorY;
			if (firstFrame) {
				cameraY = toY;
			}
		}

		// Published so the Navigator and the sprite drawing code use the same offset.
		Navigator.cameraOffsetX = cameraX;
		Navigator.cameraOffsetY = cameraY;

		// Update the background offsets
		canvas.backgroundStrip.stripX = (cameraX - (cameraX * excessWidth / (Navigator.mapWidth - 240)));
		canvas.backgroundStrip.stripY = (cameraY - (cameraY * excessHeight / (Navigator.mapHeight - 320)));

	}

	/** Spawns or advances a burst particle. */
	private void spawnParticle(final int x, final int y, final int queue, final int colorIndex) {

		// Takes the first free slot; with all 200 slots in use the particle is dropped.
		for (int i = 0; i < particles.length; ++i) {
			if (particles[i][0] == 0) {
				// Initialize Particle descriptor.
				particles[i][0] = colorIndex;
				particles[i][1] = queue;
				particles[i][2] = x;
				particles[i][3] = y;
				// Burst x speed r % 7 - 3 is pushed 3 away from zero, giving 0 or 4..6 either way;
				// y speed starts at -2 + r % 10, so most bursts fall. These ranges hold for a
				// non-negative random r.
				if (queue == 0) {
					// Burst particle: random horizontal and vertical speed.
					particles[i][4] = Utils.nextRandomPositive() % 7 - 3;
					if (particles[i][4] > 0) {
						particles[i][4] += 3;
					} else if (particles[i][4] < 0) {
						particles[i][4] -= 3;
					}
					particles[i][5] = -2 + Utils.nextRandomPositive() % 10;
				} else {
					// Pixel trail: lifetime and color row.
					particles[i][4] = 6;
					particles[i][5] = colorIndex - 1;
				}
				break;
			}
		}
	}

	/** Starts a driver action animation for the given direction. */
	public final void onShoot(final int side) {

		// attacking is cleared by update once the animation has finished and more than 20 frames
		// have passed.
		attacking = true;
		idleTicks = 0;
		if (side == 1 || side == 3) {
			// Sides 1 and 3 pick column 0 of a random row of steerAnimIds; sides 2 and 4 pick
			// column 1.
			driverSprite.play(AnimIds.steerAnimIds[Utils.nextRandomPositive() % 3][0], 1);
		} else if (side == 2 || side == 4) {
			driverSprite.play(AnimIds.steerAnimIds[Utils.nextRandomPositive() % 3][1], 1);
		}
	}

	/** Loses one attempt and plays the crash animations. */
	public final void onAttemptLost() {

		// Play a crash animation.
		final boolean crashDirection = (trackPoints[previousTrackIndex][0]) < (trackPoints[trackIndex][0]);
		final short direction = (short) (crashDirection ? 1 : 0);
		// Each branch uses one attempt; with 3 or 2 left the driver and crash animations repeat,
		// with the last one they play once, and at 0 nothing plays though crashing is still set.
		if (remainingAttempts == 3) {
			remainingAttempts--;
			driverSprite.play(2, 4);
			crashSprite.play(0, 3);
			frontWheelSprite.play(AnimIds.crashAnimIds[Utils.nextRandomPositive() % 3][direction], 1);
		} else if (remainingAttempts == 2) {
			remainingAttempts--;
			driverSprite.play(4, 4);
			crashSprite.play(0, 3);
			frontWheelSprite.play(AnimIds.crashAnimIds[Utils.nextRandomPositive() % 3][direction], 1);
		} else if (remainingAttempts == 1) {
			remainingAttempts--;
			driverSprite.play(6, 1);
			crashSprite.play(0, 1);
			frontWheelSprite.play(AnimIds.crashAnimIds[Utils.nextRandomPositive() % 3][direction], 1);
		}
		// update clears crashing once the crash, wheel and driver animations are all done, and
		// starts the fail animation if no attempts remain.
		crashing = true;
		attacking = false;
		idleTicks = 0;// Interrupt whatever the driver is doing and start playing the crash animation.
	}

	/** Records progress and opens the stage-clear panel. */
	private void advanceStage() {

		// The previous level has been cleared,go to the next level.
		if (canvas.unlockedStage < canvas.stageLimit) {
			if (canvas.unlockedStage + 1 > canvas.playerClass) {
				canvas.playerClass = canvas.unlockedStage + 1;// Set progress data and save it.
				canvas.saveProgress();
			}
		}

		// Show help prompt.
		if (canvas.unlockedStage == 1) {
			// Stage 1 skips the result panel and shows a help prompt through dialog instead. dialog
			// exists only on stage 1.
			earnedScore = 0;// tutorial hint
			canvas.newScoreRow = -1;// Help prompts.
			dialog.show(9, 1);

		} else {
			// The race view stops drawing, so its maps and images are released until the next
			// loadStage.
			inMenu = true;
			releaseResources();

			gameOverShown = false;
			panelWidth = 16;
			panelHeight = 16;
			resizing = true;
			targetHeight = 240 - 16;
			targetWidth = 240 - 16;
			// The reveal cursor starts at the left edge of the first row: 120 - (208 >> 1) = 16.
			scrollX = 120 - ((targetWidth - 16) >> 1);
			scrollY = buttonStartY + 8;
			sweepStep = 2;
			// Only the final stage can set a record here, by beating the tenth stored score; e.g.
			// earned 1200 plus 2 attempts at 300 points gives 1800.
			if (earnedScore + remainingAttempts * pointsValue > canvas.heros[9][3] && canvas.unlockedStage >= canvas.stageLimit) {
				newRecord = true;
				canvas.rankMenu.insertScore(canvas.heros, earnedScore + remainingAttempts * pointsValue, canvas.bestStatus);
			}
		}
	}

	/** Draws active celebration particles and overlay sprites. */
	private void paintParticles(final Graphics graphics) {

		// Draw particles
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0xff0000);
		// Sprite frame cycles every 15 ticks, changing every 5.
		final int currentParticleSprite = (canvas.frameCount % (4 * 5 - 5)) / 5;
		for (int i = 0; i < particles.length; ++i) {
			// Trails are drawn first so bursts cover them; bursts still rising (y speed <= 0) are
			// drawn before falling ones.
			if (particles[i][0] != 0 && particles[i][1] == 1) {// Draw pixel particles
				graphics.setColor(particleColors[particles[i][5]][particles[i][4]]);
				graphics.fillRect(particles[i][2] - 1, particles[i][3] - 1, 2, 2);
			}
		}
		// Rising burst particles first.
		for (int i = 0; i < particles.length; ++i) {
			if (particles[i][0] != 0 && particles[i][1] == 0 && particles[i][5] <= 0) {
				carSprites[0].drawFrame(graphics, particles[i][2], (particles[i][3]), currentParticleSprite);
			}
		}

		// Then falling burst particles.
		for (int i = 0; i < particles.length; ++i) {
			if (particles[i][0] != 0 && particles[i][1] == 0 && particles[i][5] > 0) {
				carSprites[0].drawFrame(graphics, particles[i][2], (particles[i][3]), currentParticleSprite);
			}
		}
	}

	/** Draws the in-race HUD elements. */
	private void paintHud(final Graphics graphics) {

		graphics.drawImage(topRightImage, 240 - topRightImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		// One frame per lost attempt, 0 to 3.
		bloodSprite.drawFrame(graphics, 203, 4, 3 - remainingAttempts);

		graphics.drawImage(topCertenImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
		// Always two digits, e.g. stage 7 shows as 07.
		Utils.drawDigits(graphics, canvas.topNumImage, (canvas.unlockedStage / 10) + "" + (canvas.unlockedStage % 10), 98, 4);

		graphics.drawImage(topLeftImage, 0, 0, 0);
		// The live stage points, which drain while racing.
		Utils.drawDigits(graphics, canvas.topNumImage, "" + pointsValue, 15, 4);
	}

	/** Renders active hazard objects in the race view. */
	private void paintHazards(final Graphics graphics) {

		// Hazards and obstacles sit in background-strip coordinates, so they scroll with the
		// slower background, and only ones within the 240-pixel width are drawn.
		if (canvas.unlockedStage >= 17) {
			if (hazards != null) {
				for (int i = 0; i < hazards.length; ++i) {
					if (hazards[i] != null) {
						final Hazard hazard = hazards[i];
						final int renderX = hazard.posX + hazard.canvas.backgroundStrip.stripX;
						if (renderX > -hazard.width && renderX < 240) {
							// Ticks 11..20 draw one region of the hazard image and 0..10 another,
							// offset by (7, 37); ticks advance only while the hazard is on screen.
							if (hazard.animTicks > 10) {
								Utils.drawImageInRegion(graphics, Hazard.image, hazard.posX + hazard.canvas.backgroundStrip.stripX, hazard.posY + hazard.canvas.backgroundStrip.stripY, hazard.width, hazard.frameIndex, 0, 0);
							} else {
								Utils.drawImageInRegion(graphics, Hazard.image, hazard.posX + hazard.canvas.backgroundStrip.stripX + 7, hazard.posY + hazard.canvas.backgroundStrip.stripY + 37, hazard.width, hazard.height, 0, hazard.frameIndex);
							}
							hazard.animTicks++;
							if (hazard.animTicks > 20) {
								hazard.animTicks = 0;
							}
						}
					}
				}
			}
		} else {
			if (bonusItems != null) {
				for (int i = 0; i < bonusItems.length; ++i) {
					if (bonusItems[i] != null) {
						final Obstacle obstacle = bonusItems[i];
						final int renderX = obstacle.posX + obstacle.canvas.backgroundStrip.stripX;
						if (renderX > -Obstacle.imageWidth && renderX < 240) {
							graphics.drawImage(Obstacle.image, renderX, obstacle.posY + obstacle.canvas.backgroundStrip.stripY, 0);
						}
					}
				}
			}
		}
	}

	/** Renders the full game screen based on menu and race state. */
	public final void paint(final Graphics graphics) {

		// The panel is centred on the 240x320 screen at its current animated size.
		if (inMenu) {
			graphics.setClip(0, 0, 240, 320);
			// Draw UI;
			canvas.drawFramedArea(graphics, (240 - panelWidth) >> 1, (320 - panelHeight) >> 1, panelWidth, panelHeight);
			// At the finish the panel shows the four result rows; otherwise it is the game-over
			// menu.
			if (trackIndex == finishIndex - 1) {
				// Title Flag.
				final int textTopY = buttonStartY - 16;

				int startY = textTopY;
				canvas.mapScreen.drawFrame(graphics, 120, startY, 3);
				// Rows begin 16 pixels below the title frame.
				startY += ((16 << 1) - 16);
				graphics.setClip(((240 - panelWidth) >> 1) + 4, ((320 - panelHeight) >> 1) + 4, panelWidth - 8, panelHeight - 8);
				// Text Field
				graphics.setColor(16777215);
				graphics.fillRect(45, startY, 150, 16);
				graphics.fillRect(45, startY + rowSpacing, 150, 16);
				graphics.fillRect(45, startY + (rowSpacing << 1), 150, 16);
				graphics.fillRect(45, startY + rowSpacing * 3, 150, 16);

				startY += ((16 >> 1));
				// Lives remaining times
				if (scrollY > startY) {
					canvas.mapScreen.drawFrame(graphics, 80, startY, 5);
					canvas.mapScreen.drawFrame(graphics, 151, startY, 30);
					canvas.mapScreen.drawFrame(graphics, 161, startY, 31);
					Utils.drawDigits(graphics, canvas.topNumImage, "" + remainingAttempts, 168, startY - 6);
				}
				startY += rowSpacing;

				// Winning points
				if (scrollY > startY) {
					canvas.mapScreen.drawFrame(graphics, 80, startY, 6);
					// Right-aligns the number at 9 pixels per digit, e.g. 350 gives x = 181 - 27 =
					// 154.
					int x = 177 - 9 * ("" + pointsValue).length() + 4;
					canvas.mapScreen.drawFrame(graphics, x - 14, startY, 29);
					Utils.drawDigits(graphics, canvas.topNumImage, "" + pointsValue, x - 4, startY - 6);
				}
				startY += rowSpacing;

				// total reward
				if (scrollY > startY) {
					canvas.mapScreen.drawFrame(graphics, 80, startY, 7);
					int x = 177 - 9 * ("" + remainingAttempts * pointsValue).length() + 4;
					canvas.mapScreen.drawFrame(graphics, x - 41, startY, 29);
					canvas.mapScreen.drawFrame(graphics, x - 31, startY, 31);
					canvas.mapScreen.drawFrame(graphics, x - 21, startY, 30);
					canvas.mapScreen.drawFrame(graphics, x - 11, startY, 32);
					Utils.drawDigits(graphics, canvas.topNumImage, "" + (remainingAttempts * pointsValue), x, startY - 6);
				}
				startY += rowSpacing;

				// Cumulative reward
				if (scrollY > startY) {
					canvas.mapScreen.drawFrame(graphics, 80, startY, 8);
					// The running total shows this stage's reward added to the score earned on
					// earlier stages.
					String digits = (earnedScore + remainingAttempts * pointsValue) + "";
					Utils.drawDigits(graphics, canvas.topNumImage, digits, 177 - 9 * digits.length() + 4, startY - 6);
				}

				// Soft keys, and on the final stage the particle show, appear only after every row
				// is revealed.
				if (gameOverShown) {
					if (canvas.unlockedStage <= canvas.stageLimit) {
						canvas.hud.drawSoftKeys(graphics, (byte) 2, (byte) -1, (byte) 4);
					}
					if (canvas.unlockedStage >= canvas.stageLimit) {
						paintParticles(graphics);
					}
				}

			} else {
				// Menu rows sit at y and y + 20, moved up to 130 to make room when a record label
				// is shown; the arrow shifts 1 pixel on alternate frames.
				int y = 150;
				if (newRecord) {
					y = 130;
					canvas.mapScreen.drawFrame(graphics, 120, 170, 82);
					// New record label
					graphics.setClip(((240 - panelWidth) >> 1) + 4, ((320 - panelHeight) >> 1) + 4, panelWidth - 8, panelHeight - 8);
					Utils.drawOutlinedText(graphics, "*Новый рекорд*", 0xff0000, 0xffffff, 120, 190, Graphics.TOP | Graphics.HCENTER, 1);
				}
				canvas.mapScreen.drawFrame(graphics, 120, y, 89);
				canvas.mapScreen.drawFrame(graphics, 120, y + 20, 86);
				graphics.drawImage(canvas.arrowImage, 160, y + menuSelection * 20 - canvas.frameCount % 2, 0);
			}
			// Effect sprites in the panel are placed in screen coordinates, so they are drawn with
			// no camera offset.
			if (graphics != canvas.gBuffer) {
				canvas.playScreen.paintCars(graphics, 0, 0);
			}
			return;
		}
		// The race view draws background, hazards, both map layers and effects first, with the
		// driver, crash and car frames over them, and paintWorld then draws the upper layer.
		canvas.backgroundStrip.drawStrip(graphics);
		paintHazards(graphics);

		// Map
		final Navigator nav = Navigator.getInstance();
		nav.currentMap.render(graphics);
		nav.altMap.render(graphics);

		// Effect sprites.
		paintCars(graphics, Navigator.cameraOffsetX, Navigator.cameraOffsetY);

		// Draw driver's behavior.
		if (driverSprite.animId == 1) {
			driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 2);
		} else {
			if (remainingAttempts == 3) { // 3 times
				driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 0);
			} else if (remainingAttempts == 2) {// 2 times
				driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 8);
			} else if (remainingAttempts == 1) {// 1 time
				driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 10);
			}
		}

		if (countdown >= 1) {
			driverSprite.drawOverlay(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset);
		}
		if (crashing) {// Draw the wreckage after a crash
			crashSprite.drawOverlay(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX + 5, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset - 5);
			frontWheelSprite.drawOverlay(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset);
		}
		carSprite.drawOverlay(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY));

		// Draw additional car information (parts, items, obstacles)
		CarSystem.getInstance(canvas).draw(graphics);

		paintWorld(graphics);

		paintHud(graphics);

		// The bottom prompt shows the fail message, the pass image only while a win animation
		// plays at the finish, or the soft keys while racing.
		if (gameOver) {
			// Mission failed.
			graphics.drawImage(canvas.promptBackImage, 120, 162, 3);
			canvas.mapScreen.drawFrame(graphics, 120, 160, 41);
		} else if (trackIndex == finishIndex - 1) {
			// Passed the level.
			if (driverSprite.animId == 21 || driverSprite.animId == 22) {
				if (canvas.unlockedStage >= canvas.stageLimit) {
					graphics.drawImage(gamePassImage, 120, 160, 3);
					paintParticles(graphics);
				} else {
					graphics.drawImage(stagePassImage, 120, 160, 3);
				}
			}
		} else {
			canvas.hud.drawSoftKeys(graphics, (byte) 2, (byte) -1, (byte) 3);
		}
		// Tutorial hints on the first stage.
		if (driverSprite.animId == 13) {
			if (driverSprite.animDone && canvas.unlockedStage == 1) {
				if (tutorialHintA) {
					canvas.mapScreen.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) - 20 + 8, 39);
					canvas.mapScreen.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX - 1, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) - 20 + 8, 49);
				} else if (tutorialHintB) {
					canvas.mapScreen.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) - 20 + 8, 39);
					canvas.mapScreen.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX - 1, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) - 20 + 8, 47);
				}
			}
		}
		// The get-on animation is drawn until it ends; update then releases it.
		if (getOnCarSprite != null && !getOnCarSprite.animDone) {
			getOnCarSprite.drawBody(graphics, 32, 85);
		}

		// The stage-1 dialog is drawn over everything else.
		if (menuOpen) {
			dialog.paint(graphics);
		}
	}

	/** Draws the local car-group sprites relative to the supplied origin. */
	private void paintCars(final Graphics graphics, final int offsetX, final int offsetY) {

		// Slots spawned in the race hold map coordinates and those from the result reveal hold
		// screen coordinates, so the caller supplies the matching offset.
		for (int i = 0; i < carStates.length; ++i) {
			if (carStates[i][2] == 1) {
				carSprites[i].drawBody(graphics, (carStates[i][0] + offsetX), (carStates[i][1] + offsetY));
			}
		}
	}

	/** Draws the gameplay layers such as terrain, player, cars and objects. */
	private void paintWorld(final Graphics graphics) {

		final Navigator nav = Navigator.getInstance();
		// Second layer of the race view, drawn after paint's first pass, so these bodies sit above
		// the frames drawn there.
		nav.currentMap.renderOverlay(graphics);
		nav.altMap.renderOverlay(graphics);

		paintCars(graphics, Navigator.cameraOffsetX, Navigator.cameraOffsetY);

		// Draw driver's behavior.
		if (remainingAttempts == 3) { // 3 times
			driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 0);
		} else if (remainingAttempts == 2) {// 2 times
			driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 7);
		} else if (remainingAttempts == 1) {// 1 time
			driverSprite.drawFrame(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset, 9);
		}

		if (countdown >= 1) {
			driverSprite.drawBody(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset);
		}
		if (crashing) {// Draw the wreckage after a crash
			crashSprite.drawBody(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX + 5, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset - 5);
			frontWheelSprite.drawBody(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY) + bobOffset);
		}
		carSprite.drawBody(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY));
		wheelSprite.drawBody(graphics, trackPoints[trackIndex][0] + Navigator.cameraOffsetX, (trackPoints[trackIndex][1] + Navigator.cameraOffsetY - 5));

		int i = 0;
		final CarSystem ctrl = CarSystem.getInstance(canvas);
		if (ctrl.obstacleTable != null) {
			for (i = 0; i < ctrl.obstacleTable.length; ++i) {
				// An obstacle slot is drawn when its column 3 is 1; an item slot when its column 7
				// is 1, at base plus offset columns with the frame from column 6.
				if (ctrl.obstacleTable[i][3] == 1) {
					ctrl.obstacleSprites[i].drawBody(graphics, ctrl.obstacleTable[i][0] + Navigator.cameraOffsetX, ctrl.obstacleTable[i][1] + Navigator.cameraOffsetY);
				}
			}
		}

		if (ctrl.items != null) {
			for (i = 0; i < ctrl.items.length; ++i) {
				if (ctrl.items[i][7] == 1) {
					ctrl.itemSprite.drawFrame(graphics, ctrl.items[i][0] + ctrl.items[i][2] + Navigator.cameraOffsetX, ctrl.items[i][1] + ctrl.items[i][3] + Navigator.cameraOffsetY, ctrl.items[i][6]);
				}
			}
		}

		// Part Class.
		for (i = 0; i < ctrl.parts.length; ++i) {
			if (ctrl.parts[i] == null || ctrl.parts[i].hidden) {
				continue;
			}
			switch (ctrl.parts[i].type) {
				case 0: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 1: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 2: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 3: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					if (ctrl.parts[i].visible[1]) {
						ctrl.parts[i].sprites[1].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 4: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 5: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 6: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 7: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					if (ctrl.parts[i].visible[1]) {
						ctrl.parts[i].sprites[1].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 8: {
					// Drawn at a point on the track.
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.trackPoints[ctrl.parts[i].pointIndex][0] + Navigator.cameraOffsetX, CarSystem.raceScreen.trackPoints[ctrl.parts[i].pointIndex][1] + Navigator.cameraOffsetY);
					}
					break;
				}
				case 9: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 10: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 11: {
					ctrl.parts[i].draw(graphics);
					break;
				}
				case 12: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					if (ctrl.parts[i].visible[1]) {
						ctrl.parts[i].sprites[1].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					if (ctrl.parts[i].visible[2]) {
						ctrl.parts[i].sprites[2].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					if (ctrl.parts[i].visible[3]) {
						ctrl.parts[i].sprites[3].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 15: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
				case 16: {
					if (ctrl.parts[i].visible[0]) {
						ctrl.parts[i].sprites[0].drawBody(graphics, CarSystem.raceScreen.cameraX + ctrl.parts[i].offsetX, CarSystem.raceScreen.cameraY + ctrl.parts[i].offsetY);
					}
					break;
				}
			}
		}
	}

	/** Handles key input for menus, hints and steering. */
	public final void handleKey(final int keyCode) {

		// In a panel, keys work only once it has settled at 16 pixels under its target.
		if (inMenu) {
			if ((finishIndex - 1) == trackIndex) {
				// After the reveal, one key goes to state 5 and the confirm keys go to state 17 or
				// 16 by the stage's frameIds entry, banking this stage's reward into earnedScore
				// before leaving.
				if (gameOverShown) {
					if (canvas.unlockedStage <= canvas.stageLimit) {
						if (keyCode == -6) {
							canvas.playAudio("/sound/command.amr");
							canvas.changeState(5);
						} else if (keyCode == -7 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
							canvas.playAudio("/sound/command.amr");
							if (TextData.frameIds[canvas.unlockedStage - 1] != -1) {
								canvas.changeState(17);
							} else {
								canvas.changeState(16);
							}
							earnedScore += remainingAttempts * pointsValue;
							inMenu = false;
							onExit();
						}
					}
				} else if (!resizing && (panelWidth == targetWidth - 16) && (panelHeight == targetHeight - 16)) {
					// A confirm key during the reveal skips it by moving the cursor past all four
					// rows.
					if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
						scrollY = buttonStartY + (rowSpacing << 2);
						if (canvas.unlockedStage <= canvas.stageLimit) {
							canvas.hud.drawSoftKeys(canvas.gBuffer, (byte) 2, (byte) -1, (byte) 4);
						}
						gameOverShown = true;
					}
				}
				return;
			}
			if (gameOver && (panelWidth == targetWidth - 16) && (panelHeight == targetHeight - 16)) {
				// Up and down wrap through two options, or three when a record is shown.
				if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
					menuSelection--;
					if (menuSelection < 0) {// Options for cycling through options
						if (newRecord) {
							menuSelection = 2;
						} else {
							menuSelection = 1;
						}
					}
					canvas.playAudio("/sound/gamemenu.amr");
				} else if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
					menuSelection++;
					if ((newRecord && menuSelection > 2) || (!newRecord && menuSelection > 1)) {// Options for cycling through options
						menuSelection = 0;
					}
					canvas.playAudio("/sound/gamemenu.amr");
				} else if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
					// Play immediately again.
					if (menuSelection == 0) {
						canvas.playAudio("/sound/command.amr");
						coins -= 100;
						if (coins < 0) {
							coins = 0;
						}
						canvas.changeState(8);
					} else if (menuSelection == 1) {
						// Back to the selectStageScreen
						canvas.changeState(13);
						onExit();
					} else if (menuSelection == 2) {
						// Back to the main menu.
						canvas.playAudio("/sound/command.amr");
						canvas.menuReturnState = 13;
						canvas.changeState(1);
						onExit();
					}
				}
			}
			return;
		}
		if (menuOpen) {
			// The open dialog takes the key, and only a true result lets it also reach the race.
			if (!dialog.handleKey(keyCode)) {
				return;
			}
		}
		// Tutorial hint
		if (tutorialHintA) {
			if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
			} else {
				return;
			}
		} else if (tutorialHintB) {
			if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
			} else {
				return;
			}
		}
		// Keys are ignored after game over, and while the driver plays animation 25, 13, 14, 21 or
		// 22 unless it has finished and the fail sequence has not begun.
		if ((gameOver && !inMenu) || !((driverSprite.animDone && (fadeTicks != -2)) || (driverSprite.animId != 25 && driverSprite.animId != 13 && driverSprite.animId != 14 && driverSprite.animId != 21 && driverSprite.animId != 22))) {
			return;
		}

		// On the final stage update does not advance at the finish, so any key that gets here
		// opens the result panel.
		if (canvas.unlockedStage >= canvas.stageLimit) {// Game passed.
			if (trackIndex == finishIndex - 1) {
				advanceStage();
				return;
			}
		}
		// Restarting from the race costs 100 coins, floored at 0.
		if (keyCode == -7) {
			coins -= 100;
			if (coins < 0) {
				coins = 0;
			}
			canvas.playAudio("/sound/command.amr");
			canvas.changeState(8);
		} else if (keyCode == -6) {
			canvas.playAudio("/sound/command.amr");
			canvas.changeState(5);
			releaseResources();

		} else if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
			steerInput = 4;
		} else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
			steerInput = -4;
		}
	}

	public final void update() {

		if (inMenu) {
			if (resizing) {
				// Increase the width of the panel.
				if (panelWidth < targetWidth) {
					// Grows by half the remaining gap, at least 16, then clamps; e.g. width 16 to
					// 224 goes 120, 172, 198, 214, 224.
					panelWidth += (((targetWidth - panelWidth >> 1) < 16 ? 16 : ((targetWidth - panelWidth) >> 1)));
					if (panelWidth > targetWidth) {
						panelWidth = targetWidth;
					}
				}

				// Increase the panel height.
				if (panelHeight < targetHeight) {
					panelHeight += (((targetHeight - panelHeight >> 1) < 16 ? 16 : ((targetHeight - panelHeight >> 1))));
					if (panelHeight > targetHeight) {
						panelHeight = targetHeight;
					}
				}

				// Set the end status:
				if (panelWidth == targetWidth && panelHeight == targetHeight) {
					resizing = false;
				}
			} else {
				// Shrink the panel width.
				if (panelWidth > targetWidth - 16) {
					// Shrinks by half the gap to the resting size, at least 2; e.g. 224 goes 216,
					// 212, 210, 208.
					panelWidth -= (((panelWidth - targetWidth + 16 >> 1) < 2 ? 2 : ((panelWidth - targetWidth + 16) >> 1)));
					if (panelWidth < targetWidth - 16) {
						panelWidth = targetWidth - 16;
					}
				}

				// Panel shrink.
				if (panelHeight > targetHeight - 16) {
					panelHeight -= (((panelHeight - targetHeight + 16 >> 1) < 2 ? 2 : ((panelHeight - targetHeight + 16) >> 1)));
					if (panelHeight < targetHeight - 16) {
						panelHeight = targetHeight - 16;
					}
				}
				if (panelWidth == targetWidth - 16 && panelHeight == targetHeight - 16) {
					// Each tick spawns an effect at the cursor and moves it right; past 224 it
					// goes back to x 16 on the next row, and once past the last row the reveal is
					// done.
					if (trackIndex == finishIndex - 1 && !gameOverShown) {
						canvas.playScreen.spawnCar(scrollX, scrollY, false);
						if (scrollX >= 120 + (((targetWidth - 16)) >> 1)) {
							scrollX = 120 - (((targetWidth - 16)) >> 1);
							scrollY += rowSpacing;
							sweepStep = 2;

							if (scrollY > buttonStartY + (rowSpacing) * 3 + 8) {// All result rows revealed.
								gameOverShown = true;
							}
						}
					}
					updateCars();
				}
			}
			// The final stage's particle show keeps running behind the panel.
			if (canvas.unlockedStage >= canvas.stageLimit) {
				updateParticles();
			}
			return;
		}

		// Check if a prompt is active.
		if (menuOpen) {
			dialog.update();
		}

		// After 20 frames the game-over panel opens at 208x104; if the earned score beats the
		// tenth stored score the panel gains 40 pixels, the score is inserted and earnedScore is
		// cleared.
		if (gameOver) {// Open the game-over panel after a short delay.
			fadeTicks++;
			if (fadeTicks >= 20) {
				menuSelection = 0;
				panelWidth = 16;
				panelHeight = 16;
				targetWidth = 208;
				targetHeight = targetWidth >> 1;
				inMenu = true;
				releaseResources();

				resizing = true;
				if (earnedScore > canvas.heros[9][3]) {
					scrollX = 120 - (((targetWidth - 16)) >> 1);
					sweepStep = 2;
					targetHeight += 40;
					newRecord = true;
					canvas.rankMenu.insertScore(canvas.heros, earnedScore, canvas.bestStatus);
					earnedScore = 0;
				}
			}
		}

		// Nothing else runs until the get-on animation finishes; it is then freed and the start
		// sound plays once.
		if (getOnCarSprite != null) {
			if (!getOnCarSprite.animDone) {
				getOnCarSprite.update();
				return;
			} else {
				getOnCarSprite.release();
				getOnCarSprite = null;
				canvas.playAudio("/sound/gamestart.amr");
			}
		}

		if (countdown < 1) {
			countdown++;
			return;
		}
		// Fail sequence: crash animations end, fail animation 25 starts (-2), it ends and the
		// sound plays (-1), then game over starts here at 0.
		if (!gameOver && remainingAttempts <= 0 && fadeTicks == -1) {// Set the tag: Game Over
			fadeTicks = 0;
			gameOver = true;
		}
		driverSprite.update();
		// The car cannot move while the intro animation plays.
		if (isPlayerStopped()) {
			return;
		}
		if (driverSprite.animDone) {
			if (attacking) {
				idleTicks++;
				if (idleTicks > 20) {
					attacking = false;
				}
			}
			switch (driverSprite.animId) {
				case 21:
				case 22: {// Passed the level.
					// Non-final stages advance on their own when the win animation ends; the final
					// stage waits for a key in handleKey.
					if (stageCleared && canvas.unlockedStage < canvas.stageLimit) {
						stageCleared = false;
						advanceStage();
					}
					break;
				}
				case 25: {// Mission failed
					if (fadeTicks == -2) {
						canvas.playAudio("/sound/gamefail.amr");
						fadeTicks = -1;
					}
					break;
				}
			}
		}

		if (crashing) {
			if (crashSprite.animDone && frontWheelSprite.animDone && driverSprite.animDone) {
				// Crash.
				if (remainingAttempts <= 0) {
					driverSprite.play(25, 1);
					fadeTicks = -2;
				}
				crashing = false;
			} else {
				crashSprite.update();
				frontWheelSprite.update();
			}
		}
		if ((finishIndex - 1) != trackIndex && !gameOver) {// Points drain every 10 frames until the finish.
			// At 500 points the drain takes 5000 frames to reach 0.
			if (pointsValue > 0) {
				if (canvas.frameCount % 10 == 0) {
					pointsValue--;
				}
			}
		}
		// Shake while the crash animation runs.
		if (crashing && ((!crashSprite.animDone) || (!frontWheelSprite.animDone))) {
			idleTicks++;
			// The shake pattern repeats 1, 1, 2 over every three frames.
			if (idleTicks % 3 >= 2) {
				bobOffset = 2;
			} else {
				bobOffset = 1;
			}
		} else {
			bobOffset = 1;
		}
		previousTrackIndex = trackIndex;
		if (remainingAttempts > 0) {// No movement once all attempts are lost.
			// The shift rounds down, so speeds 0..3 do not move forward while any negative speed
			// moves back at least 1; 48 moves 12 points.
			trackIndex += velocity >> 2;
		}
		// Both path ends stop the car; reaching the finish also starts the win animation chosen by
		// stageInfo column 6 and its sound.
		if (trackIndex <= startIndex && velocity < 0) {
			trackIndex = startIndex;
			resetSpeed();
		} else if (trackIndex >= finishIndex - 1 && velocity > 0) {
			trackIndex = finishIndex - 1;
			resetSpeed();
			// Set the tag if the distance is reached.
			stageCleared = true;
			if (remainingAttempts > 0) {
				if (GameData.stageInfo[canvas.unlockedStage - 1][6] == 1) {
					driverSprite.play(21, 2);
				} else {
					driverSprite.play(22, 2);
				}
				canvas.playAudio("/sound/gamewin.amr");
				fadeTicks = 0;
			}
		}
		if (remainingAttempts <= 0) {// Stop if the car crashes
			resetSpeed();
		} else {// Update the velocity
			updateSpeed();
		}

		carSprite.update();
		wheelSprite.update();
		updateCamera();

		if (bonusItems != null) {
			for (int i = 0; i < bonusItems.length; ++i) {
				if (bonusItems[i] != null) {
					final Obstacle obstacle = bonusItems[i];
					// Obstacles drift left and wrap; e.g. width 40 at x -41 jumps to 549.
					obstacle.posX -= obstacle.speed;
					if (obstacle.posX < -Obstacle.imageWidth) {
						obstacle.posX += 550 + Obstacle.imageWidth;
					}
				}
			}
		}
		updateCars();

		// Part Class.
		CarSystem.getInstance(canvas).update();

		// The stage-1 tutorial dialogs open only while the car is at the start point and the intro
		// animation has finished.
		if (canvas.mode == 8) {
			if (canvas.unlockedStage == 1) {
				if (driverSprite.animId == 13 && driverSprite.animDone) {
					if (tutorialHintA && !menuOpen) {
						if (trackIndex == startIndex) {
							dialog.show(2, 0);
						}
					} else {
						if (trackIndex == startIndex && tutorialHintB && !menuOpen) {
							dialog.show(4, 0);
						}
					}
				}
			}
		}
		// On the final stage the particle show starts once the car reaches the finish.
		if (canvas.unlockedStage >= canvas.stageLimit) {
			if (trackIndex == finishIndex - 1) {
				updateParticles();
			}
		}
	}

	/**
	 * Advances every active effect sprite and frees its slot once the sprite reports expired.
	 */
	public final void updateCars() {

		for (int i = 0; i < carStates.length; ++i) {
			if (carStates[i][2] == 1) {
				if (carSprites[i].expired) {
					carStates[i][2] = 0;
				} else {
					carSprites[i].update();
				}
			}
		}
	}

	/**
	 * Every 15 frames a burst of 20 particles starts at y 80 and a random x from 60, with a random
	 * color row; for a non-negative random value x stays in 60..179.
	 */
	private void updateParticles() {

		// Generate a particle explosion effect.
		if (canvas.frameCount % 15 == 0) {// Launch a burst of 20 particles.
			final int x = 60 + Utils.nextRandomPositive() % (180 - 60);
			final int i = 1 + Utils.nextRandomPositive() % 4;
			for (int j = 0; j < 20; ++j) {
				spawnParticle(x, 80, 0, i);
			}
		}
		for (int i = 0; i < particles.length; ++i) {
			if (particles[i][0] != 0) {
				if (particles[i][1] == 0) {// burst particle
					particles[i][2] = particles[i][2] + particles[i][4];// x
					particles[i][3] = particles[i][3] + particles[i][5];// y
					// Gravity adds 2 to the y speed each frame; while on screen each burst leaves
					// a 6-frame trail particle at its new spot, and once it leaves the screen its
					// slot is freed.
					particles[i][5] = particles[i][5] + 2;
					if (particles[i][2] >= 0 && particles[i][2] <= 240 && particles[i][3] <= 320) {
						spawnParticle(particles[i][2], particles[i][3], 1, particles[i][0]);
					} else {
						particles[i][0] = 0;
					}
				} else {// pixel trail particle
					particles[i][4]--;
					if (particles[i][4] <= 0) {// frameNum<=0
						particles[i][0] = 0;
					}
				}
			}
		}
	}

	/**
	 * True only while the intro animation 13 is still playing.
	 */
	public final boolean isPlayerStopped() {

		if (driverSprite.animId == 13 && !driverSprite.animDone) {
			return true;
		}
		return false;
	}

	/**
	 * True when the car is not crashing and attempts remain; it gates the skid effect and the
	 * slide animation.
	 */
	public final boolean isPlayerDriving() {

		if (!crashing && remainingAttempts > 0) {
			return true;
		}
		return false;
	}

}
