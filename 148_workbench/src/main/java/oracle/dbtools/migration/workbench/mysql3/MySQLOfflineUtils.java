package oracle.dbtools.migration.workbench.mysql3;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads the files an offline capture of a MySQL server left (named by the .ocp properties
 * version_info, table_info, column_table_info, max_column_info, index_info, constraint_table_info).
 * Each is text in the capture's encoding, one row a line, fields separated by ';':
 * <ul>
 * <li>version_info: the server's version, e.g. 5.1.73;
 * <li>table_info: schema;table;
 * <li>column_table_info: schema;table;column;type;null (YES/NO);key (PRI/UNI/MUL);default;extra;
 * <li>max_column_info: schema;table;column;the column's greatest value;
 * <li>index_info: schema; then the first fields of SHOW INDEX: table;non_unique;key_name;
 * seq_in_index;column_name;collation;cardinality;sub_part;packed;null;
 * <li>constraint_table_info: the CREATE TABLE statement of each table (as SHOW CREATE TABLE gives
 * it), each starting on a line "-- `schema`.`table`".
 * </ul>
 */
public final class MySQLOfflineUtils {
    private static String s_encoding;

    private MySQLOfflineUtils() {
    }

    /** The encoding of the capture files (null: the platform's). */
    public static void setEncoding(String encoding) {
        s_encoding = encoding;
    }

    /** The file's lines that are not blank; a file that cannot be read fails the capture step (UncheckedIOException). */
    private static ArrayList<String> lines(String file) {
        ArrayList<String> lines = new ArrayList<String>();
        Charset cs = s_encoding == null || s_encoding.isEmpty() ? Charset.defaultCharset() : Charset.forName(s_encoding);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), cs))) {
            for (String l; (l = r.readLine()) != null;) {
                l = lines.isEmpty() ? l.replaceFirst("^\uFEFF", "") : l; // a byte order mark is no part of the first field
                if (!l.trim().isEmpty()) {
                    lines.add(l);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    /** The minor number of the server's version (1 for 5.1.73). */
    public static int getMinorVersion(String file) {
        String[] v = lines(file).get(0).trim().split("\\.");
        return v.length > 1 ? Integer.parseInt(v[1].replaceAll("\\D.*", "")) : 0;
    }

    /** The tables of each schema, in the file's order. */
    public static HashMap<String, ArrayList<String>> getSchemaAndTables(String file) {
        HashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
        for (String l : lines(file)) {
            String[] f = l.split(";", -1);
            map.computeIfAbsent(f[0].trim(), k -> new ArrayList<String>()).add(f[1].trim());
        }
        return map;
    }

    /** The columns of each table (schema.table): "column;type;null;key;default;extra", in order. */
    public static HashMap<String, ArrayList<String>> getColumns(String file) {
        return byTable(file);
    }

    /** The index rows of each table (schema.table): the SHOW INDEX fields (from the table's name on), ';' separated. */
    public static HashMap<String, ArrayList<String>> getIndexes(String file) {
        HashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
        for (String l : lines(file)) {
            int p = l.indexOf(';');
            String key = l.substring(0, p).trim() + "." + l.substring(p + 1, l.indexOf(';', p + 1)).trim();
            map.computeIfAbsent(key, k -> new ArrayList<String>()).add(l.substring(p + 1));
        }
        return map;
    }

    private static HashMap<String, ArrayList<String>> byTable(String file) {
        HashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
        for (String l : lines(file)) {
            int p = l.indexOf(';');
            int q = l.indexOf(';', p + 1);
            String key = l.substring(0, p).trim() + "." + l.substring(p + 1, q).trim();
            map.computeIfAbsent(key, k -> new ArrayList<String>()).add(l.substring(q + 1));
        }
        return map;
    }

    /** The greatest value of each auto-numbered column, by `schema`.`table`.`column`. */
    public static HashMap<String, Long> getMaxOfColumn(String file) {
        HashMap<String, Long> map = new HashMap<String, Long>();
        for (String l : lines(file)) {
            String[] f = l.split(";", -1);
            if (!f[3].trim().isEmpty() && !"NULL".equalsIgnoreCase(f[3].trim())) {
                map.put("`" + f[0].trim() + "`.`" + f[1].trim() + "`.`" + f[2].trim() + "`", Long.valueOf(f[3].trim()));
            }
        }
        return map;
    }

    /** The CREATE TABLE statement of each table, by `schema`.`table`. */
    public static HashMap<String, String> getConstraints(String file) {
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        String key = null;
        StringBuilder statement = new StringBuilder();
        for (String l : lines(file)) {
            if (l.startsWith("-- ")) {
                if (key != null) {
                    map.put(key, statement.toString());
                }
                key = l.substring(3).trim();
                statement.setLength(0);
            } else {
                statement.append(l).append('\n');
            }
        }
        if (key != null) {
            map.put(key, statement.toString());
        }
        return map;
    }
}
