// Stand-in for the maker's application-language compiler (not served by any registry): reads the
// components of a source file that APEXLangCompiler found well formed, in the form it checks:
//   type { key = value  child { ... }  list [ type { ... } ... ] }
// A value is a quoted string ('...' or "...", a doubled quote stands for one) or a bare word. A key
// ending in "plsql" holds PL/SQL, one ending in "sql" holds SQL (see Metametadata), any other text.
package oracle.apexlang.core;

import java.util.List;
import java.util.Locale;

import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.Property;

class ComponentReader {
    private final String filename;
    private final String text;
    private final List<Component> components;
    private int pos;

    ComponentReader(String filename, String text, List<Component> components) {
        this.filename = filename;
        this.text = text;
        this.components = components;
    }

    void read() {
        for (skip(); pos < text.length(); skip()) {
            int start = pos;
            String word = word();
            skip();
            if (word.isEmpty() || !at('{')) {
                return; // not a component: nothing more is read from this file
            }
            component(word, null, start);
        }
    }

    /** Reads "{ members }" of a component of that type that starts at start; pos is at the '{'. */
    private void component(String type, Component parent, int start) {
        pos++;
        Component component = new Component(new ComponentType(new ComponentType.Name(type, type + "s")), parent, filename,
                line(start), column(start), null, null);
        components.add(component);
        members(component);
        pos = Math.min(pos + 1, text.length()); // '}'
        component.finish(new Range(start, pos), text.substring(start, pos));
    }

    private void members(Component component) {
        for (skip(); pos < text.length() && !at('}'); skip()) {
            int start = pos;
            String key = word();
            if (key.isEmpty()) {
                pos++;
                continue;
            }
            skip();
            if (at('{')) {
                component(key, component, start);
            } else if (at('[')) {
                pos++;
                for (skip(); pos < text.length() && !at(']'); skip()) {
                    int itemStart = pos;
                    String type = word();
                    skip();
                    if (!type.isEmpty() && at('{')) {
                        component(type, component, itemStart);
                    } else if (type.isEmpty()) {
                        pos++;
                    }
                }
                pos++;
            } else if (at('=')) {
                pos++;
                skip();
                int valueStart = pos;
                String value = value();
                String type = key.toLowerCase(Locale.ROOT).endsWith("plsql") ? "plsql"
                        : key.toLowerCase(Locale.ROOT).endsWith("sql") ? "sql" : "text";
                component.getParameters().put(key, new ComponentParameter(component, new Property(key, type, null),
                        new ComponentType.ComponentProperty(key, null), value, new Range(start, pos),
                        new Range(start, start + key.length()), new Range(valueStart, pos), line(start), column(start)));
            }
        }
    }

    private String value() {
        if (at('"') || at('\'')) {
            char quote = text.charAt(pos);
            StringBuilder value = new StringBuilder();
            for (pos++; pos < text.length(); pos++) {
                char c = text.charAt(pos);
                if (c == quote) {
                    if (pos + 1 < text.length() && text.charAt(pos + 1) == quote) {
                        value.append(quote);
                        pos++;
                    } else {
                        pos++;
                        break;
                    }
                } else {
                    value.append(c);
                }
            }
            return value.toString();
        }
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && "{}[]()".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String word() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '-')) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private boolean at(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    /** Skips white space and comments. */
    private void skip() {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            } else if (text.startsWith("--", pos)) {
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                pos = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }

    private int line(int offset) {
        int line = 1;
        for (int i = 0; i < offset; i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    private int column(int offset) {
        return offset - (text.lastIndexOf('\n', offset - 1) + 1);
    }
}
