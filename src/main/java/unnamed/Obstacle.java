package unnamed;

import javax.microedition.lcdui.Image;

/** A background decoration that drifts left (stages before 17); its image is /back/obstacle.png. */
public final class Obstacle {
    public static Image image;
    public static int imageWidth;
    public int posX, posY, speed;
    public GameCanvas canvas;

    public Obstacle(GameCanvas canvas) {
        this.canvas = canvas;
        // imageWidth is set with the first load and shared by all obstacles.
        if (image == null) {
            image = Utils.loadImage("/back/obstacle.png");
            imageWidth = image.getWidth();
        }
    }
}
