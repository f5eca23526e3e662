package io.eltanex.runtime.object;

/**
 * This interface represents internal objects that will implemented by JVM side
 * and expose to JS. These objects should provide static createInstance method.
 */
public interface InternalObject {

    /**
     * Static interface methods are not inherited, so each implementation must declare its own
     * static createInstance; this one just returns null.
     */
    static Object createInstance() {
        return null;
    }
}
