/*
 * STAND-IN, not the original: the project used an old non-Maven jar that provided
 * Decoder.BASE64Decoder (a copy of the JDK's former sun.misc.BASE64Decoder). That jar is not
 * available, so this class hands on to java.util.Base64's MIME decoder (line breaks and other
 * characters outside the Base64 alphabet are skipped) and keeps only the members the project
 * calls.
 */
package Decoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Decoder {
    /**
     * @throws IOException when the text is not valid Base64 (e.g. bad padding), as the old
     *                     decoder did
     */
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
