/*
 * Checks the buffer binding's UTF-8 byte count and its slice functions on a fixed four-byte array.
 */
package io.eltanex.runtime.nodejs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.eltanex.context.EltanexContext;

import org.junit.jupiter.api.Test;

class BufferWrapTest {
    @Test
    void slicesAsScriptsGetThem() {
        EltanexContext context = EltanexContext.create();
        context.eval("var B = process.binding('buffer'), by = Java.to([104, 105, -5, -1], 'byte[]');"
                + " function bytes(a) { return Java.to(a, 'byte[]') }");
        // One byte for 'a', two for 'é', and one plus three for 'a€'.
        assertEquals("1,2,4", context.eval("[B.byteLengthUtf8('a'), B.byteLengthUtf8('é'), B.byteLengthUtf8('a€')].join()").asString());
        // A slice runs from start up to end, so hexSlice(by, 1, 3) gives bytes 1 and 2, "69fb".
        // latin1 and binary map -5 and -1 to 'û' and 'ÿ'. An end before its start, as in
        // hexSlice(by, 3, 1), gives the empty last field.
        assertEquals("hi|aGn7/w==|aGn7_w|6869fbff|69fb|hiûÿ|hiûÿ|hi|hé|", context.eval("[B.asciiSlice(by, 0, 2),"
                + " B.base64Slice(by, 0, 4), B.base64urlSlice(by, 0, 4), B.hexSlice(by, 0, 4), B.hexSlice(by, 1, 3),"
                + " B.latin1Slice(by, 0, 4), B.binarySlice(by, 0, 4), B.ucs2Slice(bytes([104, 0, 105, 0]), 0, 4),"
                + " B.utf8Slice(bytes([104, -61, -87]), 0, 3), B.hexSlice(by, 3, 1)].join('|')").asString());
    }
}
