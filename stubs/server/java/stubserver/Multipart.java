// Stand-in for the iKen Teacher app's backend servers, for local runs and tests: multipart/form-data parsing.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A minimal multipart/form-data parser: boundary from the Content-Type, parts split on it. */
public final class Multipart {
    public static class Part {
        public String name, filename, contentType;
        public byte[] data;
        public String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    public static List<Part> parse(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(body, delim, 0);
        while (i >= 0) {
            int s = i + delim.length;
            if (s + 1 >= body.length || (body[s] == '-' && body[s + 1] == '-')) break;
            // This skips exactly the CRLF after the delimiter. The multipart standard also allows
            // spaces or tabs before that CRLF, and this parser would read them as the start of the
            // headers.
            s += 2;
            int he = indexOf(body, blank, s);
            int end = he < 0 ? -1 : indexOf(body, next, he + 4);
            if (end < 0) break;
            String h = new String(body, s, he - s, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = group(NAME, h);
            p.filename = group(FILENAME, h);
            p.contentType = group(TYPE, h);
            p.data = Arrays.copyOfRange(body, he + 4, end);
            parts.add(p);
            i = end + 2;
        }
        return parts;
    }

    private static String group(Pattern p, String s) { Matcher m = p.matcher(s); return m.find() ? m.group(1) : null; }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
