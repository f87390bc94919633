/*
 * Holds the state of a data redaction policy for one table or view in two string maps, one for the
 * values being edited and one for the values read back from the database, plus arrays of column
 * names and of old per-column settings. The constructor seeds both maps with defaults, binds the
 * object and its connection, and runs a series of named queries. Each query method takes the
 * connection lock, binds owner and object (and a column where one is selected), hands the rows to
 * a matching reader, and closes the rows and unlocks in a finally block. The readers go through
 * the public setters, so the setters' rules on null, empty and unknown input also govern loaded
 * data. Callers then edit the current values and use the compare methods and alterPolicyChanges to
 * see whether the edit differs from what was loaded.
 */
package oracle.dbtools.security.redaction.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.security.redaction.dialogs.RedactConstants;
import oracle.dbtools.security.redaction.utils.RedactUtils;

/**
 * Every value lives under a string key such as "redaction_policy_name", so a key spelt differently
 * in a setter and its getter would silently read null; the current and old models share key names
 * so they can be compared pairwise.
 */
public class RedactModel {

    /**
     * Values being edited; all are strings, including flags such as "TRUE" and numbers such as the
     * regexp position "1".
     */
    private HashMap<String, String> redactModel = null;
    /**
     * Values read from the policies query and set through the setOld methods; a key never put here
     * reads as null, which the compare methods treat as different from any non-null current value.
     */
    private HashMap<String, String> oldRedactModel = null;
    /**
     * One entry per row of the redaction columns query; it stays null until that query returns a
     * result set, and findOldColumnDetails searches it.
     */
    private RedactColumn[] oldRedactColumns = null;
    
    private DBObject dbObject;
    private Connection connection;
    /**
     * Filled only by setArgsContext; null until then.
     */
    private String operationMode = null;
    private String operationObject = null;

    /**
     * Each of these arrays stays null when its query cannot lock the connection or fails before
     * its reader runs, so callers must allow for null as well as an empty array.
     */
    private String[] allColumnNames = null;
    private String[] redactedColumnNames = null;
    private String[] nonRedactedColumnNames = null;

    /**
     * These five are held only in fields, not in either map, so the compare methods and
     * alterPolicyChanges never look at them.
     */
    private String sessionUser = null;
    private String sessionChoice = null;
    private String otherUser = null;
    private String advancedExpression = null;
    private String defaultExpression = null;

    public RedactModel(DBObject dbObject) {
        // Both maps must exist before setDBObject, because setContextInformation writes schema,
        // object and column names into redactModel through its setters.
        createOldModel();
        createDefaultModel();
        
        setDBObject(dbObject);
        
        // Each of these runs its own query and overwrites current-model entries with what the
        // database holds; when a lock is refused or a query fails, the values from
        // createDefaultModel stay.
        setPreviousPolicyName();
        setAllObjectColumns();
        setPreviousRedactedColumns();
        setPreviousNonRedactedColumns();
        setPreviousExpression();
        setPreviousEnableDisabled();
        
        // This runs after the current-model queries. setOldDataFromRedactionColumns sets the old
        // expression to "1=1" only when the policies query read none.
        setOldRedactionModel();
        
        // Function and regexp settings are per column, so they are read only when the object names
        // a child column, which those queries bind as XCOLUMN.
        if(dbObject.getChildName() != null) {
            setPreviousFunctionInformation();
            setPreviousRegexpInformation();
        }
    }

    /**
     * The setters skip null or empty names, so a DBObject with no child name leaves
     * redaction_column_name at null.
     */
    private void setContextInformation(DBObject dbObject) {
        setSchemaName(dbObject.getSchemaName());
        setObjectName(dbObject.getObjectName());
        setColumnName(dbObject.getChildName());
    }

    public void setDBObject(DBObject dbObject) {
        this.dbObject = dbObject;
        // Every later query runs on this connection; passing a new DBObject replaces it and
        // rewrites the context names in the current model.
        this.connection = dbObject != null ? dbObject.getConnection() : null;
        setContextInformation(this.dbObject);
    }

    public Connection getConnection() {
        return this.connection;
    }

    public DBObject getDBObject() {
        return this.dbObject;
    }

    /**
     * These three read from the DBObject rather than the map, so the query binds follow the object
     * even if setSchemaName or setObjectName was called afterwards.
     */
    public String getDBObjectSchemaName() {
        return getDBObject().getSchemaName();
    }

    public String getDBObjectName() {
        return this.getDBObject().getObjectName();
    }

    public String getDBObjectChildName() {
        return this.getDBObject().getChildName();
    }

    /**
     * Unlike the other getters this one tolerates a null DBObject and returns null.
     */
    public String getDBVersion() {
        return this.dbObject != null ? this.dbObject.getDBVersion() : null;
    }

    /**
     * Splits on commas and trims the first two parts, e.g. "A, B" gives mode "A" and object "B";
     * further parts are ignored and fewer than two parts throw ArrayIndexOutOfBoundsException.
     */
    public void setArgsContext(String args) {

        String[] contextValues = args.split(",");
        this.operationMode = contextValues[0].trim();
        this.operationObject = contextValues[1].trim();

    }

    public String getOperationMode() {
        return this.operationMode;
    }

    public String getOperationObject() {
        return this.operationObject;
    }

    /**
     * Returns the map itself, not a copy, so puts made through it bypass the checks and mappings
     * in the setters.
     */
    public HashMap<String, String> getRedactModel() {
        return this.redactModel;
    }

    /**
     * Old-model defaults mirror the current defaults for regexp position "1" and occurrence "0",
     * so those compare methods match until one side changes, while enabled, function type and
     * action start null here.
     */
    private void createOldModel() {
        oldRedactModel = new HashMap<String, String>();
        
        //Redact policy information
        oldRedactModel.put("redaction_policy_name", null);
        oldRedactModel.put("redaction_policy_description", null);
        oldRedactModel.put("redaction_schema_name", null);
        oldRedactModel.put("redaction_object_name", null);
        
        //Redaction column information
        oldRedactModel.put("redaction_column_name", null);
        oldRedactModel.put("redaction_column_description", null);
        
        //Expression information
        oldRedactModel.put("redaction_policy_enabled", null);
        
        oldRedactModel.put("redaction_expression", null);
        oldRedactModel.put("redaction_expression_type", null);
        
        // Redaction function information
        oldRedactModel.put("redaction_function_type", null);
        oldRedactModel.put("redaction_function_parameters", null);
                
        //Regexp function information
        oldRedactModel.put("redaction_regexp_pattern", null);
        oldRedactModel.put("redaction_regexp_replace_string", null);
        oldRedactModel.put("redaction_regexp_position", "1");
        oldRedactModel.put("redaction_regexp_occurrence", "0");
        oldRedactModel.put("redaction_regexp_match_parameter", null);
        
        // Passing null stores a null action under the key rather than leaving the key absent.
        setOldActionType(null);
    }
    
    /**
     * A new policy starts enabled, with full redaction and the add-column action, so these choices
     * are already set before any query or user input.
     */
    private void createDefaultModel() {
        redactModel = new HashMap<String, String>();
        
        //Redact policy information
        redactModel.put("redaction_policy_name", null);
        redactModel.put("redaction_policy_description", null);
        redactModel.put("redaction_schema_name", null);
        redactModel.put("redaction_object_name", null);
        
        //Redaction column information
        redactModel.put("redaction_column_name", null);
        redactModel.put("redaction_column_description", null);
        
        //Expression information
        redactModel.put("redaction_policy_enabled", "TRUE");
        
        redactModel.put("redaction_expression", null);
        redactModel.put("redaction_expression_type", null);
        
        // Redaction function information
        
        redactModel.put("redaction_function_parameters_isregexp", "false");
        redactModel.put("redaction_function_type", "DBMS_REDACT.FULL");
        
        redactModel.put("redaction_function_parameters_none", null);
        redactModel.put("redaction_function_parameters_full", null);
        redactModel.put("redaction_function_parameters_partial",null);
        redactModel.put("redaction_function_parameters_random", null);
                
        //Regexp function information
        redactModel.put("redaction_regexp_pattern", null);
        redactModel.put("redaction_regexp_replace_string", null);
        redactModel.put("redaction_regexp_position", "1");
        redactModel.put("redaction_regexp_occurrence", "0");
        redactModel.put("redaction_regexp_match_parameter", null);
        
        //ADD_ACTION
        setActionType(RedactConstants.REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN);
    }


    //Redaction policy information
    public void setPolicyName(String name) {
        // Unlike the other setters, null or empty input is not ignored but stores an empty string,
        // and a real name is trimmed first, e.g. "  P1 " is stored as "P1".
        if (name != null && name.length() > 0) {
            redactModel.put("redaction_policy_name", name.trim());
        } else {
            redactModel.put("redaction_policy_name", "");
        }
    }

    public String getPolicyName() {
        return redactModel.get("redaction_policy_name");
    }

    public void printPolicyName() {
        printHashValue("redaction_policy_name",getPolicyName());
    }
    
    /**
     * Old setters ignore null or empty values, so an earlier value stays; names are stored
     * untrimmed here, though the compare methods trim both sides.
     */
    public void setOldPolicyName(String name) {
        if (name != null && name.length() > 0) {
            oldRedactModel.put("redaction_policy_name", name);
        } 
    }

    public String getOldPolicyName() {
        return oldRedactModel.get("redaction_policy_name");
    }

    public void printOldPolicyName() {
        printHashValue("redaction_policy_name",getOldPolicyName());
    }
    
    /**
     * A null or empty description leaves the previous one in place, so a description cannot be
     * cleared through this setter.
     */
    public void setPolicyDescription(String description) {
        if (description != null && description.length() > 0) {
            redactModel.put("redaction_policy_description", description);
        }
    }

    public String getPolicyDescription() {
        return redactModel.get("redaction_policy_description");
    }

    public void printPolicyDescription() {
        printHashValue("redaction_policy_description",getPolicyDescription());
    }
    
    /**
     * Same null and empty rule as setOldPolicyName; the parameter name does not matter, the value
     * goes to the description key.
     */
    public void setOldPolicyDescription(String name) {
        if (name != null && name.length() > 0) {
            oldRedactModel.put("redaction_policy_description", name);
        } 
    }

    public String getOldPolicyDescription() {
        return oldRedactModel.get("redaction_policy_description");
    }

    public void printOldPolicyDescription() {
        printHashValue("redaction_policy_description",getOldPolicyDescription());
    }
    
    /**
     * Called by setContextInformation with the DBObject's schema; a null or empty schema keeps the
     * earlier value.
     */
    public void setSchemaName(String name) {
        if (name != null && name.length() > 0) {
            redactModel.put("redaction_schema_name", name);
        }
    }

    public String getSchemaName() {
        return redactModel.get("redaction_schema_name");
    }

    public void printSchemaName() {
        printHashValue("redaction_schema_name",getSchemaName());
    }

    public void setOldSchemaName(String name) {
        if (name != null && name.length() > 0) {
            oldRedactModel.put("redaction_schema_name", name);
        } 
    }

    public String getOldSchemaName() {
        return oldRedactModel.get("redaction_schema_name");
    }

    public void printOldSchemaName() {
        printHashValue("redaction_schema_name",getOldSchemaName());
    }

    /**
     * Called by setContextInformation with the DBObject's object name; null or empty input is
     * ignored.
     */
    public void setObjectName(String name) {
        if (name != null && name.length() > 0) {
            redactModel.put("redaction_object_name", name);
        }
    }

    public String getObjectName() {
        return redactModel.get("redaction_object_name");
    }

    public void printObjectName() {
        printHashValue("redaction_object_name",getObjectName());
    }

    public void setOldObjectName(String name) {
        if (name != null && name.length() > 0) {
            oldRedactModel.put("redaction_object_name", name);
        } 
    }

    public String getOldObjectName() {
        return oldRedactModel.get("redaction_object_name");
    }

    public void printOldObjectName() {
        printHashValue("redaction_object_name",getOldObjectName());
    }
    
    /**
     * Only YES or TRUE, in any case and after trimming, give "TRUE"; every other non-empty value
     * gives "FALSE", e.g. " Yes " gives "TRUE" and "Y" gives "FALSE". Null or empty input leaves
     * the current value, which starts as "TRUE".
     */
    public void setEnabled(String enable) {
        if (enable != null && enable.length() > 0) {
            String enableValue = enable.trim();
            if(enableValue.equalsIgnoreCase("YES") || enableValue.equalsIgnoreCase("TRUE")) {
                redactModel.put("redaction_policy_enabled", "TRUE");
            } else if(enableValue.equalsIgnoreCase("NO") || enableValue.equalsIgnoreCase("FALSE")) {
                redactModel.put("redaction_policy_enabled", "FALSE");
            } else {
                //Default disabled
                redactModel.put("redaction_policy_enabled", "FALSE");
            }
        }
    }

    /**
     * Returns the stored string as held; the setters in this class only ever store "TRUE" or
     * "FALSE" under this key.
     */
    public String isEnabled() {
        String value = redactModel.get("redaction_policy_enabled");
        if(value != null){
            value.toUpperCase();
        }
        return value;
    }
    
    public void printIsEnabled() {
        printHashValue("redaction_policy_enabled",isEnabled());
    }
    
    /**
     * Stores the value upper-cased but not mapped, e.g. "yes" becomes "YES", whereas setEnabled
     * would store "TRUE".
     */
    public void setOldEnabled(String enable) {
        if (enable != null && enable.length() > 0) {
            oldRedactModel.put("redaction_policy_enabled", enable.toUpperCase());
        } 
    }

    public String isOldEnabled() {
        String value = oldRedactModel.get("redaction_policy_enabled");
        if(value != null){
            value.toUpperCase();
        }
        return value;
    }

    public void printOldIsEnabled() {
        printHashValue("redaction_policy_enabled",isOldEnabled());
    }

    /**
     * Expressions read from the database reach this setter with their single quotes already
     * doubled.
     */
    public void setExpression(String expression) {
        if (expression != null && expression.length() > 0) {
            redactModel.put("redaction_expression", expression);
        }
    }

    public String getExpression() {
        return redactModel.get("redaction_expression");
    }

    public void printExpression() {
        printHashValue("redaction_expression",getExpression());
    }
    
    /**
     * The policies reader doubles quotes before calling this, and the columns reader calls it with
     * "1=1" only when the old expression is still null.
     */
    public void setOldExpression(String expression) {
        if (expression != null && expression.length() > 0) {
            oldRedactModel.put("redaction_expression", expression);
        } 
    }

    public String getOldExpression() {
        return oldRedactModel.get("redaction_expression");
    }

    public void printOldExpression() {
        printHashValue("redaction_expression",getOldExpression());
    }

    /**
     * Nothing in this class reads the expression type back or compares it; it is only stored and
     * returned.
     */
    public void setExpressionType(String type) {
        if (type != null && type.length() > 0) {
            redactModel.put("redaction_expression_type", type);
        }
    }

    public String getExpressionType() {
        return redactModel.get("redaction_expression_type");
    }

    public void printExpressionType() {
        printHashValue("redaction_expression_type",getExpressionType());
    }
    
    public void setOldExpressionType(String type) {
        if (type != null && type.length() > 0) {
            oldRedactModel.put("redaction_expression_type", type);
        } 
    }

    public String getOldExpressionType() {
        return oldRedactModel.get("redaction_expression_type");
    }

    public void printOldExpressionType() {
        printHashValue("redaction_expression_type",getOldExpressionType());
    }

    /**
     * Null or empty names are ignored, so an earlier column name stays.
     */
    public void setColumnName(String name) {
        if (name != null && name.length() > 0) {
            redactModel.put("redaction_column_name", name);
        }
    }
    
    public String getColumnName() {
        return redactModel.get("redaction_column_name");
    }

    public void printColumnName() {
        printHashValue("redaction_column_name",getColumnName());
    }
    
    /**
     * Unlike the current setter this stores null too, clearing the old column name.
     */
    public void setOldColumnName(String name) {
        oldRedactModel.put("redaction_column_name", name);
    }
    
    public String getOldColumnName() {
        return oldRedactModel.get("redaction_column_name");
    }

    public void printOldColumnName() {
        printHashValue("redaction_column_name",getOldColumnName());
    }

    public void setColumnDescription(String description) {
        if (description != null && description.length() > 0) {
            redactModel.put("redaction_column_description", description);
        }
    }

    public String getColumnDescription() {
        return redactModel.get("redaction_column_description");
    }

    public void printColumnDescription() {
        printHashValue("redaction_column_description",getColumnDescription());
    }
    
    /**
     * Stores null and empty values as given, with no check.
     */
    public void setOldColumnDescription(String name) {
        oldRedactModel.put("redaction_column_description", name);
    }
    
    public String getOldColumnDescription() {
        return oldRedactModel.get("redaction_column_description");
    }

    public void printOldColumnDescription() {
        printHashValue("redaction_column_description",getOldColumnDescription());
    }
    
    /**
     * Input is mapped through convertToDMBS_Constant, so an unrecognised label is stored as full
     * redaction, e.g. "XYZ" becomes "DBMS_REDACT.FULL".
     */
    public void setFunctionType(String name) {
        if (name != null && name.length() > 0) {
            redactModel.put("redaction_function_type", convertToDMBS_Constant(name));
        }
    }

    public String getFunctionType() {
        return redactModel.get("redaction_function_type");
    }

    public void printFunctionType() {
        printHashValue("redaction_function_type",getFunctionType());
    }
    
    /**
     * Accepts either the RedactConstants label or the "... REDACTION" text and returns the
     * matching DBMS_REDACT name, checking none, full, partial, random and regexp in that order;
     * any other value falls back to full redaction. The value must be non-null, since equals is
     * called on it.
     */
    public String convertToDMBS_Constant(String value) {
        if(value.equals(RedactConstants.REDACTION_FUNCTION_TYPE_NONE) || value.equals("NONE REDACTION")) {
            return "DBMS_REDACT.NONE";
        }
        if(value.equals(RedactConstants.REDACTION_FUNCTION_TYPE_FULL) || value.equals("FULL REDACTION")) {
            return "DBMS_REDACT.FULL";
        }
        if(value.equals(RedactConstants.REDACTION_FUNCTION_TYPE_PARTIAL) || value.equals("PARTIAL REDACTION")) {
            return "DBMS_REDACT.PARTIAL";
        }
        if(value.equals(RedactConstants.REDACTION_FUNCTION_TYPE_RANDOM) || value.equals("RANDOM REDACTION")) {
            return "DBMS_REDACT.RANDOM";
        }
        if(value.equals(RedactConstants.REDACTION_FUNCTION_TYPE_REGEXP) || value.equals("REGEXP REDACTION")) {
            return "DBMS_REDACT.REGEXP";
        }

        return "DBMS_REDACT.FULL";
    }
    
    /**
     * There is no null check here, so the name must be non-null for convertToDMBS_Constant.
     */
    public void setOldFunctionType(String name) {
        oldRedactModel.put("redaction_function_type", convertToDMBS_Constant(name));
    }
    
    public String getOldFunctionType() {
        return oldRedactModel.get("redaction_function_type");
    }

    /**
     * Maps "... REDACTION" text back to the RedactConstants label; unmatched text, including "NO
     * REDACTION", gives the full-redaction constant.
     */
    public String convertDatabaseToModelConstant(String value) {
        if(value.equals("NONE REDACTION")) {
            return RedactConstants.REDACTION_FUNCTION_TYPE_NONE;
        }
        if(value.equals("FULL REDACTION")) {
            return RedactConstants.REDACTION_FUNCTION_TYPE_FULL;
        }
        if(value.equals("PARTIAL REDACTION")) {
            return RedactConstants.REDACTION_FUNCTION_TYPE_PARTIAL;
        }
        if(value.equals("RANDOM REDACTION")) {
            return RedactConstants.REDACTION_FUNCTION_TYPE_RANDOM;
        }
        if(value.equals("REGEXP REDACTION")) {
            return RedactConstants.REDACTION_FUNCTION_TYPE_REGEXP;
        }

        return RedactConstants.REDACTION_FUNCTION_TYPE_FULL;
    }
        
    public void printOldFunctionType() {
        printHashValue("redaction_function_type",getOldFunctionType());
    }

    /**
     * Each per-type setter also writes the shared parameters key, so whichever type was set last
     * decides getFunctionParameters and therefore compareFunctionParameters.
     */
    public void setFunctionParameterNone(String params) {
        if (params != null && params.length() > 0) {
            redactModel.put("redaction_function_parameters_none", params);
            redactModel.put("redaction_function_parameters",params);
        }
    }

    public String getFunctionParameterNone() {
        return redactModel.get("redaction_function_parameters_none");
    }

    public void printFunctionParametersNone() {
        printHashValue("redaction_function_parameters_none",getFunctionParameterNone());
    }
    
    public void setFunctionParameterFull(String params) {
        if (params != null && params.length() > 0) {
            redactModel.put("redaction_function_parameters_full", params);
            redactModel.put("redaction_function_parameters",params);
        }
    }

    public String getFunctionParameterFull() {
        return redactModel.get("redaction_function_parameters_full");
    }

    public void printFunctionParametersFull() {
        printHashValue("redaction_function_parameters_full",getFunctionParameterFull());
    }

    public void setFunctionParameterPartial(String params) {
        if (params != null && params.length() > 0) {
            redactModel.put("redaction_function_parameters_partial", params);
            redactModel.put("redaction_function_parameters",params);
        }
    }

    public String getFunctionParameterPartial() {
        return redactModel.get("redaction_function_parameters_partial");
    }

    public void printFunctionParametersPartial() {
        printHashValue("redaction_function_parameters_partial",getFunctionParameterPartial());
    }

    public void setFunctionParameterRandom(String params) {
        if (params != null && params.length() > 0) {
            redactModel.put("redaction_function_parameters_random", params);
            redactModel.put("redaction_function_parameters",params);
        }
    }

    public String getFunctionParameterRandom() {
        return redactModel.get("redaction_function_parameters_random");
    }

    public void printFunctionParametersRandom() {
        printHashValue("redaction_function_parameters_random",getFunctionParameterRandom());
    }

    /**
     * Writes only the shared key and leaves the per-type slots alone; the function reader uses
     * this for parameters loaded from the database.
     */
    public void setFunctionParameters(String param) {
        if (param != null && param.length() > 0) {
            redactModel.put("redaction_function_parameters", param);
        }
    }
    
    /**
     * Clears the shared key only; the per-type slots keep their values, so calling a per-type
     * setter again restores the shared key from input.
     */
    public void resetFunctionParameters() {
        
            redactModel.put("redaction_function_parameters", null);
        
    }
    
    /**
     * Returns the shared key, which holds the last parameters written by any setter, whatever the
     * current function type is.
     */
    public String getFunctionParameters() {
        return redactModel.get("redaction_function_parameters");
    }

    public void printFunctionParameters() {
        printHashValue("redaction_function_parameters",getFunctionParameters());
    }
    
    /**
     * Stores null as well, with no emptiness check.
     */
    public void setOldFunctionParameters(String params) {
        oldRedactModel.put("redaction_function_parameters",params);
    }
    
    public String getOldFunctionParameters() {
        return oldRedactModel.get("redaction_function_parameters");
    }

    public void printOldFunctionParameters() {
        printHashValue("redaction_function_parameters",getOldFunctionParameters());
    }
    
    /**
     * Accepts either the RedactConstants label or the DBMS_REDACT name and stores the DBMS_REDACT
     * name. Null or empty clears the action, while a non-empty value that matches no branch leaves
     * the previous action unchanged.
     */
    public void setActionType(String type) {
        if (type != null && type.length() > 0) {
        
            if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN) || type.equals("DBMS_REDACT.ADD_COLUMN")) {
                redactModel.put("redaction_alter_action", "DBMS_REDACT.ADD_COLUMN");
            } else if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN) || type.equals("DBMS_REDACT.MODIFY_COLUMN")) {
                redactModel.put("redaction_alter_action", "DBMS_REDACT.MODIFY_COLUMN");
            } else if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN) || type.equals("DBMS_REDACT.DROP_COLUMN")) {
                redactModel.put("redaction_alter_action", "DBMS_REDACT.DROP_COLUMN");
            } else if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION) || type.equals("DBMS_REDACT.MODIFY_EXPRESSION")) {
                redactModel.put("redaction_alter_action", "DBMS_REDACT.MODIFY_EXPRESSION");
            }

        } else {
            redactModel.put("redaction_alter_action", null);
        }
    }
    
    public String getActionType() {
        return redactModel.get("redaction_alter_action");
    }

    public void printActionType() {
        printHashValue("redaction_alter_action",getActionType());
    }

    
    /**
     * Same mapping as setActionType, applied to the old model; within this class it is called only
     * by createOldModel, with null.
     */
    public void setOldActionType(String type) {
        if (type != null && type.length() > 0) {
            if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_ADD_COLUMN) || type.equals("DBMS_REDACT.ADD_COLUMN")) {
                oldRedactModel.put("redaction_alter_action", "DBMS_REDACT.ADD_COLUMN");
            } else if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_COLUMN) || type.equals("DBMS_REDACT.MODIFY_COLUMN")) {
                oldRedactModel.put("redaction_alter_action", "DBMS_REDACT.MODIFY_COLUMN");
            } else if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_DROP_COLUMN) || type.equals("DBMS_REDACT.DROP_COLUMN")) {
                oldRedactModel.put("redaction_alter_action", "DBMS_REDACT.DROP_COLUMN");
            } else if(type.equals(RedactConstants.REDACTION_ALTER_ACTION_TYPE_MODIFY_EXPRESSION) || type.equals("DBMS_REDACT.MODIFY_EXPRESSION")) {
                oldRedactModel.put("redaction_alter_action", "DBMS_REDACT.MODIFY_EXPRESSION");
            }
        } else {
            oldRedactModel.put("redaction_alter_action", null);
        }
    }
    
    public String getOldActionType() {
        return oldRedactModel.get("redaction_alter_action");
    }

    public void printOldActionType() {
        printHashValue("redaction_alter_action",getOldActionType());
    }

    /**
     * Stored as given, including null; the default is the string "false", not a boolean.
     */
    public void setIsRegexp(String value) {
        redactModel.put("redaction_function_parameters_isregexp", value);
    }

    public String getIsRegexp() {
        return redactModel.get("redaction_function_parameters_isregexp");
    }

    public void printIsRegexp() {
        printHashValue("redaction_function_parameters_isregexp",getIsRegexp());
    }
    
    /**
     * The old model has no entry for this key until this is called, so getOldIsRegexp reads null
     * before then.
     */
    public void setOldIsRegexp(String value) {
        oldRedactModel.put("redaction_function_parameters_isregexp", value);
    }

    public String getOldIsRegexp() {
        return oldRedactModel.get("redaction_function_parameters_isregexp");
    }

    public void printOldIsRegexp() {
        printHashValue("redaction_function_parameters_isregexp",getOldIsRegexp());
    }

    /**
     * Null or empty patterns are ignored, so a pattern read earlier survives an empty one.
     */
    public void setRegexpPattern(String value) {
        if (value != null && value.length() > 0) {
            redactModel.put("redaction_regexp_pattern", value);
        }
    }

    public String getRegexpPattern() {
        return redactModel.get("redaction_regexp_pattern");
    }

    public void printRegexpPattern() {
        printHashValue("redaction_regexp_pattern",getRegexpPattern());
    }

    /**
     * No emptiness check: null or empty values are stored as given.
     */
    public void setOldRegexpPattern(String value) {
                    oldRedactModel.put("redaction_regexp_pattern", value);
    }

    public String getOldRegexpPattern() {
        return oldRedactModel.get("redaction_regexp_pattern");
    }

    public void printOldRegexpPattern() {
        printHashValue("redaction_regexp_pattern",getOldRegexpPattern());
    }

    public void setRegexpReplaceString(String value) {
        if (value != null && value.length() > 0) {
            redactModel.put("redaction_regexp_replace_string", value);
        }
    }

    public String getRegexpReplaceString() {
        return redactModel.get("redaction_regexp_replace_string");
    }

    public void printRegexpReplaceString() {
        printHashValue("redaction_regexp_replace_string",getRegexpReplaceString());
    }

    /**
     * Stored as given, including null, with no check.
     */
    public void setOldRegexpReplaceString(String value) {
                    oldRedactModel.put("redaction_regexp_replace_string", value);
    }

    public String getOldRegexpReplaceString() {
        return oldRedactModel.get("redaction_regexp_replace_string");
    }

    public void printOldRegexpReplaceString() {
        printHashValue("redaction_regexp_replace_string",getOldRegexpReplaceString());
    }

    /**
     * A position must be a positive integer, so zero or negative values are replaced with "1",
     * e.g. "0" and "-2" become "1" while "3" stays. Non-numeric text throws NumberFormatException
     * from Integer.parseInt before anything is stored.
     */
    public void setRegexpPosition(String position) {
        if (position != null && position.length() > 0) {
            //It has to be a valid int>0
            if(Integer.parseInt(position) <= 0) {
                position = "1";
            }
            redactModel.put("redaction_regexp_position", position);
        }
    }

    public String getRegexpPosition() {
        return redactModel.get("redaction_regexp_position");
    }

    public void printRegexpPosition() {
        printHashValue("redaction_regexp_position",getRegexpPosition());
    }
    
    /**
     * Same rule as setRegexpPosition but with no null or empty check, so the argument must parse
     * as an integer.
     */
    public void setOldRegexpPosition(String position) {
        if(Integer.parseInt(position) <= 0) {
            position = "1";
        }
        
        oldRedactModel.put("redaction_regexp_position", position);
     }
     
    public String getOldRegexpPosition() {
        return oldRedactModel.get("redaction_regexp_position");
    }

    public void printOldRegexpPosition() {
        printHashValue("redaction_regexp_position",getOldRegexpPosition());
    }

    /**
     * Stored as given with no range check; null or empty input keeps the current value, which
     * starts as "0".
     */
    public void setRegexpOccurrence(String occurrence) {
        if (occurrence != null && occurrence.length() > 0) {
            redactModel.put("redaction_regexp_occurrence", occurrence);
        }
    }

    public String getRegexpOccurrence() {
        return redactModel.get("redaction_regexp_occurrence");
    }

    public void printRegexpOccurrence() {
        printHashValue("redaction_regexp_occurrence",getRegexpOccurrence());
    }

    public void setOldRegexpOccurrence(String occurrence) {
            oldRedactModel.put("redaction_regexp_occurrence", occurrence);
    }

    public String getOldRegexpOccurrence() {
        return oldRedactModel.get("redaction_regexp_occurrence");
    }

    public void printOldRegexpOccurrence() {
        printHashValue("redaction_regexp_occurrence",getOldRegexpOccurrence());
    }
    
    /**
     * Null or empty input keeps the current match parameter, which starts null.
     */
    public void setRegexpMatchParameter(String value) {
        if (value != null && value.length() > 0) {
            redactModel.put("redaction_regexp_match_parameter", value);
        }
    }

    public String getRegexpMatchParameter() {
        return redactModel.get("redaction_regexp_match_parameter");
    }

    public void printRegexpMatchParameter() {
        printHashValue("redaction_regexp_match_parameter",getRegexpMatchParameter());
    }

    /**
     * Stores null and empty values as given.
     */
    public void setOldRegexpMatchParameter(String value) {
        oldRedactModel.put("redaction_regexp_match_parameter", value);
    }

    public String getOldRegexpMatchParameter() {
        return oldRedactModel.get("redaction_regexp_match_parameter");
    }

    public void printOldRegexpMatchParameter() {
        printHashValue("redaction_regexp_match_parameter",getOldRegexpMatchParameter());
    }
    
    /**
     * Every print method goes through here, so all output is formatted by
     * RedactUtils.printKeyValue.
     */
    private void printHashValue(String key, String value) {
        RedactUtils.printKeyValue(key, value);
    }
    
    /**
     * Prints the current model in a fixed order; the per-type parameter slots and the isregexp
     * flag are not among the values printed.
     */
    public void printModel() {
        printPolicyName();
        printPolicyDescription();
        printSchemaName();
        printObjectName();
        printColumnName();
        printColumnDescription();
        printIsEnabled();
        printExpression();
        
        //Functions
        printFunctionType();
        printFunctionParameters();
        printRegexpPattern();
        printRegexpReplaceString();
        printRegexpPosition();
        printRegexpOccurrence();
        printRegexpMatchParameter();

        printActionType();
    }
    
    /**
     * Looks up a named query through Utils.getQuery, passing the runtime class, so an instance of
     * a subclass passes its own class rather than RedactModel.
     */
    protected String getQuery(Connection conn, String key) {
        return Utils.getQuery(getClass(), conn, key);
    }

    /**
     * Each query method follows this pattern: only when the lock is granted does it run the query,
     * and the finally block closes the rows and releases that lock. Any exception is printed,
     * logged at WARNING with the top stack frame as the message, and swallowed, so the model keeps
     * the values it already had.
     */
    public void setPreviousPolicyName() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "getPoliciesGivenOwnerObject");
                
                // A null result set skips the reader, leaving the policy name and description as
                // they were.
                res = util.executeOracleQuery(query, binds);

                if (res != null) {  
                    setPolicyFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * Each row overwrites the previous one, so with several rows the last one wins; a null name
     * stores an empty string while a null description keeps the earlier one.
     */
    protected void setPolicyFromResultSet(ResultSet res, Connection conn) throws SQLException {
        
        if (res != null) {
            while (res.next()) {
                String name_policy = getStringFromRS(res, "NAME_POLICY");
                String description_policy = getStringFromRS(res, "DESCRIPTION_POLICY");
                
                setPolicyName(name_policy);
                setPolicyDescription(description_policy);
            }
        } 
        
    }
    
    /**
     * Binds owner and object and fills allColumnNames; this array is only replaced when the reader
     * runs.
     */
    public void setAllObjectColumns() {
        
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {
                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "getColumnsGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);

                if (res != null) {  
                    setAllColumnNamesFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
        
    }

    /**
     * The array is replaced even when no rows arrive, giving an empty array; a row whose read
     * fails adds a null entry because getStringFromRS returns null.
     */
    public void setAllColumnNamesFromResultSet(ResultSet res, Connection conn) throws SQLException {
        
        ArrayList<String> columnList = new ArrayList<String>();
        
        if (res != null) {
            
            while (res.next()) {
                String col_name = getStringFromRS(res, "COLUMN_NAME");
                columnList.add(col_name);
            }
            
        } 

        this.allColumnNames = new String[columnList.size()];
        columnList.toArray(this.allColumnNames);
        
    }
    
    public String[] getAllColumnNames() {
        return this.allColumnNames;
    }
    
    /**
     * Reads the stored policy expression into the current model through
     * setExpressionFromResultSet, which doubles its quotes.
     */
    public void setPreviousExpression() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "getExpressionGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setExpressionFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * The stored expression has its single quotes doubled, for example NAME = 'X' becomes NAME =
     * ''X''. That lets it be embedded in a quoted SQL literal; the old expression is doubled the
     * same way, so the two compare equal while unchanged.
     */
    protected void setExpressionFromResultSet(ResultSet res, Connection conn) throws SQLException {
     
        // The last row wins, and a null or empty expression leaves the current one because
        // setExpression ignores it.
        if (res != null) {
            while (res.next()) {
                String expression = getStringFromRS(res, "EXPRESSION");
                
                //Double the single quotes of the stored expression
                if(expression != null && expression.contains("'")) {
                    expression = expression.replace("'","''");
                }
                
                setExpression(expression);
            }
        }
    }
    
    /**
     * Reads the stored enabled state into the current model through setEnabled.
     */
    public void setPreviousEnableDisabled() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "getEnableGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setEnableFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    protected void setEnableFromResultSet(ResultSet res, Connection conn) throws SQLException {
    
        if (res != null) {
            // Each row passes through setEnabled, so a null ENABLE value keeps the default "TRUE"
            // and the last non-empty row decides.
            while (res.next()) {
                String enable = getStringFromRS(res, "ENABLE");
                setEnabled(enable);
            }
        }
    }
    
    /**
     * Uses X-prefixed bind names and adds the selected column; the constructor calls this only
     * when the child name is non-null.
     */
    public void setPreviousFunctionInformation() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("XOWNER", getDBObjectSchemaName());
                binds.put("XOBJECT", getDBObjectName());
                binds.put("XCOLUMN", getDBObjectChildName());
                
                String query = getQuery(conn, "getFuntionInformationGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setFunctionInformationFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    protected void setFunctionInformationFromResultSet(ResultSet res, Connection conn) throws SQLException {

        if (res != null) {
            // The type text goes through setDBMSFunctionTypeFromDB, and the parameters go only to
            // the shared key, not to a per-type slot, so the per-type getters still read null
            // after loading.
            while (res.next()) {
                String functionType = getStringFromRS(res, "FUNCTION_TYPE");
                String functionParameter = getStringFromRS(res, "FUNCTION_PARAMETERS");
                
                setDBMSFunctionTypeFromDB(functionType);
                setFunctionParameters(functionParameter);
            }
        }
        
    }
    
    /**
     * Reads the regexp settings of the selected column with the same X-prefixed binds as
     * setPreviousFunctionInformation.
     */
    public void setPreviousRegexpInformation() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("XOWNER", getDBObjectSchemaName());
                binds.put("XOBJECT", getDBObjectName());
                binds.put("XCOLUMN", getDBObjectChildName());
                
                String query = getQuery(conn, "getRegexpInformationGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setRegexpInformationFromResultSet(res,conn);
                }

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    protected void setRegexpInformationFromResultSet(ResultSet res, Connection conn) throws SQLException {
        
        if (res != null) {
            // The setters skip null or empty values, so the defaults "1" and "0" for position and
            // occurrence survive null columns. If REGEXP_POSITION is non-numeric,
            // setRegexpPosition throws, the occurrence and match parameter of that row are not
            // set, and the exception ends the loop and is logged by the caller.
            while (res.next()) {
                String regexpPattern = getStringFromRS(res, "REGEXP_PATTERN");
                String regexpReplaceString = getStringFromRS(res, "REGEXP_REPLACE_STRING");
                String regexPosition = getStringFromRS(res, "REGEXP_POSITION");
                String regexpOccurrence = getStringFromRS(res, "REGEXP_OCCURRENCE");
                String regexpMatchParameter = getStringFromRS(res, "REGEXP_MATCH_PARAMETER");
                
                setRegexpPattern(regexpPattern);
                setRegexpReplaceString(regexpReplaceString);
                setRegexpPosition(regexPosition);
                setRegexpOccurrence(regexpOccurrence);
                setRegexpMatchParameter(regexpMatchParameter);

            }
        }
        
    }
    
    /**
     * Returns null instead of failing when the column label is absent or any error occurs, so a
     * misspelt label yields null without any message.
     */
    private String getStringFromRS(ResultSet res, String tag) {
        
        String result = null;
        
        try {
          result = res.getString(tag);   
        } catch (Throwable e) {
            //NO OP
        }
        
        return result;
    }
    
    /**
     * Returns 0 when reading fails; by JDBC rules getInt also returns 0 for SQL NULL, so the two
     * cases look the same to callers.
     */
    private int getIntFromRS(ResultSet res, String tag) {
        
        int result = 0;
        
        try {
          result = res.getInt(tag);   
        } catch (Throwable e) {
            //NO OP
        }
        
        return result;
    }

    /**
     * A non-empty type is stored even when conversion finds no match, which puts null in place of
     * the default "DBMS_REDACT.FULL".
     */
    public void setDBMSFunctionTypeFromDB(String type) {
        if (type != null && type.length() > 0) {

                redactModel.put("redaction_function_type",
                                convertFunctionTypeToDBMSContantsFromDBValues(type));

        }
    }
    
    /**
     * Matches the database texts exactly and case-sensitively, logs each match through
     * RedactUtils.printDebug, and returns null for any other text, e.g. "NONE REDACTION" gives
     * null here while convertToDMBS_Constant maps it to none.
     */
    private String convertFunctionTypeToDBMSContantsFromDBValues(String dbValue) {
        String result = null;
        
                    if(dbValue.equals("NO REDACTION")) {
                        RedactUtils.printDebug("BaseRedactPolicyAction.convertFunctionType=NO REDACTION", dbValue);
                        result = "DBMS_REDACT.NONE";
                    } else if(dbValue.equals("RANDOM REDACTION")) {
                        RedactUtils.printDebug("BaseRedactPolicyAction.convertFunctionType=RANDOM REDACTION", dbValue);
                        result = "DBMS_REDACT.RANDOM";
                    } else if(dbValue.equals("FULL REDACTION")) {
                        RedactUtils.printDebug("BaseRedactPolicyAction.convertFunctionType=FULL REDACTION", dbValue);
                        result = "DBMS_REDACT.FULL";
                    } else if(dbValue.equals("PARTIAL REDACTION")) {
                        RedactUtils.printDebug("BaseRedactPolicyAction.convertFunctionType=PARTIAL REDACTION", dbValue);
                        result = "DBMS_REDACT.PARTIAL";
                    } else if(dbValue.equals("REGEXP REDACTION")) {
                        RedactUtils.printDebug("BaseRedactPolicyAction.convertFunctionType=REGEXP REDACTION", dbValue);
                        result = "DBMS_REDACT.REGEXP";
                    }
            
        
        return result;
    }
    
    /**
     * Uses the MODEL_ query key with owner and object binds and sends the rows to
     * setRedactedColumnNamesFromResultSet.
     */
    public void setPreviousRedactedColumns() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "MODEL_getRedactedColumnsGivenObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setRedactedColumnNamesFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * Same collection rule as setAllColumnNamesFromResultSet: an empty array for no rows and a
     * null entry for a failed read.
     */
    public void setRedactedColumnNamesFromResultSet(ResultSet res, Connection conn) throws SQLException {
        
        ArrayList<String> columnList = new ArrayList<String>();
        
        //Use the column name
        if (res != null) {
            
            while (res.next()) {
                String col_name = getStringFromRS(res, "COLUMN_NAME");
                columnList.add(col_name);
            }
            
        } 

        this.redactedColumnNames = new String[columnList.size()];
        columnList.toArray(this.redactedColumnNames);
        
    }
    
    public String[] getRedactedColumnNames() {
        return this.redactedColumnNames;
    }

    /**
     * Returns null when the lock is refused, the query fails, or no result set comes back; an
     * empty string when there are no rows; otherwise the description from the first row. Failures
     * here are only logged, not printed.
     */
    public String getColumnDescriptionForGivenColumn(String columnName) {
        String result = null;
        
        ResultSet res = null;
            
            Connection conn = getConnection();
            if (Connections.getInstance().lock(conn)) {
                try {                
                            
                    DBUtil util = DBUtil.getInstance(conn);
                    util.setRaiseError(true);
                            
                    HashMap<String, String> binds = new HashMap<String, String>();
                    binds.put("XOWNER", getDBObjectSchemaName());
                    binds.put("XOBJECT", getDBObjectName());
                    binds.put("XCOLUMN", columnName);
                            
                    String query = getQuery(conn, "getColumnDescriptionGivenOwnerObjectColumn");
                                
                    res = util.executeOracleQuery(query, binds);
                            
                    if (res != null) {  
                        String[] result_array =  getColumnDescriptionFromResultSet(res,conn);
                        // Rows after the first are read but ignored.
                        if(result_array != null && result_array.length > 0) {
                            result = result_array[0];
                        } else {
                            result = "";
                        }
                    }
                                
                } catch(Exception e) {
                     Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    DBUtil.closeResultSet(res);
                    Connections.getInstance().unlock(conn);
                }
            }

            return result;
    }

    /**
     * Returns null only for a null result set; no rows give an empty array, which the caller turns
     * into an empty string.
     */
    public String[] getColumnDescriptionFromResultSet(ResultSet res, Connection conn) throws SQLException {
        String[] resultArray = null;
        
        ArrayList<String> columnList = new ArrayList<String>();
        
        if (res != null) {
            while (res.next()) {
                String col_description = getStringFromRS(res, "DESCRIPTION_COLUMN");
                columnList.add(col_description);
            }
            
            resultArray = new String[columnList.size()];
            columnList.toArray(resultArray);
        } 
        
        return resultArray;
    }

    /**
     * Mirrors setPreviousRedactedColumns with the non-redacted query and fills
     * nonRedactedColumnNames.
     */
    public void setPreviousNonRedactedColumns() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "MODEL_getNonRedactedColumnsGivenObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setNonRedactedColumnNamesFromResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * Same collection rule as the other column readers: an empty array for no rows and a null
     * entry for a failed read.
     */
    public void setNonRedactedColumnNamesFromResultSet(ResultSet res, Connection conn) throws SQLException {
        
        ArrayList<String> columnList = new ArrayList<String>();
        
        if (res != null) {
            
            while (res.next()) {
                String col_name = getStringFromRS(res, "COLUMN_NAME");
                columnList.add(col_name);
            }
            
        } 

        this.nonRedactedColumnNames = new String[columnList.size()];
        columnList.toArray(this.nonRedactedColumnNames);
        
    }
        
    //Getting array of non redacted columns here
    public String[] getNonRedactedColumnNames() {
        return this.nonRedactedColumnNames;
    }
    
    //Store the user session
    public void setUserEnv(String userEnv) {
        this.sessionUser = userEnv;
    }
    
    public String getUserEnv() {
        return this.sessionUser;
    }
    
    //Store the condition choice
    public void setConditionChoice(String choice) {
        this.sessionChoice = choice;
    }
    
    public String getConditionChoice() {
        return this.sessionChoice ;
    }
    
    //Store the other user
    public void setOtherUser(String other) {
        this.otherUser = other;
    }
    
    public String getOtherUser() {
        return this.otherUser;
    }
    
    //Generate the default expression
    public void setDefaultExpression() {
        
        // This is the same "1=1" text the old model gets when the policies query read no
        // expression, so choosing the default for an object without a stored expression makes
        // compareExpression true.
        defaultExpression = "1=1";
        setExpression(defaultExpression);
    }
    
    public String getDefaultExpression() {
        return this.defaultExpression;
    }
    
    //Generate the advanced expression
    public void setAdvancedExpression(String expression) {
        
        // The field keeps the text even when null or empty, but setExpression then ignores it and
        // the map keeps the earlier expression; the text goes in without quote doubling.
        this.advancedExpression = expression;
        setExpression(this.advancedExpression);
    }
    
    public String getAdvancedExpression() {
        return this.advancedExpression;
    }
    
    /**
     * Order matters: the columns step checks getOldExpression, so the policies step must run first
     * for its expression to be kept.
     */
    private void setOldRedactionModel() {
        //Populate the old model with old values
        //First from REDACTION_POLICIES
        setOldDataFromRedactionPolicies();
        //Second from REDACTION_COLUMNS
        setOldDataFromRedactionColumns();
    }
                                    
    /**
     * Reads all policy attributes for the object into the old model through the setOld setters.
     */
    private void setOldDataFromRedactionPolicies() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("OWNER", getDBObjectSchemaName());
                binds.put("OBJECT", getDBObjectName());
                
                String query = getQuery(conn, "getRedactionPolicesAllAttributesGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setOldRedactionPoliciesResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }
    
    /**
     * For each field that is non-null and non-empty the last row wins; null fields leave earlier
     * values because the setOld setters skip them. Only the expression has its quotes doubled, as
     * setExpressionFromResultSet does, so NAME = 'X' read on both sides compares equal.
     */
    private void setOldRedactionPoliciesResultSet(ResultSet res, Connection conn) throws SQLException {
        
        if (res != null) {
            while (res.next()) {
            
                String old_policy_name = getStringFromRS(res,"POLICY_POLICY_NAME");
                String old_policy_description = getStringFromRS(res,"POLICY_POLICY_DESCRIPTION");
                String old_policy_object_owner = getStringFromRS(res,"POLICY_OBJECT_OWNER");
                String old_policy_object_table = getStringFromRS(res,"POLICY_OBJECT_NAME");
                String old_expression  = getStringFromRS(res,"POLICY_EXPRESSION");
                String old_enable  = getStringFromRS(res,"POLICY_ENABLE");
                
                setOldPolicyName(old_policy_name);
                setOldPolicyDescription(old_policy_description);
                setOldSchemaName(old_policy_object_owner);
                setOldObjectName(old_policy_object_table);
                //Double the single quotes, as the current expression from the same column has them
                setOldExpression(old_expression != null ? old_expression.replace("'","''") : null);
                setOldEnabled(old_enable);
                
            }
        }
    }

    /**
     * Binds only owner and object, so rows for every redacted column of the object arrive, not
     * just the selected one.
     */
    private void setOldDataFromRedactionColumns() {
        Connection conn = getConnection();
        if (Connections.getInstance().lock(conn)) {
        
            ResultSet res = null;
            try {                
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("XOWNER", getDBObjectSchemaName());
                binds.put("XOBJECT", getDBObjectName());
                
                String query = getQuery(conn, "getRedactionColumnsAllAttributesGivenOwnerObject");
                
                res = util.executeOracleQuery(query, binds);


                if (res != null) {  
                    setOldRedactionColumnsResultSet(res,conn);
                }
                

            } catch(Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
    }
    
    /**
     * The old column list is only replaced when a result set exists, and it is never merged. The
     * default old expression after the loop applies only when the policies query read none.
     */
    private void setOldRedactionColumnsResultSet(ResultSet res, Connection conn) throws SQLException {
        
        Vector<RedactColumn> columnVector = null;
        
        if (res != null){
            columnVector = new Vector<RedactColumn>();
            while (res.next()) {
               
                // Per-column values go into RedactColumn objects only; this reader never writes
                // the old map's column, function or regexp keys, which change only through the
                // public setOld setters.
                String column_name = getStringFromRS(res,"COLUMN_NAME_COLUMN");
                String column_description = getStringFromRS(res,"COLUMN_DESCRIPTION_COLUMN");
                
                String function_type = getStringFromRS(res,"FUNCTION_TYPE_COLUMN");
                String function_parameters = getStringFromRS(res,"FUNCTION_PARAMETERS_COLUMN");
                
                String regexp_pattern = getStringFromRS(res,"REGEXP_PATTERN_COLUMN");
                String regexp_replace_string = getStringFromRS(res,"REGEXP_REPLACE_STRING_COLUMN");
                // getIntFromRS gives 0 for SQL NULL or a failed read, so such a position or
                // occurrence becomes the string "0".
                String regexp_position = new Integer(getIntFromRS(res,"REGEXP_POSITION_COLUMN")).toString();
                String regexp_occurrence = new Integer(getIntFromRS(res,"REGEXP_OCCURRENCE_COLUMN")).toString();
                String regexp_match_param = getStringFromRS(res,"REGEXP_MATCH_PARAMETER_COLUMN");
                
                RedactColumn oldColumn = new RedactColumn(column_name);
                oldColumn.setDescription(column_description);
                oldColumn.setFunctionType(function_type);
                oldColumn.setFunctionParameters(function_parameters);
                oldColumn.setRegexpPattern(regexp_pattern);
                oldColumn.setRegexpReplaceString(regexp_replace_string);
                oldColumn.setRegexpOccurrence(regexp_occurrence);
                oldColumn.setRegexpPosition(regexp_position);
                oldColumn.setRegexpMatchParameters(regexp_match_param);

                columnVector.add(oldColumn);
            }
            
            if (columnVector != null) {
                
                this.oldRedactColumns = new RedactColumn[columnVector.size()];
                // copyInto fills the new array in row order, and any earlier array is replaced
                // rather than merged.
                columnVector.copyInto(this.oldRedactColumns);
            }
        }
        
        //Populate the default data, keeping the expression the policies query read
        if (getOldExpression() == null) {
            setOldExpression("1=1");
        }
        // These always reset the old map's regexp position and occurrence to "1" and "0", whatever
        // the rows held.
        setOldRegexpPosition("1");
        setOldRegexpOccurrence("0");

    }
    
    /**
     * Prints to standard output a banner and then the old values through printHashValue; the
     * enabled state is not among them.
     */
    public void printOldModel() {
        
        System.out.println("============== MODEL for OLD DATA ================");
        
        //Redact policy information
        printOldPolicyName();
        printOldPolicyDescription();
        printOldSchemaName();
        printOldObjectName();
        printOldColumnName();
        printOldColumnDescription();
        printOldExpression();
        
        //Functions
        printOldFunctionType();
        printOldFunctionParameters();
        printOldRegexpPattern();
        printOldRegexpReplaceString();
        printOldRegexpPosition();
        printOldRegexpOccurrence();
        printOldRegexpMatchParameter();
        
        printOldActionType();
    }
    
    /**
     * Each compare method goes through the private equals, which trims both sides and treats two
     * nulls as equal.
     */
    public boolean comparePolicyDescription() {
        return equals(getPolicyDescription(), getOldPolicyDescription());
    }

    public boolean compareEnabled() {
        return equals(isEnabled(), isOldEnabled());
    }

    public boolean compareExpression() {
        return equals(getExpression(), getOldExpression());
    }
    
    public boolean compareAction() {
        return equals(getActionType(), getOldActionType());
    }
    
    public boolean compareColumnName() {
        return equals(getColumnName(), getOldColumnName());
    }
    
    public boolean compareColumnDescription() {
        return equals(getColumnDescription(), getOldColumnDescription());
    }
    
    public boolean compareFunctionType() {
        return equals(getFunctionType(), getOldFunctionType());
    }
    
    /**
     * Compares the shared parameters key on both sides, so the per-type slots play no part.
     */
    public boolean compareFunctionParameters() {
        return equals(getFunctionParameters(), getOldFunctionParameters());
    }
    
    public boolean compareRegexpMatchParameter() {
        return equals(getRegexpMatchParameter(), getOldRegexpMatchParameter());
    }
    
    public boolean compareRegexpPattern() {
        return equals(getRegexpPattern(), getOldRegexpPattern());
    }
    
    public boolean compareRegexpReplaceString() {
        return equals(getRegexpReplaceString(), getOldRegexpReplaceString());
    }
    
    public boolean compareRegexpPosition() {
        return equals(getRegexpPosition(), getOldRegexpPosition());
    }
    
    public boolean compareRegexpOccurrence() {
        return equals(getRegexpOccurrence(), getOldRegexpOccurrence());
    }
    
    /**
     * Add and drop column always count as changes. Modify column reports a change when any listed
     * field differs; with the old action left null by createOldModel, compareAction is false and
     * that branch returns true. Modify expression looks only at the expression, and any other
     * action gives false; the action must be non-null since equals is called on it.
     */
    public boolean alterPolicyChanges() {
        
        if(getActionType().equals("DBMS_REDACT.ADD_COLUMN")) {
            return true;
        }
        
        if(getActionType().equals("DBMS_REDACT.DROP_COLUMN")) {
            return true;
        }
        
        if(getActionType().equals("DBMS_REDACT.MODIFY_COLUMN")) {
            return !compareExpression() || !comparePolicyDescription() || !compareColumnName() || !compareAction() || !compareFunctionType() || !compareFunctionParameters()
            || !compareRegexpReplaceString() || !compareRegexpPosition() || !compareRegexpPattern() || !compareRegexpOccurrence() || !compareRegexpMatchParameter();
        }
        
        if(getActionType().equals("DBMS_REDACT.MODIFY_EXPRESSION")) {
            return !compareExpression();
        }
        
        return false;
    }
    
    /**
     * Null-aware, trimmed comparison, e.g. " 1=1 " equals "1=1" and null equals null, but null and
     * "" differ.
     */
    private boolean equals(String str1, String str2) {
        
        if (str1 == null && str2 == null) {
            return true;
        }
        
        if (str1 != null && str2 != null) {
            return str1.trim().equals(str2.trim());
        }
        
        if (str1 == null && str2 != null) {
            return false;
        }
        
        if (str1 != null && str2 == null) {
            return false;
        }
        
        return false;
    }
    
    /**
     * Linear search over the old columns with exact, case-sensitive equals; the first match is
     * returned, and null comes back when nothing matches or the columns were never loaded.
     */
    public RedactColumn findOldColumnDetails(String findColumn) {
        RedactColumn columnElement = null;
        
        
        if(this.oldRedactColumns != null) {
            for(RedactColumn column:this.oldRedactColumns) {
                if(column.getColumnName().equals(findColumn)) {
                    columnElement = column;
                    break;
                }
            }
        }
        
        return columnElement;
        
    }
}
