package unnamed;

/**
 * The ranking server's addresses, the device id sent to it and the record stores of the
 * ranking. The server runs on this machine (see stubs/).
 */
public final class Config {
    public static final String SCORE_URL = "http://127.0.0.1:8480/score";
    public static final String SYNC_URL = "http://127.0.0.1:8480/sync";
    /** Stand-in for the phone's subscriber id. */
    public static final String IMSI = "460001234567890";
    /** Record 1 the IMSI, 2 the player info, 3 the sync token. */
    public static final String RANK_STORE = "rank";
    /**
     * Holds the articles that the article list shows and deletes.
     */
    public static final String ARTICLE_STORE = "article";
}
