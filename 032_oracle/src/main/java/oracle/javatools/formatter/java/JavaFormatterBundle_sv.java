/*
 * Holds the fixed user-facing text of a command-line Java source reformatter: a usage screen,
 * progress lines and error messages, each under a dotted key. ResourceBundle lookups read the
 * table through getContents. The public String constants hold the same key strings as the table.
 * The table's 27 keys and the 27 constants match one to one, and JavaFormatterBundle_vi uses the
 * identical key set, so adding or renaming a key means the same change in both bundles and in the
 * constant list.
 */
package oracle.javatools.formatter.java;

import java.util.ListResourceBundle;

/**
 * The _sv suffix follows the ResourceBundle naming rule, so ResourceBundle.getBundle with base
 * name oracle.javatools.formatter.java.JavaFormatterBundle picks this class for a Swedish locale.
 * A key absent here is looked up in the parent bundle for that base name, if one exists.
 */
public class JavaFormatterBundle_sv
  extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this to build its key-to-value lookup, so each inner array must be
   * exactly {key, value} with a String key. It returns the static array itself, so every call sees
   * the same object.
   */
  public Object[][] getContents()
  {
    return contents;
  }
 
  /**
   * Built once when the class loads. A null key or value makes ListResourceBundle fail when it
   * builds its lookup. Values carry numbered slots {0} to {4}. The usage text is joined with +
   * into one constant string that starts with a newline and ends with two spaces.
   */
  static final Object[][] contents = {
      {"formatter.usage.message", "\n" +
"Formaterar om frist\u00e5ende filer och kataloger.\n" +
"\n" +
"Syntax\n" +
"  java -jar javaformatter.jar alternativ... fil...\n" +
"  java -jar javaformatter.jar alternativ...\n" +
"\n" +
"Parametrar\n" +
"  fil        Kataloger eller filer som ska formateras om.\n" +
"\n" +
"Alternativ\n" +
"  -codestyle  Ange detta tillsammans med namnet p\u00e5 en kodformatsalternativfil.\n" +
"  -create     Ange detta tillsammans med ett filnamn. D\u00e5 skapar du en\n" +
"              kodformatsalternativfil som kan anv\u00e4ndas med alternativet -codestyle.\n" +
"  -encoding   F\u00f6ljt av kodningen, t.ex. UTF-8.\n" +
"  -quiet      Skriv endast ut fel och slutresultatet.\n" +
"  -recursive  Kataloger genoms\u00f6ks efter filer rekursivt.\n" +
"  -source     F\u00f6ljt av JDK-versionsnumret, t.ex. 1.6.\n" +
"  \n" +
"Exempel\n" +
"  java -jar javaformatter.jar -create options.xml\n" +
"    Skapar en ny kodformatsalternativfil i options.xml\n" +
"  java -jar javaformatter.jar -codestyle options.xml fil1.java\n" +
"    Formaterar om fil1.java med kodformatsalternativ fr\u00e5n options.xml\n" +
"  java -jar javaformatter.jar -codestyle options.xml katalog1\n" +
"    Formaterar om filer i katalog1 med kodformatsalternativ fr\u00e5n options.xml\n" +
"  java -jar javaformatter.jar -codestyle options.xml -recursive katalog1\n" +
"    Formaterar om filer i katalog1 rekursivt\n" +
"  "},
      {"formatter.error.file.not.found", "Fel: hittar inte filen {0}"},
      {"formatter.error.reading.code.style.option.file", "Fel: ett undantag kastades vid l\u00e4sning av kodformatsalternativfilen: {0}"},
      {"formatter.error.invalid.code.style.option.entry", "Fel: ogiltig post f\u00f6r kodformatsalternativ: {0}"},
      {"formatter.error.create.only.option", "Fel: inga andra alternativ angavs med alternativet -create"},
      {"formatter.code.style.option.file.exists", "Kodformatsalternativfilen {0} finns redan, vill du skriva \u00f6ver den (j/n)?"},
      {"formatter.error.no.code.style.file", "Fel: namnet p\u00e5 kodformatsfilen saknas"},
      {"formatter.code.style.option.file.created", "Skapade kodformatsalternativfilen {0}"},
      {"formatter.error.writing.code.style.option.file", "Fel: ett undantag kastades vid skrivning till kodformatsalternativfilen {0}"},
      {"formatter.error.no.java.file", "Fel: filen {0} \u00e4r inte en Java-fil"},
      {"formatter.error.unknown.option", "Fel: ok\u00e4nt alternativ: {0}"},
      {"formatter.arguments", "Argument:"},
      {"formatter.error.no.code.style.option", "Fel: alternativet -codestyle saknas"},
      {"formatter.error.no.files.or.directories", "Fel: inga filer eller kataloger att formatera!"},
      {"formatter.total.time", "Total tid ({0} ms) {1} timmar {2} minuter {3} sekunder {4} ms"},
      {"formatter.format.done", "Formaterade {0} fil(er) med {1} fel"},
      {"formatter.formatting.file", "Formaterar {0}"},
      {"formatter.error.no.source.number", "Fel: nummer f\u00f6r -source saknas"},
      {"formatter.error.invalid.source.number", "Fel: ogiltigt nummer f\u00f6r -source, ska vara 1.5, 1.6 osv."},
      {"formatter.error.formatting.file", "Fel: ett undantag kastades n\u00e4r filen {0} formaterades"},
      {"formatter.error.unable.to.get.source.file", "Fel: kunde inte h\u00e4mta k\u00e4llfilen, hoppar \u00f6ver fil"},
      {"formatter.error.source.has.errors", "Fel: k\u00e4llan inneh\u00e5ller syntaxfel, hoppar \u00f6ver fil"},
      {"formatter.error.format.failed", "Fel: kunde inte utf\u00f6ra omformatering, hoppar \u00f6ver fil"},
      {"formatter.error.no.encoding", "Fel: kodning saknas"},
      {"formatter.error.unsupported.encoding", "Fel: kodningen st\u00f6ds inte: {0}"},
      {"formatter.error.unknown.encoding", "Fel: ok\u00e4nd kodning: {0}"},
      {"formatter.error.file.no.read.write.access", "Fel: filen har inte l\u00e4s- eller skriv\u00e5tkomst, hoppar \u00f6ver fil"}
  };

  /**
   * Key for the help screen. Its text lists -codestyle, -create, -encoding, -quiet, -recursive and
   * -source with example command lines, so a new option needs a line here and in every other
   * translation of this key.
   */
  public static final String FORMATTER_USAGE_MESSAGE = "formatter.usage.message";
  public static final String FORMATTER_ERROR_FILE_NOT_FOUND = "formatter.error.file.not.found";
  public static final String FORMATTER_ERROR_READING_CODE_STYLE_OPTION_FILE = "formatter.error.reading.code.style.option.file";
  public static final String FORMATTER_ERROR_INVALID_CODE_STYLE_OPTION_ENTRY = "formatter.error.invalid.code.style.option.entry";
  public static final String FORMATTER_ERROR_CREATE_ONLY_OPTION = "formatter.error.create.only.option";
  /**
   * The file name fills {0}, and the prompt shows j/n as the answer letters.
   */
  public static final String FORMATTER_CODE_STYLE_OPTION_FILE_EXISTS = "formatter.code.style.option.file.exists";
  public static final String FORMATTER_ERROR_NO_CODE_STYLE_FILE = "formatter.error.no.code.style.file";
  public static final String FORMATTER_CODE_STYLE_OPTION_FILE_CREATED = "formatter.code.style.option.file.created";
  public static final String FORMATTER_ERROR_WRITING_CODE_STYLE_OPTION_FILE = "formatter.error.writing.code.style.option.file";
  public static final String FORMATTER_ERROR_NO_JAVA_FILE = "formatter.error.no.java.file";
  public static final String FORMATTER_ERROR_UNKNOWN_OPTION = "formatter.error.unknown.option";
  public static final String FORMATTER_ARGUMENTS = "formatter.arguments";
  public static final String FORMATTER_ERROR_NO_CODE_STYLE_OPTION = "formatter.error.no.code.style.option";
  public static final String FORMATTER_ERROR_NO_FILES_OR_DIRECTORIES = "formatter.error.no.files.or.directories";
  /**
   * Five slots in order: {0} total milliseconds, then {1} hours, {2} minutes, {3} seconds and {4}
   * leftover milliseconds. For example, 3723456 ms reads as 1 hour, 2 minutes, 3 seconds and 456
   * ms.
   */
  public static final String FORMATTER_TOTAL_TIME = "formatter.total.time";
  /**
   * {0} is the number of files and {1} the number of errors, in that order.
   */
  public static final String FORMATTER_FORMAT_DONE = "formatter.format.done";
  public static final String FORMATTER_FORMATTING_FILE = "formatter.formatting.file";
  public static final String FORMATTER_ERROR_NO_SOURCE_NUMBER = "formatter.error.no.source.number";
  /**
   * The text gives 1.5 and 1.6 as sample values, matching the 1.6 example for -source in the usage
   * screen.
   */
  public static final String FORMATTER_ERROR_INVALID_SOURCE_NUMBER = "formatter.error.invalid.source.number";
  public static final String FORMATTER_ERROR_FORMATTING_FILE = "formatter.error.formatting.file";
  /**
   * This message and the next two say the file is skipped but have no slot, so they cannot name
   * the file themselves.
   */
  public static final String FORMATTER_ERROR_UNABLE_TO_GET_SOURCE_FILE = "formatter.error.unable.to.get.source.file";
  public static final String FORMATTER_ERROR_SOURCE_HAS_ERRORS = "formatter.error.source.has.errors";
  public static final String FORMATTER_ERROR_FORMAT_FAILED = "formatter.error.format.failed";
  public static final String FORMATTER_ERROR_NO_ENCODING = "formatter.error.no.encoding";
  /**
   * Unlike the no-encoding message, this one and the next put the encoding name in {0}.
   */
  public static final String FORMATTER_ERROR_UNSUPPORTED_ENCODING = "formatter.error.unsupported.encoding";
  public static final String FORMATTER_ERROR_UNKNOWN_ENCODING = "formatter.error.unknown.encoding";
  public static final String FORMATTER_ERROR_FILE_NO_READ_WRITE_ACCESS = "formatter.error.file.no.read.write.access";
}
