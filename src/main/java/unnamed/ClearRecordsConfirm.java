package unnamed;

/** TODO(network) */
final class ClearRecordsConfirm implements InputListener {
    private final RankMenu menu;
    ClearRecordsConfirm(RankMenu menu) { this.menu = menu; }
    public final void handleKey(int key) {}
}
