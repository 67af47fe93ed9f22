package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class FormCommandListener implements CommandListener {

    private final RegionScreen screen;

    FormCommandListener(RegionScreen screen) {
        this.screen = screen;
    }

    /**
     * Both commands return to screen.screen and release the RegionScreen. Only the ok command
     * copies the text into playerInfo.phone, and null text becomes "".
     */
    public final void commandAction(Command cmd, Displayable dis) {
        if (cmd == this.screen.okCommand) {
            this.screen.canvas.playerInfo.phone = this.screen.textField.getString() == null ? "" : this.screen.textField.getString();
            this.screen.screen.showDisplayable(this.screen.screen);
            RegionScreen.release(this.screen);
        } else if (cmd == this.screen.backCommand) {
            this.screen.screen.showDisplayable(this.screen.screen);
            RegionScreen.release(this.screen);
        }
    }
}
