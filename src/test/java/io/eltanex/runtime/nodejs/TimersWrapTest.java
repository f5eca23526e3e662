/*
 * Drives timers from script in one context that every test shares, with the log array emptied
 * before each test. Each eval blocks until the referenced timers it started are done, so a test
 * can check out right after starting timers. The 20 second class timeout ends any test whose timer
 * never lets eval return.
 */
package io.eltanex.runtime.nodejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.eltanex.context.EltanexContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Timer callbacks log into the script's array out; eval returns once the loop has no referenced
 * timer left.
 */
@Timeout(20)
class TimersWrapTest {
    /**
     * Static, so globals such as out, i and r persist across tests, and a later var redefines
     * them.
     */
    private static final EltanexContext context = EltanexContext.create();

    private String eval(String source) {
        return context.eval(source).toString();
    }

    @BeforeEach
    void clearLog() {
        context.eval("var out = []");
    }

    @Test
    void timeoutPassesItsArgumentsBeforeEvalReturns() {
        // setTimeout returns a truthy timer object, so the && yields 'after'. The 2 and 3 after
        // the delay reach the callback as a and b.
        assertEquals("after", eval("setTimeout((a, b) => out.push('sum ' + (a + b)), 50, 2, 3) && 'after'"));
        assertEquals("sum 5", eval("out.join()"));
    }

    @Test
    void missingOrZeroDelayRuns() {
        eval("setTimeout(() => out.push('nodelay'))");
        // The interval clears itself on its first run; left running, it would keep eval from
        // returning.
        eval("var i = setInterval(() => { out.push('zero'); clearInterval(i) }, 0)");
        assertEquals("nodelay,zero", eval("out.join()"));
    }

    @Test
    void intervalRunsUntilCleared() {
        eval("var n = 0, t = setInterval(() => { n++; out.push('tick ' + n); if (n === 3) clearInterval(t) }, 20)");
        assertEquals("tick 1,tick 2,tick 3", eval("out.join()"));
    }

    @Test
    void clearingIsHarmlessWhenRepeatedOrLate() {
        eval("var c = setTimeout(() => out.push('no'), 50); clearTimeout(c); clearTimeout(c)");
        // f fires during its own eval, so the clears on the next line hit a finished timer and
        // must do nothing. clearInterval also accepts a timeout.
        eval("var f = setTimeout(() => out.push('fired'), 5)");
        eval("clearTimeout(f); clearInterval(f)");
        assertEquals("fired", eval("out.join()"));
    }

    @Test
    void callbacksWaitForTheEvalAndForEachOther() {
        // Both 30 ms timers and the zero-delay one fall due while the loop runs, but none runs
        // until the script ends, so 'loop' is logged first.
        eval("setTimeout(() => out.push('a'), 30); setTimeout(() => out.push('b'), 30);"
                + " setTimeout(() => out.push('zero'), 0); for (var i = 0; i < 3e6; i++) {} out.push('loop')");
        // The test does not fix the order of the three callbacks, so they are sorted.
        assertEquals("loop a,b,zero", eval("out[0] + ' ' + out.slice(1).sort().join()"));
    }

    @Test
    void unrefLeavesTheLoopAndRefJoinsIt() {
        long start = System.currentTimeMillis();
        // An unref'd 30 s timer does not hold eval, which returns well under 5 s; its callback is
        // never awaited.
        assertEquals("false", eval("var u = setTimeout(() => out.push('late'), 30000); u.unref(); u.hasRef()"));
        assertTrue(System.currentTimeMillis() - start < 5000);
        // ref undoes unref, so eval waits the 100 ms and the callback logs.
        eval("var r = setTimeout(() => out.push('reffed'), 100); r.unref(); r.ref()");
        assertEquals("reffed", eval("out.join()"));
    }

    @Test
    void refreshRestartsThePendingDelay() {
        long start = System.currentTimeMillis();
        // The refresh at 100 ms restarts the 200 ms delay, so the timer fires near 300 ms; the 290
        // ms bound leaves slack for clock granularity.
        eval("var r = setTimeout(() => out.push('refreshed'), 200); setTimeout(() => r.refresh(), 100)");
        assertTrue(System.currentTimeMillis() - start >= 290);
        assertEquals("refreshed", eval("out.join()"));
    }

    @Test
    void requireTimersGivesTheFourFunctions() {
        // The four keys are expected in this order.
        assertEquals("setTimeout,setInterval,clearTimeout,clearInterval",
                eval("var timers = require('timers'); Object.keys(timers).filter(k => typeof timers[k] === 'function').join()"));
    }
}
