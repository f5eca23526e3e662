// Stands for require("process"). GraalJS loads it while the context initialises, before any global
// is put in, so it makes the Process itself.
module.exports = Java.type("io.eltanex.runtime.nodejs.Process").createInstance();
