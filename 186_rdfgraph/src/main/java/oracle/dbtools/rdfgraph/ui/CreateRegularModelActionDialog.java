/*
 * Builds the dialog that creates a regular RDF model and turns its inputs into a SQL script.
 * createControls reads the database version into two flags and then picks the controls. On 19.3 or
 * later with a non-MDSYS network owner, only owner, network, model name and tablespace appear.
 * Otherwise an application-table combo and a triple-column combo are added, and the column list is
 * requeried on each table change. getScript reads both flags, so createControls must run first.
 */
package oracle.dbtools.rdfgraph.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public class CreateRegularModelActionDialog extends AbstractRDFActionDialog {
    private TextBoxActionControl txtModelName;
    private SqlComboBoxActionControl selectAppTable;
    private SqlComboBoxActionControl selectColumnName;
    private SqlComboBoxActionControl selectTablespace;
    /**
     * True when the version contains none of ' 19.0', ' 19.1.' or ' 19.2.', so a 21.x version sets
     * it too. Both flags stay false below 19c, because they are only set inside the is19cOrAfter
     * branch.
     */
    private boolean is_19_3_OrAfter = false;
    /**
     * Also requires ' 19.' in the version, so a 19.3 version sets both flags while a 21.x version
     * sets only the one above.
     */
    private boolean is_19_x_butNot_012 = false;

    @Override
    protected List<ActionControl> createControls(final Connection connection) {
        setConnection(connection);
        txtModelName = new TextBoxActionControl("model_name",
                                                RdfgraphArb.getString("MODEL_NAME"),
                                                "");
        // Example: a product version ending in 'Version 19.3.0.0.0' becomes 'Oracle Database
        // Version 19.3.0.0.0'. That holds ' 19.' but none of the excluded patterns, so both flags
        // are set. If reading the metadata throws, the node's version string is tested instead.
        if (is19cOrAfter) {
            String version = nodeObj.getDBVersion();
            try {
                version = connection.getMetaData().getDatabaseProductVersion();
                int index = version.toUpperCase().indexOf("VERSION ");
                if (index > -1)
                    version = "Oracle Database "+ version.substring(index);
            } catch (Exception ex) {}
            if ((version.indexOf(" 19.0") <= -1) &&
                (version.indexOf(" 19.1.") <= -1) &&
                (version.indexOf(" 19.2.") <= -1))
                is_19_3_OrAfter = true;
            if ((version.indexOf(" 19.") > -1) &&
                (version.indexOf(" 19.0") <= -1) &&
                (version.indexOf(" 19.1.") <= -1) &&
                (version.indexOf(" 19.2.") <= -1))
                is_19_x_butNot_012 = true;
        }
        selectTablespace =
                new SqlComboBoxActionControl("tablespace_name", RdfgraphArb.getString("TABLESPACE"), connection, 
                                             "SELECT tablespace_name FROM user_tablespaces order by tablespace_name",
                                             "");
        selectTablespace.enableEditBox();
        // This owner test matches the one in getScript. getScript leaves the table and column
        // placeholders unfilled in exactly the case where these two controls are left out here.
        if (is_19_3_OrAfter && !txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")) {
            return new ArrayList<ActionControl>() {
                {
                    add(txtNetworkOwner);
                    add(txtNetworkName);
                    add(txtModelName);
                    add(selectTablespace);
                }
            };
        } else {
            // The first row is a sentinel meaning "create a new table". The same text is compared
            // in the listener below and in the inline PL/SQL, so all three copies must stay
            // identical. The other rows are the user's tables that have an SDO_RDF_TRIPLE_S
            // column.
            selectAppTable =
                new SqlComboBoxActionControl("application_table", RdfgraphArb.getString("APPLICATION_TABLE"), connection, 
                                             "SELECT '* Create new <Model_Name>_TPL table *' FROM SYS.DUAL \n" +
                                             "                         UNION ALL \n" +
                                             "                         (SELECT DISTINCT t.TABLE_NAME \n" +
                                             "                          FROM USER_TABLES t, USER_TAB_COLUMNS c\n" +
                                             "                          WHERE t.TABLE_NAME = c.TABLE_NAME\n" +
                                             "                          AND c.DATA_TYPE = 'SDO_RDF_TRIPLE_S')",
                                             "");
            selectAppTable.enableEditBox();
            // On each table change the column query is rebuilt. Its first branch yields 'TRIPLE'
            // only for the sentinel, which is the column of the table the script creates. Its
            // second branch lists the SDO_RDF_TRIPLE_S columns of the chosen table, whose name
            // goes through RDFStringUtils.enquoteLiteral first.
            selectAppTable.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    String sqlColumns = "select 'TRIPLE' \n" +
                                        "from sys.dual\n" +
                                        "where " + RDFStringUtils.enquoteLiteral(selectAppTable.getValue().get()) + " = '* Create new <Model_Name>_TPL table *'\n" +
                                        "union all\n" +
                                        "select column_name\n"+
                                        "from    user_tab_columns \n" +
                                        "where table_name = " + RDFStringUtils.enquoteLiteral(selectAppTable.getValue().get()) + "\n"+
                                        "AND data_type = 'SDO_RDF_TRIPLE_S'";
                    selectColumnName.resetQuery(connection, sqlColumns, null, null);
                }    
            });
            // Starts with only 'TRIPLE', matching the sentinel choice before any table change.
            selectColumnName =
                    new SqlComboBoxActionControl("column_name", RdfgraphArb.getString("COLUMN_NAME"), connection, 
                                                 "select 'TRIPLE' from sys.dual",
                                                 "");					
            selectColumnName.enableEditBox();						
            return new ArrayList<ActionControl>() {
                {
                    add(txtNetworkOwner);
                    add(txtNetworkName);
                    add(txtModelName);
                    add(selectAppTable);
                    add(selectColumnName);	
                    add(selectTablespace);
                }
            };
        }
    }

    @Override
    protected String getScript(final ActionDialog.Values values) {
        String sql = getQuery(connection, "CREATE_REGULAR_MODEL");
        // For 19.x from 19.3 on, this block replaces the stored query. An MDSYS owner with the
        // sentinel gets a new <model>_TPL table, an insert grant to MDSYS, an index and a model on
        // that table. An MDSYS owner with an existing table uses the chosen table and column. Any
        // other owner passes null for both.
        if (is_19_x_butNot_012) {
            sql =
"BEGIN\n" +
"  IF (#network_owner# = 'MDSYS') THEN\n" +
"    IF ('#application_table#' = '* Create new <Model_Name>_TPL table *') THEN\n" +
"      EXECUTE IMMEDIATE\n" +
"          'CREATE TABLE #model_name#_TPL(TRIPLE SDO_RDF_TRIPLE_S) #COMPRESS#';\n" +
"      EXECUTE IMMEDIATE\n" +
"          'GRANT INSERT ON #model_name#_TPL TO MDSYS';\n" +
"      EXECUTE IMMEDIATE\n" +
"          'CREATE INDEX #model_name#_IDX$ ON #model_name#_TPL app (\n" +
"              BITAND(app.TRIPLE.rdf_m_id,79228162514264337589248983040)/4294967296,\n" +
"              app.TRIPLE.rdf_s_id,\n" +
"              app.TRIPLE.rdf_p_id,\n" +
"              app.TRIPLE.rdf_c_id)\n" +
"              #COMPRESS#';\n" +
"      SEM_APIS.CREATE_SEM_MODEL('#model_name#', '#model_name#_TPL', 'TRIPLE', '#tablespace_name#',network_owner=>#network_owner#,network_name=>#network_name#); \n" +
"    ELSE                  \n" +
"      SEM_APIS.CREATE_SEM_MODEL('#model_name#', '#application_table#', '#column_name#', '#tablespace_name#',network_owner=>#network_owner#,network_name=>#network_name#); \n" +
"    END IF;  \n" +
"  ELSE\n" +
"    SEM_APIS.CREATE_SEM_MODEL('#model_name#', null, null, '#tablespace_name#',network_owner=>#network_owner#,network_name=>#network_name#);\n" +
"  END IF;\n" +
"END;";
        }
        sql = RDFStringUtils.updateScriptCompression(sql, isCompressionEnabled);
        sql = updateScriptNetworkInfo(sql, values); 
        // replace substitutes each value literally, so a "$" or "\" in a name is kept as is.
        sql = sql.replace("#model_name#", values.get("model_name"));
        sql = sql.replace("#tablespace_name#", values.get("tablespace_name"));
        String network_owner = values.get("network_owner");
        // When the table and column controls were left out, these placeholders stay in the text.
        // In the inline block they occur only in the MDSYS branch.
        if (!is_19_3_OrAfter || (network_owner != null && network_owner.equalsIgnoreCase("MDSYS"))) {
            sql = sql.replace("#application_table#", values.get("application_table"));
            sql = sql.replace("#column_name#", values.get("column_name"));
        }
        return sql;
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("CreateRegularModelActionDialog.CREATE_REGULAR_MODEL");
    }
}
