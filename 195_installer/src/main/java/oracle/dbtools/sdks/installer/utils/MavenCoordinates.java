/*
 * Works out a jar's group, artifact and version, preferring the pom.properties Maven stores under
 * META-INF/maven and falling back to the file name. of(Path) opens the jar and calls
 * of(InputStream), which scans the zip entries and returns null when no such file exists; only
 * then is the name split at a hyphen followed by a version number. Coordinates that are never set
 * keep the builder's "unknown" default. main walks a folder and prints the coordinates of each jar
 * found.
 */
package oracle.dbtools.sdks.installer.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.util.InputOutputStreams;

public final class MavenCoordinates {

    /**
     * Matches a hyphen followed by digits that end at a dot or at the end of the name, the
     * boundary between artifact and version in foo-bar-1.2.3.
     */
    private static final Pattern AUTOMATIC_MODULE_PATTERN = Pattern.compile("-(\\d+(\\.|$))");
    private static final String UNKNOWN = "unknown";

    private final String artifactId;
    private final String groupId;
    private final String version;

    private MavenCoordinates(Builder builder) {
        this.artifactId = builder.artifactId;
        this.groupId = builder.groupId;
        this.version = builder.version;
    }

    static MavenCoordinates of(Path jar) throws IOException {
        try (InputStream content = new BufferedInputStream(Files.newInputStream(jar), 8192)) {
            MavenCoordinates coordinates = of(content);
            if (coordinates != null) {
                return coordinates;
            }
            return fileBasedCoordinates(jar.getFileName()
                    .toString());
        }
    }

    private static MavenCoordinates fileBasedCoordinates(String jarName) {
        // Assumes the name ends in .jar, as the isJar filters of both callers ensure.
        String name = jarName.substring(0, jarName.length() - ".jar".length());
        Matcher matcher = AUTOMATIC_MODULE_PATTERN.matcher(name);
        // For foo-bar-1.2.3 the first match is -1. at the second hyphen, giving artifact foo-bar
        // and version 1.2.3; matcher.start() points at the hyphen, so +1 skips it, and the group
        // stays unknown.
        if (matcher.find()) {
            String artifactId = name.substring(0, matcher.start());
            String version = name.substring(matcher.start() + 1);
            return MavenCoordinates.builder()
                    .artifactId(artifactId)
                    .version(version)
                    .build();
        }
        // No version-like suffix, as in foo-bar or foo-2x, so the whole name becomes the artifact
        // id and the version stays unknown.
        return MavenCoordinates.builder()
                .artifactId(name)
                .build();
    }

    /**
     * Reads the stream as a zip from its current position and leaves closing it to the caller.
     */
    static MavenCoordinates of(InputStream content) throws IOException {
        ZipInputStream zip = new ZipInputStream(content);
        for (ZipEntry zipEntry = zip.getNextEntry(); zipEntry != null; zipEntry = zip.getNextEntry()) {
            String name = zipEntry.getName();
            // The first matching entry wins, so a jar embedding several poms reports whichever
            // comes first in the archive.
            if (name.startsWith("META-INF/maven/") && name.endsWith("/pom.properties")) {
                ConfigurationProperties properties = ConfigurationProperties.read(zip);
                // defer to the mavenized names rather than automatic module name
                String artifactId = properties.getProperty("artifactId");
                String groupId = properties.getProperty("groupId");
                String version = properties.getProperty("version");
                return MavenCoordinates.builder()
                        .artifactId(artifactId)
                        .groupId(groupId)
                        .version(version)
                        .build();
            }
            // Consumes the rest of a non-matching entry before moving to the next one.
            zip.transferTo(InputOutputStreams.instance()
                    .nullOutputStream());
        }
        // null tells of(Path) that no pom was embedded, so it falls back to the file name.
        return null;
    }

    /**
     * Expects a folder as the first argument and prints one line per jar found beneath it.
     */
    public static void main(String... args) throws Exception {
        Path root = Paths.get(args[0]);
        PrintStream out = System.out;
        try (Stream<Path> children = Files.walk(root)
                .filter(MavenCoordinates::isJar)) {
            children.forEach(child -> report(child, out));
        }
    }

    private static void report(Path jar, PrintStream out) {
        try {
            MavenCoordinates mavenJar = of(jar);
            if (mavenJar == null) {
                out.println(jar + ": could not determine Maven coordinates");
            } else {
                out.println(jar + ": " + mavenJar);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean isJar(Path path) {
        return Files.isRegularFile(path)
                && path.getFileName()
                        .toString()
                        .endsWith(".jar");
    }

    public static Builder builder() {
        return new Builder();
    }

    public String artifactId() {
        return artifactId;
    }

    public String groupId() {
        return groupId;
    }

    public String version() {
        return version;
    }

    @Override
    public String toString() {
        // Printed as group:artifact:version, e.g. unknown:foo-bar:1.2.3 for coordinates taken from
        // a file name.
        return groupId + ":" + artifactId + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class; all three fields, null included, take part in equality
        // and in the hash.
        if (o == null || getClass() != o.getClass())
            return false;
        MavenCoordinates mavenJar = (MavenCoordinates) o;
        return Objects.equals(artifactId, mavenJar.artifactId)
                && Objects.equals(groupId, mavenJar.groupId)
                && Objects.equals(version, mavenJar.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(artifactId, groupId, version);
    }

    public static final class Builder {

        /**
         * These defaults stand for any coordinate not supplied; passing null to a setter replaces
         * the default with null.
         */
        private String artifactId = UNKNOWN;
        private String groupId = UNKNOWN;
        private String version = UNKNOWN;

        private Builder() {
            super();
        }

        public Builder artifactId(String artifactId) {
            this.artifactId = artifactId;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public MavenCoordinates build() {
            return new MavenCoordinates(this);
        }
    }
}
