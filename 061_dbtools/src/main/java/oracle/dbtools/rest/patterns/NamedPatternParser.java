/*
 * Splits a named route pattern into PathTokens, one per call to next(), choosing the reader from
 * the type and operator of the previous token. Segments starting with ':' become parameter or
 * compound-parameter tokens, and other segments become literals through the base literal(). A
 * separator or the end of input must follow each token, except that a parameter ending in '?' or
 * '*' must be followed by the end of input. For example, "files/:id" gives a literal, a separator
 * and the parameter "id", while "files/:a,b*" ends with a compound parameter named a and b with
 * the EAGER operator.
 */
package oracle.dbtools.rest.patterns;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.StringBuilders;

/**
 * Uses a PushbackReader to parse a named route pattern.
 */
class NamedPatternParser extends ParserBase {

    NamedPatternParser(final Reader reader) {
        super(reader);
    }

    @Override
    protected PathToken next() {
        final PathToken.Type type = previousType();
        PathToken token = null;
        try {
            if (null == type || PathToken.Type.SEPARATOR == type) {
                token = literalOrParameter();
            } else if (PathToken.Type.PARAMETER == type || 
            		PathToken.Type.COMPOUND_PARAMETER == type) {
                // The operator character was already consumed, so an operator-ended parameter must
                // be the last token; eos() throws on any remaining character.
                final boolean eos = previousOperator() != null;
                if (eos) {
                    token = eos();
                } else {
                    token = separator();
                }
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

    private PathToken literalOrParameter() throws IOException {
        int chInt = r.read();
        if (chInt == -1) return null;

        final char ch = (char) chInt;
        if (':' == ch) {
            boolean done = false;
            boolean compound = false;
            // A LinkedHashSet keeps names in the order written and drops repeats, so ":a,a" yields
            // a compound token with just one name.
            final Set<String> name = new LinkedHashSet<String>();
            StringBuilder currName = new StringBuilder();
            NamedPattern.Operator operator = null;
            while (!done) {
                chInt = r.read();
                if (chInt == -1) {
                    done = true;
                    pushName(name, currName);
                } else {
                    final char c = (char) chInt;
                    if ('/' == c) {
                        // out of the name, unread separator
                        done = true;
                        // Pushing the '/' back lets the next call's separator() read it.
                        r.unread(chInt);
                        pushName(name, currName);
                    } else if ('?' == c) {
                        done = true;
                        pushName(name, currName);
                        operator = NamedPattern.Operator.OPTIONAL;
                    } else if ('*' == c) {
                        done = true;
                        pushName(name, currName);
                        operator = NamedPattern.Operator.EAGER;
                    } else if (',' == c) {
                        compound = true;
                        pushName(name, currName);
                    } else {
                        addName(currName, c);
                    }
                }
            }
            //Compound edge case
            if (compound) {
                return PathToken.compoundParameter(name, operator);
            } else {
                // Without a comma the set holds exactly one name, which becomes the plain
                // parameter's name.
                return PathToken.parameter(Iterables.first(name), operator);
            }
        } else {
            // just a literal, unread the first char
            r.unread(chInt);
            // and handle as a literal
            return literal();
        }
    }

    private void pushName(final Set<String> names, StringBuilder name) {
        names.add(name.toString());
        StringBuilders.reset(name);
    }

    private void addName(final StringBuilder name, final char c) {
        if (isLegalNameCharacter(c)) {
            name.append(c);
        } else {
            throw error(c + "", "parameter name");
        }
    }

    /**
     * Digits are not legal, so ":id2" fails with an error naming "parameter name".
     */
    private boolean isLegalNameCharacter(final char c) {
        // ASCII letters, '-', '_'
        return ('-' == c) || ('_' == c)
                || (c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z');
    }

    /**
     * Reads the operator of the last token so next() can tell whether a separator or the end of
     * input follows.
     */
    private NamedPattern.Operator previousOperator() {
        final PathToken token = super.previous();
        return token == null ? null : token.operator();
    }
}
