/*
 * Registers the mdb extension through the multi-command service interface. It names MDBCommand as
 * its only command listener and takes its name, description and version from the MDBMessages
 * bundle.
 */
package oracle.dbtools.extension.mdb;

import java.util.List;

import oracle.dbtools.extension.MultiCommandSQLCLService;
import oracle.dbtools.extension.mdb.command.MDBCommand;
import oracle.dbtools.extension.mdb.command.MDBMessages;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * The MDB extension: the mdb command (list, copy) over Microsoft Access files.
 */
public class MDBExtension implements MultiCommandSQLCLService {

    @Override
    public List<Class<? extends CommandListener>> getCommandListeners() {
        // List.of gives an immutable list that holds MDBCommand alone.
        return List.of(MDBCommand.class);
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // the listeners come from getCommandListeners
        return null;
    }

    @Override
    public String getExtensionDescription() {
        // The name, description and version are looked up by key in the bundle on each call rather
        // than held as constants.
        return MDBMessages.getString(MDBMessages.MDB_EXT_DESC);
    }

    @Override
    public String getExtensionName() {
        return MDBMessages.getString(MDBMessages.MDB_EXT_NAME);
    }

    @Override
    public String getExtensionVersion() {
        return MDBMessages.getString(MDBMessages.MDB_EXT_VER);
    }
}
