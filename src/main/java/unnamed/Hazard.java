package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An animated background decoration (stages from 17 on). /back/hazard.png holds two frames one
 * above the other: the first frameIndex rows tall, the second height rows tall.
 */
public final class Hazard {
    public static Image image;
    public int width, height, frameIndex, animTicks, posX, posY;
    public GameCanvas canvas;

    public Hazard(GameCanvas canvas) {
        this.canvas = canvas;
        // Loaded once and shared by every hazard.
        if (image == null) {
            image = Utils.loadImage("/back/hazard.png");
        }
        width = image.getWidth();
        // Both frames start at half the image height, so an odd height drops a row.
        height = frameIndex = image.getHeight() / 2;
    }
}
