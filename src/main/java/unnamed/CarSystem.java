package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** TODO(race) */
public final class CarSystem {
    private static CarSystem instance;
    public static GameCanvas canvas;
    public static RaceScreen raceScreen;
    public Image[] sheets = new Image[17], shadows = new Image[17];
    public Image[] characterFrames, characterIcons;
    public short[][] frameData;
    public short[][][] frameParts, frameAnims, frameBoxes;
    public short[][] carData;
    public ActorPart[] parts;
    public int[][] items, obstacleTable;
    public AnimSprite itemSprite;
    public AnimSprite[] obstacleSprites;
    public static CarSystem create(GameCanvas c) { canvas = c; raceScreen = c.playScreen; instance = new CarSystem(); return instance; }
    public static CarSystem getInstance(GameCanvas c) { if (instance == null) create(c); return instance; }
    public void update() {}
    public void draw(Graphics g) {}
}
