/*
 * Holds constant token-type sets for an ANTLR 3 parser, one for each grammar element that appears
 * inside a syntactic predicate, each built from an array of 64-bit words. No logic runs here:
 * every member is an implicitly public static final org.antlr.runtime.BitSet, created once when
 * the interface is initialized, and a class that implements the interface can use them by simple
 * name. In ANTLR 3 generated parsers such a set is pushed with pushFollow before the matching
 * element is parsed, and error recovery reads it to decide which tokens may come next. Within each
 * predicate, constants are declared in the order their elements occur.
 */
package oracle.dbtools.migration.teradata.parser.grammar.antlr3;

import org.antlr.runtime.BitSet;

/** Follow sets used by the Teradata parser's syntactic predicates.
 */
public interface TDParserBitSet3
{
  /**
   * Word i of the array holds token types 64*i through 64*i+63, so this ten-word array covers
   * types 0 to 639 and leaves all higher types absent. Only its last word is nonzero. The second
   * expression entry of this predicate has the same contents, and only the numeric suffix keeps
   * the two names distinct.
   */
  public static final BitSet FOLLOW_expression_in_synpred52_TDParser10143 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred52_TDParser10145 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40000000L});
  /**
   * This fifteen-word array spans token types 0 to 959. It recurs unchanged after the AND and
   * BETWEEN entries of the next two predicates, after the LPAREN that follows CAST, and after
   * sign. Each occurrence is a separate BitSet instance, so a change to the contents must be
   * repeated in every copy meant to stay in step.
   */
  public static final BitSet FOLLOW_AND_in_synpred52_TDParser10147 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_expression_in_synpred52_TDParser10149 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x200000000L});
  /**
   * The last constant declared for each predicate here is this same one-word set, which has no
   * bits in any higher word.
   */
  public static final BitSet FOLLOW_PRECEDING_in_synpred52_TDParser10151 = new BitSet(new long[]{0x2L});
  /**
   * The synpred53 constants follow the sequence ROWS, BETWEEN, expression, PRECEDING, AND,
   * expression, FOLLOWING. The set after ROWS has one nonzero word, at index 14, so the type it
   * allows lies between 896 and 959.
   */
  public static final BitSet FOLLOW_ROWS_in_synpred53_TDParser10172 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x20000000L});
  public static final BitSet FOLLOW_BETWEEN_in_synpred53_TDParser10174 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_expression_in_synpred53_TDParser10176 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x200000000L});
  public static final BitSet FOLLOW_PRECEDING_in_synpred53_TDParser10178 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40000000L});
  public static final BitSet FOLLOW_AND_in_synpred53_TDParser10180 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  /**
   * This set differs from the synpred52 expression sets. It is a seven-word array whose only
   * nonzero word, at index 6, lies within token types 384 to 447. Both expression entries of
   * synpred54 reuse these contents.
   */
  public static final BitSet FOLLOW_expression_in_synpred53_TDParser10182 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred53_TDParser10184 = new BitSet(new long[]{0x2L});
  /**
   * Entry for entry, the synpred54 arrays match those of synpred53 except the one after the first
   * expression. There the first bound is followed by FOLLOWING rather than PRECEDING.
   */
  public static final BitSet FOLLOW_ROWS_in_synpred54_TDParser10203 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x20000000L});
  public static final BitSet FOLLOW_BETWEEN_in_synpred54_TDParser10205 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_expression_in_synpred54_TDParser10207 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred54_TDParser10209 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40000000L});
  public static final BitSet FOLLOW_AND_in_synpred54_TDParser10211 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_expression_in_synpred54_TDParser10213 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40L});
  public static final BitSet FOLLOW_FOLLOWING_in_synpred54_TDParser10215 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_subQuery_in_synpred60_TDParser10591 = new BitSet(new long[]{0x2L});
  /**
   * The set after sclarCompoundExpression1 is a single word with six adjacent bits, 47 through 52,
   * so every type it allows is below 64.
   */
  public static final BitSet FOLLOW_sclarCompoundExpression1_in_synpred61_TDParser10620 = new BitSet(new long[]{0x1F800000000000L});
  public static final BitSet FOLLOW_interval_phrase_in_synpred61_TDParser10622 = new BitSet(new long[]{0x2L});
  /**
   * The predicates synpred62 through synpred70 each hold a single element. That element is either
   * teradata_explicit_conversion_clause or one of operator_level1, operator_level2 and
   * operator_level3, and each one uses the one-word final set.
   */
  public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_synpred62_TDParser10662 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_operator_level1_in_synpred63_TDParser10688 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_synpred64_TDParser10701 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_synpred65_TDParser10766 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_operator_level2_in_synpred66_TDParser10792 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_synpred67_TDParser10805 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_synpred68_TDParser10844 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_operator_level3_in_synpred69_TDParser10870 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_synpred70_TDParser10883 = new BitSet(new long[]{0x2L});
  /**
   * Words 1 through 13 of this fourteen-word set match those of the sets after TIMESTAMP, RPAREN,
   * ZONE and data_attribute in synpred72 and synpred73. Those sets add bits in word 0, word 14 or
   * both.
   */
  public static final BitSet FOLLOW_LPAREN_in_synpred71_TDParser10987 = new BitSet(new long[]{0x0L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L});
  public static final BitSet FOLLOW_data_attribute_in_synpred71_TDParser10989 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40L});
  public static final BitSet FOLLOW_RPAREN_in_synpred71_TDParser10991 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x20L});
  public static final BitSet FOLLOW_LPAREN_in_synpred71_TDParser10993 = new BitSet(new long[]{0x2L});
  /**
   * synpred72 and synpred73 have the same CAST, LPAREN, expression, AS shape. Their arrays are
   * identical position by position except the set after AS, which names TIMESTAMP in one and TIME
   * in the other.
   */
  public static final BitSet FOLLOW_CAST_in_synpred72_TDParser11209 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x20L});
  public static final BitSet FOLLOW_LPAREN_in_synpred72_TDParser11211 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_expression_in_synpred72_TDParser11213 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x1L});
  public static final BitSet FOLLOW_AS_in_synpred72_TDParser11215 = new BitSet(new long[]{0x8000000000L});
  public static final BitSet FOLLOW_TIMESTAMP_in_synpred72_TDParser11217 = new BitSet(new long[]{0x10000000000L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x60L});
  /**
   * After the inner LPAREN the allowed types sit only in word 0 and word 14. fractional_precision
   * must then be followed by a type in word 14.
   */
  public static final BitSet FOLLOW_LPAREN_in_synpred72_TDParser11220 = new BitSet(new long[]{0x60000L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x200L});
  public static final BitSet FOLLOW_fractional_precision_in_synpred72_TDParser11222 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40L});
  public static final BitSet FOLLOW_RPAREN_in_synpred72_TDParser11224 = new BitSet(new long[]{0x10000000000L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x40L});
  /**
   * WITH, TIME and ZONE each allow successors from a single word, chaining one token to the next.
   * The set after ZONE equals the set after data_attribute, so both lead to the same choices
   * before the closing RPAREN.
   */
  public static final BitSet FOLLOW_WITH_in_synpred72_TDParser11229 = new BitSet(new long[]{0x4000000000L});
  public static final BitSet FOLLOW_TIME_in_synpred72_TDParser11231 = new BitSet(new long[]{0x20000000000L});
  public static final BitSet FOLLOW_ZONE_in_synpred72_TDParser11233 = new BitSet(new long[]{0x0L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x40L});
  public static final BitSet FOLLOW_data_attribute_in_synpred72_TDParser11239 = new BitSet(new long[]{0x0L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x40L});
  public static final BitSet FOLLOW_RPAREN_in_synpred72_TDParser11242 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_CAST_in_synpred73_TDParser11430 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x20L});
  public static final BitSet FOLLOW_LPAREN_in_synpred73_TDParser11432 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_expression_in_synpred73_TDParser11434 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x1L});
  public static final BitSet FOLLOW_AS_in_synpred73_TDParser11436 = new BitSet(new long[]{0x4000000000L});
  public static final BitSet FOLLOW_TIME_in_synpred73_TDParser11438 = new BitSet(new long[]{0x10000000000L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x60L});
  public static final BitSet FOLLOW_LPAREN_in_synpred73_TDParser11441 = new BitSet(new long[]{0x60000L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x200L});
  public static final BitSet FOLLOW_fractional_precision_in_synpred73_TDParser11443 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x40L});
  public static final BitSet FOLLOW_RPAREN_in_synpred73_TDParser11445 = new BitSet(new long[]{0x10000000000L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x40L});
  public static final BitSet FOLLOW_WITH_in_synpred73_TDParser11450 = new BitSet(new long[]{0x4000000000L});
  public static final BitSet FOLLOW_TIME_in_synpred73_TDParser11452 = new BitSet(new long[]{0x20000000000L});
  public static final BitSet FOLLOW_ZONE_in_synpred73_TDParser11454 = new BitSet(new long[]{0x0L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x40L});
  public static final BitSet FOLLOW_data_attribute_in_synpred73_TDParser11460 = new BitSet(new long[]{0x0L,0x40000000L,0x8000000L,0x8000000000L,0x0L,0x0L,0x0L,0x0L,0x1000L,0x0L,0x0L,0x0L,0x4000000000000L,0x20L,0x40L});
  public static final BitSet FOLLOW_RPAREN_in_synpred73_TDParser11463 = new BitSet(new long[]{0x2L});
  /**
   * sign is followed by the same fifteen-word set used after AND and BETWEEN, and
   * sclarSubExpression then closes the predicate with the one-word set.
   */
  public static final BitSet FOLLOW_sign_in_synpred74_TDParser11737 = new BitSet(new long[]{0xFBE3A4E200160000L,0xFFBB6FDFF1FFFFFFL,0x103CFFFEFFFFL,0x800A004C00008400L,0x82280000002000L,0x1010002000804L,0x28020020L,0x10080031A53880L,0x10080103800L,0x4100800000L,0x940000001000000L,0x2100018000200500L,0x400000000127FC00L,0xFFF1FFF204012080L,0x29FFC04001E23L});
  public static final BitSet FOLLOW_sclarSubExpression_in_synpred74_TDParser11740 = new BitSet(new long[]{0x2L});
  /**
   * synpred76 through synpred79 are single-element predicates testing constant_range, constant,
   * function and object_name, and all of them carry the one-word final set.
   */
  public static final BitSet FOLLOW_constant_range_in_synpred76_TDParser11771 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_constant_in_synpred77_TDParser11787 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_function_in_synpred78_TDParser11803 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_object_name_in_synpred79_TDParser11817 = new BitSet(new long[]{0x2L});
  /**
   * attrib_func2_names must be followed by a type in word 14 with the same bit as the sets that
   * precede an LPAREN elsewhere, such as the one after CAST.
   */
  public static final BitSet FOLLOW_attrib_func2_names_in_synpred82_TDParser13085 = new BitSet(new long[]{0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x0L,0x20L});
  public static final BitSet FOLLOW_LPAREN_in_synpred82_TDParser13087 = new BitSet(new long[]{0x2L});
  public static final BitSet FOLLOW_hexadecimal_literal_in_synpred83_TDParser13905 = new BitSet(new long[]{0x2L});
  /**
   * sign appears in synpred74 with the full fifteen-word set and here on its own with the one-word
   * set. The two names differ only in the predicate number and the suffix.
   */
  public static final BitSet FOLLOW_sign_in_synpred84_TDParser16709 = new BitSet(new long[]{0x2L});
}
