package oracle.dbtools.extension.pushdpopddirs.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The working directory of a script runner context: the directory that CD set, which {@code @file},
 * SPOOL, SAVE and GET resolve relative names against, and the _PWD variable.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The directory, relative to the working directory, when it exists; empty otherwise. */
    public static Optional<Path> validatePath(ScriptRunnerContext ctx, String directory) throws IOException {
        if (directory == null) {
            return Optional.empty();
        }
        Path path = Paths.get(oracle.dbtools.common.utils.FileUtils.getCWD(ctx)).resolve(directory);
        return Files.isDirectory(path) ? Optional.of(path.toRealPath()) : Optional.empty();
    }

    /** Makes the directory the working directory; the directory, or null when there is none such. */
    public static Path changeDirectory(ScriptRunnerContext ctx, String directory) throws IOException {
        Optional<Path> path = validatePath(ctx, directory);
        if (!path.isPresent()) {
            return null;
        }
        ctx.putProperty(ScriptRunnerContext.CDPATH, path.get().toString());
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), path.get().toString());
        return path.get();
    }
}
