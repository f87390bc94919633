package oracle.dbtools.extension.mdb.command;

import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;

/**
 * Registers the namespace of the MDB commands and its help.
 */
public class MDBNamespace implements Settings.Feature {
    @Override
    public void configure(Settings.Builder builder) {
        // Builds the namespace from the same type the command listener creates, so help and
        // parsing share one definition.
        builder.addNamespace(Namespace.builder(MDBType.createType())
                        .helpContainerFor(this)
                .build());
    }
}
