package oracle.dbtools.extension;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension that brings several commands (found by {@link java.util.ServiceLoader} as
 * {@code oracle.dbtools.extension.MultiCommandSQLCLService}); its single
 * {@link #getCommandListener()} may be null.
 */
public interface MultiCommandSQLCLService extends SQLCLService {
    List<Class<? extends CommandListener>> getCommandListeners();
}
