package oracle.arbori.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * File helpers of the arbori library: reading a file or a class path resource to a string,
 * saving a string to a file, listing the files of a folder by extension.
 */
public class IO {
    private IO() {
    }

    /** The resource named relative to the caller's package, read as text. */
    public static String readFile(Class<?> caller, String path) throws IOException {
        return oracle.dbtools.util.Service.readFile(caller, path);
    }

    /** The file read as UTF-8 text. */
    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Writes the content to {@code folder/name + extension}, making the folders it needs.
     */
    public static void save(String folder, String name, String extension, String content) throws IOException {
        Path file = Paths.get(folder, name + extension);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The regular files under the folder (its subfolders too) whose extension is one of those
     * given, in name order; none when the folder does not exist.
     */
    public static List<File> visitor4Directory(String folder, String[] extensions) throws IOException {
        List<File> ret = new ArrayList<File>();
        Path root = Paths.get(folder);
        if (!Files.isDirectory(root)) {
            return ret;
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).sorted().forEach(p -> {
                String name = p.getFileName().toString();
                int dot = name.lastIndexOf('.');
                String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
                for (String e : extensions) {
                    if (e.equalsIgnoreCase(ext)) {
                        ret.add(p.toFile());
                        break;
                    }
                }
            });
        }
        return ret;
    }
}
