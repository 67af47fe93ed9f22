/*
 * Searches the eight cells around a map cell for the tile whose track point lies nearest a stored
 * position, and records the winner in the best* fields. Track points are loaded per tile id into
 * spriteFrames, and tile ids are read from currentMap or, when asked, from altMap. A caller sets
 * cellX, cellY, depth, originX, originY and a starting bestDist, then calls scanNeighbors.
 * Afterwards it reads bestX, bestY, bestSprite, bestDir, bestFrameCount and usingCurrent.
 * getInstance creates one shared instance on first use.
 */
package unnamed;

public final class Navigator {
    public GameCanvas game;
    private static Navigator instance;

    public TileData currentMap;
    public TileData altMap;
    public short[][] tileGrid;
    public short[] tileBuffer;
    public static int tileSize;
    public static int mapWidth;
    public static int mapHeight;
    public static int frameCount;
    public static int cameraOffsetX;
    public static int cameraOffsetY;

    public short[][] positions;
    public byte[][][] spriteFrames;
    public boolean usingCurrent;
    public int bestX = 0;
    public int bestY = 0;
    public int bestSprite = -1;
    public int bestDir = 1;
    public int bestDist = 0;
    public int bestFrameCount = 0;
    public int originX;
    public int originY;
    public int depth;
    public int cellX;
    public int cellY;

    /** Loads the track points of each rail tile, one block per tile id (rows x, y, slope). */
    public void loadRailPoints(String path) {
        // Only the first three values of each row are kept, each narrowed to a byte, so values
        // outside -128..127 wrap. Tile ids with an empty block stay null, and evaluateCell skips
        // those.
        short[][][] data = ResourceLoader.loadSpriteData(path);
        spriteFrames = new byte[data.length][][];
        for (int t = 0; t < data.length; t++) {
            if (data[t].length > 0) {
                spriteFrames[t] = new byte[data[t].length][3];
                for (int k = 0; k < data[t].length; k++) {
                    spriteFrames[t][k][0] = (byte) data[t][k][0];
                    spriteFrames[t][k][1] = (byte) data[t][k][1];
                    spriteFrames[t][k][2] = (byte) data[t][k][2];
                }
            }
        }
    }

    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    /**
     * Neighbours are tried column by column from the upper left, each against positions[depth -
     * 1]. The scan stops once bestDist is 2 or less, so with bestDist at its initial 0 no cell is
     * examined.
     */
    public void scanNeighbors(boolean useCurrent) {
        if (bestDist > 2) {
            evaluateCell(cellX - 1, cellY - 1, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX - 1, cellY, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX - 1, cellY + 1, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX, cellY - 1, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX, cellY + 1, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX + 1, cellY - 1, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX + 1, cellY, depth - 1, useCurrent);
        }
        if (bestDist > 2) {
            evaluateCell(cellX + 1, cellY + 1, depth - 1, useCurrent);
        }
    }

    private void evaluateCell(int x, int y, int level, boolean useCurrent) {
        // Bounds are read from currentMap even when altMap is searched.
        if (x < 0 || x >= currentMap.tiles[0].length || y < 0 || y >= currentMap.tiles.length) {
            return;
        }
        // The cell at originX, originY is never chosen.
        if (originX == x && originY == y) {
            return;
        }
        short tile;
        if (useCurrent) {
            tile = currentMap.tiles[y][x];
        } else {
            if (altMap == null) {
                return;
            }
            tile = altMap.tiles[y][x];
        }
        if (spriteFrames[tile] == null) {
            return;
        }
        boolean current = useCurrent;
        int lv = level;
        short tileId = tile;
        int cy = y;
        int cx = x;
        Navigator nav = this;
        int frames;
        if (nav.spriteFrames[tileId] != null && (frames = nav.spriteFrames[tileId].length) > 0) {
            // squared distance from the position to the first frame point of the cell (cells are 16 px)
            int dist;
            // Example: position (40, 20), cell (2, 1), first point (5, 3) give 40-5-32 = 3 and
            // 20-3-16 = 1, so a squared distance of 10, which wins if bestDist is above 10.
            if ((dist = (nav.positions[lv][0] - nav.spriteFrames[tileId][0][0] - (cx << 4)) * (nav.positions[lv][0] - nav.spriteFrames[tileId][0][0] - (cx << 4)) + (nav.positions[lv][1] - nav.spriteFrames[tileId][0][1] - (cy << 4)) * (nav.positions[lv][1] - nav.spriteFrames[tileId][0][1] - (cy << 4))) < nav.bestDist) {
                nav.bestDist = dist;
                nav.bestSprite = tileId;
                nav.bestDir = 1;
                nav.bestX = cx;
                nav.bestY = cy;
                nav.bestFrameCount = frames;
                nav.usingCurrent = current;
            }
            // same for the last frame point, walked in reverse direction
            int distEnd;
            // The end point is tried only when the start point's squared distance is 3 or more. A
            // win here records bestDir -1 instead of 1.
            if (dist >= 3 && (distEnd = (nav.positions[lv][0] - nav.spriteFrames[tileId][frames - 1][0] - (cx << 4)) * (nav.positions[lv][0] - nav.spriteFrames[tileId][frames - 1][0] - (cx << 4)) + (nav.positions[lv][1] - nav.spriteFrames[tileId][frames - 1][1] - (cy << 4)) * (nav.positions[lv][1] - nav.spriteFrames[tileId][frames - 1][1] - (cy << 4))) < nav.bestDist) {
                nav.bestDist = distEnd;
                nav.bestSprite = tileId;
                nav.bestDir = -1;
                nav.bestX = cx;
                nav.bestY = cy;
                nav.bestFrameCount = frames;
                nav.usingCurrent = current;
            }
        }
    }
}
