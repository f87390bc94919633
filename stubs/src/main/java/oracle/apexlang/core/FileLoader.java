// Stand-in for the maker's application-language compiler (not served by any registry): reads the source files
// (*.apx) of an application folder, by their paths relative to it.
package oracle.apexlang.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class FileLoader {
    public Map<String, APEXAppFile> loadAPEXLangSourceFiles(String folder) throws IOException {
        Path root = Path.of(folder);
        Map<String, APEXAppFile> files = new TreeMap<>();
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().endsWith(".apx"))::iterator) {
                files.put(root.relativize(path).toString().replace('\\', '/'),
                        new APEXAppFile(Files.readString(path, StandardCharsets.UTF_8)));
            }
        }
        return files;
    }
}
