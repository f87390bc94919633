/*
 * Defines the migrateadvisor command grammar for the script-runner parser. The string constants
 * give long names and abbreviations, Symbol supplies the ids, and three static Type definitions
 * describe the advise, properties and version subcommands. typeCommand joins these shared
 * subcommand types under a base command each time it is called. The valid-value arrays for the
 * enum-backed options are built from the premigration enums while the class initializes, because
 * the static fields call the helper methods below. CMD_PARMS is the parameter group name under
 * which CpatArguments reads the parsed values.
 */
package oracle.dbtools.commands;

import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.option;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.type;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaTransformer;

public class MigrateAdvisorOptions {

  public static final String CMD_PARMS = "migrateadvisor.parms";  
  
  public static final String BASE_COMMAND = "migrateadvisor";
  public static final String BASE_COMMAND_S = "ma";
  
  public static final String ADVISE = "advise";
  public static final String ADVISE_S = "ad";
  
  public static final String VERSION = "version";
  public static final String VERSION_S = "ve";

  public static final String PROPERTIES = "properties";
  public static final String PROPERTIES_S = "pr";
  
  public static final String ANALYSISPROPS = "analysisprops";
  public static final String ANALYSISPROPS_S = "a";
  
  public static final String DEBUG = "debug";
  public static final String DEBUG_S = "de";
  
  public static final String EXCLUDESCHEMAS = "excludeschemas";
  public static final String EXCLUDESCHEMAS_S = "x";
  
  public static final String FULL = "full";
  public static final String FULL_S = "f";
  
  public static final String MAXRELEVANTOBJECTS = "maxrelevantobjects";
  public static final String MAXRELEVANTOBJECTS_S = "m";
  
  public static final String MAXTEXTDATAROWS = "maxtextdatarows";
  public static final String MAXTEXTDATAROWS_S = "d";
  
  public static final String MIGRATIONMETHOD = "migrationmethod";
  public static final String MIGRATIONMETHOD_S = "mm";
  
  public static final String NOEXEC = "noexec";
  public static final String NOEXEC_S = "ne";
  
  public static final String OUTDIR = "outdir";
  public static final String OUTDIR_S = "o";
  
  public static final String OUTFILEPREFIX = "outfileprefix";
  public static final String OUTFILEPREFIX_S = "p";
  
  public static final String REPORTFORMAT = "reportformat";
  public static final String HTML = "html";
  public static final String REPORTFORMAT_S = "r";
  
  public static final String SCHEMAS = "schemas";
  public static final String SCHEMAS_S = "s";
  
  public static final String SQLTEXT = "sqltext";
  public static final String SQLTEXT_S = "q";
  
  public static final String TARGETTYPE = "targettype";
  public static final String TARGETTYPE_S = "t";
  
  public static final String VERBOSE = "verbose";
  public static final String VERBOSE_S = "ve";

  /**
   * Parser ids for the base command, its subcommands and their options; each option built below
   * takes its id from here, so a new option needs a constant here as well.
   */
  public enum Symbol implements Id {
    MIGRATEADVISOR
    ,ADVISE
    ,PROPERTIES
    ,VERSION
    
    ,TARGETTYPE
    ,ANALYSISPROPS
    ,EXCLUDESCHEMAS
    ,FULL
    ,MAXRELEVANTOBJECTS
    ,MAXTEXTDATAROWS
    ,MIGRATIONMETHOD
    ,OUTDIR
    ,OUTFILEPREFIX
    ,REPORTFORMAT
    ,SCHEMAS
    ,SQLTEXT
    ,VERBOSE
    
  }

  /**
   * Only targettype is required. The flags full, sqltext and verbose default to false, and
   * migrationmethod and reportformat default to single-element lists when not given. List options
   * wrap a per-item transformer in StringList: schema names go through DbSchemaTransformer, and
   * enum names go through StringEnum, checked against the arrays built by the helpers below.
   */
  private final static Type adviceSubcommand = type(Symbol.ADVISE).abbrevs(ADVISE_S)

      .add(option(Symbol.TARGETTYPE).abbrevs(TARGETTYPE_S).dataType(String.class).transformer(new StringEnum(false, getTargetTypeVV())).required().build())
      .add(option(Symbol.ANALYSISPROPS).abbrevs(ANALYSISPROPS_S).dataType(String.class).build())
      .add(option(Symbol.EXCLUDESCHEMAS).abbrevs(EXCLUDESCHEMAS_S).dataType(List.class).transformer(new StringList (new DbSchemaTransformer())).build())
      .add(option(Symbol.FULL).flag().abbrevs(FULL_S).defaultValue(Boolean.FALSE).build())
      .add(option(Symbol.MAXRELEVANTOBJECTS).abbrevs(MAXRELEVANTOBJECTS_S).dataType(String.class).build())
      .add(option(Symbol.MAXTEXTDATAROWS).abbrevs(MAXTEXTDATAROWS_S).dataType(String.class).build())
      .add(option(Symbol.MIGRATIONMETHOD).abbrevs(MIGRATIONMETHOD_S).dataType(List.class).defaultValue(List.of("DATAPUMP")).transformer(new StringList (new StringEnum(getMigrationMethodVV()))).build())
      .add(option(Symbol.OUTDIR).abbrevs(OUTDIR_S).dataType(String.class).build())
      .add(option(Symbol.OUTFILEPREFIX).abbrevs(OUTFILEPREFIX_S).dataType(String.class).build())
      .add(option(Symbol.REPORTFORMAT).abbrevs(REPORTFORMAT_S).dataType(List.class).defaultValue(List.of("HTML")).transformer(new StringList (new StringEnum(getReportFormatVV()))).build())
      .add(option(Symbol.SCHEMAS).abbrevs(SCHEMAS_S).dataType(List.class).transformer(new StringList (new DbSchemaTransformer())).build())
      .add(option(Symbol.SQLTEXT).flag().abbrevs(SQLTEXT_S).defaultValue(Boolean.FALSE).build())
      .add(option(Symbol.VERBOSE).flag().abbrevs(VERBOSE_S).defaultValue(Boolean.FALSE).build())
      .build();

  /**
   * Here verbose is declared with dataType Boolean.class instead of flag(), with a default of
   * false.
   */
  private final static Type propertiesSubcommand = type(Symbol.PROPERTIES).abbrevs(PROPERTIES_S)
      .add(option(Symbol.OUTDIR).abbrevs(OUTDIR_S).dataType(String.class).build())
      .add(option(Symbol.OUTFILEPREFIX).abbrevs(OUTFILEPREFIX_S).dataType(String.class).build())      
      .add(option(Symbol.VERBOSE).abbrevs(VERBOSE_S).dataType(Boolean.class).defaultValue(Boolean.FALSE).build())
      .build();
    
  /**
   * version takes no options.
   */
  private final static Type versionSubcommand = type(Symbol.VERSION).abbrevs(VERSION_S).build();
  
  /**
   * A new base Type is built on each call, but the three subcommand Types it adds are the static
   * instances above.
   */
  public static Type typeCommand() {    
    return type(Symbol.MIGRATEADVISOR).base().abbrevs(BASE_COMMAND_S)
        .add(adviceSubcommand)
        .add(propertiesSubcommand)
        .add(versionSubcommand)
        .build();
  }

  
  /**
   * Joins the lower-cased MigrationMethod names with commas, drops the final comma and splits
   * again, giving one array entry per constant; for constants A and B the string goes "a,b," then
   * "a,b", giving {"a","b"}.
   */
  private static String [] getMigrationMethodVV() {
    String mm = "";
    for( MigrationMethod v : MigrationMethod.values()) { 
      mm = mm + v.toString().toLowerCase() + "," ;
    }  
    return mm.substring(0,mm.length()-1).split(",");
  }
  
  /**
   * Unlike the other two helpers this one keeps the trailing comma, which String.split discards as
   * a trailing empty entry. "html" is appended when no ReportFormat constant is named html, so
   * html is always a valid value. If the constants were JSON and TEXT, rf becomes "json,text,html"
   * and the array holds three names.
   */
  private final static String [] getReportFormatVV() {
    String rf = "";
    boolean hasHtmlAlready = false;
    for( ReportFormat v : ReportFormat.values()) {  
      String candidate = v.toString().toLowerCase();
      if ("html".equalsIgnoreCase(candidate)) {
        hasHtmlAlready = true;
      }
      rf = rf + candidate + "," ;
    }
    if (!hasHtmlAlready) {
      rf = rf + "html" ;
    }
    return rf.split(",");
  }
  
  /**
   * Same join-trim-split as getMigrationMethodVV, applied to TargetCloud, and it feeds the
   * required targettype option.
   */
  private final static String [] getTargetTypeVV() {
    String tt = "";
    for( TargetCloud v : TargetCloud.values()) { 
      tt = tt + v.toString().toLowerCase() + "," ;
    }  
    return tt.substring(0,tt.length()-1).split(",");
  }
}
