package oracle.dbtools.extension.project.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The project's artifacts: a folder packed into a zip file, and a zip file unpacked into a folder
 * (an entry that would land outside it is refused).
 */
public final class FileCompressionUtils {
    private FileCompressionUtils() {
    }

    /** Unpacks the zip file into the folder. */
    public static void decompressFile(Path archive, Path target) throws IOException {
        Path root = target.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(archive); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path dest = root.resolve(entry.getName()).normalize();
                if (!dest.startsWith(root)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Packs what the folder holds into {@code <directory>/<name>.<format>} (a zip). */
    public static void compressFolder(Path folder, Path directory, String name, String format) throws IOException {
        if (!"zip".equalsIgnoreCase(format)) {
            throw new IOException("Unknown archive format: " + format);
        }
        compressFolder(folder, directory.resolve(name + ".zip"));
    }

    /** Packs what the folder holds into the zip file (its paths relative to the folder). */
    public static void compressFolder(Path folder, Path archive) throws IOException {
        Files.createDirectories(archive.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out);
                Stream<Path> files = Files.walk(folder)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                if (Files.isRegularFile(p)) {
                    zip.putNextEntry(new ZipEntry(folder.relativize(p).toString().replace('\\', '/')));
                    Files.copy(p, zip);
                    zip.closeEntry();
                }
            }
        }
    }
}
