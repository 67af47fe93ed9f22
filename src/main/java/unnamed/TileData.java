package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** TODO(race) */
public final class TileData {
    public short[][] tiles;
    public TileData(Image tileImage, Image overlayImage, short[][] tiles, int tileW, int tileH, GameCanvas canvas) { this.tiles = tiles; }
    public void render(Graphics g) {}
    public void renderOverlay(Graphics g) {}
    public void release() {}
}
