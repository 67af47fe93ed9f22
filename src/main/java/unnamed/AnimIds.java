package unnamed;

/** TODO(race) */
public final class AnimIds {
    public static int[][] steerAnimIds = {{15, 16}, {17, 18}, {19, 20}};
    public static int[][] crashAnimIds = {{0, 1}, {0, 1}, {0, 1}};
}
