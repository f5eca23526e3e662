// Run by NodeJSInstaller in every context: the Node-style globals. A caller's own context may have
// no CommonJS require: it gets global and process, without the timer functions.
globalThis.global = globalThis;
if (typeof require === "function") {
    globalThis.process = require("process");
    Object.assign(globalThis, require("timers"));
} else {
    globalThis.process = Java.type("io.eltanex.runtime.nodejs.Process").createInstance();
}
