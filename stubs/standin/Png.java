// Backend stand-in (test/run support, not part of the app): tiny PNG pictures made in code (ads, avatars, logos),
// a solid colour with a lighter diagonal band so that pictures differ by name; a watermark tile is transparent
// with faint slanted text.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Png {
    private Png() {
    }

    /** A colour derived from a name (stable across runs). */
    public static int colorOf(String name) {
        int h = name == null ? 0 : name.hashCode();
        return 0x404040 | (h & 0xBFBFBF);
    }

    public static byte[] make(int w, int h, int rgb) {
        w = Math.max(1, Math.min(w, 2048));
        h = Math.max(1, Math.min(h, 2048));
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = Math.abs(x * h / w - y) < Math.max(1, h / 8);
                    int c = band ? (rgb | 0x808080) : rgb;
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream di = new DataOutputStream(ihdr);
            di.writeInt(w);
            di.writeInt(h);
            di.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A transparent tile with the text drawn faint and slanted (the text as the font can show it, else the fallback). */
    public static byte[] watermark(int w, int h, String text, String fallback) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        java.awt.Font f = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, h / 6);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(f);
        g.setColor(new java.awt.Color(128, 128, 128, 40));
        g.rotate(-Math.PI / 8, w / 2.0, h / 2.0);
        String t = f.canDisplayUpTo(text) < 0 ? text : fallback;
        g.drawString(t, (w - g.getFontMetrics().stringWidth(t)) / 2, h / 2);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
