/*
 * Answers keys for the MainMenu dialog: -6 or -5 hides it and opens a download link through the
 * canvas, -7 only hides it, and other keys are ignored.
 */
package unnamed;

final class UrlDialogListener implements InputListener {
    private final MainMenu owner;

    UrlDialogListener(MainMenu owner) {
        this.owner = owner;
    }

    public final void handleKey(int key) {
        if (key == -6 || key == -5) {
            MainMenu.getDialog(owner).visible = false;
            owner.canvas.openUrl("http://downloads.example/dn.php?d=4&t=1&q=7&r=3&", true);
        } else if (key == -7) {
            MainMenu.getDialog(owner).visible = false;
        }
    }
}
