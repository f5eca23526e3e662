package io.eltanex.runtime.javascript;

import io.eltanex.context.EltanexContext;

import java.util.concurrent.CompletableFuture;

import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyExecutable;

/**
 * Turns Java results into JS Promises made with the current context's global Promise constructor.
 */
public class JSPromise {
    /**
     * The executor settles at once, so the promise is already resolved or rejected when returned.
     */
    public static Value wrap(Object result, boolean isSuccess) {
        Value promiseConstructor = EltanexContext.getCurrentContext().getBinding().getMember("Promise");
        return promiseConstructor.newInstance((ProxyExecutable) arguments -> {
            Value resolve = arguments[0];
            Value reject = arguments[1];
            if (isSuccess) {
                return resolve.execute(result);
            } else {
                return reject.execute(result);
            }
        });
    }

    /**
     * Settles when the future completes, which can happen on another thread. A null result
     * resolves.
     */
    public static Value wrap(CompletableFuture<Value> javaFuture) {
        Value promiseConstructor = EltanexContext.getCurrentContext().getBinding().getMember("Promise");
        return promiseConstructor.newInstance((ProxyExecutable) arguments -> {
            Value resolve = arguments[0];
            Value reject = arguments[1];

            // 当 Java 的 CompletableFuture 完成时，调用相应的解析或拒绝
            // Under the loop's monitor, so a completing thread waits until no one is in the context.
            javaFuture.whenComplete((result, ex) -> {
                synchronized (EltanexContext.getCurrentContext().getEventLoop()) {
                    if (ex == null) {
                        resolve.execute(result);
                    } else {
                        reject.execute(ex);
                    }
                }
            });

            // The Promise constructor ignores the executor's return value.
            return null;
        });
    }
}
