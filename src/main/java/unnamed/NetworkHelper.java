package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/** The connection state the HTTP client keeps: the connection that is open now, if any. */
public final class NetworkHelper {
    public static HttpConnection connection;

    /** After a good answer: the connection is done with. */
    public static void reset() {
        clear();
    }

    /** After an error or a cancel: the connection is closed and dropped. */
    public static void clear() {
        HttpConnection c = connection;
        // Cleared before closing, so a second call finds null and does not close it again.
        connection = null;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
