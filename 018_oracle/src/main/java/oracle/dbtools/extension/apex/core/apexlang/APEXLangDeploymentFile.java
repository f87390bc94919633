package oracle.dbtools.extension.apex.core.apexlang;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;
import jakarta.json.stream.JsonGenerator;

/**
 * A deployment file of an application (deployments/name.json): the values its installation takes,
 * read and set by dotted paths ("app.id", "workspace.name", "app.schema"...).
 */
public class APEXLangDeploymentFile {
    private final Path sourcePath;
    private JsonObject data;

    /** An empty deployment, to be filled with setData and written. */
    public APEXLangDeploymentFile() {
        this.sourcePath = null;
        this.data = JsonValue.EMPTY_JSON_OBJECT;
    }

    public APEXLangDeploymentFile(Path path) throws IOException {
        this(path, Files.readString(path, StandardCharsets.UTF_8));
    }

    /** The deployment of that text, read from the path (a file or a zip entry). */
    public APEXLangDeploymentFile(Path sourcePath, String content) {
        this.sourcePath = sourcePath;
        try (JsonReader reader = Json.createReader(new StringReader(content))) {
            this.data = reader.readObject();
        }
    }

    public Path getSourcePath() {
        return sourcePath;
    }

    /** The value at the dotted path, or null when a part of the path is not there. */
    public JsonValue getData(String path) {
        JsonValue value = data;
        for (String part : path.split("\\.")) {
            if (!(value instanceof JsonObject) || !((JsonObject) value).containsKey(part)) {
                return null;
            }
            value = ((JsonObject) value).get(part);
        }
        return value;
    }

    /** The text at the path, or null when there is none. */
    public String getString(String path) {
        JsonValue value = getData(path);
        return value instanceof JsonString ? ((JsonString) value).getString() : null;
    }

    /** The number at the path, or null when there is none. */
    public BigDecimal getNumber(String path) {
        JsonValue value = getData(path);
        return value instanceof JsonNumber ? ((JsonNumber) value).bigDecimalValue() : null;
    }

    /** Sets the value (text, number or flag) at the dotted path, making the objects on the way. */
    public void setData(String path, Object value) {
        data = set(data, path.split("\\."), 0, value);
    }

    private static JsonObject set(JsonObject object, String[] parts, int index, Object value) {
        JsonObjectBuilder builder = Json.createObjectBuilder(object);
        String key = parts[index];
        if (index == parts.length - 1) {
            if (value instanceof BigDecimal) {
                builder.add(key, (BigDecimal) value);
            } else if (value instanceof Number) {
                builder.add(key, new BigDecimal(value.toString()));
            } else if (value instanceof Boolean) {
                builder.add(key, (Boolean) value);
            } else {
                builder.add(key, String.valueOf(value));
            }
        } else {
            JsonValue child = object.get(key);
            builder.add(key, set(child instanceof JsonObject ? (JsonObject) child : JsonValue.EMPTY_JSON_OBJECT, parts, index + 1, value));
        }
        return builder.build();
    }

    /** The deployment as indented JSON. */
    @Override
    public String toString() {
        StringWriter text = new StringWriter();
        try (JsonWriter writer = Json.createWriterFactory(Map.of(JsonGenerator.PRETTY_PRINTING, true)).createWriter(text)) {
            writer.writeObject(data);
        }
        return text.toString().trim() + "\n";
    }
}
