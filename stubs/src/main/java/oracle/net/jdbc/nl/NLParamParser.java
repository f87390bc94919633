/*
 * Stand-in for the maker's network library type NLParamParser (not served by any registry): reads
 * a parameter file such as tnsnames.ora: "NAME[, ALIAS ...] = value" entries, a value being plain
 * text or nested "(NAME=value)" lists; '#' starts a comment. Names are kept upper-case.
 */
package oracle.net.jdbc.nl;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NLParamParser {

    private final Map<String, NVPair> entries = new LinkedHashMap<>();
    private String text;
    private int pos;

    public NLParamParser(Reader reader) throws IOException, NLException {
        StringBuilder b = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0;) {
            b.append(buf, 0, n);
        }
        StringBuilder clean = new StringBuilder();
        for (String line : b.toString().split("\r?\n")) {
            int hash = line.indexOf('#');
            clean.append(hash < 0 ? line : line.substring(0, hash)).append('\n');
        }
        this.text = clean.toString();
        parse();
    }

    private void parse() throws NLException {
        skipSpace();
        while (pos < text.length()) {
            java.util.List<String> names = new java.util.ArrayList<>();
            names.add(name());
            skipSpace();
            while (peek() == ',') {
                pos++;
                names.add(name());
                skipSpace();
            }
            expect('=');
            NVPair value = new NVPair(names.get(0));
            value(value);
            for (String n : names) {
                NVPair copy = new NVPair(n);
                if (value.getAtom() != null) {
                    copy.setAtom(value.getAtom());
                }
                for (int i = 0; i < value.getListSize(); i++) {
                    copy.addListElement(value.getListElement(i));
                }
                entries.put(n, copy);
            }
            skipSpace();
        }
    }

    private void value(NVPair into) throws NLException {
        skipSpace();
        if (peek() == '(') {
            while (peek() == '(') {
                pos++;
                NVPair child = new NVPair(name());
                skipSpace();
                expect('=');
                value(child);
                skipSpace();
                expect(')');
                into.addListElement(child);
                skipSpace();
            }
        } else {
            int start = pos;
            while (pos < text.length() && "()\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            into.setAtom(text.substring(start, pos).trim());
        }
    }

    private String name() throws NLException {
        skipSpace();
        int start = pos;
        while (pos < text.length() && "=(),".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (start == pos) {
            throw new NLException("A name is missing at offset " + pos);
        }
        return text.substring(start, pos).toUpperCase(Locale.ROOT);
    }

    private void expect(char c) throws NLException {
        skipSpace();
        if (peek() != c) {
            throw new NLException("'" + c + "' expected at offset " + pos);
        }
        pos++;
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    public String[] getNLPAllNames() {
        return entries.keySet().toArray(new String[0]);
    }

    public NVPair getNLPListElement(String name) {
        return name == null ? null : entries.get(name.toUpperCase(Locale.ROOT));
    }
}
