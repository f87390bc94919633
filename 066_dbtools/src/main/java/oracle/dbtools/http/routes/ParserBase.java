package oracle.dbtools.http.routes;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Uses a PushbackReader to parse a route pattern.
 */
abstract class ParserBase {
	
    protected final PushbackReader r;

    /**
     * The last token returned. Subclasses choose what to read next from its type.
     */
    private PathToken previous;

    public ParserBase(final Reader reader) {
        // Allows two characters of pushback, but each path here pushes back at most one at a time.
        r = new PushbackReader(reader, 2);
    }

    /**
     * Adds the given character to the StringBuilder, throwing an exception
     * if the character is illegal for routes. Illegal characters are
     * non-printable characters and the reserved characters
     * ":/?#[]@!$&amp;'()*+,;=".
     *
     * @param name
     *          the StringBuilder containing the current state of the string
     * @param c
     *          the next character to append
     */
    protected void addLiteral(final StringBuilder name, final char c) {
        if (isLegal(c)) {
            name.append(c);
        } else {
            throw error(c + "", "literal");
        }
    }

    /**
     * Will check to see if the end of the stream has been reached. If the end of
     * the stream has not been reached, this method will throw an error. If the
     * end of the stream has been reached, this method will return null.
     *
     * @return null
     *          if the stream has been exhausted
     * @throws IOException
     */
    protected PathToken eos() throws IOException {
        // Reads one character; any character at all is an error, since the pattern had to end
        // here.
        final int chInt = r.read();
        if (chInt == -1) {
            return null;
        } else {
            final char ch = (char) chInt;
            throw error(ch + "", "eos");
        }
    }

    /**
     * Creates a new error stating that the given char was not matched by
     * any of the tokens provided in the array.
     *
     * @param found
     *          the string representation of the string that was found
     * @param expected
     *          an array of the expected token types
     *
     * @return a new exception
     */
    protected RuntimeException error(final String found, final String... expected) {
        // Builds a message such as "Expected one of: <<literal>> but got: <<:>>". The caller must
        // throw the exception it returns.
        final StringBuilder sb = new StringBuilder();
        sb.append("Expected one of: <<");
        for (int i = 0; i < expected.length; i++) {
            sb.append(expected[i]);
            if (i < expected.length -1) {
                sb.append(",");
            }
        }
        sb.append(">> but got: <<");
        sb.append(found);
        sb.append(">>");
        return new IllegalStateException(sb.toString());
    }

    /**
     * Will read until a separator is found, and returns the new name.
     *
     * @return the literal found or null if exhausted
     *
     * @throws IOException
     */
    protected PathToken literal() throws IOException {
        boolean done = false;
        final StringBuilder name = new StringBuilder();
        while (!done) {
            final int chInt = r.read();
            if (chInt == -1) {
                done = true;
            } else {
                final char ch = (char) chInt;
                if ('/' == ch) {
                    done = true;
                    r.unread(chInt);
                } else {
                    addLiteral(name, ch);
                }
            }
        }
        final String literal = name.toString();
        // When the next character is '/' or the input is empty, nothing is read, so null is
        // returned. A caller may read that as end of input, which stops parsing even if text
        // remains.
        if (literal.isEmpty()) {
            return null;
        } else {
            return PathToken.literal(literal);
        }
    }

    /** Parses the next token. */
    protected abstract PathToken next();

    /** Returns the previously parsed token. */
    protected PathToken previous() {
        return previous;
    }

    protected void previous(final PathToken previous) {
        this.previous = previous;
    }

    protected PathToken.Type previousType() {
        return previous == null ? null : previous.type();
    }

    protected PathToken separator() throws IOException {
        final int chInt = r.read();
        if (chInt == -1) {
            return null;
        } else {
            final char ch = (char) chInt;
            // Only '/' is accepted here; any other character means two segments ran together.
            if ('/' == ch) {
                return PathToken.separator();
            }
            throw error(ch + "", "/");
        }
    }

    private boolean isLegal(final char c) {
        return !isReserved(c) && isPrintable(c);
    }

    private boolean isPrintable(final char c) {
        // Characters with no Unicode block, control characters, and the Specials block (such as
        // U+FFFD) are not accepted in literals.
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        // Control characters and the Specials block are not printable
        return !Character.isISOControl(c) &&
                unicodeBlock != null &&
                unicodeBlock != Character.UnicodeBlock.SPECIALS;
    }

    // Characters reserved in the path: ":/?#[]@!$&'()*+,;="
    private boolean isReserved(final char c) {
        return ":/?#[]@!$&'()*+,;=".indexOf(c) != -1;
    }
}
