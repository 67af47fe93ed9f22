package unnamed;

/**
 * Build switches.
 */
public final class BuildConfig {
    /** Exit goes through the two-step ConfirmScreen. */
    public static final boolean fullVersion = true;
    /** Plays /sound/0.mid for every track. */
    public static final boolean useTestSound = false;
}
