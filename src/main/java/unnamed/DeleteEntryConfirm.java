package unnamed;

/** "Delete?" on the article detail: OK deletes the article and goes back to the list. */
final class DeleteEntryConfirm implements InputListener {
    private final RankMenu menu;

    DeleteEntryConfirm(RankMenu menu) {
        this.menu = menu;
    }

    public final void handleKey(int key) {
        if (key == -6 || key == -5) {
            RankMenu.deleteSelectedRecord(menu);
            RankMenu.getDialog(menu).visible = false;
            // Only a confirm leaves the detail for the list. Cancel stays in the detail.
            menu.restoreState();
        } else if (key == -7) {
            RankMenu.getDialog(menu).visible = false;
        }
    }
}
