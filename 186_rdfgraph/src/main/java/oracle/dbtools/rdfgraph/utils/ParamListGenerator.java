/*
 * Builds PL/SQL constructor-call text listing names as quoted literals: SEM_MODELS and
 * SEM_RULEBASES from table rows, string lists or comma-separated text, and SYS.ODCIVarchar2List
 * from owner-qualified table names. Each method opens the constructor, appends each item between
 * single quotes with embedded quotes doubled, separates items with commas and closes the
 * parenthesis, so the text can be pasted into a PL/SQL block.
 */
package oracle.dbtools.rdfgraph.utils;

import java.util.List;

import oracle.dbtools.rdfgraph.ui.RDFSourceTable;
import oracle.dbtools.rdfgraph.ui.SourceRow;

public class ParamListGenerator {

  /**
   * Doubling single quotes keeps a name from ending the literal early; a null input is returned as
   * null, which StringBuilder.append writes as the text "null".
   */
  private static String escapeQuotes(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public static String genSEM_MODELS(List<SourceRow> models, int columnId) {
    StringBuilder builder = new StringBuilder();
    String separator = "";

    builder.append("SEM_MODELS(");
    // columnId picks which cell of each row supplies the name; an empty list yields SEM_MODELS()
    // with no items.
    for (SourceRow row : models) {
        builder.append(separator);
        builder.append("'");
        builder.append(escapeQuotes(String.valueOf(row.getValue(columnId))));
        builder.append("'");
        separator = ", ";
    }
    builder.append(")");
    return builder.toString();
  }

  public static String genSEM_MODELS(List<String> models) {
    StringBuilder builder = new StringBuilder();
    String separator = "";

    builder.append("SEM_MODELS(");
    // An empty list yields SEM_MODELS() rather than the text null that the String overload returns
    // for empty input.
    for (String row : models) {
        builder.append(separator);
        builder.append("'");
        builder.append(escapeQuotes(row));
        builder.append("'");
        separator = ", ";
    }
    builder.append(")");
    return builder.toString();
  }

  public static String genSEM_MODELS(String models) {
    StringBuilder builder = new StringBuilder();
    String separator = "";

    builder.append("SEM_MODELS(");
    // The split removes whitespace around commas but keeps it before the first or after the last
    // item, e.g. "m1 , m2" gives SEM_MODELS('m1', 'm2').
    String[] items = models.split("\\s*,\\s*");
    // Only an empty string reaches this case, since split then yields a single empty item; it
    // returns the text null instead of an empty constructor.
    if(items.length == 0 || (items.length == 1 && items[0].isEmpty())) {
      return "null";
    }
    for (String s : items) {
        builder.append(separator);
        builder.append("'");
        builder.append(escapeQuotes(s));
        builder.append("'");
        separator = ", ";
    }
    builder.append(")");
    return builder.toString();
  }

  public static String genSEM_RULEBASES(List<SourceRow> rulebases, int columnId) {
    StringBuilder builder = new StringBuilder();
    String separator = "";

    builder.append("SEM_RULEBASES(");
    for (SourceRow row : rulebases) {
        builder.append(separator);
        builder.append("'");
        builder.append(escapeQuotes(String.valueOf(row.getValue(columnId))));
        builder.append("'");
        separator = ", ";
    }
    builder.append(")");
    return builder.toString();
  }

  public static String genSEM_RULEBASES(List<String> rulebases) {
    StringBuilder builder = new StringBuilder();
    String separator = "";

    builder.append("SEM_RULEBASES(");
    for (String row : rulebases) {
        builder.append(separator);
        builder.append("'");
        builder.append(escapeQuotes(row));
        builder.append("'");
        separator = ", ";
    }
    builder.append(")");
    return builder.toString();
  }

  public static String genSEM_RULEBASES(String rulebases) {
    StringBuilder builder = new StringBuilder();
    String separator = "";

    builder.append("SEM_RULEBASES(");
    // Same splitting as genSEM_MODELS(String): an empty string gives null, otherwise each
    // comma-separated item becomes one quoted rulebase name.
    String[] items = rulebases.split("\\s*,\\s*");
    if(items.length == 0 || (items.length == 1 && items[0].isEmpty()))
      return "null";
    for (String s : items) {
        builder.append(separator);
        builder.append("'");
        builder.append(escapeQuotes(s));
        builder.append("'");
        separator = ", ";
    }
    builder.append(")");
    return builder.toString();
  }


  public static String getSelectedTablesODCIVarchar2List(List<RDFSourceTable> tables){
	    StringBuilder builder = new StringBuilder();
	    String separator = "";
	    builder.append("SYS.ODCIVarchar2List(");
	    for (RDFSourceTable dr : tables) {
	      builder.append(separator);
	      builder.append("'");
	      // Each part is wrapped in double quotes before escaping, so the literal names a
	      // case-preserving identifier, e.g. owner HR and table Emp give '"HR"."Emp"'.
	      builder.append(escapeQuotes("\""+dr.getOwner()+"\""));
	      builder.append(".");
	      builder.append(escapeQuotes("\""+dr.getTableName()+"\""));
	      builder.append("'");
	      // Items here are joined by a bare comma, without the space the SEM_ lists use.
	      separator = ",";
	    }
	    builder.append(")");
	    return builder.toString();
	  }
}
