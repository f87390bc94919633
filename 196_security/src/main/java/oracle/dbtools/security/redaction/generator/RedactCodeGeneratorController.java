/*
 * Builds PL/SQL anonymous-block scripts that create, alter, drop, enable or disable a redaction
 * policy described by a RedactModel. Each public script method picks a template name from the
 * model, puts the model's values into a map under the key "model" (plus change flags under
 * "changes" for alter), and has the RedactCodeGenerator singleton render that template for the
 * model's database version. The rendered text is then wrapped in BEGIN, END; and a terminating
 * slash line. The model is the one shared piece of state: it is set by the constructor or setModel
 * and read anew on every call, so a new model can be swapped in without creating a new controller.
 */
package oracle.dbtools.security.redaction.generator;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.security.redaction.model.RedactModel;

/**
 * This class is responsible of creating the string that would hold the combination of DBMS_REDACT.ADD_POLICY and similarly 
 * for ALTER and DROP statements.
 *
 */
public class RedactCodeGeneratorController {
  /**
   * The model read by every script method; it must be set before any of them is called.
   */
  RedactModel redactModel = null;
  /**
   * The wrapper pieces joined around each rendered block: BEGIN, the block, END; then a slash on
   * its own line.
   */
  private String beginScript ="BEGIN\n";
  private String endScript ="END;\n";
  private String slashScript = "/\n"; 

  public RedactCodeGeneratorController(RedactModel redactModel) {
    this.redactModel = redactModel;
  }

  public void setModel(RedactModel redactModel) {
    this.redactModel = redactModel;
  }

  /**
   * Returns null when the model has no policy name (null, empty or only spaces), so nothing is
   * rendered for an unnamed policy; otherwise returns BEGIN, the rendered block, END; and the
   * slash line.
   */
  public String getCreateRedactScript() {
    String createRedactScriptWithSlash = null;
    String createRedactScript = null;
    String templateName = redactModel.getPolicyName();
    if (templateName == null || templateName.trim().length() == 0)
      return createRedactScript;
    Map<String, Object> dataModel = new HashMap<String, Object>();

    RedactCodeGenerator redactCodeGenerator = RedactCodeGenerator
        .getInstance();
    String dbVersion = redactModel.getDBVersion();
    // The template is chosen from the regexp flag and function type before rendering, so the data
    // map only needs the model's values.
    String templatetoOpen = getRedactCreateCodeGeneratorOption(redactModel);

    dataModel.put("model", collectPropertiesFromModel(redactModel));

    //Generate code for model + code generator option(templatetoOpen)
    String createPolicyBlock = redactCodeGenerator.generate(dbVersion,
        templatetoOpen, dataModel);
    // wrap the block in BEGIN and END
    createRedactScript = beginScript + createPolicyBlock + "\n"
        + endScript;
    createRedactScriptWithSlash = createRedactScript + slashScript;

    return createRedactScriptWithSlash;
  }

  /**
   * Returns null when the model reports no policy changes. Otherwise the template receives both
   * the current values ("model") and per-property change flags ("changes"), so it can render only
   * the parameters that differ.
   */
  public String getAlterRedactScript() {
    String alter_redact_script = null;
    Map<String, Object> dataModel = new HashMap<String, Object>();

    RedactCodeGenerator redactCodeGenerator = RedactCodeGenerator
        .getInstance();
    String dbVersion = redactModel.getDBVersion();
    String templatetoOpen = getRedactAlterCodeGeneratorOption(redactModel);

    if (redactModel.alterPolicyChanges()) {
      dataModel.put("changes",collectChangesPropertiesFromModel(redactModel));
      dataModel.put("model", collectPropertiesFromModel(redactModel));

      // removeLastComma cuts the text at its last comma and closes the call, and a newline is
      // added before END;.
      String alterPolicy = removeLastComma(redactCodeGenerator.generate(dbVersion, templatetoOpen, dataModel)) + "\n";
      String altersyntax_body = alterPolicy;
      alter_redact_script = beginScript + altersyntax_body + endScript + slashScript;
    }

    return alter_redact_script;
  }

  /**
   * The drop template is fixed and does not depend on the model, though the model's values are
   * still passed in.
   */
  public String getDropRedactScript() {
    String drop_redact_script = null;
    String script = null;
    Map<String, Object> dataModel = new HashMap<String, Object>();

    RedactCodeGenerator redactCodeGenerator = RedactCodeGenerator
        .getInstance();
    String dbVersion = redactModel.getDBVersion();
    String templatetoOpen = getRedactDropCodeGeneratorOption();

    dataModel.put("model", collectPropertiesFromModel(redactModel));

    script = redactCodeGenerator.generate(dbVersion, templatetoOpen,
        dataModel);

    drop_redact_script = beginScript + script + "\n" + endScript + slashScript;

    return drop_redact_script;
  }

  /**
   * Renders the enable template when the model is enabled and the disable template otherwise.
   */
  public String getEnableDisableRedactScript() {
    String redact_script = null;
    String script = null;
    Map<String, Object> dataModel = new HashMap<String, Object>();

    RedactCodeGenerator redactCodeGenerator = RedactCodeGenerator
        .getInstance();
    String dbVersion = redactModel.getDBVersion();
    String templatetoOpen = getRedactCreateCodeGeneratorEnableDisableOption(redactModel);

    dataModel.put("model", collectPropertiesFromModel(redactModel));

    script = redactCodeGenerator.generate(dbVersion, templatetoOpen,
        dataModel);

    redact_script = beginScript + script + "\n" + endScript + slashScript;

    return redact_script;
  }

  private String getRedactDropCodeGeneratorOption() {
    //Code generator option for template to choose when drop is selected from UI.
    return RedactCodeGeneratorConstants.REDACT_POLICY_DROP;
  }

  /**
   * Each flag is true when the matching compare method returns false, meaning that property
   * differs. For example, if only compareExpression() returns false, only "expression" maps to
   * true.
   */
  private Map<String, Object> collectChangesPropertiesFromModel(
      RedactModel redactModel) {
    Map<String, Object> dataModel = new HashMap<String, Object>();

    dataModel.put("policy_description", new Boolean(!redactModel.comparePolicyDescription()));
    dataModel.put("expression", new Boolean(!redactModel.compareExpression()));
    dataModel.put("action", new Boolean(!redactModel.compareAction()));
    dataModel.put("column_description", new Boolean(!redactModel.compareColumnDescription()));
    dataModel.put("function_type", new Boolean(!redactModel.compareFunctionType()));
    dataModel.put("function_parameters", new Boolean(!redactModel.compareFunctionParameters()));
    dataModel.put("regexp_pattern", new Boolean(!redactModel.compareRegexpPattern()));
    dataModel.put("regexp_replace_string", new Boolean(!redactModel.compareRegexpReplaceString()));
    dataModel.put("regexp_position", new Boolean(!redactModel.compareRegexpPosition()));
    dataModel.put("regexp_occurrence", new Boolean(!redactModel.compareRegexpOccurrence()));
    dataModel.put("regexp_match_parameter", new Boolean(!redactModel.compareRegexpMatchParameter()));

    return dataModel;
  }

  /**
   * Schema, object and column names pass through quoteIdentifier before they go to the template.
   * The descriptions, expression, function and regexp values go in exactly as the model returns
   * them.
   */
  private Map<String, Object> collectPropertiesFromModel(RedactModel redactModel) {
    DBUtil dbutilInstance = DBUtil.getInstance(redactModel.getConnection());
    Map<String, Object> dataModel = new HashMap<String, Object>();
    dataModel.put("policy_name", redactModel.getPolicyName());
    dataModel.put("policy_description",redactModel.getPolicyDescription());
    dataModel.put("object_schema", quoteIdentifier(dbutilInstance,redactModel.getSchemaName()));
    dataModel.put("object_name", quoteIdentifier(dbutilInstance,redactModel.getObjectName()));
    dataModel.put("column_name", quoteIdentifier(dbutilInstance,redactModel.getColumnName()));
    dataModel.put("column_description",redactModel.getColumnDescription());
    dataModel.put("expression", redactModel.getExpression());
    dataModel.put("enabled", redactModel.isEnabled());
    dataModel.put("function_type", redactModel.getFunctionType());
    dataModel.put("function_parameters", redactModel.getFunctionParameters());
    dataModel.put("action", redactModel.getActionType());
    dataModel.put("regexp_pattern", redactModel.getRegexpPattern());
    dataModel.put("regexp_replace_string", redactModel.getRegexpReplaceString());
    dataModel.put("regexp_position", redactModel.getRegexpPosition());
    dataModel.put("regexp_occurrence", redactModel.getRegexpOccurrence());
    dataModel.put("regexp_match_parameter", redactModel.getRegexpMatchParameter());
    return dataModel;
  }

  
  /**
   * Only a string with length goes to addDbQuotes; a null or empty value is returned unchanged.
   */
  private static String quoteIdentifier(DBUtil dbutilInstance, String str){
     return ModelUtil.hasLength(str)?dbutilInstance.addDbQuotes(str, false): str;
  }
  
  /**
   * The regexp flag is checked first and, when set, overrides the function type.
   */
  private String getRedactCreateCodeGeneratorOption(RedactModel redactModel) {
    String objectName = redactModel.getColumnName();
    String schemaname = redactModel.getSchemaName();
    String functionType = redactModel.getFunctionType();
    String functionParameters = redactModel.getFunctionParameters();
    // pick the template from the regexp flag and the function type
    Boolean isRegExpOption = new Boolean(redactModel.getIsRegexp());
    if (isRegExpOption.booleanValue() == false) {
      // Without regexp, FULL, RANDOM and NONE each map to one named template.
      if (redactModel.getFunctionType().equals("DBMS_REDACT.FULL")) {
        return "REDACT_POLICY_CREATE_FULL_WITHOUT_FUNCTION_PARAMS";
      } else if (redactModel.getFunctionType().equals("DBMS_REDACT.RANDOM")) {
        return "REDACT_POLICY_CREATE_RANDOM_WITHOUT_FUNCTION_PARAMS";
      } else if (redactModel.getFunctionType().equals("DBMS_REDACT.NONE")) {
        return "REDACT_POLICY_CREATE_NONE_WITHOUT_FUNCTION_PARAMS";
      }
      else if (redactModel.getFunctionType().equals("DBMS_REDACT.PARTIAL")) {
        // PARTIAL uses the template that takes function parameters only when the parameter string
        // holds something other than spaces. A null or blank string selects the template without
        // them.
        String funparam = redactModel.getFunctionParameters();
        if(funparam != null && funparam.trim().length() > 0)
          return "REDACT_POLICY_CREATE_PARTIAL_WITH_FUNCTION_PARAMS";
        else
          return "REDACT_POLICY_CREATE_PARTIAL_WITHOUT_FUNCTION_PARAMS";
      }
    } else {
      return RedactCodeGeneratorConstants.REDACT_POLICY_CREATE_REGEXP;
    }
    // Reached when the regexp flag is off and the function type matches none of the four names
    // above.
    return RedactCodeGeneratorConstants.REDACT_POLICY_CREATE_FULL;
  }

  private String getRedactCreateCodeGeneratorEnableDisableOption(
      RedactModel redactModel) {
    Boolean isEnabled = new Boolean(redactModel.isEnabled());
    if (isEnabled.booleanValue() == true) {
      return RedactCodeGeneratorConstants.REDACT_POLICY_ENABLE;
    } else {
      return RedactCodeGeneratorConstants.REDACT_POLICY_DISABLE;
    }
  }

  /**
   * Returns null rather than the disable template when the model is not enabled.
   */
  private String getRedactCreateCodeGeneratorEnableOption(
      RedactModel redactModel) {
    Boolean isEnabled = new Boolean(redactModel.isEnabled());
    if (isEnabled.booleanValue() == true) {
      return RedactCodeGeneratorConstants.REDACT_POLICY_ENABLE;
    } else {
      return null;
    }
  }

  private String getRedactAlterCodeGeneratorOption(RedactModel redactModel) {
    return RedactCodeGeneratorConstants.REDACT_POLICY_ALTER_ONLY_CHANGE_TEMPLATE; 
  }

  /**
   * Expects the rendered text to contain at least one comma. Everything from the last comma on is
   * dropped and replaced by a newline and ");". For example, "ADD(p => 'X',\n" becomes "ADD(p =>
   * 'X'\n);".
   */
  private String removeLastComma(String alter_body)
  {
    int lastIndex = alter_body.lastIndexOf(',');
    alter_body = alter_body.substring(0, lastIndex) + "\n" + ");";
    return alter_body;
  }
}
