/*
 * Builds a dialog that gathers options for bulk-loading an RDF model from a staging table, then
 * turns them into one PL/SQL script. setConn, which createControls calls first, caches the
 * database version, compression setting and node dictionary and builds the read-only network
 * controls. createControls adds the remaining controls, whose names are the keys getScript reads
 * back from Values. getScript fills template tokens from those values and appends up to five
 * blocks in a fixed order: event trace table, model creation, index disabling, the bulk load
 * itself, and index rebuild.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.ui.actions.LongActionDialog;
import oracle.dbtools.rdfgraph.utils.PLSQLBlockTemplate;
import oracle.dbtools.rdfgraph.utils.RDFDBUtils;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public class BulkLoadFromStagingActionDialog extends LongActionDialog {

    private String title;
    /**
     * Starts empty and is overwritten in createControls with the result of the getUser query; it
     * becomes the default staging table owner.
     */
    String uname = "";
    Connection conn;

    /**
     * Derived in setConn from the node's version string; gates both the version probing in
     * getScript and the filling of the network tokens.
     */
    boolean is19cOrAfter = false;
    boolean isCompressionEnabled = false;

    DBObject nodeObj = null;
    /**
     * Dictionary of the selected node; NETWORK_OWNER and NETWORK_NAME are read from it as Strings.
     */
    Map<String, Object> dict = null;

    TextBoxActionControl txtNetworkOwner = null;
    TextBoxActionControl txtNetworkName = null;

    SqlComboBoxActionControl txtModelName;
    BooleanCheckBoxActionControl chkCreateModel;
    TextBoxActionControl txtTableOwner;
    SqlComboBoxActionControl txtTableName;
    SpinnerActionControl spinDOP;
    SpinnerActionControl spinMBVParts;
    BooleanCheckBoxActionControl chkDelDups;
    BooleanCheckBoxActionControl chkMBVMethod;
    BooleanCheckBoxActionControl chkParse;
    TextBoxActionControl txtFlags;
    BooleanCheckBoxActionControl chkIdxRebuild;
    BooleanCheckBoxActionControl chkDebug;
    BooleanCheckBoxActionControl chkDebugETAB;
    TextBoxActionControl txtStartComment;
    TextBoxActionControl txtEndComment;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return this.uname;
    }

    /**
     * Order matters here: nodeObj must be set before its version and dictionary are read, and dict
     * must be set before initializeCoreUIComponents, which reads it.
     */
    public void setConn(Connection conn) {
        this.conn = conn;

        this.nodeObj = getDBObject();
        this.is19cOrAfter = RDFStringUtils.isOracle19cOrAfter(nodeObj.getDBVersion());
        this.isCompressionEnabled = RDFDBUtils.isCompressionEnabled(conn);
        this.dict = nodeObj.getDictionary();

        initializeCoreUIComponents();
    }

    public Connection getConn() {
        return this.conn;
    }

    private void initializeCoreUIComponents() {
        // Both network controls are created here, not in createControls, yet createControls still
        // adds them to its list, so setConn must run first.
        String networkOwner = (String) dict.get("NETWORK_OWNER");
        String networkName = (String) dict.get("NETWORK_NAME");

        // For the MDSYS owner the network name is shown blank, whatever the dictionary holds.
        if (networkOwner.equalsIgnoreCase("MDSYS")) {
            networkName = "";
        }

        txtNetworkOwner = new TextBoxActionControl("network_owner", RdfgraphArb.getString("NETWORK_OWNER"), networkOwner);
        txtNetworkOwner.setEditable(false);
        txtNetworkName = new TextBoxActionControl("network_name", RdfgraphArb.getString("NETWORK_NAME"), networkName);
        txtNetworkName.setEditable(false);
    }

    public BulkLoadFromStagingActionDialog(String title) {
        this.title = title;
    }

    public BulkLoadFromStagingActionDialog() {
        this(RdfgraphArb.getString("BULK_LOAD_MODEL_FROM_STAGING_TABLE"));
    }

    @Override
    protected List<ActionControl> createControls(Connection connection) {
        setConn(connection);

        // No bind values are needed; the map is passed empty.
        Map binds = new HashMap();
        uname = DBUtil.getInstance(connection).executeOracleReturnOneCol(getQuery(connection, "getUser"), binds);

        String networkOwner = (String) dict.get("NETWORK_OWNER");
        String networkName = (String) dict.get("NETWORK_NAME");

        // In MDSYS the shared model catalog is read; for any other owner the network's own catalog
        // is used, with owner and table name enquoted separately, e.g. owner SCOTT and network
        // NET1 give the quoted SCOTT and NET1#RDF_MODEL$ parts.
        String modelsTable = "MDSYS.RDF_MODEL$";

        if (!networkOwner.toUpperCase().equals("MDSYS")) {
            modelsTable = RDFStringUtils.enquoteName(networkOwner) + "." + RDFStringUtils.enquoteName(networkName + "#RDF_MODEL$");
        }

        String modelQuery = "SELECT model_name FROM " + modelsTable;

        txtModelName = new SqlComboBoxActionControl("model_name", RdfgraphArb.getString("MODEL"), connection, modelQuery, "");
        // Editable, so a new model name can be typed when chkCreateModel is used.
        txtModelName.enableEditBox();

        chkCreateModel =
                new BooleanCheckBoxActionControl("create_model", RdfgraphArb.getString("BulkLoadFromStagingActionDialog.CREATE_MODEL"),
                                                 false);
        txtTableOwner =
                new TextBoxActionControl("table_owner", RdfgraphArb.getString("BulkLoadFromStagingActionDialog.STAGING_TABLE_OWNER_"),
                                         uname);
        // Lists only the current user's tables whose full column set, sorted and comma-joined, is
        // exactly the three or four RDF$STC columns; a table with columns RDF$STC_SUB,
        // RDF$STC_PRED, RDF$STC_OBJ matches the second string, but adding any other column
        // excludes it.
        txtTableName =
                new SqlComboBoxActionControl("table_name",
                                             RdfgraphArb.getString("BulkLoadFromStagingActionDialog.STAGING_TABLE_NAME_"), connection,
                                             "select table_name from (select table_name, listagg(column_name,',') within group(order by column_name) cols from user_tab_cols group by table_name) " +
                                             " where  cols in ('RDF$STC_GRAPH,RDF$STC_OBJ,RDF$STC_PRED,RDF$STC_SUB','RDF$STC_OBJ,RDF$STC_PRED,RDF$STC_SUB')  order by table_name");

        // A value of 1 adds no flag; getScript appends PARALLEL or MBV_PARTITIONS only when the
        // value is above 1.
        spinDOP = new SpinnerActionControl("dop", "PARALLEL", 1, 1, 512, 1);
        spinMBVParts = new SpinnerActionControl("mbv_parts", "MBV_PARTITIONS", 1, 1, 512, 1);
        chkDelDups = new BooleanCheckBoxActionControl("del_dups", "DEL_BATCH_DUPS=USE_INSERT", false);
        chkMBVMethod = new BooleanCheckBoxActionControl("mbv_method", "MBV_METHOD=SHADOW", false);
        // Checked and disabled, so the user cannot clear it and getScript appends PARSE to the
        // flags.
        chkParse = new BooleanCheckBoxActionControl("parse", "PARSE=T", true);
        chkParse.getUI().setEnabled(false);
        
        // Defaults to one space, so the flag string getScript builds starts with a space even when
        // nothing is typed.
        txtFlags = new TextBoxActionControl("flags", "Additional flags:", " ");
        chkDebugETAB =
                new BooleanCheckBoxActionControl("create_et_tab",
                                                 RdfgraphArb.getString("BulkLoadFromStagingActionDialog.CREATE_EVENT_TRACE_TABLE"),
                                                 false);
        chkIdxRebuild = new BooleanCheckBoxActionControl("atabIdxRebuild", "Rebuild application table indexes:", true);
        chkDebug =
                new BooleanCheckBoxActionControl("debug", RdfgraphArb.getString("BulkLoadFromStagingActionDialog.DEBUG_"), false);

        txtStartComment = new TextBoxActionControl("start_comment", RdfgraphArb.getString("START_COMMENT_"), "");
        txtEndComment = new TextBoxActionControl("end_comment", RdfgraphArb.getString("END_COMMENT_"), "");

        // The list order is the order the controls are handed back; each control's name is the key
        // getScript passes to values.get.
        return new ArrayList<ActionControl>() {
            {
                add(txtNetworkOwner);
                add(txtNetworkName);
                add(txtModelName);
                add(chkCreateModel);
                add(txtTableOwner);
                add(txtTableName);
                add(spinDOP);
                add(chkMBVMethod);
                add(chkDelDups);
                add(spinMBVParts);
                add(chkParse);
                add(chkIdxRebuild);
                add(txtFlags);
                add(chkDebugETAB);
                add(chkDebug);
                add(txtStartComment);
                add(txtEndComment);
            }
        };
    }

    @Override
    protected String getScript(final Values values) {
        StringBuilder sb = new StringBuilder();

        // Checkbox values arrive as strings, so anything other than the exact text "true" counts
        // as unchecked.
        boolean createModel = values.get("create_model").equals("true");
        boolean createEtTab = values.get("create_et_tab").equals("true");
        boolean rebuildIdx = values.get("atabIdxRebuild").equals("true");
        boolean delDups = values.get("del_dups").equals("true");
        boolean mbvMethod = values.get("mbv_method").equals("true");
        boolean parse = values.get("parse").equals("true");

        // Both stay 0 when the database is older than 19c, which makes the index disable and
        // rebuild steps always eligible.
        int is193OrAfter = 0;
        int is19cSpecific = 0;

        /**
         * 19c or later related variables
         */
        if (is19cOrAfter) {

            // Falls back to the node's version string if reading the JDBC metadata throws.
            String dbVersion = nodeObj.getDBVersion();
      
            try {
                dbVersion = conn.getMetaData().getDatabaseProductVersion();            

                // Keeps the text from "VERSION " onward and prefixes it, so the checks below look
                // for the version number after a space.
                int start = dbVersion.toUpperCase().indexOf("VERSION ");

                if (start > -1) {
                    dbVersion = "Oracle Database " + dbVersion.substring(start);
                }
            } catch (Exception e) {
                // do nothing
            }

            // Example: "Oracle Database Version 19.3.0.0.0" gives is193OrAfter 1; "Version
            // 19.2.0.0.0" gives 0; a 21 release also gives 1 because none of the three patterns
            // match.
            if (dbVersion.indexOf(" 19.0") > -1 || dbVersion.indexOf(" 19.1.") > -1 || dbVersion.indexOf(" 19.2.") > -1) {
                is193OrAfter = 0;
            } else {
                is193OrAfter = 1;
            }

            // Set only for a 19 release other than 19.0, 19.1 or 19.2; "Version 19.3.0.0.0" sets
            // it, while "Version 21.3.0.0.0" leaves it 0.
            if (dbVersion.indexOf(" 19.") > -1 && dbVersion.indexOf(" 19.0") <= -1 && dbVersion.indexOf(" 19.1.") <= -1 &&
                dbVersion.indexOf(" 19.2.") <= -1) {
                is19cSpecific = 1;
            }
        }

        PLSQLBlockTemplate ceEtTabTemplate = new PLSQLBlockTemplate(getQuery(conn, "CREATE_ET_TAB"));

        // The event trace table block comes first so it exists before the later blocks run.
        if (createEtTab) {
            sb.append(ceEtTabTemplate.toString());
        }

        String semModelQuery = getQuery(conn, "FULL_SIMPLE_CREATE_SEM_MODEL");

        // For these releases the stored template is replaced by an inline block; in MDSYS it
        // creates the model_name_TPL table with a TRIPLE column, an index on it and an insert
        // grant to MDSYS before creating the model, otherwise it creates the model with no
        // application table.
        if (is19cSpecific != 0) {

            semModelQuery = "BEGIN\n" + 
            "  IF (#network_owner# = 'MDSYS') THEN\n" + 
            "    EXECUTE IMMEDIATE\n" + 
            "      'CREATE TABLE #model_name#_TPL (TRIPLE SDO_RDF_TRIPLE_S) #COMPRESS#';\n" + 
            "    \n" + 
            "    EXECUTE IMMEDIATE\n" + 
            "      'CREATE INDEX #model_name#_IDX$ ON #model_name#_TPL app (\n" + 
            "        BITAND(app.TRIPLE.rdf_m_id,79228162514264337589248983040)/4294967296,\n" + 
            "        app.TRIPLE.rdf_s_id,\n" + 
            "        app.TRIPLE.rdf_p_id,\n" + 
            "        app.TRIPLE.rdf_c_id)\n" + 
            "      #COMPRESS#';\n" + 
            "    \n" + 
            "    EXECUTE IMMEDIATE\n" + 
            "      'GRANT INSERT on  #model_name#_TPL to MDSYS'; \n" + 
            "    \n" + 
            "    SEM_APIS.CREATE_SEM_MODEL(\n" + 
            "         model_name  => '#model_name#',\n" + 
            "         table_name  => '#model_name#_TPL',\n" + 
            "         column_name => 'TRIPLE',\n" + 
            "         network_owner => #network_owner#,\n" + 
            "         network_name => #network_name#);    \n" + 
            "  ELSE\n" + 
            "    SEM_APIS.CREATE_SEM_MODEL(\n" + 
            "      model_name  => '#model_name#',\n" + 
            "      table_name  => null,\n" + 
            "      column_name => null,\n" + 
            "      network_owner => #network_owner#,\n" + 
            "      network_name => #network_name#); \n" + 
            "  END IF;\n" + 
            "END;";
            
        }

        // Resolves the #COMPRESS# markers according to the compression setting cached in setConn.
        semModelQuery = RDFStringUtils.updateScriptCompression(semModelQuery, isCompressionEnabled);

        PLSQLBlockTemplate semModelTemplate = new PLSQLBlockTemplate(semModelQuery);
        // Inserted RAW because the block already quotes it and also builds identifiers such as the
        // _TPL table name from it.
        semModelTemplate.replaceToken("#model_name#", values.get("model_name"), PLSQLBlockTemplate.ParamType.RAW);

        String networkOwner = values.get("network_owner");
        String networkName = values.get("network_name");

        // The network tokens are filled only on 19c or later; a null, blank or MDSYS owner becomes
        // the MDSYS owner with a literal null network name.
        if (is19cOrAfter) {
            if (networkOwner == null || networkOwner.trim().isEmpty() || networkOwner.equalsIgnoreCase("MDSYS")) {

                semModelTemplate.replaceToken("#network_owner#", "MDSYS", PLSQLBlockTemplate.ParamType.STRING);
                semModelTemplate.replaceToken("#network_name#", "null", PLSQLBlockTemplate.ParamType.RAW);

            } else {
                semModelTemplate.replaceToken("#network_owner#", networkOwner, PLSQLBlockTemplate.ParamType.STRING);
                semModelTemplate.replaceToken("#network_name#", networkName, PLSQLBlockTemplate.ParamType.STRING);
            }
        }
        
        semModelTemplate.setEndingSlash(true);

        // The model block is built even when unchecked, but only appended when create_model is
        // true, so it runs before the load.
        if (createModel) {
            sb.append(semModelTemplate.toString());
        }

        // Unlike the enquoted catalog in createControls, this name is raw text, e.g. owner SCOTT
        // and network NET1 give SCOTT.NET1#RDF_MODEL.
        String modelsTable = "MDSYS.RDF_MODEL";

        if (networkOwner != null && !networkOwner.equalsIgnoreCase("MDSYS")) {
            modelsTable = networkOwner + "." + networkName + "#RDF_MODEL";
        }

        // The index steps apply before 19.3 or whenever the network owner shown in the read-only
        // control is MDSYS.
        if ( is193OrAfter == 0 || txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")) {
            // Appended before the bulk load so the application table indexes are unusable during
            // the load, and rebuilt by the block at the end.
            PLSQLBlockTemplate appTabIdxUnusableTemplate = new PLSQLBlockTemplate(getQuery(conn, "APP_TAB_IDX_UNUSABLE"));

            appTabIdxUnusableTemplate.replaceToken("#models_table#", modelsTable, PLSQLBlockTemplate.ParamType.RAW);
            appTabIdxUnusableTemplate.replaceToken("#model_name#", values.get("model_name"), PLSQLBlockTemplate.ParamType.STRING);
            appTabIdxUnusableTemplate.setEndingSlash(true);

            if (rebuildIdx) {
                sb.append(appTabIdxUnusableTemplate.toString());
            }
        }

        // Example: dop 4, MBV partitions 1, del_dups checked and parse checked with the default
        // flags give "  PARALLEL=4  DEL_BATCH_DUPS=USE_INSERT  PARSE ".
        int dop = Integer.parseInt(values.get("dop"));
        String flags = values.get("flags");
        if (dop > 1)
            flags += " " + "PARALLEL=" + dop + " ";

        int mbvParts = Integer.parseInt(values.get("mbv_parts"));
        if (mbvParts > 1)
            flags += " " + "MBV_PARTITIONS=" + mbvParts + " ";

        if (delDups)
            flags += " " + "DEL_BATCH_DUPS=USE_INSERT ";

        if (mbvMethod)
            flags += " " + "MBV_METHOD=SHADOW ";
        
        if (parse)
            flags += " "+ "PARSE ";

        // The load block is appended unconditionally; every other block depends on a checkbox.
        PLSQLBlockTemplate bulkLoadTemplate = new PLSQLBlockTemplate(getQuery(conn, "BULK_LOAD_FROM_STAGING_TABLE"));

        // Same network token rule as for the model block, so both blocks target the same network.
        if (is19cOrAfter) {
            if (networkOwner == null || networkOwner.trim().isEmpty() || networkOwner.equalsIgnoreCase("MDSYS")) {

                bulkLoadTemplate.replaceToken("#network_owner#", "MDSYS", PLSQLBlockTemplate.ParamType.STRING);
                bulkLoadTemplate.replaceToken("#network_name#", "null", PLSQLBlockTemplate.ParamType.RAW);

            } else {
                bulkLoadTemplate.replaceToken("#network_owner#", networkOwner, PLSQLBlockTemplate.ParamType.STRING);
                bulkLoadTemplate.replaceToken("#network_name#", networkName, PLSQLBlockTemplate.ParamType.STRING);
            }
        }

        bulkLoadTemplate.replaceToken("#model_name#", values.get("model_name"), PLSQLBlockTemplate.ParamType.STRING);
        bulkLoadTemplate.replaceToken("#table_owner#", values.get("table_owner"), PLSQLBlockTemplate.ParamType.STRING);
        bulkLoadTemplate.replaceToken("#table_name#", values.get("table_name"), PLSQLBlockTemplate.ParamType.STRING);
        // Owner and table name are supplied in two token forms, STRING and RAW, for the different
        // places the template uses them.
        bulkLoadTemplate.replaceToken("#table_owner_raw#", values.get("table_owner"), PLSQLBlockTemplate.ParamType.RAW);
        bulkLoadTemplate.replaceToken("#table_name_raw#", values.get("table_name"), PLSQLBlockTemplate.ParamType.RAW);
        bulkLoadTemplate.replaceToken("#flags#", flags, PLSQLBlockTemplate.ParamType.STRING);
        bulkLoadTemplate.replaceToken("#start_comment#", values.get("start_comment"), PLSQLBlockTemplate.ParamType.STRING);
        bulkLoadTemplate.replaceToken("#end_comment#", values.get("end_comment"), PLSQLBlockTemplate.ParamType.STRING);

        bulkLoadTemplate.setEndingSlash(true);

        sb.append(bulkLoadTemplate.toString());

        // Uses the same condition as the disabling step, so an index made unusable before the load
        // is always paired with a rebuild here when rebuildIdx is set.
        if ( is193OrAfter == 0 || txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")) {
        
            String rebuildScript = RDFStringUtils.updateScriptCompression(getQuery(conn, "APP_TAB_IDX_REBUILD"), isCompressionEnabled);

            PLSQLBlockTemplate appTabIdxRebuildTemplate = new PLSQLBlockTemplate(rebuildScript);

            appTabIdxRebuildTemplate.replaceToken("#models_table#", modelsTable, PLSQLBlockTemplate.ParamType.RAW);
            appTabIdxRebuildTemplate.replaceToken("#model_name#", values.get("model_name"), PLSQLBlockTemplate.ParamType.STRING);
            // The rebuild uses the same degree of parallelism as the load.
            appTabIdxRebuildTemplate.replaceToken("#parallel#", Integer.toString(dop), PLSQLBlockTemplate.ParamType.STRING);
            appTabIdxRebuildTemplate.setEndingSlash(true);

            if (rebuildIdx) {
                sb.append(appTabIdxRebuildTemplate.toString());
            }

        }

        // Empty blocks are never added; with every option off the script is just the bulk load
        // block.
        return sb.toString();
    }

    @Override
    protected String getHelpId() {
        // Fixed help topic id for this dialog.
        return "rdfplugin-intro__GUID-55FCF41F-62F0-4B5E-BEF6-2C43A280C02F";
    }
}
