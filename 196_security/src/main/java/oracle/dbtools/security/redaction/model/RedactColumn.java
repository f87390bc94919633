/*
 * Holds the redaction settings for one column: a name fixed at construction, a description, a
 * function type, and either plain function parameters or a group of regular-expression settings.
 * The isRegexp flag records which kind was set most recently. setFunctionParameters clears it and
 * each of the five regexp setters sets it, so the order of calls decides the flag. Neither kind of
 * setter clears values stored by the other kind. print dumps every field to standard output,
 * whatever the flag says.
 */
package oracle.dbtools.security.redaction.model;

public class RedactColumn {

    String name;
    String description;
    String functionType;
    String functionParameters;
    /**
     * False on a new object, so a column counts as non-regexp until a regexp setter runs.
     */
    boolean isRegexp;
    String regexpPattern;
    String regexpOccurrence;
    String regexpPosition;
    String regexpReplaceString;
    String regexpMatchParameters;    

    public RedactColumn(String name) {
        this.name = name;
    }
    
    public String getColumnName() {
        return name;
    }
    
    public void setDescription(String str) {
        description = str;
    }

    public String getDescription() {
        return description;
    }

    public void setFunctionType(String str) {
        functionType = str;
    }

    public String getFunctionType() {
        return functionType;
    }


    public void setFunctionParameters(String str) {
        // Only the flag changes here. After setRegexpPattern("x") then setFunctionParameters("p"),
        // IsRegexp() is false but getRegexpPattern() still returns "x".
        setIsRegexp(false);
        functionParameters = str;
    }

    public String getFunctionParameters() {
        return functionParameters;
    }

    /**
     * Private, so the flag can change only as a side effect of the parameter setters.
     */
    private void setIsRegexp(boolean isRegexp) {
        this.isRegexp = isRegexp;
    }
    
    public boolean IsRegexp() {
        return isRegexp;
    }


    public void setRegexpPattern(String str) {
        // Every regexp setter flips the flag, even when passed null.
        setIsRegexp(true);
        regexpPattern = str;
    }

    public String getRegexpPattern() {
        return regexpPattern;
    }

    public void setRegexpOccurrence(String str) {
        setIsRegexp(true);
        regexpOccurrence = str;
    }

    public String getRegexpOccurrence() {
        return regexpOccurrence;
    }

    public void setRegexpPosition(String str) {
        setIsRegexp(true);
        regexpPosition = str;
    }

    public String getRegexpPosition() {
        return regexpPosition;
    }

    public void setRegexpReplaceString(String str) {
        setIsRegexp(true);
        regexpReplaceString = str;
    }

    public String getRegexpReplaceString() {
        return regexpReplaceString;
    }

    public void setRegexpMatchParameters(String str) {
        setIsRegexp(true);
        regexpMatchParameters = str;
    }

    public String getRegexpMatchParameters() {
        return regexpMatchParameters;
    }


    
    /**
     * String concatenation prints unset (null) fields as the text "null".
     */
    public void print() {
        System.out.println("---- COLUMN: " + getColumnName());
        System.out.println("description =" + getDescription());
        System.out.println("function type =" + getFunctionType());
        System.out.println("function parameters =" + getFunctionParameters());
        System.out.println("RegExp Pattern =" + getRegexpPattern());
        System.out.println("RegExp Position =" + getRegexpPosition());
        System.out.println("RegExp Occurence =" + getRegexpOccurrence());
        System.out.println("RegExp Replace String =" + getRegexpReplaceString());
        System.out.println("RegExp Match Parameters =" + getRegexpMatchParameters());
        System.out.println("-----------------------------------");
    }

}
