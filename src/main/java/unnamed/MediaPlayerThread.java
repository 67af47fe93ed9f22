package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/**
 * Builds and starts a player off the calling thread and stores it and its volume control on the
 * listener.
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
            this.listener.player = Manager.createPlayer(resourceAsStream, this.mimeType);
            this.listener.player.addPlayerListener(this.listener);
            this.listener.player.realize();
            this.listener.player.prefetch();
            this.listener.volume = (VolumeControl)this.listener.player.getControl("VolumeControl");
            this.listener.volume.setLevel(this.volume);
            this.listener.player.start();
            // Reached only when every step succeeded; on an exception nothing is stored after the
            // failing step, and the stream is closed below.
            resourceAsStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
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
