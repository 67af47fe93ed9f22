package unnamed;

import javax.microedition.lcdui.Graphics;

/** TODO(network) */
public final class MarqueeText {
    public MarqueeText(RankMenu menu, String text) {}
    public void draw(Graphics g, int x, int y) {}
}
