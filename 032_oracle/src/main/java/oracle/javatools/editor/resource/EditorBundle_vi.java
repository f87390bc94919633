/*
 * Supplies Vietnamese display text for the editor through the standard ResourceBundle mechanism:
 * undo labels, status-bar fields, brace-matching messages, language and style names, highlight
 * names, macro and key-sequence messages, action labels and file-overview margin messages. Each
 * public constant is a lookup key whose string value is the key stored in the contents table, and
 * each contents row pairs such a key with a Unicode-escaped string. ResourceBundle.getBundle picks
 * this class by its _vi locale suffix, and ListResourceBundle reads contents through getContents
 * on the first lookup and answers later lookups from its own map. A key without a row here falls
 * back to a parent bundle when one is set; otherwise getString throws MissingResourceException. A
 * few values hold MessageFormat-style placeholders that the caller must fill in.
 */
package oracle.javatools.editor.resource;

import java.util.ListResourceBundle;

/**
 * The class has to stay public and keep a public no-argument constructor, here the implicit one,
 * because ResourceBundle.getBundle creates it by reflection from its fully qualified name.
 * Renaming the class or its package, or dropping the _vi suffix, stops it from being found for
 * that locale.
 */
public class EditorBundle_vi extends ListResourceBundle {

  /**
   * ListResourceBundle declares this method protected, and Java lets an override widen it to
   * public, so code outside the package can read the raw table too. The shared static array is
   * returned itself, with no copy. ListResourceBundle calls this once while it builds its lookup
   * map and puts the row references into that map. Later writes into the array's cells therefore
   * do not change what an already loaded bundle returns, though they do change what the next
   * getContents call sees.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * The constants are compile-time constant Strings, so javac copies each value into every class
   * that names it. If a value here changes and the classes using it are not recompiled, they keep
   * asking for the old key, and lookups then fall through to the parent bundle or fail with
   * MissingResourceException. A key's string is what lookups match, case-sensitively. The field
   * name does not take part. Keys from here through UNDO_MOVE_DOWN, plus UNDO_NEW_LINE further
   * down, carry the labels for undoable edits.
   */
  public static final String UNDO_NAVIGATION                        = "UNDO_NAVIGATION";
  /**
   * The row for this key holds exactly the same escaped text as the row for STATUS_INSERT. The two
   * rows are independent, so editing one leaves the other unchanged.
   */
  public static final String UNDO_TYPED_INSERT                      = "UNDO_TYPED_INSERT";
  /**
   * This key and UNDO_REPLACE map to identical text, so the two edits show the same label. Making
   * them differ only takes a change to one of the two rows.
   */
  public static final String UNDO_TYPED_REPLACE                     = "UNDO_TYPED_REPLACE";
  /**
   * This row and the one for ACTION_DELETE_NEXT hold the same text, and likewise
   * UNDO_DELETE_PREVIOUS with ACTION_DELETE_PREVIOUS. Each pair of rows must be edited together if
   * the undo label and the action label are to stay alike.
   */
  public static final String UNDO_DELETE_NEXT                       = "UNDO_DELETE_NEXT";
  public static final String UNDO_DELETE_PREVIOUS                   = "UNDO_DELETE_PREVIOUS";
  /**
   * The text matches UNDO_TYPED_REPLACE's row character for character.
   */
  public static final String UNDO_REPLACE                           = "UNDO_REPLACE";
  /**
   * This row and the UNDO_OPEN_LINE row hold different escaped strings. The UNDO_INSERT_LINE key
   * has no ACTION_ key of the same suffix declared in this class.
   */
  public static final String UNDO_INSERT_LINE                       = "UNDO_INSERT_LINE";
  public static final String UNDO_AUTO_INDENT                       = "UNDO_AUTO_INDENT";
  public static final String UNDO_SMART_INDENT                      = "UNDO_SMART_INDENT";
  /**
   * The value equals ACTION_INSERT_TAB's value, and the trailing word is the plain ASCII "tab" in
   * both.
   */
  public static final String UNDO_INSERT_TAB                        = "UNDO_INSERT_TAB";
  /**
   * This row's value is identical to ACTION_CUT_TO_CLIPBOARD's, and the UNDO_PASTE row's is
   * identical to ACTION_PASTE_FROM_CLIPBOARD's. A change to the cut or paste wording therefore
   * needs two rows edited for each.
   */
  public static final String UNDO_CUT                               = "UNDO_CUT";
  public static final String UNDO_PASTE                             = "UNDO_PASTE";
  /**
   * The text is identical to ACTION_DUPLICATE_SELECTION's row even though the two key suffixes
   * differ.
   */
  public static final String UNDO_DUPLICATE                         = "UNDO_DUPLICATE";
  /**
   * Both block rows, this one and UNDO_BLOCK_OUTDENT, repeat the texts of ACTION_BLOCK_INDENT and
   * ACTION_BLOCK_OUTDENT exactly. The outdent value is the indent value with one extra leading
   * word.
   */
  public static final String UNDO_BLOCK_INDENT                      = "UNDO_BLOCK_INDENT";
  public static final String UNDO_BLOCK_OUTDENT                     = "UNDO_BLOCK_OUTDENT";
  /**
   * The contents row for this key sits near the end of the table next to ACTION_NEW_LINE, not
   * among the other undo rows. Row order has no effect on lookup, because ListResourceBundle turns
   * the rows into a map.
   */
  public static final String UNDO_NEW_LINE                          = "UNDO_NEw_LINE";
  /**
   * This value and UNDO_CONVERT_SELECTION_DOWNCASE's value are the same as the two
   * ACTION_CONVERT_SELECTION_ values with the single '&' removed. For example, deleting the '&'
   * from the ACTION_CONVERT_SELECTION_UPCASE row gives this row's text exactly.
   */
  public static final String UNDO_CONVERT_SELECTION_UPCASE          = "UNDO_CONVERT_SELECTION_UPCASE";
  public static final String UNDO_CONVERT_SELECTION_DOWNCASE        = "UNDO_CONVERT_SELECTION_DOWNCASE";
  /**
   * This row is shorter than the ACTION_DELETE_LINE row. That action's text starts with '&'
   * followed by this same text and then two further words.
   */
  public static final String UNDO_DELETE_LINE                       = "UNDO_DELETE_LINE";
  /**
   * The ACTION_JOIN_LINE row is this row's text with an '&' put in front of it.
   */
  public static final String UNDO_JOIN_LINE                         = "UNDO_JOIN_LINE";
  /**
   * This value is identical to ACTION_DELETE_UNTIL_EOL's value.
   */
  public static final String UNDO_DELETE_UNTIL_EOL                  = "UNDO_DELETE_UNTIL_EOL";
  /**
   * The next-word and previous-word undo rows each have one text. The matching actions are split
   * into START, END and BREAK variants, and each variant has its own longer text.
   */
  public static final String UNDO_DELETE_NEXT_WORD                  = "UNDO_DELETE_NEXT_WORD";
  public static final String UNDO_DELETE_PREVIOUS_WORD              = "UNDO_DELETE_PREVIOUS_WORD";
  /**
   * This row's value and ACTION_OPEN_LINE's value are identical.
   */
  public static final String UNDO_OPEN_LINE                         = "UNDO_OPEN_LINE";
  /**
   * The text is repeated unchanged in ACTION_TRANSPOSE_CHARS's row.
   */
  public static final String UNDO_TRANSPOSE_CHARS                   = "UNDO_TRANSPOSE_CHARS";
  /**
   * UNDO_KILL_WORD, UNDO_BACKWARD_KILL_WORD, UNDO_KILL_LINE and UNDO_KILL_REGION each reappear as
   * the start of their ACTION_EMACS_ counterparts. Each counterpart adds the same trailing phrase,
   * which ends in the ASCII word "Emacs".
   */
  public static final String UNDO_KILL_WORD                         = "UNDO_KILL_WORD";
  public static final String UNDO_BACKWARD_KILL_WORD                = "UNDO_BACKWARD_KILL_WORD";
  public static final String UNDO_KILL_LINE                         = "UNDO_KILL_LINE";
  public static final String UNDO_KILL_REGION                       = "UNDO_KILL_REGION";
  /**
   * This value and ACTION_EMACS_YANK's value start with the same word and then diverge. The Emacs
   * one does not simply extend this text.
   */
  public static final String UNDO_YANK                              = "UNDO_YANK";
  /**
   * The upcase-word, upcase-region and capitalize-word rows come back unchanged as the start of
   * the matching ACTION_EMACS_ rows, followed by the shared Emacs trailing phrase. The two
   * downcase rows are worded differently from their Emacs counterparts, so they cannot be derived
   * that way.
   */
  public static final String UNDO_UPCASE_WORD                       = "UNDO_UPCASE_WORD";
  public static final String UNDO_DOWNCASE_WORD                     = "UNDO_DOWNCASE_WORD";
  public static final String UNDO_CAPITALIZE_WORD                   = "UNDO_CAPITALIZE_WORD";
  public static final String UNDO_UPCASE_REGION                     = "UNDO_UPCASE_REGION";
  public static final String UNDO_DOWNCASE_REGION                   = "UNDO_DOWNCASE_REGION";
  /**
   * The ACTION_EMACS_DELETE_HORIZONTAL_SPACE row is this row's text followed by the common Emacs
   * trailing phrase.
   */
  public static final String UNDO_DELETE_HORIZONTAL_SPACE           = "UNDO_DELETE_HORIZONTAL_SPACE";
  /**
   * UNDO_TABIFY and UNDO_UNTABIFY use a short wording. ACTION_TABIFY and ACTION_UNTABIFY use
   * longer texts that each contain an '&' and share no prefix with these rows.
   */
  public static final String UNDO_TABIFY                            = "UNDO_TABIFY";
  public static final String UNDO_UNTABIFY                          = "UNDO_UNTABIFY";
  /**
   * This value is identical to ACTION_TOGGLE_COMMENTS's value, and the two values contain the same
   * '/' separator.
   */
  public static final String UNDO_TOGGLE_COMMENTS                   = "UNDO_TOGGLE_COMMENTS";
  /**
   * The three drag-and-drop undo labels start with the same leading words. The combined
   * UNDO_DRAG_DROP_OPERATION text joins the words that end the other two. No ACTION_ key with a
   * drag or drop suffix is declared in this class.
   */
  public static final String UNDO_DRAG_OPERATION                    = "UNDO_DRAG_OPERATION";
  public static final String UNDO_DROP_OPERATION                    = "UNDO_DROP_OPERATION";
  public static final String UNDO_DRAG_DROP_OPERATION               = "UNDO_DRAG_DROP_OPERATION";
  /**
   * The ACTION_SORT_SELECTED_LINES row repeats this text with an '&' put after the first letter
   * and its combining marks. The '&' therefore falls inside the escaped sequence of the first
   * word.
   */
  public static final String UNDO_SORT_SELECTED_LINES               = "UNDO_SORT_SELECTED_LINES";
  /**
   * The ACTION_TRIM_WHITESPACE row begins with this whole text and then adds more words.
   */
  public static final String UNDO_TRIM_WHITESPACE                   = "UNDO_TRIM_WHITESPACE";
  /**
   * Both move rows, this one and UNDO_MOVE_DOWN, equal the ACTION_MOVE_UP and ACTION_MOVE_DOWN
   * rows with their single '&' removed. In each action row the '&' sits after the first word.
   */
  public static final String UNDO_MOVE_UP                           = "UNDO_MOVE_UP";
  public static final String UNDO_MOVE_DOWN                         = "UNDO_MOVE_DOWN";

  /**
   * Status-bar keys follow. Only STATUS_LINE_COLUMN holds placeholders. The others are plain text
   * that a caller can show as it is.
   */
  public static final String STATUS_INSERT                          = "STATUS_INSERT";
  public static final String STATUS_OVERWRITE                       = "STATUS_OVERWRITE";
  /**
   * The value is the STATUS_LINE text, a space, {0}, a space, the STATUS_COLUMN text, a space and
   * {1}, so a caller must format it with two arguments. Passed through MessageFormat.format with
   * 12 and 5, it yields the STATUS_LINE text, " 12 ", the STATUS_COLUMN text and " 5". Integer
   * arguments get the grouping separator of the formatting locale, so 1234 is not printed as bare
   * digits. A caller that shows the raw value without formatting shows the braces literally.
   */
  public static final String STATUS_LINE_COLUMN                     = "STATUS_LINE_COLUMN";
  public static final String STATUS_LINE                            = "STATUS_LINE";
  public static final String STATUS_COLUMN                          = "STATUS_COLUMN";
  /**
   * The three end-of-line values are plain ASCII naming the terminator characters: CR is the
   * carriage return \r, LF the line feed \n, and CR/LF the pair \r\n in that order.
   */
  public static final String STATUS_EOL_MAC                         = "STATUS_EOL_MAC";
  public static final String STATUS_EOL_UNIX                        = "STATUS_EOL_UNIX";
  public static final String STATUS_EOL_WINDOWS                     = "STATUS_EOL_WINDOWS";
  /**
   * These three status rows are single plain texts with no placeholders. The GUARDED_HIGHLIGHT
   * row's text ends with the same two words as STATUS_READONLY's row.
   */
  public static final String STATUS_MODIFIED                        = "STATUS_MODIFIED";
  public static final String STATUS_READONLY                        = "STATUS_READONLY";
  public static final String STATUS_PROTECTED                       = "STATUS_PROTECTED";

  /**
   * The three brace-matching messages are full sentences with no placeholders and no closing
   * period. The macro and file-overview messages further down do end with '.'.
   */
  public static final String BRACE_MATCHING_NOT_AVAILABLE           = "BRACE_MATCHING_NOT_AVAILABLE";
  public static final String BRACE_MATCHING_NONE_AT_CURSOR          = "BRACE_MATCHING_NONE_AT_CURSOR";
  public static final String BRACE_MATCHING_MISMATCH                = "BRACE_MATCHING_MISMATCH";

  /**
   * All module names except PLAIN_MODULE_NAME are kept in plain ASCII, so they read the same as
   * the language names embedded in the per-language style rows below. PLAIN_MODULE_NAME's whole
   * value is the trailing phrase shared by every BUILTIN_ style value.
   */
  public static final String PLAIN_MODULE_NAME                      = "PLAIN_MODULE_NAME";
  public static final String CPP_MODULE_NAME                        = "CPP_MODULE_NAME";
  public static final String PHP_MODULE_NAME                        = "PHP_MODULE_NAME";
  public static final String HTML_MODULE_NAME                       = "HTML_MODULE_NAME";
  public static final String CSS_MODULE_NAME                        = "CSS_MODULE_NAME";
  public static final String IDL_MODULE_NAME                        = "IDL_MODULE_NAME";
  public static final String JAVA_MODULE_NAME                       = "JAVA_MODULE_NAME";
  public static final String JSP_MODULE_NAME                        = "JSP_MODULE_NAME";
  public static final String PLSQL_MODULE_NAME                      = "PLSQL_MODULE_NAME";
  public static final String PROPERTIES_MODULE_NAME                 = "PROPERTIES_MODULE_NAME";
  public static final String XML_MODULE_NAME                        = "XML_MODULE_NAME";
  public static final String DIFF_MODULE_NAME                       = "DIFF_MODULE_NAME";

  /**
   * Every BUILTIN_ style row ends with the exact text of PLAIN_MODULE_NAME's row. Changing that
   * phrase consistently means editing all of these rows as well as the module-name row.
   */
  public static final String BUILTIN_LOOK_AND_FEEL_STYLE            = "BUILTIN_LOOK_AND_FEEL_STYLE";
  public static final String BUILTIN_PLAIN_STYLE                    = "BUILTIN_PLAIN_STYLE";
  public static final String BUILTIN_COMMENT_STYLE                  = "BUILTIN_COMMENT_STYLE";
  public static final String BUILTIN_KEYWORD_STYLE                  = "BUILTIN_KEYWORD_STYLE";
  public static final String BUILTIN_STRING_STYLE                   = "BUILTIN_STRING_STYLE";
  public static final String BUILTIN_NUMBER_STYLE                   = "BUILTIN_NUMBER_STYLE";
  public static final String BUILTIN_IDENTIFIER_STYLE               = "BUILTIN_IDENTIFIER_STYLE";
  public static final String BUILTIN_BRACE_STYLE                    = "BUILTIN_BRACE_STYLE";
  public static final String BUILTIN_OPERATOR_STYLE                 = "BUILTIN_OPERATOR_STYLE";
  /**
   * BUILTIN_MARKUP_STYLE's leading words recur in HTML_SYMBOL_STYLE's row, where the default
   * trailing phrase is swapped for one ending in "HTML".
   */
  public static final String BUILTIN_MARKUP_STYLE                   = "BUILTIN_MARKUP_STYLE";
  public static final String BUILTIN_ELEMENT_STYLE                  = "BUILTIN_ELEMENT_STYLE";
  public static final String BUILTIN_ATTRIBUTE_NAME_STYLE           = "BUILTIN_ATTRIBUTE_NAME_STYLE";
  public static final String BUILTIN_ATTRIBUTE_VALUE_STYLE          = "BUILTIN_ATTRIBUTE_VALUE_STYLE";
  public static final String BUILTIN_HEADER_STYLE                   = "BUILTIN_HEADER_STYLE";
  /**
   * These two rows and the DIFF_ADDITION_STYLE and DIFF_REMOVAL_STYLE rows share leading words,
   * but the Diff rows add further words and end in "Diff".
   */
  public static final String BUILTIN_ADDITION_STYLE                 = "BUILTIN_ADDITION_STYLE";
  public static final String BUILTIN_REMOVAL_STYLE                  = "BUILTIN_REMOVAL_STYLE";

  /**
   * Each HTML row ends with the ASCII word "HTML". Several reuse a BUILTIN_ label's leading words:
   * for example, HTML_COMMENT_STYLE's row is BUILTIN_COMMENT_STYLE's row with the default trailing
   * phrase replaced by a phrase ending in "HTML". The element-name and both attribute rows follow
   * the same pattern from their BUILTIN_ counterparts.
   */
  public static final String HTML_COMMENT_STYLE                     = "HTML_COMMENT_STYLE";
  public static final String HTML_SYMBOL_STYLE                      = "HTML_SYMBOL_STYLE";
  public static final String HTML_ELEMENT_NAME_STYLE                = "HTML_ELEMENT_NAME_STYLE";
  public static final String HTML_ATTRIBUTE_NAME_STYLE              = "HTML_ATTRIBUTE_NAME_STYLE";
  public static final String HTML_ATTRIBUTE_VALUE_STYLE             = "HTML_ATTRIBUTE_VALUE_STYLE";

  /**
   * Most CSS rows end with the ASCII word "CSS". CSS_AT_RULE_STYLE and CSS_URI_STYLE instead hold
   * wholly ASCII values that start with "CSS".
   */
  public static final String CSS_COMMENT_STYLE                      = "CSS_COMMENT_STYLE";
  /**
   * The value here is the plain ASCII text "CSS At-rule", with no escaped characters at all.
   */
  public static final String CSS_AT_RULE_STYLE                      = "CSS_AT_RULE_STYLE";
  public static final String CSS_SELECTOR_STYLE                     = "CSS_SELECTOR_STYLE";
  public static final String CSS_PROPERTY_STYLE                     = "CSS_PROPERTY_STYLE";
  public static final String CSS_ERROR_STYLE                        = "CSS_ERROR_STYLE";
  public static final String CSS_IDENTIFIER_STYLE                   = "CSS_IDENTIFIER_STYLE";
  public static final String CSS_NUMBER_STYLE                       = "CSS_NUMBER_STYLE";
  public static final String CSS_UNIT_STYLE                         = "CSS_UNIT_STYLE";
  public static final String CSS_STRING_STYLE                       = "CSS_STRING_STYLE";
  public static final String CSS_FUNCTION_STYLE                     = "CSS_FUNCTION_STYLE";
  public static final String CSS_IMPORTANT_STYLE                    = "CSS_IMPORTANT_STYLE";
  public static final String CSS_MEDIUM_STYLE                       = "CSS_MEDIUM_STYLE";
  /**
   * Like CSS_AT_RULE_STYLE, this row is plain ASCII, "CSS URI", rather than a translated phrase
   * ending in the language name.
   */
  public static final String CSS_URI_STYLE                          = "CSS_URI_STYLE";

  /**
   * Each Java row ends with the ASCII word "Java". The comment, keyword, string, number,
   * identifier, brace and operator rows reuse the leading words of the matching BUILTIN_ rows.
   * JAVA_STRING_STYLE's and JAVA_LITERALS_STYLE's rows share their first word and differ after it.
   */
  public static final String JAVA_COMMENT_STYLE                     = "JAVA_COMMENT_STYLE";
  public static final String JAVA_KEYWORD_STYLE                     = "JAVA_KEYWORD_STYLE";
  public static final String JAVA_STRING_STYLE                      = "JAVA_STRING_STYLE";
  public static final String JAVA_LITERALS_STYLE                    = "JAVA_LITERALS_STYLE";
  public static final String JAVA_NUMBER_STYLE                      = "JAVA_NUMBER_STYLE";
  public static final String JAVA_IDENTIFIER_STYLE                  = "JAVA_IDENTIFIER_STYLE";
  public static final String JAVA_BRACE_STYLE                       = "JAVA_BRACE_STYLE";
  public static final String JAVA_OPERATOR_STYLE                    = "JAVA_OPERATOR_STYLE";
  /**
   * This value contains the ASCII words "SQLJ" and "Java", so both names stay readable in the
   * style list.
   */
  public static final String JAVA_SQLJ_STYLE                        = "JAVA_SQLJ_STYLE";

  /**
   * All three Javadoc rows end with the ASCII word "Javadoc". The tag and tag-text rows end with
   * the same three words. No JAVADOC_ module-name key is declared in this class.
   */
  public static final String JAVADOC_COMMENT_STYLE                  = "JAVADOC_COMMENT_STYLE";
  public static final String JAVADOC_TAG_STYLE                      = "JAVADOC_TAG_STYLE";
  public static final String JAVADOC_TAG_TEXT_STYLE                 = "JAVADOC_TAG_TEXT_STYLE";

  /**
   * PL/SQL, IDL, C++ and PHP each have seven style keys with the same suffixes: COMMENT, KEYWORD,
   * IDENTIFIER, STRING, NUMBER, BRACE and OPERATOR. For these four languages, the rows for one
   * suffix differ only in the trailing language name. For example, the PHP_COMMENT_STYLE row with
   * "PHP" replaced by "C++" is exactly the CPP_COMMENT_STYLE row. Here that name is "PL/SQL",
   * matching PLSQL_MODULE_NAME's value.
   */
  public static final String PLSQL_COMMENT_STYLE                    = "PLSQL_COMMENT_STYLE";
  public static final String PLSQL_KEYWORD_STYLE                    = "PLSQL_KEYWORD_STYLE";
  public static final String PLSQL_IDENTIFIER_STYLE                 = "PLSQL_IDENTIFIER_STYLE";
  public static final String PLSQL_STRING_STYLE                     = "PLSQL_STRING_STYLE";
  public static final String PLSQL_NUMBER_STYLE                     = "PLSQL_NUMBER_STYLE";
  public static final String PLSQL_BRACE_STYLE                      = "PLSQL_BRACE_STYLE";
  public static final String PLSQL_OPERATOR_STYLE                   = "PLSQL_OPERATOR_STYLE";

  /**
   * The three Properties rows end with the ASCII word "Properties", the same text as
   * PROPERTIES_MODULE_NAME's row.
   */
  public static final String PROPERTIES_COMMENT_STYLE               = "PROPERTIES_COMMENT_STYLE";
  public static final String PROPERTIES_NAME_STYLE                  = "PROPERTIES_NAME_STYLE";
  public static final String PROPERTIES_VALUE_STYLE                 = "PROPERTIES_VALUE_STYLE";

  /**
   * The XML comment, element-name, attribute-name and attribute-value rows equal the matching HTML
   * rows with "HTML" replaced by "XML". XML_SYMBOL_STYLE's row is shorter than HTML_SYMBOL_STYLE's
   * and does not follow that swap. XML_CDATA_STYLE's value contains the ASCII word "CDATA".
   */
  public static final String XML_COMMENT_STYLE                      = "XML_COMMENT_STYLE";
  public static final String XML_DOCUMENT_TYPE_STYLE                = "XML_DOCUMENT_TYPE_STYLE";
  public static final String XML_CDATA_STYLE                        = "XML_CDATA_STYLE";
  public static final String XML_TEXT_STYLE                         = "XML_TEXT_STYLE";
  public static final String XML_PROCESSING_INSTRUCTION_STYLE       = "XML_PROCESSING_INSTRUCTION_STYLE";
  public static final String XML_SYMBOL_STYLE                       = "XML_SYMBOL_STYLE";
  public static final String XML_ELEMENT_NAME_STYLE                 = "XML_ELEMENT_NAME_STYLE";
  public static final String XML_ATTRIBUTE_NAME_STYLE               = "XML_ATTRIBUTE_NAME_STYLE";
  public static final String XML_ATTRIBUTE_VALUE_STYLE              = "XML_ATTRIBUTE_VALUE_STYLE";

  /**
   * The IDL rows follow the seven-suffix pattern described at the PL/SQL keys, ending in "IDL".
   */
  public static final String IDL_COMMENT_STYLE                      = "IDL_COMMENT_STYLE";
  public static final String IDL_KEYWORD_STYLE                      = "IDL_KEYWORD_STYLE";
  public static final String IDL_IDENTIFIER_STYLE                   = "IDL_IDENTIFIER_STYLE";
  public static final String IDL_STRING_STYLE                       = "IDL_STRING_STYLE";
  public static final String IDL_NUMBER_STYLE                       = "IDL_NUMBER_STYLE";
  public static final String IDL_BRACE_STYLE                        = "IDL_BRACE_STYLE";
  public static final String IDL_OPERATOR_STYLE                     = "IDL_OPERATOR_STYLE";

  /**
   * The C++ rows follow the same seven-suffix pattern, with "C++" in ASCII as the trailing name,
   * the same text as CPP_MODULE_NAME's value.
   */
  public static final String CPP_COMMENT_STYLE                      = "CPP_COMMENT_STYLE";
  public static final String CPP_KEYWORD_STYLE                      = "CPP_KEYWORD_STYLE";
  public static final String CPP_IDENTIFIER_STYLE                   = "CPP_IDENTIFIER_STYLE";
  public static final String CPP_STRING_STYLE                       = "CPP_STRING_STYLE";
  public static final String CPP_NUMBER_STYLE                       = "CPP_NUMBER_STYLE";
  public static final String CPP_BRACE_STYLE                        = "CPP_BRACE_STYLE";
  public static final String CPP_OPERATOR_STYLE                     = "CPP_OPERATOR_STYLE";

  /**
   * The PHP rows complete the fourth set of seven, each ending in "PHP".
   */
  public static final String PHP_COMMENT_STYLE                      = "PHP_COMMENT_STYLE";
  public static final String PHP_KEYWORD_STYLE                      = "PHP_KEYWORD_STYLE";
  public static final String PHP_IDENTIFIER_STYLE                   = "PHP_IDENTIFIER_STYLE";
  public static final String PHP_STRING_STYLE                       = "PHP_STRING_STYLE";
  public static final String PHP_NUMBER_STYLE                       = "PHP_NUMBER_STYLE";
  public static final String PHP_BRACE_STYLE                        = "PHP_BRACE_STYLE";
  public static final String PHP_OPERATOR_STYLE                     = "PHP_OPERATOR_STYLE";

  /**
   * The three Diff rows end with the ASCII word "Diff". Their leading words differ from those of
   * BUILTIN_HEADER_STYLE, BUILTIN_ADDITION_STYLE and BUILTIN_REMOVAL_STYLE.
   */
  public static final String DIFF_HEADER_STYLE                      = "DIFF_HEADER_STYLE";
  public static final String DIFF_ADDITION_STYLE                    = "DIFF_ADDITION_STYLE";
  public static final String DIFF_REMOVAL_STYLE                     = "DIFF_REMOVAL_STYLE";

  /**
   * Highlight names follow. ACTIVE_SELECTION_HIGHLIGHT's and SECONDARY_SELECTION_HIGHLIGHT's rows
   * end with the same two words.
   */
  public static final String ACTIVE_SELECTION_HIGHLIGHT             = "ACTIVE_SELECTION_HIGHLIGHT";
  /**
   * The BRACE_MATCH1_HIGHLIGHT and BRACE_MATCH2_HIGHLIGHT rows are identical except for their
   * final digit, " 1" or " 2". BRACE_MISMATCH_HIGHLIGHT is a separate key from the
   * BRACE_MATCHING_MISMATCH message and has its own text.
   */
  public static final String BRACE_MATCH1_HIGHLIGHT                 = "BRACE_MATCH1_HIGHLIGHT";
  public static final String BRACE_MATCH2_HIGHLIGHT                 = "BRACE_MATCH2_HIGHLIGHT";
  public static final String BRACE_MISMATCH_HIGHLIGHT               = "BRACE_MISMATCH_HIGHLIGHT";
  /**
   * BRACE_ENCLOSING_PARENS and BRACE_ENCLOSING_BLOCK share their leading words and differ only in
   * the last part of the text.
   */
  public static final String BRACE_ENCLOSING_PARENS                 = "BRACE_ENCLOSING_PARENS";
  public static final String BRACE_ENCLOSING_BLOCK                  = "BRACE_ENCLOSING_BLOCK";
  public static final String FIND_OCCURRENCE_HIGHLIGHT              = "FIND_OCCURRENCE_HIGHLIGHT";
  public static final String CARET_LINE_HIGHLIGHT                   = "CARET_LINE_HIGHLIGHT";
  /**
   * The two folding rows end with the same word, and FOLDED_FADE_HIGHLIGHT's text is the longer of
   * the two.
   */
  public static final String FOLDED_BLOCK_HIGHLIGHT                 = "FOLDED_BLOCK_HIGHLIGHT";
  public static final String FOLDED_FADE_HIGHLIGHT                  = "FOLDED_FADE_HIGHLIGHT";
  public static final String TAB_FIELD_HIGHLIGHT                    = "TAB_FIELD_HIGHLIGHT";

  /**
   * The six macro progress messages come in two sets of three, recording and playback. Within each
   * set the opening words are shared. Rows with the same STARTED, CANCELLED or ENDED suffix end
   * with the same words in both sets. Every one of the six ends with '.'.
   */
  public static final String MACRO_RECORDING_STARTED                = "MACRO_RECORDING_STARTED";
  public static final String MACRO_RECORDING_CANCELLED              = "MACRO_RECORDING_CANCELLED";
  public static final String MACRO_RECORDING_ENDED                  = "MACRO_RECORDING_ENDED";
  /**
   * The playback rows differ from the recording rows only in the words just after the shared
   * opening word.
   */
  public static final String MACRO_PLAYBACK_STARTED                 = "MACRO_PLAYBACK_STARTED";
  public static final String MACRO_PLAYBACK_CANCELLED               = "MACRO_PLAYBACK_CANCELLED";
  public static final String MACRO_PLAYBACK_ENDED                   = "MACRO_PLAYBACK_ENDED";
  /**
   * This message also ends with '.', and it has no placeholder for a count or a macro name.
   */
  public static final String MACRO_NOTHING_RECORDED                 = "MACRO_NOTHING_RECORDED";
  /**
   * The value holds one {0} placeholder for the keystrokes typed so far, which the caller must
   * supply when formatting. With MessageFormat a String argument is inserted as it is. Formatting
   * with "Ctrl-K" puts that text where {0} stands, and the rest of the value is unchanged.
   */
  public static final String ACCELERATOR_PENDING                    = "ACCELERATOR_PENDING";
  /**
   * This value also ends in a {0} placeholder for the unrecognised key sequence, filled in the
   * same way as ACCELERATOR_PENDING.
   */
  public static final String ACCELERATOR_UNKNOWN                    = "ACCELERATOR_UNKNOWN";

  /**
   * Action labels follow. In this table an '&' appears only in nine ACTION values:
   * CONVERT_SELECTION_UPCASE, CONVERT_SELECTION_DOWNCASE, DELETE_LINE, JOIN_LINE,
   * SORT_SELECTED_LINES, TABIFY, UNTABIFY, MOVE_UP and MOVE_DOWN. The '&' is stored as part of the
   * text, and whatever reads these labels decides how to treat it.
   */
  public static final String ACTION_CUT_TO_CLIPBOARD                = "ACTION_CUT_TO_CLIPBOARD";
  public static final String ACTION_COPY_TO_CLIPBOARD               = "ACTION_COPY_TO_CLIPBOARD";
  public static final String ACTION_PASTE_FROM_CLIPBOARD            = "ACTION_PASTE_FROM_CLIPBOARD";
  /**
   * The row for this key has a single word and no matching UNDO_ key.
   */
  public static final String ACTION_CANCEL                          = "ACTION_CANCEL";
  /**
   * This value and ACTION_TOOLTIP_INSIGHT's value are plain English ASCII, "Completion Insight"
   * and "Parameter Insight", not escaped translations.
   */
  public static final String ACTION_COMPLETION_INSIGHT              = "ACTION_COMPLETION_INSIGHT";
  public static final String ACTION_TOOLTIP_INSIGHT                 = "ACTION_TOOLTIP_INSIGHT";
  /**
   * The indent and outdent action rows are identical to the UNDO_BLOCK_INDENT and
   * UNDO_BLOCK_OUTDENT rows.
   */
  public static final String ACTION_BLOCK_INDENT                    = "ACTION_BLOCK_INDENT";
  public static final String ACTION_BLOCK_OUTDENT                   = "ACTION_BLOCK_OUTDENT";
  /**
   * Each of these two rows has one '&' in front of the last part of the text. Removing it gives
   * back the UNDO_CONVERT_SELECTION_ row for the same direction.
   */
  public static final String ACTION_CONVERT_SELECTION_UPCASE        = "ACTION_CONVERT_SELECTION_UPCASE";
  public static final String ACTION_CONVERT_SELECTION_DOWNCASE      = "ACTION_CONVERT_SELECTION_DOWNCASE";
  /**
   * The value starts with '&' and is longer than UNDO_DELETE_LINE's value, which it contains right
   * after that '&'.
   */
  public static final String ACTION_DELETE_LINE                     = "ACTION_DELETE_LINE";
  public static final String ACTION_JOIN_LINE                       = "ACTION_JOIN_LINE";
  /**
   * Both rows here and the next one repeat their UNDO_ counterparts exactly.
   */
  public static final String ACTION_DELETE_NEXT                     = "ACTION_DELETE_NEXT";
  public static final String ACTION_DELETE_PREVIOUS                 = "ACTION_DELETE_PREVIOUS";
  public static final String ACTION_DELETE_UNTIL_EOL                = "ACTION_DELETE_UNTIL_EOL";
  /**
   * The six word-deletion rows start with the same three words. The NEXT rows end with the same
   * two words as each other, and the PREVIOUS rows with the same three. START, END and BREAK are
   * told apart only by the words in between.
   */
  public static final String ACTION_DELETE_NEXT_WORD_START          = "ACTION_DELETE_NEXT_WORD_START";
  public static final String ACTION_DELETE_NEXT_WORD_END            = "ACTION_DELETE_NEXT_WORD_END";
  public static final String ACTION_DELETE_NEXT_WORD_BREAK          = "ACTION_DELETE_NEXT_WORD_BREAK";
  public static final String ACTION_DELETE_PREVIOUS_WORD_START      = "ACTION_DELETE_PREVIOUS_WORD_START";
  public static final String ACTION_DELETE_PREVIOUS_WORD_END        = "ACTION_DELETE_PREVIOUS_WORD_END";
  public static final String ACTION_DELETE_PREVIOUS_WORD_BREAK      = "ACTION_DELETE_PREVIOUS_WORD_BREAK";
  /**
   * This row and the ACTION_NEW_LINE row hold different texts, so the two actions stay
   * distinguishable in any list that shows both.
   */
  public static final String ACTION_INSERT_BREAK                    = "ACTION_INSERT_BREAK";
  public static final String ACTION_INSERT_TAB                      = "ACTION_INSERT_TAB";
  public static final String ACTION_OPEN_LINE                       = "ACTION_OPEN_LINE";
  /**
   * The reverse-tab row ends with the ASCII word "tab", like ACTION_INSERT_TAB's row.
   */
  public static final String ACTION_REVERSE_TAB                     = "ACTION_REVERSE_TAB";
  /**
   * The '&' here falls after the first base letter and its combining accents, so it sits between
   * escaped characters of the first word.
   */
  public static final String ACTION_SORT_SELECTED_LINES             = "ACTION_SORT_SELECTED_LINES";
  /**
   * ACTION_TABIFY and ACTION_UNTABIFY use the same sentence shape with the two object phrases
   * swapped. Each has an '&' in front of its own first object phrase.
   */
  public static final String ACTION_TABIFY                          = "ACTION_TABIFY";
  public static final String ACTION_TRIM_WHITESPACE                 = "ACTION_TRIM_WHITESPACE";
  /**
   * This value equals UNDO_DUPLICATE's value.
   */
  public static final String ACTION_DUPLICATE_SELECTION             = "ACTION_DUPLICATE_SELECTION";
  public static final String ACTION_TOGGLE_COMMENTS                 = "ACTION_TOGGLE_COMMENTS";
  public static final String ACTION_TRANSPOSE_CHARS                 = "ACTION_TRANSPOSE_CHARS";
  public static final String ACTION_UNTABIFY                        = "ACTION_UNTABIFY";
  /**
   * The three tab-size rows are identical except for the final digit, which is 2, 4 or 8 to match
   * the key's suffix. A new size would need a new key and a row built the same way.
   */
  public static final String ACTION_SET_LOCAL_TABSIZE2              = "ACTION_SET_LOCAL_TABSIZE2";
  public static final String ACTION_SET_LOCAL_TABSIZE4              = "ACTION_SET_LOCAL_TABSIZE4";
  public static final String ACTION_SET_LOCAL_TABSIZE8              = "ACTION_SET_LOCAL_TABSIZE8";
  /**
   * This row and ACTION_TOGGLE_MACRO_RECORDING's row open with the same word containing '/'.
   */
  public static final String ACTION_TOGGLE_INSERT_MODE              = "ACTION_TOGGLE_INSERT_MODE";
  public static final String ACTION_PLAYBACK_MACRO                  = "ACTION_PLAYBACK_MACRO";
  public static final String ACTION_TOGGLE_MACRO_RECORDING          = "ACTION_TOGGLE_MACRO_RECORDING";
  /**
   * ACTION_GOTO_MATCHING_BRACE's text is the same as the leading words of BRACE_MATCH1_HIGHLIGHT's
   * row, without the trailing digit.
   */
  public static final String ACTION_GOTO_MATCHING_BRACE             = "ACTION_GOTO_MATCHING_BRACE";
  public static final String ACTION_SELECTION_MATCHING_BRACE        = "ACTION_SELECTION_MATCHING_BRACE";
  public static final String ACTION_SHOW_MATCHING_BRACES            = "ACTION_SHOW_MATCHING_BRACES";
  /**
   * ACTION_PAGE_UP and ACTION_PAGE_DOWN are worded differently from ACTION_SCROLL_PAGE_UP and
   * ACTION_SCROLL_PAGE_DOWN, so the caret-moving and view-scrolling page actions show separate
   * labels.
   */
  public static final String ACTION_PAGE_UP                         = "ACTION_PAGE_UP";
  public static final String ACTION_PAGE_DOWN                       = "ACTION_PAGE_DOWN";
  /**
   * The caret-movement labels are one or two words each. Their ACTION_SELECTION_ counterparts use
   * much longer texts.
   */
  public static final String ACTION_CARET_FORWARD                   = "ACTION_CARET_FORWARD";
  public static final String ACTION_CARET_BACKWARD                  = "ACTION_CARET_BACKWARD";
  public static final String ACTION_CARET_UP                        = "ACTION_CARET_UP";
  public static final String ACTION_CARET_DOWN                      = "ACTION_CARET_DOWN";
  public static final String ACTION_CARET_BEGIN_LINE                = "ACTION_CARET_BEGIN_LINE";
  public static final String ACTION_CARET_END_LINE                  = "ACTION_CARET_END_LINE";
  public static final String ACTION_CARET_BEGIN                     = "ACTION_CARET_BEGIN";
  public static final String ACTION_CARET_END                       = "ACTION_CARET_END";
  /**
   * These two selection rows start with a different verb from the other ACTION_SELECTION_ rows.
   */
  public static final String ACTION_SELECTION_PAGE_UP               = "ACTION_SELECTION_PAGE_UP";
  public static final String ACTION_SELECTION_PAGE_DOWN             = "ACTION_SELECTION_PAGE_DOWN";
  /**
   * From here through ACTION_SELECTION_END, and again for the word-based ACTION_SELECTION_ rows,
   * each value starts with the same common phrase followed by a direction or target.
   */
  public static final String ACTION_SELECTION_FORWARD               = "ACTION_SELECTION_FORWARD";
  public static final String ACTION_SELECTION_BACKWARD              = "ACTION_SELECTION_BACKWARD";
  public static final String ACTION_SELECTION_UP                    = "ACTION_SELECTION_UP";
  public static final String ACTION_SELECTION_DOWN                  = "ACTION_SELECTION_DOWN";
  public static final String ACTION_SELECTION_BEGIN_LINE            = "ACTION_SELECTION_BEGIN_LINE";
  public static final String ACTION_SELECTION_END_LINE              = "ACTION_SELECTION_END_LINE";
  public static final String ACTION_SELECTION_BEGIN                 = "ACTION_SELECTION_BEGIN";
  public static final String ACTION_SELECTION_END                   = "ACTION_SELECTION_END";
  /**
   * Like the other caret-movement labels, these word-based rows are short phrases. Each of the six
   * PREVIOUS and NEXT rows carries a START, END or BREAK target word plus the same trailing
   * previous or next words.
   */
  public static final String ACTION_CARET_BEGIN_WORD                = "ACTION_CARET_BEGIN_WORD";
  public static final String ACTION_CARET_END_WORD                  = "ACTION_CARET_END_WORD";
  public static final String ACTION_CARET_PREVIOUS_WORD_START       = "ACTION_CARET_PREVIOUS_WORD_START";
  public static final String ACTION_CARET_PREVIOUS_WORD_END         = "ACTION_CARET_PREVIOUS_WORD_END";
  public static final String ACTION_CARET_PREVIOUS_WORD_BREAK       = "ACTION_CARET_PREVIOUS_WORD_BREAK";
  public static final String ACTION_CARET_NEXT_WORD_START           = "ACTION_CARET_NEXT_WORD_START";
  public static final String ACTION_CARET_NEXT_WORD_END             = "ACTION_CARET_NEXT_WORD_END";
  public static final String ACTION_CARET_NEXT_WORD_BREAK           = "ACTION_CARET_NEXT_WORD_BREAK";
  /**
   * Each of these rows starts with the common selection phrase and then a word that comes before
   * the target, so they are longer than the matching ACTION_CARET_ rows.
   */
  public static final String ACTION_SELECTION_BEGIN_WORD            = "ACTION_SELECTION_BEGIN_WORD";
  public static final String ACTION_SELECTION_END_WORD              = "ACTION_SELECTION_END_WORD";
  public static final String ACTION_SELECTION_PREVIOUS_WORD_START   = "ACTION_SELECTION_PREVIOUS_WORD_START";
  public static final String ACTION_SELECTION_PREVIOUS_WORD_END     = "ACTION_SELECTION_PREVIOUS_WORD_END";
  public static final String ACTION_SELECTION_PREVIOUS_WORD_BREAK   = "ACTION_SELECTION_PREVIOUS_WORD_BREAK";
  public static final String ACTION_SELECTION_NEXT_WORD_START       = "ACTION_SELECTION_NEXT_WORD_START";
  public static final String ACTION_SELECTION_NEXT_WORD_END         = "ACTION_SELECTION_NEXT_WORD_END";
  public static final String ACTION_SELECTION_NEXT_WORD_BREAK       = "ACTION_SELECTION_NEXT_WORD_BREAK";
  /**
   * The four select and unselect rows are two or three words each and hold no '&'.
   */
  public static final String ACTION_SELECT_WORD                     = "ACTION_SELECT_WORD";
  public static final String ACTION_SELECT_LINE                     = "ACTION_SELECT_LINE";
  public static final String ACTION_SELECT_ALL                      = "ACTION_SELECT_ALL";
  public static final String ACTION_UNSELECT                        = "ACTION_UNSELECT";
  /**
   * The four scroll rows share their first word and differ after it.
   */
  public static final String ACTION_RECENTER_LINE                   = "ACTION_RECENTER_LINE";
  public static final String ACTION_SCROLL_LINE_UP                  = "ACTION_SCROLL_LINE_UP";
  public static final String ACTION_SCROLL_LINE_DOWN                = "ACTION_SCROLL_LINE_DOWN";
  public static final String ACTION_SCROLL_PAGE_UP                  = "ACTION_SCROLL_PAGE_UP";
  public static final String ACTION_SCROLL_PAGE_DOWN                = "ACTION_SCROLL_PAGE_DOWN";
  /**
   * Each of these two rows holds one '&' after the first word. Without it they equal UNDO_MOVE_UP
   * and UNDO_MOVE_DOWN.
   */
  public static final String ACTION_MOVE_UP                         = "ACTION_MOVE_UP";
  public static final String ACTION_MOVE_DOWN                       = "ACTION_MOVE_DOWN";
  /**
   * Every ACTION_EMACS_ row ends with the same phrase, ending in the ASCII word "Emacs". Several
   * rows, such as the kill, capitalize, upcase and delete-horizontal-space rows, are the matching
   * UNDO_ text followed by that phrase.
   */
  public static final String ACTION_EMACS_SET_MARK                  = "ACTION_EMACS_SET_MARK";
  public static final String ACTION_EMACS_EXCHANGE_POINT_MARK       = "ACTION_EMACS_EXCHANGE_POINT_MARK";
  public static final String ACTION_EMACS_BACKWARD_KILL_WORD        = "ACTION_EMACS_BACKWARD_KILL_WORD";
  public static final String ACTION_EMACS_KILL_WORD                 = "ACTION_EMACS_KILL_WORD";
  public static final String ACTION_EMACS_KILL_LINE                 = "ACTION_EMACS_KILL_LINE";
  public static final String ACTION_EMACS_KILL_REGION               = "ACTION_EMACS_KILL_REGION";
  /**
   * The kill-ring-save, append-next-kill and yank-pop rows each contain the English words "kill
   * ring" in ASCII inside the escaped text.
   */
  public static final String ACTION_EMACS_KILL_RING_SAVE            = "ACTION_EMACS_KILL_RING_SAVE";
  public static final String ACTION_EMACS_APPEND_NEXT_KILL          = "ACTION_EMACS_APPEND_NEXT_KILL";
  public static final String ACTION_EMACS_YANK                      = "ACTION_EMACS_YANK";
  public static final String ACTION_EMACS_YANK_POP                  = "ACTION_EMACS_YANK_POP";
  /**
   * These two rows share their opening words and differ only where the beginning or the end of the
   * file is named.
   */
  public static final String ACTION_EMACS_CARET_BEGIN               = "ACTION_EMACS_CARET_BEGIN";
  public static final String ACTION_EMACS_CARET_END                 = "ACTION_EMACS_CARET_END";
  public static final String ACTION_EMACS_MARK_WHOLE_BUFFER         = "ACTION_EMACS_MARK_WHOLE_BUFFER";
  public static final String ACTION_EMACS_CAPITALIZE_WORD           = "ACTION_EMACS_CAPITALIZE_WORD";
  public static final String ACTION_EMACS_DOWNCASE_REGION           = "ACTION_EMACS_DOWNCASE_REGION";
  public static final String ACTION_EMACS_DOWNCASE_WORD             = "ACTION_EMACS_DOWNCASE_WORD";
  public static final String ACTION_EMACS_UPCASE_REGION             = "ACTION_EMACS_UPCASE_REGION";
  public static final String ACTION_EMACS_UPCASE_WORD               = "ACTION_EMACS_UPCASE_WORD";
  public static final String ACTION_EMACS_DELETE_HORIZONTAL_SPACE   = "ACTION_EMACS_DELETE_HORIZONTAL_SPACE";
  /**
   * Five of the six file-overview margin messages are full sentences ending with '.'. The peek
   * tooltip does not end with '.'. None of them has a placeholder, so they can be shown as they
   * are.
   */
  public static final String FILE_OVERVIEW_MARGIN_NO_ANALYSIS_PERFORMED = "FILE_OVERVIEW_MARGIN_NO_ANALYSIS_PERFORMED";
  public static final String FILE_OVERVIEW_MARGIN_ANALYSIS_COMPLETED = "FILE_OVERVIEW_MARGIN_ANALYSIS_COMPLETED";
  public static final String FILE_OVERVIEW_MARGIN_SUMMARY_ERRORS = "FILE_OVERVIEW_MARGIN_SUMMARY_ERRORS";
  public static final String FILE_OVERVIEW_MARGIN_SUMMARY_WARNINGS  = "FILE_OVERVIEW_MARGIN_SUMMARY_WARNINGS";
  public static final String FILE_OVERVIEW_MARGIN_SUMMARY_GOOD      = "FILE_OVERVIEW_MARGIN_SUMMARY_GOOD";
  /**
   * The value embeds the ASCII word Ctrl between escaped double quotes, so the quote marks are
   * part of the displayed text.
   */
  public static final String FILE_OVERVIEW_MARGIN_PEEK_TOOLTIP      = "FILE_OVERVIEW_MARGIN_PEEK_TOOLTIP";
  /**
   * This row's text ends with the same two words as STATUS_READONLY's row but starts with a
   * different word.
   */
  public static final String GUARDED_HIGHLIGHT                      = "GUARDED_HIGHLIGHT";
  /**
   * The value is identical to UNDO_NEW_LINE's value, and both rows sit together near the end of
   * the contents table.
   */
  public static final String ACTION_NEW_LINE                        = "ACTION_NEW_LINE";
  /**
   * The value holds two newline characters between its first and second sentences. A display that
   * honours newline characters shows them with a blank line between, and one that does not shows
   * them run together.
   */
  public static final String MACRO_RECORDING_INCOMPATIBLE_ACTION    = "MACRO_RECORDING_INCOMPATIBLE_ACTION";
  /**
   * This title row contains the ASCII word "Macro" and pairs with the message under
   * MACRO_RECORDING_INCOMPATIBLE_ACTION.
   */
  public static final String MACRO_RECORDING_INCOMPATIBLE_ACTION_TITLE = "MACRO_RECORDING_INCOMPATIBLE_ACTION_TITLE";
  /**
   * This key's row ends the contents table.
   */
  public static final String SECONDARY_SELECTION_HIGHLIGHT          = "SECONDARY_SELECTION_HIGHLIGHT";

  /**
   * Each row must be a two-element array holding a non-null String key and a non-null value.
   * ListResourceBundle throws NullPointerException for a null key or value and ClassCastException
   * for a non-String key while loading. A row shorter than two elements fails with
   * ArrayIndexOutOfBoundsException, and extra elements are ignored. If a key appears twice, the
   * later row silently replaces the earlier one in the lookup map. The array reference is final,
   * but its cells can still be written.
   */
  static final Object[][] contents =
  {
    { UNDO_NAVIGATION,                            "\u0110i\u00ea\u0300u h\u01b0\u01a1\u0301ng" },
    { UNDO_TYPED_INSERT,                          "Che\u0300n" },
    { UNDO_TYPED_REPLACE,                         "Thay th\u00ea\u0301" },
    { UNDO_DELETE_NEXT,                           "Xo\u0301a ky\u0301 t\u01b0\u0323 ti\u00ea\u0301p theo" },
    { UNDO_DELETE_PREVIOUS,                       "Xo\u0301a ky\u0301 t\u01b0\u0323 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { UNDO_REPLACE,                               "Thay th\u00ea\u0301" },
    { UNDO_INSERT_LINE,                           "Che\u0300n do\u0300ng"},
    { UNDO_AUTO_INDENT,                           "T\u01b0\u0323 \u0111\u00f4\u0323ng thu\u0323t l\u00ea\u0300"},
    { UNDO_SMART_INDENT,                          "Thu\u0323t l\u00ea\u0300 th\u00f4ng minh"},
    { UNDO_INSERT_TAB,                            "Che\u0300n tab"},
    { UNDO_CUT,                                   "C\u0103\u0301t"},
    { UNDO_PASTE,                                 "Da\u0301n"},
    { UNDO_DUPLICATE,                             "Nh\u00e2n ba\u0309n ph\u00e2\u0300n \u0111a\u0303 cho\u0323n"},
    { UNDO_BLOCK_INDENT,                          "Thu\u0323t l\u00ea\u0300 kh\u00f4\u0301i"},
    { UNDO_BLOCK_OUTDENT,                         "Bo\u0309 thu\u0323t l\u00ea\u0300 kh\u00f4\u0301i" },
    { UNDO_CONVERT_SELECTION_UPCASE,              "Chuy\u00ea\u0309n \u0111\u00f4\u0309i ph\u00e2\u0300n \u0111a\u0303 cho\u0323n sang Vi\u00ea\u0301t hoa toa\u0300n b\u00f4\u0323"},
    { UNDO_CONVERT_SELECTION_DOWNCASE,            "Chuy\u00ea\u0309n \u0111\u00f4\u0309i ph\u00e2\u0300n \u0111a\u0303 cho\u0323n sang Ch\u01b0\u0303 vi\u00ea\u0301t th\u01b0\u01a1\u0300ng"},
    { UNDO_DELETE_LINE,                           "Xo\u0301a do\u0300ng"},
    { UNDO_JOIN_LINE,                             "K\u00ea\u0301t h\u01a1\u0323p do\u0300ng"},
    { UNDO_DELETE_UNTIL_EOL,                      "Xo\u0301a h\u00ea\u0301t \u0111\u00ea\u0301n cu\u00f4\u0301i do\u0300ng"},
    { UNDO_DELETE_NEXT_WORD,                      "Xo\u0301a t\u01b0\u0300 ti\u00ea\u0301p theo"},
    { UNDO_DELETE_PREVIOUS_WORD,                  "Xo\u0301a t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c"},
    { UNDO_OPEN_LINE,                             "M\u01a1\u0309 do\u0300ng"},
    { UNDO_TRANSPOSE_CHARS,                       "Hoa\u0301n vi\u0323 ky\u0301 t\u01b0\u0323"},
    { UNDO_KILL_WORD,                             "C\u0103\u0301t t\u01b0\u0300"},
    { UNDO_BACKWARD_KILL_WORD,                    "C\u0103\u0301t t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c"},
    { UNDO_KILL_LINE,                             "C\u0103\u0301t do\u0300ng"},
    { UNDO_KILL_REGION,                           "C\u0103\u0301t vu\u0300ng"},
    { UNDO_YANK,                                  "Da\u0301n v\u0103n ba\u0309n"},
    { UNDO_UPCASE_WORD,                           "Vi\u00ea\u0301t hoa toa\u0300n b\u00f4\u0323 t\u01b0\u0300"},
    { UNDO_DOWNCASE_WORD,                         "Vi\u00ea\u0301t t\u01b0\u0300 \u01a1\u0309 da\u0323ng ch\u01b0\u0303 th\u01b0\u01a1\u0300ng"},
    { UNDO_CAPITALIZE_WORD,                       "Vi\u00ea\u0301t hoa ch\u01b0\u0303 ca\u0301i \u0111\u00e2\u0300u ti\u00ean cu\u0309a t\u01b0\u0300"},
    { UNDO_UPCASE_REGION,                         "Vi\u00ea\u0301t hoa toa\u0300n b\u00f4\u0323 vu\u0300ng v\u0103n ba\u0309n"},
    { UNDO_DOWNCASE_REGION,                       "Vi\u00ea\u0301t vu\u0300ng v\u0103n ba\u0309n \u01a1\u0309 da\u0323ng ch\u01b0\u0303 th\u01b0\u01a1\u0300ng"},
    { UNDO_DELETE_HORIZONTAL_SPACE,               "Xo\u0301a d\u00e2\u0301u ca\u0301ch ngang"},
    { UNDO_TABIFY,                                "\u0110i\u0323nh da\u0323ng theo tab"},
    { UNDO_UNTABIFY,                              "Bo\u0309 \u0111i\u0323nh da\u0323ng theo tab"},
    { UNDO_TOGGLE_COMMENTS,                       "B\u00e2\u0323t/t\u0103\u0301t chu\u0301 thi\u0301ch"},
    { UNDO_DRAG_OPERATION,                        "Thao ta\u0301c ke\u0301o"},
    { UNDO_DROP_OPERATION,                        "Thao ta\u0301c tha\u0309"},
    { UNDO_DRAG_DROP_OPERATION,                   "Thao ta\u0301c ke\u0301o va\u0300 tha\u0309"},
    { UNDO_SORT_SELECTED_LINES,                   "S\u0103\u0301p x\u00ea\u0301p ca\u0301c do\u0300ng \u0111a\u0303 cho\u0323n"},
    { UNDO_TRIM_WHITESPACE,                       "C\u0103\u0301t bo\u0309 khoa\u0309ng tr\u0103\u0301ng"},
    { UNDO_MOVE_UP,                               "Chuy\u00ea\u0309n l\u00ean tr\u00ean"},
    { UNDO_MOVE_DOWN,                             "Chuy\u00ea\u0309n xu\u00f4\u0301ng d\u01b0\u01a1\u0301i"},
    { STATUS_INSERT,                              "Che\u0300n" },
    { STATUS_OVERWRITE,                           "Ghi \u0111e\u0300" },
    { STATUS_LINE_COLUMN,                         "Do\u0300ng {0} C\u00f4\u0323t {1}" },
    { STATUS_LINE,                                "Do\u0300ng" },
    { STATUS_COLUMN,                              "C\u00f4\u0323t" },
    { STATUS_EOL_MAC,                             "Macintosh: CR" },
    { STATUS_EOL_UNIX,                            "Unix: LF" },
    { STATUS_EOL_WINDOWS,                         "Windows: CR/LF" },
    { STATUS_MODIFIED,                            "\u0110a\u0303 s\u01b0\u0309a \u0111\u00f4\u0309i" },
    { STATUS_READONLY,                            "Chi\u0309 \u0111o\u0323c" },
    { STATUS_PROTECTED,                           "\u0110\u01b0\u01a1\u0323c ba\u0309o v\u00ea\u0323" },
    { BRACE_MATCHING_NOT_AVAILABLE,               "Kh\u00f4ng co\u0301 ti\u0301nh n\u0103ng \u0111\u00f4\u0301i chi\u00ea\u0301u d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n cho ta\u0300i li\u00ea\u0323u na\u0300y" },
    { BRACE_MATCHING_NONE_AT_CURSOR,              "Kh\u00f4ng co\u0301 d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n \u01a1\u0309 vi\u0323 tri\u0301 con tro\u0309 \u0111\u00ea\u0309 \u0111\u00f4\u0301i chi\u00ea\u0301u" },
    { BRACE_MATCHING_MISMATCH,                    "Kh\u00f4ng ti\u0300m \u0111\u01b0\u01a1\u0323c d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n \u0111\u00ea\u0309 \u0111\u00f4\u0301i chi\u00ea\u0301u" },
    { PLAIN_MODULE_NAME,                          "M\u0103\u0323c \u0111i\u0323nh" },
    { CPP_MODULE_NAME,                            "C++" },
    { PHP_MODULE_NAME,                            "PHP" },
    { HTML_MODULE_NAME,                           "HTML" },
    { CSS_MODULE_NAME,                            "CSS" },
    { IDL_MODULE_NAME,                            "IDL" },
    { JAVA_MODULE_NAME,                           "Java" },
    { JSP_MODULE_NAME,                            "JSP" },
    { PLSQL_MODULE_NAME,                          "PL/SQL" },
    { PROPERTIES_MODULE_NAME,                     "Properties" },
    { XML_MODULE_NAME,                            "XML" },
    { DIFF_MODULE_NAME,                           "Diff" },
    { BUILTIN_LOOK_AND_FEEL_STYLE,                "Giao di\u00ea\u0323n m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_PLAIN_STYLE,                        "V\u0103n ba\u0309n thu\u00e2\u0300n tu\u0301y m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_COMMENT_STYLE,                      "Chu\u0301 thi\u0301ch m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_KEYWORD_STYLE,                      "T\u01b0\u0300 kho\u0301a m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_STRING_STYLE,                       "Chu\u00f4\u0303i m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_NUMBER_STYLE,                       "S\u00f4\u0301 m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_IDENTIFIER_STYLE,                   "Ma\u0303 nh\u00e2\u0323n da\u0323ng m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_BRACE_STYLE,                        "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_OPERATOR_STYLE,                     "Toa\u0301n t\u01b0\u0309 m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_MARKUP_STYLE,                       "Ky\u0301 hi\u00ea\u0323u \u0111a\u0301nh d\u00e2\u0301u m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_ELEMENT_STYLE,                      "T\u00ean ph\u00e2\u0300n t\u01b0\u0309 m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_ATTRIBUTE_NAME_STYLE,               "T\u00ean thu\u00f4\u0323c ti\u0301nh m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_ATTRIBUTE_VALUE_STYLE,              "Gia\u0301 tri\u0323 thu\u00f4\u0323c ti\u0301nh m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_HEADER_STYLE,                       "Ti\u00eau \u0111\u00ea\u0300 m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_ADDITION_STYLE,                     "Ki\u00ea\u0309u th\u00eam m\u0103\u0323c \u0111i\u0323nh" },
    { BUILTIN_REMOVAL_STYLE,                      "Xo\u0301a m\u0103\u0323c \u0111i\u0323nh" },
    { HTML_COMMENT_STYLE,                         "Chu\u0301 thi\u0301ch trong HTML" },
    { HTML_SYMBOL_STYLE,                          "Ky\u0301 hi\u00ea\u0323u \u0111a\u0301nh d\u00e2\u0301u trong HTML" },
    { HTML_ELEMENT_NAME_STYLE,                    "T\u00ean ph\u00e2\u0300n t\u01b0\u0309 trong HTML" },
    { HTML_ATTRIBUTE_NAME_STYLE,                  "T\u00ean thu\u00f4\u0323c ti\u0301nh trong HTML" },
    { HTML_ATTRIBUTE_VALUE_STYLE,                 "Gia\u0301 tri\u0323 thu\u00f4\u0323c ti\u0301nh trong HTML" },
    { CSS_COMMENT_STYLE,                          "Chu\u0301 thi\u0301ch trong CSS" },
    { CSS_AT_RULE_STYLE,                          "CSS At-rule" },
    { CSS_SELECTOR_STYLE,                         "B\u00f4\u0323 cho\u0323n trong CSS" },
    { CSS_PROPERTY_STYLE,                         "Thu\u00f4\u0323c ti\u0301nh trong CSS" },
    { CSS_ERROR_STYLE,                            "L\u00f4\u0303i trong CSS" },
    { CSS_IDENTIFIER_STYLE,                       "Ma\u0303 nh\u00e2\u0323n da\u0323ng trong CSS" },
    { CSS_NUMBER_STYLE,                           "S\u00f4\u0301 trong CSS" },
    { CSS_UNIT_STYLE,                             "Gia\u0301 tri\u0323 \u0111\u01a1n gia\u0309n trong CSS" },
    { CSS_STRING_STYLE,                           "Chu\u00f4\u0303i trong CSS" },
    { CSS_FUNCTION_STYLE,                         "Ha\u0300m trong CSS" },
    { CSS_IMPORTANT_STYLE,                        "\u0110\u00f4\u0323 \u01b0u ti\u00ean trong CSS" },
    { CSS_MEDIUM_STYLE,                           "Loa\u0323i ph\u01b0\u01a1ng ti\u00ea\u0323n trong CSS" },
    { CSS_URI_STYLE,                              "CSS URI" },
    { JAVA_COMMENT_STYLE,                         "Chu\u0301 thi\u0301ch trong Java" },
    { JAVA_KEYWORD_STYLE,                         "T\u01b0\u0300 kho\u0301a trong Java" },
    { JAVA_STRING_STYLE,                          "Chu\u00f4\u0303i trong Java" },
    { JAVA_LITERALS_STYLE,                        "Chu\u00f4\u0303i ky\u0301 t\u01b0\u0323 trong Java" },
    { JAVA_NUMBER_STYLE,                          "S\u00f4\u0301 trong Java" },
    { JAVA_IDENTIFIER_STYLE,                      "Ma\u0303 nh\u00e2\u0323n da\u0323ng trong Java" },
    { JAVA_BRACE_STYLE,                           "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n trong Java" },
    { JAVA_OPERATOR_STYLE,                        "Toa\u0301n t\u01b0\u0309 trong Java" },
    { JAVA_SQLJ_STYLE,                            "C\u00e2u l\u00ea\u0323nh SQLJ trong Java" },
    { JAVADOC_COMMENT_STYLE,                      "Chu\u0301 thi\u0301ch trong Javadoc" },
    { JAVADOC_TAG_STYLE,                          "T\u00ean the\u0309 trong Javadoc" },
    { JAVADOC_TAG_TEXT_STYLE,                     "N\u00f4\u0323i dung the\u0309 trong Javadoc" },
    { PLSQL_COMMENT_STYLE,                        "Chu\u0301 thi\u0301ch trong PL/SQL" },
    { PLSQL_KEYWORD_STYLE,                        "T\u01b0\u0300 kho\u0301a trong PL/SQL" },
    { PLSQL_IDENTIFIER_STYLE,                     "Ma\u0303 nh\u00e2\u0323n da\u0323ng trong PL/SQL" },
    { PLSQL_STRING_STYLE,                         "Chu\u00f4\u0303i trong PL/SQL" },
    { PLSQL_NUMBER_STYLE,                         "S\u00f4\u0301 trong PL/SQL" },
    { PLSQL_BRACE_STYLE,                          "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n trong PL/SQL" },
    { PLSQL_OPERATOR_STYLE,                       "Toa\u0301n t\u01b0\u0309 trong PL/SQL" },
    { PROPERTIES_COMMENT_STYLE,                   "Chu\u0301 thi\u0301ch trong Properties" },
    { PROPERTIES_NAME_STYLE,                      "T\u00ean trong Properties" },
    { PROPERTIES_VALUE_STYLE,                     "Gia\u0301 tri\u0323 trong Properties" },
    { XML_COMMENT_STYLE,                          "Chu\u0301 thi\u0301ch trong XML" },
    { XML_DOCUMENT_TYPE_STYLE,                    "Loa\u0323i ta\u0300i li\u00ea\u0323u trong XML" },
    { XML_CDATA_STYLE,                            "Ph\u00e2\u0300n CDATA trong XML" },
    { XML_TEXT_STYLE,                             "V\u0103n ba\u0309n trong XML" },
    { XML_PROCESSING_INSTRUCTION_STYLE,           "H\u01b0\u01a1\u0301ng d\u00e2\u0303n x\u01b0\u0309 ly\u0301 trong XML" },
    { XML_SYMBOL_STYLE,                           "Ky\u0301 hi\u00ea\u0323u trong XML" },
    { XML_ELEMENT_NAME_STYLE,                     "T\u00ean ph\u00e2\u0300n t\u01b0\u0309 trong XML" },
    { XML_ATTRIBUTE_NAME_STYLE,                   "T\u00ean thu\u00f4\u0323c ti\u0301nh trong XML" },
    { XML_ATTRIBUTE_VALUE_STYLE,                  "Gia\u0301 tri\u0323 thu\u00f4\u0323c ti\u0301nh trong XML" },
    { IDL_COMMENT_STYLE,                          "Chu\u0301 thi\u0301ch trong IDL" },
    { IDL_KEYWORD_STYLE,                          "T\u01b0\u0300 kho\u0301a trong IDL" },
    { IDL_IDENTIFIER_STYLE,                       "Ma\u0303 nh\u00e2\u0323n da\u0323ng trong IDL" },
    { IDL_STRING_STYLE,                           "Chu\u00f4\u0303i trong IDL" },
    { IDL_NUMBER_STYLE,                           "S\u00f4\u0301 trong IDL" },
    { IDL_BRACE_STYLE,                            "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n trong IDL" },
    { IDL_OPERATOR_STYLE,                         "Toa\u0301n t\u01b0\u0309 trong IDL" },
    { CPP_COMMENT_STYLE,                          "Chu\u0301 thi\u0301ch trong C++" },
    { CPP_KEYWORD_STYLE,                          "T\u01b0\u0300 kho\u0301a trong C++" },
    { CPP_IDENTIFIER_STYLE,                       "Ma\u0303 nh\u00e2\u0323n da\u0323ng trong C++" },
    { CPP_STRING_STYLE,                           "Chu\u00f4\u0303i trong C++" },
    { CPP_NUMBER_STYLE,                           "S\u00f4\u0301 trong C++" },
    { CPP_BRACE_STYLE,                            "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n trong C++" },
    { CPP_OPERATOR_STYLE,                         "Toa\u0301n t\u01b0\u0309 trong C++" },
    { PHP_COMMENT_STYLE,                          "Chu\u0301 thi\u0301ch trong PHP" },
    { PHP_KEYWORD_STYLE,                          "T\u01b0\u0300 kho\u0301a trong PHP" },
    { PHP_IDENTIFIER_STYLE,                       "Ma\u0303 nh\u00e2\u0323n da\u0323ng trong PHP" },
    { PHP_STRING_STYLE,                           "Chu\u00f4\u0303i trong PHP" },
    { PHP_NUMBER_STYLE,                           "S\u00f4\u0301 trong PHP" },
    { PHP_BRACE_STYLE,                            "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n trong PHP" },
    { PHP_OPERATOR_STYLE,                         "Toa\u0301n t\u01b0\u0309 trong PHP" },
    { DIFF_HEADER_STYLE,                          "Ti\u00eau \u0111\u00ea\u0300 \u0111oa\u0323n trong Diff" },
    { DIFF_ADDITION_STYLE,                        "Th\u00eam \u0111oa\u0323n trong Diff" },
    { DIFF_REMOVAL_STYLE,                         "Xo\u0301a \u0111oa\u0323n trong Diff" },
    { ACTIVE_SELECTION_HIGHLIGHT,                 "V\u0103n ba\u0309n \u0111a\u0303 cho\u0323n" },
    { BRACE_MATCH1_HIGHLIGHT,                     "\u0110\u00f4\u0301i chi\u00ea\u0301u d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n 1" },
    { BRACE_MATCH2_HIGHLIGHT,                     "\u0110\u00f4\u0301i chi\u00ea\u0301u d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n 2" },
    { BRACE_MISMATCH_HIGHLIGHT,                   "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n kh\u00f4ng kh\u01a1\u0301p" },
    { BRACE_ENCLOSING_PARENS,                     "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n bao quanh d\u00e2\u0301u ngo\u0103\u0323c \u0111\u01a1n" },
    { BRACE_ENCLOSING_BLOCK,                      "D\u00e2\u0301u ngo\u0103\u0323c nho\u0323n bao quanh kh\u00f4\u0301i" },
    { FIND_OCCURRENCE_HIGHLIGHT,                  "Ti\u0300m l\u00e2\u0300n xu\u00e2\u0301t hi\u00ea\u0323n" },
    { CARET_LINE_HIGHLIGHT,                       "Do\u0300ng hi\u00ea\u0323n ta\u0323i" },
    { FOLDED_BLOCK_HIGHLIGHT,                     "Kh\u00f4\u0301i \u0111\u01b0\u01a1\u0323c thu go\u0323n" },
    { FOLDED_FADE_HIGHLIGHT,                      "La\u0300m m\u01a1\u0300 khi thu go\u0323n" },
    { TAB_FIELD_HIGHLIGHT,                        "Tr\u01b0\u01a1\u0300ng co\u0301 th\u00ea\u0309 \u0111i\u00ea\u0300u h\u01b0\u01a1\u0301ng b\u0103\u0300ng tab" },
    { MACRO_RECORDING_STARTED,                    "Qua\u0301 tri\u0300nh ghi thao ta\u0301c nh\u00e2\u0301n phi\u0301m \u0111a\u0303 b\u0103\u0301t \u0111\u00e2\u0300u." },
    { MACRO_RECORDING_CANCELLED,                  "Qua\u0301 tri\u0300nh ghi thao ta\u0301c nh\u00e2\u0301n phi\u0301m \u0111a\u0303 bi\u0323 hu\u0309y." },
    { MACRO_RECORDING_ENDED,                      "Qua\u0301 tri\u0300nh ghi thao ta\u0301c nh\u00e2\u0301n phi\u0301m \u0111a\u0303 k\u00ea\u0301t thu\u0301c." },
    { MACRO_PLAYBACK_STARTED,                     "Qua\u0301 tri\u0300nh pha\u0301t la\u0323i thao ta\u0301c nh\u00e2\u0301n phi\u0301m \u0111a\u0303 b\u0103\u0301t \u0111\u00e2\u0300u." },
    { MACRO_PLAYBACK_CANCELLED,                   "Qua\u0301 tri\u0300nh pha\u0301t la\u0323i thao ta\u0301c nh\u00e2\u0301n phi\u0301m \u0111a\u0303 bi\u0323 hu\u0309y." },
    { MACRO_PLAYBACK_ENDED,                       "Qua\u0301 tri\u0300nh pha\u0301t la\u0323i thao ta\u0301c nh\u00e2\u0301n phi\u0301m \u0111a\u0303 k\u00ea\u0301t thu\u0301c." },
    { MACRO_NOTHING_RECORDED,                     "Kh\u00f4ng co\u0301 thao ta\u0301c nh\u00e2\u0301n phi\u0301m na\u0300o \u0111\u01b0\u01a1\u0323c ghi \u0111\u00ea\u0309 pha\u0301t." },
    { ACCELERATOR_PENDING,                        "Ch\u01a1\u0300 \u0111\u00ea\u0309 co\u0301 th\u00eam ca\u0301c thao ta\u0301c nh\u00e2\u0301n phi\u0301m: {0} " },
    { ACCELERATOR_UNKNOWN,                        "Tri\u0300nh t\u0103ng t\u00f4\u0301c cho t\u00f4\u0309 h\u01a1\u0323p nhi\u00ea\u0300u phi\u0301m kh\u00f4ng xa\u0301c \u0111i\u0323nh: {0}" },
    { ACTION_CUT_TO_CLIPBOARD,                    "C\u0103\u0301t" },
    { ACTION_COPY_TO_CLIPBOARD,                   "Sao che\u0301p" },
    { ACTION_PASTE_FROM_CLIPBOARD,                "Da\u0301n" },
    { ACTION_CANCEL,                              "Hu\u0309y" },
    { ACTION_COMPLETION_INSIGHT,                  "Completion Insight" },
    { ACTION_TOOLTIP_INSIGHT,                     "Parameter Insight" },
    { ACTION_BLOCK_INDENT,                        "Thu\u0323t l\u00ea\u0300 kh\u00f4\u0301i" },
    { ACTION_BLOCK_OUTDENT,                       "Bo\u0309 thu\u0323t l\u00ea\u0300 kh\u00f4\u0301i" },
    { ACTION_CONVERT_SELECTION_UPCASE,            "Chuy\u00ea\u0309n \u0111\u00f4\u0309i ph\u00e2\u0300n \u0111a\u0303 cho\u0323n sang &Vi\u00ea\u0301t hoa toa\u0300n b\u00f4\u0323" },
    { ACTION_CONVERT_SELECTION_DOWNCASE,          "Chuy\u00ea\u0309n \u0111\u00f4\u0309i ph\u00e2\u0300n \u0111a\u0303 cho\u0323n sang &Ch\u01b0\u0303 vi\u00ea\u0301t th\u01b0\u01a1\u0300ng" },
    { ACTION_DELETE_LINE,                         "&Xo\u0301a do\u0300ng hi\u00ea\u0323n ta\u0323i" },
    { ACTION_JOIN_LINE,                           "&K\u00ea\u0301t h\u01a1\u0323p do\u0300ng" },
    { ACTION_DELETE_NEXT,                         "Xo\u0301a ky\u0301 t\u01b0\u0323 ti\u00ea\u0301p theo" },
    { ACTION_DELETE_PREVIOUS,                     "Xo\u0301a ky\u0301 t\u01b0\u0323 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_DELETE_UNTIL_EOL,                    "Xo\u0301a h\u00ea\u0301t \u0111\u00ea\u0301n cu\u00f4\u0301i do\u0300ng" },
    { ACTION_DELETE_NEXT_WORD_START,              "Xo\u0301a cho \u0111\u00ea\u0301n \u0111\u00e2\u0300u t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_DELETE_NEXT_WORD_END,                "Xo\u0301a cho \u0111\u00ea\u0301n cu\u00f4\u0301i t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_DELETE_NEXT_WORD_BREAK,              "Xo\u0301a cho \u0111\u00ea\u0301n d\u00e2\u0301u ng\u0103\u0301t cu\u0309a t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_DELETE_PREVIOUS_WORD_START,          "Xo\u0301a cho \u0111\u00ea\u0301n \u0111\u00e2\u0300u t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_DELETE_PREVIOUS_WORD_END,            "Xo\u0301a cho \u0111\u00ea\u0301n cu\u00f4\u0301i t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_DELETE_PREVIOUS_WORD_BREAK,          "Xo\u0301a cho \u0111\u00ea\u0301n d\u00e2\u0301u ng\u0103\u0301t cu\u0309a t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_INSERT_BREAK,                        "Che\u0300n do\u0300ng m\u01a1\u0301i" },
    { ACTION_INSERT_TAB,                          "Che\u0300n tab" },
    { ACTION_OPEN_LINE,                           "M\u01a1\u0309 do\u0300ng" },
    { ACTION_REVERSE_TAB,                         "\u0110a\u0309o tab" },
    { ACTION_SORT_SELECTED_LINES,                 "S\u0103\u0301&p x\u00ea\u0301p ca\u0301c do\u0300ng \u0111a\u0303 cho\u0323n"},
    { ACTION_TABIFY,                              "Chuy\u00ea\u0309n \u0111\u00f4\u0309i &d\u00e2\u0301u ca\u0301ch \u0111\u00e2\u0300u c\u00e2u tha\u0300nh tab" },
    { ACTION_TRIM_WHITESPACE,                     "C\u0103\u0301t bo\u0309 khoa\u0309ng tr\u0103\u0301ng \u01a1\u0309 cu\u00f4\u0301i c\u00e2u" },
    { ACTION_DUPLICATE_SELECTION,                 "Nh\u00e2n ba\u0309n ph\u00e2\u0300n \u0111a\u0303 cho\u0323n" },
    { ACTION_TOGGLE_COMMENTS,                     "B\u00e2\u0323t/t\u0103\u0301t chu\u0301 thi\u0301ch" },
    { ACTION_TRANSPOSE_CHARS,                     "Hoa\u0301n vi\u0323 ky\u0301 t\u01b0\u0323" },
    { ACTION_UNTABIFY,                            "Chuy\u00ea\u0309n \u0111\u00f4\u0309i &tab \u0111\u00e2\u0300u c\u00e2u tha\u0300nh d\u00e2\u0301u ca\u0301ch" },
    { ACTION_SET_LOCAL_TABSIZE2,                  "\u0110\u0103\u0323t c\u01a1\u0303 tab tr\u00ean ma\u0301y tha\u0300nh 2" },
    { ACTION_SET_LOCAL_TABSIZE4,                  "\u0110\u0103\u0323t c\u01a1\u0303 tab tr\u00ean ma\u0301y tha\u0300nh 4" },
    { ACTION_SET_LOCAL_TABSIZE8,                  "\u0110\u0103\u0323t c\u01a1\u0303 tab tr\u00ean ma\u0301y tha\u0300nh 8" },
    { ACTION_TOGGLE_INSERT_MODE,                  "B\u00e2\u0323t/t\u0103\u0301t ch\u00ea\u0301 \u0111\u00f4\u0323 che\u0300n" },
    { ACTION_PLAYBACK_MACRO,                      "Pha\u0301t la\u0323i macro" },
    { ACTION_TOGGLE_MACRO_RECORDING,              "B\u00e2\u0323t/t\u0103\u0301t qua\u0301 tri\u0300nh ghi macro" },
    { ACTION_GOTO_MATCHING_BRACE,                 "\u0110\u00f4\u0301i chi\u00ea\u0301u d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n" },
    { ACTION_SELECTION_MATCHING_BRACE,            "Cho\u0323n \u0111\u00ea\u0309 \u0111\u00f4\u0301i chi\u00ea\u0301u d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n" },
    { ACTION_SHOW_MATCHING_BRACES,                "\u0110a\u0301nh d\u00e2\u0301u d\u00e2\u0301u ngo\u0103\u0323c nho\u0323n khi \u0111\u00f4\u0301i chi\u00ea\u0301u" },
    { ACTION_PAGE_UP,                             "Cu\u00f4\u0323n l\u00ean trang" },
    { ACTION_PAGE_DOWN,                           "Cu\u00f4\u0323n xu\u00f4\u0301ng trang" },
    { ACTION_CARET_FORWARD,                       "Ti\u00ea\u0301n" },
    { ACTION_CARET_BACKWARD,                      "Lu\u0300i" },
    { ACTION_CARET_UP,                            "L\u00ean" },
    { ACTION_CARET_DOWN,                          "Xu\u00f4\u0301ng" },
    { ACTION_CARET_BEGIN_LINE,                    "\u0110\u00e2\u0300u do\u0300ng" },
    { ACTION_CARET_END_LINE,                      "Cu\u00f4\u0301i do\u0300ng" },
    { ACTION_CARET_BEGIN,                         "\u0110\u00e2\u0300u t\u00e2\u0323p tin" },
    { ACTION_CARET_END,                           "Cu\u00f4\u0301i t\u00e2\u0323p tin" },
    { ACTION_SELECTION_PAGE_UP,                   "Chuy\u00ea\u0309n ph\u00e2\u0300n \u0111a\u0303 cho\u0323n l\u00ean ph\u00e2\u0300n trang tr\u00ean" },
    { ACTION_SELECTION_PAGE_DOWN,                 "Chuy\u00ea\u0309n ph\u00e2\u0300n \u0111a\u0303 cho\u0323n xu\u00f4\u0301ng ph\u00e2\u0300n trang d\u01b0\u01a1\u0301i" },
    { ACTION_SELECTION_FORWARD,                   "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n v\u00ea\u0300 phi\u0301a tr\u01b0\u01a1\u0301c" },
    { ACTION_SELECTION_BACKWARD,                  "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n lu\u0300i v\u00ea\u0300 phi\u0301a sau" },
    { ACTION_SELECTION_UP,                        "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n l\u00ean tr\u00ean" },
    { ACTION_SELECTION_DOWN,                      "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n xu\u00f4\u0301ng d\u01b0\u01a1\u0301i" },
    { ACTION_SELECTION_BEGIN_LINE,                "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n v\u00ea\u0300 phi\u0301a \u0111\u00e2\u0300u do\u0300ng" },
    { ACTION_SELECTION_END_LINE,                  "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n v\u00ea\u0300 phi\u0301a cu\u00f4\u0301i do\u0300ng" },
    { ACTION_SELECTION_BEGIN,                     "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n v\u00ea\u0300 phi\u0301a \u0111\u00e2\u0300u t\u00e2\u0323p tin" },
    { ACTION_SELECTION_END,                       "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n v\u00ea\u0300 phi\u0301a cu\u00f4\u0301i t\u00e2\u0323p tin" },
    { ACTION_CARET_BEGIN_WORD,                    "\u0110\u00e2\u0300u t\u01b0\u0300" },
    { ACTION_CARET_END_WORD,                      "Cu\u00f4\u0301i t\u01b0\u0300" },
    { ACTION_CARET_PREVIOUS_WORD_START,           "\u0110\u00e2\u0300u t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_CARET_PREVIOUS_WORD_END,             "Cu\u00f4\u0301i t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_CARET_PREVIOUS_WORD_BREAK,           "D\u00e2\u0301u ng\u0103\u0301t t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_CARET_NEXT_WORD_START,               "\u0110\u00e2\u0300u t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_CARET_NEXT_WORD_END,                 "Cu\u00f4\u0301i t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_CARET_NEXT_WORD_BREAK,               "D\u00e2\u0301u ng\u0103\u0301t t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_SELECTION_BEGIN_WORD,                "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n \u0111\u00e2\u0300u t\u01b0\u0300" },
    { ACTION_SELECTION_END_WORD,                  "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n cu\u00f4\u0301i t\u01b0\u0300" },
    { ACTION_SELECTION_PREVIOUS_WORD_START,       "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n \u0111\u00e2\u0300u t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_SELECTION_PREVIOUS_WORD_END,         "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n cu\u00f4\u0301i t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_SELECTION_PREVIOUS_WORD_BREAK,       "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n d\u00e2\u0301u ng\u0103\u0301t t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c" },
    { ACTION_SELECTION_NEXT_WORD_START,           "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n \u0111\u00e2\u0300u t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_SELECTION_NEXT_WORD_END,             "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n cu\u00f4\u0301i t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_SELECTION_NEXT_WORD_BREAK,           "M\u01a1\u0309 r\u00f4\u0323ng ph\u00e2\u0300n \u0111a\u0303 cho\u0323n \u0111\u00ea\u0301n d\u00e2\u0301u ng\u0103\u0301t t\u01b0\u0300 ti\u00ea\u0301p theo" },
    { ACTION_SELECT_WORD,                         "Cho\u0323n t\u01b0\u0300" },
    { ACTION_SELECT_LINE,                         "Cho\u0323n do\u0300ng" },
    { ACTION_SELECT_ALL,                          "Cho\u0323n t\u00e2\u0301t ca\u0309" },
    { ACTION_UNSELECT,                            "Bo\u0309 cho\u0323n" },
    { ACTION_RECENTER_LINE,                       "C\u0103n gi\u01b0\u0303a la\u0323i do\u0300ng hi\u00ea\u0323n ta\u0323i" },
    { ACTION_SCROLL_LINE_UP,                      "Cu\u00f4\u0323n l\u00ean t\u01b0\u0300ng do\u0300ng" },
    { ACTION_SCROLL_LINE_DOWN,                    "Cu\u00f4\u0323n xu\u00f4\u0301ng t\u01b0\u0300ng do\u0300ng" },
    { ACTION_SCROLL_PAGE_UP,                      "Cu\u00f4\u0323n l\u00ean t\u01b0\u0300ng trang" },
    { ACTION_SCROLL_PAGE_DOWN,                    "Cu\u00f4\u0323n xu\u00f4\u0301ng t\u01b0\u0300ng trang" },
    { ACTION_MOVE_UP,                             "Chuy\u00ea\u0309n &l\u00ean tr\u00ean" },
    { ACTION_MOVE_DOWN,                           "Chuy\u00ea\u0309n &xu\u00f4\u0301ng d\u01b0\u01a1\u0301i" },
    { ACTION_EMACS_SET_MARK,                      "\u0110\u0103\u0323t d\u00e2\u0301u trong Emacs" },
    { ACTION_EMACS_EXCHANGE_POINT_MARK,           "Chuy\u00ea\u0309n \u0111\u00f4\u0309i \u0111i\u00ea\u0309m va\u0300 d\u00e2\u0301u trong Emacs" },
    { ACTION_EMACS_BACKWARD_KILL_WORD,            "C\u0103\u0301t t\u01b0\u0300 \u0111\u01b0\u0301ng tr\u01b0\u01a1\u0301c trong Emacs" },
    { ACTION_EMACS_KILL_WORD,                     "C\u0103\u0301t t\u01b0\u0300 trong Emacs" },
    { ACTION_EMACS_KILL_LINE,                     "C\u0103\u0301t do\u0300ng trong Emacs" },
    { ACTION_EMACS_KILL_REGION,                   "C\u0103\u0301t vu\u0300ng trong Emacs" },
    { ACTION_EMACS_KILL_RING_SAVE,                "L\u01b0u va\u0300o kill ring trong Emacs" },
    { ACTION_EMACS_APPEND_NEXT_KILL,              "N\u00f4\u0301i ph\u00e2\u0300n v\u0103n ba\u0309n \u0111\u01b0\u01a1\u0323c c\u0103\u0301t ti\u00ea\u0301p theo va\u0300o kill ring trong Emacs" },
    { ACTION_EMACS_YANK,                          "Da\u0301n trong Emacs" },
    { ACTION_EMACS_YANK_POP,                      "B\u00e2\u0323t l\u00ean v\u0103n ba\u0309n t\u01b0\u0300 kill ring trong Emacs" },
    { ACTION_EMACS_CARET_BEGIN,                   "Chuy\u00ea\u0309n \u0111\u00ea\u0301n \u0111\u00e2\u0300u t\u00e2\u0323p tin trong Emacs" },
    { ACTION_EMACS_CARET_END,                     "Chuy\u00ea\u0309n \u0111\u00ea\u0301n cu\u00f4\u0301i t\u00e2\u0323p tin trong Emacs" },
    { ACTION_EMACS_MARK_WHOLE_BUFFER,             "\u0110a\u0301nh d\u00e2\u0301u b\u00f4\u0323 \u0111\u00ea\u0323m trong Emacs" },
    { ACTION_EMACS_CAPITALIZE_WORD,               "Vi\u00ea\u0301t hoa ch\u01b0\u0303 ca\u0301i \u0111\u00e2\u0300u ti\u00ean cu\u0309a t\u01b0\u0300 trong Emacs" },
    { ACTION_EMACS_DOWNCASE_REGION,               "Vi\u00ea\u0301t toa\u0300n b\u00f4\u0323 vu\u0300ng v\u0103n ba\u0309n \u01a1\u0309 da\u0323ng ch\u01b0\u0303 th\u01b0\u01a1\u0300ng trong Emacs" },
    { ACTION_EMACS_DOWNCASE_WORD,                 "Vi\u00ea\u0301t toa\u0300n b\u00f4\u0323 t\u01b0\u0300 \u01a1\u0309 da\u0323ng ch\u01b0\u0303 th\u01b0\u01a1\u0300ng trong Emacs" },
    { ACTION_EMACS_UPCASE_REGION,                 "Vi\u00ea\u0301t hoa toa\u0300n b\u00f4\u0323 vu\u0300ng v\u0103n ba\u0309n trong Emacs" },
    { ACTION_EMACS_UPCASE_WORD,                   "Vi\u00ea\u0301t hoa toa\u0300n b\u00f4\u0323 t\u01b0\u0300 trong Emacs" },
    { ACTION_EMACS_DELETE_HORIZONTAL_SPACE,       "Xo\u0301a d\u00e2\u0301u ca\u0301ch ngang trong Emacs" },
    { FILE_OVERVIEW_MARGIN_NO_ANALYSIS_PERFORMED, "\u0110a\u0303 kh\u00f4ng ti\u00ea\u0301n ha\u0300nh ph\u00e2n ti\u0301ch na\u0300o." },
    { FILE_OVERVIEW_MARGIN_ANALYSIS_COMPLETED,    "\u0110a\u0303 hoa\u0300n t\u00e2\u0301t ph\u00e2n ti\u0301ch." },
    { FILE_OVERVIEW_MARGIN_SUMMARY_ERRORS,        "\u0110a\u0303 ti\u0300m th\u00e2\u0301y l\u00f4\u0303i." },
    { FILE_OVERVIEW_MARGIN_SUMMARY_WARNINGS,      "\u0110a\u0303 ti\u0300m th\u00e2\u0301y ca\u0309nh ba\u0301o." },
    { FILE_OVERVIEW_MARGIN_SUMMARY_GOOD,          "Kh\u00f4ng ti\u0300m th\u00e2\u0301y l\u00f4\u0303i ho\u0103\u0323c ca\u0309nh ba\u0301o." },
    { FILE_OVERVIEW_MARGIN_PEEK_TOOLTIP,          "Gi\u01b0\u0303 phi\u0301m \"Ctrl\" \u0111\u00ea\u0309 xem" },
    { GUARDED_HIGHLIGHT,                          "Ph\u00e2\u0300n chi\u0309 \u0111o\u0323c" },
    { UNDO_NEW_LINE,                              "Do\u0300ng m\u01a1\u0301i" },
    { ACTION_NEW_LINE,                            "Do\u0300ng m\u01a1\u0301i" },
    { MACRO_RECORDING_INCOMPATIBLE_ACTION,        "Kh\u00f4ng th\u00ea\u0309 ghi ha\u0300nh \u0111\u00f4\u0323ng na\u0300y.\n\nTi\u00ea\u0301p tu\u0323c qua\u0301 tri\u0300nh ghi..." },
    { MACRO_RECORDING_INCOMPATIBLE_ACTION_TITLE,  "Tri\u0300nh ghi Macro" },
    { SECONDARY_SELECTION_HIGHLIGHT,              "Ph\u00e2\u0300n th\u01b0\u0301 hai \u0111a\u0303 cho\u0323n" }
  };

}
