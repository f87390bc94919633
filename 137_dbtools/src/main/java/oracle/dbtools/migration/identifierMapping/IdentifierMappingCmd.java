package oracle.dbtools.migration.identifierMapping;

import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;

/**
 * Writes the identifier map of a captured model (its {@code model} option, the model's name) to
 * the XML file its {@code file} option names.
 */
public class IdentifierMappingCmd extends MigrationCmd {
    public static final String CMDNAME = "idmap";

    /** The captured model and the file of the map. */
    public static class IdentifierMappingDetails {
        private final String m_capturedModel;
        private final String m_filePath;

        public IdentifierMappingDetails(String capturedModel, String filePath) {
            m_capturedModel = capturedModel;
            m_filePath = filePath;
        }

        public String getCapturedModel() {
            return m_capturedModel;
        }

        public String getFilePath() {
            return m_filePath;
        }
    }

    public IdentifierMappingCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        IdentifierMappingDetails details = new IdentifierMappingDetails(getMigrationDetails().get("model"), //$NON-NLS-1$
                getMigrationDetails().get("file")); //$NON-NLS-1$
        try {
            new GenerateMappingXML(getPersistenceManager().getConn(), details).generateXML();
        } catch (Exception e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
        }
    }
}
