package unnamed;

/** TODO(network) */
public final class NetResponse {
    public byte[] data;
    public int pos;
    public NetResponse(byte[] data) { this.data = data; }
    public int readInt(int bytes) { return 0; }
    public String readString() { return ""; }
}
