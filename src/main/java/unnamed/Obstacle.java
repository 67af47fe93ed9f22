package unnamed;

import javax.microedition.lcdui.Image;

/** TODO(race) */
public final class Obstacle {
    public static Image image;
    public static int imageWidth;
    public int posX, posY, speed;
    public GameCanvas canvas;
    public Obstacle(GameCanvas canvas) { this.canvas = canvas; }
}
