package unnamed;

/** TODO(network) */
final class DeleteRecordConfirm implements InputListener {
    private final RankMenu menu;
    DeleteRecordConfirm(RankMenu menu) { this.menu = menu; }
    public final void handleKey(int key) {}
}
