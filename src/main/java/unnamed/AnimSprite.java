package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite built from modules (rectangles of one image, 4 values each: x, y, w, h), frames (each
 * a list of module, dx, dy triples drawn around the anchor point) and animations (each a list of
 * frame numbers, one per update).
 */
public class AnimSprite {
    protected GameCanvas canvas;
    protected Image image;
    protected short[] modules;
    protected short[][] frames;
    protected short[][] animations;
    /**
     * -1 while idle, and drawBody then draws nothing.
     */
    public int animId = -1;
    public boolean animDone = true;
    /**
     * expired turns true at the end of every pass, but animDone only when the last loop ends.
     */
    public boolean expired = true;
    private int position;
    private int loops;

    public AnimSprite(GameCanvas canvas, Image image, short[] modules, short[][] frames, short[][] animations) {
        this.canvas = canvas;
        this.image = image;
        this.modules = modules;
        this.frames = frames;
        this.animations = animations;
    }

    /** Starts animation anim for the given number of loops; -1 loops for ever. */
    public void play(int anim, int loops) {
        animId = anim;
        this.loops = loops;
        position = 0;
        animDone = false;
        expired = false;
    }

    public void update() {
        if (animId < 0 || animDone) {
            return;
        }
        if (++position < animations[animId].length) {
            return;
        }
        expired = true;
        // Loops of 0 or -1 never reach 0 here, so the animation repeats. Loops of 1 stops after
        // one pass.
        if (loops > 0 && --loops == 0) {
            animDone = true;
            // A finished animation holds its last frame.
            position = animations[animId].length - 1;
        } else {
            position = 0;
        }
    }

    /** Idle: no animation playing, counted as done. */
    public void reset() {
        animId = -1;
        position = 0;
        animDone = true;
        expired = true;
    }

    public void release() {
        image = null;
        modules = null;
        frames = null;
        animations = null;
    }

    public AnimSprite copy() {
        // The copy shares the image and arrays and starts idle.
        return new AnimSprite(canvas, image, modules, frames, animations);
    }

    /** Draws the current frame of the playing animation; nothing while idle. */
    public void drawBody(Graphics g, int x, int y) {
        if (animId >= 0) {
            drawFrame(g, x, y, animations[animId][position]);
        }
    }

    /** Draws frame number frame with its anchor at x, y. */
    public void drawFrame(Graphics g, int x, int y, int frame) {
        short[] parts = frames[frame];
        // Each module is clipped to its own rectangle inside the caller's clip. That clip is
        // restored after every module and at the end.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // A trailing incomplete triple is skipped.
        for (int i = 0; i + 2 < parts.length; i += 3) {
            // Module m starts at index m * 4 in modules.
            int m = parts[i] << 2;
            int px = x + parts[i + 1], py = y + parts[i + 2];
            g.setClip(cx, cy, cw, ch);
            g.clipRect(px, py, modules[m + 2], modules[m + 3]);
            // The whole sheet is drawn offset so the module's corner lands at px, py, and the clip
            // shows only the module.
            g.drawImage(image, px - modules[m], py - modules[m + 1], Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Drawn in the pass under the map overlay; a plain sprite has nothing there. */
    public void drawOverlay(Graphics g, int x, int y) {
    }
}
