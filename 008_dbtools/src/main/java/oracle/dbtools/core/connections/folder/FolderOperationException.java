package oracle.dbtools.core.connections.folder;

import oracle.dbtools.core.util.DbtoolsException;

/** A folder or connection operation of the connection store that can't be done; its message says why. */
public class FolderOperationException extends DbtoolsException {
    public FolderOperationException(String message) {
        super(message);
    }
}
