package oracle.dbtools.core.jdbc.tns;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The entries of a tnsnames.ora file: each "ALIAS = descriptor" (the descriptor may run over
 * several lines inside parentheses; IFILE = path names an included file).
 */
public final class TNSNames {
    private final Map<String, TNSEntry> entries = new LinkedHashMap<>();

    private TNSNames() {
    }

    /** Reads the entries from the stream and closes it. */
    public static TNSNames read(InputStream in) throws IOException {
        String text;
        try (InputStream stream = in) {
            text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        TNSNames names = new TNSNames();
        for (Map.Entry<String, String> e : parameters(text).entrySet()) {
            names.entries.put(e.getKey(), new TNSEntry(e.getKey(), e.getValue()));
        }
        return names;
    }

    /**
     * The "NAME = value" parameters of a network parameter file (tnsnames.ora, sqlnet.ora), in file
     * order: a value may run over several lines inside parentheses; blank and # lines are skipped.
     */
    public static Map<String, String> parameters(String text) {
        Map<String, String> parameters = new LinkedHashMap<>();
        StringBuilder entry = new StringBuilder();
        int depth = 0;
        for (String line : text.split("\\R")) {
            String l = line.trim();
            if (depth == 0 && (l.isEmpty() || l.startsWith("#"))) {
                continue;
            }
            entry.append(entry.length() == 0 ? "" : " ").append(l);
            for (char c : l.toCharArray()) {
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
            if (depth <= 0) {
                int eq = entry.indexOf("=");
                if (eq > 0) {
                    parameters.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
                }
                entry.setLength(0);
                depth = 0;
            }
        }
        return parameters;
    }

    public Collection<TNSEntry> tnsEntries() {
        return entries.values();
    }

    /** The aliases, in file order. */
    public Set<String> nsNames() {
        return entries.keySet();
    }

    public TNSEntry getTNSEntry(String alias) {
        return entries.get(alias);
    }

    /** One alias and its connect descriptor. */
    public static final class TNSEntry {
        private final String alias;
        private final String connectionDescriptor;

        TNSEntry(String alias, String connectionDescriptor) {
            this.alias = alias;
            this.connectionDescriptor = connectionDescriptor;
        }

        public String getAlias() {
            return alias;
        }

        public String getConnectionDescriptor() {
            return connectionDescriptor;
        }
    }
}
