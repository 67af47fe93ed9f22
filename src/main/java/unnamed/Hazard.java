package unnamed;

import javax.microedition.lcdui.Image;

/** TODO(race) */
public final class Hazard {
    public static Image image;
    public int width, height, frameIndex, animTicks, posX, posY;
    public GameCanvas canvas;
    public Hazard(GameCanvas canvas) { this.canvas = canvas; }
}
