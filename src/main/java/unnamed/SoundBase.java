/*
 * Base for sound players that keeps one Player and its VolumeControl per instance, plus a volume
 * level and on/off switch shared by all instances. Subclasses supply playerUpdate to react to
 * player events.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class SoundBase implements PlayerListener {
    protected Player player;
    protected VolumeControl volume;
    protected static int volumeLevel;
    /**
     * soundOn starts false, so isMuted reports true until setSoundOn(true) or toggleMute is
     * called.
     */
    protected static boolean soundOn;

    static {
        // The shared volume level starts at 3.
        volumeLevel = 3;
    }

    public static boolean isMuted() {
        if (!soundOn) {
            return true;
        }
        return false;
    }

    public static void setSoundOn(boolean soundOn) {
        SoundBase.soundOn = soundOn;
    }

    /**
     * Stops the player only if it is started or prefetched, then closes it in any state. The
     * references are always cleared.
     */
    public final void stopPlayer() {
        if (player == null) {
            return;
        }
        if (player.getState() == Player.STARTED || player.getState() == Player.PREFETCHED) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            System.out.println("stop");
        }
        player.close();
        volume = null;
        // Clearing both references makes a second call return at once.
        player = null;
    }

    public abstract void playerUpdate(Player p, String event, Object data);

    public static void toggleMute() {
        soundOn = !soundOn;
    }
}
