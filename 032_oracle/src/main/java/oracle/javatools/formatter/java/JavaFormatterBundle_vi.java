package oracle.javatools.formatter.java;

import java.util.ListResourceBundle;

/**
 * Because of the _vi suffix, ResourceBundle.getBundle selects this class for locale vi under base
 * name oracle.javatools.formatter.java.JavaFormatterBundle. Keys not found here fall through to
 * the parent bundle of that base name, if one exists.
 */
public class JavaFormatterBundle_vi
  extends ListResourceBundle
{
  /**
   * Returns the static contents field itself, not a copy. ListResourceBundle builds its key map
   * from this on the first lookup and serves later lookups from that map.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  
  /**
   * Every inner array is a {String key, String value} pair, and each key appears once. Command
   * words such as java -jar javaformatter.jar, the option names and the sample names options.xml,
   * file1.java and directory1 stay untranslated because users type them exactly as shown. The
   * blank line before the closing brace has no effect.
   */
  static final Object[][] contents = {
      {"formatter.usage.message", "\n" +
"\u0110i\u0323nh da\u0323ng la\u0323i ca\u0301c th\u01b0 mu\u0323c va\u0300 t\u00e2\u0323p tin \u0111\u00f4\u0323c l\u00e2\u0323p.\n" +
"\n" +
"Ca\u0301ch s\u01b0\u0309 du\u0323ng\n" +
"  t\u00e2\u0323p tin java -jar javaformatter.jar... tu\u0300y cho\u0323n...\n" +
"  tu\u0300y cho\u0323n java -jar javaformatter.jar...\n" +
"\n" +
"Tham s\u00f4\u0301\n" +
"  file        Ca\u0301c th\u01b0 mu\u0323c ho\u0103\u0323c t\u00e2\u0323p tin \u0111\u00ea\u0309 \u0111i\u0323nh da\u0323ng la\u0323i.\n" +
"\n" +
"Tu\u0300y cho\u0323n\n" +
"  -codestyle  Theo sau tham s\u00f4\u0301 na\u0300y la\u0300 t\u00ean t\u00e2\u0323p tin tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303.\n" +
"  -create     Theo sau tham s\u00f4\u0301 na\u0300y la\u0300 t\u00ean t\u00e2\u0323p tin. \u0110i\u00ea\u0300u na\u0300y se\u0303 ta\u0323o m\u00f4\u0323t t\u00e2\u0323p tin tu\u0300y cho\u0323n\n" +
"              ki\u00ea\u0309u ma\u0303 co\u0301 th\u00ea\u0309 \u0111\u01b0\u01a1\u0323c du\u0300ng v\u01a1\u0301i tu\u0300y cho\u0323n -codestyle.\n" +
"  -encoding   Theo sau la\u0300 ki\u00ea\u0309u ma\u0303 ho\u0301a, ch\u0103\u0309ng ha\u0323n nh\u01b0 UTF-8.\n" +
"  -quiet      Chi\u0309 ca\u0301c l\u00f4\u0303i in va\u0300 k\u00ea\u0301t qua\u0309 cu\u00f4\u0301i cu\u0300ng.\n" +
"  -recursive  Ti\u0300m ki\u00ea\u0301m t\u00e2\u0323p tin trong ca\u0301c th\u01b0 mu\u0323c theo ca\u0301ch \u0111\u00ea\u0323 quy.\n" +
"  -source     Theo sau la\u0300 s\u00f4\u0301 phi\u00ean ba\u0309n JDK, ch\u0103\u0309ng ha\u0323n nh\u01b0 1.6.\n" +
"  \n" +
"Vi\u0301 du\u0323\n" +
"  java -jar javaformatter.jar -create options.xml\n" +
"    Ta\u0323o m\u00f4\u0323t t\u00e2\u0323p tin tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303 m\u01a1\u0301i trong options.xml\n" +
"  java -jar javaformatter.jar -codestyle options.xml file1.java\n" +
"    \u0110i\u0323nh da\u0323ng la\u0323i file1.java b\u0103\u0300ng ca\u0301c tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303 t\u01b0\u0300 options.xml\n" +
"  java -jar javaformatter.jar -codestyle options.xml directory1\n" +
"    \u0110i\u0323nh da\u0323ng la\u0323i ca\u0301c t\u00e2\u0323p tin trong directory1 b\u0103\u0300ng ca\u0301c tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303 t\u01b0\u0300 options.xml\n" +
"  java -jar javaformatter.jar -codestyle options.xml -recursive directory1\n" +
"    \u0110i\u0323nh da\u0323ng la\u0323i theo ca\u0301ch \u0111\u00ea\u0323 quy ca\u0301c t\u00e2\u0323p tin trong directory1\n" +
"  "},
      {"formatter.error.file.not.found", "L\u00f4\u0303i: kh\u00f4ng ti\u0300m \u0111\u01b0\u01a1\u0323c t\u00e2\u0323p tin {0}"},
      {"formatter.error.reading.code.style.option.file", "L\u00f4\u0303i: xa\u0309y ra ngoa\u0323i l\u00ea\u0323 khi \u0111o\u0323c t\u00e2\u0323p tin tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303: {0}"},
      {"formatter.error.invalid.code.style.option.entry", "L\u00f4\u0303i: mu\u0323c nh\u00e2\u0323p tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323: {0}"},
      {"formatter.error.create.only.option", "L\u00f4\u0303i: kh\u00f4ng co\u0301 tu\u0300y cho\u0323n na\u0300o kha\u0301c \u0111\u01b0\u01a1\u0323c phe\u0301p \u0111i ke\u0300m v\u01a1\u0301i tu\u0300y cho\u0323n -create"},
      {"formatter.code.style.option.file.exists", "\u0110a\u0303 t\u00f4\u0300n ta\u0323i t\u00e2\u0323p tin tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303 {0}, ba\u0323n mu\u00f4\u0301n ghi \u0111e\u0300 (y/n)?"},
      {"formatter.error.no.code.style.file", "L\u00f4\u0303i: thi\u00ea\u0301u t\u00ean t\u00e2\u0323p tin ki\u00ea\u0309u ma\u0303"},
      {"formatter.code.style.option.file.created", "\u0110a\u0303 ta\u0323o t\u00e2\u0323p tin tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303 {0}"},
      {"formatter.error.writing.code.style.option.file", "L\u00f4\u0303i: xa\u0309y ra ngoa\u0323i l\u00ea\u0323 khi ghi va\u0300o t\u00e2\u0323p tin tu\u0300y cho\u0323n ki\u00ea\u0309u ma\u0303: {0}"},
      {"formatter.error.no.java.file", "L\u00f4\u0303i: t\u00e2\u0323p tin {0} kh\u00f4ng pha\u0309i la\u0300 t\u00e2\u0323p tin Java"},
      {"formatter.error.unknown.option", "L\u00f4\u0303i: tu\u0300y cho\u0323n {0} kh\u00f4ng xa\u0301c \u0111i\u0323nh"},
      {"formatter.arguments", "\u0110\u1ed1i s\u1ed1:"},
      {"formatter.error.no.code.style.option", "L\u00f4\u0303i: thi\u00ea\u0301u tu\u0300y cho\u0323n -codestyle"},
      {"formatter.error.no.files.or.directories", "L\u00f4\u0303i: kh\u00f4ng co\u0301 t\u00e2\u0323p tin ho\u0103\u0323c th\u01b0 mu\u0323c na\u0300o \u0111\u00ea\u0309 \u0111i\u0323nh da\u0323ng!"},
      {"formatter.total.time", "T\u00f4\u0309ng th\u01a1\u0300i gian ({0} mili gi\u00e2y) {1} gi\u01a1\u0300 {2} phu\u0301t {3} gi\u00e2y {4} mili gi\u00e2y"},
      {"formatter.format.done", "\u0110a\u0303 \u0111i\u0323nh da\u0323ng {0} t\u00e2\u0323p tin va\u0300 xa\u0309y ra {1} l\u00f4\u0303i"},
      {"formatter.formatting.file", "\u0110ang \u0111i\u0323nh da\u0323ng {0}"},
      {"formatter.error.no.source.number", "L\u00f4\u0303i: thi\u00ea\u0301u s\u00f4\u0301 cho tu\u0300y cho\u0323n -source"},
      {"formatter.error.invalid.source.number", "L\u00f4\u0303i: s\u00f4\u0301 cho tu\u0300y cho\u0323n -source kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323, ca\u0301c s\u00f4\u0301 h\u01a1\u0323p l\u00ea\u0323 pha\u0309i la\u0300 1.5, 1.6, v.v."},
      {"formatter.error.formatting.file", "L\u00f4\u0303i: xa\u0309y ra ngoa\u0323i l\u00ea\u0323 khi \u0111i\u0323nh da\u0323ng t\u00e2\u0323p tin: {0}"},
      {"formatter.error.unable.to.get.source.file", "L\u00f4\u0303i: kh\u00f4ng th\u00ea\u0309 ta\u0309i t\u00e2\u0323p tin ngu\u00f4\u0300n, bo\u0309 qua t\u00e2\u0323p tin"},
      {"formatter.error.source.has.errors", "L\u00f4\u0303i: t\u00e2\u0323p tin ngu\u00f4\u0300n co\u0301 ca\u0301c l\u00f4\u0303i cu\u0301 pha\u0301p, bo\u0309 qua t\u00e2\u0323p tin"},
      {"formatter.error.format.failed", "L\u00f4\u0303i: \u0111i\u0323nh da\u0323ng la\u0323i kh\u00f4ng tha\u0300nh c\u00f4ng, bo\u0309 qua t\u00e2\u0323p tin"},
      {"formatter.error.no.encoding", "L\u00f4\u0303i: thi\u00ea\u0301u ki\u00ea\u0309u ma\u0303 ho\u0301a"},
      {"formatter.error.unsupported.encoding", "L\u00f4\u0303i: ki\u00ea\u0309u ma\u0303 ho\u0301a kh\u00f4ng \u0111\u01b0\u01a1\u0323c h\u00f4\u0303 tr\u01a1\u0323: {0}"},
      {"formatter.error.unknown.encoding", "L\u00f4\u0303i: ki\u00ea\u0309u ma\u0303 ho\u0301a kh\u00f4ng xa\u0301c \u0111i\u0323nh: {0}"},
      {"formatter.error.file.no.read.write.access", "L\u00f4\u0303i: t\u00e2\u0323p tin kh\u00f4ng c\u00e2\u0301p quy\u00ea\u0300n ghi va\u0300 quy\u00ea\u0300n \u0111o\u0323c, bo\u0309 qua t\u00e2\u0323p tin"}
  
  };

  /**
   * Like the sv text, the usage value starts with a newline and ends with two spaces. Its option
   * list and four example commands follow the same order as that bundle.
   */
  public static final String FORMATTER_USAGE_MESSAGE = "formatter.usage.message";
  /**
   * {0} receives the file name that was not found.
   */
  public static final String FORMATTER_ERROR_FILE_NOT_FOUND = "formatter.error.file.not.found";
  public static final String FORMATTER_ERROR_READING_CODE_STYLE_OPTION_FILE = "formatter.error.reading.code.style.option.file";
  /**
   * {0} receives the rejected code style option entry.
   */
  public static final String FORMATTER_ERROR_INVALID_CODE_STYLE_OPTION_ENTRY = "formatter.error.invalid.code.style.option.entry";
  public static final String FORMATTER_ERROR_CREATE_ONLY_OPTION = "formatter.error.create.only.option";
  /**
   * The answer letters in this prompt appear literally as y/n, whereas the sv prompt shows j/n.
   * The file name goes in {0}.
   */
  public static final String FORMATTER_CODE_STYLE_OPTION_FILE_EXISTS = "formatter.code.style.option.file.exists";
  public static final String FORMATTER_ERROR_NO_CODE_STYLE_FILE = "formatter.error.no.code.style.file";
  public static final String FORMATTER_CODE_STYLE_OPTION_FILE_CREATED = "formatter.code.style.option.file.created";
  /**
   * The value puts {0} after a colon at the end, so the file name closes the message.
   */
  public static final String FORMATTER_ERROR_WRITING_CODE_STYLE_OPTION_FILE = "formatter.error.writing.code.style.option.file";
  /**
   * {0} names the file that is not a Java file.
   */
  public static final String FORMATTER_ERROR_NO_JAVA_FILE = "formatter.error.no.java.file";
  /**
   * {0} receives the unrecognised option text.
   */
  public static final String FORMATTER_ERROR_UNKNOWN_OPTION = "formatter.error.unknown.option";
  public static final String FORMATTER_ARGUMENTS = "formatter.arguments";
  public static final String FORMATTER_ERROR_NO_CODE_STYLE_OPTION = "formatter.error.no.code.style.option";
  public static final String FORMATTER_ERROR_NO_FILES_OR_DIRECTORIES = "formatter.error.no.files.or.directories";
  /**
   * {0} sits in parentheses as the total in milliseconds, followed by {1} hours, {2} minutes, {3}
   * seconds and {4} milliseconds. For example, 90061001 ms splits into 25, 1, 1 and 1 for those
   * four slots.
   */
  public static final String FORMATTER_TOTAL_TIME = "formatter.total.time";
  /**
   * {0} is the file count and {1} the error count. Swapping their order in a translation would
   * still work, since the slots are numbered.
   */
  public static final String FORMATTER_FORMAT_DONE = "formatter.format.done";
  public static final String FORMATTER_FORMATTING_FILE = "formatter.formatting.file";
  public static final String FORMATTER_ERROR_NO_SOURCE_NUMBER = "formatter.error.no.source.number";
  /**
   * Lists 1.5 and 1.6 literally as valid examples, and has no slot for the rejected value.
   */
  public static final String FORMATTER_ERROR_INVALID_SOURCE_NUMBER = "formatter.error.invalid.source.number";
  /**
   * {0} receives the file being formatted when the exception occurred.
   */
  public static final String FORMATTER_ERROR_FORMATTING_FILE = "formatter.error.formatting.file";
  /**
   * This message and the next two have no slot. Each ends by saying the file is skipped.
   */
  public static final String FORMATTER_ERROR_UNABLE_TO_GET_SOURCE_FILE = "formatter.error.unable.to.get.source.file";
  public static final String FORMATTER_ERROR_SOURCE_HAS_ERRORS = "formatter.error.source.has.errors";
  public static final String FORMATTER_ERROR_FORMAT_FAILED = "formatter.error.format.failed";
  /**
   * Has no slot, unlike the two encoding messages after it, which put the encoding name in {0}.
   */
  public static final String FORMATTER_ERROR_NO_ENCODING = "formatter.error.no.encoding";
  public static final String FORMATTER_ERROR_UNSUPPORTED_ENCODING = "formatter.error.unsupported.encoding";
  public static final String FORMATTER_ERROR_UNKNOWN_ENCODING = "formatter.error.unknown.encoding";
  /**
   * Last of the 27 keys. It has no slot, so the file lacking read or write access is not named in
   * the text.
   */
  public static final String FORMATTER_ERROR_FILE_NO_READ_WRITE_ACCESS = "formatter.error.file.no.read.write.access";
}
