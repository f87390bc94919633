package oracle.dbtools.utilities;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the advisor's JSON report: its root object, the lists, objects and values under a key,
 * and the count of checks by result.
 */
public class CpatJsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Map<String, Object> getRoot(Path path) throws IOException {
        return MAPPER.readValue(path.toFile(), new TypeReference<LinkedHashMap<String, Object>>() {
        });
    }

    /** The list under the key (empty when there is none). */
    public static List<?> getList(String key, Map<String, Object> map) {
        Object value = map.get(key);
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    public static Map<String, Object> getMap(String key, Map<String, Object> map) {
        return toMap(map.get(key));
    }

    public static Object getElement(String key, Map<String, Object> map) {
        return map.get(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.emptyMap();
    }

    /** The values of a list, comma-separated. */
    public static String listToString(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (Object value : list) {
            sb.append(sb.length() > 0 ? ", " : "").append(value);
        }
        return sb.toString();
    }

    /**
     * The number of checks of each result, by the report's result names in severity order (every
     * name there, with 0 for none).
     */
    public static LinkedHashMap<String, Integer> getSummary(Map<String, Object> root) {
        java.util.TreeMap<Integer, String> bySeverity = new java.util.TreeMap<>(Collections.reverseOrder());
        for (Object row : getList("checkResultDescriptions", root)) {
            Map<String, Object> description = toMap(row);
            bySeverity.put(Integer.parseInt(String.valueOf(description.get("resultSeverity"))), String.valueOf(description.get("resultName")));
        }
        LinkedHashMap<String, Integer> summary = new LinkedHashMap<>();
        bySeverity.values().forEach(name -> summary.put(name, 0));
        for (Object row : getList("checkList", root)) {
            summary.merge(String.valueOf(toMap(row).get("result")), 1, Integer::sum);
        }
        return summary;
    }

    /**
     * The page's lines indented by their element depth (indent spaces a level), or null for no
     * text.
     */
    public static String toPrettyString(String html, int indent) {
        if (html == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int depth = 0;
        for (String raw : html.split("\\R")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("</")) {
                depth = Math.max(0, depth - 1);
            }
            out.append(" ".repeat(depth * indent)).append(line).append(System.lineSeparator());
            if (line.startsWith("<") && !line.startsWith("</") && !line.startsWith("<!") && !line.endsWith("/>")
                    && line.indexOf("</") < 0 && !line.matches("(?i)<(meta|link|br|hr|img|input)\\b.*")) {
                depth++;
            }
        }
        return out.toString();
    }
}
