package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One hazard of a stage, from seven values of GameData.carTable: type (its sheet and frame data),
 * x, y (map pixels), track point (type 8 stands on it), step x, step y per frame (type 8 steps
 * along the track by step x) and the number of frames after which the steps turn back (0: never).
 */
public final class ActorPart {
    public int type, offsetX, offsetY, pointIndex;
    public AnimSprite[] sprites = new AnimSprite[4];
    public boolean[] visible = new boolean[4];
    public boolean hidden;
    public int stepX, stepY, range, ticks;

    public ActorPart(CarSystem cars, GameCanvas canvas, short type, short x, short y, short point, short stepX, short stepY, short range) {
        this.type = type;
        offsetX = x;
        offsetY = y;
        pointIndex = point;
        this.stepX = stepX;
        this.stepY = stepY;
        this.range = range;
        // Type 12 gets four sprites, types 3 and 7 get two, and every other type gets one. Sprite
        // i plays animation i and loops for ever.
        int count = type == 12 ? 4 : (type == 3 || type == 7 ? 2 : 1);
        for (int i = 0; i < count; i++) {
            sprites[i] = new AnimSprite(canvas, cars.sheets[type], cars.frameData[type], cars.frameParts[type], cars.frameAnims[type]);
            sprites[i].play(i, -1);
            visible[i] = true;
        }
    }

    /** Moves the part and steps its animations. */
    public void update() {
        if (type == 8) {
            // stepY never moves a type 8 part.
            pointIndex += stepX;
        } else {
            offsetX += stepX;
            offsetY += stepY;
        }
        ticks++;
        // With range 10 the steps turn back after frames 10, 20, 30 and so on, so the part goes
        // out and back between two ends.
        if (range > 0 && ticks % range == 0) {
            stepX = -stepX;
            stepY = -stepY;
        }
        // Slots beyond the part's sprite count stay null.
        for (int i = 0; i < 4; i++) {
            if (sprites[i] != null) {
                sprites[i].update();
            }
        }
    }

    /** Type 11: a walking figure drawn from the character frames. */
    public void draw(Graphics g) {
        CarSystem cars = CarSystem.getInstance(CarSystem.canvas);
        // The image changes every second game frame. With 4 images, frames 0 and 1 show image 0,
        // and frames 2 and 3 show image 1.
        g.drawImage(cars.characterFrames[(CarSystem.canvas.frameCount >> 1) % cars.characterFrames.length], CarSystem.raceScreen.cameraX + offsetX, CarSystem.raceScreen.cameraY + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
