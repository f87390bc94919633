/*
 * Defines the Java formatter's preference model as int indexes into four parallel arrays.
 * PREFERENCES_keys gives each preference a dotted string key, PREFERENCES_explanations gives a
 * one-sentence description, and PREFERENCES_defaults and PREFERENCES_sun each give a complete set
 * of values. The indexes fall into contiguous ranges (indent, blank lines, newlines, spaces,
 * wrapping, imports, miscellaneous), each marked by a _base and an exclusive _max, so one group is
 * walked with base <= i < max. Values are Boolean flags, Integer counts, wrap modes 0 to 2, or the
 * negation of another preference's index, such as -NEWLINE_BLOCK_BRACES. Every array position must
 * stay aligned with the constants, so inserting or removing an entry means shifting every later
 * constant and every table.
 */
package oracle.javatools.parser.java.v2;

/**
 *  Java Formatter Preferences
 *
 * <p>CHANGE ONLY WITH CAUTION
 * 
**/
public interface JavaPreferences
{
  /**
   * Shared Boolean constants used to fill the value tables. They are Boolean.TRUE and
   * Boolean.FALSE themselves, so a table entry can be compared to them by reference as well as
   * with equals.
   */
  static final public Boolean TRUE  = Boolean.TRUE;
  static final public Boolean FALSE = Boolean.FALSE;

  /**
   * Integer constants for the small counts and wrap modes in the tables. The literals are
   * autoboxed through Integer.valueOf, which caches -128 to 127, so ZERO, ONE and TWO are the same
   * objects as any other boxed 0, 1 or 2.
   */
  static final public Integer ZERO = 0;
  static final public Integer ONE  = 1;
  static final public Integer TWO  = 2;

  /**
   * Aliases of FALSE and ZERO that let a table entry be written as ignored. Reading such an entry
   * yields a plain false or 0, which cannot be told apart from FALSE or ZERO by value or by
   * reference.
   */
  static final public Boolean IGNORED_Z = FALSE;
  static final public Integer IGNORED_I = ZERO;

  /**
   * Aliases of FALSE and ZERO for entries written as unknown; as with the IGNORED pair, code
   * reading the tables sees only false or 0. For example, blanklines.before_first_class is
   * UNKNOWN_I in PREFERENCES_sun and so reads as 0, while PREFERENCES_defaults gives it ONE.
   */
  static final public Boolean UNKNOWN_Z = FALSE;
  static final public Integer UNKNOWN_I = ZERO;

  /**
   * Start of the whole index space; the first group, indent, begins at the same 0.
   */
  static final public int PREFERENCES_base             =  0;
  /**
   * Indent group, indexes 0 to 8. INDENT_max is exclusive, so a loop from INDENT_base while i <
   * INDENT_max visits 9 preferences.
   */
  static final public int INDENT_base                  =  0;
  /**
   * Each value below is a position shared by all four tables. Index 0 reads key
   * "indent.num_spaces", whose default is TWO and whose PREFERENCES_sun value is 4. Because -0
   * equals 0, this is the one slot that a negated reference in the value tables cannot point at.
   */
  static final public int   INDENT_NUM_SPACES          =  0;
  /**
   * A Boolean in both tables, FALSE in each. According to its explanation, when it is true
   * INDENT_TAB_SIZE gives the number of spaces each tab stands for.
   */
  static final public int   INDENT_REPLACE_WITH_TABS   =  1;
  /**
   * Tab width in spaces, stored as a plain int 8 in both value tables.
   */
  static final public int   INDENT_TAB_SIZE            =  2;
  /**
   * Booleans from 3 to 7. In PREFERENCES_defaults, class, module and block children and switch
   * cases are indented but control blocks are not. PREFERENCES_sun differs only in leaving switch
   * cases unindented and writing control blocks as IGNORED_Z.
   */
  static final public int   INDENT_CLASS_MEMBERS       =  3;
  static final public int   INDENT_MODULE_MEMBERS      =  4;
  static final public int   INDENT_BLOCK_CHILDREN      =  5;
  static final public int   INDENT_CONTROL_BLOCKS      =  6;
  static final public int   INDENT_SWITCH_CASES        =  7;
  /**
   * Unlike the Boolean slots 1 and 3 to 7, this holds a count, ONE in both tables.
   */
  static final public int   INDENT_TRAILING_COMMENTS   =  8;
  /**
   * Exclusive bound 9 of the indent group. It equals BLANKLINES_base, which keeps the groups
   * contiguous with no gap between them.
   */
  static final public int INDENT_max                   =  9;

  /**
   * Blank-line group, indexes 9 to 30, 22 entries; every value in it, in both tables, is an
   * Integer count of lines.
   */
  static final public int BLANKLINES_base                              =  9;

  /**
   * Count of existing blank lines kept: TWO in PREFERENCES_defaults and ONE in PREFERENCES_sun.
   */
  static final public int   BLANKLINES_PRESERVE_COUNT                  =  9;
  static final public int   BLANKLINES_PACKAGE_AFTER                   = 10;
  static final public int   BLANKLINES_IMPORTS_AFTER                   = 11;
  static final public int   BLANKLINES_BEFORE_FIRST_CLASS              = 12;
  /**
   * The before-first-member and after-last-member counts are ZERO in both tables, for classes and
   * modules alike.
   */
  static final public int   BLANKLINES_BEFORE_FIRST_MEMBER             = 13;
  /**
   * The module entries are interleaved with the class entries rather than forming a block of their
   * own. Inserting anything here moves every later index, including the whole NEWLINE, SPACE,
   * WRAP, IMPORT and MISC groups.
   */
  static final public int   BLANKLINES_BEFORE_FIRST_MODULE_MEMBER      = 14;
  static final public int   BLANKLINES_AFTER_LAST_MEMBER               = 15;
  static final public int   BLANKLINES_AFTER_LAST_MODULE_MEMBER        = 16;
  /**
   * The counts before a doc comment, field, method and member class are ONE in both tables.
   */
  static final public int   BLANKLINES_BEFORE_DOC_COMMENT              = 17;
  static final public int   BLANKLINES_BEFORE_FIELD                    = 18;
  static final public int   BLANKLINES_BEFORE_METHOD                   = 19;
  static final public int   BLANKLINES_BEFORE_MEMBER_CLASS             = 20;
  /**
   * Module directive counts, indexes 21 to 25, ONE in both tables.
   */
  static final public int   BLANKLINES_BEFORE_MODULE_REQUIRES          = 21;
  static final public int   BLANKLINES_BEFORE_MODULE_EXPORTS           = 22;
  static final public int   BLANKLINES_BEFORE_MODULE_USES              = 23;
  static final public int   BLANKLINES_BEFORE_MODULE_PROVIDES          = 24;
  static final public int   BLANKLINES_BEFORE_MODULE_OPENS             = 25;
  /**
   * The five empty-body counts, 26 to 30, are UNKNOWN_I in both value tables, so both read as 0.
   */
  static final public int   BLANKLINES_EMPTY_CLASS                     = 26;
  static final public int   BLANKLINES_EMPTY_MODULE                    = 27;
  static final public int   BLANKLINES_EMPTY_ANONYMOUS                 = 28;
  static final public int   BLANKLINES_EMPTY_METHOD                    = 29;
  static final public int   BLANKLINES_EMPTY_BLOCK                     = 30;
  /**
   * Exclusive bound 31, shared with NEWLINE_base.
   */
  static final public int BLANKLINES_max                               = 31;

  /**
   * Newline group, indexes 31 to 56, 26 entries. The first 13 (31 to 43) hold Booleans in both
   * tables. The 13 brace settings from 44 to 56 hold negated indexes instead, reusing another
   * newline setting.
   */
  static final public int NEWLINE_base                              = 31;
  /**
   * Referenced as -31 by newline.anonymous_class_braces in both tables, so that entry takes this
   * one's value.
   */
  static final public int   NEWLINE_CLASS_BRACES                    = 31;
  static final public int   NEWLINE_MODULE_BRACES                   = 32;
  /**
   * Referenced as -33 by newline.static_initializer_braces in both tables.
   */
  static final public int   NEWLINE_METHOD_BRACES                   = 33;
  /**
   * The most referenced slot. In both tables the switch, for, if, else, synchronized, try, catch,
   * do, while and finally brace entries (44 to 53) all hold -34, the negation of this index.
   */
  static final public int   NEWLINE_BLOCK_BRACES                    = 34;
  /**
   * Array initializer braces: TRUE in PREFERENCES_defaults, and UNKNOWN_Z, that is false, in
   * PREFERENCES_sun.
   */
  static final public int   NEWLINE_ARRAY_BRACES                    = 35;
  /**
   * Referenced as -36 by newline.case_braces in both tables.
   */
  static final public int   NEWLINE_AFTER_SWITCH_CASE               = 36;
  /**
   * Newline before extends, implements, throws, else, while, catch and finally: TRUE throughout
   * PREFERENCES_defaults and FALSE throughout PREFERENCES_sun.
   */
  static final public int   NEWLINE_EXTENDS                         = 37;
  static final public int   NEWLINE_IMPLEMENTS                      = 38;
  static final public int   NEWLINE_THROWS                          = 39;
  static final public int   NEWLINE_ELSE                            = 40;
  static final public int   NEWLINE_WHILE                           = 41;
  static final public int   NEWLINE_CATCH                           = 42;
  static final public int   NEWLINE_FINALLY                         = 43;
  /**
   * From here to NEWLINE_STATIC_INITIALIZER_BRACES, every table value is written as a negated
   * constant name, such as -NEWLINE_BLOCK_BRACES. Renumbering a target constant therefore updates
   * the references to it as well.
   */
  static final public int   NEWLINE_SWITCH_BRACES                   = 44;
  static final public int   NEWLINE_FOR_BRACES                      = 45;
  static final public int   NEWLINE_IF_BRACES                       = 46;
  static final public int   NEWLINE_ELSE_BRACES                     = 47;
  static final public int   NEWLINE_SYNCHRONIZED_BRACES             = 48;
  static final public int   NEWLINE_TRY_BRACES                      = 49;
  static final public int   NEWLINE_CATCH_BRACES                    = 50;
  static final public int   NEWLINE_DO_BRACES                       = 51;
  static final public int   NEWLINE_WHILE_BRACES                    = 52;
  static final public int   NEWLINE_FINALLY_BRACES                  = 53;
  static final public int   NEWLINE_ANONYMOUS_CLASS_BRACES          = 54;
  static final public int   NEWLINE_CASE_BRACES                     = 55;
  static final public int   NEWLINE_STATIC_INITIALIZER_BRACES       = 56;
  /**
   * Exclusive bound 57, equal to SPACE_base.
   */
  static final public int NEWLINE_max                               = 57;

  /**
   * Space group, indexes 57 to 74, 18 entries, each a Boolean in both tables.
   */
  static final public int SPACE_base                      = 57;
  static final public int   SPACE_COMMA_BEFORE          = 57;
  static final public int   SPACE_COMMA_AFTER           = 58;
  static final public int   SPACE_SEMICOLON_BEFORE      = 59;
  static final public int   SPACE_SEMICOLON_AFTER       = 60;
  /**
   * The tables differ here: PREFERENCES_sun sets space before the question mark and before the
   * colon to TRUE, while PREFERENCES_defaults sets both to FALSE.
   */
  static final public int   SPACE_QUESTION_BEFORE       = 61;
  static final public int   SPACE_QUESTION_AFTER        = 62;
  static final public int   SPACE_COLON_BEFORE          = 63;
  static final public int   SPACE_COLON_AFTER           = 64;
  /**
   * TRUE in PREFERENCES_defaults and FALSE in PREFERENCES_sun.
   */
  static final public int   SPACE_TYPECAST_AFTER        = 65;
  static final public int   SPACE_ARGUMENTS_BEFORE      = 66;
  static final public int   SPACE_PARAMETERS_BEFORE     = 67;
  static final public int   SPACE_KEYWORD_AFTER         = 68;
  /**
   * Assignment and binary operator spacing, TRUE in both tables.
   */
  static final public int   SPACE_ASSIGN_AROUND         = 69;
  static final public int   SPACE_BINARYOP_AROUND       = 70;
  static final public int   SPACE_PARENS_WITHIN         = 71;
  static final public int   SPACE_BRACKETS_WITHIN       = 72;
  /**
   * Its key is "space.brace_before", not a form of the constant name, so keys cannot be derived
   * from constant names.
   */
  static final public int   SPACE_OPENBRACE_BEFORE      = 73;
  static final public int   SPACE_LAMBDA_OPERATOR_AROUND = 74;
/**
 * Exclusive bound 75, equal to WRAP_base.
 */
public static final int SPACE_max                     = 75;

// wrap prefs are special:
  // Dialog index, 3 values for radiobutton (never, if long then, always ).
  static final public int TRI_NEVER_WRAP                           =  0;
  /**
   * The TRI_ values follow the same scale as the wrap explanations: 0 never, 1 if long, 2 always.
   */
  static final public int TRI_WRAP_IF_LONG                         =  1;
  static final public int TRI_ALWAYS_WRAP                          =  2;

  /**
   * Boxed forms of the TRI_ values and the same cached objects as ZERO, ONE and TWO. A wrap entry
   * read from a table therefore unboxes directly to its TRI_ number.
   */
  static final public Integer INTEGER_NEVER_WRAP                   = ZERO;
  static final public Integer INTEGER_WRAP_IF_LONG                 = ONE;
  static final public Integer INTEGER_ALWAYS_WRAP                  = TWO;

/**
 * Wrap group, indexes 75 to 102, 28 entries. It mixes four kinds of value: the line width as a
 * plain int; the Boolean switches align, before_operators, before_ternary_operators,
 * string_eol_concatenations and dot_chain_before_dot; wrap modes 0 to 2; and negated indexes.
 */
public static final int WRAP_base                              = 75;
  /**
   * Column limit: 76 in PREFERENCES_defaults and 80 in PREFERENCES_sun.
   */
  static final public int   WRAP_LINE_WIDTH                    = 75;
  /**
   * A Boolean, TRUE in both tables.
   */
  static final public int   WRAP_ALIGN                         = 76;
  static final public int   WRAP_MODIFIERS                     = 77;
  static final public int   WRAP_EXTENDS                       = 78;
  static final public int   WRAP_THROWS                        = 79;
  static final public int   WRAP_PARAMETER_LIST                = 80;
  static final public int   WRAP_DOT_CHAIN                     = 81;
  static final public int   WRAP_FOR_STATEMENT                 = 82;
  static final public int   WRAP_BINARY_OPERATOR               = 83;
  static final public int   WRAP_QUES_OPERATOR                 = 84;
  static final public int   WRAP_ARRAY_CONSTANT                = 85;
  static final public int   WRAP_INVOKE_ARGUMENTS              = 86;
  /**
   * Holds -83 in both tables, the negation of WRAP_BINARY_OPERATOR, so it follows the binary
   * operator setting.
   */
  static final public int   WRAP_ANONYMOUS_CLASS_ASSIGNMENTS   = 87;

  /**
   * The deprecated slots 88, 89, 90 and 92 still keep their keys, explanations and table values
   * (INTEGER_ALWAYS_WRAP in both tables). Removing one would shift every later index and misalign
   * all four arrays.
   */
  @Deprecated
  static final public int   WRAP_CLASS_ANNOTATIONS             = 88;
  @Deprecated
  static final public int   WRAP_METHOD_ANNOTATIONS            = 89;
  @Deprecated
  static final public int   WRAP_FIELD_ANNOTATIONS             = 90;
  
  /**
   * Not deprecated, unlike its neighbours, and set to INTEGER_WRAP_IF_LONG rather than ALWAYS in
   * both tables.
   */
  static final public int   WRAP_PARAMETER_ANNOTATIONS         = 91;

  @Deprecated
  static final public int   WRAP_LOCAL_VARIABLE_ANNOTATIONS    = 92;
  /**
   * The general and marker annotation settings are INTEGER_ALWAYS_WRAP in both tables, while type
   * annotations are INTEGER_WRAP_IF_LONG.
   */
  static final public int   WRAP_ANNOTATIONS                   = 93;
  static final public int   WRAP_MARKER_ANNOTATIONS            = 94;
  static final public int   WRAP_TYPE_ANNOTATIONS              = 95;

  /**
   * A Boolean rather than a wrap mode, like the next slot; both are FALSE in both tables.
   */
  static final public int   WRAP_BEFORE_OPERATORS              = 96;
  static final public int   WRAP_BEFORE_TERNARY_OPERATORS      = 97;
  /**
   * INTEGER_WRAP_IF_LONG in PREFERENCES_defaults. In PREFERENCES_sun it is -78, so there it
   * follows WRAP_EXTENDS.
   */
  static final public int   WRAP_IMPLEMENTS                    = 98;
  /**
   * The key is "wrap.assert.operators", with dots rather than the underscore form used elsewhere
   * in the group, so lookups by key must use it exactly.
   */
  static final public int   WRAP_ASSERT_OPERATORS              = 99;
  /**
   * Booleans: string concatenation wrapping is FALSE and wrapping dot chains before the dot is
   * TRUE, in both tables.
   */
  static final public int   WRAP_STRING_EOL_CONCATENATIONS     = 100;
  static final public int   WRAP_DOT_CHAIN_BEFORE_DOT          = 101;
  /**
   * Like WRAP_IMPLEMENTS, this is -78, pointing at WRAP_EXTENDS, in PREFERENCES_sun, and
   * INTEGER_WRAP_IF_LONG in PREFERENCES_defaults.
   */
  static final public int   WRAP_PERMITS                       = 102;
  /**
   * Exclusive bound 103, equal to IMPORT_base.
   */
  static final public int WRAP_max                             = 103;

/**
 * Import group, indexes 103 to 107, five entries.
 */
public static final int IMPORT_base                    = 103;
  /**
   * A Boolean, TRUE in both tables.
   */
  static final public int   IMPORT_GROUP_IMPORTS       = 103;
  /**
   * Package-name depth used when grouping imports, TWO in both tables.
   */
  static final public int   IMPORT_GROUP_PACKAGE_DEPTH = 104;
  static final public int   IMPORT_INNER_CLASS_NAME    = 105;
  /**
   * Both narrow thresholds are -1 in PREFERENCES_defaults, and the explanation lists -1 as an
   * allowed value. PREFERENCES_sun sets them to UNKNOWN_I, that is 0.
   */
  static final public int   IMPORT_NARROW_THRESHOLD    = 106;
  /**
   * Its key is "import.narrow_member_threshold", singular, which does not match the constant name.
   */
  static final public int   IMPORT_NARROW_MEMBERS_THRESHOLD = 107;
  static final public int IMPORT_max                   = 108;

/**
 * Miscellaneous group, indexes 108 to 115, eight entries outside the groups above.
 */
public static final int MISC_base                  = 108;
  /**
   * TRUE in PREFERENCES_defaults, and IGNORED_Z, that is false, in PREFERENCES_sun.
   */
  static final public int   CLONE_QUALIFIES_TYPES  = 108;
  /**
   * Both value tables hold null here, the only null entry in either table. The byte ordering in
   * MemberOrder.MEMBER_default is defined separately.
   */
  static final public int   MEMBER_ORDER           = 109;
  /**
   * FALSE in both tables.
   */
  static final public int   CUDDLE_EMPTY_BRACES    = 110;
  /**
   * Alignment switches 111 to 114. Only align.variable_names is FALSE, in both tables, and the key
   * for 114 is "align.lambda.bodies", written with a dot.
   */
  static final public int   ALIGN_ANONYMOUS_CLASS  = 111;
  static final public int   ALIGN_VARIABLE_NAMES   = 112;
  static final public int   ALIGN_ARRAY_INITIALIZERS = 113;
  static final public int   ALIGN_LAMBDA_BODIES    = 114;
  /**
   * Sits after the align settings although its key starts with cuddle, like CUDDLE_EMPTY_BRACES;
   * the index order follows the arrays, not the key names.
   */
  static final public int   CUDDLE_MODULE_MEMBERS  = 115;
public static final int MISC_max                   = 116;

/**
 * Total slot count, 116, which is the length each of the four tables must have. A shorter table
 * makes a lookup at the last index throw ArrayIndexOutOfBoundsException.
 */
public static final int PREFERENCES_max = 116;

  
  /**
   * Equal to PREFERENCES_max, so it lies one past the last slot. None of the four tables has an
   * entry at index 116, and indexing any of them with it throws ArrayIndexOutOfBoundsException.
   */
  public static final int SPACE_BRACES_AROUND = PREFERENCES_max;

  /**
   * Dotted string keys in index order; for example, PREFERENCES_keys[NEWLINE_ELSE] is
   * "newline.else", at 40. The prefix mostly names the group, but the misc group uses several
   * prefixes such as "clone." and "member.". The trailing comma after the last key adds no
   * element.
   */
  static public final String PREFERENCES_keys[] = {
    "indent.num_spaces",
    "indent.replace_with_tabs",
    "indent.tab_size",
    "indent.class_members",
    "indent.module_members",
    "indent.block_children",
    "indent.control_blocks",
    "indent.switch_case",
    "indent.trailing_comments",

    "blanklines.preserve_count",
    "blanklines.package_after", 
    "blanklines.imports_after",
    "blanklines.before_first_class",
    "blanklines.before_first_member",
    "blanklines.before_first_module_member",
    "blanklines.after_last_member",
    "blanklines.after_last_module_member",
    "blanklines.before_doc_comment",
    "blanklines.before_field",
    "blanklines.before_method",
    "blanklines.before_member_class",
    "blanklines.before_module_requires",
    "blanklines.before_module_exports",
    "blanklines.before_module_uses",
    "blanklines.before_module_provides",
    "blanklines.before_module_opens",
    "blanklines.empty_class", 
    "blanklines.empty_module",
    "blanklines.empty_anonymous",
    "blanklines.empty_method",
    "blanklines.empty_block",
    
    "newline.class_braces",
    "newline.module_braces",
    "newline.method_braces",
    "newline.block_braces", 
    "newline.array_braces",
    "newline.after_switch_case",
    "newline.extends",
    "newline.implements",
    "newline.throws",
    "newline.else",
    "newline.while",
    "newline.catch",
    "newline.finally",
    "newline.switch_braces",
    "newline.for_braces",
    "newline.if_braces",
    "newline.else_braces",
    "newline.synchronized_braces",
    "newline.try_braces",
    "newline.catch_braces",
    "newline.do_braces",
    "newline.while_braces",
    "newline.finally_braces",
    "newline.anonymous_class_braces",
    "newline.case_braces",
    "newline.static_initializer_braces",

    "space.comma_before",
    "space.comma_after",
    "space.semicolon_before",
    "space.semicolon_after",
    "space.question_before",
    "space.question_after",
    "space.colon_before",
    "space.colon_after",
    "space.typecast_after",
    "space.arguments_before",
    "space.parameters_before",
    "space.keyword_after",
    "space.assign_around",
    "space.binaryop_around",
    "space.parens_within",
    "space.brackets_within",
    "space.brace_before",
    "space.lambda_operator_around",

    "wrap.line_width",
    "wrap.align",
    "wrap.modifiers",
    "wrap.extends",
    "wrap.throws",
    "wrap.parameter_list", 
    "wrap.dot_chain",
    "wrap.for_statement",
    "wrap.binary_operator",
    "wrap.ques_operator",
    "wrap.array_constant",
    "wrap.invoke_arguments",
    "wrap.anonymous_class_assignments",
    "wrap.class_annotations",
    "wrap.method_annotations",
    "wrap.field_annotations",
    "wrap.parameter_annotations",
    "wrap.local_variable_annotations",
    "wrap.annotations",
    "wrap.marker_annotations",
    "wrap.type_annotations",
    "wrap.before_operators",
    "wrap.before_ternary_operators",
    "wrap.implements",
    "wrap.assert.operators",
    "wrap.string.eol.concatenations",
    "wrap.dot_chain_before_dot",
    "wrap.permits",

    "import.group_imports",
    "import.group_package_depth",
    "import.inner_class_name",
    "import.narrow_threshold",
    "import.narrow_member_threshold",
            
    "clone.qualifies_types",

    "member.order",

    "cuddle.empty_braces",

    "align.anonymous_class",
    "align.variable_names",
    "align.array_initializers",
    "align.lambda.bodies",

    "cuddle.module_members",
  };
  
  /**
   * One English sentence per index, in the same order and length as PREFERENCES_keys. The wrap
   * entries describe the 0/1/2 scale used by the TRI_ constants, and the import thresholds list -1
   * as allowed.
   */
  static public final String PREFERENCES_explanations[] = {
    "Number of spaces in each indent.",
    "True means leading spaces are replaced with tabs.",
    "Number of spaces in each tab when spaces are replaced with tabs.",
    "True means class members are indented.",
    "True means module members are indented.",
    "True means statements inside blocks are indented.",
    "True means blocks not covered by other specific options are indented.",
    "True means switch cases are indented.",
    "Number of spaces for trailing comment indents.",

    "Number of blank lines to preserve if already present.",
    "Number of blank lines to add after the package declaration.",
    "Number of blank lines to add after the imports section.",
    "Number of blank lines to insert before the first class declaration.",
    "Number of blank lines to insert before the first class member.",
    "Number of blank lines to insert before the first module member.",
    "Number of blank lines to add after the last class member.",
    "Number of blank lines to add after the last module member.",
    "Number of blank lines to insert before a Javadoc comment of a class member.",
    "Number of blank lines to insert before a class field.",
    "Number of blank lines to insert before a class method.",
    "Number of blank lines to insert before a class member class.",
    "Number of blank lines to insert before a module requires",
    "Number of blank lines to insert before a module exports",
    "Number of blank lines to insert before a module uses",
    "Number of blank lines to insert before a module provides",
    "Number of blank lines to insert before a module opens",
    "Number of blank lines to insert in an empty class body.",
    "Number of blank lines to insert in an empty module body.",
    "Number of blank lines to insert in an empty anonymous class body.",
    "Number of blank lines to insert in an empty method body.",
    "Number of blank lines to insert in an empty block.",

    "True means put the open brace of a class on a new line.",
    "True means put the open brace of a module on a new line.",
    "True means put the open brace of a method on a new line.",
    "True means put the open brace of a block on a new line.",
    "True means put the open brace of an array initializer on a new line.",
    "True means put the open brace of a case on a new line.",
    "True means put extends on a new line.",
    "True means put implements on a new line.",
    "True means put throws on a new line.",
    "True means put else on a new line.",
    "True means put while on a new line.",
    "True means put catch on a new line.",
    "True means put finally on a new line.",
    "True means put the open brace of a switch on a new line.",
    "True means put the open brace of a for on a new line.",
    "True means put the open brace of an if on a new line.",
    "True means put the open brace of an else on a new line.",
    "True means put the open brace of a synchronized on a new line.",
    "True means put the open brace of a try on a new line.",
    "True means put the open brace of a catch on a new line.",
    "True means put the open brace of a do on a new line.",
    "True means put the open brace of a while on a new line.",
    "True means put the open brace of a finally on a new line.",
    "True means put the open brace of an anonymous class on a new line.",
    "True means put the open brace of a case on a new line.",
    "True means put the open brace of a static initializer on a new line.",

    "True means insert a space before a comma.",
    "True means add a space after a comma.",
    "True means insert a space before a semicolon.",
    "True means add a space after a semicolon.",
    "True means insert a space before a question mark.",
    "True means add a space after a question mark.",
    "True means insert a space before a colon.",
    "True means add a space after a colon.",
    "True means add a space after a type cast.",
    "True means insert a space before an argument.",
    "True means insert a space before a parameter",
    "True means add a space after a keyword.",
    "True means add spaces around assignment operators.",
    "True means add spaces around binary operators.",
    "True means add a space after an open and before a close parenthesis.",
    "True means add a space after an open and before a close bracket.",
    "True means insert a space before an open brace.",
    "True means put spaces around the '->' lambda operator.",

    "Maximum line width before wrapping is applied.",
    "True means wrapped lines are aligned with the first element.",
    "Wrap setting for modifiers (0=never, 1=if long, 2=always).",
    "Wrap setting for extend types (0=never, 1=if long, 2=always).",
    "Wrap setting for throws (0=never, 1=if long, 2=always).",
    "Wrap setting for parameters (0=never, 1=if long, 2=always).",
    "Wrap setting for dot chains (0=never, 1=if long, 2=always).",
    "Wrap setting for for statements (0=never, 1=if long, 2=always).",
    "Wrap setting for binary operators (0=never, 1=if long, 2=always).",
    "Wrap setting for ternary operators (0=never, 1=if long, 2=always).",
    "Wrap setting for array constants (0=never, 1=if long, 2=always).",
    "Wrap setting for arguments (0=never, 1=if long, 2=always).",
    "Wrap setting for assignments of anonymous class (0=never, 1=if long, 2=always).",
    "Wrap setting for class annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for method annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for field annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for parameter annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for local variable annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for marker annotations (0=never, 1=if long, 2=always).",
    "Wrap setting for type annotations (0=never, 1=if long, 2=always).",
    "True means wrapping occurs before operators.",
    "True means wrapping occurs before ternary operators",
    "Wrap setting for implement types (0=never, 1=if long, 2=always).",
    "Wrap setting for assert operators (0=never, 1=if long, 2=always).",
    "True means wrap after each String ending in EOL in concatenations.",
    "True means dot chains are wrapped before printing dots.",
    "Wrap setting for permitted subtypes (0=never, 1=if long, 2=always).",

    "True means group imports by package names.",
    "Number of packages to consider when grouping imports.",
    "True means inner classes are imported by their fully qualified name.",
    "Narrow import threshold (-1, 0, 1, 2, 3, ...).",
    "Narrow member import threshold (-1, 0, 1, 2, 3, ...).",
            
    "True means cloned types are fully qualified.",

    "Determines the order of new members inserted.",
    "True means cuddle empty braces (put them next to each other).",
    "True means align anonymous classes with the previous line.",
    "True means align variable names and initializers in grouped declarations.",
    "True means align array initializers with the previous line.",
    "True means align lambda bodies with the previous indent.",
    "True means no blank lines occur between module members of the same type"

  };
  
  // Negative entries hold the negated index of another preference.
  static public final Object PREFERENCES_defaults[] = {
    /* indent.num_spaces ............... */ TWO, 
    /* indent.replace_with_tabs ........ */ FALSE, 
    /* indent.tab_size ................. */ 8,
    /* indent.class_members ............ */ TRUE,
    /* indent.module_members ........... */ TRUE,
    /* indent.block_children ........... */ TRUE,
    /* indent.control_blocks ........... */ FALSE,
    /* indent.switch_case .............. */ TRUE, 
    /* indent.trailing_comments ........ */ ONE,

    /* blanklines.preserve_count ....... */ TWO,
    /* blanklines.package_after ........ */ ONE, 
    /* blanklines.imports_after ........ */ ONE,
    /* blanklines.before_first_class ... */ ONE,
    /* blanklines.before_first_member .. */ ZERO,
    /* blanklines.before_first_module_member .. */ ZERO,
    /* blanklines.after_last_member .... */ ZERO,
    /* blanklines.after_last_module_member */ ZERO,
    /* blanklines.before_doc_comment ... */ ONE,
    /* blanklines.before_field ......... */ ONE, 
    /* blanklines.before_method ........ */ ONE,
    /* blanklines.before_member_class .. */ ONE,
    /* blanklines.before_module_requires ..... */ ONE,
    /* blanklines.before_module_exports ..... */ ONE,
    /* blanklines.before_module_uses ..... */ ONE,
    /* blanklines.before_module_provides .... */ ONE,
    /* blanklines.before_module_opens ..... */ ONE,
    /* blanklines.empty_class .......... */ UNKNOWN_I, 
    /* blanklines.empty_module ......... */ UNKNOWN_I, 
    /* blanklines.empty_anonymous ...... */ UNKNOWN_I,
    /* blanklines.empty_method ......... */ UNKNOWN_I, 
    /* blanklines.empty_block .......... */ UNKNOWN_I,

    /* newline.class_braces ............ */ TRUE,  
    /* newline.module_braces ........... */ TRUE,
    /* newline.method_braces ........... */ TRUE, 
    /* newline.block_braces ............ */ TRUE, 
    /* newline.array_braces ............ */ TRUE,
    /* newline.after_switch_case ....... */ TRUE,
    /* newline.extends ................. */ TRUE,
    /* newline.implements .............. */ TRUE,
    /* newline.throws .................. */ TRUE, 
    /* newline.else .................... */ TRUE, 
    /* newline.while ................... */ TRUE,
    /* newline.catch ................... */ TRUE,
    /* newline.finally ................. */ TRUE,
    /* newline.switch_braces ........... */ -NEWLINE_BLOCK_BRACES,
    /* newline.for_braces .............. */ -NEWLINE_BLOCK_BRACES,
    /* newline.if_braces ............... */ -NEWLINE_BLOCK_BRACES,
    /* newline.else_braces ............. */ -NEWLINE_BLOCK_BRACES,
    /* newline.synchronized_braces ..... */ -NEWLINE_BLOCK_BRACES,
    /* newline.try_braces .............. */ -NEWLINE_BLOCK_BRACES,
    /* newline.catch_braces ............ */ -NEWLINE_BLOCK_BRACES,
    /* newline.do_braces ............... */ -NEWLINE_BLOCK_BRACES,
    /* newline.while_braces ............ */ -NEWLINE_BLOCK_BRACES,
    /* newline.finally_braces .......... */ -NEWLINE_BLOCK_BRACES,
    /* newline.anonymous_class_braces .. */ -NEWLINE_CLASS_BRACES,
    /* newline.case_braces ............. */ -NEWLINE_AFTER_SWITCH_CASE,
    /* newline.static_initializer_braces */ -NEWLINE_METHOD_BRACES,

    /* space.comma_before .............. */ FALSE,
    /* space.comma_after ............... */ TRUE,
    /* space.semicolon_before .......... */ FALSE,
    /* space.semicolon_after ........... */ TRUE,
    /* space.question_before ........... */ FALSE,
    /* space.question_after ............ */ TRUE,
    /* space.colon_before .............. */ FALSE,
    /* space.colon_after ............... */ TRUE,
    /* space.typecast_after ............ */ TRUE,
    /* space.arguments_before .......... */ FALSE,
    /* space.parameters_before ......... */ FALSE,
    /* space.keyword_after ............. */ TRUE,
    /* space.assign_around ............. */ TRUE,
    /* space.binaryop_around ........... */ TRUE,
    /* space.parens_within ............. */ FALSE,
    /* space.brackets_within ........... */ FALSE,
    /* space.brace_before .............. */ TRUE,
    /* space.lambda_operator_around .... */ TRUE,

    /* wrap.line_width ................. */ 76,
    /* wrap.align ...................... */ TRUE, 
    /* wrap.modifiers .................. */ INTEGER_WRAP_IF_LONG,
    /* wrap.extends .................... */ INTEGER_WRAP_IF_LONG,
    /* wrap.throws ..................... */ INTEGER_WRAP_IF_LONG,
    /* wrap.parameter_list ............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.dot_chain .................. */ INTEGER_WRAP_IF_LONG,
    /* wrap.for_statement .............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.binary_operator ............ */ INTEGER_WRAP_IF_LONG,
    /* wrap.ques_operator .............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.array_constant ............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.invoke_arguments ........... */ INTEGER_WRAP_IF_LONG,
    /* wrap.anonymous_class_assignments .. */ -WRAP_BINARY_OPERATOR,
    /* wrap.class_annotations .......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.method_annotations ......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.field_annotations .......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.parameter_annotations ...... */ INTEGER_WRAP_IF_LONG,
    /* wrap.local_variable_annotations . */ INTEGER_ALWAYS_WRAP,
    /* wrap.annotations ................ */ INTEGER_ALWAYS_WRAP,
    /* wrap.marker_annotations ......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.type_annotations ........... */ INTEGER_WRAP_IF_LONG,
    /* wrap.before_operators ........... */ FALSE,
    /* wrap.before_ternary_operators .. */ FALSE,
    /* wrap.implements ................. */ INTEGER_WRAP_IF_LONG,
    /* wrap.assert.operators ........... */ INTEGER_WRAP_IF_LONG,
    /* wrap.string.eol.concatenations .. */ FALSE, 
    /* wrap.dot_chain_before_dot ....... */ TRUE,
    /* wrap.permits .................... */ INTEGER_WRAP_IF_LONG,

    /* import.group_imports ............ */ TRUE,
    /* import.group_package_depth ...... */ TWO,
    /* import.inner_class_name ......... */ FALSE,
    /* import.narrow_threshold ......... */ -1,
    /* import.narrow_member_threshold .. */ -1,

    /* clone.qualifies_types ........... */ TRUE, 

    /* member.order .................... */ null, 
    /* cuddle.empty_braces ............. */ FALSE,

    /* align.anonymous_class ........... */ TRUE,
    /* align.variable_names ............ */ FALSE,
    /* align.array_initializers ........ */ TRUE,
    /* align.lambda.bodies ............. */ TRUE,
    /* cuddle.module_members ........... */ TRUE
  };
  

  /**
   * A second complete value table, with the same order and the same negated-index convention as
   * PREFERENCES_defaults. Compared with it, this table uses a 4-space indent, leaves switch cases
   * unindented, and keeps opening braces and else, while, catch and finally on the same line. It
   * also sets width 80, a space before ? and :, no space after a cast, and wrap.implements and
   * wrap.permits at -WRAP_EXTENDS. Resolving that reference: -78 negates to 78, wrap.extends,
   * whose value here is INTEGER_WRAP_IF_LONG, that is 1.
   */
  static public final Object PREFERENCES_sun[] = {
    /* indent.num_spaces ............... */ 4, 
    /* indent.replace_with_tabs ........ */ FALSE,
    /* indent.tab_size ................. */ 8,
    /* indent.class_members ............ */ TRUE,
    /* indent.module_members ........... */ TRUE, 
    /* indent.block_children ........... */ TRUE,
    /* indent.control_blocks ........... */ IGNORED_Z,
    /* indent.switch_case .............. */ FALSE, 
    /* indent.trailing_comments ........ */ ONE,

    /* blanklines.preserve_count ....... */ ONE,
    /* blanklines.package_after ........ */ ONE,
    /* blanklines.imports_after ........ */ ONE, 
    /* blanklines.before_first_class ... */ UNKNOWN_I, 
    /* blanklines.before_first_member .. */ ZERO,
    /* blanklines.before_first_module_member .. */ ZERO,
    /* blanklines.after_last_member .... */ ZERO,
    /* blanklines.after_last_module_member */ ZERO,
    /* blanklines.before_doc_comment ... */ ONE,
    /* blanklines.before_field ......... */ ONE,
    /* blanklines.before_method ........ */ ONE,
    /* blanklines.before_member_class .. */ ONE,
    /* blanklines.before_module_requires ..... */ ONE,
    /* blanklines.before_module_exports ..... */ ONE,
    /* blanklines.before_module_uses ..... */ ONE,
    /* blanklines.before_module_provides .... */ ONE,
    /* blanklines.before_module_opens ..... */ ONE,
    /* blanklines.empty_class .......... */ UNKNOWN_I, 
    /* blanklines.empty_module ......... */ UNKNOWN_I, 
    /* blanklines.empty_anonymous ...... */ UNKNOWN_I,
    /* blanklines.empty_method ......... */ UNKNOWN_I, 
    /* blanklines.empty_block .......... */ UNKNOWN_I,

    /* newline.class_braces ............ */ FALSE, 
    /* newline.module_braces ........... */ FALSE,
    /* newline.method_braces ........... */ FALSE, 
    /* newline.block_braces ............ */ FALSE,
    /* newline.array_braces ............ */ UNKNOWN_Z,
    /* newline.after_switch_case ....... */ TRUE,
    /* newline.extends ................. */ FALSE,
    /* newline.implements .............. */ FALSE,
    /* newline.throws .................. */ FALSE,
    /* newline.else .................... */ FALSE,
    /* newline.while ................... */ FALSE,
    /* newline.catch ................... */ FALSE,
    /* newline.finally ................. */ FALSE,
    /* newline.switch_braces ........... */ -NEWLINE_BLOCK_BRACES,
    /* newline.for_braces .............. */ -NEWLINE_BLOCK_BRACES,
    /* newline.if_braces ............... */ -NEWLINE_BLOCK_BRACES,
    /* newline.else_braces ............. */ -NEWLINE_BLOCK_BRACES,
    /* newline.synchronized_braces ..... */ -NEWLINE_BLOCK_BRACES,
    /* newline.try_braces .............. */ -NEWLINE_BLOCK_BRACES,
    /* newline.catch_braces ............ */ -NEWLINE_BLOCK_BRACES,
    /* newline.do_braces ............... */ -NEWLINE_BLOCK_BRACES,
    /* newline.while_braces ............ */ -NEWLINE_BLOCK_BRACES,
    /* newline.finally_braces .......... */ -NEWLINE_BLOCK_BRACES,
    /* newline.anonymous_class_braces .. */ -NEWLINE_CLASS_BRACES,
    /* newline.case_braces ............. */ -NEWLINE_AFTER_SWITCH_CASE,
    /* newline.static_initializer_braces */ -NEWLINE_METHOD_BRACES,

    /* space.comma_before .............. */ FALSE,
    /* space.comma_after ............... */ TRUE,
    /* space.semicolon_before .......... */ FALSE,
    /* space.semicolon_after ........... */ TRUE,
    /* space.question_before ........... */ TRUE,
    /* space.question_after ............ */ TRUE,
    /* space.colon_before .............. */ TRUE,
    /* space.colon_after ............... */ TRUE,
    /* space.typecast_after ............ */ FALSE,
    /* space.arguments_before .......... */ FALSE,
    /* space.parameters_before ......... */ FALSE,
    /* space.keyword_after ............. */ TRUE,
    /* space.assign_around ............. */ TRUE,
    /* space.binaryop_around ........... */ TRUE,
    /* space.parens_within ............. */ FALSE,
    /* space.brackets_within ........... */ FALSE,
    /* space.brace_before .............. */ TRUE,
    /* space.lambda_operator_around .... */ TRUE,

    /* wrap.line_width ................. */ 80,
    /* wrap.align ...................... */ TRUE,
    /* wrap.modifiers .................. */ INTEGER_WRAP_IF_LONG,
    /* wrap.extends .................... */ INTEGER_WRAP_IF_LONG, 
    /* wrap.throws ..................... */ INTEGER_WRAP_IF_LONG,
    /* wrap.parameter_list ............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.dot_chain .................. */ INTEGER_WRAP_IF_LONG,
    /* wrap.for_statement .............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.binary_operator ............ */ INTEGER_WRAP_IF_LONG,
    /* wrap.ques_operator .............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.array_constant ............. */ INTEGER_WRAP_IF_LONG,
    /* wrap.invoke_arguments ........... */ INTEGER_WRAP_IF_LONG,
    /* wrap.anonymous_class_assignments .. */ -WRAP_BINARY_OPERATOR,
    /* wrap.class_annotations .......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.method_annotations ......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.field_annotations .......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.parameter_annotations ...... */ INTEGER_WRAP_IF_LONG,
    /* wrap.local_variable_annotations . */ INTEGER_ALWAYS_WRAP,
    /* wrap.annotations ................ */ INTEGER_ALWAYS_WRAP,
    /* wrap.marker_annotations ......... */ INTEGER_ALWAYS_WRAP,
    /* wrap.type_annotations ........... */ INTEGER_WRAP_IF_LONG,
    /* wrap.before_operators ........... */ FALSE,
    /* wrap.before_ternary_operators ... */ FALSE,
    /* wrap.implements ................. */ -WRAP_EXTENDS,
    /* wrap.assert.operators ........... */ INTEGER_WRAP_IF_LONG,
    /* wrap.string.eol.concatenations .. */ FALSE,
    /* wrap.dot_chain_before_dot ....... */ TRUE,
    /* wrap.permits .................... */ -WRAP_EXTENDS,

    /* import.group_imports ............ */ TRUE,
    /* import.group_package_depth ...... */ TWO,
    /* import.inner_class_name ......... */ FALSE,
    /* import.narrow_threshold ......... */ UNKNOWN_I,
    /* import.narrow_member_threshold .. */ UNKNOWN_I,

    /* clone.qualifies_types ........... */ IGNORED_Z,

    /* member.order .................... */ null,
    /* cuddle.empty_braces ............. */ FALSE,
    /* align.anonymous_class ........... */ TRUE,
    /* align.variable_names ............ */ FALSE,
    /* align.array_initializers ........ */ TRUE,
    /* align.lambda.bodies ............. */ TRUE,
    /* cuddle.module_members ........... */ TRUE
  };

/**
 * Nested interface, implicitly public and static, describing member kinds for ordering. Its
 * structures are parallel like the outer tables: the MEMBER_ constants index both MEMBER_keys and
 * MEMBER_default, and MEMBER_max of 11 is their length.
 */
public interface MemberOrder {
    // Member order values:
    // 0x10 field (low nibble orders the field kinds)
    // 0x20 constructor
    // 0x30 method
    // 0x40 class

    static final short MEMBER_FIELD_PUBLIC_STATIC     =0;
    /**
     * Field kinds run from 0 to 7. The four access levels appear in public, protected, package,
     * private order, first for static fields and then for instance fields, so kind = 4 × (instance
     * ? 1 : 0) + access; private instance, for example, is 4 + 3 = 7.
     */
    static final short MEMBER_FIELD_PROTECTED_STATIC  =1;
    static final short MEMBER_FIELD_PACKAGE_STATIC    =2;
    static final short MEMBER_FIELD_PRIVATE_STATIC    =3;
    static final short MEMBER_FIELD_PUBLIC            =4;
    static final short MEMBER_FIELD_PROTECTED         =5;
    static final short MEMBER_FIELD_PACKAGE           =6;
    static final short MEMBER_FIELD_PRIVATE           =7;
    /**
     * Constructor, method and class follow the field kinds at 8, 9 and 10.
     */
    static final short MEMBER_CONSTRUCTOR             =8;
    static final short MEMBER_METHOD                  =9;
    static final short MEMBER_CLASS                   =10;
    /**
     * Exclusive bound, and the required length of MEMBER_keys and MEMBER_default.
     */
    static final short MEMBER_max =11;

    /**
     * Keys in MEMBER_ index order. Field keys give access and static or instance after the colon;
     * MEMBER_keys[MEMBER_FIELD_PACKAGE], for example, is "field:package,instance".
     */
    static public final String MEMBER_keys[] = {
        "field:public,static",
        "field:protected,static",
        "field:package,static",
        "field:private,static",
        "field:public,instance",
        "field:protected,instance",
        "field:package,instance",
        "field:private,instance",
        "constructor",
        "method",
        "class"
    };

    /**
     * Default rank byte per member kind: the high nibble is the category and the low nibble the
     * position among fields. Package static is 0x10 | 0x02 = 0x12 (18), private instance 0x17 (23)
     * and constructor 0x20 (32). Compared as numbers, all eight field kinds (0x10 to 0x17) come
     * before constructors, then methods (0x30), then member classes (0x40). Every value is below
     * 0x80, so each stays positive as a Java signed byte.
     */
    static final public byte MEMBER_default[] = {
                
        0x10,               // public static
        0x10 |  0x01,       // protected static     
        0x10 |  0x02,       // package static
        0x10 |  0x03,       // private static

        0x10 |  0x04,       // public
        0x10 |  0x05,       // protected
        0x10 |  0x06,       // package
        0x10 |  0x07,       // private

        (byte) 0x20,        // constructors
        (byte) 0x30,        // method
        (byte) 0x40,        // class
    };
}

}
