package unnamed;

/** "Delete?" on the article list: OK deletes the selected article. */
final class DeleteRecordConfirm implements InputListener {
    private final RankMenu menu;

    DeleteRecordConfirm(RankMenu menu) {
        this.menu = menu;
    }

    public final void handleKey(int key) {
        // Confirm deletes and closes while the list stays shown. Keys other than -6, -5 and -7 do
        // nothing.
        if (key == -6 || key == -5) {
            RankMenu.deleteSelectedRecord(menu);
            RankMenu.getDialog(menu).visible = false;
        } else if (key == -7) {
            RankMenu.getDialog(menu).visible = false;
        }
    }
}
