/*
 * Static helpers for UTF-16 byte conversion, percent-encoding, random numbers and ids, image
 * loading, clipped and transformed drawing on a 240x320 screen, outlined text, digit strips, text
 * wrapping and rectangle tests. Several drawing helpers reset the clip to the full screen
 * afterwards, so later drawing is not cut off.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utils {
    private static Random random = new Random();

    public static String createUniqueId() {
        // The result is "j", the current time in milliseconds, and one digit 0-9 from a fresh
        // Random. The >>> 1 makes the value non-negative before % 10.
        int r = (new Random().nextInt() >>> 1) % 10;
        long currentTimeMillis = System.currentTimeMillis();
        return new StringBuffer().append("j").append(currentTimeMillis).append(r).toString();
    }

    // decodes little-endian UTF-16 bytes
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        // Each char takes two bytes, low byte first, so data.length has to be even. Example:
        // {0x41, 0x00} becomes 'A'.
        for (int i = 0; i < data.length; i += 2) {
            byte low = data[i];
            buffer.append((char) ((data[i + 1] & 255) << 8 | low & 255));
        }
        return buffer.toString();
    }

    // encodes as little-endian UTF-16 bytes
    public static byte[] stringToBytes(String text) {
        byte[] result = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            byte high = (byte) (charAt >> 8 & 255);
            // Writing the low byte first matches bytesToString, so the two methods round-trip.
            stream.write((byte) charAt);
            stream.write(high);
        }
        try {
            result = stream.toByteArray();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final void drawTransformedRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int srcW, int srcH, int transform) {
        graphics.setClip(0, 0, 240, 320);
        // Transform 0 is drawn through a clip window with the image shifted by srcX, srcY, not
        // with drawRegion.
        if (transform == 0) {
            drawImageClipped(graphics, image, x, y, srcX, srcY, srcW, srcH);
            graphics.setClip(0, 0, 240, 320);
            return;
        }
        int anchor = 0;
        // Anchors are Graphics flag sums: 20 is top-left, 24 top-right, 36 bottom-left and 40
        // bottom-right. Each transform therefore pins a different corner of the drawn region to x,
        // y.
        if (transform == 1) {
            anchor = 36;
        } else if (transform == 2) {
            anchor = 24;
        } else if (transform == 3) {
            anchor = 40;
        } else if (transform == 4) {
            anchor = 20;
        } else if (transform == 5) {
            anchor = 24;
        } else if (transform == 6) {
            anchor = 36;
        } else if (transform == 7) {
            anchor = 40;
        }
        graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, anchor);
        graphics.setClip(0, 0, 240, 320);
    }

    public static final void drawOutlinedText(Graphics graphics, String text, int color, int outlineColor, int spare1, int y, int spare2, int style) {
        graphics.setColor(outlineColor);
        // The outline colour is drawn first and the main colour over it, centred on x = 120 with
        // anchor 17 (top, horizontal centre). Style 0 adds one copy shifted right 2 and down 1.
        // Style 1 adds four copies one pixel around. Style 2 adds one copy one pixel right. Other
        // styles draw no outline.
        if (style == 0) {
            graphics.drawString(text, 122, y + 1, 17);
        } else if (style == 1) {
            graphics.drawString(text, 121, y, 17);
            graphics.drawString(text, 119, y, 17);
            graphics.drawString(text, 120, y - 1, 17);
            graphics.drawString(text, 120, y + 1, 17);
        } else if (style == 2) {
            graphics.drawString(text, 121, y, 17);
        }
        graphics.setColor(color);
        graphics.drawString(text, 120, y, 17);
    }

    public static void drawImageClipped(Graphics graphics, Image image, int clipX, int clipY, int offsetX, int offsetY, int clipW, int clipH) {
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Subtracting the offset moves the wanted part of the image under the clip window. The
        // clip is left set afterwards.
        graphics.drawImage(image, clipX - offsetX, clipY - offsetY, 20);
    }

    public static int bytesToInt(byte[] data) {
        int result = 0;
        for (int index = 0; index < data.length; index++) {
            // Little-endian: byte i lands at bit 8*i, so {0x01, 0x02} gives 0x0201 = 513. From the
            // fifth byte on, the shift count wraps modulo 32.
            result |= (255 & data[index]) << (index << 3);
        }
        return result;
    }

    public static int randomOneToThree(int first, int second) {
        // Math.abs of a remainder in -2..2 gives 0..2, so the result is 1, 2 or 3.
        return Math.abs(random.nextInt() % 3) + 1;
    }

    public static int nextRandomPositive() {
        return random.nextInt() >>> 1;
    }

    public static void drawImageInRegion(Graphics graphics, Image image, int x, int y, int w, int h, int offsetX, int offsetY) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The candidate line grows one char at a time while its width stays below maxWidth. When a
     * line reaches that width, the method steps back one char and closes the line. Example: if
     * "abc" and "def" fit but "abcd" does not, "abcdef" gives "abc" then "def". Empty text returns
     * null.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        int end = 1;
        int start = 0;
        while (end <= text.length()) {
            if (font.stringWidth(text.substring(start, end)) < maxWidth) {
                if (end == text.length()) {
                    lines.addElement(text.substring(start, end));
                }
                end++;
            } else {
                end--;
                lines.addElement(text.substring(start, end));
                start = end;
            }
        }
        if (lines.size() > 0) {
            String[] result = new String[lines.size()];
            for (int k = 0; k < result.length; k++) {
                result[k] = (String) lines.elementAt(k);
            }
            return result;
        }
        return null;
    }

    public static String[] wrapTextOnChar(String text, Font font, char separator, int maxWidth) {
        Vector lines = new Vector();
        int end = 1;
        int start = 0;
        while (end <= text.length()) {
            // A separator ends the current line and is dropped. It is checked before width, so a
            // break happens even on a line that still fits.
            if (text.charAt(end - 1) == separator && start <= end - 1) {
                lines.addElement(text.substring(start, end - 1));
                start = end;
                end++;
            } else {
                if (font.stringWidth(text.substring(start, end)) >= maxWidth) {
                    end--;
                    lines.addElement(text.substring(start, end));
                    start = end;
                } else {
                    if (end == text.length()) {
                        lines.addElement(text.substring(start, end));
                    }
                    end++;
                }
            }
        }
        if (lines.size() > 0) {
            String[] result = new String[lines.size()];
            for (int k = 0; k < result.length; k++) {
                result[k] = (String) lines.elementAt(k);
            }
            return result;
        }
        return null;
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static boolean rectsIntersect(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // Edges are exclusive: rectangles that only touch, such as when ax2 == bx1, do not
        // intersect.
        if (ax1 >= bx2) {
            return false;
        }
        if (ax2 <= bx1) {
            return false;
        }
        if (ay1 >= by2) {
            return false;
        }
        if (ay2 <= by1) {
            return false;
        }
        return true;
    }

    public static int getCollisionSide(boolean strict, int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        if (rectsIntersect(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2)) {
            return -1;
        }
        // Overlap returned -1 above. Without strict, a near miss within 20 pixels sideways or 10
        // up or down returns 4 when b's centre is right of a's (the sums compare doubled centres),
        // otherwise 3. Anything further returns 0.
        if (!strict && rectsIntersect(ax1 - 20, ay1 - 10, ax2 + 20, ay2 + 10, bx1, by1, bx2, by2)) {
            if (bx1 + bx2 > ax1 + ax2) {
                return 4;
            }
            return 3;
        }
        return 0;
    }

    public static int drawDigits(Graphics graphics, Image image, String digits, int x, int y) {
        // The image is a strip of ten equal glyphs for 0 to 9, so each digit selects the slice at
        // digit * width. Each char must be a digit, or parseInt throws.
        int digitW = image.getWidth() / 10;
        int digitH = image.getHeight() + 1;
        for (int index = 0; index < digits.length(); index++) {
            drawImageInRegion(graphics, image, x + digitW * index, y, digitW, digitH, Integer.parseInt(String.valueOf(digits.charAt(index))) * digitW, 0);
        }
        return 0;
    }

    public static String urlEncode(String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                String hex;
                // toHexString of a negative byte gives eight digits, such as "ffffffe4" for -28,
                // so only the last two are kept. Single digits get a leading 0. Every byte,
                // letters included, is encoded in lowercase hex.
                if ((hex = Integer.toHexString(bytes[i])).length() > 2) {
                    hex = hex.substring(hex.length() - 2, hex.length());
                }
                if (hex.length() == 1) {
                    hex = new StringBuffer().append("0").append(hex).toString();
                }
                buffer.append("%");
                buffer.append(hex);
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
