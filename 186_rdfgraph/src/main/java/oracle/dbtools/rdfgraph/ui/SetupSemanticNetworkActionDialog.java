/*
 * Builds the dialog that creates a semantic network and returns the SQL script to run.
 * createControls reads the database version and stores whether it is 19c or later in is19cOrAfter,
 * and getScript branches on that flag, so createControls has to run before getScript. Before 19c
 * the user picks or types a tablespace, which is substituted into the stored
 * CREATE_SEMANTIC_NETWORK query. From 19c the script is read from a bundled SQL resource and no
 * tablespace is asked for.
 */
package oracle.dbtools.rdfgraph.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.javatools.dialogs.MessageDialog;

public class SetupSemanticNetworkActionDialog extends ActionDialog {
    private Connection connection;
    private String title;
    private SqlComboBoxActionControl  selectTablespace;
    private SeperatorActionControl    separatorLine;
    private LabelActionControl        labelNote;
    private LabelActionControl        labelNotePrior19c;
    private LabelActionControl        labelNoteFrom19c;

    /**
     * Defaults to false, so getScript called before createControls takes the pre-19c branch.
     */
    private boolean is19cOrAfter = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    protected List<ActionControl> createControls(final Connection connection) {
        setConnection(connection);

        // the tablespace choice is only offered before 19c
        String dbVersion = getDBObject().getDBVersion();
        is19cOrAfter = RDFStringUtils.isOracle19cOrAfter(dbVersion);

        selectTablespace = new SqlComboBoxActionControl(
                "tablespace_name", RdfgraphArb.getString("TABLESPACE"), connection,
                "SELECT tablespace_name FROM user_tablespaces order by tablespace_name",
                "");
        selectTablespace.enableEditBox();

        separatorLine = new SeperatorActionControl();

        labelNote = new LabelActionControl(
                "note_label",
                RdfgraphArb.getString("SetupSemanticNetworkActionDialog.NOTE"));
        labelNotePrior19c = new LabelActionControl(
                "prior_label",
                RdfgraphArb.getString("SetupSemanticNetworkActionDialog.PRIOR_19C_NOTE"));
        labelNoteFrom19c = new LabelActionControl(
                "from_label",
                RdfgraphArb.getString("SetupSemanticNetworkActionDialog.FROM_19C_NOTE"));

        // The list is filled in an instance initializer of an anonymous ArrayList. With
        // is19cOrAfter true the dialog shows only the note and the 19c-and-later note; otherwise
        // it shows the tablespace chooser, a separator, the note and the pre-19c note.
        return new ArrayList<ActionControl>() {
            {
                if (!is19cOrAfter) {
                    add(selectTablespace);
                    add(separatorLine);
                }
                add(labelNote);
                if (is19cOrAfter)
                    add(labelNoteFrom19c);
                else
                    add(labelNotePrior19c);
            }
        };
    }

    @Override
    protected List<ActionDialogTab> createAdditionalTabs() {
        // No additional tabs: the anonymous list is left empty.
        return new ArrayList<ActionDialogTab>() {
            {

            }
        };
    }

    @Override
    protected String getScript(final Values values) {
        String result = "";
        if (is19cOrAfter) {
            InputStream in = null;
            try {
                in = SetupSemanticNetworkActionDialog.this.getClass().getResourceAsStream(
                        "setup_metadata_functions.sql");
                result = readFromInputStream(in);
            } catch (IOException e) {
                // A read failure shows an error box naming the resource and leaves result as the
                // empty string, which is then returned.
                MessageDialog.error(null, e.getMessage() + "\n" + "[setup_metadata_functions]",
                        UiResources.getString("ERROR_TITLE"), null);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } else {
            // Appends a line holding only '/', the SQL*Plus-style terminator that ends the stored
            // statement block.
            result = getQuery(connection, "CREATE_SEMANTIC_NETWORK") + "\n" + "/";
            // tablespace name
            result = result.replace("#tablespace_name#", values.get("tablespace_name"));
        }
        return result;
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("SetupSemanticNetworkActionDialog.SETUP_SEMANTIC_NETWORK");
    }

    /**
     * Reads the stream line by line with the platform default charset and ends every line with a
     * single '\n', so 'a\r\nb' comes back as 'a\nb\n'; the reader, and with it the stream, is
     * closed when the try block exits.
     */
    private String readFromInputStream(InputStream inputStream)
            throws IOException {
        StringBuilder resultStringBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(inputStream))) {
            String line;
            while ((line = br.readLine()) != null) {
                resultStringBuilder.append(line).append("\n");
            }
        }
        return resultStringBuilder.toString();
    }

    @Override
    protected String getHelpId() {
        return "rdfplugin-intro__GUID-CF6869CF-9C5F-4448-823C-29B9D0A164EA";
    }

}
