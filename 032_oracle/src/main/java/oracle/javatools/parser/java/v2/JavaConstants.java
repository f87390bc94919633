/*
 * Gathers the parser's shared constants into one interface that also inherits the token, error,
 * operator and preference constants, so an implementing class sees them all unqualified. Most
 * groups are chains of byte or char codes, each defined as the previous one plus one or shifted
 * left by one, with _base and _max markers bounding half-open ranges that follow one another
 * without gaps. Name tables such as SRC_words, ELEM_words and TY_words are positional and follow
 * the same order as their codes, and sourceElementName turns a source kind back into its word by
 * subtracting SRC_base. The primitive codes index a set of parallel tables giving each type's
 * token, descriptor, boxed class and numeric promotion result.
 */
package oracle.javatools.parser.java.v2;

/**
 A collection of constants needed across JavaParser.
 */
public interface JavaConstants
extends JavaTokens, JavaErrors, JavaOperators, JavaPreferences
{
  /**
   * Zero-length arrays have no elements to change, so these single instances can be handed out
   * wherever an empty result is needed without allocating a new array each time.
   */
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  
  /**
   Source element kinds.
   
   @see SourceElement
   */
  
  byte SRC_invalid = 0;
  
  /**
   * Codes start at 1 so that 0, the default value of an unset byte, stays SRC_invalid;
   * sourceElementName reports anything below this as invalid.
   */
  byte SRC_base = SRC_invalid + 1;
  
  /**
   * From here each kind is the previous plus one, e.g. SRC_ANNOTATION is 1, SRC_BLOCK 2 and
   * SRC_CLASS 3, so inserting a kind in the middle renumbers every later code and needs a matching
   * word inserted at the same position in SRC_words.
   */
  byte SRC_ANNOTATION = SRC_base;
  byte SRC_BLOCK = SRC_ANNOTATION + 1;
  byte SRC_CLASS = SRC_BLOCK + 1;
  byte SRC_CLASS_BODY = SRC_CLASS + 1;
  byte SRC_CLASS_INITIALIZER = SRC_CLASS_BODY + 1;
  byte SRC_CONSTRUCTOR_D = SRC_CLASS_INITIALIZER + 1;
  byte SRC_ENUM_CONSTANT_D = SRC_CONSTRUCTOR_D + 1;
  byte SRC_ERROR = SRC_ENUM_CONSTANT_D + 1;
  byte SRC_FIELD_D = SRC_ERROR + 1;
  byte SRC_FIELD_VARIABLE = SRC_FIELD_D + 1;
  byte SRC_FILE = SRC_FIELD_VARIABLE + 1;
  byte SRC_FORMAL_PARAMETER_LIST = SRC_FILE + 1;
  byte SRC_FORMAL_PARAMETER = SRC_FORMAL_PARAMETER_LIST + 1;
  byte SRC_IMPORT_D = SRC_FORMAL_PARAMETER + 1;
  byte SRC_INTERFACES_CLAUSE = SRC_IMPORT_D + 1;
  byte SRC_LABEL = SRC_INTERFACES_CLAUSE + 1;
  byte SRC_LOCAL_VARIABLE = SRC_LABEL + 1;
  byte SRC_LOCAL_VARIABLE_D = SRC_LOCAL_VARIABLE + 1;
  byte SRC_METHOD_D = SRC_LOCAL_VARIABLE_D + 1;
  
  /** name */
  byte SRC_NAME = SRC_METHOD_D + 1;
  
  byte SRC_PACKAGE_D = SRC_NAME + 1;
  
  byte SRC_SUPERCLASS_CLAUSE = SRC_PACKAGE_D + 1;
  
  byte SRC_SWITCH_LABEL = SRC_SUPERCLASS_CLAUSE + 1;
  
  byte SRC_THROWS_CLAUSE = SRC_SWITCH_LABEL + 1;
  
  byte SRC_TYPE_ARGUMENT = SRC_THROWS_CLAUSE + 1;
  
  byte SRC_TYPE_PARAMETER = SRC_TYPE_ARGUMENT + 1;
  
  byte SRC_TYPE_REF = SRC_TYPE_PARAMETER + 1;
  
  byte SRC_CATCH_PARAMETER = SRC_TYPE_REF + 1;
  
  byte SRC_TYPE_ARGUMENT_LIST = SRC_CATCH_PARAMETER + 1;
  
  byte SRC_TRY_RESOURCES_LIST = SRC_TYPE_ARGUMENT_LIST + 1;
  
  byte SRC_LAMBDA_PARAMETER = SRC_TRY_RESOURCES_LIST + 1;
  
  byte SRC_MODULE = SRC_LAMBDA_PARAMETER + 1;
  
  byte SRC_MODULE_BODY = SRC_MODULE + 1;
  
  byte SRC_MODULE_REQUIRES = SRC_MODULE_BODY + 1;
  
  byte SRC_MODULE_EXPORTS = SRC_MODULE_REQUIRES + 1;
  
  byte SRC_MODULE_EXPORTS_TO = SRC_MODULE_EXPORTS + 1;
  
  byte SRC_MODULE_USES = SRC_MODULE_EXPORTS_TO + 1;
  
  byte SRC_MODULE_PROVIDES = SRC_MODULE_USES + 1;
  
  byte SRC_MODULE_PROVIDES_WITH = SRC_MODULE_PROVIDES + 1;
  
  byte SRC_MODULE_OPENS = SRC_MODULE_PROVIDES_WITH + 1;
  
  byte SRC_MODULE_OPENS_TO = SRC_MODULE_OPENS + 1;
  
  byte SRC_VERSION = SRC_MODULE_OPENS_TO + 1;
  
  byte SRC_MODIFIER = SRC_VERSION + 1;
  
  byte SRC_RECORD_HEADER = SRC_MODIFIER + 1;
  
  byte SRC_RECORD_COMPONENT = SRC_RECORD_HEADER + 1;
  
  byte SRC_PERMITS_CLAUSE = SRC_RECORD_COMPONENT + 1;
  
  /** statements */
  byte SRC_STMT_base = SRC_PERMITS_CLAUSE + 1;
  
  /**
   * Statement kinds start at SRC_STMT_base, which is 47; SRC_STMT_ASSERT takes the base value
   * itself, not base plus one.
   */
  byte SRC_STMT_ASSERT = SRC_STMT_base;
  byte SRC_STMT_BLOCK = SRC_STMT_ASSERT + 1;
  byte SRC_STMT_BREAK = SRC_STMT_BLOCK + 1;
  byte SRC_STMT_CATCH = SRC_STMT_BREAK + 1;
  byte SRC_STMT_CONTINUE = SRC_STMT_CATCH + 1;
  byte SRC_STMT_DO = SRC_STMT_CONTINUE + 1;
  byte SRC_STMT_ELSE = SRC_STMT_DO + 1;
  byte SRC_STMT_EMPTY = SRC_STMT_ELSE + 1;
  byte SRC_STMT_EXPRESSION = SRC_STMT_EMPTY + 1;
  byte SRC_STMT_FINALLY = SRC_STMT_EXPRESSION + 1;
  byte SRC_STMT_FOR = SRC_STMT_FINALLY + 1;
  byte SRC_STMT_IF = SRC_STMT_FOR + 1;
  byte SRC_STMT_RETURN = SRC_STMT_IF + 1;
  byte SRC_STMT_SWITCH = SRC_STMT_RETURN + 1;
  byte SRC_STMT_SYNCH = SRC_STMT_SWITCH + 1;
  byte SRC_STMT_THROW = SRC_STMT_SYNCH + 1;
  byte SRC_STMT_TRY = SRC_STMT_THROW + 1;
  byte SRC_STMT_WHILE = SRC_STMT_TRY + 1;
  byte SRC_STMT_YIELD = SRC_STMT_WHILE + 1;
  
  /**
   * Exclusive end of the statement range: SRC_STMT_YIELD is 65, so this is 66, which is no
   * statement kind and is reused as SRC_EXPR_base so the expression range follows without a gap.
   */
  byte SRC_STMT_max = SRC_STMT_YIELD + 1;
  
  /** expressions */
  byte SRC_EXPR_base = SRC_STMT_max;
  
  /**
   * Expression kinds occupy 66 through 86, ending with SRC_EXPR_ERROR; a kind k is an expression
   * exactly when SRC_EXPR_base <= k < SRC_EXPR_max.
   */
  byte SRC_EXPR_ANNOTATION = SRC_EXPR_base + 0;
  byte SRC_EXPR_ARRAY_ACCESS = SRC_EXPR_ANNOTATION + 1;
  byte SRC_EXPR_ASSIGNMENT = SRC_EXPR_ARRAY_ACCESS + 1;
  byte SRC_EXPR_DOT = SRC_EXPR_ASSIGNMENT + 1;
  byte SRC_EXPR_INFIX = SRC_EXPR_DOT + 1;
  byte SRC_EXPR_LIST = SRC_EXPR_INFIX + 1;
  byte SRC_EXPR_LITERAL = SRC_EXPR_LIST + 1;
  byte SRC_EXPR_METHOD_CALL = SRC_EXPR_LITERAL + 1;
  byte SRC_EXPR_NEW_ARRAY = SRC_EXPR_METHOD_CALL + 1;
  byte SRC_EXPR_NEW_CLASS = SRC_EXPR_NEW_ARRAY + 1;
  byte SRC_EXPR_QUESTION = SRC_EXPR_NEW_CLASS + 1;
  byte SRC_EXPR_SIMPLE_NAME = SRC_EXPR_QUESTION + 1;
  byte SRC_EXPR_TYPE = SRC_EXPR_SIMPLE_NAME + 1;
  byte SRC_EXPR_TYPECAST = SRC_EXPR_TYPE + 1;
  byte SRC_EXPR_UNARY = SRC_EXPR_TYPECAST + 1;
  byte SRC_EXPR_WRAPPER = SRC_EXPR_UNARY + 1;
  byte SRC_EXPR_METHOD_REFERENCE = SRC_EXPR_WRAPPER + 1;
  byte SRC_EXPR_LAMBDA = SRC_EXPR_METHOD_REFERENCE + 1;
  byte SRC_EXPR_INTERSECTION_TYPE = SRC_EXPR_LAMBDA + 1;
  byte SRC_EXPR_SWITCH = SRC_EXPR_INTERSECTION_TYPE + 1;
  byte SRC_EXPR_ERROR = SRC_EXPR_SWITCH + 1;
  
  byte SRC_EXPR_max = SRC_EXPR_ERROR + 1;
  
  /** patterns */
  byte SRC_PATTERN_base = SRC_EXPR_max;
  
  /**
   * The pattern range holds a single kind, 87, so SRC_PATTERN_max is 88 and the doc range begins
   * there.
   */
  byte SRC_PATTERN_BINDING = SRC_PATTERN_base + 0;
  
  byte SRC_PATTERN_max = SRC_PATTERN_BINDING + 1;
  
  /** doc comment elements */
  byte SRC_DOC_base = SRC_PATTERN_max;
  
  /**
   * Doc comment kinds take 88 through 94, in the same order as the seven doc words in SRC_words.
   */
  byte SRC_DOC_BLOCK_TAG = SRC_DOC_base + 0;
  
  byte SRC_DOC_COMMENT = SRC_DOC_BLOCK_TAG + 1;
  
  byte SRC_DOC_DESCRIPTION = SRC_DOC_COMMENT + 1;
  
  byte SRC_DOC_INLINE_TAG = SRC_DOC_DESCRIPTION + 1;
  
  byte SRC_DOC_REFERENCE = SRC_DOC_INLINE_TAG + 1;
  
  byte SRC_DOC_TAG_NAME = SRC_DOC_REFERENCE + 1;
  
  byte SRC_DOC_TEXT = SRC_DOC_TAG_NAME + 1;
  
  byte SRC_DOC_max = SRC_DOC_TEXT + 1;
  
  /** lexical elements */
  byte SRC_LEX_base = SRC_DOC_max;
  
  byte SRC_LEX_COMMENT = SRC_LEX_base + 0;
  
  byte SRC_LEX_BLANKLINE = SRC_LEX_COMMENT + 1;
  
  /**
   * Though deprecated, this code (97) is still counted: SRC_LEX_max and SRC_max are built from it,
   * and the last SRC_words entry, "sqlj directive", names it.
   */
  @Deprecated
  byte SRC_LEX_SQLJ = SRC_LEX_BLANKLINE + 1;
  
  byte SRC_LEX_max = SRC_LEX_SQLJ + 1;
  
  
  /**
   * Upper bound of every source kind, 98 here. The codes are bytes, so a constant in the chain
   * that climbed past 127 would no longer compile as a byte; 29 more kinds fit before SRC_max
   * itself would exceed 127.
   */
  byte SRC_max = SRC_LEX_max;
  
  /**
   Return the name of the source element.
   
   @param sub is the SRC_ code
   @return the symbol name
   */
  
  static String sourceElementName(byte sub)
  {
    // Any byte below 1, including 0 and negative values, has no entry and reports "invalid"
    // instead of reading before the start of the array.
    if (sub < SRC_base) {
      return "invalid";
    }
    
    // SRC_words starts at SRC_base, so the kind is shifted down by one: SRC_STMT_IF is 58, giving
    // index 57 and the word "if statement".
    int index = sub - SRC_base;
    
    // Guards codes at or beyond SRC_max, 98, which would otherwise throw
    // ArrayIndexOutOfBoundsException; the table holds 97 words, one per code 1 through 97.
    if (index >= SRC_words.length) {
      return "invalid";
    }
    
    return SRC_words[index];
  }
  
  /**
   * One word per source kind in code order from SRC_ANNOTATION; its length must stay SRC_max -
   * SRC_base, 97, for sourceElementName to name every kind.
   */
  String[] SRC_words =
  {
    "annotation",
    "block",
    "class",
    "class body",
    "class initializer",
    "constructor declaration",
    "enum constant declaration",
    "error",
    "field declaration",
    "field variable",
    "file",
    "formal parameter list",
    "formal parameter",
    "import declaration",
    "interfaces clause",
    "label",
    "local variable",
    "local variable_declaration",
    "method declaration",
    "name",
    "package declaration",
    "superclass clause",
    "switch label",
    "throws clause",
    "type argument",
    "type parameter",
    "type reference",
    "catch parameter",
    "type argument list",
    "try resources list",
    "lambda parameter",
    "module",
    "module body",
    "module requires",
    "module exports",
    "module exports to",
    "module uses",
    "module provides",
    "module provides with",
    "module opens",
    "module opens to",
    "version",
    "modifier",
    "record header",
    "record component",
    "permits clause",
    "assert statement",
    "block statement",
    "break statement",
    "catch clause",
    "continue statement",
    "do statement",
    "else clause",
    "empty statement",
    "expression statement",
    "finally clause",
    "for statement",
    "if statement",
    "return statement",
    "switch statement",
    "synchronized statement",
    "throw statement",
    "try statement",
    "while statement",
    "yield statement",
    "annotation expression",
    "array access expression",
    "assignment expression",
    "dot expression",
    "infix expression",
    "list expression",
    "literal expression",
    "method call expression",
    "new array expression",
    "new class expression",
    "question expression",
    "simple name expression",
    "type expression",
    "typecast expression",
    "unary expression",
    "wrapper expression",
    "method reference expression",
    "lambda expression",
    "intersection type expression",
    "switch expression",
    "error expression",
    "binding pattern variable",
    "doc block tag",
    "doc comment",
    "doc description",
    "doc inline tag",
    "doc reference",
    "doc tag name",
    "doc text fragment",
    "comment",
    "blank line",
    "sqlj directive"
  };
  
  /**
   Maps each operator code to the source element kind of its expression.
   */
  byte[] opt2srcTable =
  {
    SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT, SRC_EXPR_INFIX, SRC_EXPR_ANNOTATION,
    SRC_EXPR_LIST, SRC_EXPR_ASSIGNMENT, SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT,
    SRC_EXPR_UNARY, SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT, SRC_EXPR_INFIX,
    SRC_EXPR_ASSIGNMENT, SRC_EXPR_UNARY, SRC_EXPR_QUESTION, SRC_EXPR_ARRAY_ACCESS,
    SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT, SRC_EXPR_DOT, SRC_EXPR_INFIX,
    SRC_EXPR_INFIX, SRC_EXPR_INFIX, SRC_EXPR_INFIX, SRC_EXPR_METHOD_CALL,
    SRC_EXPR_INFIX, SRC_EXPR_LIST, SRC_EXPR_LITERAL, SRC_EXPR_INFIX,
    SRC_EXPR_ASSIGNMENT, SRC_EXPR_INFIX, SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT,
    SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT, SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT,
    SRC_EXPR_UNARY, SRC_EXPR_WRAPPER, SRC_EXPR_NEW_ARRAY, SRC_EXPR_NEW_CLASS,
    SRC_EXPR_UNARY, SRC_EXPR_INFIX, SRC_EXPR_INFIX, SRC_EXPR_UNARY,
    SRC_EXPR_UNARY, SRC_EXPR_UNARY, SRC_EXPR_UNARY, SRC_EXPR_UNARY,
    SRC_EXPR_UNARY, SRC_EXPR_UNARY, SRC_EXPR_INFIX, SRC_EXPR_ASSIGNMENT,
    SRC_EXPR_SIMPLE_NAME, SRC_EXPR_TYPE, SRC_EXPR_TYPECAST, SRC_EXPR_INFIX,
    SRC_EXPR_ASSIGNMENT, SRC_EXPR_METHOD_REFERENCE, SRC_EXPR_LAMBDA,
    SRC_EXPR_INTERSECTION_TYPE, SRC_EXPR_SWITCH,
    SRC_EXPR_ERROR
  };
  
  /**
   Element kinds.
   */
  byte ELEM_invalid = 0;
  
  /**
   * As with source kinds, 0 is reserved for ELEM_invalid and real element kinds start at 1.
   */
  byte ELEM_base = ELEM_invalid + 1;
  
  /**
   * ELEM_NOTHING takes the base value itself. ELEM_words lists the words in the same order, so
   * code minus ELEM_base finds a kind's word: ELEM_METHOD is 8, index 7, "method".
   */
  byte ELEM_NOTHING = ELEM_base + 0;
  byte ELEM_ANNOTATION = ELEM_NOTHING + 1;
  byte ELEM_CLASS = ELEM_ANNOTATION + 1;
  byte ELEM_COMPONENT = ELEM_CLASS + 1;
  byte ELEM_FIELD = ELEM_COMPONENT + 1;
  byte ELEM_FILE = ELEM_FIELD + 1;
  byte ELEM_LOCAL_VARIABLE = ELEM_FILE + 1;
  byte ELEM_METHOD = ELEM_LOCAL_VARIABLE + 1;
  byte ELEM_PACKAGE = ELEM_METHOD + 1;
  byte ELEM_TYPE_VARIABLE = ELEM_PACKAGE + 1;
  byte ELEM_WILDCARD_TYPE = ELEM_TYPE_VARIABLE + 1;
  byte ELEM_INTERSECTION_TYPE = ELEM_WILDCARD_TYPE + 1;
  byte ELEM_MODULE = ELEM_INTERSECTION_TYPE + 1;
  byte ELEM_MODULE_REQUIRES = ELEM_MODULE + 1;
  byte ELEM_MODULE_EXPORTS = ELEM_MODULE_REQUIRES + 1;
  byte ELEM_MODULE_USES = ELEM_MODULE_EXPORTS + 1;
  byte ELEM_MODULE_PROVIDES = ELEM_MODULE_USES + 1;
  byte ELEM_MODULE_OPENS = ELEM_MODULE_PROVIDES + 1;
  
  byte ELEM_EXPRESSION = ELEM_MODULE_OPENS + 1;
  byte ELEM_IMPORT = ELEM_EXPRESSION + 1;
  byte ELEM_SELF_VARIABLE = ELEM_IMPORT + 1;
  byte ELEM_STATEMENT_LABEL = ELEM_SELF_VARIABLE + 1;
  byte ELEM_TMP_VARIABLE = ELEM_STATEMENT_LABEL + 1;
  byte ELEM_RECORD_COMPONENT = ELEM_TMP_VARIABLE + 1;
  
  /**
   * Exclusive end, 25; ELEM_words has 24 entries, one for each code 1 through 24.
   */
  byte ELEM_max = ELEM_RECORD_COMPONENT + 1;
  
  String[] ELEM_words =
  {
    "nothing in particular",
    "annotation",
    "class",
    "annotation component",
    "field",
    "file",
    "local variable",
    "method",
    "package",
    "type variable",
    "wildcard type",
    "intersection type",
    "module",
    "module requires",
    "module exports",
    "module uses",
    "module provides",
    "module opens",
    "compiled expression",
    "compiled import",
    "compiled self variable",
    "compiled statement label",
    "compiled temporary variable",
    "record component"
  };
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_invalid = -1;
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_CLASS = TY_invalid + 1;
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_INTERFACE = TY_CLASS + 1;
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_ENUM = TY_INTERFACE + 1;
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_RECORD = TY_ENUM + 1;
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_ANNOTATE = TY_RECORD + 1;
  
  @Deprecated(since="14.1.2",forRemoval=true)
  byte TY_MODULE = TY_ANNOTATE + 1;
  
  /**
   * Not deprecated like the codes before it; its value, 6, equals the length of TY_words.
   */
  byte TY_max = TY_MODULE + 1;
  
  String[] TY_words =
  {
    "class",
    "interface",
    "enum",
    "record",
    "@interface",
    "module"
  };
  
  /**
   * Access and property flags are single bits in a 16-bit char, so several can be ORed into one
   * value and tested with a mask: ACC_PUBLIC is 0x1, ACC_PRIVATE 0x2, ACC_PROTECTED 0x4,
   * ACC_STATIC 0x8, and each later flag doubles the one before.
   */
  char ACC_none = (char)0;
  char ACC_PUBLIC = (ACC_none + 1);
  char ACC_PRIVATE = (ACC_PUBLIC << 1);
  char ACC_PROTECTED = (ACC_PRIVATE << 1);
  char ACC_STATIC = (ACC_PROTECTED << 1);
  char ACC_FINAL = (ACC_STATIC << 1);
  char ACC_SYNCHRONIZED = (ACC_FINAL << 1);
  /**
   * These aliases reuse the 0x20 bit for flags that apply to different kinds of element, so a set
   * bit has a single meaning only once the element's kind is known.
   */
  char ACC_SUPER = ACC_SYNCHRONIZED;
  char ACC_OPEN = ACC_SYNCHRONIZED;
  char ACC_TRANSITIVE = ACC_SYNCHRONIZED;
  
  /**
   * 0x40; ACC_BRIDGE and ACC_STATIC_PHASE share this bit in the same way.
   */
  char ACC_VOLATILE = (ACC_SYNCHRONIZED << 1);
  char ACC_BRIDGE = ACC_VOLATILE;
  char ACC_STATIC_PHASE = ACC_VOLATILE;
  
  /**
   * 0x80, shared by ACC_VARARGS.
   */
  char ACC_TRANSIENT = (ACC_VOLATILE << 1);
  char ACC_VARARGS = ACC_TRANSIENT;
  
  char ACC_NATIVE = (ACC_TRANSIENT << 1);
  /**
   * 0x200, shared by ACC_DEFAULT; ACC_ABSTRACT follows at 0x400.
   */
  char ACC_INTERFACE = (ACC_NATIVE << 1);
  char ACC_DEFAULT = ACC_INTERFACE;
  char ACC_ABSTRACT = (ACC_INTERFACE << 1);
  char ACC_STRICTFP = (ACC_ABSTRACT << 1);
  char ACC_SYNTHETIC = (ACC_STRICTFP << 1);
  char ACC_ANNOTATION = (ACC_SYNTHETIC << 1);
  char ACC_ENUM = (ACC_ANNOTATION << 1);
  /**
   * 0x8000 is the highest bit a char holds, so this chain cannot be extended by another shift;
   * ACC_MANDATED shares the bit.
   */
  char ACC_MODULE = (ACC_ENUM << 1);
  char ACC_MANDATED = ACC_MODULE;
  
  /**
   * A separate flag set: ACCX_HIDDEN is 1 shifted by 13, 0x2000, the same bit value as
   * ACC_ANNOTATION, so ACCX and ACC flags cannot be combined in one value without clashing.
   */
  char ACCX_DEPRECATED = 0x1;
  
  char ACCX_HIDDEN = (ACCX_DEPRECATED << 13);
  
  /// for value ///
  byte FOR_EXPRESSION = 0;
  /**
   * Numbered 0 to 2 with no reserved invalid value, so 0 already means FOR_EXPRESSION.
   */
  byte FOR_VARIABLE_D = FOR_EXPRESSION + 1;
  byte FOR_ENHANCED = FOR_VARIABLE_D + 1;
  
  /**
   * BOUND_NONE comes last at 3 rather than being 0, so a zero value means BOUND_NARROW.
   */
  byte BOUND_NARROW = 0;
  byte BOUND_EXTENDS = BOUND_NARROW + 1;
  byte BOUND_SUPER = BOUND_EXTENDS + 1;
  byte BOUND_NONE = BOUND_SUPER + 1;
  
  /**
   Primitive type codes. The tables below are indexed by these codes.
   */
  byte PRIMITIVE_invalid = -1;
  /**
   * Real primitive codes start at 0 so they index the parallel tables below directly, while
   * PRIMITIVE_invalid, -1, marks an illegal pairing in PRIMITIVE_binary.
   */
  byte PRIMITIVE_min = 0;
  
  byte PRIMITIVE_BOOLEAN = PRIMITIVE_min + 0;
  byte PRIMITIVE_BYTE = PRIMITIVE_BOOLEAN + 1;
  byte PRIMITIVE_CHAR = PRIMITIVE_BYTE + 1;
  byte PRIMITIVE_SHORT = PRIMITIVE_CHAR + 1;
  byte PRIMITIVE_INT = PRIMITIVE_SHORT + 1;
  byte PRIMITIVE_LONG = PRIMITIVE_INT + 1;
  byte PRIMITIVE_FLOAT = PRIMITIVE_LONG + 1;
  byte PRIMITIVE_DOUBLE = PRIMITIVE_FLOAT + 1;
  /**
   * null and void get codes like the numeric types so the same tables describe them, e.g. the
   * descriptor "*" for null and no boxed class for void.
   */
  byte PRIMITIVE_NULL = PRIMITIVE_DOUBLE + 1;
  byte PRIMITIVE_VOID = PRIMITIVE_NULL + 1;
  
  /**
   * Ten codes, 0 through 9; PRIMITIVE_tokens, PRIMITIVE_descriptors, PRIMITIVE_autoboxes and
   * PRIMITIVE_unary each hold exactly this many entries in this order, so adding a code means
   * extending all of them and PRIMITIVE_binary. PRIMITIVE_unary maps byte, char and short to int.
   */
  byte PRIMITIVE_max = PRIMITIVE_VOID + 1;
  
  /**
   Ordered by PRIMITIVE_min
   */
  short[] PRIMITIVE_tokens =
  {
    97,  // boolean
    99,  // byte
    102,  // char
    130,  // short
    120,  // int
    122,  // long
    113,  // float
    108,  // double
    15, // null
    141 // void
  };
  
  /**
   Ordered by PRIMITIVE_min
   */
  String[] PRIMITIVE_descriptors =
  {
    "Z", // boolean
    "B", // byte
    "C", // char
    "S", // short
    "I", // int
    "J", // long
    "F", // float
    "D", // double
    "*", // null
    "V" // void
  };

  /**
   Boxed class names, ordered by PRIMITIVE_min; void has none.
   */
  
  String[] PRIMITIVE_autoboxes =
  {
    "java/lang/Boolean",	// boolean
    "java/lang/Byte",	// byte
    "java/lang/Character", 	// char
    "java/lang/Short", 	// short
    "java/lang/Integer", 	// int
    "java/lang/Long", 	// long
    "java/lang/Float", 	// float
    "java/lang/Double", 	// double
    "java/lang/Object",	// null
    null 	// void
  };
  /**
   Result type of unary numeric promotion, ordered by PRIMITIVE_min.
   */
  
  byte[] PRIMITIVE_unary =
  {
    PRIMITIVE_BOOLEAN,
    PRIMITIVE_INT,
    PRIMITIVE_INT,
    PRIMITIVE_INT,
    PRIMITIVE_INT,
    PRIMITIVE_LONG,
    PRIMITIVE_FLOAT,
    PRIMITIVE_DOUBLE,
    PRIMITIVE_NULL,
    PRIMITIVE_VOID
  };
  /**
   * Result type of binary numeric promotion, read as PRIMITIVE_binary[left][right]: byte (1) with
   * long (5) gives PRIMITIVE_LONG, char with char gives PRIMITIVE_INT, and boolean with int gives
   * PRIMITIVE_invalid. The table mirrors across its diagonal, so operand order does not change the
   * result, and null and void pair only with themselves.
   */
  byte[][] PRIMITIVE_binary =
  {
    { // boolean
      // boolean byte char short int long float double null void
      PRIMITIVE_BOOLEAN, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // byte
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_LONG, PRIMITIVE_FLOAT, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // char
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_LONG, PRIMITIVE_FLOAT, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // short
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_LONG, PRIMITIVE_FLOAT, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // int
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_INT, PRIMITIVE_LONG, PRIMITIVE_FLOAT, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // long
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_LONG, PRIMITIVE_LONG, PRIMITIVE_LONG, PRIMITIVE_LONG, PRIMITIVE_LONG, PRIMITIVE_FLOAT, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // float
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_FLOAT, PRIMITIVE_FLOAT, PRIMITIVE_FLOAT, PRIMITIVE_FLOAT, PRIMITIVE_FLOAT, PRIMITIVE_FLOAT, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // double
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_DOUBLE, PRIMITIVE_DOUBLE, PRIMITIVE_DOUBLE, PRIMITIVE_DOUBLE, PRIMITIVE_DOUBLE, PRIMITIVE_DOUBLE, PRIMITIVE_DOUBLE, PRIMITIVE_invalid, PRIMITIVE_invalid
    },
    { // null
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_NULL, PRIMITIVE_invalid
    },
    { // void
      // boolean byte char short int long float double null void
      PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_invalid, PRIMITIVE_VOID
    }
  };
    
  /**
   Interfaces implemented by every array type.
   */
  String[] ARRAY_implements =
  {
    "java/lang/Cloneable",
    "java/io/Serializable"
  };
  
  /**
   * Simple file name, without extension, that the Java language uses for a package's own
   * annotations and documentation.
   */
  String PACKAGE_INFO = "package-info";
}
