/*
 * Runs an interactive shell that reads standard input line by line and treats lines starting with
 * a dot as REPL keywords. Every other line is evaluated in one EltanexContext created at start-up,
 * so definitions persist between lines. Each result is printed, and a failing evaluation prints
 * its message while the loop carries on.
 */
package io.eltanex.shell;

import io.eltanex.context.EltanexContext;

import java.util.Scanner;

import org.graalvm.polyglot.Value;

public class Main {

    public static void main(String[] args) {
        // Created once before the loop, so every evaluated line shares this context and its event
        // loop.
        EltanexContext context = EltanexContext.create();
        System.out.println("Welcome to Node.js v16.14.2.");
        System.out.println("Type \".help\" for more information.");

        try (Scanner scanner = new Scanner(System.in)) {
            while (true) {
                System.out.print("> ");
                // end of input (Ctrl+D) leaves the REPL
                if (!scanner.hasNextLine()) {
                    break;
                }
                String command = scanner.nextLine();

                // Only "exit" and "help" are recognised after the dot; for example ".foo" prints
                // the invalid keyword message and nothing is evaluated.
                if (command.startsWith(".")) {
                    String commandWithoutPrefix = command.substring(1);
                    if (commandWithoutPrefix.equals("exit")) {
                        break;
                    }

                    if (commandWithoutPrefix.equals("help")) {
                        System.out.println(
                                ".break    Sometimes you get stuck, this gets you out\n"
                                + ".clear    Alias for .break\n"
                                + ".editor   Enter editor mode\n"
                                + ".exit     Exit the REPL\n"
                                + ".help     Print this help message\n"
                                + ".load     Load JS from a file into the REPL session\n"
                                + ".save     Save all evaluated commands in this REPL session to a file\n"
                                + "\n"
                                + "Press Ctrl+C to abort current expression, Ctrl+D to exit the REPL"
                        );

                        continue;
                    }

                    System.out.println("Invalid REPL keyword");
                    continue;
                }

                // The loop's monitor keeps timer callbacks out of the context while the value prints.
                try {
                    synchronized (context.getEventLoop()) {
                        Value res = context.eval(command);
                        // A value that has a toString member is printed by calling that member in
                        // JavaScript, so an object's own string form appears; otherwise the
                        // polyglot Value's toString is used.
                        if (res.hasMember("toString")) {
                            System.out.println(res.getMember("toString").execute().toString());
                        } else {
                            System.out.println(res.toString());
                        }
                    }
                }catch (Exception e) {
                    System.out.println(e.getMessage());
                }

            }
        }

    }
}
