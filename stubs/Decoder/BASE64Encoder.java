/*
 * STAND-IN, not the original: the project used an old non-Maven jar that provided
 * Decoder.BASE64Encoder (a copy of the JDK's former sun.misc.BASE64Encoder). That jar is not
 * available, so this class hands on to java.util.Base64 and keeps only the members the project
 * calls. Output is MIME-style as the old encoder wrote it: lines of 76 characters separated by
 * "\n", with a "\n" after the last line only when that line is full.
 */
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {
    /** 57 input bytes make one 76-character line. */
    private static final int BYTES_PER_LINE = 57;

    private static final Base64.Encoder MIME_ENCODER =
            Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII));

    public String encode(byte[] data) {
        String encoded = MIME_ENCODER.encodeToString(data);
        if (data.length > 0 && data.length % BYTES_PER_LINE == 0) {
            encoded += "\n";
        }
        return encoded;
    }
}
