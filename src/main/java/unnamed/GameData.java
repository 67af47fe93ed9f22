package unnamed;

/**
 * Shared game state flags, save record ids and the stage tables.
 */
public final class GameData {
    /** False while the intro screens still show; the ranking connects only while it is false. */
    public static boolean introDone = false;
    /** Set just before a Form is shown, so that hiding the canvas does not pause the game. */
    public static boolean skipHideNotify = false;
    /** The save store: record 1 holds the unique id, record recordId the progress. */
    public static String recordName = "carSave";
    public static int recordId = 2;
    public static String saveData;

    /** Per stage: start cell x, y; finish cell x, y; path origin cell x, y; win animation. */
    public static byte[][] stageInfo = new byte[21][7];
    /** Per stage: 7 values for each hazard part (see ActorPart). */
    public static short[][] carTable = new short[21][0];
    /** Background decoration positions x, y. */
    public static short[][] hazardTable = new short[0][2];
    /** Stage tiles on the stage map image. */
    public static int[][] mapPositions = new int[21][2];
}
