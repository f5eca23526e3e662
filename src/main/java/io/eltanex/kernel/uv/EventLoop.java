/*
 * Keeps a context's timer phase and blocks the caller of run until that phase reports nothing
 * left, sleeping on the loop's own monitor meanwhile.
 */
package io.eltanex.kernel.uv;

/**
 * One loop per context. Its monitor guards the JS context: eval holds it, and every timer callback
 * runs holding it, so no two threads are inside the context at once.
 */
public class EventLoop {
    public final TimerPhase timerPhase = new TimerPhase();

    public static EventLoop createEventLoop() {
        return new EventLoop();
    }

    /**
     * Waits, with the monitor released so that callbacks can run, until no referenced handler is
     * left. Whoever changes the handlers from another thread calls notifyAll on this loop.
     */
    public synchronized void run() {
        // Checked again after every wakeup, since a notifyAll or a spurious wakeup does not mean
        // the handlers are gone.
        while (timerPhase.exists()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns early, even if handlers remain.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
