package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's hazard parts, the items that type 9 shoots and the obstacles that type 5 drops, with
 * their sheets (/dat/<n>.png, shadows /dat/shadow<n>.png; 13 is the car, 14 the effect puffs).
 * Each frame they move and are checked against the car: near a part the driver swings, a hit while
 * swinging knocks it out, any other hit costs an attempt. Items and obstacles are checked strictly
 * (no near miss), so the driver cannot swing at them.
 */
public final class CarSystem {
    /**
     * create replaces this instance and loads every sheet again.
     */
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

    public static CarSystem create(GameCanvas c) {
        canvas = c;
        raceScreen = c.playScreen;
        instance = new CarSystem();
        // The sheet and shadow index is the part type.
        for (int i = 0; i < 17; i++) {
            instance.sheets[i] = Utils.loadImage("/dat/" + i + ".png");
            instance.shadows[i] = Utils.loadImage("/dat/shadow" + i + ".png");
        }
        return instance;
    }

    public static CarSystem getInstance(GameCanvas c) {
        if (instance == null) {
            create(c);
        }
        return instance;
    }

    public void update() {
        for (int p = 0; p < parts.length; p++) {
            ActorPart part = parts[p];
            if (part == null || part.hidden) {
                continue;
            }
            part.update();
            // A type 9 part fires every 30 of its frames into the first free item slot (x of -1).
            // When every slot is busy, the shot is skipped.
            if (part.type == 9 && part.ticks % 30 == 0) {
                for (int k = 0; k < items.length; k++) {
                    if (items[k][0] == -1) {
                        int[] item = items[k];
                        item[0] = part.offsetX;
                        item[1] = part.offsetY - 10;
                        item[2] = item[3] = 0;
                        // Items fly towards the car: -4 per frame when the car's track point is
                        // left of the part.
                        item[4] = raceScreen.trackPoints[raceScreen.trackIndex][0] < part.offsetX ? -4 : 4;
                        item[6] = 0;
                        item[7] = 1;
                        break;
                    }
                }
            } else if (part.type == 5 && part.ticks % 40 == 0) {
                for (int k = 0; k < obstacleTable.length; k++) {
                    if (obstacleTable[k][0] == -1) {
                        obstacleTable[k][0] = part.offsetX;
                        obstacleTable[k][1] = part.offsetY;
                        obstacleTable[k][2] = 0;
                        obstacleTable[k][3] = 1;
                        break;
                    }
                }
            }
            // A spent part is hidden, and hidden parts are never updated or checked again.
            if (part.type == 8) {
                part.hidden = hit(false, raceScreen.trackPoints[part.pointIndex][0], raceScreen.trackPoints[part.pointIndex][1], frameBoxes[8][0]);
            } else {
                part.hidden = hit(false, part.offsetX, part.offsetY, frameBoxes[part.type][0]);
            }
        }
        for (int k = 0; items != null && k < items.length; k++) {
            if (items[k][7] == 1) {
                // items[k][2] is the distance flown from the launch point. Past 240 pixels either
                // way, or on a hit, the slot is freed.
                items[k][2] += items[k][4];
                if (items[k][2] > 240 || items[k][2] < -240 || hit(true, items[k][0] + items[k][2], items[k][1] + items[k][3], frameBoxes[9][0])) {
                    items[k][0] = -1;
                    items[k][7] = 0;
                }
            }
        }
        for (int k = 0; obstacleTable != null && k < obstacleTable.length; k++) {
            if (obstacleTable[k][3] == 1) {
                obstacleSprites[k].update();
                // An obstacle falls 3 pixels a frame and is freed after 60 frames (180 pixels) or
                // on a hit.
                obstacleTable[k][1] += 3;
                if (++obstacleTable[k][2] > 60 || hit(true, obstacleTable[k][0], obstacleTable[k][1], frameBoxes[5][0])) {
                    obstacleTable[k][0] = -1;
                    obstacleTable[k][3] = 0;
                }
            }
        }
    }

    /**
     * Checks a box at x, y against the car (strict: overlap only, no near miss); true when it hit
     * the car and is spent.
     */
    private boolean hit(boolean strict, int x, int y, short[] box) {
        RaceScreen race = raceScreen;
        // There are no checks while the player is not driving or stands on the last track point
        // before the finish.
        if (!race.isPlayerDriving() || race.trackIndex == race.finishIndex - 1) {
            return false;
        }
        int carX = race.trackPoints[race.trackIndex][0], carY = race.trackPoints[race.trackIndex][1];
        short[] car = frameBoxes[13][0];
        int side = Utils.getCollisionSide(strict, carX + car[0], carY + car[1], carX + car[2], carY + car[3], x + box[0], y + box[1], x + box[2], y + box[3]);
        // Sides 3 and 4 are near misses and start a swing unless one is running. -1 is a hit.
        if (side == 3 || side == 4) {
            if (!race.attacking) {
                race.onShoot(side);
            }
        } else if (side == -1) {
            if (!race.attacking) {
                race.onAttemptLost();
            }
            // A hit during a swing costs no attempt but still spends the box.
            return true;
        }
        return false;
    }

    /** The shadows of the parts, drawn under the map overlay. */
    public void draw(Graphics g) {
        for (int p = 0; parts != null && p < parts.length; p++) {
            // Type 8 parts stand on the track and get no shadow.
            if (parts[p] != null && !parts[p].hidden && parts[p].type != 8 && shadows[parts[p].type] != null) {
                g.drawImage(shadows[parts[p].type], raceScreen.cameraX + parts[p].offsetX, raceScreen.cameraY + parts[p].offsetY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
