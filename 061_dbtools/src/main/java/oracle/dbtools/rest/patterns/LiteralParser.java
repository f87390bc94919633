/*
 * Splits a literal route pattern into tokens by alternating literal() and separator(); the base
 * literal() returns null on an empty segment, so "files/logs" yields literal, separator, literal,
 * while a leading '/' ends the parse at once.
 */
package oracle.dbtools.rest.patterns;

import java.io.IOException;
import java.io.Reader;

/**
 * Uses a PushbackReader to parse a literal route pattern.
 */
class LiteralParser extends ParserBase {
    LiteralParser(final Reader reader) {
        super(reader);
    }

    @Override
    protected PathToken next() {
        PathToken token = null;
        final PathToken.Type type = previousType();
        try {
            if (type == null || PathToken.Type.SEPARATOR == type) {
                token = literal();
            } else {
                token = separator();
            }
            if (token != null) {
                previous(token);
            }

        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
        return token;

    }
}
