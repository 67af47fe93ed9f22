/*
 * Holds one user's score as two ints and formats both for printing.
 */
package unnamed;

public final class ScoreRecord {
    public int userId;
    public int score;

    public final String toString() {
        return new StringBuffer().append("userId = ").append(userId).append(", score = ").append(score).toString();
    }
}
