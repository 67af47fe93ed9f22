/*
 * Adds a shadow image to AnimSprite by overriding drawOverlay, which a plain sprite leaves empty;
 * the body is still drawn by the inherited methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite with a shadow image, drawn under the map overlay.
 */
public final class CarSprite extends AnimSprite {
    private Image shadow;

    public CarSprite(GameCanvas canvas, Image sheet, Image shadow, short[] modules, short[][] frames, short[][] animations) {
        super(canvas, sheet, modules, frames, animations);
        this.shadow = shadow;
    }

    /**
     * The shadow is centred on x, y, and a null shadow draws nothing.
     */
    public final void drawOverlay(Graphics g, int x, int y) {
        if (shadow != null) {
            g.drawImage(shadow, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
