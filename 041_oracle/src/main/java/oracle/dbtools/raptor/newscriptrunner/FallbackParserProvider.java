package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The script parser used when no other parser provider answers: the statements of
 * {@link ScriptParser}, one by one as they are read.
 */
public class FallbackParserProvider implements Iterator<ISQLCommand> {
    private final ScriptParser m_parser;
    private ISQLCommand m_next;
    private boolean m_read = false;

    public FallbackParserProvider(ScriptRunnerContext ctx, Reader reader) {
        m_parser = new ScriptParser(reader);
        m_parser.parseinit();
    }

    @Override
    public boolean hasNext() {
        if (!m_read) {
            try {
                m_next = m_parser.next();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            m_read = true;
        }
        return m_next != null;
    }

    @Override
    public ISQLCommand next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        m_read = false;
        return m_next;
    }
}
