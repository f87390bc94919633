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

    /** The command line's settings folder: .sqlcl in the user's folder. */
    public Path sqlclPath() {
        return path.resolve(".sqlcl");
    }
}
