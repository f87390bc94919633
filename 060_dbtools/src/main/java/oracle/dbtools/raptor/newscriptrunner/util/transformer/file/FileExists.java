package oracle.dbtools.raptor.newscriptrunner.util.transformer.file;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Validate that the given input is an existing file. Files can optionally be created if they do not already exist.
 */
public class FileExists implements Transformer<String, String> {

    private final boolean createIfNeeded;

    public FileExists() {
        this(false);
    }

    /**
     * <p>
     *     Creates a new {@code FileExists} transformer, specifying whether the file should be created if it does not already exist.
     * </p>
     * @param createIfNeeded if {@code true} a new file will be created if it does not already exist.
     */
    public FileExists(final boolean createIfNeeded) {
        this.createIfNeeded = createIfNeeded;
    }

    @Override
    public String transform(final String rawValue, final TransformContext context, final Environment environment) {
        try {
            final Path p = environment.getAbsolutePath(".").resolve(rawValue).toAbsolutePath();
            // Any existing entry passes, including a directory, since only existence is tested.
            if (Files.exists(p)) {
                return rawValue;
            }
            else if (createIfNeeded) {
                // Creates only the file itself; a missing parent directory or a file created
                // concurrently throws and is handled by the catch below.
                Files.createFile(p);
                // Re-checks existence so null with an error is returned whenever no file is left
                // at the path after creation.
                if (!Files.exists(p)) {
                    final String formattedMsg = MessageFormat.format(
                            Messages.getString(Messages.Key.CREATE_FILE_FAILED, environment.getLocale()),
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
                        Messages.getString(Messages.Key.NOT_A_FILE, environment.getLocale()),
                        rawValue);
                context.addError(formattedMsg);
                return null;
            }
        }
        catch (final Exception e) {
            final String formattedMsg = MessageFormat.format(
                    Messages.getString(Messages.Key.NOT_A_FILE, environment.getLocale()),
                    rawValue);
            context.addError(formattedMsg);
        }

        return null;
    }
}
