/*
 * Gives the string_decoder binding a fixed array of eight encoding names, which scripts read as
 * encodings.
 */
package io.eltanex.runtime.nodejs;

import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import org.graalvm.polyglot.proxy.ProxyArray;

@NativeNodeModule(name = "string_decoder")
public class StringDecoderWrap implements InternalObject {
    public ProxyArray encodings = ProxyArray.fromArray("ascii", "utf8", "base64", "base64url", "utf16le", "hex", "buffer", "latin1");

    public static StringDecoderWrap createInstance() {
        return new StringDecoderWrap();
    }
}
