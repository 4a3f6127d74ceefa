// Stand-in for the insurer's backend: draws what its file endpoints serve (the captcha image, the
// pictures the seed data names, a policy PDF), without fonts so it runs on a headless JVM.
package nornezo.server;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Random;

final class Drawing {

    /** Digits 0-9 as 3x5 bitmaps, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Drawing() { }

    /** The captcha: the code's digits drawn large on a light ground with a few noise dots. */
    static BufferedImage captcha(String code) {
        int scale = 6, w = code.length() * 4 * scale + scale, h = 7 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random rnd = new Random();
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rnd.nextInt(12) == 0 ? 0x9999aa : 0xf2f2f2);
        for (int i = 0; i < code.length(); i++) {
            String bits = DIGITS[code.charAt(i) - '0'];
            for (int b = 0; b < 15; b++) {
                if (bits.charAt(b) != '1') continue;
                int x0 = scale + i * 4 * scale + (b % 3) * scale, y0 = scale + (b / 3) * scale;
                for (int x = x0; x < x0 + scale; x++) for (int y = y0; y < y0 + scale; y++) img.setRGB(x, y, 0x1f3b73);
            }
        }
        return img;
    }

    /** A small picture coloured after its path, with a stripe, for any image the data names. */
    static BufferedImage picture(String path) {
        int w = 120, h = 80, c = 0x404040 | (path.hashCode() & 0xbfbfbf);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, y > 30 && y < 50 ? 0xffffff : c);
        return img;
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 40 760 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
