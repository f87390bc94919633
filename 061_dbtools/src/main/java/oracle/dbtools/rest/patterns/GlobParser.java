package oracle.dbtools.rest.patterns;

import java.io.IOException;
import java.io.Reader;

/**
 * Uses a PushbackReader to parse a glob route pattern.
 */
class GlobParser extends ParserBase {
    public GlobParser(Reader reader) {
        super(reader);
    }

    @Override
    protected PathToken next() {
        final PathToken.Type type = previousType();
        PathToken token = null;
        try {
            if (type == null || PathToken.Type.SEPARATOR == type) {
                token = literalOrGlob();
            } else if (PathToken.Type.GLOB == type) {
                token = eos();
            } else {
                token = separator();
            }
            if (token != null) {
                previous(token);
            }

        } catch (final IOException e) {
            // next() declares no checked exceptions, so reader failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
        return token;
    }

    private PathToken literalOrGlob() throws IOException {
        int chInt = r.read();
        if (chInt == -1) return null;

        final char ch = (char) chInt;
        // A '*' counts as a glob only as the first character of a segment; a later '*', as in
        // "ab*", reaches addLiteral, which rejects reserved characters.
        if ('*' == ch) {
            return PathToken.glob();
        } else {
            r.unread(chInt);
            boolean done = false;
            final StringBuilder name = new StringBuilder();
            while (!done) {

                chInt = r.read();
                if (chInt == -1) {
                    // string exhausted, we're done
                    done = true;
                } else {
                    final char ch2 = (char) chInt;
                    if ('/' != ch2) {
                        // add literal
                        addLiteral(name, ch2);
                    } else {
                        // out of the literal, unread the last char,
                        // which should be a separator
                        done = true;
                        // Pushing the '/' back lets the next call's separator() consume it.
                        r.unread(chInt);
                    }
                }
            }
            return PathToken.literal(name.toString());
        }
    }
}
