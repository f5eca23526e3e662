/*
 * Starts Main in a separate JVM with this test's class path, writes the given input to its
 * standard input, closes it and waits up to 60 seconds. repl stores the exit status and process id
 * in fields and returns all standard output, while standard error is discarded. The tests then
 * look for prompts and printed values such as "> 3" in that output. They cover the banner, errors,
 * keywords, the process object, several bindings, exits and start-up from a folder whose name has
 * a space.
 */
package io.eltanex.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the REPL as its own program, typing lines into its standard input.
 */
class MainTest {
    /**
     * Set by each repl call for the assertions that follow it.
     */
    private int status;
    private long pid;
    /**
     * A field rather than a constant, so one test can put a folder ahead of it. JUnit makes a new
     * instance for each test, so the change stays within that test.
     */
    private String classPath = System.getProperty("java.class.path");

    private String repl(String input) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The property silences GraalVM's interpreter-only warning.
        ProcessBuilder builder = new ProcessBuilder(java, "-Dpolyglot.engine.WarnInterpreterOnly=false",
                "-cp", classPath, Main.class.getName());
        // processGlobal reads this back through process.env.
        builder.environment().put("ELTANEX_TEST_VAR", "from-env");
        Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
        pid = process.pid();
        // Closing standard input gives the REPL end of input. As the empty-input call checks, that
        // ends it with status 0.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // Killed before the assertion so a hung REPL does not outlive the test.
        if (!ended) {
            process.destroyForcibly();
        }
        assertTrue(ended, "the program did not end");
        status = process.exitValue();
        // Read only after the process exits, so the whole output is there.
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void printsBannerAndValues() throws Exception {
        String out = repl("1+2\n\"ab\".toUpperCase()\n({a:1})\n");
        assertTrue(out.contains("Welcome to Node.js v16.14.2.\nType \".help\" for more information.\n"), out);
        // Each result follows a "> " prompt, and an object prints as [object Object].
        assertTrue(out.contains("> 3\n> AB\n> [object Object]\n"), out);
    }

    @Test
    void faultyLinePrintsItsErrorAndGoesOn() throws Exception {
        String out = repl("nope.x\n1+1\n");
        // The error is printed in place of a value, and the next line still runs.
        assertTrue(out.contains("> ReferenceError: \"nope\" is not defined\n> 2\n"), out);
    }

    @Test
    void keywordsAndEndOfInput() throws Exception {
        String out = repl(".help\n.foo\n.exit\n1+1\n");
        assertTrue(out.contains(".exit     Exit the REPL"), out);
        assertTrue(out.contains("> Invalid REPL keyword\n"), out);
        // Nothing after .exit is evaluated.
        assertFalse(out.contains("> 2"), out);
        assertEquals(0, status);
        repl("");
        assertEquals(0, status);
    }

    @Test
    void processGlobal() throws Exception {
        // Signals a 30 s sleep through process.kill, and waitFor printing true shows it ended
        // within 10 s. process.exit(3) then ends the REPL with that status before 1+1 runs.
        String out = repl("[process.platform, process.argv[0], process.versions.graaljs, process.pid,"
                + " process.env.ELTANEX_TEST_VAR, process.features.ipv6, process.arch].join()\n"
                + "var child = new java.lang.ProcessBuilder('sleep', '30').start(); process.kill(child.pid());"
                + " child.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)\n"
                + "process.exit(3)\n1+1\n");
        // Maps JVM architecture names to Node's: amd64 to x64 and aarch64 to arm64.
        String arch = System.getProperty("os.arch").replace("amd64", "x64").replace("aarch64", "arm64");
        // argv[0] is "node", and process.pid equals the child's pid.
        assertTrue(out.contains("> jvm,node,22.1.0," + pid + ",from-env,true," + arch + "\n> true\n"), out);
        assertFalse(out.contains("> 2"), out);
        assertEquals(3, status);
    }

    @Test
    void processIsTheRequiredModuleAndGlobalIsGlobalThis() throws Exception {
        String out = repl("require(\"process\") === process\nglobal === globalThis\n");
        assertTrue(out.contains("> true\n> true\n"), out);
    }

    @Test
    void netTcpAndStringDecoderBindings() throws Exception {
        String out = repl("var N = process.binding('net'); [N.isIP('::1'), N.isIP('10.0.0.1'), N.isIP('x y'),"
                + " N.isIP('localhost')].join()\n"
                + "var T = process.binding('tcp_wrap'); T.constants.SERVER + ' ' + T.TCP.getSimpleName()\n"
                + "process.binding('string_decoder').encodings.length\n");
        // isIP gives 6 and 4 for addresses and 0 for text that is neither, hostnames included.
        assertTrue(out.contains("> 6,4,0,0\n> 1 TCP\n> 8\n"), out);
    }

    @Test
    void coreWrapAndUnknownBinding() throws Exception {
        String out = repl("process.binding('core_wrap').connect({transport: 'tcp'}).then(v => console.log('resolved', v))\n"
                + "process.binding('core_wrap').connect({transport: 'unix'})\n"
                + "process.binding('zzz')\n");
        // The tcp promise's callback logs before the REPL prints the promise itself. The unix
        // connect and the unknown binding each print their error as a line.
        assertTrue(out.contains("> resolved 21\n[object Promise]\n> Eltanex not support Unix Connect\n"
                + "> Cannot find module: zzz\n"), out);
    }

    @Test
    void exitLeavesAnUnrefdInterval() throws Exception {
        repl("var iv = setInterval(() => {}, 1000); iv.unref()\n.exit\n");
        // An unref'd interval does not stop .exit from ending with status 0.
        assertEquals(0, status);
    }

    @Test
    void startsWithItsScriptsInAFolderWithASpace(@TempDir Path temp) throws Exception {
        Path folder = Files.createDirectory(temp.resolve("with space"));
        for (String name : new String[] {"global.js", "process.js", "timers.js"}) {
            // Copies the scripts from the test resources, which must be plain files for Path.of to
            // work.
            Files.copy(Path.of(getClass().getResource("/" + name).toURI()), folder.resolve(name));
        }
        // Prepended, so the copies are found before the originals.
        classPath = folder + File.pathSeparator + classPath;
        String out = repl("require(\"process\") === process\n");
        assertTrue(out.contains("> true\n"), out);
    }
}
