/*
 * Turns a byte buffer into text through a given charset, the node text charsets included.
 */
package io.eltanex.kernel.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class StringUtil {
    /**
     * The text that the buffer's remaining bytes decode to; malformed input becomes U+FFFD.
     */
    public static String bufferToString(ByteBuffer buffer, Charset charset) {
        // Consumes the buffer: its position ends at its limit.
        return charset.decode(buffer).toString();
    }
}
