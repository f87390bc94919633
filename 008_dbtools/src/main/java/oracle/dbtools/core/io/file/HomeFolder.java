package oracle.dbtools.core.io.file;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The user's folder and the command line's settings folder under it (.sqlcl), where its files
 * (key maps, history log, ...) are kept.
 */
public final class HomeFolder {

    private final Path path;

    private HomeFolder(Path path) {
        this.path = path;
    }

    /** The folder of the user running the program (the user.home system property). */
    public static HomeFolder ofSystem() {
        return new HomeFolder(Paths.get(System.getProperty("user.home")));
    }

    /** Builds the home folder of the user running the program, or of another folder. */
    public static final class Builder {
        private Path path;

        private Builder() {
        }

        public Builder path(Path path) {
            this.path = path;
            return this;
        }

        public HomeFolder build() {
            return path != null ? new HomeFolder(path) : ofSystem();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The folder of the stored connections: .dbtools/connections in the user's folder. */
    public Path connectionsPath() {
        return path.resolve(".dbtools").resolve("connections");
    }

    /** The user's folder. */
    public Path path() {
        return path;
    }

    /** The command line's settings folder: .sqlcl in the user's folder. */
    public Path sqlclPath() {
        return path.resolve(".sqlcl");
    }

    /** A file or folder in the user's folder. */
    public Path resolve(String other) {
        return path.resolve(other);
    }
}
