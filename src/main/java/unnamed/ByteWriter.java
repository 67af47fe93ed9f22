package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes the byte layout that NetResponse reads (also the server's): integers big-endian in the
 * given number of bytes, a string as a 2-byte length and its UTF-8 bytes, a boolean as one byte.
 */
public final class ByteWriter {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public final void writeInt(int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            // write keeps the low 8 bits, so writeInt(258, 2) gives 0x01 0x02. Bytes above count
            // are dropped.
            bytes.write(value >> (i * 8));
        }
    }

    public final void writeString(String s) {
        try {
            byte[] utf = s.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not characters. If encoding fails, nothing is
            // written.
            writeInt(utf.length, 2);
            bytes.write(utf, 0, utf.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void writeBoolean(boolean b) {
        bytes.write(b ? 1 : 0);
    }

    public final byte[] toBytes() {
        return bytes.toByteArray();
    }
}
