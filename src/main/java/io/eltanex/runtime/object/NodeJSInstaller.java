/*
 * Installs Node-style globals by evaluating one class-path script in a context's underlying
 * polyglot context.
 */
package io.eltanex.runtime.object;

import io.eltanex.context.EltanexContext;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.graalvm.polyglot.Source;

/**
 * Gives a context its Node-style globals by running the classpath resource global.js in it.
 */
public class NodeJSInstaller {
    public static void install(EltanexContext context) {
        try {
            // The resource is found by URL, so a global.js placed earlier on the class path is the
            // one used; the shell test with a copied folder relies on this.
            Source global = Source.newBuilder("js", NodeJSInstaller.class.getClassLoader().getResource("global.js")).build();
            context.getVMContext().eval(global);
        } catch (IOException e) {
            // Rethrown unchecked so install needs no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
