/*
 * Plays looping MIDI tracks and short one-off clips through the player and volume fields inherited
 * from SoundBase. startMidi builds and starts a track synchronously, and playIfStopped calls it
 * only when no player is running. playAsync stops the current player and hands the clip to a
 * MediaPlayerThread. playerUpdate, registered as the player's listener, closes finished players.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends SoundBase
{
    /**
     * Together with currentSound, this lets playAsync ignore a repeat of the same clip.
     */
    private long lastPlayTime;
    private String currentSound;
    public int volumePercent = 100;

    public SoundPlayer()
    {
        loading = false;
    }

    /**
     * Starts the MIDI track only when nothing is already running. It proceeds only while sound is
     * on, the same test startMidi repeats.
     */
    public final void playIfStopped(int n)
    {
        if(!soundOn)
            return;
        // A started or prefetched player is left alone, so the track is not restarted.
        if(player != null && (player.getState() == Player.STARTED || player.getState() == Player.PREFETCHED))
        {
            return;
        } else
        {
            startMidi(n);
            return;
        }
    }

    public final void startMidi(int n)
    {
        // loading stops a second call while one call is still building a player. The finally block
        // clears it.
        if(loading)
            return;
        loading = true;
        String s;
        // n picks the file, so n 3 loads /sound/3.mid. Test builds always use 0.mid.
        if(BuildConfig.useTestSound)
            s = "/sound/0.mid";
        else
        	s = (new StringBuffer()).append("/sound/").append(n).append(".mid").toString();
        stopPlayer();
        if(!soundOn)
        {
            loading = false;
            return;
        }
        InputStream inputstream = getClass().getResourceAsStream(s);
        try
        {
            player = Manager.createPlayer(inputstream, "audio/midi");
            player.addPlayerListener(this);
            player.realize();
            // Loop count -1 repeats the track indefinitely. The volume control is fetched after
            // prefetch and set to volumePercent, from 0 to 100, before the player starts.
            player.setLoopCount(-1);
            player.prefetch();
            volume = (VolumeControl)player.getControl("VolumeControl");
            volume.setLevel(volumePercent);
            player.start();
            inputstream.close();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch (MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
        finally
        {
            loading = false;
            try
            {
                if(inputstream != null)
                    inputstream.close();
            }
            catch (IOException ioexception)
            {
            }
        }
    }

    public final void playAsync(String s, int n, String s1)
    {
        // A repeat of the same path within 1500 ms is ignored while a player exists, except the
        // game menu clip.
        if(s.equals(currentSound) && System.currentTimeMillis() - lastPlayTime < 1500L && player != null && !s.equals("/sound/gamemenu.amr"))
            return;
        currentSound = s;
        lastPlayTime = System.currentTimeMillis();
        stopPlayer();
        // The current player is stopped even at volume 0, so muting still silences it.
        if(volumeLevel == 0)
            return;
        (new MediaPlayerThread(this, s, s1, n)).start();
    }

    public final void playerUpdate(Player player1, String s, Object obj)
    {
        // End of media and device loss close the player. Those two events and the stop and error
        // events drop the volume control; other events leave it.
        if(s.equals("endOfMedia"))
            player1.close();
        else
        if(s.equals("deviceUnavailable"))
            player1.close();
        else
        if(!s.equals("stopped") && !s.equals("stoppedAtTime") && !s.equals("error"))
            return;
        volume = null;
    }

    private boolean loading;
}
