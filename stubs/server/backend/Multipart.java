// Part of the stand-in for the app's backend: reads a multipart/form-data body, as the app's uploads send it.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    String name;
    String file;
    byte[] data;

    /** The parts of a body; a text field has no file name. */
    static List<Multipart> parse(byte[] body, String boundary) {
        List<Multipart> parts = new ArrayList<>();
        String s = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = s.split(Pattern.quote("\r\n--" + boundary), -1);
        for (int i = 1; i < chunks.length; i++) {
            int h = chunks[i].indexOf("\r\n\r\n");
            if (chunks[i].startsWith("--") || h < 0) break;
            String head = new String(chunks[i].substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Multipart p = new Multipart();
            p.name = param(head, "name");
            p.file = param(head, "filename");
            p.data = chunks[i].substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(p);
        }
        return parts;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    String text() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
