package unnamed;

/** Animation ids of the car sheet (/dat/13.dat): the driver's swings and the crash pieces, three of each per side. */
public final class AnimIds {
    /**
     * Each row holds one id per side.
     */
    public static int[][] steerAnimIds = {{15, 16}, {17, 18}, {19, 20}};
    public static int[][] crashAnimIds = {{26, 27}, {28, 29}, {30, 31}};
}
