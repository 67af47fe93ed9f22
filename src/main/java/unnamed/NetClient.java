package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The ranking's HTTP client thread. It waits for a task (loading is true then), posts it and
 * hands the answer to the menu; a task that is cancelled or released is dropped unanswered.
 */
public final class NetClient extends Thread {
    /**
     * loading is true only while the thread waits for a task. Setting running to false ends the
     * loop at the next wake.
     */
    public boolean loading, running = true;
    private RankMenu menu;
    private String url;
    private String post;

    public NetClient(RankMenu menu) {
        this.menu = menu;
        // The thread starts here and waits at once, because url is null.
        start();
    }

    public final synchronized void startLoad(String url, String post) {
        this.url = url;
        this.post = post;
        // A task set while another is in flight replaces it, and the old answer is dropped.
        notify();
    }

    /** Drops the task and closes its connection, so a waiting read ends. */
    public final void cancel() {
        releaseTask();
        NetworkHelper.clear();
    }

    /** Drops the task and wakes the thread, which ends once running is false. */
    public final synchronized void releaseTask() {
        this.url = null;
        this.post = null;
        notify();
    }

    public final void run() {
        while (running) {
            String task;
            String body;
            synchronized (this) {
                // A wake without a task, as from releaseTask, goes round again and checks running.
                if (url == null) {
                    loading = true;
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    loading = false;
                    continue;
                }
                // The task is copied under the lock, so startLoad may change url during the
                // request.
                task = url;
                body = post;
            }
            byte[] answer = null;
            Exception error = null;
            try {
                HttpConnection c = (HttpConnection) Connector.open(task);
                // Published so that cancel can close it from another thread.
                NetworkHelper.connection = c;
                c.setRequestMethod(HttpConnection.POST);
                OutputStream out = c.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                // Any status other than 200 is handled as an error.
                if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + c.getResponseCode());
                }
                InputStream in = c.openInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    bytes.write(b);
                }
                in.close();
                answer = bytes.toByteArray();
            } catch (Exception e) {
                error = e;
            }
            synchronized (this) {
                // A cancelled or replaced task gets no answer.
                if (url != task) {
                    NetworkHelper.clear();
                    continue;
                }
                // Clearing url marks the task answered, so the thread waits again.
                url = null;
            }
            // The menu is called on this thread, not the display thread.
            if (error != null) {
                menu.onError(error);
            } else {
                // The connection is closed before the menu gets the answer, whose bytes are
                // already copied.
                NetworkHelper.reset();
                menu.onNetResult(new NetResponse(answer));
            }
        }
    }
}
