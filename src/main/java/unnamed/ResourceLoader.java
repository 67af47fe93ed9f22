package unnamed;

/** TODO(network) */
public final class ResourceLoader extends Thread {
    public boolean loading, running = true;
    private RankMenu menu;
    public ResourceLoader(RankMenu menu) { this.menu = menu; }
    public void startLoad(String url, String post) {}
    public void cancel() {}
    public void releaseTask() {}
}
