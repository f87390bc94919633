/*
 * Finds the lib folder of an installed or freshly built distribution and indexes the jars under it
 * by artifact id, so installer code can ask which version of an artifact ships with the product.
 * The shared instance is built once, during class initialisation, from libFolder(); of() builds an
 * index over any other folder. Lookups go straight to the DependencySet, so an unknown artifact id
 * yields null.
 */
package oracle.dbtools.sdks.installer.downloader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import oracle.dbtools.sdks.installer.utils.DependencySet;
import oracle.dbtools.sdks.installer.utils.MavenCoordinates;

class InstalledDependencies {

    private static final Path TARGET = Path.of("dbtools-distributions",
            "sqlcl-app-distribution",
            "target");
    /**
     * Built in the static initialiser, so an IllegalStateException from libFolder() fails class
     * initialisation on first use rather than on a later lookup.
     */
    private static final InstalledDependencies INSTANCE = InstalledDependencies.of(libFolder());

    private final DependencySet dependencySet;

    private InstalledDependencies(Path root) {
        dependencySet = DependencySet.of(root);
    }

    static InstalledDependencies instance() {
        return INSTANCE;
    }

    static InstalledDependencies of(Path root) {
        return new InstalledDependencies(root);
    }

    /**
     * A directory counts as a distribution when a sqlcl/lib entry exists beneath it; only
     * existence is checked, not whether lib is a directory.
     */
    private static boolean isDistribution(Path path) {
        Path lib = path.resolve("sqlcl").resolve("lib");
        return Files.isDirectory(path)
                && Files.exists(lib);
    }

    /**
     * Files.walk visits the tree depth-first from path and the first match is returned; the stream
     * is closed by try-with-resources because the walk keeps directory handles open.
     */
    private static Path findDistribution(Path path) throws IOException {
        try (Stream<Path> children = Files.walk(path)
                .filter(InstalledDependencies::isDistribution)) {
            return children.findFirst()
                    .orElseThrow(() -> new IllegalStateException(
                            "No product distribution found in: " + path
                                    + ". Ensure a full Maven build has been done"));
        }
    }

    private static Path libFolder() {
        try {
            URI codeLocation = InstalledDependencies.class.getProtectionDomain()
                    .getCodeSource()
                    .getLocation()
                    .toURI();
            Path codePath = Path.of(codeLocation);
            // A directory code source means the class runs from a build's classes output, so the
            // folder four levels above it is taken as the project root and its distribution target
            // is searched.
            if (Files.isDirectory(codePath)) {
                Path projectRoot = codePath.getParent()
                        .getParent()
                        .getParent()
                        .getParent();
                Path distributionTarget = projectRoot.resolve(TARGET);
                return findDistribution(distributionTarget);
            } else {
                // Otherwise the code source is a jar, and the folder two levels above it is used,
                // e.g. /opt/app for /opt/app/lib/installer.jar.
                Path lib = codePath.getParent()
                        .getParent();
                return lib;
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    MavenCoordinates dependency(String artifactId) {
        return dependencySet.dependency(artifactId);
    }
}
