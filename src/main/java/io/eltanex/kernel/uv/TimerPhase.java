/*
 * Keeps the event loop's registered timers keyed by integer IDs in insertion order, and exists
 * reports whether any are left.
 */
package io.eltanex.kernel.uv;

import java.util.LinkedHashMap;

public class TimerPhase implements EventLoopHandler {
    public LinkedHashMap<Integer, Object> handlers = new LinkedHashMap<>();
    private int nextIndex = 0;

    @Override
    public int addHandler(Object o) {
        // indices are never reused, so removing a handler cannot make a later one collide
        int index = ++nextIndex;
        // The pre-increment makes the first ID 1, so 0 is never handed out.
        handlers.put(index, o);
        return index;
    }

    @Override
    public void removeHandler(int index) {
        // An unknown or already removed ID throws, which is why the timer code checks hasHandler
        // before removing.
        if (!handlers.containsKey(index)) {
            throw new EventLoopException("TimerPhase Error");
        }
        handlers.remove(index);
    }

    @Override
    public boolean hasHandler(int index) {
        return handlers.containsKey(index);
    }

    public boolean exists() {
        return !handlers.isEmpty();
    }
}
