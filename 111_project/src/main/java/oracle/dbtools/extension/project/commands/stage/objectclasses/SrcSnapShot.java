/*
 * Reads the snapshot line that ends an exported source file into this bean, whose fields Jackson
 * fills through the setters. Only the last marker in the text counts, and the JSON runs from just
 * after it to the end of that line. The file form reads the whole file and hands its text to the
 * string form.
 */
package oracle.dbtools.extension.project.commands.stage.objectclasses;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The snapshot an exported source file ends with: a line {@code -- sqlcl_snapshot {...}} whose
 * JSON gives the hash of the DDL, the object's type, name and schema and its SXML.
 */
public class SrcSnapShot {
    /**
     * The trailing space belongs to the marker, so the JSON starts right after it.
     */
    private static final String MARK = "-- sqlcl_snapshot ";
    /**
     * JSON keys with no matching field are skipped rather than failing the read, so the snapshot
     * may carry more keys than the five fields.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private String hash;
    private String type;
    private String name;
    private String schemaName;
    private String sxml;

    /** The snapshot of the file's text, or null when it has none. */
    public static SrcSnapShot loadSnapShot(String content) throws JsonProcessingException {
        // The last marker is used, so an earlier line with the same text is passed over; null text
        // counts as having no snapshot.
        int pos = content == null ? -1 : content.lastIndexOf(MARK);
        if (pos < 0) {
            return null;
        }
        String json = content.substring(pos + MARK.length());
        // For "...\n-- sqlcl_snapshot {"hash":"x"}\n", the JSON read is {"hash":"x"}; without a
        // newline, the rest of the text is used.
        int end = json.indexOf('\n');
        return MAPPER.readValue(end < 0 ? json : json.substring(0, end), SrcSnapShot.class);
    }

    public static SrcSnapShot loadSnapShot(File file) throws IOException {
        return loadSnapShot(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSxml() {
        return sxml;
    }

    public void setSxml(String sxml) {
        this.sxml = sxml;
    }
}
