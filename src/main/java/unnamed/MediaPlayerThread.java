package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/**
 * Builds and starts a player off the calling thread and stores it and its volume control on the
 * listener, which must be a SoundPlayer2.
 */
final class MediaPlayerThread extends Thread {
    private final String resourcePath;
    private final String mimeType;
    private final int volume;
    private final SoundPlayer listener;

    MediaPlayerThread(SoundPlayer listener, String resourcePath, String mimeType, int volume) {
        this.listener = listener;
        this.resourcePath = resourcePath;
        this.mimeType = mimeType;
        this.volume = volume;
    }

    public final void run() {
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(this.resourcePath);
            ((SoundPlayer2)this.listener).player = Manager.createPlayer(resourceAsStream, this.mimeType);
            ((SoundPlayer2)this.listener).player.addPlayerListener(this.listener);
            ((SoundPlayer2)this.listener).player.realize();
            ((SoundPlayer2)this.listener).player.prefetch();
            ((SoundPlayer2)this.listener).volume = (VolumeControl)((Controllable)((SoundPlayer2)this.listener).player).getControl("VolumeControl");
            ((SoundPlayer2)this.listener).volume.setLevel(this.volume);
            ((SoundPlayer2)this.listener).player.start();
            // Reached only when every step succeeded; on an exception nothing is stored after the
            // failing step, and the stream is closed below.
            resourceAsStream.close();
        } catch (IOException e) {
            IOException cause = e;
            e.printStackTrace();
        } catch (MediaException e) {
            MediaException cause = e;
            e.printStackTrace();
        } finally {
            try {
                if (resourceAsStream != null) {
                    resourceAsStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
