/*
 * Backs Node's buffer binding with Java charsets. Each slice method decodes a byte range into a
 * string through one charset, and write encodes a string into a given range of a byte array.
 * Encoders come from the shared Charsets registry, and getCharsetEncoder sets their error actions
 * for each call. Instances hold no state, so the fresh instance that each binding lookup creates
 * behaves like any other.
 */
package io.eltanex.runtime.nodejs;

import io.eltanex.kernel.Charsets;
import io.eltanex.kernel.util.StringUtil;
import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

@NativeNodeModule(name = "buffer")
public class BufferWrap implements InternalObject {
    /**
     * Counts bytes by encoding the whole string, so "é" gives 2.
     */
    public int byteLengthUtf8(String target) {
        return target.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * An end below start gives an empty range instead of a negative length. A range past the
     * array's end makes wrap throw IndexOutOfBoundsException. Example: start 2 and end 5 decode
     * bytes 2, 3 and 4.
     */
    private String slice(byte[] buf, int start, int end, Charset charset) {
        // wrap takes a length, not an end index
        ByteBuffer buffer = ByteBuffer.wrap(buf, start, Math.max(end - start, 0));
        return StringUtil.bufferToString(buffer, charset);
    }

    private int write(byte[] buf, String string, int off, int len, Charset charset) {
        // The buffer begins at off and holds at most len bytes, so encoding stops at off plus len.
        ByteBuffer buffer = ByteBuffer.wrap(buf, off, len);
        // With replacePartial false, malformed input is reported rather than replaced.
        CharsetEncoder encoder = getCharsetEncoder(charset, false);

        CharBuffer chars = CharBuffer.wrap(string);
        // The ByteBuffer wraps buf itself, so encoded bytes land directly in the caller's array.
        encoder.encode(chars, buffer, true);
        encoder.flush(buffer);

        buf = buffer.array();

        // position is an absolute index into buf, so subtracting off gives the count written: off
        // 4 and position 10 mean 6 bytes.
        return buffer.position() - off;
    }


    public String asciiSlice(byte[] buf, int start, int end) {
        return slice(buf, start, end, Charsets.ASCII);
    }

    public String base64Slice(byte[] buf, int start, int end) {
        return slice(buf, start, end, Charsets.BASE64);
    }

    public String base64urlSlice(byte[] buf, int start, int end) {
        return slice(buf, start, end, Charsets.BASE64URL);
    }

    public String latin1Slice(byte[] buf, int start, int end) {
        return slice(buf, start, end, StandardCharsets.ISO_8859_1);
    }

    public String hexSlice(byte[] buf, int start, int end) {
        return slice(buf, start, end, Charsets.NODE_HEX);
    }

    public String ucs2Slice(byte[] buf, int start, int end) {
        return slice(buf, start, end, Charsets.UCS2);
    }

    public String utf8Slice(byte[] buf, int start, int end) {
        return slice(buf, start, end, Charsets.UTF8);
    }

    public String binarySlice(byte[] buf, int start, int end) {
        // Binary decoding is the same as latin1, one char per byte.
        return slice(buf, start, end, StandardCharsets.ISO_8859_1);
    }


    /**
     * Base64 drops characters it cannot map, while every other charset substitutes the encoder's
     * replacement.
     */
    private CharsetEncoder getCharsetEncoder(Charset cs, boolean replacePartial) {
        CharsetEncoder encoder = Charsets.get().getEncoder(cs);
        if (Charsets.BASE64 == cs) {
            encoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        } else {
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        }
        if (replacePartial) {
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
        } else {
            encoder.onMalformedInput(CodingErrorAction.REPORT);
        }
        return encoder;
    }

    @Override
    public String toString() {
        return "[native Buffer]";
    }

    public static BufferWrap createInstance() {
        return new BufferWrap();
    }
}
