package unnamed;

/**
 * The game's texts. Lines break at '/'. A dialogue line shown in the race starts with a digit
 * that picks its icon row (0 none, 1 and 2 a steering icon).
 */
public final class TextData {
    public static String[] dialogueLines = {
        // 0: help
        "\u041f\u043e\u043c\u043e\u0449\u044c/",
        // 1: about
        "\u041e\u0431 \u0438\u0433\u0440\u0435/",
    };
    /** Per stage: -1, or the story line shown before it (also its icon drama<n>.png). */
    public static int[] branchTargets = new int[21];
    /** Per stage: -1, or the story line shown after it. */
    public static int[] frameIds = new int[21];
    /** Per stage: the icon shown after it, /dramaIcon/<name>.png. */
    public static String[] nextFrame = new String[21];
}
