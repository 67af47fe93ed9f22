/*
 * Draws stripImage 24 times side by side, ten pixels apart from x 0 to 230, along the row stripY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip {

    public int[] backgroundIds = {1, 1, 2, 3, 4, 2, 1, 2, 3, 4, 3, 1, 2, 3, 4, 4, 5, 6, 7, 6, 5};
    public int stripX;
    public int stripY;
    public Image stripImage;

    public final void drawStrip(Graphics g) {
        for (int i = 0; i < 24; i++) {
            g.drawImage(this.stripImage, i * 10, this.stripY, 0);
        }
    }
}
