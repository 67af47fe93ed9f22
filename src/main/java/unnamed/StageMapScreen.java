/*
 * Draws the stage map with one enable tile for each index below playerClass, four markers tied to
 * stages 1, 6, 11 and 16, and a two-digit stage number. In choosing mode the keys move
 * selectedIndex among reachable stages and confirm one to enter it. Otherwise load starts the
 * matching marker's animation, update steps it from frame 6, and advanceStage is called from frame
 * 23. selectedIndex starts at 0 but is compared directly with the markerStages values.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stage map shown when a stage is chosen (choosing true) or as a short unlock animation that then
 * advances on its own (choosing false).
 */
public final class StageMapScreen extends GameScreen {
    public boolean choosing;
    private Image mapImage;
    private Image enableImage;
    private Image numberImage;
    private Image stageNumImage;
    private int frameCounter;
    private int selectedIndex;
    private AnimSprite stageMarkers;
    private int[][] markerPositions;
    private int[][] markerFrames;
    private int[] markerStages;
    private int[] markerFrameIndex;

    public StageMapScreen(GameCanvas c) {
        super(c);
        // These are parallel arrays indexed by marker: screen position, a pair of sprite frames,
        // the stage the marker belongs to, and the animation started for it. The second frame of a
        // pair is drawn when the marker's stage is below playerClass, otherwise the first.
        this.markerPositions = new int[][]{{66, 64}, {184, 97}, {37, 137}, {136, 192}};
        this.markerFrames = new int[][]{{0, 3}, {4, 7}, {8, 11}, {12, 15}};
        this.markerStages = new int[]{1, 6, 11, 16};
        this.markerFrameIndex = new int[]{1, 4, 7, 10};
    }

    public final void paint(Graphics g) {
        int[][] positions = GameData.mapPositions;
        canvas.drawBackground(g);
        g.drawImage(this.mapImage, 0, 13, 0);
        // One enable tile per stage below playerClass; the selected tile blinks off for 3 of every
        // 8 frames while not choosing.
        for (int i = 0; i < canvas.playerClass; i++) {
            if (this.choosing || i != selectedIndex || frameCounter % 8 > 2) {
                g.drawImage(enableImage, positions[i][0], positions[i][1], 0);
            }
        }
        if (this.choosing) {
            drawMarkers(g, -1);
            if (frameCounter % 8 > 2) {
                // The arrow bobs: it sits 3 pixels down for 5 of every 8 frames and 6 pixels down
                // for the other 3.
                g.drawImage(canvas.arrowImage, positions[selectedIndex][0] + 3, positions[selectedIndex][1] + 3, 0);
            } else {
                g.drawImage(canvas.arrowImage, positions[selectedIndex][0] + 3, positions[selectedIndex][1] + 6, 0);
            }
        } else {
            drawMarkers(g, selectedIndex);
        }
        g.drawImage(canvas.hud.softKeyBar, 120, 285, 17);
        g.drawImage(stageNumImage, 120, 287, 17);
        // Pads the number to two digits: index 4 shows "05" and index 11 shows "12".
        String stageText = selectedIndex + 1 < 10 ? "0" + (selectedIndex + 1) : Integer.toString(selectedIndex + 1);
        Utils.drawDigits(g, numberImage, stageText, 105, 290);

        if (this.choosing) {
            canvas.hud.drawSoftKeys(g, (byte)0, (byte)-1, (byte)1);
        }

    }

    /**
     * Draws every marker except the one whose stage equals selected, choosing each frame from
     * playerClass. It then draws that one animated until animDone, and on its second frame after
     * that. Passing -1 matches no marker, so all of them are drawn still.
     */
    private void drawMarkers(Graphics g, int selected) {
        for (int i = 0; i < 4; i++) {
            if (markerStages[i] != selected) {
                if (markerStages[i] < canvas.playerClass) {
                    stageMarkers.drawFrame(g, markerPositions[i][0], markerPositions[i][1], markerFrames[i][1]);
                } else {
                    stageMarkers.drawFrame(g, markerPositions[i][0], markerPositions[i][1], markerFrames[i][0]);
                }
            }
        }
        int index = 0;
        int found;
        // find the marker belonging to the selected stage
        while (true) {
            if (index >= markerStages.length) {
                found = -1;
                break;
            }

            if (selected == markerStages[index]) {
                found = index;
                break;
            }

            ++index;
        }

        int markerIndex = found;
        if (found != -1) {
            if (!stageMarkers.animDone) {
                stageMarkers.drawBody(g, markerPositions[markerIndex][0], markerPositions[markerIndex][1]);
            } else {
                stageMarkers.drawFrame(g, markerPositions[markerIndex][0], markerPositions[markerIndex][1], markerFrames[markerIndex][1]);
            }
        }
    }

    public final void load() {
        frameCounter = 0;
        // While choosing the selection is the unlocked stage; otherwise one past it, the stage
        // being unlocked.
        selectedIndex = canvas.unlockedStage - 1;
        if (!choosing) {
            ++selectedIndex;
        }

        numberImage = Utils.loadImage("/num.png");
        stageNumImage = Utils.loadImage("/stageNum.png");
        mapImage = Utils.loadImage("/mapStage.png");
        enableImage = Utils.loadImage("/enabel.png");
        short[][][] stageData = ResourceLoader.loadSpriteData("/passStage.dat");
        stageMarkers = new AnimSprite(canvas, Utils.loadImage("/passStage.png"), stageData[0][0], stageData[1], stageData[2]);
        if (!choosing) {
            // The animation plays only when unlockedStage is playerClass - 1 and the new index
            // equals a marker stage. Example: unlockedStage 6 and playerClass 7 give selectedIndex
            // 6, which matches markerStages[1], so play(4, 1) runs; with no match nothing starts.
            if (canvas.unlockedStage != canvas.playerClass - 1) {
                stageMarkers.reset();
            } else if (selectedIndex == markerStages[0]) {
                stageMarkers.play(markerFrameIndex[0], 1);
            } else if (selectedIndex == markerStages[1]) {
                stageMarkers.play(markerFrameIndex[1], 1);
            } else if (selectedIndex == markerStages[2]) {
                stageMarkers.play(markerFrameIndex[2], 1);
            } else if (selectedIndex == markerStages[3]) {
                stageMarkers.play(markerFrameIndex[3], 1);
            }
        }
    }

    public final void handleKey(int key) {
        // Keys are ignored outside choosing mode.
        if (choosing) {
            switch (key) {
                case -11:
                case -7:
                    canvas.changeState(13);
                    canvas.playScreen.onExit();
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // Confirming enters only a stage up to playerClass, and it sets both
                    // unlockedStage and selectedStage to that stage before enterStage.
                    if (selectedIndex + 1 <= canvas.playerClass) {
                        canvas.playAudio("/sound/command.amr");
                        canvas.unlockedStage = canvas.selectedStage = selectedIndex + 1;
                        canvas.enterStage();
                    }
                    break;
                case -4:
                case -2:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM8:
                    // The selection stays between 0 and playerClass - 1, and the menu sound plays
                    // even when it cannot move.
                    if (selectedIndex < canvas.playerClass - 1) {
                        ++selectedIndex;
                    }

                    canvas.playAudio("/sound/gamemenu.amr");
                    break;
                case -3:
                case -1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM4:
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    }

                    canvas.playAudio("/sound/gamemenu.amr");
            }
        }

    }

    public final void release() {
        mapImage = null;
        enableImage = null;
        stageMarkers = null;
        numberImage = null;
        stageNumImage = null;
    }

    public final void update() {
        if (choosing) {
            ++frameCounter;
        } else {
            ++frameCounter;
            // From frame 6 the marker animation advances. The win sound plays only on frame 6, and
            // only if the animation is still running.
            if (frameCounter > 5) {
                stageMarkers.update();
                if (frameCounter == 6 && !stageMarkers.animDone) {
                    canvas.playAudio("/sound/gamewin.amr");
                }
            }

            // advanceStage is called on every update from frame 23 on, not just once.
            if (frameCounter >= 23) {
                canvas.advanceStage();
            }

        }
    }
}
