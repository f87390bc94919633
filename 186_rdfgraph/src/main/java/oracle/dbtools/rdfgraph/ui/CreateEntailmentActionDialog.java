/*
 * Builds the dialog that generates a CREATE_ENTAILMENT script. The main controls collect the
 * network, entailment name, the fixed passes value, the degree of parallelism, option check boxes,
 * inference components and free-form options. The two returned tabs fill shuttle controls with
 * model names and valid rulebase names read from the chosen network's metadata. getScript loads
 * the template, fills in the network values, then replaces each remaining #placeholder# with the
 * entered values, the selected shuttle lists and the options string from getOptionsString.
 * shtModels and shtRulebases are only assigned when their tabs build their controls, so those tabs
 * must be created before getScript runs.
 */
package oracle.dbtools.rdfgraph.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.ParamListGenerator;

public class CreateEntailmentActionDialog extends AbstractRDFActionDialog {

    // ActionDialog Controls
    private TextBoxActionControl txtEnentailmentName;
    private TextBoxActionControl txtInfPasses;
    /**
     * Holds the selected models; it is assigned inside the models tab's createControls, so it
     * stays null until that tab has been built.
     */
    SearchAndSelectActionControl srchModels;
    SearchAndSelectActionControl srchRulebases;
    StringShuttleControl shtModels;
    StringShuttleControl shtRulebases;
    private SpinnerActionControl spinDOP;

    private BooleanCheckBoxActionControl chkSAME_AS;
    private BooleanCheckBoxActionControl chkInc;
    private BooleanCheckBoxActionControl chkRAW8;
    private BooleanCheckBoxActionControl chkENTAIL_ANYWAY;
    private BooleanCheckBoxActionControl chkUSER_RULES;
    private TextBoxActionControl txtInfComponents;
    private TextBoxActionControl txtOptions;

    protected List<ActionControl> createControls(Connection connection) {
        this.setConnection(connection);
        // Create the controls
        txtEnentailmentName = new TextBoxActionControl("index_name_in",
                RdfgraphArb.getString("CreateEntailmentActionDialog.ENTAILMENT_NAME"), "myrule_idx_mymodel");

        txtInfPasses =
            new TextBoxActionControl("passes", RdfgraphArb.getString("CreateEntailmentActionDialog.PASSES"),
                                     "SEM_APIS.REACH_CLOSURE");
        // Read-only, so the passes value always stays at its default.
        txtInfPasses.setEditable(false);
        // Its value is read back under the id "dop" and parsed with Integer.parseInt in
        // getOptionsString, where 0 leaves DOP out of the options.
        spinDOP = new SpinnerActionControl("dop", "DOP", 0, 0, 512, 1);


        // Each check box id, such as OPT_SAMEAS, is the key getOptionsString reads; a checked box
        // contributes the matching NAME=T entry.
        chkSAME_AS = new BooleanCheckBoxActionControl("OPT_SAMEAS", "OPT_SAMEAS=T", false, false);
        chkInc = new BooleanCheckBoxActionControl("INC", "INC=T", false, false);
        chkRAW8 = new BooleanCheckBoxActionControl("RAW8", "RAW8=T", false, false);
        chkENTAIL_ANYWAY = new BooleanCheckBoxActionControl("ENTAIL_ANYWAY", "ENTAIL_ANYWAY=T", false, false);
        chkUSER_RULES = new BooleanCheckBoxActionControl("USER_RULES", "USER_RULES=T", false, false);
        txtInfComponents = new TextBoxActionControl("INF_COMPONENTS_IN", "INF_COMPONENTS_IN", "");
        txtOptions = new TextBoxActionControl("OPTIONS", "Additional options", "");

        // The control ids added here are the keys that getScript and getOptionsString later read
        // from ActionDialog.Values.
        return new ArrayList<ActionControl>() {
            {
                add(txtNetworkOwner);
                add(txtNetworkName);
                add(txtEnentailmentName);
                add(txtInfPasses);
                add(spinDOP);
                add(chkSAME_AS);
                add(chkInc);
                add(chkRAW8);
                add(chkENTAIL_ANYWAY);
                add(chkUSER_RULES);
                add(txtInfComponents);
                add(txtOptions);
            }
        };
    }

    protected List<ActionDialogTab> createAdditionalTabs() {
        ActionDialogTab modelsInTab = new ActionDialogTab("models_in", 
                        RdfgraphArb.getString("MODELS")) {
            @Override
            protected List<ActionControl> createControls(Connection connection) {
               
                return new ArrayList<ActionControl>() {
                    {
                        DBUtil dbUtil = DBUtil.getInstance(connection);
                        String sql = "SELECT model_name from MDSYS.RDF_MODEL$";
                        // Networks not owned by MDSYS keep their metadata in OWNER.NETWORK# prefixed tables
                        if(!txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")){
                            sql = "SELECT model_name from "
                                            +txtNetworkOwner.getValue().get()+"."+txtNetworkName.getValue().get()
                                            +"#RDF_MODEL$";
                        }
                        // The model_type='M' filter is appended to whichever query was chosen, and
                        // each row is read by its upper-case MODEL_NAME column.
                        List<String> modelNames = dbUtil.executeReturnList(sql+" where model_type='M'", Collections.emptyMap()).stream().map(map-> {return (String) map.get("MODEL_NAME");}).collect(Collectors.toList());
                        shtModels=new StringShuttleControl("models", "", modelNames, Collections.emptyList());
                        add(shtModels);                        
                    }
                };
            }
        };

        ActionDialogTab rulebasesInTab = new ActionDialogTab("rulebases_in", 
                        RdfgraphArb.getString("RULEBASES")) {
            @Override
            protected List<ActionControl> createControls(Connection connection) {
                return new ArrayList<ActionControl>() {
                    {
                        DBUtil dbUtil = DBUtil.getInstance(connection);
                        String sql = "SELECT RULEBASE_NAME from MDSYS.SEM_RULEBASE_INFO where STATUS='VALID'";
                        // Same owner check as the models tab: a non-MDSYS owner reads
                        // OWNER.NETWORK#SEM_RULEBASE_INFO, still keeping only rows with
                        // STATUS='VALID'.
                        if(!txtNetworkOwner.getValue().get().equalsIgnoreCase("MDSYS")){
                            sql = "SELECT RULEBASE_NAME from "
                                            +txtNetworkOwner.getValue().get()+"."+txtNetworkName.getValue().get()
                                            +"#SEM_RULEBASE_INFO where STATUS='VALID'";
                        }
                        List<String> rulebaseNames = dbUtil.executeReturnList(sql, Collections.emptyMap()).stream().map(map-> {return (String) map.get("RULEBASE_NAME");}).collect(Collectors.toList());
                        shtRulebases = new StringShuttleControl("rulebases", "", rulebaseNames, Collections.emptyList());
                        add(shtRulebases);                        
                    }
                };
            }
        };
        
        ActionDialogTab infComponentsInTab = 
             new ActionDialogTab("inf_components_in", 
                             RdfgraphArb.getString("CreateEntailmentActionDialog.INFERENCE_COMPONENTS"))
        {
            @Override
            protected List<ActionControl> createControls(Connection connection) {
                return new ArrayList<ActionControl>() {
                    {        
                        
                    }
                };
            }
        };

        ActionDialogTab incrDialog = 
            new ActionDialogTab("delta_in", 
                            RdfgraphArb.getString("CreateEntailmentActionDialog.INCREMENTAL"))
       {
           @Override
           protected List<ActionControl> createControls(Connection connection) {
               return new ArrayList<ActionControl>() {
                   {        
                       
                   }
               };
           }
       };

       ActionDialogTab nggiTab = 
        new ActionDialogTab("NGGI", 
                        "NGGI")
       {
            @Override
           protected List<ActionControl> createControls(Connection connection) {
               return new ArrayList<ActionControl>() {
                   {        
                       
                   }
               };
           }
       };
       
        // The returned tabs hold the two shuttles whose selections getScript turns into the model
        // and rulebase parameters.
        return new ArrayList<ActionDialogTab>(){
                    {
                        add(modelsInTab);
                        add(rulebasesInTab);
                    }
                };
    }

    /**
     * Fills the CREATE_ENTAILMENT template with String.replaceAll. The entailment name, model and rulebase
     * lists, inference components and options go through Matcher.quoteReplacement, so '$' or '\' stays literal.
     */
    @Override
    protected String getScript(ActionDialog.Values values) {
        // Now we take the template and substitute the values
        String SQLStatement = getQuery(this.connection, "CREATE_ENTAILMENT");

        // Network placeholders are filled first, and the remaining placeholders are replaced on
        // the result.
        SQLStatement=updateScriptNetworkInfo(SQLStatement, values);
        
        // replaceAll takes a regex, but '#' and the letters in the placeholder are not
        // metacharacters, so it matches the text literally.
        SQLStatement =
            SQLStatement.replaceAll("#index_name_in#", Matcher.quoteReplacement(values.get("index_name_in")));

        // Only the "selected" side of each shuttle is used; models listed but not moved across are
        // ignored.
        List<String> models = shtModels.getValue().getList("selected");
        List<String> rulebases = shtRulebases.getValue().getList("selected");
        
        // With nothing selected the placeholder becomes the bare word null rather than an empty
        // list, so the call receives SQL NULL.
        if (models.size() == 0)
            SQLStatement = SQLStatement.replaceAll("#models_in#", "null");
        else
            SQLStatement =
                    SQLStatement.replaceAll("#models_in#",
                    Matcher.quoteReplacement(ParamListGenerator.genSEM_MODELS(models)));

        if (rulebases.size() == 0)
            SQLStatement = SQLStatement.replaceAll("#rulebases_in#", "null");
        else
            SQLStatement =
                    SQLStatement.replaceAll("#rulebases_in#",
                    Matcher.quoteReplacement(ParamListGenerator.genSEM_RULEBASES(rulebases)));

        // The inference components text goes in unchanged, so the user must type it exactly as the
        // template expects.
        SQLStatement =
                SQLStatement.replaceAll("#inf_components_in#",
                                        Matcher.quoteReplacement(values.get("INF_COMPONENTS_IN")));
        
        SQLStatement =
                SQLStatement.replaceAll("#options#", Matcher.quoteReplacement(getOptionsString(values)));

        return SQLStatement;
    }

    /**
     * Joins the active options with commas in a fixed order: OPT_SAMEAS, INC, RAW8, ENTAIL_ANYWAY,
     * USER_RULES, DOP, then the free-form text. Example: INC and RAW8 checked, dop 4 and "X=Y"
     * typed gives 'INC=T,RAW8=T,DOP=4,X=Y'.
     */
    public String getOptionsString(ActionDialog.Values values) {
        StringBuilder options = new StringBuilder();
        if (values.get("OPT_SAMEAS").equals("true"))
        {
            // A comma is added only when something is already present, so the string never starts
            // with a comma.
            if (options.length() > 0)
                options.append(",");
            options.append("OPT_SAMEAS=T");
        }
        if (values.get("INC").equals("true"))
        {
            if (options.length() > 0)
                options.append(",");
            options.append("INC=T");
        }
        if (values.get("RAW8").equals("true"))
        {
            if (options.length() > 0)
                options.append(",");
            options.append("RAW8=T");
        }
        if (values.get("ENTAIL_ANYWAY").equals("true"))
        {
            if (options.length() > 0)
                options.append(",");
            options.append("ENTAIL_ANYWAY=T");
        }
        if (values.get("USER_RULES").equals("true"))
        {
            if (options.length() > 0)
                options.append(",");
            options.append("USER_RULES=T");
        }

        // A value that is not an integer makes parseInt throw NumberFormatException; DOP is
        // appended only when the value is above zero.
        int dop = Integer.parseInt( values.get("dop"));
        if (dop > 0)
        {
            if (options.length() > 0)
                options.append(",");
            options.append("DOP=" + Integer.toString(dop));
        }
        String advopts=values.get("OPTIONS");
        // A null or empty OPTIONS value adds nothing; any other text is appended as typed, without
        // trimming.
        if(advopts!=null && advopts.length()>0){
            if (options.length() > 0)
                options.append(",");
            options.append(advopts);
        }
        
        // When nothing is selected the result is an unquoted null, so the template receives SQL
        // NULL instead of an empty string literal.
        if (options.length()==0){
            return "null";
        }
        return "'"+options.toString()+"'";
    }

    @Override
    protected String getTitle() {
        return RdfgraphArb.getString("CreateEntailmentActionDialog.CREATE_ENTAILMENT__RULES_INDEX_");
    }

}
