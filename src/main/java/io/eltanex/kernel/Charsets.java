/*
 * Supplies the charsets that the buffer binding decodes with: three JDK charsets, plus three
 * TextCharset instances that turn raw bytes into base64, unpadded URL-safe base64 or lower-case
 * hex text. A TextCharset decoder keeps every byte it is given and builds the whole text only when
 * flushed, so the result never depends on how the input was split. The shared instance hands out
 * encoders, and for the text charsets that call throws UnsupportedOperationException.
 */
package io.eltanex.kernel;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.function.Function;

/**
 * The charsets of the buffer binding. BASE64, BASE64URL and NODE_HEX decode bytes into their base64
 * or lower-case hex text; they cannot encode.
 */
public class Charsets {
    public static final Charset ASCII = StandardCharsets.US_ASCII;
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    public static final Charset UCS2 = StandardCharsets.UTF_16LE;
    /**
     * Standard base64 with '=' padding: the bytes 104, 105, -5, -1 give "aGn7/w==", as the buffer
     * test expects.
     */
    public static final Charset BASE64 = new TextCharset("x-node-base64", Base64.getEncoder()::encodeToString);
    /**
     * URL alphabet without padding, so the same bytes give "aGn7_w".
     */
    public static final Charset BASE64URL =
            new TextCharset("x-node-base64url", Base64.getUrlEncoder().withoutPadding()::encodeToString);
    /**
     * Two lower-case hex digits per byte: 104, 105, -5, -1 give "6869fbff".
     */
    public static final Charset NODE_HEX = new TextCharset("x-node-hex", HexFormat.of()::formatHex);

    private static final Charsets INSTANCE = new Charsets();

    public static Charsets get() {
        return INSTANCE;
    }

    /**
     * Throws UnsupportedOperationException for a charset that cannot encode.
     */
    public CharsetEncoder getEncoder(Charset charset) {
        return charset.newEncoder();
    }

    /**
     * A charset whose decoder gathers all the bytes and writes their text when flushed.
     */
    private static class TextCharset extends Charset {
        private final Function<byte[], String> toText;

        TextCharset(String name, Function<byte[], String> toText) {
            super(name, null);
            this.toText = toText;
        }

        @Override
        public boolean contains(Charset cs) {
            return cs == this;
        }

        @Override
        public boolean canEncode() {
            return false;
        }

        @Override
        public CharsetEncoder newEncoder() {
            throw new UnsupportedOperationException(name() + " cannot encode");
        }

        @Override
        public CharsetDecoder newDecoder() {
            // An average and maximum of 2 chars per byte fits hex exactly and is more than base64
            // needs. CharsetDecoder.decode sizes its first output buffer from the average and
            // enlarges it whenever flush reports OVERFLOW.
            return new CharsetDecoder(this, 2, 2) {
                private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                private String text;
                private int written;

                @Override
                protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                    // Copies every remaining byte and writes no chars, so this step never
                    // overflows and the output stays empty until flush.
                    while (in.hasRemaining()) {
                        bytes.write(in.get());
                    }
                    return CoderResult.UNDERFLOW;
                }

                @Override
                protected CoderResult implFlush(CharBuffer out) {
                    if (text == null) {
                        // The text is built once, on the first flush. Later flushes after an
                        // OVERFLOW continue from written instead of converting again.
                        text = toText.apply(bytes.toByteArray());
                    }
                    // Writes as much as fits. With room for 3 chars and text "6869fbff", count is
                    // 3 and written becomes 3, and OVERFLOW asks for another flush with more room,
                    // which writes the other 5.
                    int count = Math.min(out.remaining(), text.length() - written);
                    out.put(text, written, written + count);
                    written += count;
                    return written < text.length() ? CoderResult.OVERFLOW : CoderResult.UNDERFLOW;
                }

                @Override
                protected void implReset() {
                    // decode(ByteBuffer) resets the decoder before it starts, so clearing all
                    // three fields here lets one decoder object serve later conversions.
                    bytes.reset();
                    text = null;
                    written = 0;
                }
            };
        }
    }
}
