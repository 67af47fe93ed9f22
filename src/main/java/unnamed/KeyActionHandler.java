/*
 * On -6 or -5, hides the popup, runs the play screen's onExit and switches to state 13; -7 only
 * hides the popup, and other keys are ignored.
 */
package unnamed;

/**
 * The pause menu's "leave to the main menu?" question.
 */
final class KeyActionHandler implements InputListener {
    private final PauseMenu menu;

    KeyActionHandler(PauseMenu menu) {
        this.menu = menu;
    }

    public final void handleKey(int key) {
        if (key == -6 || key == -5) {
            menu.popupDialog.visible = false;
            menu.canvas.playScreen.onExit();
            menu.canvas.changeState(13);
        } else if (key == -7) {
            menu.popupDialog.visible = false;
        }
    }
}
