package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The log of a tool run from the command line (a queue operation, a data pump job, ...), written
 * to the command's output: messages, errors, warnings and the start and end of the tool and of its
 * steps are gathered and written when {@link #flushLog()} is called.
 */
public class ToolLogger {
    private final OutputStream out;
    private final Charset charset;
    private final String toolName;
    private final StringBuilder buffer = new StringBuilder();
    private long toolStart;
    private long processStart;
    private String process;

    public ToolLogger(OutputStream out) {
        this(null, out, StandardCharsets.UTF_8);
    }

    /** The log of the named tool, written to the standard output in the encoding given. */
    public ToolLogger(String toolName, String encoding) {
        this(toolName, System.out, encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
    }

    private ToolLogger(String toolName, OutputStream out, Charset charset) {
        this.toolName = toolName;
        this.out = out;
        this.charset = charset;
    }

    public void log(String message) {
        buffer.append(message).append(message.endsWith("\n") ? "" : "\n");
    }

    public void logError(String message) {
        log(ToolLoggerResources.format("ERROR", message));
    }

    public void logWarning(String message) {
        log(ToolLoggerResources.format("WARNING", message));
    }

    public void logException(Exception e) {
        logError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
    }

    public void logToolStart(String tool) {
        toolStart = System.currentTimeMillis();
        log(ToolLoggerResources.format("TOOL_START", tool != null ? tool : toolName));
    }

    public void logToolEnd() {
        log(ToolLoggerResources.format("TOOL_END", getElapsedTime(toolStart)));
    }

    public void logProcessStart(String name) {
        process = name;
        processStart = System.currentTimeMillis();
        log(ToolLoggerResources.format("PROCESS_START", name));
    }

    public void logProcessEnd() {
        log(ToolLoggerResources.format("PROCESS_END", process, getElapsedTime(processStart)));
    }

    /** Writes what was logged since the last flush. */
    public void flushLog() {
        if (buffer.length() == 0) {
            return;
        }
        try {
            out.write(buffer.toString().getBytes(charset));
            out.flush();
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
        buffer.setLength(0);
    }

    /** The time since the start given (milliseconds), as hh:mm:ss.SSS. */
    public static String getElapsedTime(long start) {
        Duration d = Duration.ofMillis(Math.max(0, System.currentTimeMillis() - start));
        return String.format("%02d:%02d:%02d.%03d", d.toHours(), d.toMinutesPart(), d.toSecondsPart(), d.toMillisPart());
    }
}
