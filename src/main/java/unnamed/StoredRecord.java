package unnamed;

/** TODO(network): a record kept in a record store under its own id. */
public abstract class StoredRecord {
    public int recordId;

    public int getKey() {
        return recordId;
    }
}
