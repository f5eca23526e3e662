package io.eltanex.runtime.object;

/**
 * Annotation for JVM classes that provide implementation of bootstrap module which
 * originally are written by Node.js internally.
 *
 * If you want to add a generic type of module please extend {@link InternalObject} instead.
 */
public @interface NativeNodeModule {

    /**
     * The bootstrap module name, as in "core_wrap" on CoreObject.
     */
    String name();
}
