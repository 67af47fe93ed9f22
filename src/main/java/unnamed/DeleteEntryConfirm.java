package unnamed;

/** TODO(network) */
final class DeleteEntryConfirm implements InputListener {
    private final RankMenu menu;
    DeleteEntryConfirm(RankMenu menu) { this.menu = menu; }
    public final void handleKey(int key) {}
}
