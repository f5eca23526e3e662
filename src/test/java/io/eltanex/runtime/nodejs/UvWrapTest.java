/*
 * Checks the uv binding's error constants and its errname lookups against the numbers in
 * ErrorCodes.
 */
package io.eltanex.runtime.nodejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.eltanex.context.EltanexContext;

import org.graalvm.polyglot.PolyglotException;
import org.junit.jupiter.api.Test;

class UvWrapTest {
    @Test
    void constantsAndErrorNames() {
        EltanexContext context = EltanexContext.create();
        context.eval("var U = process.binding('uv')");
        assertEquals("-4095,-2,-98,-111", context.eval("var C = U.constant;"
                + " [C.UV_EOF, C.UV_ENOENT, C.UV_EADDRINUSE, C.UV_ECONNREFUSED].join()").asString());
        // Names come from the ErrorCodes table. -123456 is not in it, so it gets the fallback
        // text.
        assertEquals("ENOENT,EOF,ECONNREFUSED,EACCES,Unknown system error -123456", context.eval("[U.errname(-2),"
                + " U.errname(-4095), U.errname(-111), U.errname(-13), U.errname(-123456)].join()").asString());
        // 0 is rejected, and exactly this message reaches Java.
        assertEquals("errcode >= 0", assertThrows(PolyglotException.class, () -> context.eval("U.errname(0)")).getMessage());
    }
}
