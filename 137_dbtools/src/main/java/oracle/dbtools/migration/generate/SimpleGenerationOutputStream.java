package oracle.dbtools.migration.generate;

import java.io.PrintStream;

/** A generated script written to one print stream, a blank line after each object. */
public class SimpleGenerationOutputStream implements GenerationOutputStream {
    private final PrintStream m_out;

    public SimpleGenerationOutputStream(PrintStream out) {
        m_out = out;
    }

    protected PrintStream getPrintStream() {
        return m_out;
    }

    public void println(String text) {
        m_out.println(text);
    }

    public void endObject() {
        m_out.println();
        m_out.flush();
    }

    public void close() {
        m_out.close();
    }
}
