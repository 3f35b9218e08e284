// Stand-in for the host platform's logger: writes to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg) {
        System.err.println("INFO " + name + ": " + msg);
    }

    public void error(String msg) {
        System.err.println("ERROR " + name + ": " + msg);
    }

    public void error(String msg, Throwable t) {
        System.err.println("ERROR " + name + ": " + msg + ": " + t);
    }
}
