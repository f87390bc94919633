/*
 * Maps a connections archive's manifest JSON to and from this object through one shared Jackson
 * ObjectMapper. readFrom parses a stream into the public fields and closes the stream, and writeTo
 * prints the object indented. Unknown JSON keys are skipped for both the manifest and each entry,
 * so a manifest with extra keys still reads.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The {@code manifest.json} of a connections archive ({@link ConnectionArchiveManager}): whether
 * the folders were kept, and each connection's name, type and folder path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportManifest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConnectionEntry {
        public String name;
        public String type;
        public String folder;

        /**
         * Jackson builds entries through this no-argument constructor when reading, then fills the
         * public fields.
         */
        public ConnectionEntry() {
        }

        ConnectionEntry(String name, String type, String folder) {
            this.name = name;
            this.type = type;
            this.folder = folder;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getFolder() {
            return folder;
        }
    }

    /**
     * Reads as false when the JSON has no such key.
     */
    public boolean preserveFolderStructure;
    /**
     * Starts empty, so a new manifest writes an empty array and JSON without the key reads as no
     * connections.
     */
    public List<ConnectionEntry> connections = new ArrayList<>();

    public boolean isPreserveFolderStructure() {
        return preserveFolderStructure;
    }

    public List<ConnectionEntry> getConnections() {
        return connections;
    }

    public static ExportManifest readFrom(InputStream in) throws IOException {
        // The try-with-resources closes the caller's stream even when parsing fails.
        try (InputStream input = in) {
            return MAPPER.readValue(input, ExportManifest.class);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(out, this);
    }
}
