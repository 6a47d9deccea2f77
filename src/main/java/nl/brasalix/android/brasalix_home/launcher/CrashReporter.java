/*
 * Writes the stack trace of each uncaught exception, prefixed with "Home app: ", to a file in the
 * log directory. The file is named from the current epoch milliseconds plus ".stacktrace". The
 * exception is then passed to the handler that was the process default when this reporter was
 * built.
 */
package nl.brasalix.android.brasalix_home.launcher;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private String logDir;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(String logDir) {
        this.logDir = logDir;

        // The handler is read once, here, so the reporter chains to whatever was the default at
        // construction time, not at installation time.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void writeFile(String stacktrace, String logFileName) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logDir + "/" + logFileName));
            writer.write(stacktrace);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        PrintWriter writer = new PrintWriter(stackTrace);
        ex.printStackTrace(writer);
        String stacktrace = "Home app: " + stackTrace.toString();
        writer.close();
        String filename = new Date().getTime() + ".stacktrace";

        // A null directory skips only the file, and the exception still reaches the captured
        // handler.
        if (logDir != null) {
            writeFile(stacktrace, filename);
        }

        defaultHandler.uncaughtException(thread, ex);

    }
}
