/*
 * Holds fixed token-type sets as org.antlr.runtime.BitSet constants, one for each element that a
 * grammar recognizer's rules match. Each set lists the token types that may come right after that
 * element within its rule. ANTLR's BaseRecognizer match and pushFollow methods take sets of this
 * kind when recovering from a mismatch. Each set is built from a long array in which bit j of word
 * i stands for member 64*i+j, so the single word 0x2 in FOLLOW_set_in_sign0 holds only member 1.
 * The constants are shared instances with no other state, and every reader sees the same objects.
 */
package oracle.dbtools.migration.teradata.parser.grammar.antlr3;

import org.antlr.runtime.BitSet;

/**
 * Because this is an interface, every field is implicitly public, static and final, and all of
 * them are built together when the interface is initialised, which reading any one of them
 * triggers. Final fixes only the reference: the BitSet behind it can still be changed through add,
 * remove or orInPlace, and every class that names or implements this interface would see the
 * change. Callers must therefore treat each set as read-only.
 */
public interface TDWalker1BitSet2
{
  /**
   * The single long 0x0000000000000004L sets only bit 2, so this set's one member is 2. The lone
   * bit 2 recurs after the first element of each nested group here, such as SUBSTR, POSITION and
   * INDEX below. That group's last element is then followed by bit 3 alone.
   */
  public static final BitSet FOLLOW_string_func_name_in_string_func7433 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * The name form takes exactly one operand: the name's set is bit 2, and the operand's set is bit
   * 3 with nothing else, so no second operand is listed.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7435 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_SUBSTR_in_string_func7444 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Sixteen words cover members 0 to 1023. Word 0's 0x60000 gives 17 and 18; word 1 gives 89, 101
   * and 111 (bits 25, 37 and 47); word 2 gives 160; word 11's 0x20 gives 709; word 12's 0x3C0
   * gives 774 to 777; word 14 gives 912, 913, 914, 922 and 929; word 15 gives 1007, 1010 and 1011.
   * That makes nineteen members in all, and bit 3 is not among them.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7446 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  /**
   * This set has the nineteen members of FOLLOW_sclarExpression_in_string_func7446 plus bit 3,
   * because word 0 is 0x60008 rather than 0x60000. After the second operand the group may
   * therefore close or take a third operand. So the SUBSTR group needs two operands and allows
   * three.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7448 = new BitSet(new long[]{0x0000000000060008L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  /**
   * Bit 3 alone follows the third operand, so no fourth operand is listed.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7450 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_POSITION_in_string_func7460 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * POSITION's first operand is followed by the same nineteen members and its second by bit 3
   * alone, so this group takes exactly two operands. The arrays hold equal values, but each
   * constant is its own BitSet object, so comparisons have to use equals, not ==.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7462 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7464 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_SUBSTRING_in_string_func7473 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7475 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  /**
   * SUBSTRING repeats SUBSTR's sets word for word: this one matches
   * FOLLOW_sclarExpression_in_string_func7448, and the next one matches the closing bit 3. Both
   * spellings therefore allow two or three operands.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7477 = new BitSet(new long[]{0x0000000000060008L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7479 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_translate_name_in_string_func7489 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Of sixteen words only word 15 is nonzero, 0x200000 = 1<<21, so the single member is 15*64+21 =
   * 981. The fifteen zero words before it only place that bit. The element listed next in this
   * group is TARGET_CHAR_SET.
   */
  public static final BitSet FOLLOW_sclarExpression_in_string_func7491 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000200000L});
  /**
   * TARGET_CHAR_SET opens its own nested group (bit 2), and the character_set inside it closes
   * that group (bit 3) before suffix is reached.
   */
  public static final BitSet FOLLOW_TARGET_CHAR_SET_in_string_func7494 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_character_set_in_string_func7496 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * This set has two members: bit 3 in word 0, and word 5's 0x0000200000000000 = 1<<45, giving
   * 5*64+45 = 365. After the suffix the translate group may close, or take the ERROR element
   * listed next, whose own set closes it with bit 3.
   */
  public static final BitSet FOLLOW_suffix_in_string_func7499 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000200000000000L});
  public static final BitSet FOLLOW_ERROR_in_string_func7502 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * TRIM has two shapes. In one, a trim_parens element comes first, and its set is bit 2 like
   * TRIM's own, so it holds nested children before the operand closes with bit 3. In the other,
   * the operand in FOLLOW_sclarExpression_in_string_func7524 closes the TRIM group directly.
   */
  public static final BitSet FOLLOW_TRIM_in_string_func7512 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_trim_parens_in_string_func7516 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7518 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7524 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * INDEX uses the same pair as POSITION: the nineteen-member set with no bit 3 after the first
   * operand, then bit 3 alone after the second. This makes both operands required.
   */
  public static final BitSet FOLLOW_INDEX_in_string_func7534 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7536 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_sclarExpression_in_string_func7538 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * Sets named set_in_..._0 hold only bit 1 (0x2). Bit 1 is also the lone member after the last
   * element of the single-token alternatives of identifier and data_type, where the rule itself
   * ends rather than a nested group. Here it follows a one-token choice for string_func_name, and
   * the next two sets do the same for trim_parens and translate_name.
   */
  public static final BitSet FOLLOW_set_in_string_func_name0 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_trim_parens0 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_translate_name0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * After distinct_all the set is the nineteen members with neither bit 1 nor bit 3. So the
   * parameter list cannot end there and an expression must follow.
   */
  public static final BitSet FOLLOW_distinct_all_in_func_param_list7617 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  /**
   * Word 0 here is 0x60002: the nineteen members plus bit 1. After any expression the rule may end
   * or take another expression, which lets this element repeat for lists of one or more
   * expressions.
   */
  public static final BitSet FOLLOW_expression_in_func_param_list7622 = new BitSet(new long[]{0x0000000000060002L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  /**
   * STAR is another way to fill the list; its set holds only bit 1, so nothing may follow it.
   */
  public static final BitSet FOLLOW_STAR_in_func_param_list7631 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_distinct_all0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * Each of these functions takes one operand: the name's set is bit 2 and the sclarExpression's
   * is bit 3. The name rule picks one of the nine tokens whose sets follow, and each of those ends
   * the rule with bit 1.
   */
  public static final BitSet FOLLOW_arithmetric_func_names_in_arithmetic_funcs7666 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_arithmetic_funcs7668 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ABS_in_arithmetric_func_names7679 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_DEGREES_in_arithmetric_func_names7684 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_RADIANS_in_arithmetric_func_names7689 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_EXP_in_arithmetric_func_names7694 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_LN_in_arithmetric_func_names7699 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_LOG_in_arithmetric_func_names7704 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_NULLIFZERO_in_arithmetric_func_names7711 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_SQRT_in_arithmetric_func_names7716 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_ZEROIFNULL_in_arithmetric_func_names7721 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * RANDOM takes exactly two operands. After the first, the nineteen-member set with no bit 3 is
   * listed; after the second, only bit 3.
   */
  public static final BitSet FOLLOW_RANDOM_in_random7735 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_random7739 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_sclarExpression_in_random7743 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * WIDTH_BUCKET takes four expressions. The first three sets are the nineteen members without bit
   * 3, so the group cannot close early. Only FOLLOW_expression_in_width_bucket7773 carries bit 3,
   * so changing the operand count means moving that closing bit.
   */
  public static final BitSet FOLLOW_WIDTH_BUCKET_in_width_bucket7757 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_width_bucket7761 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_width_bucket7765 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_width_bucket7769 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_width_bucket7773 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * The name form takes a single sclarExpression closed by bit 3, and trig_func_names is a
   * one-token choice ended by bit 1.
   */
  public static final BitSet FOLLOW_trig_func_names_in_trigonometric_funcs7788 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_trigonometric_funcs7790 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * ATAN2 pairs an expression with a sclarExpression. The expression's set is the nineteen members
   * with no closing bit, and the sclarExpression's set is bit 3, so both arguments are needed.
   */
  public static final BitSet FOLLOW_ATAN2_in_trigonometric_funcs7800 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_trigonometric_funcs7802 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_sclarExpression_in_trigonometric_funcs7804 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_trig_func_names0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * Hyperbolic functions have the same one-operand shape as the trigonometric name form. The name
   * rule is again a one-token choice ended by bit 1 in FOLLOW_set_in_hyper_func_names0.
   */
  public static final BitSet FOLLOW_hyper_func_names_in_hyperbolic_funcs7861 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_hyperbolic_funcs7863 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_hyper_func_names0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * attribute_funcs has four shapes. Some take a sclarExpression under an atrrib_func_names node.
   * One takes a column_name under attrib_func2_names. OCTET_LENGTH takes a sclarExpression with an
   * optional phrase. The last is attrib_func2_names on its own.
   */
  public static final BitSet FOLLOW_atrrib_func_names_in_attribute_funcs7919 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_attribute_funcs7921 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_attrib_func2_names_in_attribute_funcs7931 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_column_name_in_attribute_funcs7933 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_OCTET_LENGTH_in_attribute_funcs7942 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * After OCTET_LENGTH's operand the set holds bit 3 and word 15's 0x100000 = 1<<20, member 980.
   * So the group may close at once, or first take the character_set_phrase listed next, whose own
   * set is bit 3.
   */
  public static final BitSet FOLLOW_sclarExpression_in_attribute_funcs7944 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_character_set_phrase_in_attribute_funcs7946 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * The bare attrib_func2_names form ends the rule with bit 1. This differs from
   * FOLLOW_attrib_func2_names_in_attribute_funcs7931, where the same element opens a group around
   * column_name.
   */
  public static final BitSet FOLLOW_attrib_func2_names_in_attribute_funcs7953 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_atrrib_func_names0 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_attrib_func2_names0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * alias_name and local_name each wrap one identifier and end with bit 1. correlation_name
   * reaches identifier through alias_name.
   */
  public static final BitSet FOLLOW_identifier_in_alias_name8042 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_identifier_in_local_name8056 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * object_name only delegates to object_name_helper. The helper either holds a single identifier
   * or is an OBJECT_NAME group that nests another helper.
   */
  public static final BitSet FOLLOW_object_name_helper_in_object_name8074 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_identifier_in_object_name_helper8135 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_OBJECT_NAME_in_object_name_helper8145 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Seventeen words cover members 0 to 1087, the widest span in the interface. The set follows a
   * helper nested inside OBJECT_NAME, and the element after it is identifier, so it lists what may
   * appear at that point. FOLLOW_SYSUDTLIB_in_udt_type10896 has the same words except word 15,
   * where it adds 0x20000000 = 1<<29, member 989.
   */
  public static final BitSet FOLLOW_object_name_helper_in_object_name_helper8149 = new BitSet(new long[]{0x0043800000000000L,0x0100000000000000L,0x0000100080000001L,0x800A004000000400L,0x0082000000002000L,0x000100000300080CL,0x0000000020020000L,0x0000080030050880L,0x0000000080003800L,0x0000000100800000L,0x0940000001000000L,0x2000018000200520L,0x0000000001000000L,0xFFF0000000002090L,0x0002000000000403L,0x0000000000000000L,0x0000000020000000L});
  /**
   * The identifier after the nested helper closes the OBJECT_NAME group with bit 3. Each such
   * group therefore holds exactly one helper and one identifier, and longer names nest further
   * helpers inside the first.
   */
  public static final BitSet FOLLOW_identifier_in_object_name_helper8152 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * identifier accepts three forms, each ending the rule with bit 1: a plain IDENTIFIER token,
   * perl_var_def, and keywordasidentifier. The last is a one-token choice, per
   * FOLLOW_set_in_keywordasidentifier0.
   */
  public static final BitSet FOLLOW_IDENTIFIER_in_identifier8170 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_perl_var_def_in_identifier8176 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_keywordasidentifier_in_identifier8184 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * perl_var_def is a PERL_VAR_DEF group with exactly one IDENTIFIER child: bit 2 after the node,
   * bit 3 after the child.
   */
  public static final BitSet FOLLOW_PERL_VAR_DEF_in_perl_var_def8197 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_IDENTIFIER_in_perl_var_def8199 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_keywordasidentifier0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * table_or_view_name, column_name, function_name and database_name all delegate to object_name
   * and end with bit 1. Any change to object_name's shape therefore reaches all four, along with
   * udt_name.
   */
  public static final BitSet FOLLOW_object_name_in_table_or_view_name8566 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_object_name_in_column_name8580 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_alias_name_in_correlation_name8593 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_object_name_in_function_name8605 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_object_name_in_database_name8618 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * column_position is a bare NUMERIC_LITERAL token ending the rule. It does not go through
   * numeric_literal, which also allows a signed form.
   */
  public static final BitSet FOLLOW_NUMERIC_LITERAL_in_column_position8631 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * date_time_primary only wraps string_literal, so its accepted forms follow those of
   * string_literal.
   */
  public static final BitSet FOLLOW_string_literal_in_date_time_primary8653 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_identifier_in_suffix8666 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * literal_value has ten alternatives. Each is a constant node whose set is bit 2, followed by
   * one child rule whose set is bit 3. So every literal kind is a two-level group with exactly one
   * child.
   */
  public static final BitSet FOLLOW_NUMBER_CONSTANT_in_literal_value8680 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_numeric_literal_in_literal_value8682 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_COMPOSED_TEXT_LITERAL_in_literal_value8689 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_composed_in_literal_value8691 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TEXT_LITERAL_in_literal_value8697 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_in_literal_value8699 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_UNICODE_CONSTANT_in_literal_value8706 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_unicode_string_literal_in_literal_value8708 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_GRAPHIC_CONSTANT_in_literal_value8714 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_graphic_literal_in_literal_value8716 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_HEX_CONSTANT_in_literal_value8723 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_hexadecimal_literal_in_literal_value8725 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_INTERVAL_CONSTANT_in_literal_value8732 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_interval_literal_in_literal_value8734 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TIME_CONSTANT_in_literal_value8740 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_time_literal_in_literal_value8742 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TIMESTAMP_CONSTANT_in_literal_value8748 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_timestamp_literal_in_literal_value8750 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_DATE_CONSTANT_in_literal_value8757 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_date_literal_in_literal_value8759 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * numeric_literal has two forms. One is a sign group holding one NUMERIC_LITERAL and closed by
   * bit 3. The other is a bare NUMERIC_LITERAL that ends the rule with bit 1 in
   * FOLLOW_NUMERIC_LITERAL_in_numeric_literal8780.
   */
  public static final BitSet FOLLOW_sign_in_numeric_literal8771 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal8773 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal8780 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_COMPOSED_STRING_in_string_literal_composed8793 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has three members: bit 3, word 14's 0x800 = 1<<11 (member 907), and word 15's
   * 0x100000 (member 980). 907 is the only member after character_set inside string_literal, just
   * before STRING_LITERAL. 980 is listed before ENCODING elsewhere in this interface. So after one
   * literal the COMPOSED_STRING group may close or take another string_literal.
   */
  public static final BitSet FOLLOW_string_literal_in_string_literal_composed8797 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000100000L});
  /**
   * string_literal's first form is an ENCODING group of character_set and STRING_LITERAL. Its
   * second form, in FOLLOW_STRING_LITERAL_in_string_literal8831, is the bare token. Either may end
   * with a casespecific_phrase.
   */
  public static final BitSet FOLLOW_ENCODING_in_string_literal8815 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * The only member is 907 (word 14, 1<<11), so inside the ENCODING form the character_set must be
   * followed by the STRING_LITERAL element listed next.
   */
  public static final BitSet FOLLOW_character_set_in_string_literal8817 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  /**
   * This set has four members: bit 3, 222 (word 3, 1<<30), 292 (word 4, 1<<36) and 924 (word 14,
   * 1<<28). 222 and 292 are the two members that FOLLOW_NOT_in_casespecific_phrase9835 allows
   * after NOT. So a casespecific_phrase is optional before the group closes.
   */
  public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal8819 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000040000000L,0x0000001000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000010000000L});
  public static final BitSet FOLLOW_casespecific_phrase_in_string_literal8821 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * The bare form lists the same three phrase members, but with bit 1 in place of bit 3, because
   * here the rule ends rather than a nested group.
   */
  public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal8831 = new BitSet(new long[]{0x0000000000000002L,0x0000000000000000L,0x0000000000000000L,0x0000000040000000L,0x0000001000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000010000000L});
  /**
   * Whether it follows the ENCODING form or the bare form, casespecific_phrase is the last element
   * and takes no repeats.
   */
  public static final BitSet FOLLOW_casespecific_phrase_in_string_literal8833 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * unicode_string_literal has two UAMP forms. The first nests an ENCODING group, opened by bit 2
   * and closed by bit 3 after its character_set, before the string_literal. The second, in
   * FOLLOW_UAMP_in_unicode_string_literal8872, goes straight to the string_literal.
   */
  public static final BitSet FOLLOW_UAMP_in_unicode_string_literal8850 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ENCODING_in_unicode_string_literal8853 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_character_set_in_unicode_string_literal8855 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * This set has four members: bit 3, 907, 944 (word 14, 1<<48) and 980. It adds 944 to the three
   * members of FOLLOW_string_literal_in_string_literal_composed8797, and UESCAPE is the element
   * listed next. So an escape clause is optional before the UAMP group closes.
   */
  public static final BitSet FOLLOW_string_literal_in_unicode_string_literal8858 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0001000000000800L,0x0000000000100000L});
  /**
   * UESCAPE opens a group around escape_character, which itself only wraps string_literal, per
   * FOLLOW_string_literal_in_escape_character8894.
   */
  public static final BitSet FOLLOW_UESCAPE_in_unicode_string_literal8862 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_escape_character_in_unicode_string_literal8864 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_UAMP_in_unicode_string_literal8872 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Both UAMP forms list the same four members after their literal and the same UESCAPE pair
   * afterwards. So the ENCODING group is the only difference between them.
   */
  public static final BitSet FOLLOW_string_literal_in_unicode_string_literal8874 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0001000000000800L,0x0000000000100000L});
  public static final BitSet FOLLOW_UESCAPE_in_unicode_string_literal8878 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_escape_character_in_unicode_string_literal8880 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_string_literal_in_escape_character8894 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * date_literal and graphic_literal are each a keyword node holding one string_literal closed by
   * bit 3, the same shape as time_literal and timestamp_literal below.
   */
  public static final BitSet FOLLOW_DATE_in_date_literal8909 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_in_date_literal8911 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_GRAPHIC_LITERAL_in_graphic_literal8931 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_in_graphic_literal8933 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * hexadecimal_literal starts with character_set, followed by bit 3, 907 and 980, the same three
   * members as after a literal inside COMPOSED_STRING.
   */
  public static final BitSet FOLLOW_character_set_in_hexadecimal_literal8964 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000100000L});
  /**
   * The only member is 906 (word 14, 1<<10). So after the string_literal only the
   * STRING_HEX_LITERAL element listed next may come, and that element ends the rule with bit 1.
   */
  public static final BitSet FOLLOW_string_literal_in_hexadecimal_literal8967 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000400L});
  public static final BitSet FOLLOW_STRING_HEX_LITERAL_in_hexadecimal_literal8969 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_INTERVAL_in_interval_literal8991 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * The sign inside INTERVAL is followed by bit 3, 907 and 980, so after the sign either the group
   * closes or a string_literal follows.
   */
  public static final BitSet FOLLOW_sign_in_interval_literal8993 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000100000L});
  /**
   * 0x001F800000000000 sets bit 47 (nibble 11 = 8), bits 48 to 51 (nibble 12 = F) and bit 52
   * (nibble 13 = 1). With no bit 3, at least one interval_literal_names element must follow the
   * string_literal.
   */
  public static final BitSet FOLLOW_string_literal_in_interval_literal8996 = new BitSet(new long[]{0x001F800000000000L});
  /**
   * This set has the same six members plus bit 3, so a second name is optional.
   * FOLLOW_interval_literal_names_in_interval_literal9004 is bit 3 alone, so a third is never
   * listed. Members 47 to 52 also appear one at a time after INTERVAL or TO in data_type_name.
   */
  public static final BitSet FOLLOW_interval_literal_names_in_interval_literal9000 = new BitSet(new long[]{0x001F800000000008L});
  public static final BitSet FOLLOW_interval_literal_names_in_interval_literal9004 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_interval_literal_names0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * time_literal and timestamp_literal are each a keyword node holding one string_literal, closed
   * by bit 3.
   */
  public static final BitSet FOLLOW_TIME_in_time_literal9057 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_in_time_literal9059 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TIMESTAMP_in_timestamp_literal9077 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_in_timestamp_literal9079 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * encoding is only an identifier ending with bit 1.
   */
  public static final BitSet FOLLOW_identifier_in_encoding9094 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * data_type chooses among nineteen type rules, and each alternative ends with bit 1. Of the type
   * rules whose sets appear below, graphic_type and udt_type are not among these choices.
   */
  public static final BitSet FOLLOW_blob_in_data_type9105 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_byte_type_in_data_type9110 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_varbyte_in_data_type9115 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_character_type_in_data_type9120 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_clob_type_in_data_type9125 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_long_varchar_in_data_type9130 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_long_vargraphic_in_data_type9135 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_varchar_type_in_data_type9140 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_vargraphic_type_in_data_type9145 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_date_type_in_data_type9150 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_interval_type_in_data_type9155 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_float_type_in_data_type9160 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_integer_type_in_data_type9165 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_numeric_type_in_data_type9170 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_bigint_type_in_data_type9175 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_byteint_type_in_data_type9180 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_time_datatype_in_data_type9185 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_timestamp_type_in_data_type9189 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_period_type_in_data_type9193 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * Every data_type_name alternative begins with TYPE_NAME, whose set is bit 2. The next set in
   * each alternative fixes which keyword sequence may follow, and most alternatives are a single
   * keyword closed by bit 3.
   */
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9205 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_PERIOD_in_data_type_name9207 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9213 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * BINARY LARGE OBJECT must appear in that order. BINARY's set holds only member 468 (word 7,
   * 1<<20), LARGE's holds only 544 (word 8, 1<<32), and OBJECT closes the group with bit 3.
   */
  public static final BitSet FOLLOW_BINARY_in_data_type_name9215 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_LARGE_in_data_type_name9217 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000100000000L});
  public static final BitSet FOLLOW_OBJECT_in_data_type_name9219 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9225 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_BLOB_in_data_type_name9227 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9233 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_BYTE_in_data_type_name9235 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9241 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_VARBYTE_in_data_type_name9243 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9249 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_CHARACTER_in_data_type_name9251 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9257 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_CHAR_in_data_type_name9259 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9265 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_GRAPHIC_in_data_type_name9267 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9273 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * CHARACTER LARGE OBJECT reuses the member values of the BINARY chain, 468 then 544, in separate
   * BitSet objects.
   */
  public static final BitSet FOLLOW_CHARACTER_in_data_type_name9275 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_LARGE_in_data_type_name9277 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000100000000L});
  public static final BitSet FOLLOW_OBJECT_in_data_type_name9279 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9285 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_CLOB_in_data_type_name9287 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9293 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * After LONG only member 34 (0x0000000400000000 = 1<<34) is listed, and VARCHAR, the next
   * element, closes the group.
   */
  public static final BitSet FOLLOW_LONG_in_data_type_name9295 = new BitSet(new long[]{0x0000000400000000L});
  public static final BitSet FOLLOW_VARCHAR_in_data_type_name9297 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9303 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * In this LONG alternative the set is member 848 (word 13, 1<<16) instead of 34. Only this
   * member separates it from the LONG VARCHAR alternative, and VARGRAPHIC follows.
   */
  public static final BitSet FOLLOW_LONG_in_data_type_name9305 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000010000L});
  public static final BitSet FOLLOW_VARGRAPHIC_in_data_type_name9307 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9313 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_VARCHAR_in_data_type_name9315 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9321 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Both CHARACTER and CHAR lead to member 849 (word 13, 1<<17) before VARYING.
   * FOLLOW_set_in_varchar_name10172 uses the same member before its own VARYING.
   */
  public static final BitSet FOLLOW_CHARACTER_in_data_type_name9323 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000020000L});
  public static final BitSet FOLLOW_VARYING_in_data_type_name9325 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9331 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_CHAR_in_data_type_name9333 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000020000L});
  public static final BitSet FOLLOW_VARYING_in_data_type_name9335 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9341 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * INTERVAL YEAR TO MONTH: INTERVAL's set is member 47 (1<<47), fractional_precision's is member
   * 46, and TO's is member 48 before MONTH closes the group.
   */
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9343 = new BitSet(new long[]{0x0000800000000000L});
  /**
   * This set has three parts. Word 0 is 0x0000400000060000, members 17, 18 and 46. Word 14 is
   * 0x200, member 905. Word 16 is 0x1FF8000, members 1039 to 1048. That is fourteen in all. Member
   * 46 is the only member after fractional_precision, just before TO. The other thirteen equal
   * FOLLOW_numeric_literal_in_constant_range10827, and fractional_precision wraps numeric_literal,
   * so precision is optional here.
   */
  public static final BitSet FOLLOW_YEAR_in_data_type_name9345 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9347 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9350 = new BitSet(new long[]{0x0001000000000000L});
  public static final BitSet FOLLOW_MONTH_in_data_type_name9352 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9359 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * The two-field interval ranges differ only in these single-member sets. After INTERVAL the set
   * is 49 before DAY, 50 before HOUR and 51 before MINUTE. After TO it is 50 before HOUR, 51
   * before MINUTE and 52 before SECOND.
   */
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9361 = new BitSet(new long[]{0x0002000000000000L});
  /**
   * After the start field, each range alternative lists the same fourteen members as
   * FOLLOW_YEAR_in_data_type_name9345, so an optional fractional_precision comes before TO.
   */
  public static final BitSet FOLLOW_DAY_in_data_type_name9363 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9365 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9368 = new BitSet(new long[]{0x0004000000000000L});
  public static final BitSet FOLLOW_HOUR_in_data_type_name9370 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9376 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9378 = new BitSet(new long[]{0x0002000000000000L});
  public static final BitSet FOLLOW_DAY_in_data_type_name9380 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9382 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9385 = new BitSet(new long[]{0x0008000000000000L});
  public static final BitSet FOLLOW_MINUTE_in_data_type_name9387 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9393 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9395 = new BitSet(new long[]{0x0002000000000000L});
  public static final BitSet FOLLOW_DAY_in_data_type_name9397 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9399 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9402 = new BitSet(new long[]{0x0010000000000000L});
  public static final BitSet FOLLOW_SECOND_in_data_type_name9404 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9410 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9412 = new BitSet(new long[]{0x0004000000000000L});
  public static final BitSet FOLLOW_HOUR_in_data_type_name9414 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9416 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9419 = new BitSet(new long[]{0x0008000000000000L});
  public static final BitSet FOLLOW_MINUTE_in_data_type_name9421 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9427 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9429 = new BitSet(new long[]{0x0004000000000000L});
  public static final BitSet FOLLOW_HOUR_in_data_type_name9431 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9433 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9436 = new BitSet(new long[]{0x0010000000000000L});
  public static final BitSet FOLLOW_SECOND_in_data_type_name9438 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9444 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9446 = new BitSet(new long[]{0x0008000000000000L});
  public static final BitSet FOLLOW_MINUTE_in_data_type_name9448 = new BitSet(new long[]{0x0000400000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_data_type_name9450 = new BitSet(new long[]{0x0000400000000000L});
  public static final BitSet FOLLOW_TO_in_data_type_name9453 = new BitSet(new long[]{0x0010000000000000L});
  public static final BitSet FOLLOW_SECOND_in_data_type_name9455 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9461 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * The single-field intervals YEAR, MONTH, DAY, HOUR, MINUTE and SECOND reuse members 47 to 52
   * after INTERVAL, and the field then closes the group with bit 3.
   */
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9463 = new BitSet(new long[]{0x0000800000000000L});
  public static final BitSet FOLLOW_YEAR_in_data_type_name9465 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9471 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9473 = new BitSet(new long[]{0x0001000000000000L});
  public static final BitSet FOLLOW_MONTH_in_data_type_name9475 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9481 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9483 = new BitSet(new long[]{0x0002000000000000L});
  public static final BitSet FOLLOW_DAY_in_data_type_name9485 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9491 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9493 = new BitSet(new long[]{0x0004000000000000L});
  public static final BitSet FOLLOW_HOUR_in_data_type_name9495 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9501 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9503 = new BitSet(new long[]{0x0008000000000000L});
  public static final BitSet FOLLOW_MINUTE_in_data_type_name9505 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9511 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9513 = new BitSet(new long[]{0x0010000000000000L});
  public static final BitSet FOLLOW_SECOND_in_data_type_name9515 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9521 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * A bare INTERVAL closes its group with bit 3 at once, with no field.
   */
  public static final BitSet FOLLOW_INTERVAL_in_data_type_name9523 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9529 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_DATE_in_data_type_name9531 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9537 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_TIME_in_data_type_name9539 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9545 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * TIME WITH TIME ZONE: TIME's set is member 40, WITH's is 38 and the second TIME's is 41, and
   * ZONE closes the group. The timezone rule further down uses the same 38 and 41 but ends with
   * bit 1.
   */
  public static final BitSet FOLLOW_TIME_in_data_type_name9547 = new BitSet(new long[]{0x0000010000000000L});
  public static final BitSet FOLLOW_WITH_in_data_type_name9549 = new BitSet(new long[]{0x0000004000000000L});
  public static final BitSet FOLLOW_TIME_in_data_type_name9551 = new BitSet(new long[]{0x0000020000000000L});
  public static final BitSet FOLLOW_ZONE_in_data_type_name9553 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9559 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_TIMESTAMP_in_data_type_name9561 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9567 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * TIMESTAMP WITH TIME ZONE reuses the members of the TIME chain, 40, 38 and 41, in the same
   * order.
   */
  public static final BitSet FOLLOW_TIMESTAMP_in_data_type_name9569 = new BitSet(new long[]{0x0000010000000000L});
  public static final BitSet FOLLOW_WITH_in_data_type_name9571 = new BitSet(new long[]{0x0000004000000000L});
  public static final BitSet FOLLOW_TIME_in_data_type_name9573 = new BitSet(new long[]{0x0000020000000000L});
  public static final BitSet FOLLOW_ZONE_in_data_type_name9575 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9581 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_BIGINT_in_data_type_name9583 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9589 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_BYTEINT_in_data_type_name9591 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9597 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_DECIMAL_in_data_type_name9599 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9605 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_DEC_in_data_type_name9607 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9613 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_NUMERIC_in_data_type_name9615 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9621 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INTEGER_in_data_type_name9623 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9629 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_FLOAT_in_data_type_name9631 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9637 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_REAL_in_data_type_name9639 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9645 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * DOUBLE must be followed by member 29 (0x20000000 = 1<<29) before PRECISION closes the group.
   * float_type_name repeats this pair but ends the rule with bit 1.
   */
  public static final BitSet FOLLOW_DOUBLE_in_data_type_name9647 = new BitSet(new long[]{0x0000000020000000L});
  public static final BitSet FOLLOW_PRECISION_in_data_type_name9649 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9655 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_SMALLINT_in_data_type_name9657 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9663 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_INT_in_data_type_name9665 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * period_type is a PERIOD group with period_names first and an optional ATTRIBUTES group after
   * it.
   */
  public static final BitSet FOLLOW_PERIOD_in_period_type9681 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has two members: bit 3 and 203 (word 3, 1<<11). Member 203 is also listed just before
   * ATTRIBUTES in the blob, byte, varbyte, character and varchar rules below, so the attribute
   * list is optional here.
   */
  public static final BitSet FOLLOW_period_names_in_period_type9683 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_period_type9687 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_period_type9689 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_DATE_in_period_names9703 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_TIME_in_period_names9705 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_timestamp_type_in_period_names9707 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * blob is a BLOB_TYPE group. A numeric_literal comes first, and storage_size and attributes may
   * follow.
   */
  public static final BitSet FOLLOW_BLOB_TYPE_in_blob9720 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has five members: bit 3, 203, 401 (word 6, 1<<17), 459 (word 7, 1<<11) and 491 (word
   * 7, 1<<43). FOLLOW_storage_size_in_blob9725 keeps only bit 3 and 203, so 401, 459 and 491 mark
   * where the storage_size choice begins.
   */
  public static final BitSet FOLLOW_numeric_literal_in_blob9722 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000020000L,0x0000080000000800L});
  public static final BitSet FOLLOW_storage_size_in_blob9725 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_blob9730 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_blob9734 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * storage_size is a one-token choice ending with bit 1. The tokens it accepts are the three
   * members that blob and clob list before it.
   */
  public static final BitSet FOLLOW_set_in_storage_size0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * byte_type and varbyte share one shape: a length closed by bit 3 or followed by an optional
   * ATTRIBUTES group, through member 203.
   */
  public static final BitSet FOLLOW_BYTE_in_byte_type9768 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_numeric_literal_in_byte_type9770 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_byte_type9775 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_byte_type9779 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_VARBYTE_in_varbyte9803 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_numeric_literal_in_varbyte9805 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_varbyte9810 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_varbyte9814 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * NOT must be followed by 222 or 292, and the set element after it takes one of those two and
   * ends the rule with bit 1.
   */
  public static final BitSet FOLLOW_NOT_in_casespecific_phrase9835 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000040000000L,0x0000001000000000L});
  public static final BitSet FOLLOW_set_in_casespecific_phrase9838 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * character_set_phrase is an ENCODING group holding one character_set, closed by bit 3.
   * Elsewhere, member 980 is listed just before it.
   */
  public static final BitSet FOLLOW_ENCODING_in_character_set_phrase9855 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_character_set_in_character_set_phrase9857 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_character_in_character_type9872 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has three members: bit 3, 203 and 980 (word 15, 1<<20). So after the length the group
   * may close, take an ENCODING group, or take ATTRIBUTES.
   */
  public static final BitSet FOLLOW_numeric_literal_in_character_type9874 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_ENCODING_in_character_type9879 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Inside the ENCODING group, character is followed by six members: 411 (word 6, 1<<27); 460,
   * 461, 471 and 472 (word 7, bits 12, 13, 23 and 24); and 830 (word 12, 1<<62). character_set
   * comes next and is a one-token choice, so these six are the tokens it accepts.
   */
  public static final BitSet FOLLOW_character_in_character_type9881 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000008000000L,0x0000000001803000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x4000000000000000L});
  public static final BitSet FOLLOW_character_set_in_character_type9883 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_character_type9890 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_character_type9894 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * character, character_set and uppercase_phrase are each one-token choices that end the rule
   * with bit 1.
   */
  public static final BitSet FOLLOW_set_in_character0 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_character_set0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * graphic_type has two shapes. One is a GRAPHIC group with a length and optional attributes. The
   * other nests an ENCODING group with LATIN, where the set after the length lists bit 3, 203 and
   * 980 as in character_type.
   */
  public static final BitSet FOLLOW_GRAPHIC_in_graphic_type9956 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_numeric_literal_in_graphic_type9958 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_graphic_type9963 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_graphic_type9965 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ENCODING_in_graphic_type9972 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * After LATIN the set lists bit 3, 203 and 830 (word 12, 1<<62).
   * FOLLOW_UNICODE_in_graphic_type9977 keeps only 3 and 203, so 830 marks where UNICODE may
   * appear.
   */
  public static final BitSet FOLLOW_LATIN_in_graphic_type9974 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x4000000000000000L});
  public static final BitSet FOLLOW_UNICODE_in_graphic_type9977 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_graphic_type9982 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_graphic_type9984 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * clob_type is a CLOB_TYPE group. Its sets after the length differ from blob's.
   */
  public static final BitSet FOLLOW_CLOB_TYPE_in_clob_type10005 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Unlike blob's set, this one has neither bit 3 nor 203. It lists 401, 459 and 491, where
   * storage_size begins, and 980. After storage_size only 980 remains, so on these paths the
   * ENCODING group is required before the clob closes.
   */
  public static final BitSet FOLLOW_numeric_literal_in_clob_type10008 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000020000L,0x0000080000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_storage_size_in_clob_type10010 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_ENCODING_in_clob_type10016 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * After LATIN, clob lists the same 3, 203 and 830 as graphic_type, followed by an optional
   * UNICODE.
   */
  public static final BitSet FOLLOW_LATIN_in_clob_type10018 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x4000000000000000L});
  public static final BitSet FOLLOW_UNICODE_in_clob_type10021 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_clob_type10026 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_clob_type10030 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * LONG_VARCHAR's set is bit 2, and the very next element is ATTRIBUTES, also bit 2. So an
   * ATTRIBUTES group sits inside LONG_VARCHAR with nothing before it. long_vargraphic, date_type,
   * bigint_type, byteint_type, float_type and integer_type share this shape.
   */
  public static final BitSet FOLLOW_LONG_VARCHAR_in_long_varchar10052 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_long_varchar10057 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_long_varchar10061 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_LONG_VARGRAPHIC_in_long_vargraphic10080 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_long_vargraphic10085 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_long_vargraphic10089 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_uppercase_phrase0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * varchar_type's length may be followed by bit 3, 203 or 980, so an ENCODING group and an
   * attribute list are both optional, as in character_type.
   */
  public static final BitSet FOLLOW_varchar_name_in_varchar_type10128 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_numeric_literal_in_varchar_type10130 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000100000L});
  public static final BitSet FOLLOW_ENCODING_in_varchar_type10134 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_character_set_in_varchar_type10136 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_varchar_type10143 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_varchar_type10147 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * varchar_name is either VARCHAR alone, ending with bit 1, or a one-token choice followed by
   * member 849 and then VARYING.
   */
  public static final BitSet FOLLOW_VARCHAR_in_varchar_name10165 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_varchar_name10172 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000020000L});
  public static final BitSet FOLLOW_VARYING_in_varchar_name10178 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * vargraphic_type has a length optionally followed by ATTRIBUTES, through the same two members,
   * 3 and 203, as byte_type.
   */
  public static final BitSet FOLLOW_VARGRAPHIC_in_vargraphic_type10193 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_numeric_literal_in_vargraphic_type10195 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_vargraphic_type10199 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_vargraphic_type10203 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_DATE_in_date_type10221 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_date_type10225 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_date_type10229 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * interval_type is an INTERVAL group with a qualifier. Precision, a nested TO group and
   * attributes may follow.
   */
  public static final BitSet FOLLOW_INTERVAL_in_interval_type10248 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has bit 3, 17, 18, 46, 203, 905 and 1039 to 1048. That is the thirteen-member set
   * before a second numeric_literal in constant_range, plus TO's 46, the close and ATTRIBUTES'
   * 203. So precision, a TO range and attributes are each optional.
   */
  public static final BitSet FOLLOW_interval_qualifier_in_interval_type10250 = new BitSet(new long[]{0x0000400000060008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  /**
   * After precision the thirteen numeric members drop out, leaving 3, 46 and 203. So precision
   * appears at most once before TO.
   */
  public static final BitSet FOLLOW_precision_in_interval_type10252 = new BitSet(new long[]{0x0000400000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_TO_in_interval_type10257 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Inside the TO group the second qualifier is followed by bit 3 and the thirteen numeric
   * members, so fractional_seconds_precision is optional.
   * FOLLOW_TIMESTAMP_in_synpred29_TDWalker16805 holds exactly the same fourteen members.
   */
  public static final BitSet FOLLOW_interval_qualifier_in_interval_type10259 = new BitSet(new long[]{0x0000000000060008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_seconds_precision_in_interval_type10261 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_interval_type10269 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_interval_type10271 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * precision only wraps numeric_literal, fractional_seconds_precision only wraps precision, and
   * both end with bit 1.
   */
  public static final BitSet FOLLOW_numeric_literal_in_precision10294 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_precision_in_fractional_seconds_precision10308 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * timezone is the sequence WITH, TIME, ZONE: 38 after WITH, 41 after TIME, and bit 1 after ZONE.
   */
  public static final BitSet FOLLOW_WITH_in_timezone10321 = new BitSet(new long[]{0x0000004000000000L});
  public static final BitSet FOLLOW_TIME_in_timezone10323 = new BitSet(new long[]{0x0000020000000000L});
  public static final BitSet FOLLOW_ZONE_in_timezone10325 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_TIME_in_time_datatype10338 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has three members: bit 3, 40 (0x0000010000000000) and 203. Member 40 is the member
   * listed before WITH in FOLLOW_TIME_in_data_type_name9547, so the timezone clause and attributes
   * are both optional here.
   */
  public static final BitSet FOLLOW_fractional_seconds_precision_in_time_datatype10340 = new BitSet(new long[]{0x0000010000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_timezone_in_time_datatype10346 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_time_datatype10352 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_time_datatype10356 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * timestamp_type repeats time_datatype's sets member for member, from
   * fractional_seconds_precision through timezone to attributes.
   */
  public static final BitSet FOLLOW_TIMESTAMP_in_timestamp_type10374 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_fractional_seconds_precision_in_timestamp_type10376 = new BitSet(new long[]{0x0000010000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_timezone_in_timestamp_type10382 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_timestamp_type10388 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_timestamp_type10392 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * bigint_type and byteint_type use the required-ATTRIBUTES shape: node bit 2, ATTRIBUTES bit 2,
   * attribute_list bit 3.
   */
  public static final BitSet FOLLOW_BIGINT_in_bigint_type10410 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_bigint_type10414 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_bigint_type10418 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_BYTEINT_in_byteint_type10437 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_byteint_type10441 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_byteint_type10445 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * numeric_type is a group headed by numeric_type_name, a one-token choice. One or two lengths
   * and an optional attribute list follow it.
   */
  public static final BitSet FOLLOW_numeric_type_name_in_numeric_type10475 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * After the first length the set holds bit 3, 17, 18, 203, 905 and 1039 to 1048. So a second
   * length, the attributes or the close may follow.
   */
  public static final BitSet FOLLOW_length_in_numeric_type10479 = new BitSet(new long[]{0x0000000000060008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  /**
   * After the second length only 3 and 203 remain, so numeric_type never lists a third length.
   */
  public static final BitSet FOLLOW_length_in_numeric_type10483 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_numeric_type10488 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_numeric_type10492 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_numeric_type_name0 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_numeric_literal_in_length10540 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * float_type puts ATTRIBUTES right after the name node, like long_varchar, so an attribute list
   * is required on this path.
   */
  public static final BitSet FOLLOW_float_type_name_in_float_type10554 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_float_type10558 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_float_type10562 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * float_type_name accepts FLOAT, REAL or DOUBLE PRECISION. The first two end the rule with bit
   * 1, and DOUBLE needs member 29 before PRECISION.
   */
  public static final BitSet FOLLOW_FLOAT_in_float_type_name10578 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_REAL_in_float_type_name10580 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_DOUBLE_in_float_type_name10582 = new BitSet(new long[]{0x0000000020000000L});
  public static final BitSet FOLLOW_PRECISION_in_float_type_name10584 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * constant_list is either a CONSTANT_LIST group of constants or a single string_literal_composed
   * ending with bit 1.
   */
  public static final BitSet FOLLOW_CONSTANT_LIST_in_constant_list10597 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set has bit 3, 908 (word 14, 1<<12) and the ten members 1039 to 1048. So after each
   * constant the list may close or take another constant, which gives one or more constants.
   */
  public static final BitSet FOLLOW_constant_in_constant_list10601 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_string_literal_composed_in_constant_list10609 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * NOT must be followed by member 908 before NULL ends the rule.
   * FOLLOW_NOT_in_default_not_null11054 holds the same single member.
   */
  public static final BitSet FOLLOW_NOT_in_attribute_list10622 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L});
  public static final BitSet FOLLOW_NULL_in_attribute_list10624 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_UPPERCASE_in_attribute_list10630 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * UPPER must be followed by member 67 (word 1, 1<<3) before CASE ends the rule. UPPERCASE and UC
   * end the rule on their own, so the three spellings are separate alternatives.
   */
  public static final BitSet FOLLOW_UPPER_in_attribute_list10632 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000008L});
  public static final BitSet FOLLOW_CASE_in_attribute_list10634 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_UC_in_attribute_list10638 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * This NOT is followed by 222 or 292, the same two members as after NOT in casespecific_phrase.
   * The set element after it then ends the rule.
   */
  public static final BitSet FOLLOW_NOT_in_attribute_list10645 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000040000000L,0x0000001000000000L});
  public static final BitSet FOLLOW_set_in_attribute_list10647 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_set_in_attribute_list10658 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * FORMAT, TITLE, NAMED, CHARACTER_SET, DEFAULT and WITH each head a group whose node set is bit
   * 2 and whose single child's set is bit 3. So every such attribute carries exactly one child.
   */
  public static final BitSet FOLLOW_FORMAT_in_attribute_list10670 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list10672 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TITLE_in_attribute_list10680 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list10682 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_NAMED_in_attribute_list10689 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_identifier_in_attribute_list10691 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_CHARACTER_SET_in_attribute_list10698 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list10700 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_DEFAULT_in_attribute_list10707 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attrib_default_names_in_attribute_list10709 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_WITH_in_attribute_list10717 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_DEFAULT_in_attribute_list10719 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * column_compress and column_constraint_attribute are further attribute_list alternatives, each
   * ending the rule with bit 1.
   */
  public static final BitSet FOLLOW_column_compress_in_attribute_list10725 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_column_constraint_attribute_in_attribute_list10731 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * attrib_default_names has seven alternatives, and all but one end with bit 1. The exception is
   * the signed form, a sign group with one NUMERIC_LITERAL closed by bit 3.
   */
  public static final BitSet FOLLOW_INTEGER_in_attrib_default_names10745 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_DATE_in_attrib_default_names10751 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_USER_in_attrib_default_names10757 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_NULL_in_attrib_default_names10763 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_built_in_funcs_with_params_in_attrib_default_names10768 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_literal_value_in_attrib_default_names10774 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_sign_in_attrib_default_names10780 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_NUMERIC_LITERAL_in_attrib_default_names10782 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * constant is a literal_value or NULL, and each ends the rule with bit 1.
   */
  public static final BitSet FOLLOW_literal_value_in_constant10798 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_NULL_in_constant10804 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_CONSTANT_RANGE_in_constant_range10823 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Between the two bounds inside CONSTANT_RANGE the set has no bit 3, so both bounds are
   * required. The second bound's set is bit 3, which closes the group.
   */
  public static final BitSet FOLLOW_numeric_literal_in_constant_range10827 = new BitSet(new long[]{0x0000000000060000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_numeric_literal_in_constant_range10831 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * integer_type is an integer_type_name node with an ATTRIBUTES group directly inside.
   * integer_type_name is a one-token choice ending with bit 1.
   */
  public static final BitSet FOLLOW_integer_type_name_in_integer_type10848 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_integer_type10852 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_integer_type10856 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_integer_type_name0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * udt_type has two shapes: a UDT group with SYSUDTLIB before udt_name, and one without it. Both
   * allow an optional ATTRIBUTES group after the name.
   */
  public static final BitSet FOLLOW_UDT_in_udt_type10894 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set is the seventeen-word set FOLLOW_object_name_helper_in_object_name_helper8149 plus
   * member 989 (word 15, 1<<29). udt_name is listed next and delegates to object_name.
   */
  public static final BitSet FOLLOW_SYSUDTLIB_in_udt_type10896 = new BitSet(new long[]{0x0043800000000000L,0x0100000000000000L,0x0000100080000001L,0x800A004000000400L,0x0082000000002000L,0x000100000300080CL,0x0000000020020000L,0x0000080030050880L,0x0000000080003800L,0x0000000100800000L,0x0940000001000000L,0x2000018000200520L,0x0000000001000000L,0xFFF0000000002090L,0x0002000000000403L,0x0000000020000000L,0x0000000020000000L});
  /**
   * After udt_name, bit 3 or 203 may follow, so attributes are optional in both shapes.
   */
  public static final BitSet FOLLOW_udt_name_in_udt_type10898 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_udt_type10902 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_udt_type10904 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_UDT_in_udt_type10914 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_udt_name_in_udt_type10916 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000800L});
  public static final BitSet FOLLOW_ATTRIBUTES_in_udt_type10920 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_attribute_list_in_udt_type10922 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_object_name_in_udt_name10938 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * default_phrase_compress is a COMPRESS group holding one constant_list, and
   * default_phrase_default is a DEFAULT group holding one constant.
   */
  public static final BitSet FOLLOW_COMPRESS_in_default_phrase_compress10951 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_constant_list_in_default_phrase_compress10953 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_DEFAULT_in_default_phrase_default10967 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_constant_in_default_phrase_default10969 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_set_in_interval_qualifier0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * interval_qualifier and sign are one-token choices ending with bit 1.
   */
  public static final BitSet FOLLOW_set_in_sign0 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * quotestring only wraps string_literal.
   */
  public static final BitSet FOLLOW_string_literal_in_quotestring11042 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_NOT_in_default_not_null11054 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L});
  public static final BitSet FOLLOW_NULL_in_default_not_null11056 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * fractional_precision only wraps numeric_literal, which is why its starting members match those
   * listed after constant_range's first bound.
   */
  public static final BitSet FOLLOW_numeric_literal_in_fractional_precision11070 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * FORMAT's child is a string_literal directly, while TITLE's child goes through quotestring.
   * Both groups close with bit 3.
   */
  public static final BitSet FOLLOW_FORMAT_in_output_format_format11086 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_string_literal_in_output_format_format11088 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_TITLE_in_output_format_tile11107 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_quotestring_in_output_format_tile11109 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * Each of these three sets holds only bit 1 after sign, so the rule each belongs to ends right
   * after a sign element.
   */
  public static final BitSet FOLLOW_sign_in_synpred1_TDWalker1927 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_sign_in_synpred2_TDWalker1940 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_sign_in_synpred3_TDWalker1955 = new BitSet(new long[]{0x0000000000000002L});
  /**
   * Three INSERT shapes share table_or_view_name and are then told apart by its next set.
   */
  public static final BitSet FOLLOW_INSERT_in_synpred4_TDWalker11446 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Here only member 846 (word 13, 1<<14) follows the table name, before VALUES. In the other two
   * shapes only member 963 (word 15, 1<<3) follows, before COLUMN_LIST. So this shape has no
   * column list and the other two require one.
   */
  public static final BitSet FOLLOW_table_or_view_name_in_synpred4_TDWalker11448 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000004000L});
  public static final BitSet FOLLOW_VALUES_in_synpred4_TDWalker11451 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_list_in_synpred4_TDWalker11453 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_INSERT_in_synpred5_TDWalker11462 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_table_or_view_name_in_synpred5_TDWalker11464 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000008L});
  public static final BitSet FOLLOW_COLUMN_LIST_in_synpred5_TDWalker11467 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_paren_column_list_in_synpred5_TDWalker11469 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_VALUES_in_synpred5_TDWalker11473 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_list_in_synpred5_TDWalker11475 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_INSERT_in_synpred6_TDWalker11484 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_table_or_view_name_in_synpred6_TDWalker11486 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000008L});
  public static final BitSet FOLLOW_COLUMN_LIST_in_synpred6_TDWalker11489 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_paren_column_list_in_synpred6_TDWalker11491 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * In the third shape a query_term replaces VALUES. It is followed by bit 3 or member 487 (word
   * 7, 1<<39), so logging_errors is optional before the INSERT group closes.
   */
  public static final BitSet FOLLOW_query_term_in_synpred6_TDWalker11495 = new BitSet(new long[]{0x0000000000000008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000008000000000L});
  public static final BitSet FOLLOW_logging_errors_in_synpred6_TDWalker11497 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * Three PERIOD shapes share the first operand, and its set alone decides the second element.
   */
  public static final BitSet FOLLOW_PERIOD_in_synpred8_TDWalker15019 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * Here the set after the first operand is the nineteen expression members, so a second
   * sclarExpression follows. In FOLLOW_sclarExpression_in_synpred9_TDWalker15031 it is only 866
   * (word 13, 1<<34), before UNTIL_CHANGED. In FOLLOW_sclarExpression_in_synpred10_TDWalker15041
   * it is only 867 (word 13, 1<<35), before UNTIL_CLOSED.
   */
  public static final BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker15021 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker15023 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_PERIOD_in_synpred9_TDWalker15029 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_synpred9_TDWalker15031 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000400000000L});
  public static final BitSet FOLLOW_UNTIL_CHANGED_in_synpred9_TDWalker15033 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_PERIOD_in_synpred10_TDWalker15039 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_sclarExpression_in_synpred10_TDWalker15041 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000800000000L});
  public static final BitSet FOLLOW_UNTIL_CLOSED_in_synpred10_TDWalker15043 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * The ROWS frame shapes are each a ROWS group whose children form a fixed keyword or expression
   * sequence ending with bit 3.
   */
  public static final BitSet FOLLOW_ROWS_in_synpred11_TDWalker15820 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * In these shapes each keyword's set is a single member: 609 (word 9, 1<<33) before PRECEDING,
   * 825 (word 12, 1<<57) before UNBOUNDED, 390 (word 6, 1<<6) before FOLLOWING, and 296 (word 4,
   * 1<<40) before CURRENT.
   */
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker15822 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred11_TDWalker15824 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0200000000000000L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker15826 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred11_TDWalker15828 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred12_TDWalker15835 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * CURRENT followed by 825 leads to UNBOUNDED FOLLOWING. CURRENT followed by 296 in
   * FOLLOW_CURRENT_in_synpred13_TDWalker15850 leads to a second CURRENT instead.
   */
  public static final BitSet FOLLOW_CURRENT_in_synpred12_TDWalker15837 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0200000000000000L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred12_TDWalker15839 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred12_TDWalker15841 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred13_TDWalker15848 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_CURRENT_in_synpred13_TDWalker15850 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000010000000000L});
  public static final BitSet FOLLOW_CURRENT_in_synpred13_TDWalker15852 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred14_TDWalker15859 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred14_TDWalker15861 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred14_TDWalker15863 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000010000000000L});
  public static final BitSet FOLLOW_CURRENT_in_synpred14_TDWalker15865 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred15_TDWalker15872 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred15_TDWalker15874 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  /**
   * Where an expression bound comes next, the set is the nineteen expression members instead of a
   * single keyword member. This happens here after PRECEDING, and after CURRENT in
   * FOLLOW_CURRENT_in_synpred16_TDWalker15891.
   */
  public static final BitSet FOLLOW_PRECEDING_in_synpred15_TDWalker15876 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_synpred15_TDWalker15878 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred15_TDWalker15880 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred16_TDWalker15889 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_CURRENT_in_synpred16_TDWalker15891 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_synpred16_TDWalker15893 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred16_TDWalker15895 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred17_TDWalker15904 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred17_TDWalker15906 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred17_TDWalker15908 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_synpred17_TDWalker15910 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred17_TDWalker15912 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * In these shapes the first bound is an expression. Its set is 609 when PRECEDING comes next and
   * 390 when FOLLOWING does, as in FOLLOW_expression_in_synpred22_TDWalker15979.
   */
  public static final BitSet FOLLOW_ROWS_in_synpred18_TDWalker15919 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred18_TDWalker15921 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred18_TDWalker15923 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0200000000000000L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred18_TDWalker15925 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred18_TDWalker15927 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred19_TDWalker15934 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred19_TDWalker15936 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred19_TDWalker15938 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_synpred19_TDWalker15940 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred19_TDWalker15942 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred20_TDWalker15949 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred20_TDWalker15951 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  /**
   * Here PRECEDING is followed by 296, so the frame ends at CURRENT. The next shape's PRECEDING
   * lists the nineteen expression members instead.
   */
  public static final BitSet FOLLOW_PRECEDING_in_synpred20_TDWalker15953 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000010000000000L});
  public static final BitSet FOLLOW_CURRENT_in_synpred20_TDWalker15955 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred21_TDWalker15962 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred21_TDWalker15964 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred21_TDWalker15966 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_synpred21_TDWalker15968 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred21_TDWalker15970 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred22_TDWalker15977 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred22_TDWalker15979 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker15981 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0200000000000000L});
  public static final BitSet FOLLOW_UNBOUNDED_in_synpred22_TDWalker15983 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker15985 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_ROWS_in_synpred23_TDWalker15992 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred23_TDWalker15994 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  /**
   * After the first FOLLOWING the set is the nineteen expression members. So this shape ends with
   * a second expression bound and a FOLLOWING whose set is bit 3.
   */
  public static final BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker15996 = new BitSet(new long[]{0x0000000000060000L,0x0000802002000000L,0x0000000100000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000020L,0x00000000000003C0L,0x0000000000000000L,0x0000000204070000L,0x000C800000000000L});
  public static final BitSet FOLLOW_expression_in_synpred23_TDWalker15998 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000040L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker16000 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * CAST shapes pair an expression with a nested TYPE_NAME group for TIMESTAMP or TIME, and may
   * carry further attributes.
   */
  public static final BitSet FOLLOW_CAST_in_synpred29_TDWalker16798 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * After the cast operand only member 1013 (word 15, 1<<53) is listed, and TYPE_NAME, listed
   * next, opens a nested group with bit 2.
   */
  public static final BitSet FOLLOW_expression_in_synpred29_TDWalker16800 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0020000000000000L});
  public static final BitSet FOLLOW_TYPE_NAME_in_synpred29_TDWalker16803 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * This set holds the same fourteen members as FOLLOW_interval_qualifier_in_interval_type10259.
   * So fractional_precision is optional before the TYPE_NAME group closes with bit 3.
   */
  public static final BitSet FOLLOW_TIMESTAMP_in_synpred29_TDWalker16805 = new BitSet(new long[]{0x0000000000060008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_synpred29_TDWalker16807 = new BitSet(new long[]{0x0000000000000008L});
  /**
   * This set has seven members: bit 3, 94 (word 1, 1<<30), 155 and 162 (word 2, bits 27 and 34),
   * 231 (word 3, 1<<39), 524 (word 8, 1<<12) and 1013.
   * FOLLOW_data_attribute_in_synpred29_TDWalker16815 holds the same seven, so data_attribute may
   * repeat any number of times before the CAST group closes.
   */
  public static final BitSet FOLLOW_WITH_TIME_ZONE_in_synpred29_TDWalker16811 = new BitSet(new long[]{0x0000000000000008L,0x0000000040000000L,0x0000000408000000L,0x0000008000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0020000000000000L});
  public static final BitSet FOLLOW_data_attribute_in_synpred29_TDWalker16815 = new BitSet(new long[]{0x0000000000000008L,0x0000000040000000L,0x0000000408000000L,0x0000008000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0020000000000000L});
  public static final BitSet FOLLOW_CAST_in_synpred30_TDWalker16826 = new BitSet(new long[]{0x0000000000000004L});
  public static final BitSet FOLLOW_expression_in_synpred30_TDWalker16828 = new BitSet(new long[]{0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0020000000000000L});
  public static final BitSet FOLLOW_TYPE_NAME_in_synpred30_TDWalker16831 = new BitSet(new long[]{0x0000000000000004L});
  /**
   * The TIME variant repeats the TIMESTAMP variant's sets word for word, from the optional
   * fractional_precision to the repeating data_attribute.
   */
  public static final BitSet FOLLOW_TIME_in_synpred30_TDWalker16833 = new BitSet(new long[]{0x0000000000060008L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000200L,0x0000000000000000L,0x0000000001FF8000L});
  public static final BitSet FOLLOW_fractional_precision_in_synpred30_TDWalker16835 = new BitSet(new long[]{0x0000000000000008L});
  public static final BitSet FOLLOW_WITH_TIME_ZONE_in_synpred30_TDWalker16839 = new BitSet(new long[]{0x0000000000000008L,0x0000000040000000L,0x0000000408000000L,0x0000008000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0020000000000000L});
  public static final BitSet FOLLOW_data_attribute_in_synpred30_TDWalker16843 = new BitSet(new long[]{0x0000000000000008L,0x0000000040000000L,0x0000000408000000L,0x0000008000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000001000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0000000000000000L,0x0020000000000000L});
  /**
   * A lone NUMERIC_LITERAL ending with bit 1, the same content as
   * FOLLOW_NUMERIC_LITERAL_in_column_position8631 but a separate object.
   */
  public static final BitSet FOLLOW_NUMERIC_LITERAL_in_synpred35_TDWalker17377 = new BitSet(new long[]{0x0000000000000002L});
}
