// Stands for require("timers"): the timer functions over process.binding("timers").
const binding = require("process").binding("timers");

// A delay that is missing, not a number or below 1 becomes 1 ms.
function after(delay) {
    delay *= 1;
    return delay >= 1 ? Math.trunc(delay) : 1;
}

module.exports = {
    setTimeout: (callback, delay, ...args) => binding.setTimeout(callback, after(delay), ...args),
    setInterval: (callback, delay, ...args) => binding.setInterval(callback, after(delay), ...args),
    clearTimeout: (timeout) => binding.clearTimeout(timeout),
    clearInterval: (timeout) => binding.clearInterval(timeout),
};
