/*
 * Supplies the uv binding. It offers error-code constants named UV_ plus each name from the
 * ErrorCodes table, and errname, which turns a negative code back into its name.
 */
package io.eltanex.runtime.nodejs;

import io.eltanex.kernel.ErrorCodes;
import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import java.util.HashMap;
import java.util.Map;

import org.graalvm.polyglot.proxy.ProxyObject;

@NativeNodeModule(name = "uv")
public class UvWrap implements InternalObject {
    public ProxyObject constant;

    private UvWrap() {
        Map<String, Object> javaConstant = new HashMap<>();
        // The table maps code to name, so key and value swap here: an entry with code c and name N
        // becomes UV_N mapped to c. Two codes with the same name would leave only the one iterated
        // last.
        for (Map.Entry<Integer, String> e : ErrorCodes.get().getMap().entrySet()) {
            javaConstant.put("UV_" + e.getValue(), e.getKey());
        }
        this.constant = ProxyObject.fromMap(javaConstant);
    }

    public String errname(int errcode) {
        // Zero and positive codes throw IllegalCallerException, so only negative codes, the form
        // libuv uses for errors, are looked up.
        if (errcode >= 0) {
            throw new IllegalCallerException("errcode >= 0");
        }
        return ErrorCodes.get().toString(errcode);
    }

    @Override
    public String toString() {
        return "[native Uv]";
    }

    public static UvWrap createInstance() {
        return new UvWrap();
    }
}
