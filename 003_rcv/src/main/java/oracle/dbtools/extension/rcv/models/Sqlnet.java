package oracle.dbtools.extension.rcv.models;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.extension.rcv.common.Utils;

/**
 * The parameters of a sqlnet.ora file ("NAME = value", a value may run over several lines inside
 * parentheses). Names are kept upper case; a list value is written "(A, B)".
 */
public class Sqlnet {
    private static final String IFILE = "IFILE";
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String file;

    public Sqlnet() {
    }

    /** Reads the file; a file that does not exist gives no parameters. */
    public Sqlnet(String file) {
        this.file = file;
        Path path = Paths.get(file);
        if (!Files.exists(path)) {
            return;
        }
        try {
            parse(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** sqlnet.ora in TNS_ADMIN, else in the Oracle base home's network/admin directory. */
    public static Path getSqlnetOraPath() {
        String tnsAdmin = System.getenv("TNS_ADMIN");
        if (tnsAdmin != null) {
            return Paths.get(tnsAdmin, "sqlnet.ora");
        }
        return Paths.get(Utils.getOracleBaseHome(), "network", "admin", "sqlnet.ora");
    }

    private void parse(String text) {
        for (Map.Entry<String, String> e : parameters(text).entrySet()) {
            parameters.put(key(e.getKey()), e.getValue());
        }
    }

    /**
     * The "NAME = value" parameters of the file's text, in file order: a value may run over
     * several lines inside parentheses; blank and # lines are skipped.
     */
    private static Map<String, String> parameters(String text) {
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

    private static String key(String name) {
        return name.trim().toUpperCase(Locale.ROOT);
    }

    public String getParameter(String name) {
        return parameters.get(key(name));
    }

    public void updateParameters(Map<String, String> values) {
        values.forEach((name, value) -> parameters.put(key(name), value));
    }

    public void removeParameters(Collection<String> names) {
        names.forEach(name -> parameters.remove(key(name)));
    }

    private static List<String> values(String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            String v = value.trim();
            if (v.startsWith("(") && v.endsWith(")")) {
                v = v.substring(1, v.length() - 1);
            }
            for (String item : v.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /** Adds the value to the parameter's list unless it is there already (case ignored). */
    public void appendValueToParameter(String name, String value) {
        List<String> list = values(getParameter(name));
        if (list.stream().noneMatch(v -> v.equalsIgnoreCase(value))) {
            list.add(value);
        }
        parameters.put(key(name), "(" + String.join(", ", list) + ")");
    }

    /** Removes the value from the parameter's list; an emptied list removes the parameter. */
    public void removeValueFromParameter(String name, String value) {
        if (getParameter(name) == null) {
            return;
        }
        List<String> list = values(getParameter(name));
        list.removeIf(v -> v.equalsIgnoreCase(value));
        if (list.isEmpty()) {
            parameters.remove(key(name));
        } else {
            parameters.put(key(name), "(" + String.join(", ", list) + ")");
        }
    }

    /** Points IFILE at the file; false when it points there already. */
    public boolean addIfile(String ifile) {
        if (ifile.equals(getParameter(IFILE))) {
            return false;
        }
        parameters.put(IFILE, ifile);
        return true;
    }

    /** Removes IFILE when it points at the file; false when it does not. */
    public boolean removeIfile(String ifile) {
        if (!ifile.equals(getParameter(IFILE))) {
            return false;
        }
        parameters.remove(IFILE);
        return true;
    }

    public void writeFile() throws IOException {
        writeFile(file);
    }

    public void writeFile(String target) throws IOException {
        StringBuilder out = new StringBuilder();
        parameters.forEach((name, value) -> out.append(name).append(" = ").append(value).append(System.lineSeparator()));
        Path path = Paths.get(target);
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        Files.write(path, out.toString().getBytes(StandardCharsets.UTF_8));
        this.file = target;
    }
}
