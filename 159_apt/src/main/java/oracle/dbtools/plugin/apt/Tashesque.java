/*
 * Implements a small mustache-style template engine: a template string is parsed once into a list
 * of tokens, and rendering joins each token's output for a map of values. TashParser walks the
 * text with a cursor and classifies each position as a literal run, a line break, a comment, an
 * escaped or unescaped variable, or a standalone section tag. A section's body becomes a child
 * Tashesque, so nesting is handled recursively at parse time. TokenSequence pairs a parsed name
 * with the offset where the cursor resumes. At render time each tag looks up its exact name in the
 * current map, and sections choose the map their body sees.
 */
package oracle.dbtools.plugin.apt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A mustache engine abridged
 */
class Tashesque {

    /**
     * Lazy iterator over the tokens of one template string, keeping one token of lookahead in
     * item. The first token is fetched on the first hasNext or next call, and finished turns true
     * once advance finds the cursor at the end of the text.
     */
    static class TashParser implements Iterator<TashToken> {
        private static final String CLOSE = "}}";
        private static final String COMMENT_OPEN = "{{!";
        private static final String INVERTED_SECTION_OPEN = "{{^";
        private static final String OPEN = "{{";
        private static final String SECTION_CLOSE = "{{/";
        private static final String SECTION_OPEN = "{{#";
        private static final String UNESCAPED_CLOSE = "}}}";
        private static final String UNESCAPED_OPEN = "{{{";
        
        TashParser(String text) {
            this.text = text;
        }

        /**
         * Reads one token at pos and moves pos past it, or returns null at the end of the text. A
         * position that starts no recognised tag becomes a literal, and so does a tag whose close
         * marker is missing. For "a {{b" the tokens are the literal "a " and then the literal
         * "{{b".
         */
        protected TashToken advance() {
            TashToken tag = null;
            if (pos < text.length()) {
                final int start = pos;
                final TashToken.TokenType tagType = tagType(start);
                if (tagType == null) {
                    tag = literal(start);
                } else {
                    Tashesque template = null;
                    // when the tag type requires special handling we may
                    // advance the cursor,
                    // otherwise, just advance beyond the tag
                    int end = start;
                    TokenSequence name = null;
                    TokenSequence section = null;
                    switch (tagType) {
                    case COMMENT:
                        name = name(COMMENT_OPEN, CLOSE, start);
                        break;
                    case VARIABLE:
                        name = name(OPEN, CLOSE, start);
                        break;
                    case NEW_LINE:
                        name = newline(start);
                        break;
                    case UNESCAPED_VARIABLE:
                        name = name(UNESCAPED_OPEN, UNESCAPED_CLOSE, start);
                        break;
                    case SECTION:
                        name = name(SECTION_OPEN, CLOSE, start);
                        if (name != null) {
                            // The body is searched from after the opening tag, or from after its
                            // line break when only whitespace follows the tag on that line.
                            name = scanForSectionWhitespace(name);
                            section = section(name, name.end());
                        }
                        break;
                    case INVERTED_SECTION:
                        name = name(INVERTED_SECTION_OPEN, CLOSE, start);
                        if (name != null) {
                            name = scanForSectionWhitespace(name);
                            section = section(name, name.end());
                        }
                        break;
                    case LITERAL:
                        throw new IllegalStateException();
                    }

                    // For a section the cursor jumps past the matching close tag, so the body is
                    // tokenized by the child template built from its text, not by this parser.
                    if (section == null) {
                        end = (name == null) ? start : name.end();
                    } else { // sections define a child template
                        template = new Tashesque(section.toString());
                        end = section.end();
                    }

                    // A null name means the close marker was not found, so the same start is read
                    // again as text; this still advances because literal scans from start + 1.
                    if ((name == null) && (TashToken.TokenType.NEW_LINE != tagType)) {
                        tag = literal(start);
                    } else {
                        tag = new TashToken(tagType, name, template);
                        pos = end;
                    }
                }
            }
            return tag;
        }
        protected final TashToken eos() {
            finished = true;
            return null;
        }
        @Override
        public final boolean hasNext() {
            start();
            return !finished;
        }

        @Override
        public final TashToken next() {
            start();
            if (finished) {
                throw new NoSuchElementException();
            }
            final TashToken next = item;
            item = _advance();
            return next;
        }
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Each carriage return and line feed is replaced by exactly one visible symbol,
            // keeping the text on one line with its columns unchanged so the caret below lands
            // under pos.
            builder.append(text.replace("\r\n", "\u240D\u2424").replace("\n", "\u2424"));
            builder.append('\n');
            for (int i = 0; i < pos; i++) {
                builder.append(' ');
            }
            builder.append('^');
            builder.append('\n');
            return builder.toString();
        }
        /**
         * Turns a null from advance into the finished state instead of handing out a null token.
         */
        private final TashToken _advance() {
            TashToken item = advance();
            if (item == null) {
                return eos();
            }
            return item;
        }
        private boolean isInvertedSection(int start) {
            return isStandaloneTag(INVERTED_SECTION_OPEN, start);
        }
        private boolean isNewline(final int start) {
            final char c = text.charAt(start);
            return (c == '\r' && start + 1 < text.length() && text.charAt(start + 1) == '\n') || (c == '\n');
        }
        private boolean isSection(int start) {
            return isStandaloneTag(SECTION_OPEN, start);
        }
        /**
         * The next occurrence of tag counts as a section opener only if only whitespace lies
         * between the cursor and it, and a line break exists somewhere after it. Text after the
         * tag on the same line is not checked here.
         */
        private boolean isStandaloneTag(final String tag, final int start) {
            final int newline = scanForNewLine(start);
            final int nextTag = scan(tag, start);
            if (nextTag != -1) {
                // the tag is followed by a newline and preceded by at most
                // whitespace.
                if ((newline > nextTag) && ((nextTag == start) || isWhitespace(start, nextTag))) {
                    return true;
                }
            }
            return false;
        }
        private boolean isWhitespace(int start, int end) {
            for (int curr = start; curr < end; curr++) {
                final boolean isWhitespace = Character.isWhitespace(text.charAt(curr));
                if (!isWhitespace) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Takes text up to the next line break or "{{", searching from start + 1, so at least one
         * character is consumed even when start sits on an unclosed "{{". A -1 from the scans
         * makes the literal run to the end of the text.
         */
        private TashToken literal(final int start) {
            final int end = scanForNewLineOr(OPEN, start + 1);
            String literal = null;
            literal = substring(text, start, end);
            pos += literal.length();
            TashToken tag = new TashToken(TashToken.TokenType.LITERAL, literal, null);
            return tag;
        }
        /**
         * Finds startMarker at or after start, which skips indentation before a standalone section
         * tag. It returns the raw text up to endMarker without trimming, so "{{ x }}" looks up the
         * key " x ". The sequence's end lies just past endMarker.
         */
        private TokenSequence name(String startMarker, String endMarker, final int start) {
            final int nameStart = scan(startMarker, start) + startMarker.length();
            final int nameEnd = scan(endMarker, nameStart);
            if (nameEnd == -1) {
                return null;
            }
            return new TokenSequence(text.subSequence(nameStart, nameEnd), nameEnd + endMarker.length());
        }
        /**
         * Combines two indexOf results: -1 means not found, so the other index wins, and the
         * result stays -1 only when both are -1.
         */
        private int nearest(int index1, int index2) {
            if (index1 == -1) {
                return index2;
            }
            if (index2 == -1) {
                return index1;
            }
            return Math.min(index1, index2);
        }
        private TokenSequence newline(final int start) {
            // isNewline has already checked that a '\r' here is followed by '\n', so the token is
            // two characters for CRLF and one for LF.
            final int end = (start + 1) + (('\r' == text.charAt(start)) ? 1 : 0);
            return new TokenSequence(text.subSequence(start, end), end);
        }
        private int scan(String token, int pos) {
            return (text.indexOf(token, pos));
        }
        // return position of a newline
        private int scanForNewLine(int pos) {
            // only scan for '\r\n' and '\n', ignore \r as this is odd.
            final int dosNewLine = scan("\r\n", pos);
            // Both searches run and nearest keeps the lower index, so a CRLF is reported at its
            // '\r': for "ab\r\n" the result is 2, not 3.
            final int unixNewLine = scan("\n", pos);
            return nearest(dosNewLine, unixNewLine);
        }
        private int scanForNewLineOr(String token, int pos) {
            final int newLine = scanForNewLine(pos);
            final int tokenPos = scan(token, pos);
            return nearest(newLine, tokenPos);
        }
        /**
         * If only whitespace follows the opening tag up to a line break, the end moves past that
         * one- or two-character break, so the newline is not part of the body. Otherwise the name
         * comes back unchanged.
         */
        private TokenSequence scanForSectionWhitespace(TokenSequence name) {
            final int newLine = scanForNewLine(name.end());
            if (newLine != -1 && isWhitespace(name.end(), newLine)) {
                final int nlLen = (('\r' == text.charAt(newLine)) ? 1 : 0) + 1;
                final int whitespaceEnd = newLine + nlLen;
                name = new TokenSequence(name.toString(), whitespaceEnd);
            }
            return name;
        }
        /**
         * Takes the first "{{/name}}" after start as the close tag and returns null if there is
         * none. For "{{#d}}\nA\n{{/d}}" the body is "A", and end lies just past "{{/d}}". Any
         * newline after the close tag is left to be read as its own token.
         */
        private TokenSequence section(CharSequence name, int start) {
            final StringBuilder endTag = new StringBuilder();
            endTag.append(SECTION_CLOSE);
            endTag.append(name);
            endTag.append(CLOSE);
            final String endMarker = endTag.toString();
            final int sectionEnd = scan(endMarker, start);
            if (sectionEnd == -1) {
                return null;
            }
            String sectionText = text.substring(start, sectionEnd);
            // strip whitespace preceding section end
            int lastNewLine = sectionText.lastIndexOf('\r');
            // A '\r' anywhere in the body is preferred over '\n', so in CRLF text the cut starts
            // at the last '\r' and drops that whole break along with the trailing indentation.
            if (lastNewLine == -1) {
                lastNewLine = sectionText.lastIndexOf('\n');
            }
            if (lastNewLine != -1) {
                String whitespace = sectionText.substring(lastNewLine);
                if (whitespace.trim().isEmpty()) {
                    sectionText = sectionText.substring(0, lastNewLine);
                }
            }
            return new TokenSequence(sectionText, sectionEnd + endMarker.length());
        }
        private void start() {
            if (!started) {
                item = _advance();
                started = true;
            }
        }
        /**
         * Treats -1 or an index past the end as "to the end", so callers can pass raw indexOf
         * results or a look-ahead beyond the text.
         */
        private String substring(String text, final int start, int end) {
            end = (end == -1 || end > text.length()) ? text.length() : end;
            return text.substring(start, end);
        }
        /**
         * The checks run in order: "{{{" first, then standalone section and inverted-section tags
         * (which may begin at indentation), then comments, other "{{" tags and line breaks. A
         * "{{#x}}" or "{{/x}}" that is not standalone therefore becomes a variable named "#x" or
         * "/x". A null result means the position is read as literal text.
         */
        private TashToken.TokenType tagType(final int start) {
            TashToken.TokenType tagType = null;
            final String tag = substring(text, start, start + UNESCAPED_OPEN.length());
            if (tag.startsWith(UNESCAPED_OPEN)) {
                tagType = TashToken.TokenType.UNESCAPED_VARIABLE;
            } else if (isSection(start)) { // account for preceding whitespace
                tagType = TashToken.TokenType.SECTION;
            } else if (isInvertedSection(start)) { // account for preceding
                                                   // whitespace
                tagType = TashToken.TokenType.INVERTED_SECTION;
            } else if ((tag.startsWith(COMMENT_OPEN))) { // sections always
                                                         // stand alone
                tagType = TashToken.TokenType.COMMENT;
            } else if (tag.startsWith(OPEN)) {
                tagType = TashToken.TokenType.VARIABLE;
            } else if (isNewline(start)) {
                tagType = TashToken.TokenType.NEW_LINE;
            }
            return tagType;
        }
        private boolean finished = false;
        /**
         * Lookahead that the next call to next returns; it is null once the end is reached.
         */
        private TashToken item;
        /**
         * Cursor into text; each token starts here, and pos is left at that token's end.
         */
        private int pos = 0;
        private boolean started = false;
        private final String text;
    }

    /**
     * One parsed piece of a template: nameOrText holds literal or line-break text or a tag's key,
     * and section holds the parsed body for section tokens.
     */
    static class TashToken {
        TashToken(TokenType type, CharSequence name, Tashesque section) {
            this.type = type;
            nameOrText = name;
            this.section = section;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            TashToken other = (TashToken) obj;
            if (nameOrText == null) {
                if (other.nameOrText != null)
                    return false;
            } else if (!nameOrText.equals(other.nameOrText))
                return false;
            if (section == null) {
                if (other.section != null)
                    return false;
            } else if (!section.equals(other.section))
                return false;
            if (type != other.type)
                return false;
            return true;
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((nameOrText == null) ? 0 : nameOrText.hashCode());
            result = prime * result + ((section == null) ? 0 : section.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            return result;
        }
        @Override
        public String toString() {
            // Rebuilds tag syntax around the name. For sections the body printed is the child
            // template's text, which lacks the whitespace removed during parsing.
            StringBuilder b = new StringBuilder();
            // @formatter:off
            switch (type) {
            case COMMENT: b.append("{{!").append(nameOrText).append("}}"); break;
            case VARIABLE: b.append("{{").append(nameOrText).append("}}"); break;
            case NEW_LINE: b.append(nameOrText); break;
            case LITERAL: b.append(nameOrText); break;
            case UNESCAPED_VARIABLE: b.append("{{{").append(nameOrText).append("}}}"); break;
            case SECTION: b.append("{{#").append(nameOrText).append("}}").append(section).append("{{/").append(nameOrText).append("}}"); break;
            case INVERTED_SECTION: b.append("{{^").append(nameOrText).append("}}").append(section).append("{{/").append(nameOrText).append("}}"); break;
            }
            // @formatter:on
            return b.toString();
        }
        CharSequence name() {
            return nameOrText;
        }
        /**
         * Literals and line breaks copy their text and comments give nothing. Variables give the
         * value's toString, HTML-escaped unless triple braces were used. A value is falsey when it
         * is null, Boolean.FALSE or an empty Iterable, and it then renders as "". An Integer 0 or
         * an empty string is not falsey, so 0 renders as "0".
         */
        CharSequence render(Map<String, ?> values) {
            CharSequence replacement = "";
            if (TokenType.LITERAL == type) {
                replacement = nameOrText;
            } else {
                final Object value = values.get(nameOrText.toString());
                switch (type) {
                case NEW_LINE:
                    replacement = nameOrText;
                    break;
                case COMMENT:
                    break;
                case VARIABLE:
                    if (!falsey(value)) {
                        replacement = escape(value.toString());
                    }
                    break;
                case UNESCAPED_VARIABLE:
                    if (!falsey(value)) {
                        replacement = value.toString();
                    }
                    break;
                // A value that is neither an Iterable nor a Map, such as Boolean.TRUE or a string,
                // shows the body once with the current map. A Map becomes the body's only context,
                // and an Iterable repeats the body per element. No lookup falls back to the
                // enclosing map.
                case SECTION:
                    if (!falsey(value) && section != null) {
                        if (isPrimitive(value)) {
                            replacement = render(section, values);
                        } else {
                            replacement = render(section, value);
                        }
                    }
                    break;
                case INVERTED_SECTION:
                    // A falsey value is never a Map, so the body renders against an empty map and
                    // every variable inside it renders as "".
                    if (falsey(value) && section != null) {
                        replacement = section.render(value);
                    }
                    break;
                case LITERAL:
                    // should never be here
                    throw new IllegalStateException();
                }
            }
            return replacement;
        }
        private boolean empty(Iterable<?> value) {
            return !value.iterator().hasNext();
        }
        private String escape(String text) {
            return escapeHtml(text);
        }
        private boolean falsey(Object value) {
            // @formatter:off
            return value == null ? true :
                   Boolean.FALSE.equals(value) ? true :
                   isIterable(value) ? empty((Iterable<?>)value) : false;
             // @formatter:on
        }
        private boolean isIterable(Object value) {
            return value instanceof Iterable<?>;
        }
        private boolean isMap(Object value) {
            return value instanceof Map<?, ?>;
        }
        private boolean isPrimitive(Object value) {
            return !(isIterable(value) || isMap(value));
        }
        /**
         * Each element goes through Tashesque.render(Object), so a Map element supplies its own
         * keys while any other element gets an empty map. The outputs are joined with no
         * separator.
         */
        private CharSequence render(Tashesque template, Object value) {
            CharSequence replacement;
            if (isIterable(value)) {
                final StringBuilder b = new StringBuilder();
                final Iterable<?> items = (Iterable<?>) value;
                for (final Object item : items) {
                    final String rendered = template.render(item);
                    b.append(rendered);
                }
                replacement = b.toString();
            } else {
                replacement = template.render(value);
            }
            return replacement;
        }
        private final CharSequence nameOrText;
        private final Tashesque section;
        private final TokenType type;

        /**
         * Escape special HTML characters using lower-case entities.
         *
         * This method should make user input safe to render inside HTML content and attribute values.
         *
         *
         * @param text the input to escape.
         * @return the {@code text} with escaped characters.
         */
        public static String escapeHtml(CharSequence text) {
            if (text == null) {
                return null;
            }
            // One-element buffer reused for characters that need no escaping, so every case
            // appends a char array. StringBuilder.append copies the contents, so reusing the
            // buffer does not alter earlier output.
            final char[] unchanged = new char[1];
            final StringBuilder b = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                unchanged[0] = c;
                char[] escaped = unchanged;
                // Six characters are replaced, so "a<b/" becomes "a&lt;b&#x2F;"; everything else
                // passes through as is.
                switch (c) {
                case '<':
                    escaped = LESS_THAN;
                    break;
                case '>':
                    escaped = GREATER_THAN;
                    break;
                case '&':
                    escaped = AMPERSAND;
                    break;
                case '"':
                    escaped = DOUBLE_QUOTE;
                    break;
                case '\'':
                    escaped = QUOTE;
                    break;
                case '/':
                    escaped = SLASH;
                    break;
                }
                b.append(escaped);
            }
            return b.toString();
        }

        private static final char[] AMPERSAND = "&amp;".toCharArray();
        private static final char[] DOUBLE_QUOTE = "&quot;".toCharArray();
        private static final char[] GREATER_THAN = "&gt;".toCharArray();
        private static final char[] LESS_THAN = "&lt;".toCharArray();
        private static final char[] QUOTE = "&#x27;".toCharArray();
        private static final char[] SLASH = "&#x2F;".toCharArray();

        enum TokenType {
            COMMENT, INVERTED_SECTION, LITERAL, NEW_LINE, SECTION, UNESCAPED_VARIABLE, VARIABLE
        }
    }

    /**
     * CharSequence over parsed text that also records end, the offset in the parent template just
     * past the consumed markup, where the parser's cursor goes next.
     */
    static class TokenSequence implements CharSequence {
        TokenSequence(CharSequence text, int end) {
            this.text = text;
            this.end = end;
        }
        @Override
        public char charAt(int index) {
            return text.charAt(index);
        }
        @Override
        public int length() {
            return text.length();
        }
        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }
        @Override
        public String toString() {
            return text.toString();
        }
        int end() {
            return end;
        }
        private final int end;
        private final CharSequence text;

    }

    /**
     * Tokenizes the whole template here, child section bodies included, so later renders never
     * reparse.
     */
    Tashesque(String template) {
        this.template = template;
        tokens = parse(template);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Tashesque other = (Tashesque) obj;
        if (template == null) {
            if (other.template != null)
                return false;
        } else if (!template.equals(other.template))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return template.hashCode();
    }
    @Override
    public String toString() {
        return template;
    }
    /**
     * Every token renders against the same map and the pieces are joined in order; missing keys
     * contribute nothing.
     */
    String render(Map<String, ?> data) {
        StringBuilder b = new StringBuilder();
        for (final TashToken token : tokens) {
            b.append(token.render(data));
        }
        return b.toString();
    }

    /**
     * Any value that is not a Map, including null, strings, booleans and arrays, renders with an
     * empty map.
     */
    String render(Object data) {
        // we do not permit rendering arrays - arrays must be treated as
        // Iterable.
        if (data instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            final Map<String, ?> m = (Map<String, ?>) data;
            return render(m);
        } else {
            return render(Collections.emptyMap());
        }
    }
    /**
     * Drains a TashParser into a list so the template is tokenized exactly once.
     */
    private Iterable<TashToken> parse(String template) {
        List<TashToken> tokens = new ArrayList<>();
        TashParser parser = new TashParser(template);
        while (parser.hasNext()) {
            TashToken token = parser.next();
            tokens.add(token);
        }
        return tokens;
    }
    /**
     * Reads the stream to its end in 4096-byte chunks, decodes it as UTF-8 and leaves closing to
     * the caller. An empty stream gives a template with no tokens that renders as "".
     */
    static final Tashesque read(InputStream stream) throws IOException {
        // read the stream into a string, not efficient but do not expect the templates to be large.
        // alternative is to write the parser to ingest  a stream which is unnecessarily complex.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int count = stream.read(buf);
        while (count != -1) {
            os.write(buf, 0, count);
            count = stream.read(buf);
        }
        final String text = new String(os.toByteArray(), Charset.forName("UTF-8"));
        return new Tashesque(text);
    }
    private final String template;
    private final transient Iterable<TashToken> tokens;
}
