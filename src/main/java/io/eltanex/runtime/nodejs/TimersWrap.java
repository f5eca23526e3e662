package io.eltanex.runtime.nodejs;

import io.eltanex.context.EltanexContext;
import io.eltanex.kernel.uv.TimerPhase;
import io.eltanex.runtime.object.InternalObject;
import io.eltanex.runtime.object.NativeNodeModule;

import java.util.Timer;
import java.util.TimerTask;

import org.graalvm.polyglot.Value;

/**
 * Each timer gets its own java.util.Timer thread. Callbacks run on that thread, not on the thread
 * that called eval.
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
        private final Timer timer;
        private final TimerTask task;
        private final long delay;
        private final TimerType type;
        private boolean isRef;
        private int _eventLoopIndex;

        public Timeout(Timer timer, TimerTask task, long delay, TimerType type) {
            this.timer = timer;
            this.task = task;
            this.delay = delay;
            this.type = type;

            this.isRef = true;
            this._eventLoopIndex = EltanexContext.getCurrentContext().getEventLoop().timerPhase.addHandler(this);
        }

        /**
         * Stops the Timer thread and all its tasks. removeHandler throws when the ID is already
         * gone, so cancelling after unref or cancelling twice throws EventLoopException.
         */
        public void cancel() {
            this.timer.cancel();
            TimerPhase timerPhase = EltanexContext.getCurrentContext().getEventLoop().timerPhase;
            timerPhase.removeHandler(this._eventLoopIndex);
        }

        public boolean hasRef() {
            return this.isRef;
        }

        /**
         * Re-registering gets a new ID, because TimerPhase never reuses one.
         */
        public Timeout ref() {
            this.isRef = true;
            TimerPhase timerPhase = EltanexContext.getCurrentContext().getEventLoop().timerPhase;
            if (!timerPhase.hasHandler(this._eventLoopIndex)) {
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
         * Intervals use delay both as the first wait and as the period.
         */
        public Timeout refresh() {
            if (this.type == TimerType.TIMEOUT) {
                this.timer.schedule(this.task, this.delay);
            } else {
                this.timer.schedule(this.task, this.delay, this.delay);
            }
            return this;
        }
    }

    /**
     * delay is in milliseconds, and a negative delay makes Timer.schedule throw
     * IllegalArgumentException. The extra arguments are passed to every run.
     */
    public Timeout setTimeout(Value callback, long delay, Value... arguments) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callback.executeVoid((Object[]) arguments);
            }
        };

        timer.schedule(task, delay);
        return new Timeout(timer, task, delay, TimerType.TIMEOUT);
    }

    public void clearTimeout(Timeout timeout) {
        timeout.cancel();
    }

    public Timeout setInterval(Value callback, long delay, Value... arguments) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callback.executeVoid((Object[]) arguments);
            }
        };

        // Fixed-delay scheduling: a slow callback pushes later runs back instead of catching up. A
        // delay of 0 throws, because the period must be positive.
        timer.schedule(task, delay, delay);
        return new Timeout(timer, task, delay, TimerType.INTERVAL);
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
