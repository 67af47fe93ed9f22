/*
 * On -6 or -5, deletes each listed article's record by its key, empties the menu's entries, zeroes
 * the unread count, puts in a new MailList and hides the dialog; -7 only hides the dialog.
 */
package unnamed;

/** "Delete all?" on the article list: OK deletes every article and empties the list. */
final class ClearRecordsConfirm implements InputListener {
    private final RankMenu menu;

    ClearRecordsConfirm(RankMenu menu) {
        this.menu = menu;
    }

    public final void handleKey(int key) {
        if (key == -6 || key == -5) {
            RecordStore store = new RecordStore(Config.ARTICLE_STORE);
            // The keys are read here, before removeAllElements below clears the entries they come
            // from.
            for (int i = 0; i < menu.entries.size(); i++) {
                store.deleteRecord(((ArticleItem) menu.entries.elementAt(i)).getKey());
            }
            menu.entries.removeAllElements();
            menu.unreadCount = 0;
            RankMenu.setScrollList(menu, new MailList(menu.canvas));
            RankMenu.getDialog(menu).visible = false;
        } else if (key == -7) {
            RankMenu.getDialog(menu).visible = false;
        }
    }
}
