package unnamed;

/** TODO(network) */
public final class ByteWriter {
    public void writeInt(int value, int bytes) {}
    public void writeString(String s) {}
    public void writeBoolean(boolean b) {}
    public byte[] toBytes() { return new byte[0]; }
}
