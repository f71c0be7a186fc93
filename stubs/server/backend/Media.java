// Stands in for the app's backend server: the media it serves (plain-colour PNG images, the image
// captcha drawn as a real PNG, a small PDF for handouts and homework, a placeholder for videos).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    private Media() {}

    /** 5x7 glyphs of the digits 0-9, one row per entry, 5 bits a row. */
    private static final int[][] DIGITS = {
        {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
        {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
        {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
        {14, 17, 17, 15, 1, 2, 12}};

    /** A plain image of one colour picked from the name, so different pictures look different. */
    static byte[] solidPng(String name) {
        int h = name.hashCode();
        int w = 48;
        byte[] rgb = new byte[w * w * 3];
        for (int i = 0; i < rgb.length; i += 3) {
            rgb[i] = (byte) (64 + (h & 127));
            rgb[i + 1] = (byte) (64 + ((h >> 8) & 127));
            rgb[i + 2] = (byte) (64 + ((h >> 16) & 127));
        }
        return png(w, w, rgb);
    }

    /** The captcha text drawn in dark digits on a light ground with some noise. */
    static byte[] captchaPng(String text, Random rnd) {
        int scale = 4, w = (text.length() * 7 + 3) * scale, h = 11 * scale;
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < rgb.length; i++) rgb[i] = (byte) (225 + rnd.nextInt(30));
        for (int c = 0; c < text.length(); c++) {
            int[] g = DIGITS[text.charAt(c) - '0'];
            int x0 = (3 + c * 7) * scale, y0 = (2 + rnd.nextInt(2)) * scale;
            for (int y = 0; y < 7 * scale; y++)
                for (int x = 0; x < 5 * scale; x++)
                    if ((g[y / scale] >> (4 - x / scale) & 1) == 1) {
                        int p = ((y0 + y) * w + x0 + x) * 3;
                        rgb[p] = (byte) (20 + c * 30);
                        rgb[p + 1] = 40;
                        rgb[p + 2] = (byte) 120;
                    }
        }
        for (int n = 0; n < w * h / 20; n++) {
            int p = rnd.nextInt(w * h) * 3;
            rgb[p] = rgb[p + 1] = rgb[p + 2] = (byte) rnd.nextInt(200);
        }
        return png(w, h, rgb);
    }

    static byte[] png(int w, int h, byte[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                z.write(rgb, y * w * 3, w * 3);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF that shows the given ASCII line. */
    static byte[] pdf(String line) {
        String text = "BT /F1 20 Tf 60 720 Td (" + line.replaceAll("[^A-Za-z0-9 ._-]", "") + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Placeholder bytes for a lesson video: the player here is a stand-in that never decodes. */
    static byte[] video(String name) {
        return ("placeholder video " + name).getBytes(StandardCharsets.US_ASCII);
    }
}
