/*
 * Adjusts a path value for a file option, and when the context only wants completions it skips the
 * inherited directory handling and just expands a leading tilde.
 */
package oracle.dbtools.extension.apex.command.transformers;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.DirectoryExists;

public final class CompletionSafeDirectoryExists extends DirectoryExists {

    public CompletionSafeDirectoryExists(boolean createIfNeeded) {
        super(createIfNeeded);
    }

    @Override
    public String transform(final String rawValue, TransformContext context, Environment environment) {
        // While completions are gathered, the parent transform is never run, so nothing is checked
        // or created on disk.
        if (context.requiresCompletions()) {
            return expandTilde(rawValue);
        }
        return super.transform(rawValue, context, environment);
    }


    private String expandTilde(String path) {
        if (path != null && path.startsWith("~")) {
            String homeDir = System.getProperty("user.home");
            // Drops only the tilde, so "~/apps" becomes the user.home value followed by "/apps".
            return homeDir + path.substring(1);
        }
        return path;

    }
}
