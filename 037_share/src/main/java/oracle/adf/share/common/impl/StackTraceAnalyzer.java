package oracle.adf.share.common.impl;

/**
 * Finds, in the current thread's stack, the frame of the code that called into a given class (for
 * example the code that called a logger), so that a log record can name its real source.
 */
public class StackTraceAnalyzer
{
    /**
     * Tells which frames belong to the code being looked through.
     */
    public interface StackTraceElementChecker
    {
        boolean isRelevantFrame(StackTraceElement se);
    }

    public StackTraceAnalyzer()
    {
    }

    /**
     * Walks the stack from the innermost frame: finds the first frame start accepts, then skips the
     * frames skip accepts, and returns the frame after them.
     * @return the caller's frame, or null when the stack holds no such frame
     */
    public StackTraceElement getCallerFrame(StackTraceElementChecker start, StackTraceElementChecker skip)
    {
        StackTraceIterator frames = new StackTraceIterator();
        StackTraceElement frame = null;
        while (frames.hasNext() && !start.isRelevantFrame(frame = frames.next()))
            frame = null;
        while (frame != null && skip.isRelevantFrame(frame))
            frame = frames.hasNext() ? frames.next() : null;
        return frame;
    }
}
