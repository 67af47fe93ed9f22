/*
 * Holds one stored article (title, body text, link, time string and read flag) and turns it into
 * bytes and back. fromBytes must read the fields in exactly the order toBytes writes them: a
 * two-byte record id, four strings, then the read flag.
 */
package unnamed;

public final class ArticleItem extends StoredRecord {
    public String title;
    public String context;
    public String linkUrl;
    public String time;
    public boolean isRead;

    public ArticleItem(int recordId) {
        this.recordId = recordId;
    }

    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        writer.writeInt(this.recordId, 2);
        writer.writeString(this.title);
        writer.writeString(this.context);
        writer.writeString(this.linkUrl);
        writer.writeString(this.time);
        writer.writeBoolean(this.isRead);
        return writer.toBytes();
    }

    public final void fromBytes(byte[] data) {
        byte readFlag;
        NetResponse reader = new NetResponse(data);
        this.recordId = reader.readInt(2);
        this.title = reader.readString();
        this.context = reader.readString();
        this.linkUrl = reader.readString();
        this.time = reader.readString();
        // The flag is taken as one raw byte straight from the reader's buffer, and pos is advanced
        // by hand; only the value 1 counts as read.
        readFlag = reader.data[reader.pos++];
        this.isRead = readFlag == 1;
    }

    public final String toString() {
        return "m_nRMSID = " + this.recordId +
               ",title = " + this.title +
               ",context = " + this.context +
               ",linkUrl = " + this.linkUrl +
               "time = " + this.time;
    }
}
