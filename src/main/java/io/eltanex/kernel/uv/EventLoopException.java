/*
 * Unchecked error for event-loop misuse, which TimerPhase throws when asked to remove an ID it
 * does not hold.
 */
package io.eltanex.kernel.uv;

public class EventLoopException extends RuntimeException {
    public EventLoopException() {
        super();
    }

    public EventLoopException(String message) {
        super(message);
    }
}
