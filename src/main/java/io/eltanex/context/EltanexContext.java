/*
 * Wraps a GraalVM polyglot Context together with its own event loop, and records every wrapper
 * made by a create method in a static list. Each create variant builds the wrapper, whose
 * constructor installs the Node objects, and then appends it to that list. getCurrentContext
 * returns the first entry, so the first context created stays current however many follow. eval
 * runs a script and then drives the loop while holding the loop's monitor.
 */
package io.eltanex.context;

import io.eltanex.kernel.uv.EventLoop;
import io.eltanex.runtime.object.NodeJSInstaller;

import java.util.ArrayList;
import java.util.HashMap;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;

public class EltanexContext {
    private Context context = null;
    private final EventLoop eventLoop = EventLoop.createEventLoop();
    private static final ArrayList<EltanexContext> contextList = new ArrayList<>();
    private static final ArrayList<EventLoop> loopList = new ArrayList<>();


    private EltanexContext(Context context) {
        this.context = context;
        // This runs before the create method adds the wrapper to contextList, so at this point the
        // list does not yet hold this instance.
        NodeJSInstaller.install(this);
    }

    /**
     * Runs the event loop after evaluating, so work the script scheduled is driven before the
     * script's value is returned. Holds the loop's monitor, so no timer callback runs beside it.
     */
    public Value eval(String source) {
        synchronized (eventLoop) {
            Value res = context.eval("js", source);
            eventLoop.run();
            return res;
        }
    }

    public Value getBinding() {
        return context.getBindings("js");
    }

    public Context getVMContext() {
        return context;
    }

    public static EltanexContext getCurrentContext() {
        if (contextList.size() == 0) {
            throw new RuntimeException("Not Have Current Context");
        }
        // Index 0 is the oldest context created, not the latest one.
        return contextList.get(0);
    }

    public EventLoop getEventLoop() {
        return eventLoop;
    }

    public static EltanexContext create() {
        EltanexContext eltanexContext = new EltanexContext(GraalJSFactory.getJSContextWithJava());
        contextList.add(eltanexContext);
        return eltanexContext;
    }

    public static EltanexContext create(Context context) {
        EltanexContext eltanexContext = new EltanexContext(context);
        contextList.add(eltanexContext);
        return eltanexContext;
    }

    public static EltanexContext create(HashMap<String, String> map) {
        EltanexContext eltanexContext = new EltanexContext(GraalJSFactory.getJSContextWithJava(map));
        contextList.add(eltanexContext);
        return eltanexContext;
    }
}
