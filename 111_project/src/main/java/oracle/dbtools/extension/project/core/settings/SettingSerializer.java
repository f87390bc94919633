/*
 * Writes a Settings tree as nested JSON; ProjectSettings.loadSystemSettings registers it on the
 * shared mapper and flattens its output into the default user values. serialize wraps the root in
 * one object, and serializeEntity recurses through the tree. Each entity is written as a field
 * holding either an object of its public children or a typed leaf value. The key field holds the
 * dotted path of the entity being written and is saved and restored around every child, so an
 * instance must serialize one tree at a time.
 */
package oracle.dbtools.extension.project.core.settings;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class SettingSerializer extends JsonSerializer<Settings> {
    /**
     * Dotted path of the current child, starting empty; the root's own name is never added, so
     * root's child a and its child b give "a.b".
     */
    private String key = "";

    @Override
    public void serialize(Settings entity, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        serializeEntity(gen, entity);
        gen.writeEndObject();
    }

    private void serializeEntity(JsonGenerator jsonGenerator, Settings entity) throws IOException {
        jsonGenerator.writeFieldName(entity.getName());

        if (entity.getChildren() != null && !entity.getChildren().isEmpty()) {
            jsonGenerator.writeStartObject();
            for (Settings child : entity.getChildren()) {
                // A child whose pub is not "Y" is left out of the JSON together with its whole
                // subtree.
                if (child.getPub() != null && child.getPub().equals("Y")) {

                    // Add the current child's name to the key
                    String parentKey = key;
                    if (key.isEmpty()) {
                        key = child.getName();
                    } else {
                        key = key + "." + child.getName();
                    }
                    serializeEntity(jsonGenerator, child);
                    // Restore the parent's key
                    key = parentKey;
                }
            }
            jsonGenerator.writeEndObject();
        } else {
            // fetch the value from the system settings map to populate
            Settings set = ProjectSettings.getSystemConfigMap().get(key.replace("root.", ""));

            String userValue;

            // A leaf takes the default of the systemConfigMap entry at its path only when that
            // entry exists and its default differs; otherwise, as when the map is still empty, the
            // entity's own default is written.
            userValue = (set != null) ? set.getDefaultVal() : null;

            String defValue = entity.getDefaultVal();

            String useValue  = ((userValue == null || userValue.equals(defValue)) ? defValue : userValue);

            // INTEGER text such as "10" is written as the number 10, and non-numeric text makes
            // parseInt throw out of serialize; every type not matched here is written as a string.
            switch (entity.getType()) {
                case INTEGER:
                    jsonGenerator.writeNumber(Integer.parseInt(useValue));
                    break;
                case BOOLEAN:
                    jsonGenerator.writeBoolean(Boolean.parseBoolean(useValue));
                    break;
                case ARRAY:
                    serializeArray(jsonGenerator, useValue);
                    break;
                default:
                    jsonGenerator.writeString(useValue);
            }
        }
        // Remove the current entity's name from the key
        if (key.endsWith("." + entity.getName())) {
            key = key.substring(0, key.length() - entity.getName().length() - 1);
        }
    }

    private void serializeArray(JsonGenerator jsonGenerator, String arrayStr) throws IOException {
        jsonGenerator.writeStartArray();
        if (arrayStr != null) {
            // Brackets and double quotes are removed, so "[\"a\", 2, true]" yields "a", 2 and
            // true, while blank text or "[]" gives an empty array.
            String stripped = arrayStr.replaceAll("[\\[\\]\"]", "");
            String[] values = stripped.trim().isEmpty() ? new String[0] : stripped.split(",");
            for (String value : values) {
                value = value.trim();
                // Each item is tried as an integer, then a double, then a case-insensitive
                // boolean, so "1.5" is written as a double and "TRUE" as true.
                try {
                    // Try to parse the value as an integer
                    jsonGenerator.writeNumber(Integer.parseInt(value));
                } catch (NumberFormatException e1) {
                    try {
                        // Try to parse the value as a double
                        jsonGenerator.writeNumber(Double.parseDouble(value));
                    } catch (NumberFormatException e2) {
                        // If neither of the above work, treat the value as a boolean or a string
                        if("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                            jsonGenerator.writeBoolean(Boolean.parseBoolean(value));
                        } else {
                            jsonGenerator.writeString(value);
                        }
                    }
                }
            }
        }
        jsonGenerator.writeEndArray();
    }
}
