package oracle.dbtools.raptor.newscriptrunner.util.transformer.file;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * <p>
 * Validate that the given directory exists. Directories can optionally be created if they do not already exist.
 * </p>
 */
public class DirectoryExists implements Transformer<String, String> {

    private final boolean createIfNeeded;

    public DirectoryExists() {
        this(false);
    }

    /**
     * <p>
     *     Creates a new {@code DirectoryExists} transformer, specifying whether the directory should be created if it does not already exist.
     * </p>
     * @param createIfNeeded if {@code true} a new directory will be created if it does not already exist.
     */
    public DirectoryExists(final boolean createIfNeeded) {
        this.createIfNeeded = createIfNeeded;
    }

    @Override
    public String transform(final String rawValue, final TransformContext context, final Environment environment) {
        try {
            final Path p = environment.getAbsolutePath(".").resolve(rawValue).toAbsolutePath();
            // An existing regular file at the path fails the directory check and, without
            // createIfNeeded, is reported as not a directory.
            if (Files.isDirectory(p)) {
                return rawValue;
            }
            else if (createIfNeeded) {
                // Creates missing parent directories too; if a non-directory already occupies the
                // path this throws and falls through to the catch below.
                Files.createDirectories(p);
                // Re-checks after creation so the caller gets null with an error, not the input,
                // whenever no directory is left at the path.
                if (!Files.isDirectory(p)) {
                    final String formattedMsg = MessageFormat.format(
                            Messages.getString(Messages.Key.CREATE_DIRECTORY_FAILED, environment.getLocale()),
                            rawValue);
                    context.addError(formattedMsg);
                    return null;
                }
                else {
                    return rawValue;
                }
            }
            else {
                final String formattedMsg = MessageFormat.format(
                        Messages.getString(Messages.Key.NOT_A_DIRECTORY, environment.getLocale()),
                        rawValue);
                context.addError(formattedMsg);
                return null;
            }
        }
        catch (final Exception e) {
            final String formattedMsg = MessageFormat.format(
                    Messages.getString(Messages.Key.NOT_A_DIRECTORY, environment.getLocale()),
                    rawValue);
            context.addError(formattedMsg);
        }

        return null;
    }
}
