/*
 * Serves the parser's message texts, looked up by key through a lazily loaded ResourceBundle that
 * is cached in a static field. The contents table pairs each key with its English text.
 * getContents hands that table to ListResourceBundle, which builds its lookup from it. get and res
 * return a text unchanged, while format first runs the text through MessageFormat to fill numbered
 * placeholders. The String constants hold the keys, so callers can pass a named field instead of
 * typing the key literal. A key therefore has to exist both as a table row and as a matching
 * constant.
 */
package oracle.javatools.parser.resource;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * A class wrapping a resource bundle that provides access to
 * parser-related text strings.
 * This class (ParserBundle) itself extends the ListResourceBundle
 * class, and when calling the getBundle() method, the string
 * "oracle.javatools.parser.resource.ParserBundle" will be passed in.
 */
public class ParserBundle extends ListResourceBundle {

  /**
   * Holds the bundle returned by the first successful getBundle call and is shared by every caller
   * of get, res and format. It stays null until that first call, which is why no static method
   * reads it directly. It is never reset, so the bundle chosen at that moment serves the class for
   * the rest of its life.
   */
  private static ResourceBundle instance;

  /**
   * Loads the bundle on first use and reuses it afterwards, so the class-path lookup runs only
   * while the field is still null. The single-argument ResourceBundle.getBundle resolves against
   * the default Locale. It looks for locale-specific bundles under the same base name first, and
   * otherwise falls back to this class's own table. Because the result is cached, changing the
   * default Locale after the first call does not change which texts are returned. If no bundle can
   * be found, getBundle throws MissingResourceException and the field stays null, so the next call
   * tries again.
   */
  public static final ResourceBundle getBundle() {
    // The null test is the only guard before the lookup. Once the field holds a bundle, no further
    // lookup happens.
    if (instance == null)
      instance =
          ResourceBundle.getBundle("oracle.javatools.parser.resource.ParserBundle");
    return instance;
  }

  /**
   * Returns the raw text for a key, with no placeholder or quote processing. The text for
   * PTERR_EXPECTING1 therefore comes back as "Expecting {0}", braces included.
   * ResourceBundle.getString throws MissingResourceException when the key is in neither the
   * located bundle nor its parents, and NullPointerException when the key is null. Every value in
   * the table is a String, so the cast inside getString does not fail for keys defined here.
   */
  public static String get(String key) {
    // A locale-specific bundle that lacks a key falls back to its parent, which ends at this
    // class's table. A key absent from the table as well is what raises MissingResourceException.
    return getBundle().getString(key);
  }

  /**
   * Same result as get, with the same exceptions, because it only delegates. Either name can be
   * used for plain, unformatted lookups.
   */
  public static String res(String key) {
    return get(key);
  }

  /**
   * Looks up the pattern through get and passes it to MessageFormat.format with the given
   * arguments. Each {n} is replaced by argument n. An index with no matching argument is left in
   * the output as the literal "{n}", and extra arguments are ignored. MessageFormat also treats
   * single quotes as quoting, so quoted words lose their quotes. For example,
   * V2_EXTENDS_NOT_ALLOWED with "Enum" yields "Enum does not allow extends". It rejects a pattern
   * holding an unmatched opening brace with IllegalArgumentException.
   */
  public static String format(String key, Object... arguments) {
    // Worked example: format(PTERR_EXPECTING2, "THEN", "LOOP") fetches "Expecting {0} or {1}" and
    // returns "Expecting THEN or LOOP". With only "THEN" supplied, the result is "Expecting THEN
    // or {1}". Non-String arguments are rendered by MessageFormat's own rules, so numbers are
    // formatted for the default Locale.
    return MessageFormat.format(get(key), arguments);
  }

  /**
   * Supplies the key/value pairs that ListResourceBundle reads when it first builds its lookup
   * map. Each inner array must be a two-element {key, text} pair with non-null entries, since
   * ListResourceBundle throws NullPointerException on a null key or value.
   */
  @Override
  public Object[][] getContents() {
    // Returns the shared static array itself, so anything that changes an element changes the
    // table for every later read of it.
    return contents;
  }

  /**
   * Maps each message key to its display text, one two-element row per key. Keys fall into prefix
   * families: PARSER_ERROR, PTERR, QCERR, PPARSER, JCONTEXT, JPARSER and V2. Texts containing {0}
   * or {1} expect arguments and are meant for format. Texts without placeholders also work through
   * get. Several texts repeat across families, for example "Unexpected token" and "Invalid
   * INTERVAL", but each sits under its own key. Adding a message means adding a row here and a
   * matching constant below, or lookups by that key throw MissingResourceException.
   */
  static final Object[][] contents = {
    { "PARSER_ERROR_EOF", "Unexpected end of file" }
    , { "PARSER_ERROR_EXITING", "Too many errors... parse has stopped" }
    , { "PARSER_ERROR_SKIPPING", "Unable to parse... skipping to next parseable region" }
    , { "PARSER_ERROR_UNEXPECTED", "Unexpected token" }
    , { "PARSER_ERROR_UNIMPLEMENTED", "Parser has not yet implemented this syntax: {0}" }
    , { "PTERR_ALTER_ATTR_MODIFY", "Invalid ALTER ATTRIBUTE action" }
    , { "PTERR_ALTER_TYPE", "Invalid ALTER TYPE action" }
    , { "PTERR_EXPECTING1", "Expecting {0}" }
    , { "PTERR_EXPECTING2", "Expecting {0} or {1}" }
    , { "PTERR_EXPECTING_STR", "Expecting string literal." }
    , { "PTERR_INTERNAL_ERROR", "Internal error" }
    , { "PTERR_INVALID_INTERVAL", "Invalid INTERVAL" }
    , { "PTERR_INVALID_PREDICATE", "Invalid predicate" }
    , { "PTERR_INVALID_TYPE_DEF", "Invalid TYPE definition" }
    , { "PTERR_NOT_IMPLEMENTED_YET", "Not implemented yet: {0}" }
    , { "PTERR_PARAMETER_STYLE", "Invalid PARAMETER STYLE" }
    , { "PTERR_PARTITION", "Invalid PARTITION enabler" }
    , { "PTERR_SQLJ_USING", "Invalid SQLJ USING clause" }
    , { "PTERR_UNEXPECTED_TOKEN", "Unexpected token" }
    , { "QCERR_INVALID_CASE" , "Invalid CASE clause" }
    , { "QCERR_INVALID_DBNM" , "Invalid database name" }
    , { "QCERR_INVALID_EXPRESSION" , "Invalid expression" }
    , { "QCERR_INVALID_HEURISTIC" , "Invalid HEURISTIC" }
    , { "QCERR_INVALID_INTERVAL" , "Invalid INTERVAL" }
    , { "QCERR_INVALID_JOIN" , "Invalid JOIN" }
    , { "QCERR_INVALID_LOCK_TABLE" , "Invalid LOCK TABLE command" }
    , { "QCERR_INVALID_USING" , "Invalid USING clause" }
    , { "QCERR_LISTSIZE_MISMATCH" , "Expression list size mismatch" }
    , { "QCERR_MISSING_EXPRESSION" , "Missing expression" }
    , { "QCERR_NO_ALIAS" , "Aliasing not allowed" }
    , { "QCERR_NO_CUBE_ROLLUP" , "CUBE/ROLLUP not allowed" }
    , { "QCERR_NO_INLINE_VIEW" , "Inline view not allowed" }
    , { "QCERR_NO_LIST_OPERANDS" , "List operand not allowed" }
    , { "QCERR_NO_SAMPLE" , "SAMPLE clause not allowed" }
    , { "QCERR_RELOP_NEED_ANYALL" , "ANY or ALL required after the relational operator." }
    , { "QCERR_SUBQUERY_REQUIRED" , "Subquery required" }
    , { "QCERR_TOO_MANY_OPERANDS" , "Maximum of 32767 operands exceeded." }
    , { "QCERR_UNRECOGNISED_PIVOT_CLAUSE", "Unrecognised PIVOT clause" }
    , { "QCERR_UNRECOGNISED_UNPIVOT_CLAUSE", "Unrecognised UNPIVOT clause"}
    , { "QCERR_UNKNOWN", "Unknown error" }
    , {"PPARSER_ERROR_EXPECTING_COLON", "Expecting :" }
    , {"PPARSER_ERROR_EXPECTING_COMMA", "Expecting ," }
    , {"PPARSER_ERROR_EXPECTING_IDENTIFIER", "Expecting identifier" }
    , {"PPARSER_ERROR_EXPECTING_INT_LITERAL", "Expecting integer constant." }
    , {"PPARSER_ERROR_EXPECTING_LPAREN", "Expecting (" }
    , {"PPARSER_ERROR_EXPECTING_RANGE", "Expecting .." }
    , {"PPARSER_ERROR_EXPECTING_RLABEL", "Expecting >>" }
    , {"PPARSER_ERROR_EXPECTING_RPAREN", "Expecting )" }
    , {"PPARSER_ERROR_EXPECTING_SEMI", "Expecting ;" }
    , {"PPARSER_ERROR_EXPECTING_KW_AND", "Expecting keyword AND" }
    , {"PPARSER_ERROR_EXPECTING_KW_BY", "Expecting keyword BY" }
    , {"PPARSER_ERROR_EXPECTING_KW_COLLECT", "Expecting keyword COLLECT" }
    , {"PPARSER_ERROR_EXPECTING_KW_CURSOR", "Expecting keyword CURSOR" }
    , {"PPARSER_ERROR_EXPECTING_KW_END", "Expecting keyword END" }
    , {"PPARSER_ERROR_EXPECTING_KW_FROM", "Expecting keyword FROM" }
    , {"PPARSER_ERROR_EXPECTING_KW_INSERT", "Expecting keyword INSERT" }
    , {"PPARSER_ERROR_EXPECTING_KW_IN", "Expecting keyword IN" }
    , {"PPARSER_ERROR_EXPECTING_KW_IS", "Expecting keyword IS" }
    , {"PPARSER_ERROR_EXPECTING_KW_INTO", "Expecting keyword INTO" }
    , {"PPARSER_ERROR_EXPECTING_KW_LOOP", "Expecting keyword LOOP" }
    , {"PPARSER_ERROR_EXPECTING_KW_NULL", "Expecting keyword NULL" }
    , {"PPARSER_ERROR_EXPECTING_KW_SELECT", "Expecting keyword SELECT" }
    , {"PPARSER_ERROR_EXPECTING_KW_THEN", "Expecting keyword THEN" }
    , {"PPARSER_ERROR_EXPECTING_KW_TYPE", "Expecting keyword TYPE" }
    , {"PPARSER_ERROR_EXPECTING_KW_VALUES", "Expecting keyword VALUES" }
    , {"PPARSER_ERROR_EXPECTING_KW_WHEN", "Expecting keyword WHEN" }
    , {"PPARSER_ERROR_EXPECTING_KW_WITH", "Expecting keyword WITH" }
    , {"PPARSER_ERROR_NOT_A_DATA_TYPE", "Not recognized as a valid data type." }

    , {"JCONTEXT_PARMTYPE", "Parameter type"}
    , {"JCONTEXT_PARMVAR", "Parameter variable"}
    , {"JCONTEXT_VARNAME", "Variable name"}
    , {"JCONTEXT_FIELDVAR", "Field variable"}
    , {"JCONTEXT_INIT", "Initializer"}
    , {"JCONTEXT_METHNAME", "Method name"}
    , {"JCONTEXT_PARMLIST", "Formal parameter list"}
    , {"JCONTEXT_THROWS", "Exceptions thrown"}
    , {"JCONTEXT_METHBODY", "Method/Constructor body"}
    , {"JCONTEXT_MEMBER", "Member declaration"}
    , {"JCONTEXT_INNER", "Inner class/interface"}
    , {"JCONTEXT_CONSTRUCTOR", "Constructor"}
    , {"JCONTEXT_METH", "Method"}
    , {"JCONTEXT_FIELD", "Field"}
    , {"JCONTEXT_PACKAGENAME", "Package name"}
    , {"JCONTEXT_IMPORTNAME", "Import name"}
    , {"JCONTEXT_PACKAGE", "Package statement"}
    , {"JCONTEXT_IMPORT", "Import statement"}
    , {"JCONTEXT_IMPLEMENTS", "Implements clause"}
    , {"JCONTEXT_CLASS", "Class/Interface"}
    , {"JCONTEXT_TYPEBODY", "Class/Interface body"}
    , {"JCONTEXT_CONTROL", "Control statement/clause"}
    , {"JCONTEXT_CODEELEM", "Code element"}
    , {"JCONTEXT_LABELLABLE", "Labelable statement"}
    , {"JCONTEXT_STMT_DECL", "Statement or variable decl"}
    , {"JPARSER_ERROR_BAD_LABELED_STATEMENT", "Cannot label this statement"}
    , {"JPARSER_ERROR_EMPTY_EXPRESSION", "Empty expression"}
    , {"JPARSER_ERROR_EXPECTING_COLON", "Expecting :"}
    , {"JPARSER_ERROR_EXPECTING_COMMA", "Expecting ,"}
    , {"JPARSER_ERROR_EXPECTING_DOT", "Expecting ."}
    , {"JPARSER_ERROR_EXPECTING_IDENTIFIER", "Expecting identifier"}
    , {"JPARSER_ERROR_EXPECTING_LBRACE", "Expecting {"}
    , {"JPARSER_ERROR_EXPECTING_LBRACKET", "Expecting ["}
    , {"JPARSER_ERROR_EXPECTING_LPAREN", "Expecting ("}
    , {"JPARSER_ERROR_EXPECTING_RBRACE", "Expecting }"}
    , {"JPARSER_ERROR_EXPECTING_RBRACKET", "Expecting ]"}
    , {"JPARSER_ERROR_EXPECTING_RPAREN", "Expecting )"}
    , {"JPARSER_ERROR_EXPECTING_SEMI", "Expecting ;"}
    , {"JPARSER_ERROR_EXPECTING_WHILE", "Expecting 'while'"}
    , {"JPARSER_ERROR_ILLEGAL_TYPECAST", "Looks like a typecast, but it's not"}
    , {"JPARSER_ERROR_INTERFACE_CANT_IMPLEMENT", "Interfaces cannot use 'implement'"}
    , {"JPARSER_ERROR_NOT_A_PRIMARY", "Not a valid expression or type"}
    , {"JPARSER_ERROR_NOT_A_SELECTOR", "Not a valid expression selector"}
    , {"JPARSER_ERROR_NOT_IDENTIFIER_PRIMARY", 
       "Only identifiers, 'super', 'this', and 'class' may be a part of a qualified primary"}

    , {"V2_UNKNOWN", "Unknown error"}
    , {"V2_INTERNAL", "Internal error"}
    , {"V2_NOT_IMPLEMENTED_YET", "Not implemented yet"}
    , {"V2_NUMBER_FORMAT", "Number format error"}
    , {"V2_NUMERIC_OVERFLOW", "Numeric overflow"}
    , {"V2_NUMERIC_UNDERFLOW", "Numeric underflow"}
    , {"V2_SCAN_GENERIC", "Generic scanner error"}
    , {"V2_CONSTRUCTOR_NAME", "Invalid method declaration; return type required"}
    , {"V2_EMPTY_EXPRESSION", "Empty expression"}
    , {"V2_EXPECTING_ONE", "Expecting {0}"}
    , {"V2_EXPECTING_TWO", "Expecting {0} or {1}"}
    , {"V2_EXTENDS_NOT_ALLOWED", "{0} does not allow 'extends'"}
    , {"V2_EXTENDS_TOO_MANY", "Classes may only extend one class"}
    , {"V2_ILLEGAL_LABEL", "May only label blocks and loop statements"}
    , {"V2_ILLEGAL_START_OF_EXPR", "illegal start of expression"}
    , {"V2_IMPLEMENTS_NOT_ALLOWED", "{0} does not allow 'implements'"}
    , {"V2_LONE_CATCH", "'catch' without a 'try'"}
    , {"V2_LONE_ELSE", "'else' without an 'if'"}
    , {"V2_LONE_FINALLY", "'finally' without a 'try'"}
    , {"V2_LONE_TRY", "'try' with neither 'catch' nor 'finally'"}
    , {"V2_MISSING_CONDITION", "Missing conditional expression"}
    , {"V2_MODIFIER_REPEATED", "Modifier was repeated"}
    , {"V2_PARSE_GENERIC", "Generic parser error"}
    , {"V2_REQUIRE_BLOCK", "Requires block"}
    , {"V2_UNEXPECTED", "Unexpected token {0}"}
    , {"V2_METHOD_NAME", "Method has the same name as the enclosing class"}
    , {"V2_ASSERT_IDENTIFIER", "'assert' used as an identifier"}
    , {"V2_ILLEGAL_ANNOTATION", "May only annotate declarations"}
    , {"V2_ILLEGAL_VARARGS", "Variable arguments only allowed on the last parameter"}
    , {"V2_ILLEGAL_DEFAULT", "Only annotation types may have default method return values"}
    , {"V2_ILLEGAL_TYPE_PARAMETERS", "Type parameters are not allowed here"}
    , {"V2_ABSTRACT_CLASS", "Cannot instantiate abstract class"}
    , {"V2_AMBIGUOUS_IMPORT", "Ambiguous import"}
    , {"V2_AMBIGUOUS_REF", "Ambiguous reference"}
    , {"V2_CANCELLED", "Compilation cancelled"}
    , {"V2_CANT_ASSIGN", "Cannot assign value of type {0} to variable of type {1}"}
    , {"V2_CANT_EXTEND_ENUM", "Classes may not extend an enumeration type"}
    , {"V2_CANT_EXTEND_FINAL", "Cannot extend or override a final declaration"}
    , {"V2_CANT_EXTEND_INTERFACE", "Classes may not extend an interface type"}
    , {"V2_CANT_IMPLEMENT_CLASS", "Interface may not extend a non-interface type"}
    , {"V2_CANT_TYPECAST", "Cannot cast value of type {0} to variable of type {1}"}
    , {"V2_CHECK_EXCEPTION", "Exception {0} must be caught or declared to be thrown"}
    , {"V2_CLASS_CIRCULARITY", "Class circularity error"}
    , {"V2_COMPILE_GENERIC", "Generic compiler error"}
    , {"V2_DUPLICATE", "Duplicate definition of {0}"}
    , {"V2_FORWARD_REFERENCE", "Illegal forward reference"}
    , {"V2_IMPORT_NOT_FOUND", "Import {0} not found"}
    , {"V2_INVALID_EXPR_STMT", "Not a valid expression statement"}
    , {"V2_INVALID_NAME", "Invalid identifier/name"}
    , {"V2_INVALID_OPERATION", "Operation not allowed on {0}"}
    , {"V2_INVALID_SUPERTYPE", "Cannot extend or implement type {0}"}
    , {"V2_MEMBER_NOT_FOUND", "Type or field {0} not found in {1}"}
    , {"V2_METHOD_NOT_FOUND", "Method {0} not found in {1}"}
    , {"V2_MULTIPLE_COMPONENTS", "May not use single-element syntax with multiple elements"}
    , {"V2_NAME_NOT_FOUND", "Name {0} not found"}
    , {"V2_NOT_ACCESSIBLE", "Access not allowed to {0}"}
    , {"V2_NOT_ANNOTATION_TYPE", "{0} is not an annotation type"}
    , {"V2_NOT_ASSIGNABLE", "{0} is not assignable"}
    , {"V2_NOT_GENERIC_TYPE", "{0} is not a generic type"}
    , {"V2_NOT_THROWABLE", "{0} is not a subtype of java/lang/Throwable"}
    , {"V2_ONLY_STATIC_ACCESS", "Access to {0} not allowed from static context"}
    , {"V2_REQUIRE_ARRAY", "{0} is not an array type"}
    , {"V2_REQUIRE_FINAL", "{0} is not a final variable, cannot be accessed from an inner class"}
    , {"V2_REQUIRE_OBJECT", "A non-null reference object is required here"}
    , {"V2_REQUIRE_OUTER_CLASS", "Requires an enclosing instance of {0}"}
    , {"V2_TYPE_ARGUMENT_MISMATCH", "Could not match type arguments on {0}"}
    , {"V2_TYPE_NOT_ALLOWED", "A type reference is not allowed here"}
    , {"V2_TYPE_NOT_FOUND", "Type {0} not found"}
    , {"V2_VOID_RETURN", "Cannot return a value from a void method"}
    , {"V2_IMPORT_UNUSED", "Warning: Import unused"}
    , {"V2_DOC_REFERENCE_NOT_FOUND", "Warning: Doc reference {0} not found"}
    , {"V2_AMBIGUOUS_DOC_REFERENCE", "Warning: Doc reference {0} is ambiguous"}
    , {"V2_MISSING_METHOD_BODY", "Missing method body, or declare as abstract"}
    , {"V2_EMPTY_CHAR_LITERAL","Empty character literal"}
    , {"V2_INVALID_CHAR_LITERAL","Invalid character literal"}
    , {"V2_INVALID_ESCAPE_SEQUENCE","Invalid escape sequence"}
    , {"V2_INVALID_STRING_LITERAL","Invalid string literal"}
    , {"V2_BREAK_OUTSIDE_SWITCH_OR_LOOP", "Break outside switch or loop"}
    , {"V2_CONTINUE_OUTSIDE_OF_LOOP", "Continue outside of loop"}
    , {"V2_MISSING_CASE_OR_DEFAULT_LABEL", "Missing case or default label"}
    , {"V2_TYPE_IS_NOT_DISJUNCTIVE", "Type is not disjunctive"}
    , {"V2_EXPECTING_TYPE", "Expecting a type"}
    , {"V2_TYPE_IS_NOT_AUTOCLOSEABLE", "Type does not implement java.lang.AutoCloseable"}
    , {"V2_MISSING_RETURN", "Missing return"}
    , {"V2_FINALLY_CANNOT_COMPLETE", "Finally clause cannot complete normally"}
    , {"V2_FINAL_ALREADY_ASSIGNED", "Final variable {0} might already have been assigned"}
    , {"V2_VARIABLE_NOT_ASSIGNED", "Variable {0} might not have been initialized"}
    , {"V2_CANNOT_ASSIGN_FINAL", "Cannot assign to final variable {0}"}
    , {"V2_UNREACHABLE_STATEMENT", "Unreachable statement"}
    , {"V2_MODIFIER_NOT_ALLOWED", "Modifier {0} not allowed here"}
    , {"V2_GENERIC_TYPE", "{0} is a generic type"}
    , {"V2_SUPER_NOT_FIRST", "Call to super must be first statement in constructor"}
    , {"V2_THIS_NOT_FIRST","Call to this must be first statement in constructor"}
    , {"V2_ILLEGAL_DIAMOND", "Illegal use of diamond syntax"}
    , {"V2_TYPE_IS_NOT_ITERABLE", "Type does not implement java.lang.Iterable"}
    , {"V2_ABSTRACT_METHOD_CALL","Cannot call abstract method {0} in {1}"}
    , {"V2_TARGET_NOT_FUNCTIONAL_INTERFACE","Expression needs compatible functional interface target" }
    , {"V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET","Expression is incompatible with the functional interface target" }
    , {"V2_CANNOT_INSTANTIATE_ENUMS","Cannot instantiate enums" }
    , {"V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL","{0} is not a final or effectively final variable" }
    , {"V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE","Illegal override of {0}, incompatible visibilities" }
    , {"V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE","Illegal override of {0}, incompatible return types" }
    , {"V2_ILLEGAL_OVERRIDE_ANNOTATION","Illegal @Override annotation" }
    , {"V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE","Illegal override of {0}, incompatible throw types" }
    , {"V2_MISSING_ANNOTATION_ARGUMENT","Missing annotation argument for element {0}" }
    , {"V2_MISSING_ANNOTATION_ELEMENT_NAME","Missing annotation element name" }
    , {"V2_CYCLIC_ANNOTATION_TYPE_REFERENCE","Cyclic annotation type reference {0}" }
    , {"V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND","Annotation element name {0} not found" }
    , {"V2_INVALID_ANNOTATION_MEMBER_TYPE","Invalid annotation member type {0}" }
    , {"V2_NOT_A_CONSTANT_EXPRESSION","The expression is not a constant expression" }
    , {"V2_REQUIRE_VARIABLE","Expression is not a variable" }
    , {"V2_INCOMPATIBLE_TYPES","incompatible types: {1} cannot be converted to {0}" }
    , {"V2_ILLEGAL_ARRAY_INITIALIZER","Illegal array initializer" }
    , {"V2_EXCEPTION_NEVER_THROWN","Exception {0} is never thrown" }
    , {"V2_SWITCH_CASE_FALL_THROUGH", "Possible fall-through into case" }
    , {"V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION","Illegal method argument expression" }
    , {"V2_GENERIC_COMPILER_ERROR","Error: {0}" }
    , {"V2_GENERIC_COMPILER_NOTE","Note: {0}" }
    , {"V2_GENERIC_COMPILER_WARNING","Warning: {0}" }
    , {"V2_WRONG_TARGET_META_ANNOTATION","Annotation type has an incompatible @Target meta-annotation" }
    , {"V2_WRONG_RECEIVER_TYPE","The receiver type does not match the enclosing class type" }
    , {"V2_ANONYMOUS_CLASS_CONSTRUCTOR","Constructors are not allowed in anonymous classes" }
    , {"V2_UNCHECKED_CONVERSION","Unchecked conversion" }
    , {"V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS","Redundant type arguments" }
    , {"V2_POTENTIAL_LAMBDA","Potential lambda" }
    , {"V2_INVALID_TEXT_BLOCK_LITERAL", "illegal text block open delimiter sequence, missing line terminator" }
    , {"V2_YIELD_UNTARGETED", "yield outside of switch expression" }
    , {"V2_YIELD_VOID", "yield yields void" }
    , {"V2_CASES_MISSING", "the switch expression does not cover all possible input values" }
    , {"V2_MULTIPLE_CASE_CONSTANTS", "multiple case constants require JDK 14 or higher" }
    , {"V2_SWITCH_RESULT_INCOMPATIBLE", "switch result type incompatible with switch expression type" }    
    , {"V2_SWITCH_NO_CASES", "switch expression does not have any case clauses" }
    , {"V2_SWITCH_DUPLICATE_DEFAULT", "duplicate default label" }
    , {"V2_SWITCH_SELECTOR", "switch selector type {0} invalid" }     
    , {"V2_COMPONENT_NAME_INVALID", "record component name {0} invalid" }
    , {"V2_NOT_SEALED", "permits clause allowed only in sealed class" }
  };

  
  
  
  /**
   * Each constant's value is exactly its own name, matching a key in the table. Passing the
   * constant to get or format lets the compiler catch misspelt keys, while a mismatch between a
   * constant and the table only shows up at lookup time. This first group names the general parser
   * messages: end of file, stopping after too many errors, skipping ahead, and an unexpected
   * token.
   */
  public static final String PARSER_ERROR_EOF = "PARSER_ERROR_EOF";
  public static final String PARSER_ERROR_EXITING = "PARSER_ERROR_EXITING";
  public static final String PARSER_ERROR_SKIPPING = "PARSER_ERROR_SKIPPING";
  public static final String PARSER_ERROR_UNEXPECTED = "PARSER_ERROR_UNEXPECTED";
  /**
   * Its text carries {0}, so format(PARSER_ERROR_UNIMPLEMENTED, "MERGE") gives "Parser has not yet
   * implemented this syntax: MERGE". Reading it through get leaves the "{0}" in place.
   */
  public static final String PARSER_ERROR_UNIMPLEMENTED =
    "PARSER_ERROR_UNIMPLEMENTED";
  /**
   * Starts the PTERR keys. Most name a single fixed message about an invalid or unexpected clause
   * and need no arguments.
   */
  public static final String PTERR_ALTER_ATTR_MODIFY =
    "PTERR_ALTER_ATTR_MODIFY";
  public static final String PTERR_ALTER_TYPE = "PTERR_ALTER_TYPE";
  /**
   * The one-argument and two-argument "Expecting" forms. With "WHEN" the first gives "Expecting
   * WHEN". The second needs two arguments to fill both placeholders.
   */
  public static final String PTERR_EXPECTING1 = "PTERR_EXPECTING1";
  public static final String PTERR_EXPECTING2 = "PTERR_EXPECTING2";
  public static final String PTERR_EXPECTING_STR =
    "PTERR_EXPECTING_STR";
  public static final String PTERR_INTERNAL_ERROR = "PTERR_INTERNAL_ERROR";
  public static final String PTERR_INVALID_INTERVAL =
    "PTERR_INVALID_INTERVAL";
  public static final String PTERR_INVALID_PREDICATE =
    "PTERR_INVALID_PREDICATE";
  public static final String PTERR_INVALID_TYPE_DEF =
    "PTERR_INVALID_TYPE_DEF";
  /**
   * Also takes one argument, the name of the unsupported construct, substituted for {0}.
   */
  public static final String PTERR_NOT_IMPLEMENTED_YET =
    "PTERR_NOT_IMPLEMENTED_YET";
  public static final String PTERR_PARAMETER_STYLE =
    "PTERR_PARAMETER_STYLE";
  public static final String PTERR_PARTITION = "PTERR_PARTITION";
  public static final String PTERR_SQLJ_USING = "PTERR_SQLJ_USING";
  public static final String PTERR_UNEXPECTED_TOKEN = "PTERR_UNEXPECTED_TOKEN";
  /**
   * Starts the QCERR keys, whose texts are fixed phrases about invalid clauses, missing pieces or
   * disallowed forms. None of them contains a placeholder.
   */
  public static final String QCERR_INVALID_CASE =
    "QCERR_INVALID_CASE";
  public static final String QCERR_INVALID_DBNM =
    "QCERR_INVALID_DBNM";
  public static final String QCERR_INVALID_EXPRESSION =
    "QCERR_INVALID_EXPRESSION";
  public static final String QCERR_INVALID_HEURISTIC =
    "QCERR_INVALID_HEURISTIC";
  public static final String QCERR_INVALID_INTERVAL =
  "QCERR_INVALID_INTERVAL";
  public static final String QCERR_INVALID_JOIN =
    "QCERR_INVALID_JOIN";
  public static final String QCERR_INVALID_LOCK_TABLE =
  "QCERR_INVALID_LOCK_TABLE";
  public static final String QCERR_INVALID_USING =
  "QCERR_INVALID_USING";
  public static final String QCERR_LISTSIZE_MISMATCH =
    "QCERR_LISTSIZE_MISMATCH";
  public static final String QCERR_MISSING_EXPRESSION =
    "QCERR_MISSING_EXPRESSION";
  public static final String QCERR_NO_ALIAS =
    "QCERR_NO_ALIAS";
  public static final String QCERR_NO_CUBE_ROLLUP =
    "QCERR_NO_CUBE_ROLLUP";
  public static final String QCERR_NO_INLINE_VIEW =
    "QCERR_NO_INLINE_VIEW";
  public static final String QCERR_NO_LIST_OPERANDS =
    "QCERR_NO_LIST_OPERANDS";
  public static final String QCERR_NO_SAMPLE =
    "QCERR_NO_SAMPLE";
  public static final String QCERR_RELOP_NEED_ANYALL =
    "QCERR_RELOP_NEED_ANYALL";
  public static final String QCERR_SUBQUERY_REQUIRED =
    "QCERR_SUBQUERY_REQUIRED";
  /**
   * Its text states a fixed operand limit inside the message itself, so the figure shown to users
   * changes only by editing the table text.
   */
  public static final String QCERR_TOO_MANY_OPERANDS =
    "QCERR_TOO_MANY_OPERANDS";
  public static final String QCERR_UNRECOGNISED_PIVOT_CLAUSE =
    "QCERR_UNRECOGNISED_PIVOT_CLAUSE";
  public static final String QCERR_UNRECOGNISED_UNPIVOT_CLAUSE =
    "QCERR_UNRECOGNISED_UNPIVOT_CLAUSE";
  /**
   * Maps to "Unknown error", the same wording as V2_UNKNOWN, yet the two are separate keys and can
   * be translated independently.
   */
  public static final String QCERR_UNKNOWN =
    "QCERR_UNKNOWN";
  /**
   * Starts the PPARSER keys. Their texts spell out the expected punctuation or keyword literally,
   * for example ":" or "keyword THEN", rather than taking it as an argument.
   */
  public static final String PPARSER_ERROR_EXPECTING_COLON =
    "PPARSER_ERROR_EXPECTING_COLON";
  public static final String PPARSER_ERROR_EXPECTING_COMMA =
    "PPARSER_ERROR_EXPECTING_COMMA";
  public static final String PPARSER_ERROR_EXPECTING_IDENTIFIER =
    "PPARSER_ERROR_EXPECTING_IDENTIFIER";
  public static final String PPARSER_ERROR_EXPECTING_INT_LITERAL =
    "PPARSER_ERROR_EXPECTING_INT_LITERAL";
  public static final String PPARSER_ERROR_EXPECTING_LPAREN =
    "PPARSER_ERROR_EXPECTING_LPAREN";
  public static final String PPARSER_ERROR_EXPECTING_RANGE =
    "PPARSER_ERROR_EXPECTING_RANGE";
  public static final String PPARSER_ERROR_EXPECTING_RLABEL =
    "PPARSER_ERROR_EXPECTING_RLABEL";
  public static final String PPARSER_ERROR_EXPECTING_RPAREN =
    "PPARSER_ERROR_EXPECTING_RPAREN";
  public static final String PPARSER_ERROR_EXPECTING_SEMI =
    "PPARSER_ERROR_EXPECTING_SEMI";
  /**
   * The keyword group each reads "Expecting keyword X" with X fixed in the text. A new keyword
   * therefore needs a new key and row, not a new argument.
   */
  public static final String PPARSER_ERROR_EXPECTING_KW_AND =
    "PPARSER_ERROR_EXPECTING_KW_AND";
  public static final String PPARSER_ERROR_EXPECTING_KW_BY =
    "PPARSER_ERROR_EXPECTING_KW_BY";
  public static final String PPARSER_ERROR_EXPECTING_KW_COLLECT =
    "PPARSER_ERROR_EXPECTING_KW_COLLECT";
  public static final String PPARSER_ERROR_EXPECTING_KW_CURSOR =
    "PPARSER_ERROR_EXPECTING_KW_CURSOR";
  public static final String PPARSER_ERROR_EXPECTING_KW_END =
    "PPARSER_ERROR_EXPECTING_KW_END";
  public static final String PPARSER_ERROR_EXPECTING_KW_FROM =
    "PPARSER_ERROR_EXPECTING_KW_FROM";
  public static final String PPARSER_ERROR_EXPECTING_KW_INSERT =
    "PPARSER_ERROR_EXPECTING_KW_INSERT";
  public static final String PPARSER_ERROR_EXPECTING_KW_IN =
    "PPARSER_ERROR_EXPECTING_KW_IN";
  public static final String PPARSER_ERROR_EXPECTING_KW_IS =
    "PPARSER_ERROR_EXPECTING_KW_IS";
  public static final String PPARSER_ERROR_EXPECTING_KW_INTO =
    "PPARSER_ERROR_EXPECTING_KW_INTO";
  public static final String PPARSER_ERROR_EXPECTING_KW_LOOP =
    "PPARSER_ERROR_EXPECTING_KW_LOOP";
  public static final String PPARSER_ERROR_EXPECTING_KW_NULL =
    "PPARSER_ERROR_EXPECTING_KW_NULL";
  public static final String PPARSER_ERROR_EXPECTING_KW_SELECT =
    "PPARSER_ERROR_EXPECTING_KW_SELECT";
  public static final String PPARSER_ERROR_EXPECTING_KW_THEN =
    "PPARSER_ERROR_EXPECTING_KW_THEN";
  public static final String PPARSER_ERROR_EXPECTING_KW_TYPE =
    "PPARSER_ERROR_EXPECTING_KW_TYPE";
  public static final String PPARSER_ERROR_EXPECTING_KW_VALUES =
    "PPARSER_ERROR_EXPECTING_KW_VALUES";
  public static final String PPARSER_ERROR_EXPECTING_KW_WHEN =
    "PPARSER_ERROR_EXPECTING_KW_WHEN";
  public static final String PPARSER_ERROR_EXPECTING_KW_WITH =
    "PPARSER_ERROR_EXPECTING_KW_WITH";
  public static final String PPARSER_ERROR_NOT_A_DATA_TYPE =
    "PPARSER_ERROR_NOT_A_DATA_TYPE";

  /**
   * Starts the JCONTEXT keys. Their texts are short noun phrases naming a syntactic context, such
   * as "Method name" or "Import statement", rather than error sentences.
   */
  public static final String JCONTEXT_PARMTYPE = "JCONTEXT_PARMTYPE";
  public static final String JCONTEXT_PARMVAR = "JCONTEXT_PARMVAR";
  public static final String JCONTEXT_VARNAME = "JCONTEXT_VARNAME";
  public static final String JCONTEXT_FIELDVAR = "JCONTEXT_FIELDVAR";
  public static final String JCONTEXT_INIT = "JCONTEXT_INIT";
  public static final String JCONTEXT_METHNAME = "JCONTEXT_METHNAME";
  public static final String JCONTEXT_PARMLIST = "JCONTEXT_PARMLIST";
  public static final String JCONTEXT_THROWS = "JCONTEXT_THROWS";
  public static final String JCONTEXT_METHBODY = "JCONTEXT_METHBODY";
  public static final String JCONTEXT_MEMBER = "JCONTEXT_MEMBER";
  public static final String JCONTEXT_INNER = "JCONTEXT_INNER";
  public static final String JCONTEXT_CONSTRUCTOR = "JCONTEXT_CONSTRUCTOR";
  public static final String JCONTEXT_METH = "JCONTEXT_METH";
  public static final String JCONTEXT_FIELD = "JCONTEXT_FIELD";
  public static final String JCONTEXT_PACKAGENAME = "JCONTEXT_PACKAGENAME";
  public static final String JCONTEXT_IMPORTNAME = "JCONTEXT_IMPORTNAME";
  public static final String JCONTEXT_PACKAGE = "JCONTEXT_PACKAGE";
  public static final String JCONTEXT_IMPORT = "JCONTEXT_IMPORT";
  public static final String JCONTEXT_IMPLEMENTS = "JCONTEXT_IMPLEMENTS";
  public static final String JCONTEXT_CLASS = "JCONTEXT_CLASS";
  public static final String JCONTEXT_TYPEBODY = "JCONTEXT_TYPEBODY";
  public static final String JCONTEXT_CONTROL = "JCONTEXT_CONTROL";
  public static final String JCONTEXT_CODEELEM = "JCONTEXT_CODEELEM";
  public static final String JCONTEXT_LABELLABLE = "JCONTEXT_LABELLABLE";
  public static final String JCONTEXT_STMT_DECL = "JCONTEXT_STMT_DECL";
  /**
   * Starts the JPARSER keys, mostly "Expecting" messages with the expected token spelled out in
   * the text.
   */
  public static final String JPARSER_ERROR_BAD_LABELED_STATEMENT = "JPARSER_ERROR_BAD_LABELED_STATEMENT";
  public static final String JPARSER_ERROR_EMPTY_EXPRESSION = "JPARSER_ERROR_EMPTY_EXPRESSION";
  public static final String JPARSER_ERROR_EXPECTING_COLON = "JPARSER_ERROR_EXPECTING_COLON";
  public static final String JPARSER_ERROR_EXPECTING_COMMA = "JPARSER_ERROR_EXPECTING_COMMA";
  public static final String JPARSER_ERROR_EXPECTING_DOT = "JPARSER_ERROR_EXPECTING_DOT";
  public static final String JPARSER_ERROR_EXPECTING_IDENTIFIER = "JPARSER_ERROR_EXPECTING_IDENTIFIER";
  /**
   * Its text contains a lone opening brace. Passing it to format makes MessageFormat throw
   * IllegalArgumentException for unmatched braces, so it only works through get or res.
   */
  public static final String JPARSER_ERROR_EXPECTING_LBRACE = "JPARSER_ERROR_EXPECTING_LBRACE";
  public static final String JPARSER_ERROR_EXPECTING_LBRACKET = "JPARSER_ERROR_EXPECTING_LBRACKET";
  public static final String JPARSER_ERROR_EXPECTING_LPAREN = "JPARSER_ERROR_EXPECTING_LPAREN";
  public static final String JPARSER_ERROR_EXPECTING_RBRACE = "JPARSER_ERROR_EXPECTING_RBRACE";
  public static final String JPARSER_ERROR_EXPECTING_RBRACKET = "JPARSER_ERROR_EXPECTING_RBRACKET";
  public static final String JPARSER_ERROR_EXPECTING_RPAREN = "JPARSER_ERROR_EXPECTING_RPAREN";
  public static final String JPARSER_ERROR_EXPECTING_SEMI = "JPARSER_ERROR_EXPECTING_SEMI";
  /**
   * Its text quotes the word with single quotes, which get returns as written but format strips,
   * giving "Expecting while".
   */
  public static final String JPARSER_ERROR_EXPECTING_WHILE = "JPARSER_ERROR_EXPECTING_WHILE";
  public static final String JPARSER_ERROR_ILLEGAL_TYPECAST = "JPARSER_ERROR_ILLEGAL_TYPECAST";
  /**
   * Also quotes a keyword, so the same rule applies: the quotes survive only through get or res.
   */
  public static final String JPARSER_ERROR_INTERFACE_CANT_IMPLEMENT = "JPARSER_ERROR_INTERFACE_CANT_IMPLEMENT";
  public static final String JPARSER_ERROR_NOT_A_PRIMARY = "JPARSER_ERROR_NOT_A_PRIMARY";
  public static final String JPARSER_ERROR_NOT_A_SELECTOR = "JPARSER_ERROR_NOT_A_SELECTOR";
  public static final String JPARSER_ERROR_NOT_IDENTIFIER_PRIMARY = "JPARSER_ERROR_NOT_IDENTIFIER_PRIMARY";

  /**
   * Starts the V2 keys, the largest family. It covers scanner errors, syntax errors and semantic
   * checks such as type, access and flow errors. Many of these texts take {0} or {1} arguments.
   */
  public static final String V2_UNKNOWN = "V2_UNKNOWN";
  public static final String V2_INTERNAL = "V2_INTERNAL";
  public static final String V2_NOT_IMPLEMENTED_YET = "V2_NOT_IMPLEMENTED_YET";
  public static final String V2_NUMBER_FORMAT = "V2_NUMBER_FORMAT";
  public static final String V2_NUMERIC_OVERFLOW = "V2_NUMERIC_OVERFLOW";
  public static final String V2_NUMERIC_UNDERFLOW = "V2_NUMERIC_UNDERFLOW";
  public static final String V2_SCAN_GENERIC = "V2_SCAN_GENERIC";
  public static final String V2_CONSTRUCTOR_NAME = "V2_CONSTRUCTOR_NAME";
  public static final String V2_EMPTY_EXPRESSION = "V2_EMPTY_EXPRESSION";
  /**
   * The V2 forms of the one-token and two-token "Expecting" messages, with the same placeholder
   * layout as PTERR_EXPECTING1 and PTERR_EXPECTING2.
   */
  public static final String V2_EXPECTING_ONE = "V2_EXPECTING_ONE";
  public static final String V2_EXPECTING_TWO = "V2_EXPECTING_TWO";
  /**
   * Takes the offending declaration kind as {0}. The quoted 'extends' loses its quotes when
   * formatted, so format(V2_EXTENDS_NOT_ALLOWED, "Enum") returns "Enum does not allow extends".
   */
  public static final String V2_EXTENDS_NOT_ALLOWED = "V2_EXTENDS_NOT_ALLOWED";
  public static final String V2_EXTENDS_TOO_MANY = "V2_EXTENDS_TOO_MANY";
  public static final String V2_ILLEGAL_LABEL = "V2_ILLEGAL_LABEL";
  public static final String V2_ILLEGAL_START_OF_EXPR = "V2_ILLEGAL_START_OF_EXPR";
  public static final String V2_IMPLEMENTS_NOT_ALLOWED = "V2_IMPLEMENTS_NOT_ALLOWED";
  public static final String V2_LONE_CATCH = "V2_LONE_CATCH";
  public static final String V2_LONE_ELSE = "V2_LONE_ELSE";
  public static final String V2_LONE_FINALLY = "V2_LONE_FINALLY";
  public static final String V2_LONE_TRY = "V2_LONE_TRY";
  public static final String V2_MISSING_CONDITION = "V2_MISSING_CONDITION";
  public static final String V2_MODIFIER_REPEATED = "V2_MODIFIER_REPEATED";
  public static final String V2_PARSE_GENERIC = "V2_PARSE_GENERIC";
  public static final String V2_REQUIRE_BLOCK = "V2_REQUIRE_BLOCK";
  /**
   * Takes the unexpected token's text as {0}. For instance, "else" yields "Unexpected token else".
   */
  public static final String V2_UNEXPECTED = "V2_UNEXPECTED";
  public static final String V2_METHOD_NAME = "V2_METHOD_NAME";
  public static final String V2_ASSERT_IDENTIFIER = "V2_ASSERT_IDENTIFIER";
  public static final String V2_ILLEGAL_ANNOTATION = "V2_ILLEGAL_ANNOTATION";
  public static final String V2_ILLEGAL_VARARGS = "V2_ILLEGAL_VARARGS";
  public static final String V2_ILLEGAL_DEFAULT = "V2_ILLEGAL_DEFAULT";
  public static final String V2_ILLEGAL_TYPE_PARAMETERS = "V2_ILLEGAL_TYPE_PARAMETERS";
  public static final String V2_ABSTRACT_CLASS = "V2_ABSTRACT_CLASS";
  public static final String V2_AMBIGUOUS_IMPORT = "V2_AMBIGUOUS_IMPORT";
  public static final String V2_AMBIGUOUS_REF = "V2_AMBIGUOUS_REF";
  public static final String V2_CANCELLED = "V2_CANCELLED";
  /**
   * Expects the source type as {0} and the target type as {1}. format(V2_CANT_ASSIGN, "String",
   * "int") reads "Cannot assign value of type String to variable of type int".
   */
  public static final String V2_CANT_ASSIGN = "V2_CANT_ASSIGN";
  public static final String V2_CANT_EXTEND_ENUM = "V2_CANT_EXTEND_ENUM";
  public static final String V2_CANT_EXTEND_FINAL = "V2_CANT_EXTEND_FINAL";
  public static final String V2_CANT_EXTEND_INTERFACE = "V2_CANT_EXTEND_INTERFACE";
  public static final String V2_CANT_IMPLEMENT_CLASS = "V2_CANT_IMPLEMENT_CLASS";
  /**
   * Same argument order as V2_CANT_ASSIGN: {0} is the value's type and {1} the cast target.
   */
  public static final String V2_CANT_TYPECAST = "V2_CANT_TYPECAST";
  public static final String V2_CHECK_EXCEPTION = "V2_CHECK_EXCEPTION";
  public static final String V2_CLASS_CIRCULARITY = "V2_CLASS_CIRCULARITY";
  public static final String V2_COMPILE_GENERIC = "V2_COMPILE_GENERIC";
  public static final String V2_DUPLICATE = "V2_DUPLICATE";
  public static final String V2_FORWARD_REFERENCE = "V2_FORWARD_REFERENCE";
  public static final String V2_IMPORT_NOT_FOUND = "V2_IMPORT_NOT_FOUND";
  public static final String V2_INVALID_EXPR_STMT = "V2_INVALID_EXPR_STMT";
  public static final String V2_INVALID_NAME = "V2_INVALID_NAME";
  public static final String V2_INVALID_OPERATION = "V2_INVALID_OPERATION";
  public static final String V2_INVALID_SUPERTYPE = "V2_INVALID_SUPERTYPE";
  /**
   * Takes the missing name as {0} and the searched type as {1}. V2_METHOD_NOT_FOUND on the next
   * line uses the same order.
   */
  public static final String V2_MEMBER_NOT_FOUND = "V2_MEMBER_NOT_FOUND";
  public static final String V2_METHOD_NOT_FOUND = "V2_METHOD_NOT_FOUND";
  public static final String V2_MULTIPLE_COMPONENTS = "V2_MULTIPLE_COMPONENTS";
  public static final String V2_NAME_NOT_FOUND = "V2_NAME_NOT_FOUND";
  public static final String V2_NOT_ACCESSIBLE = "V2_NOT_ACCESSIBLE";
  public static final String V2_NOT_ANNOTATION_TYPE = "V2_NOT_ANNOTATION_TYPE";
  public static final String V2_NOT_ASSIGNABLE = "V2_NOT_ASSIGNABLE";
  public static final String V2_NOT_GENERIC_TYPE = "V2_NOT_GENERIC_TYPE";
  public static final String V2_NOT_THROWABLE = "V2_NOT_THROWABLE";
  public static final String V2_ONLY_STATIC_ACCESS = "V2_ONLY_STATIC_ACCESS";
  public static final String V2_REQUIRE_ARRAY = "V2_REQUIRE_ARRAY";
  public static final String V2_REQUIRE_FINAL = "V2_REQUIRE_FINAL";
  public static final String V2_REQUIRE_OBJECT = "V2_REQUIRE_OBJECT";
  public static final String V2_REQUIRE_OUTER_CLASS = "V2_REQUIRE_OUTER_CLASS";
  public static final String V2_TYPE_ARGUMENT_MISMATCH = "V2_TYPE_ARGUMENT_MISMATCH";
  public static final String V2_TYPE_NOT_ALLOWED = "V2_TYPE_NOT_ALLOWED";
  public static final String V2_TYPE_NOT_FOUND = "V2_TYPE_NOT_FOUND";
  public static final String V2_VOID_RETURN = "V2_VOID_RETURN";
  /**
   * The "Warning:" prefix is part of the stored text for this key and the two doc-reference keys
   * after it. Callers get the prefix without adding it themselves.
   */
  public static final String V2_IMPORT_UNUSED = "V2_IMPORT_UNUSED";
  public static final String V2_DOC_REFERENCE_NOT_FOUND = "V2_DOC_REFERENCE_NOT_FOUND";
  public static final String V2_AMBIGUOUS_DOC_REFERENCE = "V2_AMBIGUOUS_DOC_REFERENCE";
  public static final String V2_MISSING_METHOD_BODY = "V2_MISSING_METHOD_BODY";
  public static final String V2_EMPTY_CHAR_LITERAL = "V2_EMPTY_CHAR_LITERAL";
  public static final String V2_INVALID_CHAR_LITERAL = "V2_INVALID_CHAR_LITERAL";
  public static final String V2_INVALID_ESCAPE_SEQUENCE = "V2_INVALID_ESCAPE_SEQUENCE";
  public static final String V2_INVALID_STRING_LITERAL = "V2_INVALID_STRING_LITERAL";
  public static final String V2_BREAK_OUTSIDE_SWITCH_OR_LOOP = "V2_BREAK_OUTSIDE_SWITCH_OR_LOOP";
  public static final String V2_CONTINUE_OUTSIDE_OF_LOOP = "V2_CONTINUE_OUTSIDE_OF_LOOP";
  public static final String V2_MISSING_CASE_OR_DEFAULT_LABEL = "V2_MISSING_CASE_OR_DEFAULT_LABEL";
  public static final String V2_TYPE_IS_NOT_DISJUNCTIVE = "V2_TYPE_IS_NOT_DISJUNCTIVE";
  public static final String V2_EXPECTING_TYPE = "V2_EXPECTING_TYPE";
  public static final String V2_TYPE_IS_NOT_AUTOCLOSEABLE = "V2_TYPE_IS_NOT_AUTOCLOSEABLE";
  public static final String V2_MISSING_RETURN = "V2_MISSING_RETURN";
  public static final String V2_FINALLY_CANNOT_COMPLETE = "V2_FINALLY_CANNOT_COMPLETE";
  public static final String V2_FINAL_ALREADY_ASSIGNED = "V2_FINAL_ALREADY_ASSIGNED";
  public static final String V2_VARIABLE_NOT_ASSIGNED = "V2_VARIABLE_NOT_ASSIGNED";
  public static final String V2_CANNOT_ASSIGN_FINAL = "V2_CANNOT_ASSIGN_FINAL";
  public static final String V2_UNREACHABLE_STATEMENT = "V2_UNREACHABLE_STATEMENT";
  public static final String V2_MODIFIER_NOT_ALLOWED = "V2_MODIFIER_NOT_ALLOWED";
  public static final String V2_GENERIC_TYPE = "V2_GENERIC_TYPE";
  public static final String V2_SUPER_NOT_FIRST = "V2_SUPER_NOT_FIRST";
  public static final String V2_THIS_NOT_FIRST = "V2_THIS_NOT_FIRST";
  public static final String V2_ILLEGAL_DIAMOND = "V2_ILLEGAL_DIAMOND";
  public static final String V2_TYPE_IS_NOT_ITERABLE = "V2_TYPE_IS_NOT_ITERABLE";
  /**
   * Takes the method as {0} and the containing type as {1}.
   */
  public static final String V2_ABSTRACT_METHOD_CALL = "V2_ABSTRACT_METHOD_CALL";
  public static final String V2_TARGET_NOT_FUNCTIONAL_INTERFACE = "V2_TARGET_NOT_FUNCTIONAL_INTERFACE";
  public static final String V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET = "V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET";
  public static final String V2_CANNOT_INSTANTIATE_ENUMS = "V2_CANNOT_INSTANTIATE_ENUMS";
  public static final String V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL = "V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL";
  /**
   * The three "Illegal override" texts take the overridden member as {0}. Between them sits
   * V2_ILLEGAL_OVERRIDE_ANNOTATION, whose text has no placeholder.
   */
  public static final String V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE = "V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE";
  public static final String V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE = "V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE";
  public static final String V2_ILLEGAL_OVERRIDE_ANNOTATION = "V2_ILLEGAL_OVERRIDE_ANNOTATION";
  public static final String V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE = "V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE";
  public static final String V2_MISSING_ANNOTATION_ARGUMENT = "V2_MISSING_ANNOTATION_ARGUMENT";
  public static final String V2_MISSING_ANNOTATION_ELEMENT_NAME = "V2_MISSING_ANNOTATION_ELEMENT_NAME";
  public static final String V2_CYCLIC_ANNOTATION_TYPE_REFERENCE = "V2_CYCLIC_ANNOTATION_TYPE_REFERENCE";
  public static final String V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND = "V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND";
  public static final String V2_INVALID_ANNOTATION_MEMBER_TYPE = "V2_INVALID_ANNOTATION_MEMBER_TYPE";
  public static final String V2_NOT_A_CONSTANT_EXPRESSION = "V2_NOT_A_CONSTANT_EXPRESSION";
  public static final String V2_REQUIRE_VARIABLE = "V2_REQUIRE_VARIABLE";
  /**
   * Its text uses {1} before {0}, so argument order does not follow reading order.
   * format(V2_INCOMPATIBLE_TYPES, "int", "String") returns "incompatible types: String cannot be
   * converted to int".
   */
  public static final String V2_INCOMPATIBLE_TYPES = "V2_INCOMPATIBLE_TYPES";
  public static final String V2_ILLEGAL_ARRAY_INITIALIZER = "V2_ILLEGAL_ARRAY_INITIALIZER";
  public static final String V2_EXCEPTION_NEVER_THROWN = "V2_EXCEPTION_NEVER_THROWN";
  public static final String V2_SWITCH_CASE_FALL_THROUGH = "V2_SWITCH_CASE_FALL_THROUGH";
  public static final String V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION = "V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION";
  /**
   * These three wrap a caller-supplied message: format(V2_GENERIC_COMPILER_NOTE, "x") gives "Note:
   * x". Any braces or quotes inside the argument are not reinterpreted, because only the pattern
   * is parsed.
   */
  public static final String V2_GENERIC_COMPILER_ERROR = "V2_GENERIC_COMPILER_ERROR";
  public static final String V2_GENERIC_COMPILER_NOTE = "V2_GENERIC_COMPILER_NOTE";
  public static final String V2_GENERIC_COMPILER_WARNING = "V2_GENERIC_COMPILER_WARNING";
  public static final String V2_WRONG_TARGET_META_ANNOTATION = "V2_WRONG_TARGET_META_ANNOTATION";
  public static final String V2_WRONG_RECEIVER_TYPE = "V2_WRONG_RECEIVER_TYPE";
  public static final String V2_ANONYMOUS_CLASS_CONSTRUCTOR = "V2_ANONYMOUS_CLASS_CONSTRUCTOR";
  public static final String V2_UNCHECKED_CONVERSION = "V2_UNCHECKED_CONVERSION";
  public static final String V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS = "V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS";
  public static final String V2_POTENTIAL_LAMBDA = "V2_POTENTIAL_LAMBDA";
  public static final String V2_INVALID_TEXT_BLOCK_LITERAL = "V2_INVALID_TEXT_BLOCK_LITERAL";
  /**
   * Starts the keys for switch expressions, yield and text blocks. All of them are fixed texts
   * except V2_SWITCH_SELECTOR, which takes the selector type as {0}.
   */
  public static final String V2_YIELD_UNTARGETED = "V2_YIELD_UNTARGETED";
  public static final String V2_YIELD_VOID = "V2_YIELD_VOID";
  public static final String V2_CASES_MISSING = "V2_CASES_MISSING";
  public static final String V2_MULTIPLE_CASE_CONSTANTS = "V2_MULTIPLE_CASE_CONSTANTS";
  public static final String V2_SWITCH_RESULT_INCOMPATIBLE = "V2_SWITCH_RESULT_INCOMPATIBLE";
  public static final String V2_SWITCH_NO_CASES = "V2_SWITCH_NO_CASES" ;
  public static final String V2_SWITCH_DUPLICATE_DEFAULT = "V2_SWITCH_DUPLICATE_DEFAULT" ;
  public static final String V2_SWITCH_SELECTOR = "V2_SWITCH_SELECTOR" ;
  /**
   * Takes the component name as {0}.
   */
  public static final String V2_COMPONENT_NAME_INVALID = "V2_COMPONENT_NAME_INVALID" ;  
  /**
   * The last constant. Its key, like the others, must also appear as a row in the contents table
   * for lookups to succeed.
   */
  public static final String V2_NOT_SEALED = "V2_NOT_SEALED" ;
}
