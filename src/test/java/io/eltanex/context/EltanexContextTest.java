/*
 * Checks the three ways to create a context. Also checks that a promise wrapped around a
 * CompletableFuture settles in script, whether the future completes between evals or from another
 * thread while a script runs.
 */
package io.eltanex.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.eltanex.runtime.javascript.JSPromise;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Value;
import org.junit.jupiter.api.Test;

class EltanexContextTest {
    @Test
    void createsContextsThatEvaluate() {
        assertEquals(3, EltanexContext.create().eval("1 + 2").asInt());

        HashMap<String, String> options = new HashMap<>();
        options.put("js.strict", "true");
        EltanexContext strict = EltanexContext.create(options);
        // Strict mode makes assigning to an undeclared name throw, and the error reaches Java as a
        // PolyglotException.
        assertThrows(PolyglotException.class, () -> strict.eval("undeclared = 1"));

        EltanexContext own = EltanexContext.create(Context.newBuilder("js").allowAllAccess(true).build());
        // A context built by the caller still gets process and global, so create installs the
        // globals into it as well.
        assertEquals("jvm true", own.eval("process.platform + ' ' + (global === globalThis)").asString());
    }

    @Test
    void wrappedFutureSettlesThePromise() {
        // Relies on create making the new context the one that getCurrentContext returns.
        EltanexContext.create();
        EltanexContext context = EltanexContext.getCurrentContext();
        CompletableFuture<Value> future = new CompletableFuture<>();
        context.getBinding().putMember("promise", JSPromise.wrap(future));
        context.eval("var got = 'pending'; promise.then(v => got = v)");
        // Completed from Java between evals. By the time the next eval returns, the then callback
        // has stored 42.
        future.complete(context.eval("42"));
        assertEquals(42, context.eval("got").asInt());

        // completed on another thread while the script runs
        CompletableFuture<Value> later = new CompletableFuture<>();
        context.getBinding().putMember("later", JSPromise.wrap(later));
        Value done = context.eval("'done'");
        // Completes 50 ms later on an executor thread while the script busy-waits for 300 ms. The
        // 200 ms timer keeps the loop referenced, so eval waits and the settlement has time to run
        // the callback.
        CompletableFuture.delayedExecutor(50, TimeUnit.MILLISECONDS).execute(() -> later.complete(done));
        context.eval("later.then(v => got = v); var end = Date.now() + 300; while (Date.now() < end) {}"
                + " setTimeout(() => {}, 200)");
        assertEquals("done", context.eval("got").toString());
    }
}
