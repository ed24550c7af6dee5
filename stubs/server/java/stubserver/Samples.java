// Stand-in for the iKen Teacher app's backend servers, for local runs and tests: sample files and content types.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/** Generates the seeded files in memory (no binaries in the repo) and maps extensions to types. */
public final class Samples {
    private Samples() {}

    /**
     * Only these ten paths exist under /files/ until uploads add more, so a seeded url that names
     * any other file is answered with 404.
     */
    static void install(Map<String, Db.Blob> files) {
        put(files, "samples/sample.pdf", pdf("Sample document"));
        put(files, "samples/worksheet.pdf", pdf("Fractions worksheet"));
        put(files, "samples/notes.pdf", pdf("Chapter notes"));
        put(files, "samples/sample.mp4", mp4());
        put(files, "samples/sample.jpg", image("jpg", new Color(0x4CAF50), 64));
        put(files, "samples/thumb.jpg", image("jpg", new Color(0xFF9800), 64));
        put(files, "samples/avatar.png", image("png", new Color(0x2196F3), 32));
        put(files, "icons/pdf.png", image("png", new Color(0xF44336), 24));
        put(files, "icons/video.png", image("png", new Color(0x9C27B0), 24));
        put(files, "icons/file.png", image("png", new Color(0x607D8B), 24));
    }

    private static void put(Map<String, Db.Blob> files, String path, byte[] data) { files.put(path, new Db.Blob(data, type(path))); }

    static byte[] image(String fmt, Color c, int size) {
        try {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c); g.fillRect(0, 0, size, size);
            g.setColor(Color.WHITE); g.fillOval(size / 4, size / 4, size / 2, size / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, fmt, out);
            return out.toByteArray();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** A one-page PDF with a correct xref table. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) { off[i] = sb.length(); sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Just an ISO-BMFF ftyp box: enough to look like an mp4. */
    static byte[] mp4() {
        return new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    static String ext(String name) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    static String type(String name) {
        switch (ext(name)) {
            case "pdf": return "application/pdf";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mov": return "video/quicktime";
            case "webm": return "video/webm";
            case "mp3": return "audio/mpeg";
            case "txt": return "text/plain";
            case "doc": return "application/msword";
            default: return "application/octet-stream";
        }
    }

    /** "image", "video" or "other": the part's MIME type when specific, else the extension. */
    static String kind(String mime, String name) {
        String m = mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) ? mime : type(name);
        return m.startsWith("image/") ? "image" : m.startsWith("video/") ? "video" : "other";
    }
}
