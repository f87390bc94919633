/*
 * Builds the dialog that creates a semantic network and fills the stored CREATE_SEMANTIC_NETWORK
 * script from it. createControls reads the node's database version and checks whether the schema
 * holds the DBA or PDB_DBA role. Those two flags decide which owner control appears, and getScript
 * reads them again to decide how the owner and name placeholders are filled. Unlike the other RDF
 * dialogs it extends ActionDialog directly and keeps its own connection, which createControls must
 * store before getScript fetches the query.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public class CreateSemanticNetworkActionDialog extends ActionDialog {
    private Connection connection;
    private String title;
    private SqlComboBoxActionControl selectNetworkOwner;
    private TextBoxActionControl txtSchema;
    private TextBoxActionControl txtNetworkName;
    private SqlComboBoxActionControl selectTablespace;
    private TextBoxActionControl txtMdsysNetwork;
    /**
     * Both flags are set in createControls and read in getScript; they stay false until
     * createControls runs.
     */
    private boolean is19cOrAfter = false;
    private boolean isDBAschema = false;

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
        DBObject nodeObj = getDBObject();
        is19cOrAfter = RDFStringUtils.isOracle19cOrAfter(nodeObj.getDBVersion());
        String schema = nodeObj.getSchemaName(); 
        isDBAschema = isDBA(schema, connection);
        txtSchema = new TextBoxActionControl("schema", RdfgraphArb.getString("CreateSemanticNetworkActionDialog.NETWORK_OWNER"), schema);
        txtSchema.setEditable(false);
        // Shown only to DBA schemas on 19c or later. User names containing SYS are left out, and
        // the box is editable, so an unlisted owner can be typed in.
        selectNetworkOwner =
                new SqlComboBoxActionControl("network_owner", RdfgraphArb.getString("CreateSemanticNetworkActionDialog.NETWORK_OWNER"), connection, 
                                             "SELECT username FROM all_users where username not like '%SYS%' order by username",
                                             "");
        selectNetworkOwner.enableEditBox();
        txtNetworkName =
                new TextBoxActionControl("network_name", RdfgraphArb.getString("CreateSemanticNetworkActionDialog.NETWORK_NAME"), "");
        selectTablespace =
                new SqlComboBoxActionControl("tablespace_name", RdfgraphArb.getString("TABLESPACE"), connection, 
                                             "SELECT tablespace_name FROM user_tablespaces order by tablespace_name",
                                             "");
        selectTablespace.enableEditBox();
        txtMdsysNetwork =
                new TextBoxActionControl("mdsys_network", RdfgraphArb.getString("CreateSemanticNetworkActionDialog.NETWORK_OWNER"), "MDSYS");
        txtMdsysNetwork.setEditable(false);
        // On 19c or later, a DBA picks any owner while other users get their own schema,
        // read-only. Before 19c the owner is fixed to MDSYS and the name box is locked, so the
        // name stays empty.
        if (is19cOrAfter) {
            return new ArrayList<ActionControl>() {
                {
                    if (isDBAschema) {
                        add(selectNetworkOwner);
                    } else {
                        add(txtSchema);
                    }
                    add(txtNetworkName);
                    add(selectTablespace);
                }
            };
        } else {
            return new ArrayList<ActionControl>() {
                {
                    add(txtMdsysNetwork);
                    add(txtNetworkName);
                    txtNetworkName.setEditable(false);
                    add(selectTablespace);
                }
            };
        }
    }
    
    @Override
    protected List<ActionDialogTab> createAdditionalTabs() {
        return new ArrayList<ActionDialogTab>() {
        };
    }

    /**
     * Returns true when user_role_privs has a row for the upper-cased schema with granted role DBA
     * or PDB_DBA. Any SQL error yields false, and the result set and statement are closed in the
     * finally block with close errors ignored.
     */
    private boolean isDBA(String schem, Connection conn) {
        ResultSet rs = null;
        PreparedStatement statement = null;
        try {
            String sql =
                "select * from user_role_privs where username = ? and granted_role in (?,?)";
            statement = conn.prepareStatement(sql);
            statement.setString(1, schem.toUpperCase());
            statement.setString(2, "DBA");
            statement.setString(3, "PDB_DBA");
            rs = statement.executeQuery();
            if (rs.next())
                return true;
        } catch (Exception e) {
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }  
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
    
    @Override
    protected String getScript(final ActionDialog.Values values) {
        String sql = getQuery(connection, "CREATE_SEMANTIC_NETWORK");
        // replaceAll reads its first argument as a regex, but these placeholders hold no special
        // characters, so they match literally. quoteReplacement stops '$' and '\' in values from
        // being read as group references. Before 19c the owner and name placeholders are not
        // replaced here.
        if (is19cOrAfter) {
            if (isDBAschema) {
                String network_owner = values.get("network_owner");
                // A blank owner falls back to the default network: 'MDSYS' with a null name.
                // Otherwise owner SCOTT and name NET1 become 'SCOTT' and 'NET1' in the script.
                if (network_owner == null || network_owner.trim().isEmpty()) {
                    sql = sql.replaceAll("#network_owner#", "'MDSYS'");
                    sql = sql.replaceAll("#network_name#", "null");
                } else {
                    sql = sql.replaceAll("#network_owner#", "'" + Matcher.quoteReplacement(values.get("network_owner")) + "'");
                    sql = sql.replaceAll("#network_name#", "'" + Matcher.quoteReplacement(values.get("network_name")) + "'");
                }
            } else {
                // For a non-DBA user the owner comes from the read-only control keyed 'schema',
                // which holds the user's own schema.
                sql = sql.replaceAll("#network_owner#", "'" + Matcher.quoteReplacement(values.get("schema")) + "'");
                sql = sql.replaceAll("#network_name#", "'" + Matcher.quoteReplacement(values.get("network_name")) + "'");
            }
        }
        // The tablespace value is passed through quoteReplacement, like the owner and name
        // above; a missing value is treated as empty.
        String tablespace_name = values.get("tablespace_name");
        sql = sql.replaceAll("#tablespace_name#", Matcher.quoteReplacement(tablespace_name == null ? "" : tablespace_name));
        return sql;
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("CreateSemanticNetworkActionDialog.CREATE_SEMANTIC_NETWORK");
    }

    // For help button
    protected String getHelpId() {
        return "rdfplugin-intro__GUID-CF6869CF-9C5F-4448-823C-29B9D0A164EA";
    }

}
