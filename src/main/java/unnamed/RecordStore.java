package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

/**
 * A named record store of the phone (RMS). Each call opens the store, creating it if needed,
 * and closes it again; record ids start at 1.
 */
public final class RecordStore {
    private final String name;

    public RecordStore(String name) {
        this.name = name;
    }

    private javax.microedition.rms.RecordStore open() throws RecordStoreException {
        // true creates the store when it is missing, so the first use on a new phone sees an empty
        // store instead of failing.
        return javax.microedition.rms.RecordStore.openRecordStore(name, true);
    }

    /**
     * rs is null when opening failed. Close errors are only logged, so they never replace the
     * result already returned.
     */
    private static void close(javax.microedition.rms.RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public final int size() {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            return rs.getNumRecords();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            // A store that cannot be opened counts as empty.
            return 0;
        } finally {
            close(rs);
        }
    }

    /** Returns the record, or null when it does not exist. */
    public final byte[] getRecord(int id) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            return rs.getRecord(id);
        } catch (InvalidRecordIDException e) {
            return null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(rs);
        }
    }

    /** Appends a record and returns its id. */
    public final int addRecord(byte[] data) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            return rs.addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            // -1 means the add failed; real ids start at 1.
            return -1;
        } finally {
            close(rs);
        }
    }

    /** Writes record id, adding records up to it when it is new. */
    public final void addRecord(int id, byte[] data) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            // Filler copies of data are appended until id exists. For example, with next id 2 and
            // id 4, records 2, 3 and 4 are added, then record 4 is set.
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(data, 0, data.length);
            }
            // When id already existed the loop adds nothing, and only this overwrite happens.
            rs.setRecord(id, data, 0, data.length);
        } catch (InvalidRecordIDException e) {
            // a deleted record is not written again
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /** All records in id order. */
    public final byte[][] readAll() {
        Vector records = new Vector();
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            int next = rs.getNextRecordID();
            // Deleted ids are skipped, so the array can be shorter than next - 1. Array indexes
            // then no longer match record ids.
            for (int id = 1; id < next; id++) {
                try {
                    records.addElement(rs.getRecord(id));
                } catch (InvalidRecordIDException e) {
                    // deleted
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
        // After a failure, the records read so far are still returned. An empty store gives a
        // zero-length array, never null.
        byte[][] all = new byte[records.size()][];
        records.copyInto(all);
        return all;
    }

    /** The id the next added record gets. */
    public final int nextId() {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            return rs.getNextRecordID();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            // -1 means failure and is never a usable id.
            return -1;
        } finally {
            close(rs);
        }
    }

    public final void deleteRecord(int id) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = open();
            rs.deleteRecord(id);
        } catch (InvalidRecordIDException e) {
            // already gone
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }
}
