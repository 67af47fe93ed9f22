package unnamed;

/**
 * Receives the keys of a dialog that asks a question.
 */
public interface InputListener {
    /**
     * Gets every key while the dialog is visible; the listener decides when to close it.
     */
    void handleKey(int key);
}
