package unnamed;

/** A record kept in a record store under its own id, the key it is written and deleted by. */
public abstract class StoredRecord {
    public int recordId;

    /**
     * The key is the id itself, so two objects with the same recordId address the same record.
     */
    public int getKey() {
        return recordId;
    }
}
