/*
 * Indexes jar files by artifact id, either by walking a folder tree or by adding coordinates
 * through the builder. of() collects every regular .jar file under a root and reads each one's
 * coordinates with MavenCoordinates. The builder keeps the first entry per artifact id, and
 * build() copies its map, so later builder calls don't change a built set.
 */
package oracle.dbtools.sdks.installer.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class DependencySet {

    /**
     * Keyed by artifact id, in the order entries were first added.
     */
    private final Map<String, MavenCoordinates> dependencies;

    private DependencySet(Builder builder) {
        dependencies = new LinkedHashMap<>(builder.dependencies);
    }

    private static boolean isJar(Path path) {
        return Files.isRegularFile(path)
                && path.getFileName()
                        .toString()
                        .endsWith(".jar");
    }

    public static DependencySet of(Path root) {
        Builder dependencies = DependencySet.builder();
        // A missing root, or one that is a plain file, gives an empty set instead of an error.
        if (Files.exists(root) && Files.isDirectory(root)) {
            try (Stream<Path> children = Files.walk(root)
                    .filter(DependencySet::isJar)) {
                // Walk order decides which jar wins when two share an artifact id, because the
                // builder ignores later duplicates.
                children.forEach(dependencies::dependency);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return dependencies.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public int size() {
        return dependencies.size();
    }

    /**
     * Returns null when no jar with that artifact id was indexed.
     */
    public MavenCoordinates dependency(String artifactId) {
        return dependencies.get(artifactId);
    }

    public static final class Builder {

        private final Map<String, MavenCoordinates> dependencies = new LinkedHashMap<>();

        private Builder() {
            super();
        }

        public Builder dependency(MavenCoordinates dependency) {
            // putIfAbsent keeps the first entry: adding foo 1.0 and then foo 2.0 leaves foo 1.0.
            dependencies.putIfAbsent(dependency.artifactId(), dependency);
            return this;
        }

        public Builder dependency(Path dependency) {
            try {
                MavenCoordinates coordinates = MavenCoordinates.of(dependency);
                dependencies.putIfAbsent(coordinates.artifactId(), coordinates);
                return this;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public DependencySet build() {
            return new DependencySet(this);
        }
    }
}
