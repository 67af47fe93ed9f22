package unnamed;

/** TODO(network) */
public final class NetworkHelper {
    public static void reset() {}
    public static void clear() {}
}
