package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reads the layout ByteWriter writes, from pos on: integers big-endian in the given number of
 * bytes (4 bytes signed, fewer unsigned), a string as a 2-byte length and its UTF-8 bytes.
 */
public final class NetResponse {
    public byte[] data;
    public int pos;

    public NetResponse(byte[] data) {
        this.data = data;
    }

    public final int readInt(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            // & 255 makes each byte unsigned. With count 4 the top bit is the sign, so FF FF FF FF
            // reads -1, while readInt(2) of FF FF gives 65535.
            value = value << 8 | data[pos++] & 255;
        }
        return value;
    }

    public final String readString() {
        int length = readInt(2);
        String s = null;
        try {
            // If decoding fails, s stays null, but pos still moves past the string.
            s = new String(data, pos, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        pos += length;
        return s;
    }
}
