package oracle.dbtools.extension.mdb.utils;

import java.nio.file.Paths;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Paths of Access files, taken from the context's working folder (CD) when relative.
 */
public class MdbFileUtils {

    public static String getAbsolutePath(String mdbPath, ScriptRunnerContext ctx) {
        return Paths.get(ctx.prependCD(mdbPath)).toAbsolutePath().toString();
    }
}
