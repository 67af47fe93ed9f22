package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One map layer: a grid of tile ids (0 empty, id n is column n-1 of the tile images), drawn at
 * the camera offset. The tile image is drawn under the sprites; the overlay image, as tall as it
 * is, at the bottom of each tile over them.
 */
public final class TileData {
    public short[][] tiles;
    private Image tileImage, overlayImage;
    private int tileW, tileH;

    public TileData(Image tileImage, Image overlayImage, short[][] tiles, int tileW, int tileH, GameCanvas canvas) {
        this.tiles = tiles;
        this.tileImage = tileImage;
        this.overlayImage = overlayImage;
        this.tileW = tileW;
        this.tileH = tileH;
        // Navigator's sizes are static, so the layer built last sets them. For example, 30 columns
        // of 16 px give mapWidth 480.
        Navigator.tileSize = tileW;
        Navigator.mapWidth = tiles[0].length * tileW;
        Navigator.mapHeight = tiles.length * tileH;
    }

    public void render(Graphics g) {
        draw(g, tileImage);
    }

    public void renderOverlay(Graphics g) {
        draw(g, overlayImage);
    }

    private void draw(Graphics g, Image image) {
        // cols is how many tiles fit across the image. Ids beyond it wrap back to column 0.
        int h = image.getHeight(), cols = image.getWidth() / tileW;
        // The first row is -cameraOffsetY/tileH, so the offset must be 0 or below. For example,
        // offset -40 with tileH 16 starts at row 2. Rows stop once they pass y 320.
        for (int r = -Navigator.cameraOffsetY / tileH; r < tiles.length && r * tileH + Navigator.cameraOffsetY < 320; r++) {
            for (int c = -Navigator.cameraOffsetX / tileW; c < tiles[r].length && c * tileW + Navigator.cameraOffsetX < 240; c++) {
                if (tiles[r][c] > 0) {
                    // Tiles are bottom-aligned at (r+1)*tileH - h. A 24 px overlay on 16 px tiles
                    // therefore starts 8 px above its tile.
                    Utils.drawImageInRegion(g, image, c * tileW + Navigator.cameraOffsetX, (r + 1) * tileH - h + Navigator.cameraOffsetY, tileW, h, (tiles[r][c] - 1) % cols * tileW, 0);
                }
            }
        }
    }

    public void release() {
        tileImage = null;
        overlayImage = null;
        tiles = null;
    }
}
