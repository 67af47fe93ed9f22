package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's data files and its saved progress.
 *
 * A data file is plain text: each line is one row of numbers, and a line that starts with '#'
 * starts the next block (the rest of that line is a comment). A sprite file has the blocks
 * modules, frames and animations (a car part file has collision boxes before the frames); a map
 * file has one block per layer, one row per tile row.
 */
public final class ResourceLoader {

    public static byte[] encodeInts(int[] values) {
        // Ints are stored in 4 bytes each, low byte first. For example, 258 becomes 2, 1, 0, 0.
        byte[] data = new byte[values.length << 2];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                data[(i << 2) + b] = (byte) (values[i] >> (b << 3));
            }
        }
        return data;
    }

    /** Reads count ints; missing data gives zeros. */
    public static int[] decodeInts(byte[] data, int count) {
        int[] values = new int[count];
        // Reading stops at the first int that does not fit whole. A 6-byte array gives one value
        // and zeros after it, and null gives all zeros.
        for (int i = 0; data != null && i < count && (i << 2) + 3 < data.length; i++) {
            for (int b = 0; b < 4; b++) {
                // & 255 stops a negative byte from sign-extending over the higher bytes.
                values[i] |= (data[(i << 2) + b] & 255) << (b << 3);
            }
        }
        return values;
    }

    public static void writeRecord(byte[] data, int id) {
        new RecordStore(GameData.recordName).addRecord(id, data);
    }

    public static byte[] readRecord(int id) {
        return new RecordStore(GameData.recordName).getRecord(id);
    }

    /** Loads prefix + i + ".png" for i from 0 to count - 1. */
    public static Image[] loadFrames(String prefix, int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = Utils.loadImage(prefix + i + ".png");
        }
        return images;
    }

    public static short[][] loadMapLayer(String name, int layer) {
        // Reads the whole file and returns only the given block, one row of tile ids per map row.
        return loadSpriteData(name + ".dat")[layer];
    }

    public static short[][][] loadSpriteData(String path) {
        Vector blocks = new Vector();
        Vector rows = null;
        Vector row = new Vector();
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        try {
            int c = in.read();
            while (c != -1) {
                if (c == '#') {
                    rows = new Vector();
                    blocks.addElement(rows);
                    while (c != -1 && c != '\n') {
                        c = in.read();
                    }
                } else if (c == '-' || (c >= '0' && c <= '9')) {
                    // A '-' with no digits after it yields 0.
                    boolean negative = c == '-';
                    int value = negative ? 0 : c - '0';
                    // The first non-digit stays in c and is handled on the next pass. That is why
                    // the branch ends with continue and no extra read.
                    while ((c = in.read()) >= '0' && c <= '9') {
                        value = value * 10 + c - '0';
                    }
                    // Values are cut to 16 bits, so numbers outside the short range wrap.
                    row.addElement(new Short((short) (negative ? -value : value)));
                    continue;
                } else {
                    // Only a newline ends a row. Blank lines and '\r' add no row.
                    if (c == '\n' && row.size() > 0) {
                        rows.addElement(toShorts(row));
                        row.removeAllElements();
                    }
                    c = in.read();
                }
            }
            // Keeps the last row when the file has no final newline.
            if (row.size() > 0) {
                rows.addElement(toShorts(row));
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        short[][][] data = new short[blocks.size()][][];
        for (int i = 0; i < data.length; i++) {
            Vector block = (Vector) blocks.elementAt(i);
            data[i] = new short[block.size()][];
            block.copyInto(data[i]);
        }
        return data;
    }

    private static short[] toShorts(Vector row) {
        short[] values = new short[row.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((Short) row.elementAt(i)).shortValue();
        }
        return values;
    }
}
