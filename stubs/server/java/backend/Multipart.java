package backend;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/** Minimal multipart/form-data reader: returns the bytes of the part named "file". */
final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*[;\\s]name=\"?file\"?(;|\\s|$)");

    private Multipart() {}

    /** The part's bytes, or null if the body has no part named "file". A missing final CRLF (or even a
     *  missing closing delimiter) is tolerated. */
    static byte[] filePart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        byte[] delim = ("--" + (m.group(2) != null ? m.group(2) : m.group(3))).getBytes(ISO_8859_1);
        byte[] next = ("\r\n" + new String(delim, ISO_8859_1)).getBytes(ISO_8859_1);
        int p = indexOf(body, delim, 0);
        while (p >= 0) {
            int hs = p + delim.length;
            if (hs + 1 < body.length && body[hs] == '-' && body[hs + 1] == '-') return null;
            int he = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), hs);
            if (he < 0) return null;
            int end = indexOf(body, next, he + 4);
            if (FILE_NAME.matcher(new String(body, hs, he - hs, ISO_8859_1)).find())
                return Arrays.copyOfRange(body, he + 4, end < 0 ? body.length : end);
            p = end < 0 ? -1 : end + 2;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
