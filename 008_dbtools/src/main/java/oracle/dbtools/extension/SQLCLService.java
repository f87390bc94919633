package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension of the command line: it hands the command line its command, which is then offered
 * every statement. Extensions are found by {@link java.util.ServiceLoader} (a
 * {@code META-INF/services/oracle.dbtools.extension.SQLCLService} file names the class), see
 * {@link SQLCLServices}.
 */
public interface SQLCLService {
    /** The command's class; the command line creates it with its constructor without arguments. */
    Class<? extends CommandListener> getCommandListener();

    /** The name SHOW EXTENSIONS lists; an extension without a name is not listed. */
    default String getExtensionName() {
        return null;
    }

    default String getExtensionVersion() {
        return null;
    }

    default String getExtensionDescription() {
        return null;
    }

    /** A disabled extension's commands are not registered. */
    default boolean isEnabled() {
        return true;
    }
}
