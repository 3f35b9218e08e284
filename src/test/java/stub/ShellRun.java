/*
 * Drives the shell from tests. start loads the example data through Host. run feeds each command
 * line to Shell while System.out is redirected into a buffer, then returns the captured text and
 * echoes it to the console.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Runs shell commands on the example data and returns what the forms printed. */
public final class ShellRun {
    private ShellRun() {
    }

    public static void start() {
        Host.init("example/data.json");
    }

    public static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            for (String line : lines) {
                Shell.run(line);
            }
        } finally {
            // Restored in finally, so a command that throws does not leave System.out pointing at
            // the buffer for later tests.
            System.setOut(out);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        out.print(text);
        return text;
    }

    /** A page-cache entry of the current form. */
    public static String cache(String key) {
        return FormView.current.getPageCache().get(key);
    }

    /**
     * Writes into the page cache of whatever form is current, so call it after an open command.
     */
    public static void cache(String key, String value) {
        FormView.current.getPageCache().put(key, value);
    }
}
