package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class SoundPlayer2 implements PlayerListener {
    protected Player player;
    protected VolumeControl volume;
    protected static int volumeLevel;
    // True while sound is on: the players start only then, and isSoundOn() returns its opposite.
    protected static boolean muted;

    static {
        // Only volumeLevel is set here. The levels array is never stored.
        int[] levels = {0, 25, 50, 100};
        volumeLevel = 3;
    }

    public static boolean isSoundOn() {
        if (!muted) {
            return true;
        }
        return false;
    }

    public static void setMuted(boolean muted) {
        SoundPlayer2.muted = muted;
    }

    /**
     * Stops the player only if it is started or prefetched, then closes it in any state. The
     * references are always cleared.
     */
    public final void stopPlayer() {
        if (player == null) {
            return;
        }
        // 400 = STARTED, 300 = PREFETCHED
        if (player.getState() == 400 || player.getState() == 300) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                IllegalStateException ise = e;
                e.printStackTrace();
            } catch (MediaException e) {
                MediaException me = e;
                ((Throwable) e).printStackTrace();
            }
            System.out.println("stop");
        }
        player.close();
        volume = null;
        player = null;
    }

    public abstract void playerUpdate(Player p, String event, Object data);

    public static void toggleMute() {
        muted = !muted;
    }
}
