/*
 * Defines short codes for diagnostics from scanning, parsing and compiling Java source, plus
 * parallel tables giving each code a key and a default English message. Codes count up from
 * ERROR_base (1), and a code's key and message sit at index code - ERROR_base in ERROR_keys and
 * ERROR_words: ERROR_EXPECTING_ONE is 1+13 = 14, so index 13 yields "V2_EXPECTING_ONE" and
 * "Expecting {0}". ERROR_none (0) has no entry, since its index would be -1. Severities are
 * ordered ints from 0 to 5, and categories are bit flags that can be OR'd, with ERROR_CATEGORY_ALL
 * setting the low sixteen bits. ERROR_warnings marks which codes count as warnings.
 */
package oracle.javatools.parser.java.v2;

/**
  Definitions of scanning, parsing, and compiling error messages.
 */
public interface JavaErrors
{
    //errors are characterized by severity
    public static final int
        SEVERITY_ZERO = 0,
        SEVERITY_NOTE = 1,
        SEVERITY_LINT = 2,
        SEVERITY_WARNING = 3,
        SEVERITY_ERROR = 4,
        SEVERITY_FATAL = 5;
    //errors are characterized by category
    public static final int
        ERROR_CATEGORY_unclassified = 0,
        ERROR_CATEGORY_SCAN = 1 << 0,
        ERROR_CATEGORY_PARSE = 1 << 1,
        ERROR_CATEGORY_COMPILE = 1 << 2,
        ERROR_CATEGORY_ALL = 0xFFFF;
    //the errors
    public static final short
        ERROR_none = 0,
        ERROR_base = ERROR_none+1,
        //first, scanner errors
            ERROR_UNKNOWN = ERROR_base+0,                   //ERROR_UNKNOWN
            ERROR_INTERNAL = ERROR_base+1,                  //ERROR_INTERNAL
            ERROR_NOT_IMPLEMENTED_YET = ERROR_base+2,       //ERROR_NOT_IMPLEMENTED_YET
            ERROR_NUMBER_FORMAT = ERROR_base+3,             //ERROR_NUMBER_FORMAT
            ERROR_NUMERIC_OVERFLOW = ERROR_base+4,          //ERROR_NUMERIC_OVERFLOW
            ERROR_NUMERIC_UNDERFLOW = ERROR_base+5,         //ERROR_NUMERIC_UNDERFLOW
            ERROR_SCAN_GENERIC = ERROR_base+6,              //ERROR_SCAN_GENERIC
            ERROR_INVALID_STRING_LITERAL = ERROR_base+7,    //ERROR_INVALID_STRING_LITERAL
            ERROR_EMPTY_CHAR_LITERAL = ERROR_base+8,        //ERROR_EMPTY_CHAR_LITERAL
            ERROR_INVALID_CHAR_LITERAL = ERROR_base+9,      //ERROR_INVALID_CHAR_LITERAL
            ERROR_INVALID_ESCAPE_SEQUENCE = ERROR_base+10,  //ERROR_INVALID_ESCAPE_SEQUENCE
        //second, parsing/syntax/mechanical errors
            ERROR_CONSTRUCTOR_NAME = ERROR_base+11,         //ERROR_CONSTRUCTOR_NAME
            ERROR_EMPTY_EXPRESSION = ERROR_base+12,         //ERROR_EMPTY_EXPRESSION
            ERROR_EXPECTING_ONE = ERROR_base+13,            //ERROR_EXPECTING_ONE
            ERROR_EXPECTING_TWO = ERROR_base+14,            //ERROR_EXPECTING_TWO
            ERROR_EXTENDS_NOT_ALLOWED = ERROR_base+15,      //ERROR_EXTENDS_NOT_ALLOWED
            ERROR_EXTENDS_TOO_MANY = ERROR_base+16,         //ERROR_EXTENDS_TOO_MANY
            ERROR_ILLEGAL_LABEL = ERROR_base+17,            //ERROR_ILLEGAL_LABEL
            ERROR_ILLEGAL_START_OF_EXPR = ERROR_base+18,    //ERROR_ILLEGAL_START_OF_EXPR
            ERROR_IMPLEMENTS_NOT_ALLOWED = ERROR_base+19,   //ERROR_IMPLEMENTS_NOT_ALLOWED
            ERROR_LONE_CATCH = ERROR_base+20,               //ERROR_LONE_CATCH
            ERROR_LONE_ELSE = ERROR_base+21,                //ERROR_LONE_ELSE
            ERROR_LONE_FINALLY = ERROR_base+22,             //ERROR_LONE_FINALLY
            ERROR_LONE_TRY = ERROR_base+23,                 //ERROR_LONE_TRY
            ERROR_MISSING_CONDITION = ERROR_base+24,        //ERROR_MISSING_CONDITION
            ERROR_MODIFIER_REPEATED = ERROR_base+25,        //ERROR_MODIFIER_REPEATED
            ERROR_PARSE_GENERIC = ERROR_base+26,            //ERROR_PARSE_GENERIC
            ERROR_REQUIRE_BLOCK = ERROR_base+27,            //ERROR_REQUIRE_BLOCK
            ERROR_UNEXPECTED = ERROR_base+28,               //ERROR_UNEXPECTED
            WARNING_METHOD_NAME = ERROR_base+29,            //WARNING_METHOD_NAME
            ERROR_ASSERT_IDENTIFIER = ERROR_base+30,        //ERROR_ASSERT_IDENTIFIER
            WARNING_ASSERT_IDENTIFIER = ERROR_base+31,      //WARNING_ASSERT_IDENTIFIER
        //parsing/java2
            ERROR_ILLEGAL_ANNOTATION = ERROR_base+32,       //ERROR_ILLEGAL_ANNOTATION
            ERROR_ILLEGAL_VARARGS = ERROR_base+33,          //ERROR_ILLEGAL_VARARGS
            ERROR_ILLEGAL_DEFAULT = ERROR_base+34,          //ERROR_ILLEGAL_DEFAULT
            ERROR_ILLEGAL_TYPE_PARAMETERS = ERROR_base+35,  //ERROR_ILLEGAL_TYPE_PARAMETERS
        //parsing/java2 details
            ERROR_EXPECTING_TYPE = ERROR_base+36,           //ERROR_EXPECTING_TYPE
            ERROR_ANONYMOUS_CLASS_CONSTRUCTOR = ERROR_base+37,//ERROR_ANONYMOUS_CLASS_CONSTRUCTOR
            ERROR_ABSTRACT_CLASS = ERROR_base+38,           //ERROR_ABSTRACT_CLASS
        //third, compilation/java2
            ERROR_AMBIGUOUS_IMPORT = ERROR_base+39,         //ERROR_AMBIGUOUS_IMPORT          
            ERROR_AMBIGUOUS_REF = ERROR_base+40,            //ERROR_AMBIGUOUS_REF             
            ERROR_CANCELLED = ERROR_base+41,                //ERROR_CANCELLED                 
            ERROR_CANT_ASSIGN = ERROR_base+42,              //ERROR_CANT_ASSIGN               
            ERROR_CANT_EXTEND_ENUM = ERROR_base+43,         //ERROR_CANT_EXTEND_ENUM          
            ERROR_CANT_EXTEND_FINAL = ERROR_base+44,        //ERROR_CANT_EXTEND_FINAL         
            ERROR_CANT_EXTEND_INTERFACE = ERROR_base+45,    //ERROR_CANT_EXTEND_INTERFACE     
            ERROR_CANT_IMPLEMENT_CLASS = ERROR_base+46,     //ERROR_CANT_IMPLEMENT_CLASS      
            ERROR_CANT_TYPECAST = ERROR_base+47,            //ERROR_CANT_TYPECAST             
            ERROR_CHECK_EXCEPTION = ERROR_base+48,          //ERROR_CHECK_EXCEPTION           
            ERROR_CLASS_CIRCULARITY = ERROR_base+49,        //ERROR_CLASS_CIRCULARITY         
            ERROR_COMPILE_GENERIC = ERROR_base+50,          //ERROR_COMPILE_GENERIC           
            ERROR_DUPLICATE = ERROR_base+51,                //ERROR_DUPLICATE                 
            ERROR_FORWARD_REFERENCE = ERROR_base+52,        //ERROR_FORWARD_REFERENCE         
            ERROR_IMPORT_NOT_FOUND = ERROR_base+53,         //ERROR_IMPORT_NOT_FOUND          
            ERROR_INVALID_EXPR_STMT = ERROR_base+54,        //ERROR_INVALID_EXPR_STMT         
            ERROR_INVALID_NAME = ERROR_base+55,             //ERROR_INVALID_NAME
            ERROR_INVALID_OPERATION = ERROR_base+56,        //ERROR_INVALID_OPERATION         
            ERROR_INVALID_SUPERTYPE = ERROR_base+57,        //ERROR_INVALID_SUPERTYPE         
            ERROR_MEMBER_NOT_FOUND = ERROR_base+58,         //ERROR_MEMBER_NOT_FOUND          
            ERROR_METHOD_NOT_FOUND = ERROR_base+59;         //ERROR_METHOD_NOT_FOUND          
    /**
     * The annotation is why this one constant has its own declaration: an annotation covers every
     * variable in a declaration statement. The code keeps its value, 1+60 = 61, so every later
     * code and every array index stays in step, and index 60 of ERROR_keys and ERROR_words still
     * holds its key and message.
     */
    @Deprecated
    public static final short
            ERROR_MULTIPLE_COMPONENTS = ERROR_base+60;      //ERROR_MULTIPLE_COMPONENTS       
    /**
     * Numbering resumes at 1+61 after the single deprecated constant. The next code goes just
     * before ERROR_max, which must then rise by one, and its key and message go at the same index
     * in both arrays. The ranges below abut, each max equalling the next base (ERROR_SCAN_max and
     * ERROR_PARSE_base are both 12), so a code lands in exactly one range when a max is read as
     * exclusive.
     */
    public static final short
            ERROR_NAME_NOT_FOUND = ERROR_base+61,           //ERROR_NAME_NOT_FOUND            
            ERROR_NOT_ACCESSIBLE = ERROR_base+62,           //ERROR_NOT_ACCESSIBLE            
            ERROR_NOT_ANNOTATION_TYPE = ERROR_base+63,      //ERROR_NOT_ANNOTATION_TYPE       
            ERROR_NOT_ASSIGNABLE = ERROR_base+64,           //ERROR_NOT_ASSIGNABLE            
            ERROR_NOT_GENERIC_TYPE = ERROR_base+65,         //ERROR_NOT_GENERIC_TYPE
            ERROR_NOT_THROWABLE = ERROR_base+66,            //ERROR_NOT_THROWABLE             
            ERROR_ONLY_STATIC_ACCESS = ERROR_base+67,       //ERROR_ONLY_STATIC_ACCESS        
            ERROR_REQUIRE_ARRAY = ERROR_base+68,            //ERROR_REQUIRE_ARRAY             
            ERROR_REQUIRE_FINAL = ERROR_base+69,            //required final variable to be accessed in inner class
            ERROR_REQUIRE_OBJECT = ERROR_base+70,           //qualification must be an object
            ERROR_REQUIRE_OUTER_CLASS = ERROR_base+71,      //inner class needs explicit qualifier
            ERROR_TYPE_ARGUMENT_MISMATCH = ERROR_base+72,   //ERROR_TYPE_ARGUMENT_MISMATCH    
            ERROR_TYPE_NOT_ALLOWED = ERROR_base+73,         //ERROR_TYPE_NOT_ALLOWED          
            ERROR_TYPE_NOT_FOUND = ERROR_base+74,           //ERROR_TYPE_NOT_FOUND            
            ERROR_VOID_RETURN = ERROR_base+75,              //ERROR_VOID_RETURN               
            WARNING_IMPORT_UNUSED = ERROR_base+76,          //WARNING_IMPORT_UNUSED           
            WARNING_DOC_REFERENCE_NOT_FOUND = ERROR_base+77,//WARNING_DOC_REFERENCE_NOT_FOUND 
            WARNING_AMBIGUOUS_DOC_REFERENCE = ERROR_base+78,//WARNING_AMBIGUOUS_DOC_REFERENCE 
        //next, more compilation errors
            ERROR_MISSING_METHOD_BODY = ERROR_base+79,
            WARNING_INVALID_NAME = ERROR_base+80,
            ERROR_BREAK_OUTSIDE_SWITCH_OR_LOOP = ERROR_base+81,
            ERROR_CONTINUE_OUTSIDE_OF_LOOP = ERROR_base+82,
            ERROR_MISSING_CASE_OR_DEFAULT_LABEL = ERROR_base+83,
            ERROR_TYPE_IS_NOT_DISJUNCTIVE = ERROR_base+84,
            ERROR_TYPE_IS_NOT_AUTOCLOSEABLE = ERROR_base+85,
            ERROR_MISSING_RETURN = ERROR_base+86,
            WARNING_FINALLY_CANNOT_COMPLETE = ERROR_base+87,
            ERROR_FINAL_ALREADY_ASSIGNED = ERROR_base+88,
            ERROR_VARIABLE_NOT_ASSIGNED = ERROR_base+89,
            ERROR_CANNOT_ASSIGN_FINAL = ERROR_base+90,
            ERROR_UNREACHABLE_STATEMENT = ERROR_base+91,
            ERROR_MODIFIER_NOT_ALLOWED = ERROR_base+92,
            ERROR_GENERIC_TYPE = ERROR_base+93,
            ERROR_SUPER_NOT_FIRST = ERROR_base+94,
            ERROR_THIS_NOT_FIRST = ERROR_base+95,
            ERROR_ILLEGAL_DIAMOND = ERROR_base+96,
            ERROR_TYPE_IS_NOT_ITERABLE = ERROR_base+97,         // type does not implement Iterable
            ERROR_ABSTRACT_METHOD_CALL = ERROR_base+98,         // cannot call abstract method
            ERROR_TARGET_NOT_FUNCTIONAL_INTERFACE = ERROR_base+99, // target is not a functional interface
            ERROR_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET = ERROR_base+100, // expression is incompatible with target
            ERROR_CANNOT_INSTANTIATE_ENUMS = ERROR_base+101,    // cannot instantiate enums
            ERROR_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL = ERROR_base+102, // final (effectively) required
            ERROR_ILLEGAL_METHOD_VISIBILITY_OVERRIDE = ERROR_base+103, // overriden method is more/less visible in subclass
            ERROR_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE = ERROR_base+104, // overriden method return type incompatible
            ERROR_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE = ERROR_base+105, // overriden method throw types are "wider"
            ERROR_ILLEGAL_OVERRIDE_ANNOTATION = ERROR_base+106, // method not actually overriding method in superclass
            ERROR_MISSING_ANNOTATION_ARGUMENT = ERROR_base+107, // missing annotation argument
            ERROR_MISSING_ANNOTATION_ELEMENT_NAME = ERROR_base+108, // missing annotation element name
            ERROR_CYCLIC_ANNOTATION_TYPE_REFERENCE = ERROR_base+109, // annotation element type (transitively) contains itself
            ERROR_ANNOTATION_ELEMENT_NAME_NOT_FOUND = ERROR_base+110, // name of element not defined in annotation type
            ERROR_INVALID_ANNOTATION_MEMBER_TYPE = ERROR_base+111, // invalid type for annotation element
            ERROR_NOT_A_CONSTANT_EXPRESSION = ERROR_base+112,   // not a constant expression
            ERROR_REQUIRE_VARIABLE = ERROR_base+113,            // expects variable, not an expression
            ERROR_INCOMPATIBLE_TYPES = ERROR_base+114,          // incompatible types
            ERROR_ILLEGAL_ARRAY_INITIALIZER = ERROR_base+115,   // illegal array initializer, expecting array type
            ERROR_EXCEPTION_NEVER_THROWN = ERROR_base+116,      // exception is never thrown
            WARNING_SWITCH_CASE_FALL_THROUGH = ERROR_base+117,  // warning on possible fall through in switch case
            ERROR_ILLEGAL_METHOD_ARGUMENT_EXPRESSION = ERROR_base+118, // method argument is not an expression
            ERROR_GENERIC_COMPILER_ERROR = ERROR_base+119,      // generic compiler error, with location or not
            NOTE_GENERIC_COMPILER_NOTE = ERROR_base+120,        // generic compiler note, with location or not
            WARNING_GENERIC_COMPILER_WARNING = ERROR_base+121,  // generic compiler warning, with location or not
            ERROR_WRONG_TARGET_META_ANNOTATION = ERROR_base+122,  // Annotation type has an incompatible @Target meta-annotation
            ERROR_WRONG_RECEIVER_TYPE = ERROR_base+123,         // The receiver type does not match the enclosing class type
            WARNING_UNCHECKED_CONVERSION = ERROR_base+124,      // Unchecked conversion
            WARNING_DIAMOND_REDUNDANT_TYPE_ARGUMENTS = ERROR_base+125, // Redundant type arguments for diamond operator
            WARNING_POTENTIAL_LAMBDA = ERROR_base+126,          // Potential lambda
            ERROR_INVALID_TEXT_BLOCK_LITERAL = ERROR_base+127,  // invalid text block literal
            ERROR_YIELD_UNTARGETED = ERROR_base+128,            // yield statement outside switch expression
            ERROR_YIELD_VOID = ERROR_base+129,                  // yield statement yields void
            ERROR_CASES_MISSING = ERROR_base+130,               // cases missing
            ERROR_MULTIPLE_CASE_CONSTANTS = ERROR_base+131,     // multiple case constants not supported at this source level
            ERROR_SWITCH_RESULT_INCOMPATIBLE = ERROR_base+132,  // switch result type incompatible
            ERROR_SWITCH_NO_CASES = ERROR_base+133,             // switch expression does not have any case clauses
            ERROR_SWITCH_DUPLICATE_DEFAULT = ERROR_base+134,    // duplicate default label
            ERROR_SWITCH_SELECTOR = ERROR_base+135,             // switch selector type invalid
            ERROR_COMPONENT_NAME_INVALID = ERROR_base+136,      // record component name {0} invalid
            ERROR_NOT_SEALED = ERROR_base+137,                  // sealed class required to enable permits clause
        //end
        ERROR_max = ERROR_base+138,
        //other constants
            ERROR_SCAN_base = ERROR_NUMBER_FORMAT,
            ERROR_SCAN_max = ERROR_CONSTRUCTOR_NAME,
            ERROR_PARSE_base = ERROR_CONSTRUCTOR_NAME,
            ERROR_PARSE_max = ERROR_ABSTRACT_CLASS,
            ERROR_COMPILE_base = ERROR_ABSTRACT_CLASS,
            ERROR_COMPILE_max = ERROR_max;
    // error keys, one per error code starting at ERROR_base
    public static final String[]
        ERROR_keys =
        {
        //scan
        "V2_UNKNOWN",
        "V2_INTERNAL",
        "V2_NOT_IMPLEMENTED_YET",
        "V2_NUMBER_FORMAT",
        "V2_NUMERIC_OVERFLOW",
        "V2_NUMERIC_UNDERFLOW",
        "V2_SCAN_GENERIC",
        "V2_INVALID_STRING_LITERAL",
        "V2_EMPTY_CHAR_LITERAL",
        "V2_INVALID_CHAR_LITERAL",
        "V2_INVALID_ESCAPE_SEQUENCE",
        //parse
        "V2_CONSTRUCTOR_NAME",
        "V2_EMPTY_EXPRESSION",
        "V2_EXPECTING_ONE",
        "V2_EXPECTING_TWO",
        "V2_EXTENDS_NOT_ALLOWED",
        "V2_EXTENDS_TOO_MANY",
        "V2_ILLEGAL_LABEL",
        "V2_ILLEGAL_START_OF_EXPR",
        "V2_IMPLEMENTS_NOT_ALLOWED",
        "V2_LONE_CATCH",
        "V2_LONE_ELSE",
        "V2_LONE_FINALLY",
        "V2_LONE_TRY",
        "V2_MISSING_CONDITION",
        "V2_MODIFIER_REPEATED",
        "V2_PARSE_GENERIC",
        "V2_REQUIRE_BLOCK",
        "V2_UNEXPECTED",
        "V2_METHOD_NAME",
        "V2_ASSERT_IDENTIFIER",
        "V2_ASSERT_IDENTIFIER",
        //java v2
        "V2_ILLEGAL_ANNOTATION",
        "V2_ILLEGAL_VARARGS",
        "V2_ILLEGAL_DEFAULT",
        "V2_ILLEGAL_TYPE_PARAMETERS",
        "V2_EXPECTING_TYPE",
        "V2_ANONYMOUS_CLASS_CONSTRUCTOR",
        "V2_ABSTRACT_CLASS",
        //compile
        "V2_AMBIGUOUS_IMPORT",                        
        "V2_AMBIGUOUS_REF",                           
        "V2_CANCELLED",                               
        "V2_CANT_ASSIGN",                             
        "V2_CANT_EXTEND_ENUM",                        
        "V2_CANT_EXTEND_FINAL",                       
        "V2_CANT_EXTEND_INTERFACE",                   
        "V2_CANT_IMPLEMENT_CLASS",                    
        "V2_CANT_TYPECAST",                           
        "V2_CHECK_EXCEPTION",                         
        "V2_CLASS_CIRCULARITY",                       
        "V2_COMPILE_GENERIC",                         
        "V2_DUPLICATE",                               
        "V2_FORWARD_REFERENCE",                       
        "V2_IMPORT_NOT_FOUND",                        
        "V2_INVALID_EXPR_STMT",                       
        "V2_INVALID_NAME",                            
        "V2_INVALID_OPERATION",                       
        "V2_INVALID_SUPERTYPE",                       
        "V2_MEMBER_NOT_FOUND",                        
        "V2_METHOD_NOT_FOUND",                        
        "V2_MULTIPLE_COMPONENTS",                     
        "V2_NAME_NOT_FOUND",                          
        "V2_NOT_ACCESSIBLE",                          
        "V2_NOT_ANNOTATION_TYPE",                     
        "V2_NOT_ASSIGNABLE",                          
        "V2_NOT_GENERIC_TYPE",                        
        "V2_NOT_THROWABLE",                           
        "V2_ONLY_STATIC_ACCESS",                      
        "V2_REQUIRE_ARRAY",                           
        "V2_REQUIRE_FINAL",                           
        "V2_REQUIRE_OBJECT",                          
        "V2_REQUIRE_OUTER_CLASS",                     
        "V2_TYPE_ARGUMENT_MISMATCH",                  
        "V2_TYPE_NOT_ALLOWED",                        
        "V2_TYPE_NOT_FOUND",                          
        "V2_VOID_RETURN",                             
        "V2_IMPORT_UNUSED",               
        "V2_DOC_REFERENCE_NOT_FOUND",     
        "V2_AMBIGUOUS_DOC_REFERENCE",     
        "V2_MISSING_METHOD_BODY",
        "V2_INVALID_NAME",
        "V2_BREAK_OUTSIDE_SWITCH_OR_LOOP",
        "V2_CONTINUE_OUTSIDE_OF_LOOP",
        "V2_MISSING_CASE_OR_DEFAULT_LABEL",
        "V2_TYPE_IS_NOT_DISJUNCTIVE",
        "V2_TYPE_IS_NOT_AUTOCLOSEABLE",
        "V2_MISSING_RETURN",
        "V2_FINALLY_CANNOT_COMPLETE",
        "V2_FINAL_ALREADY_ASSIGNED",
        "V2_VARIABLE_NOT_ASSIGNED",
        "V2_CANNOT_ASSIGN_FINAL",
        "V2_UNREACHABLE_STATEMENT",
        "V2_MODIFIER_NOT_ALLOWED",
        "V2_GENERIC_TYPE",
        "V2_SUPER_NOT_FIRST",
        "V2_THIS_NOT_FIRST",
        "V2_ILLEGAL_DIAMOND",
        "V2_TYPE_IS_NOT_ITERABLE",
        "V2_ABSTRACT_METHOD_CALL",
        "V2_TARGET_NOT_FUNCTIONAL_INTERFACE",
        "V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET",
        "V2_CANNOT_INSTANTIATE_ENUMS",
        "V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL",
        "V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE",
        "V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE",
        "V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE",
        "V2_ILLEGAL_OVERRIDE_ANNOTATION",
        "V2_MISSING_ANNOTATION_ARGUMENT",
        "V2_MISSING_ANNOTATION_ELEMENT_NAME",
        "V2_CYCLIC_ANNOTATION_TYPE_REFERENCE",
        "V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND",
        "V2_INVALID_ANNOTATION_MEMBER_TYPE",
        "V2_NOT_A_CONSTANT_EXPRESSION",
        "V2_REQUIRE_VARIABLE",
        "V2_INCOMPATIBLE_TYPES",
        "V2_ILLEGAL_ARRAY_INITIALIZER",
        "V2_EXCEPTION_NEVER_THROWN",
        "V2_SWITCH_CASE_FALL_THROUGH",
        "V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION",
        "V2_GENERIC_COMPILER_ERROR",
        "V2_GENERIC_COMPILER_NOTE",
        "V2_GENERIC_COMPILER_WARNING",
        "V2_WRONG_TARGET_META_ANNOTATION",
        "V2_WRONG_RECEIVER_TYPE",
        "V2_UNCHECKED_CONVERSION",
        "V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS",
        "V2_POTENTIAL_LAMBDA",
        "V2_INVALID_TEXT_BLOCK_LITERAL",
        "V2_YIELD_UNTARGETED",
        "V2_YIELD_VOID",
        "V2_CASES_MISSING",
        "V2_MULTIPLE_CASE_CONSTANTS",
        "V2_SWITCH_RESULT_INCOMPATIBLE",
        "V2_SWITCH_NO_CASES",
        "V2_SWITCH_DUPLICATE_DEFAULT",
        "V2_SWITCH_SELECTOR",
        "V2_COMPONENT_NAME_INVALID",
        "V2_NOT_SEALED",
        },
        ERROR_words =
        {
        //scan
        "Unknown error",
        "Internal error",
        "Not implemented yet",
        "Number format error",
        "Numeric overflow",
        "Numeric underflow",
        "Generic scanner error",
        "Invalid string literal",
        "Empty character literal",
        "Invalid character literal",
        "Invalid escape sequence",
        //parse
        "Constructor must be named the same as a class",
        "Empty expression",
        "Expecting {0}",
        "Expecting {0} or {1}",
        "{0} does not allow 'extends'",
        "Classes may only extend one class",
        "May only label blocks and loop statements",
        "Illegal start of expression",
        "{0} does not allow 'implements'",
        "'catch' without a 'try'",
        "'else' without an 'if'",
        "'finally' without a 'try'",
        "'try' with neither 'catch' nor 'finally'",
        "Missing conditional expression",
        "Modifier was repeated",
        "Generic parser error",
        "Requires block",
        "Unexpected token {0}",
        "Method has the same name as the enclosing class",
        "'assert' used as an identifier",
        "'assert' used as an identifier",
        //java v2
        "May only annotate declarations",
        "Variable arguments only allowed on the last parameter",
        "Only annotation types may have default method return values",
        "Type parameters are not allowed here",
        "Expecting a type",
        "Constructors are not allowed in anonymous classes",
        "Cannot instantiate abstract class",
        //compile
        "Ambiguous import",                  
        "Ambiguous reference",               
        "Compilation cancelled",             
        "Cannot assign value of type {0} to variable of type {1}",
        "Classes may not extend an enumeration type",
        "Cannot extend or override a final declaration",
        "Classes may not extend an interface type",
        "Interface may not extend a non-interface type",
        "Cannot cast value of type {0} to variable of type {1}",
        "Exception {0} must be caught or declared to be thrown",
        "Class circularity error",           
        "Generic compiler error",            
        "Duplicate definition of {0}",       
        "Illegal forward reference",         
        "Import {0} not found",              
        "Not a valid expression statement",  
        "Invalid identifier/name",                   
        "Operation not allowed on {0}",      
        "Cannot extend or implement type {0}",      
        "Type or field {0} not found in {1}",      
        "Method {0} not found in {1}",           
        "May not use single-element syntax with multiple elements",     
        "Name {0} not found",                
        "Access not allowed to {0}",         
        "{0} is not an annotation type",     
        "{0} is not assignable",             
        "{0} is not a generic type",         
        "{0} is not a subtype of java/lang/Throwable",   
        "Access to {0} not allowed from static context",          
        "{0} is not an array type",            
        "{0} is not a final variable, cannot be accessed from an inner class", 
        "A non-null reference object is required here",
        "Requires an enclosing instance of {0}",
        "Could not match type arguments on {0}",
        "A type reference is not allowed here",   
        "Type {0} not found",                
        "Cannot return a value from a void method",
        "Warning: Import unused",
        "Warning: Doc reference {0} not found",
        "Warning: Doc reference {0} is ambiguous",
        "Missing method body, or declare as abstract",
        "Invalid identifier/name",
        "Break outside switch or loop",
        "Continue outside of loop",
        "Missing case or default label",
        "Type is not disjunctive",
        "Type does not implement java.lang.AutoCloseable",
        "Missing return",
        "Finally clause cannot complete normally",
        "Final variable {0} might already have been assigned",
        "Variable {0} might not have been initialized",
        "Cannot assign to final variable {0}",
        "Unreachable statement",
        "Modifier {0} not allowed here",
        "{0} is a generic type",
        "Call to super must be first statement in constructor",
        "Call to this must be first statement in constructor",
        "Illegal use of diamond syntax",
        "Type does not implement java.lang.Iterable",
        "Cannot call abstract method {0} in {1}",
        "Expression needs compatible functional interface target",
        "Expression is incompatible with the functional interface target",
        "Cannot instantiate enums",
        "{0} is not a final or effectively final variable",
        "Illegal override of {0}, incompatible visibilities",
        "Illegal override of {0}, incompatible return types",
        "Illegal override of {0}, incompatible throw types",
        "Illegal @Override annotation",
        "Missing annotation argument for element {0}",
        "Missing annotation element name",
        "Cyclic annotation type reference {0}",
        "Annotation element name {0} not found",
        "Invalid annotation member type {0}",
        "The expression is not a constant expression",
        "Expression is not a variable",
        "Incompatible types, require {0}, found {1}",
        "Illegal array initializer",
        "Exception {0} is never thrown",
        "Possible fall-through into case",
        "Illegal method argument expression",
        "Error: {0}",
        "Note: {0}",
        "Warning: {0}",
        "Annotation type has an incompatible @Target meta-annotation",
        "The receiver type does not match the enclosing class type",
        "Unchecked conversion",
        "Redundant type arguments",
        "Potential lambda",
        "Invalid text block literal",
        "Yield statement outside switch expression",
        "Yield statement yields void",
        "Cases missing",
        "multiple case constants require JDK 14 or later",
        "switch result type incompatible",
        "switch expression does not have any case clauses",
        "duplicate default label",
        "switch selector type invalid",
        "record component name {0} invalid",
        "sealed class required to enable permits clause",
        };
    /**
     * Warning status comes only from membership in this list, because the warning codes are not
     * contiguous and two pairs share text: ERROR_ASSERT_IDENTIFIER and WARNING_ASSERT_IDENTIFIER
     * both map to "V2_ASSERT_IDENTIFIER", and ERROR_INVALID_NAME and WARNING_INVALID_NAME both map
     * to "V2_INVALID_NAME". Checking a code takes a scan of these twelve entries.
     */
    public static final short[]
        ERROR_warnings = //these errors are warnings
        {
            WARNING_METHOD_NAME,              
            WARNING_ASSERT_IDENTIFIER,                       
            WARNING_IMPORT_UNUSED,            
            WARNING_DOC_REFERENCE_NOT_FOUND,  
            WARNING_AMBIGUOUS_DOC_REFERENCE,  
            WARNING_INVALID_NAME,
            WARNING_FINALLY_CANNOT_COMPLETE,
            WARNING_SWITCH_CASE_FALL_THROUGH,
            WARNING_GENERIC_COMPILER_WARNING,
            WARNING_UNCHECKED_CONVERSION,
            WARNING_DIAMOND_REDUNDANT_TYPE_ARGUMENTS,
            WARNING_POTENTIAL_LAMBDA,
        };
}
