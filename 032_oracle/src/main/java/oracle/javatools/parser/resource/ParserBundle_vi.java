package oracle.javatools.parser.resource;

import java.util.ListResourceBundle;

/**
 * Vietnamese resource bundle for the parser's messages. ResourceBundle.getBundle finds this class
 * by adding the locale suffix "_vi" to the base name
 * oracle.javatools.parser.resource.ParserBundle, so renaming the class or moving it to another
 * package cuts it off from that lookup. A request for a Vietnamese locale with a country, such as
 * vi_VN, first tries a bundle ending in "_vi_VN" and falls back to this one when there is none. A
 * key absent from this table is looked up in the parent bundle that getBundle links in, if there
 * is one. When no bundle in the chain has the key, getString throws MissingResourceException
 * rather than returning null.
 */
public class ParserBundle_vi extends ListResourceBundle
{
  /**
   * The constructor must stay public and take no arguments. The default ResourceBundle.Control
   * creates class-based bundles by reflection through the no-argument constructor. If that fails,
   * this class is not used as the bundle for its locale and lookup moves on to the next candidate
   * name.
   */
  public ParserBundle_vi()
  {
  }

  /**
   * ListResourceBundle declares this method protected, and Java allows an override to widen it to
   * public. As a result, any caller can reach the table. The array itself is returned, not a copy,
   * so writes to its rows change the shared table. ListResourceBundle calls this method on the
   * first key lookup for a bundle instance and copies the pairs into its own map. Later lookups on
   * that instance never read the array again, so a change made after that point is not seen by a
   * bundle that has already loaded.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  static final Object[][] contents = 
    new Object[][]
  {{"PARSER_ERROR_EOF", "K\u00EA\u0301t thu\u0301c t\u00E2\u0323p tin ngoa\u0300i d\u01B0\u0323 ki\u00EA\u0301n"},
   {"PARSER_ERROR_EXITING", "Co\u0301 qua\u0301 nhi\u00EA\u0300u l\u00F4\u0303i... \u0111a\u0303 d\u01B0\u0300ng ph\u00E2n ta\u0301ch"},
   {"PARSER_ERROR_SKIPPING", "Kh\u00F4ng th\u00EA\u0309 ph\u00E2n ta\u0301ch... bo\u0309 qua \u0111\u00EA\u0309 chuy\u00EA\u0309n sang vu\u0300ng co\u0301 th\u00EA\u0309 ph\u00E2n ta\u0301ch ti\u00EA\u0301p theo"},
   {"PARSER_ERROR_UNEXPECTED", "Ma\u0303 th\u00F4ng ba\u0301o ngoa\u0300i d\u01B0\u0323 ki\u00EA\u0301n"},
   {"PARSER_ERROR_UNIMPLEMENTED", "Tri\u0300nh ph\u00E2n ti\u0301ch cu\u0301 pha\u0301p ch\u01B0a tri\u00EA\u0309n khai cu\u0301 pha\u0301p na\u0300y: {0}"},
   {"PTERR_ALTER_ATTR_MODIFY", "Thao ta\u0301c ALTER ATTRIBUTE kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_ALTER_TYPE", "Thao ta\u0301c ALTER TYPE kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_EXPECTING1", "D\u01B0\u0323 ki\u00EA\u0301n {0}"},
   {"PTERR_EXPECTING2", "D\u01B0\u0323 ki\u00EA\u0301n {0} ho\u0103\u0323c {1}"},
   {"PTERR_EXPECTING_STR", "D\u01B0\u0323 ki\u00EA\u0301n ky\u0301 t\u01B0\u0323 chu\u00F4\u0303i."},
   {"PTERR_INTERNAL_ERROR", "L\u00F4\u0303i n\u00F4\u0323i b\u00F4\u0323"},
   {"PTERR_INVALID_INTERVAL", "INTERVAL kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_INVALID_PREDICATE", "Vi\u0323 t\u01B0\u0300 kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_INVALID_TYPE_DEF", "\u0110i\u0323nh nghi\u0303a TYPE kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_NOT_IMPLEMENTED_YET", "Ch\u01B0a tri\u00EA\u0309n khai: {0}"},
   {"PTERR_PARAMETER_STYLE", "PARAMETER STYLE kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_PARTITION", "Tri\u0300nh ki\u0301ch hoa\u0323t PARTITION kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_SQLJ_USING", "M\u00EA\u0323nh \u0111\u00EA\u0300 SQLJ USING kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"PTERR_UNEXPECTED_TOKEN", "Ma\u0303 th\u00F4ng ba\u0301o ngoa\u0300i d\u01B0\u0323 ki\u00EA\u0301n"},
   {"QCERR_INVALID_CASE", "M\u00EA\u0323nh \u0111\u00EA\u0300 CASE kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_DBNM", "T\u00EAn c\u01A1 s\u01A1\u0309 d\u01B0\u0303 li\u00EA\u0323u kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_EXPRESSION", "Bi\u00EA\u0309u th\u01B0\u0301c kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_HEURISTIC", "HEURISTIC kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_INTERVAL", "INTERVAL kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_JOIN", "JOIN kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_LOCK_TABLE", "L\u00EA\u0323nh LOCK TABLE kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_INVALID_USING", "M\u00EA\u0323nh \u0111\u00EA\u0300 USING kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323"},
   {"QCERR_LISTSIZE_MISMATCH", "Ki\u0301ch c\u01A1\u0303 danh sa\u0301ch bi\u00EA\u0309u th\u01B0\u0301c kh\u00F4ng kh\u01A1\u0301p"},
   {"QCERR_MISSING_EXPRESSION", "Thi\u00EA\u0301u bi\u00EA\u0309u th\u01B0\u0301c"},
   {"QCERR_NO_ALIAS", "Kh\u00F4ng cho phe\u0301p \u0111\u0103\u0323t bi\u0301 danh"},
   {"QCERR_NO_CUBE_ROLLUP", "Kh\u00F4ng cho phe\u0301p CUBE/ROLLUP"},
   {"QCERR_NO_INLINE_VIEW", "Kh\u00F4ng cho phe\u0301p ch\u00EA\u0301 \u0111\u00F4\u0323 xem n\u00F4\u0323i tuy\u00EA\u0301n"},
   {"QCERR_NO_LIST_OPERANDS", "Kh\u00F4ng cho phe\u0301p danh sa\u0301ch toa\u0301n ha\u0323ng"},
   {"QCERR_NO_SAMPLE", "Kh\u00F4ng cho phe\u0301p m\u00EA\u0323nh \u0111\u00EA\u0300 SAMPLE"},
   {"QCERR_RELOP_NEED_ANYALL", "Pha\u0309i co\u0301 ANY ho\u0103\u0323c ALL sau toa\u0301n t\u01B0\u0309 quan h\u00EA\u0323."},
   {"QCERR_SUBQUERY_REQUIRED", "Pha\u0309i co\u0301 truy v\u00E2\u0301n con"},
   {"QCERR_TOO_MANY_OPERANDS", "\u0110a\u0303 v\u01B0\u01A1\u0323t qua\u0301 gi\u01A1\u0301i ha\u0323n t\u00F4\u0301i \u0111a 32767 toa\u0301n ha\u0323ng."},
   {"QCERR_UNRECOGNISED_PIVOT_CLAUSE", "Kh\u00F4ng nh\u00E2\u0323n da\u0323ng \u0111\u01B0\u01A1\u0323c m\u00EA\u0323nh \u0111\u00EA\u0300 PIVOT"},
   {"QCERR_UNRECOGNISED_UNPIVOT_CLAUSE", "Kh\u00F4ng nh\u00E2\u0323n da\u0323ng \u0111\u01B0\u01A1\u0323c m\u00EA\u0323nh \u0111\u00EA\u0300 UNPIVOT"},
   {"QCERR_UNKNOWN", "L\u00F4\u0303i kh\u00F4ng xa\u0301c \u0111i\u0323nh"},
   {"PPARSER_ERROR_EXPECTING_COLON", "D\u01B0\u0323 ki\u00EA\u0301n:"},
   {"PPARSER_ERROR_EXPECTING_COMMA", "D\u01B0\u0323 ki\u00EA\u0301n ,"},
   {"PPARSER_ERROR_EXPECTING_IDENTIFIER", "Ma\u0303 nh\u00E2\u0323n da\u0323ng d\u01B0\u0323 ki\u00EA\u0301n"},
   {"PPARSER_ERROR_EXPECTING_INT_LITERAL", "D\u01B0\u0323 ki\u00EA\u0301n h\u0103\u0300ng s\u00F4\u0301 nguy\u00EAn."},
   {"PPARSER_ERROR_EXPECTING_LPAREN", "D\u01B0\u0323 ki\u00EA\u0301n ("},
   {"PPARSER_ERROR_EXPECTING_RANGE", "D\u01B0\u0323 ki\u00EA\u0301n .."},
   {"PPARSER_ERROR_EXPECTING_RLABEL", "D\u01B0\u0323 ki\u00EA\u0301n >>"},
   {"PPARSER_ERROR_EXPECTING_RPAREN", "D\u01B0\u0323 ki\u00EA\u0301n )"},
   {"PPARSER_ERROR_EXPECTING_SEMI", "D\u01B0\u0323 ki\u00EA\u0301n ;"},
   {"PPARSER_ERROR_EXPECTING_KW_AND", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a AND"},
   {"PPARSER_ERROR_EXPECTING_KW_BY", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a BY"},
   {"PPARSER_ERROR_EXPECTING_KW_COLLECT", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a COLLECT"},
   {"PPARSER_ERROR_EXPECTING_KW_CURSOR", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a CURSOR"},
   {"PPARSER_ERROR_EXPECTING_KW_END", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a END"},
   {"PPARSER_ERROR_EXPECTING_KW_FROM", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a FROM"},
   {"PPARSER_ERROR_EXPECTING_KW_INSERT", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a INSERT"},
   {"PPARSER_ERROR_EXPECTING_KW_IN", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a IN"},
   {"PPARSER_ERROR_EXPECTING_KW_IS", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a IS"},
   {"PPARSER_ERROR_EXPECTING_KW_INTO", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a INTO"},
   {"PPARSER_ERROR_EXPECTING_KW_LOOP", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a LOOP"},
   {"PPARSER_ERROR_EXPECTING_KW_NULL", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a NULL"},
   {"PPARSER_ERROR_EXPECTING_KW_SELECT", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a SELECT"},
   {"PPARSER_ERROR_EXPECTING_KW_THEN", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a THEN"},
   {"PPARSER_ERROR_EXPECTING_KW_TYPE", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a TYPE"},
   {"PPARSER_ERROR_EXPECTING_KW_VALUES", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a VALUES"},
   {"PPARSER_ERROR_EXPECTING_KW_WHEN", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a WHEN"},
   {"PPARSER_ERROR_EXPECTING_KW_WITH", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a WITH"},
   {"PPARSER_ERROR_NOT_A_DATA_TYPE", "Kh\u00F4ng nh\u00E2\u0323n ra \u0111\u01B0\u01A1\u0323c d\u01B0\u01A1\u0301i da\u0323ng loa\u0323i d\u01B0\u0303 li\u00EA\u0323u h\u01A1\u0323p l\u00EA\u0323."},
   {"JCONTEXT_PARMTYPE", "Loa\u0323i tham s\u00F4\u0301"},
   {"JCONTEXT_PARMVAR", "Bi\u00EA\u0301n tham s\u00F4\u0301"},
   {"JCONTEXT_VARNAME", "T\u00EAn bi\u00EA\u0301n"},
   {"JCONTEXT_FIELDVAR", "Bi\u00EA\u0301n tr\u01B0\u01A1\u0300ng"},
   {"JCONTEXT_INIT", "Tri\u0300nh kh\u01A1\u0309i cha\u0323y"},
   {"JCONTEXT_METHNAME", "T\u00EAn ph\u01B0\u01A1ng th\u01B0\u0301c"},
   {"JCONTEXT_PARMLIST", "Danh sa\u0301ch tham s\u00F4\u0301 chi\u0301nh th\u01B0\u0301c"},
   {"JCONTEXT_THROWS", "Xa\u0309y ra ngoa\u0323i l\u00EA\u0323"},
   {"JCONTEXT_METHBODY", "N\u00F4\u0323i dung cu\u0309a ph\u01B0\u01A1ng th\u01B0\u0301c/ha\u0300m d\u01B0\u0323ng"},
   {"JCONTEXT_MEMBER", "Khai ba\u0301o tha\u0300nh vi\u00EAn"},
   {"JCONTEXT_INNER", "Giao di\u00EA\u0323n/l\u01A1\u0301p b\u00EAn trong"},
   {"JCONTEXT_CONSTRUCTOR", "Ha\u0300m d\u01B0\u0323ng"},
   {"JCONTEXT_METH", "Ph\u01B0\u01A1ng th\u01B0\u0301c"},
   {"JCONTEXT_FIELD", "Tr\u01B0\u01A1\u0300ng"},
   {"JCONTEXT_PACKAGENAME", "T\u00EAn go\u0301i"},
   {"JCONTEXT_IMPORTNAME", "T\u00EAn l\u00EA\u0323nh nh\u00E2\u0323p"},
   {"JCONTEXT_PACKAGE", "L\u00EA\u0323nh go\u0301i"},
   {"JCONTEXT_IMPORT", "L\u00EA\u0323nh nh\u00E2\u0323p"},
   {"JCONTEXT_IMPLEMENTS", "L\u00EA\u0323nh tri\u00EA\u0309n khai"},
   {"JCONTEXT_CLASS", "L\u01A1\u0301p/Giao di\u00EA\u0323n"},
   {"JCONTEXT_TYPEBODY", "N\u00F4\u0323i dung cu\u0309a l\u01A1\u0301p/giao di\u00EA\u0323n"},
   {"JCONTEXT_CONTROL", "M\u00EA\u0323nh \u0111\u00EA\u0300/l\u00EA\u0323nh ki\u00EA\u0309m soa\u0301t"},
   {"JCONTEXT_CODEELEM", "Ph\u00E2\u0300n t\u01B0\u0309 ma\u0303"},
   {"JCONTEXT_LABELLABLE", "L\u00EA\u0323nh co\u0301 th\u00EA\u0309 g\u0103\u0301n nha\u0303n"},
   {"JCONTEXT_STMT_DECL", "L\u00EA\u0323nh ho\u0103\u0323c khai ba\u0301o bi\u00EA\u0301n"},
   {"JPARSER_ERROR_BAD_LABELED_STATEMENT", "Kh\u00F4ng th\u00EA\u0309 g\u0103\u0301n nha\u0303n l\u00EA\u0323nh na\u0300y"},
   {"JPARSER_ERROR_EMPTY_EXPRESSION", "Bi\u00EA\u0309u th\u01B0\u0301c tr\u00F4\u0301ng"},
   {"JPARSER_ERROR_EXPECTING_COLON", "D\u01B0\u0323 ki\u00EA\u0301n:"},
   {"JPARSER_ERROR_EXPECTING_COMMA", "D\u01B0\u0323 ki\u00EA\u0301n ,"},
   {"JPARSER_ERROR_EXPECTING_DOT", "D\u01B0\u0323 ki\u00EA\u0301n ."},
   {"JPARSER_ERROR_EXPECTING_IDENTIFIER", "Ma\u0303 nh\u00E2\u0323n da\u0323ng d\u01B0\u0323 ki\u00EA\u0301n"},
   {"JPARSER_ERROR_EXPECTING_LBRACE", "D\u01B0\u0323 ki\u00EA\u0301n {"},
   {"JPARSER_ERROR_EXPECTING_LBRACKET", "D\u01B0\u0323 ki\u00EA\u0301n ["},
   {"JPARSER_ERROR_EXPECTING_LPAREN", "D\u01B0\u0323 ki\u00EA\u0301n ("},
   {"JPARSER_ERROR_EXPECTING_RBRACE", "D\u01B0\u0323 ki\u00EA\u0301n }"},
   {"JPARSER_ERROR_EXPECTING_RBRACKET", "D\u01B0\u0323 ki\u00EA\u0301n ]"},
   {"JPARSER_ERROR_EXPECTING_RPAREN", "D\u01B0\u0323 ki\u00EA\u0301n )"},
   {"JPARSER_ERROR_EXPECTING_SEMI", "D\u01B0\u0323 ki\u00EA\u0301n ;"},
   {"JPARSER_ERROR_EXPECTING_WHILE", "D\u01B0\u0323 ki\u00EA\u0301n t\u01B0\u0300 kho\u0301a \"while\""},
   {"JPARSER_ERROR_ILLEGAL_TYPECAST", "Tr\u00F4ng gi\u00F4\u0301ng nh\u01B0 s\u01B0\u0323 chuy\u00EA\u0309n \u0111\u00F4\u0309i loa\u0323i nh\u01B0ng kh\u00F4ng pha\u0309i"},
   {"JPARSER_ERROR_INTERFACE_CANT_IMPLEMENT", "Giao di\u00EA\u0323n kh\u00F4ng th\u00EA\u0309 s\u01B0\u0309 du\u0323ng t\u01B0\u0300 kho\u0301a \"tri\u00EA\u0309n khai\""},
   {"JPARSER_ERROR_NOT_A_PRIMARY", "Kh\u00F4ng pha\u0309i la\u0300 loa\u0323i ho\u0103\u0323c bi\u00EA\u0309u th\u01B0\u0301c h\u01A1\u0323p l\u00EA\u0323"},
   {"JPARSER_ERROR_NOT_A_SELECTOR", "Kh\u00F4ng pha\u0309i la\u0300 b\u00F4\u0323 cho\u0323n bi\u00EA\u0309u th\u01B0\u0301c h\u01A1\u0323p l\u00EA\u0323"},
   {"JPARSER_ERROR_NOT_IDENTIFIER_PRIMARY", "Chi\u0309 ca\u0301c ma\u0303 nh\u00E2\u0323n da\u0323ng, \"super\", \"this\" va\u0300 \"class\" m\u01A1\u0301i co\u0301 th\u00EA\u0309 la\u0300 m\u00F4\u0323t ph\u00E2\u0300n cu\u0309a bi\u00EA\u0309u th\u01B0\u0301c chi\u0301nh"},
   {"V2_UNKNOWN", "L\u00F4\u0303i kh\u00F4ng xa\u0301c \u0111i\u0323nh."},
   {"V2_INTERNAL", "L\u00F4\u0303i n\u00F4\u0323i b\u00F4\u0323."},
   {"V2_NOT_IMPLEMENTED_YET", "Ch\u01B0a tri\u00EA\u0309n khai."},
   {"V2_NUMBER_FORMAT", "L\u00F4\u0303i \u0111i\u0323nh da\u0323ng s\u00F4\u0301."},
   {"V2_NUMERIC_OVERFLOW", "Tra\u0300n s\u00F4\u0301."},
   {"V2_NUMERIC_UNDERFLOW", "Hu\u0323t s\u00F4\u0301."},
   {"V2_SCAN_GENERIC", "L\u00F4\u0303i tri\u0300nh que\u0301t no\u0301i chung."},
   {"V2_CONSTRUCTOR_NAME", "Khai ba\u0301o ph\u01B0\u01A1ng th\u01B0\u0301c kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323; y\u00EAu c\u00E2\u0300u pha\u0309i co\u0301 loa\u0323i d\u01B0\u0303 li\u00EA\u0323u tra\u0309 v\u00EA\u0300."},
   {"V2_EMPTY_EXPRESSION", "Bi\u00EA\u0309u th\u01B0\u0301c tr\u00F4\u0301ng."},
   {"V2_EXPECTING_ONE", "D\u01B0\u0323 ki\u00EA\u0301n {0}."},
   {"V2_EXPECTING_TWO", "D\u01B0\u0323 ki\u00EA\u0301n {0} ho\u0103\u0323c {1}."},
   {"V2_EXTENDS_NOT_ALLOWED", "{0} kh\u00F4ng cho phe\u0301p \"extends\"."},
   {"V2_EXTENDS_TOO_MANY", "Ca\u0301c l\u01A1\u0301p chi\u0309 co\u0301 th\u00EA\u0309 m\u01A1\u0309 r\u00F4\u0323ng m\u00F4\u0323t l\u01A1\u0301p."},
   {"V2_ILLEGAL_LABEL", "Ca\u0301c nha\u0303n chi\u0309 co\u0301 th\u00EA\u0309 a\u0301p du\u0323ng cho kh\u00F4\u0301i va\u0300 l\u00EA\u0323nh l\u0103\u0323p."},
   {"V2_ILLEGAL_START_OF_EXPR", "M\u01A1\u0309 \u0111\u00E2\u0300u cu\u0309a bi\u00EA\u0309u th\u01B0\u0301c kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_IMPLEMENTS_NOT_ALLOWED", "{0} kh\u00F4ng cho phe\u0301p \"implements\"."},
   {"V2_LONE_CATCH", "\"catch\" kh\u00F4ng co\u0301 \"try\"."},
   {"V2_LONE_ELSE", "\"else\" kh\u00F4ng co\u0301 \"if\"."},
   {"V2_LONE_FINALLY", "\"finally\" kh\u00F4ng co\u0301 \"try\"."},
   {"V2_LONE_TRY", "\"try\" kh\u00F4ng co\u0301 \"catch\" ho\u0103\u0323c \"finally\"."},
   {"V2_MISSING_CONDITION", "Thi\u00EA\u0301u bi\u00EA\u0309u th\u01B0\u0301c \u0111i\u00EA\u0300u ki\u00EA\u0323n."},
   {"V2_MODIFIER_REPEATED", "L\u01A1\u0301p \u0111i\u00EA\u0300u chi\u0309nh bi\u0323 l\u0103\u0323p."},
   {"V2_PARSE_GENERIC", "L\u00F4\u0303i tri\u0300nh ph\u00E2n ti\u0301ch cu\u0301 pha\u0301p chung."},
   {"V2_REQUIRE_BLOCK", "B\u0103\u0301t bu\u00F4\u0323c pha\u0309i co\u0301 kh\u00F4\u0301i."},
   {"V2_UNEXPECTED", "Ma\u0303 th\u00F4ng ba\u0301o {0} ngoa\u0300i d\u01B0\u0323 ki\u00EA\u0301n."},
   {"V2_METHOD_NAME", "Ph\u01B0\u01A1ng th\u01B0\u0301c co\u0301 cu\u0300ng t\u00EAn v\u01A1\u0301i l\u01A1\u0301p \u0111i ke\u0300m."},
   {"V2_ASSERT_IDENTIFIER", "\"assert\" \u0111\u01B0\u01A1\u0323c du\u0300ng la\u0300m ma\u0303 nh\u00E2\u0323n da\u0323ng."},
   {"V2_ILLEGAL_ANNOTATION", "Chi\u0309 co\u0301 th\u00EA\u0309 khai ba\u0301o chu\u0301 thi\u0301ch."},
   {"V2_ILLEGAL_VARARGS", "\u0110\u00F4\u0301i s\u00F4\u0301 cu\u0309a bi\u00EA\u0301n chi\u0309 \u0111\u01B0\u01A1\u0323c phe\u0301p cho tham s\u00F4\u0301 cu\u00F4\u0301i cu\u0300ng."},
   {"V2_ILLEGAL_DEFAULT", "Chi\u0309 ca\u0301c loa\u0323i chu\u0301 thi\u0301ch m\u01A1\u0301i \u0111\u01B0\u01A1\u0323c co\u0301 gia\u0301 tri\u0323 tra\u0309 v\u00EA\u0300 la\u0300 ph\u01B0\u01A1ng th\u01B0\u0301c m\u0103\u0323c \u0111i\u0323nh."},
   {"V2_ILLEGAL_TYPE_PARAMETERS", "Ca\u0301c tham s\u00F4\u0301 loa\u0323i kh\u00F4ng \u0111\u01B0\u01A1\u0323c phe\u0301p \u01A1\u0309 \u0111\u00E2y."},
   {"V2_ABSTRACT_CLASS", "Kh\u00F4ng th\u00EA\u0309 ta\u0323o \u0111\u00F4\u0301i t\u01B0\u01A1\u0323ng l\u01A1\u0301p tr\u01B0\u0300u t\u01B0\u01A1\u0323ng."},
   {"V2_AMBIGUOUS_IMPORT", "L\u00EA\u0323nh nh\u00E2\u0323p kh\u00F4ng ro\u0303 ra\u0300ng."},
   {"V2_AMBIGUOUS_REF", "Tham chi\u00EA\u0301u kh\u00F4ng ro\u0303 ra\u0300ng."},
   {"V2_CANCELLED", "Y\u00EAu c\u00E2\u0300u bi\u00EAn di\u0323ch bi\u0323 hu\u0309y."},
   {"V2_CANT_ASSIGN", "Kh\u00F4ng th\u00EA\u0309 ga\u0301n gia\u0301 tri\u0323 cu\u0309a loa\u0323i {0} cho bi\u00EA\u0301n cu\u0309a loa\u0323i {1}."},
   {"V2_CANT_EXTEND_ENUM", "Ca\u0301c l\u01A1\u0301p kh\u00F4ng th\u00EA\u0309 m\u01A1\u0309 r\u00F4\u0323ng loa\u0323i danh mu\u0323c."},
   {"V2_CANT_EXTEND_FINAL", "Kh\u00F4ng th\u00EA\u0309 m\u01A1\u0309 r\u00F4\u0323ng ho\u0103\u0323c ghi \u0111e\u0300 khai ba\u0301o cu\u00F4\u0301i cu\u0300ng."},
   {"V2_CANT_EXTEND_INTERFACE", "Ca\u0301c l\u01A1\u0301p kh\u00F4ng th\u00EA\u0309 m\u01A1\u0309 r\u00F4\u0323ng loa\u0323i giao di\u00EA\u0323n."},
   {"V2_CANT_IMPLEMENT_CLASS", "Giao di\u00EA\u0323n kh\u00F4ng th\u00EA\u0309 m\u01A1\u0309 r\u00F4\u0323ng loa\u0323i kh\u00F4ng pha\u0309i giao di\u00EA\u0323n."},
   {"V2_CANT_TYPECAST", "Kh\u00F4ng th\u00EA\u0309 chuy\u00EA\u0309n \u0111\u00F4\u0309i gia\u0301 tri\u0323 cu\u0309a loa\u0323i {0} sang bi\u00EA\u0301n cu\u0309a loa\u0323i {1}."},
   {"V2_CHECK_EXCEPTION", "Ngoa\u0323i l\u00EA\u0323 {0} pha\u0309i \u0111\u01B0\u01A1\u0323c b\u0103\u0301t ho\u0103\u0323c khai ba\u0301o thi\u0300 m\u01A1\u0301i pha\u0301t sinh."},
   {"V2_CLASS_CIRCULARITY", "L\u00F4\u0303i tu\u00E2\u0300n hoa\u0300n cu\u0309a l\u01A1\u0301p."},
   {"V2_COMPILE_GENERIC", "L\u00F4\u0303i tri\u0300nh bi\u00EAn soa\u0323n no\u0301i chung."},
   {"V2_DUPLICATE", "Tru\u0300ng l\u0103\u0323p \u0111i\u0323nh nghi\u0303a cu\u0309a {0}."},
   {"V2_FORWARD_REFERENCE", "Tham chi\u00EA\u0301u tr\u01B0\u01A1\u0301c kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_IMPORT_NOT_FOUND", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y l\u00EA\u0323nh nh\u00E2\u0323p {0}."},
   {"V2_INVALID_EXPR_STMT", "Kh\u00F4ng pha\u0309i la\u0300 m\u00EA\u0323nh \u0111\u00EA\u0300 bi\u00EA\u0309u th\u01B0\u0301c h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_INVALID_NAME", "T\u00EAn/ma\u0303 nh\u00E2\u0323n da\u0323ng kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_INVALID_OPERATION", "Thao ta\u0301c kh\u00F4ng \u0111\u01B0\u01A1\u0323c phe\u0301p \u0111\u00F4\u0301i v\u01A1\u0301i {0}."},
   {"V2_INVALID_SUPERTYPE", "Kh\u00F4ng th\u00EA\u0309 m\u01A1\u0309 r\u00F4\u0323ng ho\u0103\u0323c tri\u00EA\u0309n khai loa\u0323i {0}."},
   {"V2_MEMBER_NOT_FOUND", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y loa\u0323i ho\u0103\u0323c tr\u01B0\u01A1\u0300ng {0} trong {1}."},
   {"V2_METHOD_NOT_FOUND", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y ph\u01B0\u01A1ng th\u01B0\u0301c {0} trong {1}."},
   {"V2_MULTIPLE_COMPONENTS", "Kh\u00F4ng th\u00EA\u0309 s\u01B0\u0309 du\u0323ng cu\u0301 pha\u0301p m\u00F4\u0323t ph\u00E2\u0300n t\u01B0\u0309 v\u01A1\u0301i nhi\u00EA\u0300u ph\u00E2\u0300n t\u01B0\u0309."},
   {"V2_NAME_NOT_FOUND", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y t\u00EAn {0}."},
   {"V2_NOT_ACCESSIBLE", "Kh\u00F4ng cho phe\u0301p truy c\u00E2\u0323p va\u0300o {0}."},
   {"V2_NOT_ANNOTATION_TYPE", "{0} kh\u00F4ng pha\u0309i la\u0300 loa\u0323i chu\u0301 thi\u0301ch."},
   {"V2_NOT_ASSIGNABLE", "{0} kh\u00F4ng pha\u0309i la\u0300 bi\u00EA\u0301n co\u0301 th\u00EA\u0309 ga\u0301n."},
   {"V2_NOT_GENERIC_TYPE", "{0} kh\u00F4ng pha\u0309i la\u0300 loa\u0323i chung."},
   {"V2_NOT_THROWABLE", "{0} kh\u00F4ng pha\u0309i la\u0300 loa\u0323i phu\u0323 cu\u0309a java/lang/Throwable."},
   {"V2_ONLY_STATIC_ACCESS", "Kh\u00F4ng cho phe\u0301p truy c\u00E2\u0323p {0} t\u01B0\u0300 ng\u01B0\u0303 ca\u0309nh ti\u0303nh."},
   {"V2_REQUIRE_ARRAY", "{0} kh\u00F4ng pha\u0309i la\u0300 loa\u0323i ma\u0309ng."},
   {"V2_REQUIRE_FINAL", "{0} kh\u00F4ng pha\u0309i la\u0300 bi\u00EA\u0301n cu\u00F4\u0301i cu\u0300ng va\u0300 kh\u00F4ng truy c\u00E2\u0323p \u0111\u01B0\u01A1\u0323c t\u01B0\u0300 l\u01A1\u0301p b\u00EAn trong."},
   {"V2_REQUIRE_OBJECT", "B\u0103\u0301t bu\u00F4\u0323c pha\u0309i co\u0301 \u01A1\u0309 \u0111\u00E2y m\u00F4\u0323t \u0111\u00F4\u0301i t\u01B0\u01A1\u0323ng tham chi\u00EA\u0301u kh\u00F4ng r\u00F4\u0303ng."},
   {"V2_REQUIRE_OUTER_CLASS", "C\u00E2\u0300n ke\u0300m theo m\u00F4\u0323t ba\u0309n \u01B0\u0301ng du\u0323ng cu\u0309a {0}."},
   {"V2_TYPE_ARGUMENT_MISMATCH", "Kh\u00F4ng th\u00EA\u0309 kh\u01A1\u0301p ca\u0301c \u0111\u00F4\u0301i s\u00F4\u0301 cu\u0309a loa\u0323i \u0111\u00F4\u0301i v\u01A1\u0301i {0}."},
   {"V2_TYPE_NOT_ALLOWED", "Kh\u00F4ng cho phe\u0301p tham chi\u00EA\u0301u loa\u0323i ta\u0323i \u0111\u00E2y."},
   {"V2_TYPE_NOT_FOUND", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y loa\u0323i {0}."},
   {"V2_VOID_RETURN", "Kh\u00F4ng th\u00EA\u0309 tra\u0309 v\u00EA\u0300 gia\u0301 tri\u0323 t\u01B0\u0300 ph\u01B0\u01A1ng th\u01B0\u0301c void."},
   {"V2_IMPORT_UNUSED", "Ca\u0309nh ba\u0301o: L\u00EA\u0323nh nh\u00E2\u0323p ch\u01B0a \u0111\u01B0\u01A1\u0323c s\u01B0\u0309 du\u0323ng."},
   {"V2_DOC_REFERENCE_NOT_FOUND", "Ca\u0309nh ba\u0301o: Kh\u00F4ng ti\u0300m th\u00E2\u0301y tham chi\u00EA\u0301u ta\u0300i li\u00EA\u0323u {0}."},
   {"V2_AMBIGUOUS_DOC_REFERENCE", "Ca\u0309nh ba\u0301o: Tham chi\u00EA\u0301u ta\u0300i li\u00EA\u0323u {0} kh\u00F4ng ro\u0303 ra\u0300ng."},
   {"V2_MISSING_METHOD_BODY", "Thi\u00EA\u0301u n\u00F4\u0323i dung ph\u01B0\u01A1ng th\u01B0\u0301c ho\u0103\u0323c ha\u0303y khai ba\u0301o d\u01B0\u01A1\u0301i da\u0323ng tr\u01B0\u0300u t\u01B0\u01A1\u0323ng."},
   {"V2_EMPTY_CHAR_LITERAL", "Ky\u0301 t\u01B0\u0323 ch\u01B0\u0303 bi\u0323 tr\u00F4\u0301ng."},
   {"V2_INVALID_CHAR_LITERAL", "Ky\u0301 t\u01B0\u0323 ch\u01B0\u0303 kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_INVALID_ESCAPE_SEQUENCE", "Th\u01B0\u0301 t\u01B0\u0323 thoa\u0301t kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_INVALID_STRING_LITERAL", "Ky\u0301 t\u01B0\u0323 chu\u00F4\u0303i kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_BREAK_OUTSIDE_SWITCH_OR_LOOP", "L\u00EA\u0323nh ng\u0103\u0301t b\u00EAn ngoa\u0300i kho\u0301a chuy\u00EA\u0309n \u0111\u00F4\u0309i ho\u0103\u0323c vo\u0300ng l\u0103\u0323p."},
   {"V2_CONTINUE_OUTSIDE_OF_LOOP", "L\u00EA\u0323nh ti\u00EA\u0301p tu\u0323c b\u00EAn ngoa\u0300i vo\u0300ng l\u0103\u0323p."},
   {"V2_MISSING_CASE_OR_DEFAULT_LABEL", "Thi\u00EA\u0301u nha\u0303n \"case\" ho\u0103\u0323c \"default\"."},
   {"V2_TYPE_IS_NOT_DISJUNCTIVE", "Loa\u0323i kh\u00F4ng pha\u0309i la\u0300 loa\u0323i ph\u00E2n bi\u00EA\u0323t."},
   {"V2_EXPECTING_TYPE", "D\u01B0\u0323 ki\u00EA\u0301n loa\u0323i."},
   {"V2_TYPE_IS_NOT_AUTOCLOSEABLE", "Loa\u0323i kh\u00F4ng tri\u00EA\u0309n khai java.lang.AutoCloseable."},
   {"V2_MISSING_RETURN", "Thi\u00EA\u0301u l\u00EA\u0323nh tra\u0309 v\u00EA\u0300."},
   {"V2_FINALLY_CANNOT_COMPLETE", "Kh\u00F4ng th\u00EA\u0309 hoa\u0300n t\u00E2\u0301t m\u00EA\u0323nh \u0111\u00EA\u0300 cu\u00F4\u0301i cu\u0300ng theo ca\u0301ch th\u00F4ng th\u01B0\u01A1\u0300ng."},
   {"V2_FINAL_ALREADY_ASSIGNED", "Bi\u00EA\u0301n cu\u00F4\u0301i cu\u0300ng {0} co\u0301 th\u00EA\u0309 \u0111a\u0303 \u0111\u01B0\u01A1\u0323c ga\u0301n."},
   {"V2_VARIABLE_NOT_ASSIGNED", "Bi\u00EA\u0301n {0} co\u0301 th\u00EA\u0309 ch\u01B0a \u0111\u01B0\u01A1\u0323c kh\u01A1\u0309i ta\u0323o."},
   {"V2_CANNOT_ASSIGN_FINAL", "Kh\u00F4ng th\u00EA\u0309 ga\u0301n cho bi\u00EA\u0301n cu\u00F4\u0301i cu\u0300ng {0}."},
   {"V2_UNREACHABLE_STATEMENT", "Kh\u00F4ng th\u00EA\u0309 truy c\u00E2\u0323p l\u00EA\u0323nh."},
   {"V2_MODIFIER_NOT_ALLOWED", "Kh\u00F4ng cho phe\u0301p l\u01A1\u0301p \u0111i\u00EA\u0300u chi\u0309nh {0} ta\u0323i \u0111\u00E2y."},
   {"V2_GENERIC_TYPE", "{0} la\u0300 loa\u0323i chung."},
   {"V2_SUPER_NOT_FIRST", "L\u00EA\u0323nh go\u0323i l\u01A1\u0301p super pha\u0309i la\u0300 l\u00EA\u0323nh \u0111\u00E2\u0300u ti\u00EAn trong ha\u0300m d\u01B0\u0323ng."},
   {"V2_THIS_NOT_FIRST", "L\u00EA\u0323nh go\u0323i l\u01A1\u0301p na\u0300y pha\u0309i la\u0300 l\u00EA\u0323nh \u0111\u00E2\u0300u ti\u00EAn trong ha\u0300m d\u01B0\u0323ng."},
   {"V2_ILLEGAL_DIAMOND", "Vi\u00EA\u0323c s\u01B0\u0309 du\u0323ng cu\u0301 pha\u0301p kim c\u01B0\u01A1ng la\u0300 kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_TYPE_IS_NOT_ITERABLE", "Loa\u0323i kh\u00F4ng tri\u00EA\u0309n khai java.lang.Iterable."},
   {"V2_ABSTRACT_METHOD_CALL", "Kh\u00F4ng th\u00EA\u0309 go\u0323i ph\u01B0\u01A1ng th\u01B0\u0301c tr\u01B0\u0300u t\u01B0\u01A1\u0323ng {0} trong {1}."},
   {"V2_TARGET_NOT_FUNCTIONAL_INTERFACE", "Bi\u00EA\u0309u th\u01B0\u0301c c\u00E2\u0300n giao di\u00EA\u0323n ch\u01B0\u0301c n\u0103ng \u0111i\u0301ch t\u01B0\u01A1ng thi\u0301ch."},
   {"V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET", "Bi\u00EA\u0309u th\u01B0\u0301c kh\u00F4ng t\u01B0\u01A1ng thi\u0301ch v\u01A1\u0301i giao di\u00EA\u0323n ch\u01B0\u0301c n\u0103ng \u0111i\u0301ch."},
   {"V2_CANNOT_INSTANTIATE_ENUMS", "Kh\u00F4ng th\u00EA\u0309 ta\u0323o \u0111\u00F4\u0301i t\u01B0\u01A1\u0323ng danh mu\u0323c."},
   {"V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL", "{0} kh\u00F4ng pha\u0309i la\u0300 bi\u00EA\u0301n cu\u00F4\u0301i cu\u0300ng ho\u0103\u0323c bi\u00EA\u0301n cu\u00F4\u0301i cu\u0300ng co\u0301 hi\u00EA\u0323u l\u01B0\u0323c."},
   {"V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE", "Vi\u00EA\u0323c ghi \u0111e\u0300 {0}, ch\u00EA\u0301 \u0111\u00F4\u0323 hi\u00EA\u0309n thi\u0323 kh\u00F4ng t\u01B0\u01A1ng thi\u0301ch, la\u0300 kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE", "Vi\u00EA\u0323c ghi \u0111e\u0300 {0}, loa\u0323i d\u01B0\u0303 li\u00EA\u0323u tra\u0309 v\u00EA\u0300, la\u0300 kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_ILLEGAL_OVERRIDE_ANNOTATION", "Chu\u0301 thi\u0301ch @Override kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE", "Vi\u00EA\u0323c ghi \u0111e\u0300 {0}, loa\u0323i xa\u0309y ra kh\u00F4ng t\u01B0\u01A1ng thi\u0301ch, la\u0300 kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_MISSING_ANNOTATION_ARGUMENT", "Thi\u00EA\u0301u \u0111\u00F4\u0301i s\u00F4\u0301 chu\u0301 thi\u0301ch cho ph\u00E2\u0300n t\u01B0\u0309 {0}."},
   {"V2_MISSING_ANNOTATION_ELEMENT_NAME", "Thi\u00EA\u0301u t\u00EAn ph\u00E2\u0300n t\u01B0\u0309 chu\u0301 thi\u0301ch."},
   {"V2_CYCLIC_ANNOTATION_TYPE_REFERENCE", "Loa\u0323i chu\u0301 thi\u0301ch chu ky\u0300 ch\u01B0\u0301a tham chi\u00EA\u0301u {0}."},
   {"V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y t\u00EAn ph\u00E2\u0300n t\u01B0\u0309 chu\u0301 thi\u0301ch {0}."},
   {"V2_INVALID_ANNOTATION_MEMBER_TYPE", "Loa\u0323i tha\u0300nh ph\u00E2\u0300n chu\u0301 thi\u0301ch {0} kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_NOT_A_CONSTANT_EXPRESSION", "Bi\u00EA\u0309u th\u01B0\u0301c kh\u00F4ng pha\u0309i la\u0300 m\u00F4\u0323t bi\u00EA\u0309u th\u01B0\u0301c h\u0103\u0300ng s\u00F4\u0301."},
   {"V2_REQUIRE_VARIABLE", "Bi\u00EA\u0309u th\u01B0\u0301c kh\u00F4ng pha\u0309i la\u0300 bi\u00EA\u0301n."},
   {"V2_INCOMPATIBLE_TYPES", "Loa\u0323i kh\u00F4ng t\u01B0\u01A1ng thi\u0301ch, c\u00E2\u0300n {0}, ti\u0300m th\u00E2\u0301y {1}."},
   {"V2_ILLEGAL_ARRAY_INITIALIZER", "Tri\u0300nh kh\u01A1\u0309i ta\u0323o ma\u0309ng kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_EXCEPTION_NEVER_THROWN", "Ngoa\u0323i l\u00EA\u0323 {0} ch\u01B0a bao gi\u01A1\u0300 xa\u0309y ra."},
   {"V2_SWITCH_CASE_FALL_THROUGH", "Co\u0301 th\u00EA\u0309 r\u01A1\u0301t xuy\u00EAn va\u0300o tr\u01B0\u01A1\u0300ng h\u01A1\u0323p."},
   {"V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION", "Bi\u00EA\u0309u th\u01B0\u0301c \u0111\u00F4\u0301i s\u00F4\u0301 cu\u0309a ph\u01B0\u01A1ng th\u01B0\u0301c kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."},
   {"V2_GENERIC_COMPILER_ERROR", "L\u00F4\u0303i: {0}."},
   {"V2_GENERIC_COMPILER_NOTE", "L\u01B0u y\u0301: {0}."},
   {"V2_GENERIC_COMPILER_WARNING", "Ca\u0309nh ba\u0301o: {0}."},
   {"V2_WRONG_TARGET_META_ANNOTATION", "Loa\u0323i chu\u0301 thi\u0301ch co\u0301 m\u00F4\u0323t si\u00EAu chu\u0301 thi\u0301ch @Target kh\u00F4ng t\u01B0\u01A1ng thi\u0301ch."},
   {"V2_WRONG_RECEIVER_TYPE", "Loa\u0323i tham s\u00F4\u0301 nh\u00E2\u0323n kh\u00F4ng kh\u01A1\u0301p v\u01A1\u0301i loa\u0323i l\u01A1\u0301p \u0111i ke\u0300m."},
   {"V2_ANONYMOUS_CLASS_CONSTRUCTOR", "Kh\u00F4ng cho phe\u0301p ha\u0300m d\u01B0\u0323ng trong ca\u0301c l\u01A1\u0301p \u00E2\u0309n danh."},
   {"V2_UNCHECKED_CONVERSION", "Chuy\u00EA\u0309n \u0111\u00F4\u0309i kh\u00F4ng \u0111\u01B0\u01A1\u0323c ki\u00EA\u0309m tra."},
   {"V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS", "Ca\u0301c \u0111\u00F4\u0301i s\u00F4\u0301 loa\u0323i bi\u0323 d\u01B0 th\u01B0\u0300a."},
   {"V2_POTENTIAL_LAMBDA", "Bi\u00EA\u0309u th\u01B0\u0301c co\u0301 th\u00EA\u0309 chuy\u00EA\u0309n tha\u0300nh bi\u00EA\u0309u th\u01B0\u0301c lambda."},
   {"V2_INVALID_TEXT_BLOCK_LITERAL", "Gia\u0301 tri\u0323 h\u0103\u0300ng s\u00F4\u0301 kh\u00F4\u0301i v\u0103n ba\u0309n kh\u00F4ng h\u01A1\u0323p l\u00EA\u0323."}
  };
  
  /**
   * Each constant below holds its own name as its value and serves as the key for the matching row
   * of contents. Because these are static final Strings initialised with literals, they are
   * compile-time constants. javac copies the value into every class that uses them, so a changed
   * value has no effect on such a class until it is recompiled. A constant whose value matches no
   * key in the table still compiles and only fails at lookup time. The comment beside each
   * constant shows the message text for reading only; the row in contents is what lookups return,
   * so an edit must go there.
   */
  public static final String PARSER_ERROR_EOF = 
    "PARSER_ERROR_EOF";                                 /** Kết thúc tập tin ngoài dự kiến **/
  public static final String PARSER_ERROR_EXITING = 
    "PARSER_ERROR_EXITING";                             /** Có quá nhiều lỗi... đã dừng phân tách **/
  public static final String PARSER_ERROR_SKIPPING = 
    "PARSER_ERROR_SKIPPING";                            /** Không thể phân tách... bỏ qua để chuyển sang vùng có thể phân tách tiếp theo **/
  public static final String PARSER_ERROR_UNEXPECTED = 
    "PARSER_ERROR_UNEXPECTED";                          /** Mã thông báo ngoài dự kiến **/
  /**
   * This pattern has one argument slot, {0}, and the bundle returns it with the braces still in
   * place. If a caller formats it with java.text.MessageFormat, a missing argument is printed as
   * the literal text "{0}" and surplus arguments are ignored. Under MessageFormat, braces and
   * single quotes are special in every pattern of this table, while double quotes are plain
   * characters.
   */
  public static final String PARSER_ERROR_UNIMPLEMENTED = 
    "PARSER_ERROR_UNIMPLEMENTED";                       /** Trình phân tích cú pháp chưa triển khai cú pháp này: {0} **/
  /**
   * Within the PTERR_ keys, PTERR_EXPECTING1 and PTERR_NOT_IMPLEMENTED_YET take one argument and
   * PTERR_EXPECTING2 takes two. The rest take none, so adding a brace to their text would create a
   * slot.
   */
  public static final String PTERR_ALTER_ATTR_MODIFY = 
    "PTERR_ALTER_ATTR_MODIFY";                          /** Thao tác ALTER ATTRIBUTE không hợp lệ **/
  public static final String PTERR_ALTER_TYPE = 
    "PTERR_ALTER_TYPE";                                 /** Thao tác ALTER TYPE không hợp lệ **/
  public static final String PTERR_EXPECTING1 = 
    "PTERR_EXPECTING1";                                 /** Dự kiến {0} **/
  /**
   * Slots are numbered, so a translation may place {0} and {1} in its own word order while callers
   * still pass arguments in one fixed order. With the arguments ("THEN", "LOOP") this pattern
   * yields "Dự kiến THEN hoặc LOOP".
   */
  public static final String PTERR_EXPECTING2 = 
    "PTERR_EXPECTING2";                                 /** Dự kiến {0} hoặc {1} **/
  public static final String PTERR_EXPECTING_STR = 
    "PTERR_EXPECTING_STR";                              /** Dự kiến ký tự chuỗi. **/
  public static final String PTERR_INTERNAL_ERROR = 
    "PTERR_INTERNAL_ERROR";                             /** Lỗi nội bộ **/
  public static final String PTERR_INVALID_INTERVAL = 
    "PTERR_INVALID_INTERVAL";                           /** INTERVAL không hợp lệ **/
  public static final String PTERR_INVALID_PREDICATE = 
    "PTERR_INVALID_PREDICATE";                          /** Vị từ không hợp lệ **/
  public static final String PTERR_INVALID_TYPE_DEF = 
    "PTERR_INVALID_TYPE_DEF";                           /** Định nghĩa TYPE không hợp lệ **/
  public static final String PTERR_NOT_IMPLEMENTED_YET = 
    "PTERR_NOT_IMPLEMENTED_YET";                        /** Chưa triển khai: {0} **/
  public static final String PTERR_PARAMETER_STYLE = 
    "PTERR_PARAMETER_STYLE";                            /** PARAMETER STYLE không hợp lệ **/
  public static final String PTERR_PARTITION = 
    "PTERR_PARTITION";                                  /** Trình kích hoạt PARTITION không hợp lệ **/
  public static final String PTERR_SQLJ_USING = 
    "PTERR_SQLJ_USING";                                 /** Mệnh đề SQLJ USING không hợp lệ **/
  /**
   * The message text here is identical to that of PARSER_ERROR_UNEXPECTED, but the two keys have
   * separate rows. Editing one leaves the other unchanged. The same holds for
   * PTERR_INVALID_INTERVAL and QCERR_INVALID_INTERVAL.
   */
  public static final String PTERR_UNEXPECTED_TOKEN = 
    "PTERR_UNEXPECTED_TOKEN";                           /** Mã thông báo ngoài dự kiến **/
  /**
   * None of the QCERR_ messages takes an argument; each is returned and shown as stored.
   */
  public static final String QCERR_INVALID_CASE = 
    "QCERR_INVALID_CASE";                               /** Mệnh đề CASE không hợp lệ **/
  public static final String QCERR_INVALID_DBNM = 
    "QCERR_INVALID_DBNM";                               /** Tên cơ sở dữ liệu không hợp lệ **/
  public static final String QCERR_INVALID_EXPRESSION = 
    "QCERR_INVALID_EXPRESSION";                         /** Biểu thức không hợp lệ **/
  public static final String QCERR_INVALID_HEURISTIC = 
    "QCERR_INVALID_HEURISTIC";                          /** HEURISTIC không hợp lệ **/
  public static final String QCERR_INVALID_INTERVAL = 
    "QCERR_INVALID_INTERVAL";                           /** INTERVAL không hợp lệ **/
  public static final String QCERR_INVALID_JOIN = 
    "QCERR_INVALID_JOIN";                               /** JOIN không hợp lệ **/
  public static final String QCERR_INVALID_LOCK_TABLE = 
    "QCERR_INVALID_LOCK_TABLE";                         /** Lệnh LOCK TABLE không hợp lệ **/
  public static final String QCERR_INVALID_USING = 
    "QCERR_INVALID_USING";                              /** Mệnh đề USING không hợp lệ **/
  public static final String QCERR_LISTSIZE_MISMATCH = 
    "QCERR_LISTSIZE_MISMATCH";                          /** Kích cỡ danh sách biểu thức không khớp **/
  public static final String QCERR_MISSING_EXPRESSION = 
    "QCERR_MISSING_EXPRESSION";                         /** Thiếu biểu thức **/
  public static final String QCERR_NO_ALIAS = 
    "QCERR_NO_ALIAS";                                   /** Không cho phép đặt bí danh **/
  public static final String QCERR_NO_CUBE_ROLLUP = 
    "QCERR_NO_CUBE_ROLLUP";                             /** Không cho phép CUBE/ROLLUP **/
  public static final String QCERR_NO_INLINE_VIEW = 
    "QCERR_NO_INLINE_VIEW";                             /** Không cho phép chế độ xem nội tuyến **/
  public static final String QCERR_NO_LIST_OPERANDS = 
    "QCERR_NO_LIST_OPERANDS";                           /** Không cho phép danh sách toán hạng **/
  public static final String QCERR_NO_SAMPLE = 
    "QCERR_NO_SAMPLE";                                  /** Không cho phép mệnh đề SAMPLE **/
  public static final String QCERR_RELOP_NEED_ANYALL = 
    "QCERR_RELOP_NEED_ANYALL";                          /** Phải có ANY hoặc ALL sau toán tử quan hệ. **/
  public static final String QCERR_SUBQUERY_REQUIRED = 
    "QCERR_SUBQUERY_REQUIRED";                          /** Phải có truy vấn con **/
  /**
   * The figure 32767 is literal text in this message. Nothing in this class derives it or checks
   * any count against it, so a different limit needs this text edited.
   */
  public static final String QCERR_TOO_MANY_OPERANDS = 
    "QCERR_TOO_MANY_OPERANDS";                          /** Đã vượt quá giới hạn tối đa 32767 toán hạng. **/
  public static final String QCERR_UNRECOGNISED_PIVOT_CLAUSE = 
    "QCERR_UNRECOGNISED_PIVOT_CLAUSE";                  /** Không nhận dạng được mệnh đề PIVOT **/
  public static final String QCERR_UNRECOGNISED_UNPIVOT_CLAUSE = 
    "QCERR_UNRECOGNISED_UNPIVOT_CLAUSE";                /** Không nhận dạng được mệnh đề UNPIVOT **/
  public static final String QCERR_UNKNOWN = 
    "QCERR_UNKNOWN";                                    /** Lỗi không xác định **/
  /**
   * Several PPARSER_ keys carry the same text as the JPARSER_ key with the same suffix: colon,
   * comma, identifier, left and right parenthesis, and semicolon. They are distinct keys, so each
   * row is translated and kept on its own.
   */
  public static final String PPARSER_ERROR_EXPECTING_COLON = 
    "PPARSER_ERROR_EXPECTING_COLON";                    /** Dự kiến: **/
  public static final String PPARSER_ERROR_EXPECTING_COMMA = 
    "PPARSER_ERROR_EXPECTING_COMMA";                    /** Dự kiến , **/
  public static final String PPARSER_ERROR_EXPECTING_IDENTIFIER = 
    "PPARSER_ERROR_EXPECTING_IDENTIFIER";               /** Mã nhận dạng dự kiến **/
  public static final String PPARSER_ERROR_EXPECTING_INT_LITERAL = 
    "PPARSER_ERROR_EXPECTING_INT_LITERAL";              /** Dự kiến hằng số nguyên. **/
  public static final String PPARSER_ERROR_EXPECTING_LPAREN = 
    "PPARSER_ERROR_EXPECTING_LPAREN";                   /** Dự kiến ( **/
  public static final String PPARSER_ERROR_EXPECTING_RANGE = 
    "PPARSER_ERROR_EXPECTING_RANGE";                    /** Dự kiến .. **/
  public static final String PPARSER_ERROR_EXPECTING_RLABEL = 
    "PPARSER_ERROR_EXPECTING_RLABEL";                   /** Dự kiến >> **/
  public static final String PPARSER_ERROR_EXPECTING_RPAREN = 
    "PPARSER_ERROR_EXPECTING_RPAREN";                   /** Dự kiến ) **/
  public static final String PPARSER_ERROR_EXPECTING_SEMI = 
    "PPARSER_ERROR_EXPECTING_SEMI";                     /** Dự kiến ; **/
  /**
   * The PPARSER_ERROR_EXPECTING_KW_ messages name the keyword in capitals inside fixed text and
   * take no argument. A new keyword therefore needs its own row and its own constant.
   */
  public static final String PPARSER_ERROR_EXPECTING_KW_AND = 
    "PPARSER_ERROR_EXPECTING_KW_AND";                   /** Dự kiến từ khóa AND **/
  public static final String PPARSER_ERROR_EXPECTING_KW_BY = 
    "PPARSER_ERROR_EXPECTING_KW_BY";                    /** Dự kiến từ khóa BY **/
  public static final String PPARSER_ERROR_EXPECTING_KW_COLLECT = 
    "PPARSER_ERROR_EXPECTING_KW_COLLECT";               /** Dự kiến từ khóa COLLECT **/
  public static final String PPARSER_ERROR_EXPECTING_KW_CURSOR = 
    "PPARSER_ERROR_EXPECTING_KW_CURSOR";                /** Dự kiến từ khóa CURSOR **/
  public static final String PPARSER_ERROR_EXPECTING_KW_END = 
    "PPARSER_ERROR_EXPECTING_KW_END";                   /** Dự kiến từ khóa END **/
  public static final String PPARSER_ERROR_EXPECTING_KW_FROM = 
    "PPARSER_ERROR_EXPECTING_KW_FROM";                  /** Dự kiến từ khóa FROM **/
  public static final String PPARSER_ERROR_EXPECTING_KW_INSERT = 
    "PPARSER_ERROR_EXPECTING_KW_INSERT";                /** Dự kiến từ khóa INSERT **/
  public static final String PPARSER_ERROR_EXPECTING_KW_IN = 
    "PPARSER_ERROR_EXPECTING_KW_IN";                    /** Dự kiến từ khóa IN **/
  public static final String PPARSER_ERROR_EXPECTING_KW_IS = 
    "PPARSER_ERROR_EXPECTING_KW_IS";                    /** Dự kiến từ khóa IS **/
  public static final String PPARSER_ERROR_EXPECTING_KW_INTO = 
    "PPARSER_ERROR_EXPECTING_KW_INTO";                  /** Dự kiến từ khóa INTO **/
  public static final String PPARSER_ERROR_EXPECTING_KW_LOOP = 
    "PPARSER_ERROR_EXPECTING_KW_LOOP";                  /** Dự kiến từ khóa LOOP **/
  public static final String PPARSER_ERROR_EXPECTING_KW_NULL = 
    "PPARSER_ERROR_EXPECTING_KW_NULL";                  /** Dự kiến từ khóa NULL **/
  public static final String PPARSER_ERROR_EXPECTING_KW_SELECT = 
    "PPARSER_ERROR_EXPECTING_KW_SELECT";                /** Dự kiến từ khóa SELECT **/
  public static final String PPARSER_ERROR_EXPECTING_KW_THEN = 
    "PPARSER_ERROR_EXPECTING_KW_THEN";                  /** Dự kiến từ khóa THEN **/
  public static final String PPARSER_ERROR_EXPECTING_KW_TYPE = 
    "PPARSER_ERROR_EXPECTING_KW_TYPE";                  /** Dự kiến từ khóa TYPE **/
  public static final String PPARSER_ERROR_EXPECTING_KW_VALUES = 
    "PPARSER_ERROR_EXPECTING_KW_VALUES";                /** Dự kiến từ khóa VALUES **/
  public static final String PPARSER_ERROR_EXPECTING_KW_WHEN = 
    "PPARSER_ERROR_EXPECTING_KW_WHEN";                  /** Dự kiến từ khóa WHEN **/
  public static final String PPARSER_ERROR_EXPECTING_KW_WITH = 
    "PPARSER_ERROR_EXPECTING_KW_WITH";                  /** Dự kiến từ khóa WITH **/
  public static final String PPARSER_ERROR_NOT_A_DATA_TYPE = 
    "PPARSER_ERROR_NOT_A_DATA_TYPE";                    /** Không nhận ra được dưới dạng loại dữ liệu hợp lệ. **/
  /**
   * The JCONTEXT_ values are short noun phrases with no closing period and no argument slots,
   * unlike the sentence-style messages around them.
   */
  public static final String JCONTEXT_PARMTYPE = 
    "JCONTEXT_PARMTYPE";                                /** Loại tham số **/
  public static final String JCONTEXT_PARMVAR = 
    "JCONTEXT_PARMVAR";                                 /** Biến tham số **/
  public static final String JCONTEXT_VARNAME = 
    "JCONTEXT_VARNAME";                                 /** Tên biến **/
  public static final String JCONTEXT_FIELDVAR = 
    "JCONTEXT_FIELDVAR";                                /** Biến trường **/
  public static final String JCONTEXT_INIT = 
    "JCONTEXT_INIT";                                    /** Trình khởi chạy **/
  public static final String JCONTEXT_METHNAME = 
    "JCONTEXT_METHNAME";                                /** Tên phương thức **/
  public static final String JCONTEXT_PARMLIST = 
    "JCONTEXT_PARMLIST";                                /** Danh sách tham số chính thức **/
  public static final String JCONTEXT_THROWS = 
    "JCONTEXT_THROWS";                                  /** Xảy ra ngoại lệ **/
  public static final String JCONTEXT_METHBODY = 
    "JCONTEXT_METHBODY";                                /** Nội dung của phương thức/hàm dựng **/
  public static final String JCONTEXT_MEMBER = 
    "JCONTEXT_MEMBER";                                  /** Khai báo thành viên **/
  public static final String JCONTEXT_INNER = 
    "JCONTEXT_INNER";                                   /** Giao diện/lớp bên trong **/
  public static final String JCONTEXT_CONSTRUCTOR = 
    "JCONTEXT_CONSTRUCTOR";                             /** Hàm dựng **/
  public static final String JCONTEXT_METH = 
    "JCONTEXT_METH";                                    /** Phương thức **/
  public static final String JCONTEXT_FIELD = 
    "JCONTEXT_FIELD";                                   /** Trường **/
  public static final String JCONTEXT_PACKAGENAME = 
    "JCONTEXT_PACKAGENAME";                             /** Tên gói **/
  public static final String JCONTEXT_IMPORTNAME = 
    "JCONTEXT_IMPORTNAME";                              /** Tên lệnh nhập **/
  public static final String JCONTEXT_PACKAGE = 
    "JCONTEXT_PACKAGE";                                 /** Lệnh gói **/
  public static final String JCONTEXT_IMPORT = 
    "JCONTEXT_IMPORT";                                  /** Lệnh nhập **/
  public static final String JCONTEXT_IMPLEMENTS = 
    "JCONTEXT_IMPLEMENTS";                              /** Lệnh triển khai **/
  public static final String JCONTEXT_CLASS = 
    "JCONTEXT_CLASS";                                   /** Lớp/Giao diện **/
  public static final String JCONTEXT_TYPEBODY = 
    "JCONTEXT_TYPEBODY";                                /** Nội dung của lớp/giao diện **/
  public static final String JCONTEXT_CONTROL = 
    "JCONTEXT_CONTROL";                                 /** Mệnh đề/lệnh kiểm soát **/
  public static final String JCONTEXT_CODEELEM = 
    "JCONTEXT_CODEELEM";                                /** Phần tử mã **/
  public static final String JCONTEXT_LABELLABLE = 
    "JCONTEXT_LABELLABLE";                              /** Lệnh có thể gắn nhãn **/
  public static final String JCONTEXT_STMT_DECL = 
    "JCONTEXT_STMT_DECL";                               /** Lệnh hoặc khai báo biến **/
  /**
   * None of the JPARSER_ messages takes an argument.
   */
  public static final String JPARSER_ERROR_BAD_LABELED_STATEMENT = 
    "JPARSER_ERROR_BAD_LABELED_STATEMENT";              /** Không thể gắn nhãn lệnh này **/
  public static final String JPARSER_ERROR_EMPTY_EXPRESSION = 
    "JPARSER_ERROR_EMPTY_EXPRESSION";                   /** Biểu thức trống **/
  public static final String JPARSER_ERROR_EXPECTING_COLON = 
    "JPARSER_ERROR_EXPECTING_COLON";                    /** Dự kiến: **/
  public static final String JPARSER_ERROR_EXPECTING_COMMA = 
    "JPARSER_ERROR_EXPECTING_COMMA";                    /** Dự kiến , **/
  public static final String JPARSER_ERROR_EXPECTING_DOT = 
    "JPARSER_ERROR_EXPECTING_DOT";                      /** Dự kiến . **/
  public static final String JPARSER_ERROR_EXPECTING_IDENTIFIER = 
    "JPARSER_ERROR_EXPECTING_IDENTIFIER";               /** Mã nhận dạng dự kiến **/
  public static final String JPARSER_ERROR_EXPECTING_LBRACE = 
    "JPARSER_ERROR_EXPECTING_LBRACE";                   /** Dự kiến { **/
  public static final String JPARSER_ERROR_EXPECTING_LBRACKET = 
    "JPARSER_ERROR_EXPECTING_LBRACKET";                 /** Dự kiến [ **/
  public static final String JPARSER_ERROR_EXPECTING_LPAREN = 
    "JPARSER_ERROR_EXPECTING_LPAREN";                   /** Dự kiến ( **/
  public static final String JPARSER_ERROR_EXPECTING_RBRACE = 
    "JPARSER_ERROR_EXPECTING_RBRACE";                   /** Dự kiến } **/
  public static final String JPARSER_ERROR_EXPECTING_RBRACKET = 
    "JPARSER_ERROR_EXPECTING_RBRACKET";                 /** Dự kiến ] **/
  public static final String JPARSER_ERROR_EXPECTING_RPAREN = 
    "JPARSER_ERROR_EXPECTING_RPAREN";                   /** Dự kiến ) **/
  public static final String JPARSER_ERROR_EXPECTING_SEMI = 
    "JPARSER_ERROR_EXPECTING_SEMI";                     /** Dự kiến ; **/
  /**
   * The double quotes around while are escaped with a backslash because they sit inside a Java
   * string literal. Under MessageFormat they stay plain characters and need no quoting.
   */
  public static final String JPARSER_ERROR_EXPECTING_WHILE = 
    "JPARSER_ERROR_EXPECTING_WHILE";                    /** Dự kiến từ khóa "while" **/
  public static final String JPARSER_ERROR_ILLEGAL_TYPECAST = 
    "JPARSER_ERROR_ILLEGAL_TYPECAST";                   /** Trông giống như sự chuyển đổi loại nhưng không phải **/
  public static final String JPARSER_ERROR_INTERFACE_CANT_IMPLEMENT = 
    "JPARSER_ERROR_INTERFACE_CANT_IMPLEMENT";           /** Giao diện không thể sử dụng từ khóa "triển khai" **/
  public static final String JPARSER_ERROR_NOT_A_PRIMARY = 
    "JPARSER_ERROR_NOT_A_PRIMARY";                      /** Không phải là loại hoặc biểu thức hợp lệ **/
  public static final String JPARSER_ERROR_NOT_A_SELECTOR = 
    "JPARSER_ERROR_NOT_A_SELECTOR";                     /** Không phải là bộ chọn biểu thức hợp lệ **/
  public static final String JPARSER_ERROR_NOT_IDENTIFIER_PRIMARY = 
    "JPARSER_ERROR_NOT_IDENTIFIER_PRIMARY";             /** Chỉ các mã nhận dạng, "super", "this" và "class" mới có thể là một phần của biểu thức chính **/
  /**
   * The V2_ messages are full sentences ending in a period, and several of them take arguments.
   * Those with slots are V2_EXPECTING_ONE, V2_EXPECTING_TWO, V2_EXTENDS_NOT_ALLOWED,
   * V2_IMPLEMENTS_NOT_ALLOWED, V2_UNEXPECTED and the groups noted further down.
   */
  public static final String V2_UNKNOWN = 
    "V2_UNKNOWN";                                       /** Lỗi không xác định. **/
  public static final String V2_INTERNAL = 
    "V2_INTERNAL";                                      /** Lỗi nội bộ. **/
  public static final String V2_NOT_IMPLEMENTED_YET = 
    "V2_NOT_IMPLEMENTED_YET";                           /** Chưa triển khai. **/
  public static final String V2_NUMBER_FORMAT = 
    "V2_NUMBER_FORMAT";                                 /** Lỗi định dạng số. **/
  public static final String V2_NUMERIC_OVERFLOW = 
    "V2_NUMERIC_OVERFLOW";                              /** Tràn số. **/
  public static final String V2_NUMERIC_UNDERFLOW = 
    "V2_NUMERIC_UNDERFLOW";                             /** Hụt số. **/
  public static final String V2_SCAN_GENERIC = 
    "V2_SCAN_GENERIC";                                  /** Lỗi trình quét nói chung. **/
  public static final String V2_CONSTRUCTOR_NAME = 
    "V2_CONSTRUCTOR_NAME";                              /** Khai báo phương thức không hợp lệ; yêu cầu phải có loại dữ liệu trả về. **/
  public static final String V2_EMPTY_EXPRESSION = 
    "V2_EMPTY_EXPRESSION";                              /** Biểu thức trống. **/
  public static final String V2_EXPECTING_ONE = 
    "V2_EXPECTING_ONE";                                 /** Dự kiến {0}. **/
  /**
   * Same slot layout as PTERR_EXPECTING2: {0} first, {1} after "hoặc".
   */
  public static final String V2_EXPECTING_TWO = 
    "V2_EXPECTING_TWO";                                 /** Dự kiến {0} hoặc {1}. **/
  /**
   * The argument opens the sentence. With "X" the result is "X không cho phép "extends"." Because
   * {0} comes first, a lower-case argument produces a sentence that starts in lower case.
   */
  public static final String V2_EXTENDS_NOT_ALLOWED = 
    "V2_EXTENDS_NOT_ALLOWED";                           /** {0} không cho phép "extends". **/
  public static final String V2_EXTENDS_TOO_MANY = 
    "V2_EXTENDS_TOO_MANY";                              /** Các lớp chỉ có thể mở rộng một lớp. **/
  public static final String V2_ILLEGAL_LABEL = 
    "V2_ILLEGAL_LABEL";                                 /** Các nhãn chỉ có thể áp dụng cho khối và lệnh lặp. **/
  public static final String V2_ILLEGAL_START_OF_EXPR = 
    "V2_ILLEGAL_START_OF_EXPR";                         /** Mở đầu của biểu thức không hợp lệ. **/
  public static final String V2_IMPLEMENTS_NOT_ALLOWED = 
    "V2_IMPLEMENTS_NOT_ALLOWED";                        /** {0} không cho phép "implements". **/
  public static final String V2_LONE_CATCH = 
    "V2_LONE_CATCH";                                    /** "catch" không có "try". **/
  public static final String V2_LONE_ELSE = 
    "V2_LONE_ELSE";                                     /** "else" không có "if". **/
  public static final String V2_LONE_FINALLY = 
    "V2_LONE_FINALLY";                                  /** "finally" không có "try". **/
  public static final String V2_LONE_TRY = 
    "V2_LONE_TRY";                                      /** "try" không có "catch" hoặc "finally". **/
  public static final String V2_MISSING_CONDITION = 
    "V2_MISSING_CONDITION";                             /** Thiếu biểu thức điều kiện. **/
  public static final String V2_MODIFIER_REPEATED = 
    "V2_MODIFIER_REPEATED";                             /** Lớp điều chỉnh bị lặp. **/
  public static final String V2_PARSE_GENERIC = 
    "V2_PARSE_GENERIC";                                 /** Lỗi trình phân tích cú pháp chung. **/
  public static final String V2_REQUIRE_BLOCK = 
    "V2_REQUIRE_BLOCK";                                 /** Bắt buộc phải có khối. **/
  /**
   * The token is placed mid-sentence. With ";" the result is "Mã thông báo ; ngoài dự kiến." This
   * differs from PARSER_ERROR_UNEXPECTED, which takes no argument.
   */
  public static final String V2_UNEXPECTED = 
    "V2_UNEXPECTED";                                    /** Mã thông báo {0} ngoài dự kiến. **/
  public static final String V2_METHOD_NAME = 
    "V2_METHOD_NAME";                                   /** Phương thức có cùng tên với lớp đi kèm. **/
  public static final String V2_ASSERT_IDENTIFIER = 
    "V2_ASSERT_IDENTIFIER";                             /** "assert" được dùng làm mã nhận dạng. **/
  public static final String V2_ILLEGAL_ANNOTATION = 
    "V2_ILLEGAL_ANNOTATION";                            /** Chỉ có thể khai báo chú thích. **/
  public static final String V2_ILLEGAL_VARARGS = 
    "V2_ILLEGAL_VARARGS";                               /** Đối số của biến chỉ được phép cho tham số cuối cùng. **/
  public static final String V2_ILLEGAL_DEFAULT = 
    "V2_ILLEGAL_DEFAULT";                               /** Chỉ các loại chú thích mới được có giá trị trả về là phương thức mặc định. **/
  public static final String V2_ILLEGAL_TYPE_PARAMETERS = 
    "V2_ILLEGAL_TYPE_PARAMETERS";                       /** Các tham số loại không được phép ở đây. **/
  public static final String V2_ABSTRACT_CLASS = 
    "V2_ABSTRACT_CLASS";                                /** Không thể tạo đối tượng lớp trừu tượng. **/
  public static final String V2_AMBIGUOUS_IMPORT = 
    "V2_AMBIGUOUS_IMPORT";                              /** Lệnh nhập không rõ ràng. **/
  public static final String V2_AMBIGUOUS_REF = 
    "V2_AMBIGUOUS_REF";                                 /** Tham chiếu không rõ ràng. **/
  public static final String V2_CANCELLED = 
    "V2_CANCELLED";                                     /** Yêu cầu biên dịch bị hủy. **/
  /**
   * {0} is the type of the value and {1} the type of the variable. With ("String", "int") the
   * result is "Không thể gán giá trị của loại String cho biến của loại int."
   */
  public static final String V2_CANT_ASSIGN = 
    "V2_CANT_ASSIGN";                                   /** Không thể gán giá trị của loại {0} cho biến của loại {1}. **/
  public static final String V2_CANT_EXTEND_ENUM = 
    "V2_CANT_EXTEND_ENUM";                              /** Các lớp không thể mở rộng loại danh mục. **/
  public static final String V2_CANT_EXTEND_FINAL = 
    "V2_CANT_EXTEND_FINAL";                             /** Không thể mở rộng hoặc ghi đè khai báo cuối cùng. **/
  public static final String V2_CANT_EXTEND_INTERFACE = 
    "V2_CANT_EXTEND_INTERFACE";                         /** Các lớp không thể mở rộng loại giao diện. **/
  public static final String V2_CANT_IMPLEMENT_CLASS = 
    "V2_CANT_IMPLEMENT_CLASS";                          /** Giao diện không thể mở rộng loại không phải giao diện. **/
  /**
   * Same two-slot layout as V2_CANT_ASSIGN, with {0} the source type and {1} the target type.
   */
  public static final String V2_CANT_TYPECAST = 
    "V2_CANT_TYPECAST";                                 /** Không thể chuyển đổi giá trị của loại {0} sang biến của loại {1}. **/
  /**
   * One slot, for the name of the exception type.
   */
  public static final String V2_CHECK_EXCEPTION = 
    "V2_CHECK_EXCEPTION";                               /** Ngoại lệ {0} phải được bắt hoặc khai báo thì mới phát sinh. **/
  public static final String V2_CLASS_CIRCULARITY = 
    "V2_CLASS_CIRCULARITY";                             /** Lỗi tuần hoàn của lớp. **/
  public static final String V2_COMPILE_GENERIC = 
    "V2_COMPILE_GENERIC";                               /** Lỗi trình biên soạn nói chung. **/
  public static final String V2_DUPLICATE = 
    "V2_DUPLICATE";                                     /** Trùng lặp định nghĩa của {0}. **/
  public static final String V2_FORWARD_REFERENCE = 
    "V2_FORWARD_REFERENCE";                             /** Tham chiếu trước không hợp lệ. **/
  public static final String V2_IMPORT_NOT_FOUND = 
    "V2_IMPORT_NOT_FOUND";                              /** Không tìm thấy lệnh nhập {0}. **/
  public static final String V2_INVALID_EXPR_STMT = 
    "V2_INVALID_EXPR_STMT";                             /** Không phải là mệnh đề biểu thức hợp lệ. **/
  public static final String V2_INVALID_NAME = 
    "V2_INVALID_NAME";                                  /** Tên/mã nhận dạng không hợp lệ. **/
  public static final String V2_INVALID_OPERATION = 
    "V2_INVALID_OPERATION";                             /** Thao tác không được phép đối với {0}. **/
  public static final String V2_INVALID_SUPERTYPE = 
    "V2_INVALID_SUPERTYPE";                             /** Không thể mở rộng hoặc triển khai loại {0}. **/
  /**
   * {0} is the member being sought and {1} the type searched. With ("x", "A") the result is "Không
   * tìm thấy loại hoặc trường x trong A."
   */
  public static final String V2_MEMBER_NOT_FOUND = 
    "V2_MEMBER_NOT_FOUND";                              /** Không tìm thấy loại hoặc trường {0} trong {1}. **/
  /**
   * Same layout as V2_MEMBER_NOT_FOUND: {0} the method, {1} the type searched.
   */
  public static final String V2_METHOD_NOT_FOUND = 
    "V2_METHOD_NOT_FOUND";                              /** Không tìm thấy phương thức {0} trong {1}. **/
  public static final String V2_MULTIPLE_COMPONENTS = 
    "V2_MULTIPLE_COMPONENTS";                           /** Không thể sử dụng cú pháp một phần tử với nhiều phần tử. **/
  public static final String V2_NAME_NOT_FOUND = 
    "V2_NAME_NOT_FOUND";                                /** Không tìm thấy tên {0}. **/
  public static final String V2_NOT_ACCESSIBLE = 
    "V2_NOT_ACCESSIBLE";                                /** Không cho phép truy cập vào {0}. **/
  public static final String V2_NOT_ANNOTATION_TYPE = 
    "V2_NOT_ANNOTATION_TYPE";                           /** {0} không phải là loại chú thích. **/
  public static final String V2_NOT_ASSIGNABLE = 
    "V2_NOT_ASSIGNABLE";                                /** {0} không phải là biến có thể gán. **/
  public static final String V2_NOT_GENERIC_TYPE = 
    "V2_NOT_GENERIC_TYPE";                              /** {0} không phải là loại chung. **/
  public static final String V2_NOT_THROWABLE = 
    "V2_NOT_THROWABLE";                                 /** {0} không phải là loại phụ của java/lang/Throwable. **/
  public static final String V2_ONLY_STATIC_ACCESS = 
    "V2_ONLY_STATIC_ACCESS";                            /** Không cho phép truy cập {0} từ ngữ cảnh tĩnh. **/
  public static final String V2_REQUIRE_ARRAY = 
    "V2_REQUIRE_ARRAY";                                 /** {0} không phải là loại mảng. **/
  public static final String V2_REQUIRE_FINAL = 
    "V2_REQUIRE_FINAL";                                 /** {0} không phải là biến cuối cùng và không truy cập được từ lớp bên trong. **/
  public static final String V2_REQUIRE_OBJECT = 
    "V2_REQUIRE_OBJECT";                                /** Bắt buộc phải có ở đây một đối tượng tham chiếu không rỗng. **/
  public static final String V2_REQUIRE_OUTER_CLASS = 
    "V2_REQUIRE_OUTER_CLASS";                           /** Cần kèm theo một bản ứng dụng của {0}. **/
  public static final String V2_TYPE_ARGUMENT_MISMATCH = 
    "V2_TYPE_ARGUMENT_MISMATCH";                        /** Không thể khớp các đối số của loại đối với {0}. **/
  public static final String V2_TYPE_NOT_ALLOWED = 
    "V2_TYPE_NOT_ALLOWED";                              /** Không cho phép tham chiếu loại tại đây. **/
  public static final String V2_TYPE_NOT_FOUND = 
    "V2_TYPE_NOT_FOUND";                                /** Không tìm thấy loại {0}. **/
  public static final String V2_VOID_RETURN = 
    "V2_VOID_RETURN";                                   /** Không thể trả về giá trị từ phương thức void. **/
  /**
   * The "Cảnh báo:" prefix is part of the stored text for this key and the two that follow.
   * Passing one of these messages as the argument of V2_GENERIC_COMPILER_WARNING would print the
   * prefix twice.
   */
  public static final String V2_IMPORT_UNUSED = 
    "V2_IMPORT_UNUSED";                                 /** Cảnh báo: Lệnh nhập chưa được sử dụng. **/
  public static final String V2_DOC_REFERENCE_NOT_FOUND = 
    "V2_DOC_REFERENCE_NOT_FOUND";                       /** Cảnh báo: Không tìm thấy tham chiếu tài liệu {0}. **/
  public static final String V2_AMBIGUOUS_DOC_REFERENCE = 
    "V2_AMBIGUOUS_DOC_REFERENCE";                       /** Cảnh báo: Tham chiếu tài liệu {0} không rõ ràng. **/
  public static final String V2_MISSING_METHOD_BODY = 
    "V2_MISSING_METHOD_BODY";                           /** Thiếu nội dung phương thức hoặc hãy khai báo dưới dạng trừu tượng. **/
  public static final String V2_EMPTY_CHAR_LITERAL = 
    "V2_EMPTY_CHAR_LITERAL";                            /** Ký tự chữ bị trống. **/
  public static final String V2_INVALID_CHAR_LITERAL = 
    "V2_INVALID_CHAR_LITERAL";                          /** Ký tự chữ không hợp lệ. **/
  public static final String V2_INVALID_ESCAPE_SEQUENCE = 
    "V2_INVALID_ESCAPE_SEQUENCE";                       /** Thứ tự thoát không hợp lệ. **/
  public static final String V2_INVALID_STRING_LITERAL = 
    "V2_INVALID_STRING_LITERAL";                        /** Ký tự chuỗi không hợp lệ. **/
  public static final String V2_BREAK_OUTSIDE_SWITCH_OR_LOOP = 
    "V2_BREAK_OUTSIDE_SWITCH_OR_LOOP";                  /** Lệnh ngắt bên ngoài khóa chuyển đổi hoặc vòng lặp. **/
  public static final String V2_CONTINUE_OUTSIDE_OF_LOOP = 
    "V2_CONTINUE_OUTSIDE_OF_LOOP";                      /** Lệnh tiếp tục bên ngoài vòng lặp. **/
  public static final String V2_MISSING_CASE_OR_DEFAULT_LABEL = 
    "V2_MISSING_CASE_OR_DEFAULT_LABEL";                 /** Thiếu nhãn "case" hoặc "default". **/
  public static final String V2_TYPE_IS_NOT_DISJUNCTIVE = 
    "V2_TYPE_IS_NOT_DISJUNCTIVE";                       /** Loại không phải là loại phân biệt. **/
  public static final String V2_EXPECTING_TYPE = 
    "V2_EXPECTING_TYPE";                                /** Dự kiến loại. **/
  public static final String V2_TYPE_IS_NOT_AUTOCLOSEABLE = 
    "V2_TYPE_IS_NOT_AUTOCLOSEABLE";                     /** Loại không triển khai java.lang.AutoCloseable. **/
  public static final String V2_MISSING_RETURN = 
    "V2_MISSING_RETURN";                                /** Thiếu lệnh trả về. **/
  public static final String V2_FINALLY_CANNOT_COMPLETE = 
    "V2_FINALLY_CANNOT_COMPLETE";                       /** Không thể hoàn tất mệnh đề cuối cùng theo cách thông thường. **/
  /**
   * Several of the following messages take a single slot for a variable, modifier or method name.
   * They are V2_FINAL_ALREADY_ASSIGNED, V2_VARIABLE_NOT_ASSIGNED, V2_CANNOT_ASSIGN_FINAL,
   * V2_MODIFIER_NOT_ALLOWED, V2_GENERIC_TYPE and V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL.
   */
  public static final String V2_FINAL_ALREADY_ASSIGNED = 
    "V2_FINAL_ALREADY_ASSIGNED";                        /** Biến cuối cùng {0} có thể đã được gán. **/
  public static final String V2_VARIABLE_NOT_ASSIGNED = 
    "V2_VARIABLE_NOT_ASSIGNED";                         /** Biến {0} có thể chưa được khởi tạo. **/
  public static final String V2_CANNOT_ASSIGN_FINAL = 
    "V2_CANNOT_ASSIGN_FINAL";                           /** Không thể gán cho biến cuối cùng {0}. **/
  public static final String V2_UNREACHABLE_STATEMENT = 
    "V2_UNREACHABLE_STATEMENT";                         /** Không thể truy cập lệnh. **/
  public static final String V2_MODIFIER_NOT_ALLOWED = 
    "V2_MODIFIER_NOT_ALLOWED";                          /** Không cho phép lớp điều chỉnh {0} tại đây. **/
  public static final String V2_GENERIC_TYPE = 
    "V2_GENERIC_TYPE";                                  /** {0} là loại chung. **/
  public static final String V2_SUPER_NOT_FIRST = 
    "V2_SUPER_NOT_FIRST";                               /** Lệnh gọi lớp super phải là lệnh đầu tiên trong hàm dựng. **/
  public static final String V2_THIS_NOT_FIRST = 
    "V2_THIS_NOT_FIRST";                                /** Lệnh gọi lớp này phải là lệnh đầu tiên trong hàm dựng. **/
  public static final String V2_ILLEGAL_DIAMOND = 
    "V2_ILLEGAL_DIAMOND";                               /** Việc sử dụng cú pháp kim cương là không hợp lệ. **/
  public static final String V2_TYPE_IS_NOT_ITERABLE = 
    "V2_TYPE_IS_NOT_ITERABLE";                          /** Loại không triển khai java.lang.Iterable. **/
  /**
   * {0} is the abstract method and {1} the type it is called in; both slots are filled in that
   * order.
   */
  public static final String V2_ABSTRACT_METHOD_CALL = 
    "V2_ABSTRACT_METHOD_CALL";                          /** Không thể gọi phương thức trừu tượng {0} trong {1}. **/
  public static final String V2_TARGET_NOT_FUNCTIONAL_INTERFACE = 
    "V2_TARGET_NOT_FUNCTIONAL_INTERFACE";               /** Biểu thức cần giao diện chức năng đích tương thích. **/
  public static final String V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET = 
    "V2_INCOMPATIBLE_WITH_FUNCTIONAL_INTERFACE_TARGET"; /** Biểu thức không tương thích với giao diện chức năng đích. **/
  public static final String V2_CANNOT_INSTANTIATE_ENUMS = 
    "V2_CANNOT_INSTANTIATE_ENUMS";                      /** Không thể tạo đối tượng danh mục. **/
  public static final String V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL = 
    "V2_REQUIRE_FINAL_OR_EFFECTIVELY_FINAL";            /** {0} không phải là biến cuối cùng hoặc biến cuối cùng có hiệu lực. **/
  /**
   * The three override messages (visibility, return type and thrown type) each take one slot,
   * placed after "Việc ghi đè", for the method being overridden.
   */
  public static final String V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE = 
    "V2_ILLEGAL_METHOD_VISIBILITY_OVERRIDE";            /** Việc ghi đè {0}, chế độ hiển thị không tương thích, là không hợp lệ. **/
  public static final String V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE = 
    "V2_ILLEGAL_METHOD_RETURN_TYPE_OVERRIDE";           /** Việc ghi đè {0}, loại dữ liệu trả về, là không hợp lệ. **/
  public static final String V2_ILLEGAL_OVERRIDE_ANNOTATION = 
    "V2_ILLEGAL_OVERRIDE_ANNOTATION";                   /** Chú thích @Override không hợp lệ. **/
  public static final String V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE = 
    "V2_ILLEGAL_METHOD_THROW_TYPE_OVERRIDE";            /** Việc ghi đè {0}, loại xảy ra không tương thích, là không hợp lệ. **/
  /**
   * One slot for the name of the annotation element. V2_CYCLIC_ANNOTATION_TYPE_REFERENCE,
   * V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND and V2_INVALID_ANNOTATION_MEMBER_TYPE also take exactly
   * one.
   */
  public static final String V2_MISSING_ANNOTATION_ARGUMENT = 
    "V2_MISSING_ANNOTATION_ARGUMENT";                   /** Thiếu đối số chú thích cho phần tử {0}. **/
  public static final String V2_MISSING_ANNOTATION_ELEMENT_NAME = 
    "V2_MISSING_ANNOTATION_ELEMENT_NAME";               /** Thiếu tên phần tử chú thích. **/
  public static final String V2_CYCLIC_ANNOTATION_TYPE_REFERENCE = 
    "V2_CYCLIC_ANNOTATION_TYPE_REFERENCE";              /** Loại chú thích chu kỳ chứa tham chiếu {0}. **/
  public static final String V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND = 
    "V2_ANNOTATION_ELEMENT_NAME_NOT_FOUND";             /** Không tìm thấy tên phần tử chú thích {0}. **/
  public static final String V2_INVALID_ANNOTATION_MEMBER_TYPE = 
    "V2_INVALID_ANNOTATION_MEMBER_TYPE";                /** Loại thành phần chú thích {0} không hợp lệ. **/
  public static final String V2_NOT_A_CONSTANT_EXPRESSION = 
    "V2_NOT_A_CONSTANT_EXPRESSION";                     /** Biểu thức không phải là một biểu thức hằng số. **/
  public static final String V2_REQUIRE_VARIABLE = 
    "V2_REQUIRE_VARIABLE";                              /** Biểu thức không phải là biến. **/
  /**
   * {0} is the type required and {1} the type found. With ("int", "String") the result is "Loại
   * không tương thích, cần int, tìm thấy String."
   */
  public static final String V2_INCOMPATIBLE_TYPES = 
    "V2_INCOMPATIBLE_TYPES";                            /** Loại không tương thích, cần {0}, tìm thấy {1}. **/
  public static final String V2_ILLEGAL_ARRAY_INITIALIZER = 
    "V2_ILLEGAL_ARRAY_INITIALIZER";                     /** Trình khởi tạo mảng không hợp lệ. **/
  public static final String V2_EXCEPTION_NEVER_THROWN = 
    "V2_EXCEPTION_NEVER_THROWN";                        /** Ngoại lệ {0} chưa bao giờ xảy ra. **/
  public static final String V2_SWITCH_CASE_FALL_THROUGH = 
    "V2_SWITCH_CASE_FALL_THROUGH";                      /** Có thể rớt xuyên vào trường hợp. **/
  public static final String V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION = 
    "V2_ILLEGAL_METHOD_ARGUMENT_EXPRESSION";            /** Biểu thức đối số của phương thức không hợp lệ. **/
  /**
   * These three wrap a single argument in a fixed prefix and a closing period. An argument that
   * already ends in a period gives two. For example, "x." becomes "Lỗi: x..".
   */
  public static final String V2_GENERIC_COMPILER_ERROR = 
    "V2_GENERIC_COMPILER_ERROR";                        /** Lỗi: {0}. **/
  public static final String V2_GENERIC_COMPILER_NOTE = 
    "V2_GENERIC_COMPILER_NOTE";                         /** Lưu ý: {0}. **/
  public static final String V2_GENERIC_COMPILER_WARNING = 
    "V2_GENERIC_COMPILER_WARNING";                      /** Cảnh báo: {0}. **/
  public static final String V2_WRONG_TARGET_META_ANNOTATION = 
    "V2_WRONG_TARGET_META_ANNOTATION";                  /** Loại chú thích có một siêu chú thích @Target không tương thích. **/
  public static final String V2_WRONG_RECEIVER_TYPE = 
    "V2_WRONG_RECEIVER_TYPE";                           /** Loại tham số nhận không khớp với loại lớp đi kèm. **/
  public static final String V2_ANONYMOUS_CLASS_CONSTRUCTOR = 
    "V2_ANONYMOUS_CLASS_CONSTRUCTOR";                   /** Không cho phép hàm dựng trong các lớp ẩn danh. **/
  public static final String V2_UNCHECKED_CONVERSION = 
    "V2_UNCHECKED_CONVERSION";                          /** Chuyển đổi không được kiểm tra. **/
  public static final String V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS = 
    "V2_DIAMOND_REDUNDANT_TYPE_ARGUMENTS";              /** Các đối số loại bị dư thừa. **/
  public static final String V2_POTENTIAL_LAMBDA = 
    "V2_POTENTIAL_LAMBDA";                              /** Biểu thức có thể chuyển thành biểu thức lambda. **/
  /**
   * A new message needs both a row in contents and a constant here whose value equals its key.
   * Neither rows nor constants need to follow any order.
   */
  public static final String V2_INVALID_TEXT_BLOCK_LITERAL = 
    "V2_INVALID_TEXT_BLOCK_LITERAL";                    /** Giá trị hằng số khối văn bản không hợp lệ. **/
  
}
