/*
 * Accepts a path string only when nothing exists at it, resolving it against the environment's
 * current directory and returning the input unchanged. Otherwise it records a localized
 * already-exists error in the context and yields null.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.file;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/** Validate that the given input is not an existing file. */
public class FileNotExists implements Transformer<String,String> {

    @Override
    public String transform(final String rawValue, final TransformContext context, final Environment environment) {
        try {
            // Relative inputs resolve against the environment's directory; an absolute input
            // replaces that base entirely.
            final Path p = environment.getAbsolutePath(".").resolve(rawValue).toAbsolutePath();
            if (!Files.exists(p)) {
                return rawValue;
            }
            else {
                final String formattedMsg = MessageFormat.format(
                        Messages.getString(Messages.Key.FILE_ALREADY_EXISTS, environment.getLocale()),
                        rawValue);
                context.addError(formattedMsg);
                return null;
            }
        }
        catch (final Exception e) {
            // Any failure, such as an invalid path string, is reported with the same
            // already-exists message, and the method then falls through to return null.
            final String formattedMsg = MessageFormat.format(
                    Messages.getString(Messages.Key.FILE_ALREADY_EXISTS, environment.getLocale()),
                    rawValue);
            context.addError(formattedMsg);
        }

        return null;
    }
}
