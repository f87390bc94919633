/*
 * Wraps a single file path. exists tests for a regular file and openInput reads it. openOutput
 * first creates any missing parent directories, then opens the file for writing, which by
 * Files.newOutputStream defaults creates it or truncates it.
 */
package oracle.dbtools.connections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where a {@link StorageManager} keeps its JSON data: a file. */
public final class Location {
    private final Path file;

    private Location(Path file) {
        this.file = file;
    }

    public static Location createFileLocation(Path file) {
        return new Location(file);
    }

    public Path getPath() {
        return file;
    }

    public boolean exists() {
        // A directory at the path counts as absent.
        return Files.isRegularFile(file);
    }

    public InputStream openInput() throws IOException {
        return Files.newInputStream(file);
    }

    public OutputStream openOutput() throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        return Files.newOutputStream(file);
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
