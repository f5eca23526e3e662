package io.eltanex.runtime.nodejs;

import io.eltanex.context.EltanexContext;
import io.eltanex.kernel.uv.EventLoop;
import io.eltanex.kernel.uv.TimerPhase;
import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import java.util.Timer;
import java.util.TimerTask;

import org.graalvm.polyglot.Value;

/**
 * Each timer gets its own java.util.Timer thread. Callbacks run on that thread, not on the thread
 * that called eval, one at a time under the event loop's monitor.
 */
@NativeNodeModule(name = "timers")
public class TimersWrap implements InternalObject {
    public enum TimerType {
        TIMEOUT,
        INTERVAL,
    }

    /**
     * Handle returned to JS. While referenced, it stays registered in the TimerPhase of
     * getCurrentContext's loop.
     */
    public static class Timeout {
        // A daemon thread, so a pending timer does not keep the program alive.
        private final Timer timer = new Timer(true);
        private final Runnable callback;
        private TimerTask task;
        private final long delay;
        private final TimerType type;
        private boolean isRef;
        private int _eventLoopIndex;

        public Timeout(Runnable callback, long delay, TimerType type) {
            this.callback = callback;
            this.delay = delay;
            this.type = type;

            schedule();
            this.isRef = true;
            this._eventLoopIndex = EltanexContext.getCurrentContext().getEventLoop().timerPhase.addHandler(this);
        }

        /**
         * A TimerTask runs on one schedule only, so each schedule gets a new one. It runs the
         * callback holding the loop's monitor, never beside an eval or another callback, and skips
         * it when the timer was cleared or refreshed while it waited. A timeout that has fired, or
         * a callback that threw (which ends the Timer thread), leaves the loop.
         */
        private void schedule() {
            EventLoop loop = EltanexContext.getCurrentContext().getEventLoop();
            this.task = new TimerTask() {
                @Override
                public void run() {
                    synchronized (loop) {
                        if (task != this) {
                            return;
                        }
                        boolean done = type == TimerType.TIMEOUT;
                        try {
                            callback.run();
                        } catch (RuntimeException e) {
                            done = true;
                            throw e;
                        } finally {
                            if (done && task == this) {
                                Timeout.this.cancel();
                            }
                            loop.notifyAll();
                        }
                    }
                }
            };
            // Intervals use delay both as the first wait and as the period.
            if (this.type == TimerType.TIMEOUT) {
                this.timer.schedule(this.task, this.delay);
            } else {
                this.timer.schedule(this.task, this.delay, this.delay);
            }
        }

        /**
         * Stops the Timer thread and all its tasks. Harmless on a timer that has fired, was
         * unref'd or was cancelled before.
         */
        public void cancel() {
            this.timer.cancel();
            this.task = null;
            TimerPhase timerPhase = EltanexContext.getCurrentContext().getEventLoop().timerPhase;
            if (timerPhase.hasHandler(this._eventLoopIndex)) {
                timerPhase.removeHandler(this._eventLoopIndex);
            }
        }

        public boolean hasRef() {
            return this.isRef;
        }

        /**
         * Re-registering gets a new ID, because TimerPhase never reuses one. A timer that has
         * fired or was cancelled stays out of the loop.
         */
        public Timeout ref() {
            this.isRef = true;
            TimerPhase timerPhase = EltanexContext.getCurrentContext().getEventLoop().timerPhase;
            if (this.task != null && !timerPhase.hasHandler(this._eventLoopIndex)) {
                this._eventLoopIndex = timerPhase.addHandler(this);
            }
            return this;
        }

        /**
         * Guarded by hasHandler, so a repeated unref does not throw.
         */
        public Timeout unref() {
            this.isRef = false;
            TimerPhase timerPhase = EltanexContext.getCurrentContext().getEventLoop().timerPhase;
            if (timerPhase.hasHandler(this._eventLoopIndex)) {
                timerPhase.removeHandler(this._eventLoopIndex);
            }
            return this;
        }

        /**
         * Restarts the delay of a pending timer. On one that has fired or was cancelled, the
         * Timer throws IllegalStateException.
         */
        public Timeout refresh() {
            if (this.task != null) {
                this.task.cancel();
            }
            schedule();
            return this;
        }
    }

    /**
     * delay is in milliseconds, and a negative delay makes Timer.schedule throw
     * IllegalArgumentException. The extra arguments are passed to every run.
     */
    public Timeout setTimeout(Value callback, long delay, Value... arguments) {
        return new Timeout(() -> callback.executeVoid((Object[]) arguments), delay, TimerType.TIMEOUT);
    }

    public void clearTimeout(Timeout timeout) {
        timeout.cancel();
    }

    public Timeout setInterval(Value callback, long delay, Value... arguments) {
        // Fixed-delay scheduling: a slow callback pushes later runs back instead of catching up. A
        // delay of 0 throws, because the period must be positive; timers.js passes at least 1.
        return new Timeout(() -> callback.executeVoid((Object[]) arguments), delay, TimerType.INTERVAL);
    }

    public void clearInterval(Timeout timeout) {
        timeout.cancel();
    }

    @Override
    public String toString() {
        return "[native timers]";
    }

    public static Object createInstance() {
        return new TimersWrap();
    }
}
