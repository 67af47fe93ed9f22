package unnamed;

import javax.microedition.lcdui.Graphics;

/** TODO(race) */
public final class ActorPart {
    public int type, offsetX, offsetY, pointIndex;
    public AnimSprite[] sprites = new AnimSprite[4];
    public boolean[] visible = new boolean[4];
    public boolean hidden;
    public ActorPart(CarSystem cars, GameCanvas canvas, short a, short b, short c, short d, short e, short f, short g) { type = a; }
    public void draw(Graphics g) {}
}
