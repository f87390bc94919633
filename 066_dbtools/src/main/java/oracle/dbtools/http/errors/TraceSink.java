/*
 * Log sink that copies records at FINE or above into a TracingBuffer as text: the message, a
 * newline, the stack trace of the attached throwable, then another newline. isLoggable and log use
 * the same threshold, and toString returns all the text gathered so far.
 */
package oracle.dbtools.http.errors;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.Throwables;

class TraceSink implements LogSink {

    private final TracingBuffer buffer;

    TraceSink(TracingBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean isLoggable(Level level) {
        return Level.FINE.intValue() <= level.intValue();
    }

    @Override
    public void log(LogRecord lr) {
        if (Level.FINE.intValue() <= lr.getLevel().intValue()) {
            buffer.append(lr.getMessage());
            buffer.append('\n');
            Throwable error = lr.getThrown();
            buffer.append(Throwables.stackTrace(error));
            buffer.append('\n');
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
