/*
 * Builds over eight hundred ANTLR 3 BitSet constants, each from a long[] in which bit k of word i
 * makes the integer 64*i + k a member, for example 4 = 2^2 in word 0 gives member 2. Each field
 * name pairs one grammar element with the rule that contains it, in the FOLLOW_element_in_rule
 * form that ANTLR 3 recognizers pass to match and pushFollow so error recovery knows which token
 * types may come next. The interface has no methods and no state beyond these sets. Many fields
 * repeat the same array contents word for word, and several sets are exact unions of others. An
 * edit to one shared pattern therefore has to be repeated in every field that carries it.
 */
package oracle.dbtools.migration.teradata.parser.grammar.antlr3;

import org.antlr.runtime.BitSet;

/**
 * Every field of an interface is implicitly public, static and final, so no reference can be
 * reassigned, and any class that implements or names this interface reads the same BitSet objects.
 * No initializer is a compile-time constant, so all of them run together, in textual order, when
 * the interface itself is first initialized, for example on the first read of any field.
 */
public interface TDWalkerBitSet2 {
  /**
   * Sixteen words give room for members 0 to 1023, with bits set in words 0, 1, 2, 11, 12, 14 and
   * 15. Word 0 is 393216 = 2^18 + 2^17, which gives members 17 and 18 and not member 3. The same
   * sixteen words recur in many fields below. Each field still builds its own array and BitSet, so
   * equal contents are not the same object, and editing one field changes no other.
   */
  BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15620 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  /**
   * Two members only: bit 3 of word 0, and 562949953421312 = 2^49 in word 15, which gives member
   * 15*64 + 49 = 1009. The fourteen zero words exist only to place that bit in word 15. Removing
   * any of them would shift the bit into a lower word and so change which member it stands for.
   */
  BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15624 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 562949953421312L});
  /**
   * {8} is a one-word set whose only member is 3 (8 = 2^3). Members 64 and above are never in it,
   * because the array has no word that could hold them. The same one-word set closes many of the
   * sequences in this interface.
   */
  BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression15629 = new BitSet(new long[]{8});
  /**
   * {4} holds member 2 alone (4 = 2^2). It recurs after many entries whose next field continues
   * the same rule, such as MOD here and CAST, TYPE_NAME and SUB_EXPR below.
   */
  BitSet FOLLOW_MOD_in_sclarCompoundExpression15658 = new BitSet(new long[]{4});
  /**
   * The MOD alternative repeats the three sets of the first alternative word for word: the
   * sixteen-word set, the set holding members 3 and 1009, and {8}. EXPONENTIATE repeats them once
   * more, so a change meant for all three alternatives has to be copied into each of them.
   */
  BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15662 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15666 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 562949953421312L});
  BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression15671 = new BitSet(new long[]{8});
  BitSet FOLLOW_EXPONENTIATE_in_sclarCompoundExpression15700 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15704 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15708 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 562949953421312L});
  BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression15713 = new BitSet(new long[]{8});
  /**
   * The last alternative of sclarCompoundExpression differs from the three above. After
   * sclarSubExpression its set is {4}, not the sixteen-word set, and
   * teradata_explicit_conversion_clause then closes it with {8}.
   */
  BitSet FOLLOW_sclarSubExpression_in_sclarCompoundExpression15742 = new BitSet(new long[]{4});
  BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression15745 = new BitSet(new long[]{8});
  BitSet FOLLOW_TD_CONVERSION_CLAUSE_in_teradata_explicit_conversion_clause15792 = new BitSet(new long[]{4});
  /**
   * Seven members. Bit 3 of word 0 gives member 3. 1073741824 = 2^30 in word 1 gives 94.
   * 17314086912 = 2^34 + 2^27 in word 2 gives 162 and 155. 2^39 in word 3 gives 231. 4096 = 2^12
   * in word 8 gives 524. 2^53 in word 15 gives 1013. Every FOLLOW_data_attribute_in_ field in this
   * interface carries exactly these sixteen words.
   */
  BitSet FOLLOW_data_attribute_in_teradata_explicit_conversion_clause15797 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  /**
   * This is the data_attribute set above with a seventeenth word added: 16384 = 2^14 in word 16,
   * which is member 16*64 + 14 = 1038. The extra word is what lets the set reach past 1023. In the
   * sixteen-word arrays, membership tests for 1024 and above find no word and report the member as
   * absent.
   */
  BitSet FOLLOW_data_type_name_in_teradata_explicit_conversion_clause15810 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L, 16384L});
  /**
   * After precision_scale the set drops back to the seven-member data_attribute set, without
   * member 1038.
   */
  BitSet FOLLOW_precision_scale_in_teradata_explicit_conversion_clause15812 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_data_attribute_in_teradata_explicit_conversion_clause15818 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_PRECISION_SCALE_in_precision_scale15842 = new BitSet(new long[]{4});
  /**
   * Members 3 and 905: 512 = 2^9 in word 14 gives 14*64 + 9 = 905. The array ends at word 14, one
   * word shorter than the sets above, because nothing above 959 needs to be represented.
   */
  BitSet FOLLOW_NUMERIC_LITERAL_in_precision_scale15844 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512});
  /**
   * FORMAT, TITLE, NAMED and CHARACTER_SET all take the same two-step shape: {4} after the keyword
   * and {8} after its single operand. UPPER, which has no operand here, uses {2} instead.
   */
  BitSet FOLLOW_FORMAT_in_data_attribute15864 = new BitSet(new long[]{4});
  BitSet FOLLOW_STRING_LITERAL_in_data_attribute15866 = new BitSet(new long[]{8});
  BitSet FOLLOW_TITLE_in_data_attribute15875 = new BitSet(new long[]{4});
  BitSet FOLLOW_STRING_LITERAL_in_data_attribute15877 = new BitSet(new long[]{8});
  BitSet FOLLOW_NAMED_in_data_attribute15885 = new BitSet(new long[]{4});
  BitSet FOLLOW_identifier_in_data_attribute15887 = new BitSet(new long[]{8});
  BitSet FOLLOW_CHARACTER_SET_in_data_attribute15895 = new BitSet(new long[]{4});
  BitSet FOLLOW_STRING_LITERAL_in_data_attribute15897 = new BitSet(new long[]{8});
  /**
   * {2} holds member 1 alone (2 = 2^1). It follows elements that end an alternative without an {8}
   * step, such as UPPER here and every keyword in built_in_funcs_no_params below.
   */
  BitSet FOLLOW_UPPER_in_data_attribute15904 = new BitSet(new long[]{2});
  /**
   * conversion_function has three CAST alternatives. The first two differ only in TIMESTAMP versus
   * TIME and carry identical sets at each step. synpred29_TDWalker and synpred30_TDWalker near the
   * end repeat those two sequences word for word.
   */
  BitSet FOLLOW_CAST_in_conversion_function15941 = new BitSet(new long[]{4});
  /**
   * Only member 1013, 2^53 in word 15. Word 0 is zero, so unlike most sets here it lacks member 3.
   * In the third CAST alternative the same position, after expression, uses the full seven-member
   * data_attribute set instead.
   */
  BitSet FOLLOW_expression_in_conversion_function15943 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_TYPE_NAME_in_conversion_function15946 = new BitSet(new long[]{4});
  /**
   * Word 0 is 393224 = 2^18 + 2^17 + 2^3, giving members 18, 17 and 3. Word 14 adds 905 (512).
   * Word 16 is 33521664 = 2^25 - 2^15, the ten bits 15 to 24, giving members 1039 to 1048. That
   * makes fourteen members in all, and the TIME alternative uses the same seventeen words.
   */
  BitSet FOLLOW_TIMESTAMP_in_conversion_function15948 = new BitSet(new long[]{393224, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_conversion_function15950 = new BitSet(new long[]{8});
  /**
   * Same sixteen words as FOLLOW_data_attribute_in_teradata_explicit_conversion_clause15797, so
   * after WITH_TIME_ZONE the members are the seven listed there.
   */
  BitSet FOLLOW_WITH_TIME_ZONE_in_conversion_function15954 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_data_attribute_in_conversion_function15960 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_CAST_in_conversion_function15997 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_conversion_function15999 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_TYPE_NAME_in_conversion_function16002 = new BitSet(new long[]{4});
  BitSet FOLLOW_TIME_in_conversion_function16004 = new BitSet(new long[]{393224, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_conversion_function16006 = new BitSet(new long[]{8});
  BitSet FOLLOW_WITH_TIME_ZONE_in_conversion_function16010 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_data_attribute_in_conversion_function16016 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_CAST_in_conversion_function16053 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_conversion_function16055 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  /**
   * This is the word-for-word union of FOLLOW_TIMESTAMP_in_conversion_function15948 and the
   * data_attribute set. Word 0 is 393224 | 8 = 393224. Words 1, 2, 3, 8 and 15 come from the
   * data_attribute set, and words 14 and 16 from the TIMESTAMP set, so every member of either set
   * is also a member here.
   */
  BitSet FOLLOW_data_type_name_in_conversion_function16058 = new BitSet(new long[]{393224, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 512, 9007199254740992L, 33521664});
  /**
   * Repeats FOLLOW_data_type_name_in_conversion_function16058 exactly. The second
   * fractional_precision then falls back to the sixteen-word data_attribute set, losing members
   * 17, 18, 905 and 1039 to 1048.
   */
  BitSet FOLLOW_fractional_precision_in_conversion_function16063 = new BitSet(new long[]{393224, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 512, 9007199254740992L, 33521664});
  BitSet FOLLOW_fractional_precision_in_conversion_function16067 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_data_attribute_in_conversion_function16077 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  /**
   * Nine alternatives of sclarSubExpression start with SUB_EXPR, and each uses {4} after SUB_EXPR
   * and {8} after its single child. The sets therefore do not tell these alternatives apart; only
   * the field names do.
   */
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16134 = new BitSet(new long[]{4});
  /**
   * The signed alternative nests one step deeper. After sign the set is again {4}, and {8} appears
   * only after the inner sclarSubExpression. The sign rule's own entries, PLUS and SUBTRACT, each
   * carry {2}.
   */
  BitSet FOLLOW_sign_in_sclarSubExpression16137 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarSubExpression_in_sclarSubExpression16141 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16163 = new BitSet(new long[]{4});
  BitSet FOLLOW_expressionWithParen_in_sclarSubExpression16165 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16184 = new BitSet(new long[]{4});
  BitSet FOLLOW_function_in_sclarSubExpression16186 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16205 = new BitSet(new long[]{4});
  BitSet FOLLOW_object_name_in_sclarSubExpression16207 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16224 = new BitSet(new long[]{4});
  BitSet FOLLOW_constant_range_in_sclarSubExpression16226 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16240 = new BitSet(new long[]{4});
  BitSet FOLLOW_constant_in_sclarSubExpression16242 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16261 = new BitSet(new long[]{4});
  BitSet FOLLOW_coalesce_exp_in_sclarSubExpression16263 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16279 = new BitSet(new long[]{4});
  BitSet FOLLOW_nullif_exp_in_sclarSubExpression16281 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression16297 = new BitSet(new long[]{4});
  BitSet FOLLOW_case_expression_in_sclarSubExpression16299 = new BitSet(new long[]{8});
  BitSet FOLLOW_PAREN_SCLAR_EXPRESSION_in_expressionWithParen16328 = new BitSet(new long[]{4});
  /**
   * This is the sixteen-word set from
   * FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15620 with word 0 raised from 393216
   * to 393224, which adds member 3 and nothing else. The same variant closes coalesce_exp and
   * nullif_exp and follows the middle operand of SUBSTR and SUBSTRING.
   */
  BitSet FOLLOW_sclarExpression_in_expressionWithParen16332 = new BitSet(new long[]{393224, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_INTERVAL_PHRASE_in_interval_phrase16366 = new BitSet(new long[]{4});
  /**
   * A single word, 8866461766385664 = 2^53 - 2^47, which sets the six consecutive bits 47 to 52.
   * The members are therefore 47 through 52, and member 3 is absent.
   * FOLLOW_string_literal_in_interval_literal20527 holds the same value.
   */
  BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase16370 = new BitSet(new long[]{8866461766385664L});
  BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase16374 = new BitSet(new long[]{8});
  /**
   * The second interval_phrase alternative has a single intervalStartEndPhrase, closed directly by
   * {8}, instead of the two in the first.
   */
  BitSet FOLLOW_INTERVAL_PHRASE_in_interval_phrase16395 = new BitSet(new long[]{4});
  BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase16399 = new BitSet(new long[]{8});
  BitSet FOLLOW_COALESCE_in_coalesce_exp16425 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_coalesce_exp16429 = new BitSet(new long[]{393224, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_NULLIF_in_nullif_exp16458 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_nullif_exp16462 = new BitSet(new long[]{393224, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  /**
   * Both branches of built_in_funcs, and all twelve keywords of built_in_funcs_no_params, end with
   * the same one-member set {2}.
   */
  BitSet FOLLOW_built_in_funcs_no_params_in_built_in_funcs16489 = new BitSet(new long[]{2});
  BitSet FOLLOW_built_in_funcs_with_params_in_built_in_funcs16503 = new BitSet(new long[]{2});
  BitSet FOLLOW_ACCOUNT_in_built_in_funcs_no_params16537 = new BitSet(new long[]{2});
  BitSet FOLLOW_CURRENT_DATE_in_built_in_funcs_no_params16550 = new BitSet(new long[]{2});
  BitSet FOLLOW_CURRENT_ROLE_in_built_in_funcs_no_params16563 = new BitSet(new long[]{2});
  BitSet FOLLOW_CURRENT_USER_in_built_in_funcs_no_params16576 = new BitSet(new long[]{2});
  BitSet FOLLOW_DATABASE_in_built_in_funcs_no_params16590 = new BitSet(new long[]{2});
  BitSet FOLLOW_DATE_in_built_in_funcs_no_params16603 = new BitSet(new long[]{2});
  BitSet FOLLOW_PROFILE_in_built_in_funcs_no_params16616 = new BitSet(new long[]{2});
  BitSet FOLLOW_ROLE_in_built_in_funcs_no_params16631 = new BitSet(new long[]{2});
  BitSet FOLLOW_SESSION_in_built_in_funcs_no_params16644 = new BitSet(new long[]{2});
  BitSet FOLLOW_USER_in_built_in_funcs_no_params16657 = new BitSet(new long[]{2});
  BitSet FOLLOW_TEMPORAL_DATE_in_built_in_funcs_no_params16670 = new BitSet(new long[]{2});
  BitSet FOLLOW_TEMPORAL_TIMESTAMP_in_built_in_funcs_no_params16685 = new BitSet(new long[]{2});
  /**
   * A bare CURRENT_TIMESTAMP is followed by {2}. The time_timestampname alternatives after it
   * differ in which optional children follow the {4} step.
   */
  BitSet FOLLOW_CURRENT_TIMESTAMP_in_built_in_funcs_with_params16737 = new BitSet(new long[]{2});
  BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params16756 = new BitSet(new long[]{4});
  /**
   * Four words, with 128 = 2^7 in word 3, giving member 3*64 + 7 = 199 and no member 3. The next
   * field in this alternative is timezone_clause, and it is that field which is closed by {8}.
   */
  BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params16758 = new BitSet(new long[]{0, 0, 0, 128});
  BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params16760 = new BitSet(new long[]{8});
  BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params16791 = new BitSet(new long[]{4});
  BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params16793 = new BitSet(new long[]{8});
  BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params16818 = new BitSet(new long[]{4});
  BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params16820 = new BitSet(new long[]{8});
  /**
   * The last time_timestampname alternative has no children and carries {2}, not the {4} of the
   * three forms above it.
   */
  BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params16843 = new BitSet(new long[]{2});
  BitSet FOLLOW_MOD_in_built_in_funcs_with_params16861 = new BitSet(new long[]{4});
  /**
   * MOD with two sclarExpression children follows the first with the sixteen-word set without
   * member 3, and the second with {8}. The two-operand forms POSITION, INDEX and RANDOM use the
   * same first-operand set.
   */
  BitSet FOLLOW_sclarExpression_in_built_in_funcs_with_params16865 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_built_in_funcs_with_params16869 = new BitSet(new long[]{8});
  /**
   * The two timezone_clause alternatives both open with AT and {4}. They differ only in the child,
   * LOCAL or a sclarExpression, and each child is closed by {8}.
   */
  BitSet FOLLOW_AT_in_timezone_clause16901 = new BitSet(new long[]{4});
  BitSet FOLLOW_LOCAL_in_timezone_clause16903 = new BitSet(new long[]{8});
  BitSet FOLLOW_AT_in_timezone_clause16919 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_timezone_clause16921 = new BitSet(new long[]{8});
  BitSet FOLLOW_TIME_in_time_timestampname16948 = new BitSet(new long[]{2});
  BitSet FOLLOW_CURRENT_TIME_in_time_timestampname16963 = new BitSet(new long[]{2});
  BitSet FOLLOW_interval_literal_names_in_intervalStartEndPhrase16995 = new BitSet(new long[]{4});
  /**
   * Same two members, 3 and 905, as FOLLOW_NUMERIC_LITERAL_in_precision_scale15844. The next field
   * records a second NUMERIC_LITERAL, closed by {8}.
   */
  BitSet FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase17005 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512});
  BitSet FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase17012 = new BitSet(new long[]{8});
  BitSet FOLLOW_OVERLAPS_in_overlaps17149 = new BitSet(new long[]{4});
  /**
   * OVERLAPS has exactly two expression children. The first is followed by the sixteen-word set
   * without member 3, and the second by {8}.
   */
  BitSet FOLLOW_expression_in_overlaps17151 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_overlaps17153 = new BitSet(new long[]{8});
  BitSet FOLLOW_string_func_name_in_string_func17171 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_string_func17173 = new BitSet(new long[]{8});
  /**
   * SUBSTR has three operands with three different sets: the sixteen-word set after the first, the
   * same set plus member 3 after the second, and {8} after the third. SUBSTRING repeats this
   * pattern exactly.
   */
  BitSet FOLLOW_SUBSTR_in_string_func17196 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_string_func17200 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_string_func17204 = new BitSet(new long[]{393224, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_string_func17208 = new BitSet(new long[]{8});
  BitSet FOLLOW_POSITION_in_string_func17237 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_string_func17241 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_string_func17245 = new BitSet(new long[]{8});
  BitSet FOLLOW_SUBSTRING_in_string_func17268 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_string_func17272 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_string_func17276 = new BitSet(new long[]{393224, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_string_func17280 = new BitSet(new long[]{8});
  BitSet FOLLOW_translate_name_in_string_func17309 = new BitSet(new long[]{4});
  /**
   * Only member 981: 2097152 = 2^21 in word 15, and 15*64 + 21 = 981. The field that follows
   * records TARGET_CHAR_SET.
   */
  BitSet FOLLOW_sclarExpression_in_string_func17313 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2097152});
  BitSet FOLLOW_TARGET_CHAR_SET_in_string_func17316 = new BitSet(new long[]{4});
  BitSet FOLLOW_character_set_in_string_func17318 = new BitSet(new long[]{8});
  /**
   * Six words. Word 5 holds 35184372088832 = 2^45, which is member 5*64 + 45 = 365, beside member
   * 3 in word 0. The ERROR entry that follows is closed by {8}.
   */
  BitSet FOLLOW_suffix_in_string_func17321 = new BitSet(new long[]{8, 0, 0, 0, 0, 35184372088832L});
  BitSet FOLLOW_ERROR_in_string_func17324 = new BitSet(new long[]{8});
  /**
   * TRIM has two shapes. In one, trim_parens carries {4} and leads into a sclarExpression closed
   * by {8}. In the other, a bare sclarExpression is closed by {8}.
   */
  BitSet FOLLOW_TRIM_in_string_func17366 = new BitSet(new long[]{4});
  BitSet FOLLOW_trim_parens_in_string_func17370 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_string_func17374 = new BitSet(new long[]{8});
  BitSet FOLLOW_sclarExpression_in_string_func17382 = new BitSet(new long[]{8});
  BitSet FOLLOW_INDEX_in_string_func17411 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_string_func17415 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_string_func17419 = new BitSet(new long[]{8});
  /**
   * Every name in string_func_name, trim_parens and translate_name carries {2}.
   */
  BitSet FOLLOW_CHAR2HEXINT_in_string_func_name17445 = new BitSet(new long[]{2});
  BitSet FOLLOW_LOWER_in_string_func_name17459 = new BitSet(new long[]{2});
  BitSet FOLLOW_SOUNDEX_in_string_func_name17472 = new BitSet(new long[]{2});
  BitSet FOLLOW_STRING_CS_in_string_func_name17485 = new BitSet(new long[]{2});
  BitSet FOLLOW_UPPER_in_string_func_name17500 = new BitSet(new long[]{2});
  BitSet FOLLOW_VARGRAPHIC_in_string_func_name17513 = new BitSet(new long[]{2});
  BitSet FOLLOW_BOTH_in_trim_parens17537 = new BitSet(new long[]{2});
  BitSet FOLLOW_TRAILING_in_trim_parens17550 = new BitSet(new long[]{2});
  BitSet FOLLOW_LEADING_in_trim_parens17563 = new BitSet(new long[]{2});
  BitSet FOLLOW_TRANSLATE_in_translate_name17583 = new BitSet(new long[]{2});
  BitSet FOLLOW_TRANSLATE_CHK_in_translate_name17596 = new BitSet(new long[]{2});
  /**
   * Same sixteen words as FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression15620, with no
   * member 3.
   */
  BitSet FOLLOW_distinct_all_in_func_param_list17621 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  /**
   * Word 0 is 393218, which is the expression set's 393216 plus 2 = 2^1, so member 1 is added. No
   * other set in this interface has 393218 as its word 0.
   */
  BitSet FOLLOW_expression_in_func_param_list17630 = new BitSet(new long[]{393218, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  /**
   * The STAR alternative of func_param_list is a single entry with {2}.
   */
  BitSet FOLLOW_STAR_in_func_param_list17655 = new BitSet(new long[]{2});
  BitSet FOLLOW_DISTINCT_in_distinct_all17676 = new BitSet(new long[]{2});
  BitSet FOLLOW_ALL_in_distinct_all17689 = new BitSet(new long[]{2});
  /**
   * A single sclarExpression child is closed by {8}. It follows a name from
   * arithmetric_func_names, whose nine entries each carry {2}.
   */
  BitSet FOLLOW_arithmetric_func_names_in_arithmetic_funcs17717 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_arithmetic_funcs17719 = new BitSet(new long[]{8});
  BitSet FOLLOW_ABS_in_arithmetric_func_names17759 = new BitSet(new long[]{2});
  BitSet FOLLOW_DEGREES_in_arithmetric_func_names17772 = new BitSet(new long[]{2});
  BitSet FOLLOW_RADIANS_in_arithmetric_func_names17785 = new BitSet(new long[]{2});
  BitSet FOLLOW_EXP_in_arithmetric_func_names17798 = new BitSet(new long[]{2});
  BitSet FOLLOW_LN_in_arithmetric_func_names17811 = new BitSet(new long[]{2});
  BitSet FOLLOW_LOG_in_arithmetric_func_names17824 = new BitSet(new long[]{2});
  BitSet FOLLOW_NULLIFZERO_in_arithmetric_func_names17839 = new BitSet(new long[]{2});
  BitSet FOLLOW_SQRT_in_arithmetric_func_names17853 = new BitSet(new long[]{2});
  BitSet FOLLOW_ZEROIFNULL_in_arithmetric_func_names17865 = new BitSet(new long[]{2});
  BitSet FOLLOW_RANDOM_in_random17887 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_random17891 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_random17895 = new BitSet(new long[]{8});
  /**
   * width_bucket has four expression children. The first three are each followed by the
   * sixteen-word set without member 3, so member 3 appears only in the {8} after the fourth.
   */
  BitSet FOLLOW_WIDTH_BUCKET_in_width_bucket17922 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_width_bucket17926 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_width_bucket17930 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_width_bucket17934 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_width_bucket17938 = new BitSet(new long[]{8});
  BitSet FOLLOW_trig_func_names_in_trigonometric_funcs17976 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_trigonometric_funcs17978 = new BitSet(new long[]{8});
  /**
   * ATAN2 mixes rule names: its first child is recorded as expression and its second as
   * sclarExpression. The sets are the sixteen-word set without member 3, and then {8}.
   */
  BitSet FOLLOW_ATAN2_in_trigonometric_funcs18006 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_trigonometric_funcs18008 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_trigonometric_funcs18010 = new BitSet(new long[]{8});
  /**
   * The six trig_func_names and the six hyper_func_names below each carry {2}.
   */
  BitSet FOLLOW_COS_in_trig_func_names18041 = new BitSet(new long[]{2});
  BitSet FOLLOW_SIN_in_trig_func_names18055 = new BitSet(new long[]{2});
  BitSet FOLLOW_TAN_in_trig_func_names18069 = new BitSet(new long[]{2});
  BitSet FOLLOW_ACOS_in_trig_func_names18083 = new BitSet(new long[]{2});
  BitSet FOLLOW_ASIN_in_trig_func_names18097 = new BitSet(new long[]{2});
  BitSet FOLLOW_ATAN_in_trig_func_names18111 = new BitSet(new long[]{2});
  BitSet FOLLOW_hyper_func_names_in_hyperbolic_funcs18133 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_hyperbolic_funcs18135 = new BitSet(new long[]{8});
  BitSet FOLLOW_COSH_in_hyper_func_names18160 = new BitSet(new long[]{2});
  BitSet FOLLOW_SINH_in_hyper_func_names18174 = new BitSet(new long[]{2});
  BitSet FOLLOW_TANH_in_hyper_func_names18188 = new BitSet(new long[]{2});
  BitSet FOLLOW_ACOSH_in_hyper_func_names18202 = new BitSet(new long[]{2});
  BitSet FOLLOW_ASINH_in_hyper_func_names18216 = new BitSet(new long[]{2});
  BitSet FOLLOW_ATANH_in_hyper_func_names18230 = new BitSet(new long[]{2});
  BitSet FOLLOW_atrrib_func_names_in_attribute_funcs18261 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_attribute_funcs18263 = new BitSet(new long[]{8});
  BitSet FOLLOW_attrib_func2_names_in_attribute_funcs18285 = new BitSet(new long[]{4});
  BitSet FOLLOW_column_name_in_attribute_funcs18287 = new BitSet(new long[]{8});
  BitSet FOLLOW_OCTET_LENGTH_in_attribute_funcs18317 = new BitSet(new long[]{4});
  /**
   * Member 3 plus member 980, from 1048576 = 2^20 in word 15 (15*64 + 20 = 980). The next field is
   * character_set_phrase, closed by {8}.
   */
  BitSet FOLLOW_sclarExpression_in_attribute_funcs18319 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_character_set_phrase_in_attribute_funcs18321 = new BitSet(new long[]{8});
  /**
   * The last attribute_funcs alternative is attrib_func2_names alone with {2}, whereas the earlier
   * use of the same name takes {4} and a column_name child.
   */
  BitSet FOLLOW_attrib_func2_names_in_attribute_funcs18342 = new BitSet(new long[]{2});
  /**
   * The eight names of atrrib_func_names and the two of attrib_func2_names each carry {2}.
   */
  BitSet FOLLOW_BYTE_in_atrrib_func_names18401 = new BitSet(new long[]{2});
  BitSet FOLLOW_CHARACTERS_in_atrrib_func_names18415 = new BitSet(new long[]{2});
  BitSet FOLLOW_CHARS_in_atrrib_func_names18429 = new BitSet(new long[]{2});
  BitSet FOLLOW_CHAR_in_atrrib_func_names18443 = new BitSet(new long[]{2});
  BitSet FOLLOW_CHARACTER_LENGTH_in_atrrib_func_names18457 = new BitSet(new long[]{2});
  BitSet FOLLOW_CHAR_LENGTH_in_atrrib_func_names18471 = new BitSet(new long[]{2});
  BitSet FOLLOW_TITLE_FUNCTION_in_atrrib_func_names18485 = new BitSet(new long[]{2});
  BitSet FOLLOW_TYPE_in_atrrib_func_names18501 = new BitSet(new long[]{2});
  BitSet FOLLOW_DEFAULT_in_attrib_func2_names18530 = new BitSet(new long[]{2});
  BitSet FOLLOW_FORMAT_FUNCTION_in_attrib_func2_names18543 = new BitSet(new long[]{2});
  /**
   * alias_name, local_name and object_name each delegate to a single entry, identifier or
   * object_name_helper, which carries {2}.
   */
  BitSet FOLLOW_identifier_in_alias_name18568 = new BitSet(new long[]{2});
  BitSet FOLLOW_identifier_in_local_name18590 = new BitSet(new long[]{2});
  BitSet FOLLOW_object_name_helper_in_object_name18616 = new BitSet(new long[]{2});
  BitSet FOLLOW_identifier_in_object_name_helper18689 = new BitSet(new long[]{2});
  BitSet FOLLOW_OBJECT_NAME_in_object_name_helper18697 = new BitSet(new long[]{4});
  /**
   * Seventeen words with many bits set. Words 3 and 13 are negative literals, which in a Java long
   * means bit 63 is set, so word 3 contains member 3*64 + 63 = 255 and word 13 contains member
   * 13*64 + 63 = 895. Word 15 is zero. Word 16 is 536870912 = 2^29, which gives member 1053.
   */
  BitSet FOLLOW_object_name_helper_in_object_name_helper18701 = new BitSet(new long[]{18999560927969280L, 72057594037927936L, 17594333528065L, -9220557012209761280L, 36591746972393472L, 281475027044364L, 537001984L, 8796898658432L, 2147497984L, 4303355904L, 666532744867610624L, 2305844658483234080L, 16777216, -4503599627362160L, 562949953422339L, 0, 536870912});
  /**
   * After the identifier that ends the recursive OBJECT_NAME form, the set is {8}. The plain
   * identifier alternative of object_name_helper carries {2}.
   */
  BitSet FOLLOW_identifier_in_object_name_helper18704 = new BitSet(new long[]{8});
  /**
   * Each of the three identifier alternatives ends with {2}. The PERL_VAR_DEF form nests
   * IDENTIFIER under {4} and closes it with {8}.
   */
  BitSet FOLLOW_IDENTIFIER_in_identifier18725 = new BitSet(new long[]{2});
  BitSet FOLLOW_perl_var_def_in_identifier18740 = new BitSet(new long[]{2});
  BitSet FOLLOW_keywordasidentifier_in_identifier18756 = new BitSet(new long[]{2});
  BitSet FOLLOW_PERL_VAR_DEF_in_perl_var_def18781 = new BitSet(new long[]{4});
  BitSet FOLLOW_IDENTIFIER_in_perl_var_def18783 = new BitSet(new long[]{8});
  /**
   * Each keywordasidentifier alternative has its own field, each carrying {2}. Several of these
   * keywords also appear in other rules with separate fields, for example ACCOUNT in
   * built_in_funcs_no_params, POSITION in string_func, TYPE in atrrib_func_names and NAMED in
   * data_attribute.
   */
  BitSet FOLLOW_TABLE_NAME_in_keywordasidentifier18806 = new BitSet(new long[]{2});
  BitSet FOLLOW_COLUMN_NAME_in_keywordasidentifier18820 = new BitSet(new long[]{2});
  BitSet FOLLOW_G_in_keywordasidentifier18834 = new BitSet(new long[]{2});
  BitSet FOLLOW_K_in_keywordasidentifier18850 = new BitSet(new long[]{2});
  BitSet FOLLOW_M_in_keywordasidentifier18866 = new BitSet(new long[]{2});
  BitSet FOLLOW_CLIENT_in_keywordasidentifier18880 = new BitSet(new long[]{2});
  BitSet FOLLOW_DUAL_in_keywordasidentifier18894 = new BitSet(new long[]{2});
  BitSet FOLLOW_NAME_in_keywordasidentifier18908 = new BitSet(new long[]{2});
  BitSet FOLLOW_NAMES_in_keywordasidentifier18922 = new BitSet(new long[]{2});
  BitSet FOLLOW_NAMED_in_keywordasidentifier18936 = new BitSet(new long[]{2});
  BitSet FOLLOW_LEVEL_in_keywordasidentifier18950 = new BitSet(new long[]{2});
  BitSet FOLLOW_CYCLE_in_keywordasidentifier18965 = new BitSet(new long[]{2});
  BitSet FOLLOW_STRING_HEX_LITERAL_in_keywordasidentifier18980 = new BitSet(new long[]{2});
  BitSet FOLLOW_DROP_in_keywordasidentifier18994 = new BitSet(new long[]{2});
  BitSet FOLLOW_SELECT_in_keywordasidentifier19008 = new BitSet(new long[]{2});
  BitSet FOLLOW_UPDATE_in_keywordasidentifier19022 = new BitSet(new long[]{2});
  BitSet FOLLOW_DELETE_in_keywordasidentifier19036 = new BitSet(new long[]{2});
  BitSet FOLLOW_TEXT_in_keywordasidentifier19050 = new BitSet(new long[]{2});
  BitSet FOLLOW_SEQUENCE_in_keywordasidentifier19064 = new BitSet(new long[]{2});
  BitSet FOLLOW_SAMPLES_in_keywordasidentifier19078 = new BitSet(new long[]{2});
  BitSet FOLLOW_STATE_in_keywordasidentifier19092 = new BitSet(new long[]{2});
  BitSet FOLLOW_ET_in_keywordasidentifier19106 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAYOFWEEK_in_keywordasidentifier19121 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAYOFMONTH_in_keywordasidentifier19135 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAYOFYEAR_in_keywordasidentifier19149 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAYOFCALENDAR_in_keywordasidentifier19163 = new BitSet(new long[]{2});
  BitSet FOLLOW_WEEKDAYOFMONTH_in_keywordasidentifier19177 = new BitSet(new long[]{2});
  BitSet FOLLOW_WEEKOFMONTH_in_keywordasidentifier19191 = new BitSet(new long[]{2});
  BitSet FOLLOW_WEEKOFYEAR_in_keywordasidentifier19205 = new BitSet(new long[]{2});
  BitSet FOLLOW_WEEKOFCALENDAR_in_keywordasidentifier19219 = new BitSet(new long[]{2});
  BitSet FOLLOW_MONTHOFQUARTER_in_keywordasidentifier19233 = new BitSet(new long[]{2});
  BitSet FOLLOW_MONTHOFYEAR_in_keywordasidentifier19247 = new BitSet(new long[]{2});
  BitSet FOLLOW_MONTHOFCALENDAR_in_keywordasidentifier19261 = new BitSet(new long[]{2});
  BitSet FOLLOW_QUARTEROFYEAR_in_keywordasidentifier19275 = new BitSet(new long[]{2});
  BitSet FOLLOW_QUARTEROFCALENDAR_in_keywordasidentifier19289 = new BitSet(new long[]{2});
  BitSet FOLLOW_YEAROFCALENDAR_in_keywordasidentifier19303 = new BitSet(new long[]{2});
  BitSet FOLLOW_RANK_in_keywordasidentifier19317 = new BitSet(new long[]{2});
  BitSet FOLLOW_ACTION_in_keywordasidentifier19332 = new BitSet(new long[]{2});
  BitSet FOLLOW_SOURCE_in_keywordasidentifier19348 = new BitSet(new long[]{2});
  BitSet FOLLOW_RESULT_in_keywordasidentifier19364 = new BitSet(new long[]{2});
  BitSet FOLLOW_STAT_in_keywordasidentifier19379 = new BitSet(new long[]{2});
  BitSet FOLLOW_JAVA_in_keywordasidentifier19394 = new BitSet(new long[]{2});
  BitSet FOLLOW_CONDITION_in_keywordasidentifier19409 = new BitSet(new long[]{2});
  BitSet FOLLOW_USE_in_keywordasidentifier19424 = new BitSet(new long[]{2});
  BitSet FOLLOW_ATTRIBUTE_in_keywordasidentifier19439 = new BitSet(new long[]{2});
  BitSet FOLLOW_LENGTH_in_keywordasidentifier19454 = new BitSet(new long[]{2});
  BitSet FOLLOW_KEY_TYPE_in_keywordasidentifier19469 = new BitSet(new long[]{2});
  BitSet FOLLOW_CLASS_in_keywordasidentifier19484 = new BitSet(new long[]{2});
  BitSet FOLLOW_TYPE_in_keywordasidentifier19499 = new BitSet(new long[]{2});
  BitSet FOLLOW_PASSWORD_in_keywordasidentifier19514 = new BitSet(new long[]{2});
  BitSet FOLLOW_SCALE_in_keywordasidentifier19529 = new BitSet(new long[]{2});
  BitSet FOLLOW_KEY_in_keywordasidentifier19544 = new BitSet(new long[]{2});
  BitSet FOLLOW_VALUE_in_keywordasidentifier19559 = new BitSet(new long[]{2});
  BitSet FOLLOW_DESCRIBE_in_keywordasidentifier19574 = new BitSet(new long[]{2});
  BitSet FOLLOW_SERVER_NAME_in_keywordasidentifier19589 = new BitSet(new long[]{2});
  BitSet FOLLOW_DEGREE_in_keywordasidentifier19604 = new BitSet(new long[]{2});
  BitSet FOLLOW_POWER_in_keywordasidentifier19619 = new BitSet(new long[]{2});
  BitSet FOLLOW_SCOPE_in_keywordasidentifier19634 = new BitSet(new long[]{2});
  BitSet FOLLOW_HANDLER_in_keywordasidentifier19649 = new BitSet(new long[]{2});
  BitSet FOLLOW_ACCOUNT_in_keywordasidentifier19664 = new BitSet(new long[]{2});
  BitSet FOLLOW_POSITION_in_keywordasidentifier19679 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAY_in_keywordasidentifier19694 = new BitSet(new long[]{2});
  BitSet FOLLOW_MONTH_in_keywordasidentifier19709 = new BitSet(new long[]{2});
  BitSet FOLLOW_YEAR_in_keywordasidentifier19724 = new BitSet(new long[]{2});
  BitSet FOLLOW_CHARACTER_in_keywordasidentifier19739 = new BitSet(new long[]{2});
  BitSet FOLLOW_OA_in_keywordasidentifier19755 = new BitSet(new long[]{2});
  BitSet FOLLOW_DBC_in_keywordasidentifier19769 = new BitSet(new long[]{2});
  /**
   * table_or_view_name, column_name, function_name and database_name all delegate to object_name,
   * and correlation_name delegates to alias_name. Each of these carries {2}.
   */
  BitSet FOLLOW_object_name_in_table_or_view_name19792 = new BitSet(new long[]{2});
  BitSet FOLLOW_object_name_in_column_name19815 = new BitSet(new long[]{2});
  BitSet FOLLOW_alias_name_in_correlation_name19837 = new BitSet(new long[]{2});
  BitSet FOLLOW_object_name_in_function_name19857 = new BitSet(new long[]{2});
  BitSet FOLLOW_object_name_in_database_name19879 = new BitSet(new long[]{2});
  BitSet FOLLOW_NUMERIC_LITERAL_in_column_position19901 = new BitSet(new long[]{2});
  BitSet FOLLOW_string_literal_in_date_time_primary19931 = new BitSet(new long[]{2});
  BitSet FOLLOW_identifier_in_suffix19952 = new BitSet(new long[]{2});
  /**
   * literal_value has ten alternatives. Each is a wrapper entry such as NUMBER_CONSTANT followed
   * by {4}, and then one child closed by {8}.
   */
  BitSet FOLLOW_NUMBER_CONSTANT_in_literal_value19974 = new BitSet(new long[]{4});
  BitSet FOLLOW_numeric_literal_in_literal_value19976 = new BitSet(new long[]{8});
  BitSet FOLLOW_COMPOSED_TEXT_LITERAL_in_literal_value19991 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_composed_in_literal_value19993 = new BitSet(new long[]{8});
  BitSet FOLLOW_TEXT_LITERAL_in_literal_value20008 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_literal_value20010 = new BitSet(new long[]{8});
  BitSet FOLLOW_UNICODE_CONSTANT_in_literal_value20025 = new BitSet(new long[]{4});
  BitSet FOLLOW_unicode_string_literal_in_literal_value20027 = new BitSet(new long[]{8});
  BitSet FOLLOW_GRAPHIC_CONSTANT_in_literal_value20042 = new BitSet(new long[]{4});
  BitSet FOLLOW_graphic_literal_in_literal_value20044 = new BitSet(new long[]{8});
  BitSet FOLLOW_HEX_CONSTANT_in_literal_value20059 = new BitSet(new long[]{4});
  BitSet FOLLOW_hexadecimal_literal_in_literal_value20061 = new BitSet(new long[]{8});
  BitSet FOLLOW_INTERVAL_CONSTANT_in_literal_value20077 = new BitSet(new long[]{4});
  BitSet FOLLOW_interval_literal_in_literal_value20079 = new BitSet(new long[]{8});
  BitSet FOLLOW_TIME_CONSTANT_in_literal_value20094 = new BitSet(new long[]{4});
  BitSet FOLLOW_time_literal_in_literal_value20096 = new BitSet(new long[]{8});
  BitSet FOLLOW_TIMESTAMP_CONSTANT_in_literal_value20111 = new BitSet(new long[]{4});
  BitSet FOLLOW_timestamp_literal_in_literal_value20113 = new BitSet(new long[]{8});
  BitSet FOLLOW_DATE_CONSTANT_in_literal_value20129 = new BitSet(new long[]{4});
  BitSet FOLLOW_date_literal_in_literal_value20131 = new BitSet(new long[]{8});
  /**
   * The signed form of numeric_literal is sign {4} followed by NUMERIC_LITERAL {8}. The unsigned
   * form ends with {2}, so the two NUMERIC_LITERAL fields close differently.
   */
  BitSet FOLLOW_sign_in_numeric_literal20152 = new BitSet(new long[]{4});
  BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal20154 = new BitSet(new long[]{8});
  BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal20174 = new BitSet(new long[]{2});
  BitSet FOLLOW_COMPOSED_STRING_in_string_literal_composed20196 = new BitSet(new long[]{4});
  /**
   * Three members: 3, 907 (2048 = 2^11 in word 14) and 980 (2^20 in word 15). The same
   * three-member set follows character_set in hexadecimal_literal and sign in interval_literal.
   */
  BitSet FOLLOW_string_literal_in_string_literal_composed20200 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048, 1048576});
  BitSet FOLLOW_ENCODING_in_string_literal20232 = new BitSet(new long[]{4});
  /**
   * Only member 907, with member 3 absent. The next field, STRING_LITERAL, carries the closing
   * member.
   */
  BitSet FOLLOW_character_set_in_string_literal20234 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048});
  /**
   * Members 3, 222 (2^30 in word 3), 292 (2^36 in word 4) and 924 (268435456 = 2^28 in word 14).
   * Members 222 and 292 are exactly the two members of FOLLOW_NOT_in_casespecific_phrase22157.
   */
  BitSet FOLLOW_STRING_LITERAL_in_string_literal20236 = new BitSet(new long[]{8, 0, 0, 1073741824, 68719476736L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 268435456});
  BitSet FOLLOW_casespecific_phrase_in_string_literal20238 = new BitSet(new long[]{8});
  /**
   * The unprefixed STRING_LITERAL has the same members as the ENCODING form, except that it has 1
   * in place of 3: word 0 is 2 instead of 8.
   */
  BitSet FOLLOW_STRING_LITERAL_in_string_literal20258 = new BitSet(new long[]{2, 0, 0, 1073741824, 68719476736L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 268435456});
  BitSet FOLLOW_casespecific_phrase_in_string_literal20260 = new BitSet(new long[]{2});
  BitSet FOLLOW_UAMP_in_unicode_string_literal20293 = new BitSet(new long[]{4});
  BitSet FOLLOW_ENCODING_in_unicode_string_literal20296 = new BitSet(new long[]{4});
  BitSet FOLLOW_character_set_in_unicode_string_literal20298 = new BitSet(new long[]{8});
  /**
   * Word 14 is 281474976712704 = 2^48 + 2^11, giving members 944 and 907, alongside 3 and 980.
   * Compared with FOLLOW_string_literal_in_string_literal_composed20200, only 944 is new, and the
   * next field is UESCAPE.
   */
  BitSet FOLLOW_string_literal_in_unicode_string_literal20302 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 281474976712704L, 1048576});
  BitSet FOLLOW_UESCAPE_in_unicode_string_literal20309 = new BitSet(new long[]{4});
  BitSet FOLLOW_escape_character_in_unicode_string_literal20311 = new BitSet(new long[]{8});
  /**
   * The second UAMP alternative leaves out the ENCODING step. It reuses the same four-member set
   * after string_literal and the same UESCAPE pair of {4} and {8}.
   */
  BitSet FOLLOW_UAMP_in_unicode_string_literal20330 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_unicode_string_literal20333 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 281474976712704L, 1048576});
  BitSet FOLLOW_UESCAPE_in_unicode_string_literal20340 = new BitSet(new long[]{4});
  BitSet FOLLOW_escape_character_in_unicode_string_literal20342 = new BitSet(new long[]{8});
  BitSet FOLLOW_string_literal_in_escape_character20367 = new BitSet(new long[]{2});
  BitSet FOLLOW_DATE_in_date_literal20390 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_date_literal20392 = new BitSet(new long[]{8});
  BitSet FOLLOW_GRAPHIC_LITERAL_in_graphic_literal20420 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_graphic_literal20422 = new BitSet(new long[]{8});
  BitSet FOLLOW_character_set_in_hexadecimal_literal20469 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048, 1048576});
  /**
   * Only member 906: 1024 = 2^10 in word 14, one bit below the 907 found after character_set. The
   * trailing STRING_HEX_LITERAL ends with {2}.
   */
  BitSet FOLLOW_string_literal_in_hexadecimal_literal20472 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1024});
  BitSet FOLLOW_STRING_HEX_LITERAL_in_hexadecimal_literal20474 = new BitSet(new long[]{2});
  BitSet FOLLOW_INTERVAL_in_interval_literal20522 = new BitSet(new long[]{4});
  BitSet FOLLOW_sign_in_interval_literal20524 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2048, 1048576});
  /**
   * The six-bit word 8866461766385664 again, members 47 to 52.
   */
  BitSet FOLLOW_string_literal_in_interval_literal20527 = new BitSet(new long[]{8866461766385664L});
  /**
   * Adds 8 to the six-bit word, giving members 3 and 47 to 52. The second interval_literal_names
   * entry that follows is closed by {8}.
   */
  BitSet FOLLOW_interval_literal_names_in_interval_literal20531 = new BitSet(new long[]{8866461766385672L});
  BitSet FOLLOW_interval_literal_names_in_interval_literal20535 = new BitSet(new long[]{8});
  /**
   * The six interval_literal_names entries, and the six interval_qualifier entries further down,
   * each carry {2}.
   */
  BitSet FOLLOW_YEAR_in_interval_literal_names20577 = new BitSet(new long[]{2});
  BitSet FOLLOW_MONTH_in_interval_literal_names20591 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAY_in_interval_literal_names20605 = new BitSet(new long[]{2});
  BitSet FOLLOW_HOUR_in_interval_literal_names20619 = new BitSet(new long[]{2});
  BitSet FOLLOW_MINUTE_in_interval_literal_names20633 = new BitSet(new long[]{2});
  BitSet FOLLOW_SECOND_in_interval_literal_names20647 = new BitSet(new long[]{2});
  BitSet FOLLOW_TIME_in_time_literal20668 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_time_literal20670 = new BitSet(new long[]{8});
  BitSet FOLLOW_TIMESTAMP_in_timestamp_literal20701 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_timestamp_literal20703 = new BitSet(new long[]{8});
  BitSet FOLLOW_identifier_in_encoding20728 = new BitSet(new long[]{2});
  /**
   * Each of the nineteen data_type alternatives is a single sub-rule carrying {2}.
   */
  BitSet FOLLOW_blob_in_data_type20747 = new BitSet(new long[]{2});
  BitSet FOLLOW_byte_type_in_data_type20760 = new BitSet(new long[]{2});
  BitSet FOLLOW_varbyte_in_data_type20774 = new BitSet(new long[]{2});
  BitSet FOLLOW_character_type_in_data_type20788 = new BitSet(new long[]{2});
  BitSet FOLLOW_clob_type_in_data_type20802 = new BitSet(new long[]{2});
  BitSet FOLLOW_long_varchar_in_data_type20816 = new BitSet(new long[]{2});
  BitSet FOLLOW_long_vargraphic_in_data_type20829 = new BitSet(new long[]{2});
  BitSet FOLLOW_varchar_type_in_data_type20842 = new BitSet(new long[]{2});
  BitSet FOLLOW_vargraphic_type_in_data_type20856 = new BitSet(new long[]{2});
  BitSet FOLLOW_date_type_in_data_type20870 = new BitSet(new long[]{2});
  BitSet FOLLOW_interval_type_in_data_type20884 = new BitSet(new long[]{2});
  BitSet FOLLOW_float_type_in_data_type20898 = new BitSet(new long[]{2});
  BitSet FOLLOW_integer_type_in_data_type20912 = new BitSet(new long[]{2});
  BitSet FOLLOW_numeric_type_in_data_type20926 = new BitSet(new long[]{2});
  BitSet FOLLOW_bigint_type_in_data_type20940 = new BitSet(new long[]{2});
  BitSet FOLLOW_byteint_type_in_data_type20954 = new BitSet(new long[]{2});
  BitSet FOLLOW_time_datatype_in_data_type20968 = new BitSet(new long[]{2});
  BitSet FOLLOW_timestamp_type_in_data_type20982 = new BitSet(new long[]{2});
  BitSet FOLLOW_period_type_in_data_type20997 = new BitSet(new long[]{2});
  /**
   * Every data_type_name alternative starts with TYPE_NAME and {4}. Single-keyword forms then
   * close with {8], while the multi-keyword forms, such as BINARY LARGE OBJECT or LONG VARCHAR,
   * carry sets between their keywords.
   */
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21022 = new BitSet(new long[]{4});
  BitSet FOLLOW_PERIOD_in_data_type_name21024 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21041 = new BitSet(new long[]{4});
  /**
   * Member 468 only: 1048576 = 2^20 in word 7, and 7*64 + 20 = 468. After LARGE the set is member
   * 544 (2^32 in word 8). Neither set contains member 3, and only OBJECT closes with {8}.
   */
  BitSet FOLLOW_BINARY_in_data_type_name21043 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_LARGE_in_data_type_name21045 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 4294967296L});
  BitSet FOLLOW_OBJECT_in_data_type_name21047 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21064 = new BitSet(new long[]{4});
  BitSet FOLLOW_BLOB_in_data_type_name21066 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21082 = new BitSet(new long[]{4});
  BitSet FOLLOW_BYTE_in_data_type_name21084 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21100 = new BitSet(new long[]{4});
  BitSet FOLLOW_VARBYTE_in_data_type_name21102 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21118 = new BitSet(new long[]{4});
  BitSet FOLLOW_CHARACTER_in_data_type_name21120 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21137 = new BitSet(new long[]{4});
  BitSet FOLLOW_CHAR_in_data_type_name21139 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21156 = new BitSet(new long[]{4});
  BitSet FOLLOW_GRAPHIC_in_data_type_name21158 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21174 = new BitSet(new long[]{4});
  /**
   * CHARACTER LARGE OBJECT reuses the two sets of BINARY LARGE OBJECT: member 468 after CHARACTER,
   * then member 544 after LARGE.
   */
  BitSet FOLLOW_CHARACTER_in_data_type_name21176 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_LARGE_in_data_type_name21178 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 4294967296L});
  BitSet FOLLOW_OBJECT_in_data_type_name21180 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21197 = new BitSet(new long[]{4});
  BitSet FOLLOW_CLOB_in_data_type_name21199 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21216 = new BitSet(new long[]{4});
  /**
   * {17179869184L} is 2^34 in word 0, which is member 34. Unlike {8}, this one-word set has no
   * member 3.
   */
  BitSet FOLLOW_LONG_in_data_type_name21218 = new BitSet(new long[]{17179869184L});
  BitSet FOLLOW_VARCHAR_in_data_type_name21220 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21237 = new BitSet(new long[]{4});
  /**
   * Member 848: 65536 = 2^16 in word 13. CHARACTER VARYING and CHAR VARYING below use 131072 =
   * 2^17 in the same word, which is member 849.
   */
  BitSet FOLLOW_LONG_in_data_type_name21239 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 65536});
  BitSet FOLLOW_VARGRAPHIC_in_data_type_name21241 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21258 = new BitSet(new long[]{4});
  BitSet FOLLOW_VARCHAR_in_data_type_name21260 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21277 = new BitSet(new long[]{4});
  BitSet FOLLOW_CHARACTER_in_data_type_name21279 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 131072});
  BitSet FOLLOW_VARYING_in_data_type_name21281 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21297 = new BitSet(new long[]{4});
  BitSet FOLLOW_CHAR_in_data_type_name21299 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 131072});
  BitSet FOLLOW_VARYING_in_data_type_name21301 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21318 = new BitSet(new long[]{4});
  /**
   * Each INTERVAL entry of data_type_name is followed by exactly one of the six bits 47 to 52 that
   * make up FOLLOW_intervalStartEndPhrase_in_interval_phrase16370. Here it is 140737488355328 =
   * 2^47, member 47.
   */
  BitSet FOLLOW_INTERVAL_in_data_type_name21320 = new BitSet(new long[]{140737488355328L});
  /**
   * Word 0 is 70368744570880 = 2^46 + 2^18 + 2^17, giving members 46, 17 and 18. With 905 in word
   * 14 and 1039 to 1048 in word 16, this is the union of
   * FOLLOW_fractional_precision_in_data_type_name21324 and
   * FOLLOW_numeric_literal_in_constant_range24007. The first keyword of every ranged interval form
   * below is followed by this same set.
   */
  BitSet FOLLOW_YEAR_in_data_type_name21322 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  /**
   * Member 46 alone (70368744177664 = 2^46), with no member 3. The next field is TO.
   */
  BitSet FOLLOW_fractional_precision_in_data_type_name21324 = new BitSet(new long[]{70368744177664L});
  /**
   * Member 48 (281474976710656 = 2^48). The TO entries in the later ranged forms use bit 50, 51 or
   * 52 of word 0 instead.
   */
  BitSet FOLLOW_TO_in_data_type_name21327 = new BitSet(new long[]{281474976710656L});
  BitSet FOLLOW_MONTH_in_data_type_name21329 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21346 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21348 = new BitSet(new long[]{562949953421312L});
  BitSet FOLLOW_DAY_in_data_type_name21350 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_data_type_name21352 = new BitSet(new long[]{70368744177664L});
  BitSet FOLLOW_TO_in_data_type_name21355 = new BitSet(new long[]{1125899906842624L});
  BitSet FOLLOW_HOUR_in_data_type_name21357 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21374 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21376 = new BitSet(new long[]{562949953421312L});
  BitSet FOLLOW_DAY_in_data_type_name21378 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_data_type_name21380 = new BitSet(new long[]{70368744177664L});
  BitSet FOLLOW_TO_in_data_type_name21383 = new BitSet(new long[]{2251799813685248L});
  BitSet FOLLOW_MINUTE_in_data_type_name21385 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21402 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21404 = new BitSet(new long[]{562949953421312L});
  BitSet FOLLOW_DAY_in_data_type_name21406 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_data_type_name21408 = new BitSet(new long[]{70368744177664L});
  BitSet FOLLOW_TO_in_data_type_name21411 = new BitSet(new long[]{4503599627370496L});
  BitSet FOLLOW_SECOND_in_data_type_name21413 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21430 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21432 = new BitSet(new long[]{1125899906842624L});
  BitSet FOLLOW_HOUR_in_data_type_name21434 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_data_type_name21436 = new BitSet(new long[]{70368744177664L});
  BitSet FOLLOW_TO_in_data_type_name21439 = new BitSet(new long[]{2251799813685248L});
  BitSet FOLLOW_MINUTE_in_data_type_name21441 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21458 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21460 = new BitSet(new long[]{1125899906842624L});
  BitSet FOLLOW_HOUR_in_data_type_name21462 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_data_type_name21464 = new BitSet(new long[]{70368744177664L});
  BitSet FOLLOW_TO_in_data_type_name21467 = new BitSet(new long[]{4503599627370496L});
  BitSet FOLLOW_SECOND_in_data_type_name21469 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21486 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21488 = new BitSet(new long[]{2251799813685248L});
  BitSet FOLLOW_MINUTE_in_data_type_name21490 = new BitSet(new long[]{70368744570880L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_data_type_name21492 = new BitSet(new long[]{70368744177664L});
  BitSet FOLLOW_TO_in_data_type_name21495 = new BitSet(new long[]{4503599627370496L});
  BitSet FOLLOW_SECOND_in_data_type_name21497 = new BitSet(new long[]{8});
  /**
   * The single-keyword interval forms, from INTERVAL YEAR to INTERVAL SECOND, skip the
   * fractional_precision step and close with {8} right after the keyword. A bare INTERVAL closes
   * with {8} directly.
   */
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21514 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21516 = new BitSet(new long[]{140737488355328L});
  BitSet FOLLOW_YEAR_in_data_type_name21518 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21534 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21536 = new BitSet(new long[]{281474976710656L});
  BitSet FOLLOW_MONTH_in_data_type_name21538 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21555 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21557 = new BitSet(new long[]{562949953421312L});
  BitSet FOLLOW_DAY_in_data_type_name21559 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21577 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21579 = new BitSet(new long[]{1125899906842624L});
  BitSet FOLLOW_HOUR_in_data_type_name21581 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21598 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21600 = new BitSet(new long[]{2251799813685248L});
  BitSet FOLLOW_MINUTE_in_data_type_name21602 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21619 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21621 = new BitSet(new long[]{4503599627370496L});
  BitSet FOLLOW_SECOND_in_data_type_name21623 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21642 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTERVAL_in_data_type_name21644 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21662 = new BitSet(new long[]{4});
  BitSet FOLLOW_DATE_in_data_type_name21664 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21681 = new BitSet(new long[]{4});
  BitSet FOLLOW_TIME_in_data_type_name21683 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21700 = new BitSet(new long[]{4});
  BitSet FOLLOW_TIMESTAMP_in_data_type_name21702 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21719 = new BitSet(new long[]{4});
  BitSet FOLLOW_BIGINT_in_data_type_name21721 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21738 = new BitSet(new long[]{4});
  BitSet FOLLOW_BYTEINT_in_data_type_name21740 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21757 = new BitSet(new long[]{4});
  BitSet FOLLOW_DECIMAL_in_data_type_name21759 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21776 = new BitSet(new long[]{4});
  BitSet FOLLOW_DEC_in_data_type_name21778 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21796 = new BitSet(new long[]{4});
  BitSet FOLLOW_NUMERIC_in_data_type_name21798 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21815 = new BitSet(new long[]{4});
  BitSet FOLLOW_FLOAT_in_data_type_name21817 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21834 = new BitSet(new long[]{4});
  BitSet FOLLOW_INTEGER_in_data_type_name21836 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21853 = new BitSet(new long[]{4});
  BitSet FOLLOW_REAL_in_data_type_name21855 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21872 = new BitSet(new long[]{4});
  /**
   * DOUBLE is followed by member 29 alone (536870912 = 2^29), and PRECISION then closes with {8}.
   */
  BitSet FOLLOW_DOUBLE_in_data_type_name21874 = new BitSet(new long[]{536870912});
  BitSet FOLLOW_PRECISION_in_data_type_name21876 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21893 = new BitSet(new long[]{4});
  BitSet FOLLOW_SMALLINT_in_data_type_name21895 = new BitSet(new long[]{8});
  BitSet FOLLOW_TYPE_NAME_in_data_type_name21912 = new BitSet(new long[]{4});
  BitSet FOLLOW_INT_in_data_type_name21914 = new BitSet(new long[]{8});
  BitSet FOLLOW_PERIOD_in_period_type21940 = new BitSet(new long[]{4});
  /**
   * {8, 0, 0, 2048} holds member 3 and member 203 (2048 = 2^11 in word 3). This four-word set
   * recurs after many type parts, for example numeric_literal in byte_type and varbyte, in places
   * where the next field in the rule is an ATTRIBUTES entry.
   */
  BitSet FOLLOW_period_names_in_period_type21942 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_period_type21946 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_period_type21948 = new BitSet(new long[]{8});
  /**
   * The three period_names entries carry {2} and have no {4} or {8} steps of their own.
   */
  BitSet FOLLOW_DATE_in_period_names21962 = new BitSet(new long[]{2});
  BitSet FOLLOW_TIME_in_period_names21964 = new BitSet(new long[]{2});
  BitSet FOLLOW_timestamp_type_in_period_names21966 = new BitSet(new long[]{2});
  BitSet FOLLOW_BLOB_TYPE_in_blob21979 = new BitSet(new long[]{4});
  /**
   * Members 3 and 203, plus 401 (131072 = 2^17 in word 6), and 491 and 459 (8796093024256 = 2^43 +
   * 2^11 in word 7). FOLLOW_numeric_literal_in_clob_type22437 carries the same three members in
   * words 6 and 7.
   */
  BitSet FOLLOW_numeric_literal_in_blob21981 = new BitSet(new long[]{8, 0, 0, 2048, 0, 0, 131072, 8796093024256L});
  /**
   * After storage_size the set loses 401, 459 and 491 and keeps only members 3 and 203.
   */
  BitSet FOLLOW_storage_size_in_blob21984 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_blob21989 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_blob21993 = new BitSet(new long[]{8});
  BitSet FOLLOW_set_in_storage_size0 = new BitSet(new long[]{2});
  /**
   * byte_type and varbyte carry identical sets at every step. A numeric_literal is followed by
   * members 3 and 203, and ATTRIBUTES then opens with {4}.
   */
  BitSet FOLLOW_BYTE_in_byte_type22048 = new BitSet(new long[]{4});
  BitSet FOLLOW_numeric_literal_in_byte_type22050 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_byte_type22055 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_byte_type22059 = new BitSet(new long[]{8});
  BitSet FOLLOW_VARBYTE_in_varbyte22104 = new BitSet(new long[]{4});
  BitSet FOLLOW_numeric_literal_in_varbyte22106 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_varbyte22111 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_varbyte22115 = new BitSet(new long[]{8});
  /**
   * Members 222 and 292 only, in words 3 and 4, with no member 3.
   * FOLLOW_NOT_in_attribute_list23425 has the same two members.
   */
  BitSet FOLLOW_NOT_in_casespecific_phrase22157 = new BitSet(new long[]{0, 0, 0, 1073741824, 68719476736L});
  BitSet FOLLOW_CASESPECIFIC_in_casespecific_phrase22161 = new BitSet(new long[]{2});
  BitSet FOLLOW_CS_in_casespecific_phrase22163 = new BitSet(new long[]{2});
  BitSet FOLLOW_ENCODING_in_character_set_phrase22199 = new BitSet(new long[]{4});
  BitSet FOLLOW_character_set_in_character_set_phrase22201 = new BitSet(new long[]{8});
  BitSet FOLLOW_character_in_character_type22216 = new BitSet(new long[]{4});
  /**
   * Members 3, 203 and 980, before the ENCODING and ATTRIBUTES fields.
   * FOLLOW_numeric_literal_in_graphic_type22387 and FOLLOW_numeric_literal_in_varchar_type22625
   * carry the same sixteen words.
   */
  BitSet FOLLOW_numeric_literal_in_character_type22218 = new BitSet(new long[]{8, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_ENCODING_in_character_type22223 = new BitSet(new long[]{4});
  /**
   * Six members and no member 3. 134217728 = 2^27 in word 6 gives member 411. 25178112 = 2^24 +
   * 2^23 + 2^13 + 2^12 in word 7 gives members 472, 471, 461 and 460. 2^62 in word 12 gives member
   * 830.
   */
  BitSet FOLLOW_character_in_character_type22225 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 134217728, 25178112, 0, 0, 0, 0, 4611686018427387904L});
  BitSet FOLLOW_character_set_in_character_type22227 = new BitSet(new long[]{8});
  BitSet FOLLOW_ATTRIBUTES_in_character_type22234 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_character_type22238 = new BitSet(new long[]{8});
  BitSet FOLLOW_set_in_character0 = new BitSet(new long[]{2});
  /**
   * Each of the six character_set names carries {2}.
   */
  BitSet FOLLOW_LATIN_in_character_set22297 = new BitSet(new long[]{2});
  BitSet FOLLOW_UNICODE_in_character_set22310 = new BitSet(new long[]{2});
  BitSet FOLLOW_GRAPHIC_in_character_set22323 = new BitSet(new long[]{2});
  BitSet FOLLOW_KANJI1_in_character_set22336 = new BitSet(new long[]{2});
  BitSet FOLLOW_KANJISJIS_in_character_set22349 = new BitSet(new long[]{2});
  BitSet FOLLOW_UNICODE_TO_LATIN_in_character_set22362 = new BitSet(new long[]{2});
  BitSet FOLLOW_GRAPHIC_in_graphic_type22385 = new BitSet(new long[]{4});
  BitSet FOLLOW_numeric_literal_in_graphic_type22387 = new BitSet(new long[]{8, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_ATTRIBUTES_in_graphic_type22392 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_graphic_type22394 = new BitSet(new long[]{8});
  BitSet FOLLOW_ENCODING_in_graphic_type22401 = new BitSet(new long[]{4});
  /**
   * Members 3, 203 and 830 (2^62 in word 12). After the UNICODE entry the set falls back to
   * members 3 and 203. clob_type repeats both sets exactly.
   */
  BitSet FOLLOW_LATIN_in_graphic_type22403 = new BitSet(new long[]{8, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 4611686018427387904L});
  BitSet FOLLOW_UNICODE_in_graphic_type22406 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_graphic_type22411 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_graphic_type22413 = new BitSet(new long[]{8});
  BitSet FOLLOW_CLOB_TYPE_in_clob_type22434 = new BitSet(new long[]{4});
  /**
   * No member 3. It holds 401, 459 and 491 from words 6 and 7, plus 980 in word 15.
   * FOLLOW_storage_size_in_clob_type22439 then keeps only 980, before the ENCODING field.
   */
  BitSet FOLLOW_numeric_literal_in_clob_type22437 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 131072, 8796093024256L, 0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_storage_size_in_clob_type22439 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_ENCODING_in_clob_type22445 = new BitSet(new long[]{4});
  BitSet FOLLOW_LATIN_in_clob_type22447 = new BitSet(new long[]{8, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 4611686018427387904L});
  BitSet FOLLOW_UNICODE_in_clob_type22450 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_clob_type22455 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_clob_type22459 = new BitSet(new long[]{8});
  /**
   * LONG_VARCHAR and LONG_VARGRAPHIC are followed by {4}, with ATTRIBUTES coming right after and
   * no length operand between them.
   */
  BitSet FOLLOW_LONG_VARCHAR_in_long_varchar22503 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_long_varchar22508 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_long_varchar22512 = new BitSet(new long[]{8});
  BitSet FOLLOW_LONG_VARGRAPHIC_in_long_vargraphic22553 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_long_vargraphic22558 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_long_vargraphic22562 = new BitSet(new long[]{8});
  BitSet FOLLOW_set_in_uppercase_phrase0 = new BitSet(new long[]{2});
  BitSet FOLLOW_varchar_name_in_varchar_type22623 = new BitSet(new long[]{4});
  BitSet FOLLOW_numeric_literal_in_varchar_type22625 = new BitSet(new long[]{8, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576});
  BitSet FOLLOW_ENCODING_in_varchar_type22629 = new BitSet(new long[]{4});
  BitSet FOLLOW_character_set_in_varchar_type22631 = new BitSet(new long[]{8});
  BitSet FOLLOW_ATTRIBUTES_in_varchar_type22638 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_varchar_type22642 = new BitSet(new long[]{8});
  BitSet FOLLOW_VARCHAR_in_varchar_name22683 = new BitSet(new long[]{2});
  /**
   * CHARACTER and CHAR in varchar_name are each followed by member 849 (131072 = 2^17 in word 13).
   * data_type_name uses the same set before VARYING.
   */
  BitSet FOLLOW_CHARACTER_in_varchar_name22698 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 131072});
  BitSet FOLLOW_CHAR_in_varchar_name22700 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 131072});
  BitSet FOLLOW_VARYING_in_varchar_name22703 = new BitSet(new long[]{2});
  BitSet FOLLOW_VARGRAPHIC_in_vargraphic_type22725 = new BitSet(new long[]{4});
  BitSet FOLLOW_numeric_literal_in_vargraphic_type22727 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_vargraphic_type22731 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_vargraphic_type22735 = new BitSet(new long[]{8});
  /**
   * date_type, bigint_type and byteint_type share one shape: the keyword with {4}, then ATTRIBUTES
   * with {4}, then attribute_list with {8}.
   */
  BitSet FOLLOW_DATE_in_date_type22774 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_date_type22778 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_date_type22782 = new BitSet(new long[]{8});
  BitSet FOLLOW_INTERVAL_in_interval_type22823 = new BitSet(new long[]{4});
  /**
   * Adds members 3 and 203 to the set of FOLLOW_YEAR_in_data_type_name21322. Word 0 is
   * 70368744570888, which is 70368744570880 + 8, and word 3 holds 2048.
   */
  BitSet FOLLOW_interval_qualifier_in_interval_type22825 = new BitSet(new long[]{70368744570888L, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  /**
   * Members 46, 3 and 203: 70368744177672 = 2^46 + 2^3, plus 2048 in word 3. Member 46 is the only
   * member of FOLLOW_fractional_precision_in_data_type_name21324.
   */
  BitSet FOLLOW_precision_in_interval_type22827 = new BitSet(new long[]{70368744177672L, 0, 0, 2048});
  BitSet FOLLOW_TO_in_interval_type22832 = new BitSet(new long[]{4});
  /**
   * Same seventeen words as FOLLOW_TIMESTAMP_in_conversion_function15948, fourteen members in all.
   */
  BitSet FOLLOW_interval_qualifier_in_interval_type22834 = new BitSet(new long[]{393224, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_seconds_precision_in_interval_type22836 = new BitSet(new long[]{8});
  BitSet FOLLOW_ATTRIBUTES_in_interval_type22844 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_interval_type22846 = new BitSet(new long[]{8});
  BitSet FOLLOW_numeric_literal_in_precision22869 = new BitSet(new long[]{2});
  BitSet FOLLOW_precision_in_fractional_seconds_precision22891 = new BitSet(new long[]{2});
  /**
   * WITH, TIME and ZONE follow each other through one-member sets: member 38 (274877906944 = 2^38)
   * after WITH, member 41 (2199023255552 = 2^41) after TIME, then {2}.
   */
  BitSet FOLLOW_WITH_in_timezone22912 = new BitSet(new long[]{274877906944L});
  BitSet FOLLOW_TIME_in_timezone22914 = new BitSet(new long[]{2199023255552L});
  BitSet FOLLOW_ZONE_in_timezone22916 = new BitSet(new long[]{2});
  BitSet FOLLOW_TIME_in_time_datatype22938 = new BitSet(new long[]{4});
  /**
   * Members 3, 40 and 203: 1099511627784 = 2^40 + 8, plus 2048 in word 3. After timezone only 3
   * and 203 remain. timestamp_type uses the same two sets at the same steps.
   */
  BitSet FOLLOW_fractional_seconds_precision_in_time_datatype22940 = new BitSet(new long[]{1099511627784L, 0, 0, 2048});
  BitSet FOLLOW_timezone_in_time_datatype22946 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_time_datatype22952 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_time_datatype22956 = new BitSet(new long[]{8});
  BitSet FOLLOW_TIMESTAMP_in_timestamp_type22991 = new BitSet(new long[]{4});
  BitSet FOLLOW_fractional_seconds_precision_in_timestamp_type22993 = new BitSet(new long[]{1099511627784L, 0, 0, 2048});
  BitSet FOLLOW_timezone_in_timestamp_type22999 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_timestamp_type23005 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_timestamp_type23009 = new BitSet(new long[]{8});
  BitSet FOLLOW_BIGINT_in_bigint_type23044 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_bigint_type23048 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_bigint_type23052 = new BitSet(new long[]{8});
  BitSet FOLLOW_BYTEINT_in_byteint_type23092 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_byteint_type23096 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_byteint_type23100 = new BitSet(new long[]{8});
  BitSet FOLLOW_numeric_type_name_in_numeric_type23151 = new BitSet(new long[]{4});
  /**
   * Word 0 (393224) and words 14 and 16 match FOLLOW_TIMESTAMP_in_conversion_function15948, with
   * member 203 added in word 3. After the second length only members 3 and 203 remain.
   */
  BitSet FOLLOW_length_in_numeric_type23155 = new BitSet(new long[]{393224, 0, 0, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_length_in_numeric_type23159 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_numeric_type23164 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_numeric_type23168 = new BitSet(new long[]{8});
  BitSet FOLLOW_DECIMAL_in_numeric_type_name23208 = new BitSet(new long[]{2});
  BitSet FOLLOW_DEC_in_numeric_type_name23228 = new BitSet(new long[]{2});
  BitSet FOLLOW_NUMERIC_in_numeric_type_name23243 = new BitSet(new long[]{2});
  BitSet FOLLOW_numeric_literal_in_length23262 = new BitSet(new long[]{2});
  BitSet FOLLOW_float_type_name_in_float_type23284 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_float_type23288 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_float_type23292 = new BitSet(new long[]{8});
  BitSet FOLLOW_FLOAT_in_float_type_name23334 = new BitSet(new long[]{2});
  BitSet FOLLOW_REAL_in_float_type_name23336 = new BitSet(new long[]{2});
  /**
   * As in FOLLOW_DOUBLE_in_data_type_name21874, DOUBLE is followed by member 29 alone. REAL and
   * FLOAT end with {2}.
   */
  BitSet FOLLOW_DOUBLE_in_float_type_name23338 = new BitSet(new long[]{536870912});
  BitSet FOLLOW_PRECISION_in_float_type_name23340 = new BitSet(new long[]{2});
  BitSet FOLLOW_CONSTANT_LIST_in_constant_list23353 = new BitSet(new long[]{4});
  /**
   * Members 3, 908 (4096 = 2^12 in word 14) and 1039 to 1048 in word 16.
   */
  BitSet FOLLOW_constant_in_constant_list23357 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4096, 0, 33521664});
  BitSet FOLLOW_string_literal_composed_in_constant_list23373 = new BitSet(new long[]{2});
  /**
   * Member 908 alone, with no member 3. FOLLOW_NOT_in_default_not_null24362 holds the same member
   * before its NULL field.
   */
  BitSet FOLLOW_NOT_in_attribute_list23394 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4096});
  BitSet FOLLOW_NULL_in_attribute_list23396 = new BitSet(new long[]{2});
  BitSet FOLLOW_UPPERCASE_in_attribute_list23410 = new BitSet(new long[]{2});
  /**
   * {0, 8} puts bit 3 in word 1, so the only member is 67, not 3. The next field is CASE.
   */
  BitSet FOLLOW_UPPER_in_attribute_list23412 = new BitSet(new long[]{0, 8});
  BitSet FOLLOW_CASE_in_attribute_list23414 = new BitSet(new long[]{2});
  BitSet FOLLOW_UC_in_attribute_list23418 = new BitSet(new long[]{2});
  BitSet FOLLOW_NOT_in_attribute_list23425 = new BitSet(new long[]{0, 0, 0, 1073741824, 68719476736L});
  BitSet FOLLOW_set_in_attribute_list23427 = new BitSet(new long[]{2});
  BitSet FOLLOW_set_in_attribute_list23438 = new BitSet(new long[]{2});
  /**
   * The FORMAT, TITLE, NAMED and CHARACTER_SET steps of attribute_list carry the same {4} and {8}
   * pairs as in data_attribute, and the DEFAULT and WITH DEFAULT forms follow the same pattern.
   */
  BitSet FOLLOW_FORMAT_in_attribute_list23450 = new BitSet(new long[]{4});
  BitSet FOLLOW_STRING_LITERAL_in_attribute_list23452 = new BitSet(new long[]{8});
  BitSet FOLLOW_TITLE_in_attribute_list23460 = new BitSet(new long[]{4});
  BitSet FOLLOW_STRING_LITERAL_in_attribute_list23462 = new BitSet(new long[]{8});
  BitSet FOLLOW_NAMED_in_attribute_list23470 = new BitSet(new long[]{4});
  BitSet FOLLOW_identifier_in_attribute_list23472 = new BitSet(new long[]{8});
  BitSet FOLLOW_CHARACTER_SET_in_attribute_list23479 = new BitSet(new long[]{4});
  BitSet FOLLOW_STRING_LITERAL_in_attribute_list23481 = new BitSet(new long[]{8});
  BitSet FOLLOW_DEFAULT_in_attribute_list23488 = new BitSet(new long[]{4});
  BitSet FOLLOW_attrib_default_names_in_attribute_list23490 = new BitSet(new long[]{8});
  BitSet FOLLOW_WITH_in_attribute_list23506 = new BitSet(new long[]{4});
  BitSet FOLLOW_DEFAULT_in_attribute_list23508 = new BitSet(new long[]{8});
  BitSet FOLLOW_column_compress_in_attribute_list23514 = new BitSet(new long[]{2});
  BitSet FOLLOW_column_constraint_attribute_in_attribute_list23520 = new BitSet(new long[]{2});
  /**
   * INTEGER, DATE, USER, NULL, built_in_funcs_with_params and literal_value are each a complete
   * alternative ending in {2}. Only the signed NUMERIC_LITERAL form nests, with sign {4} and then
   * {8}.
   */
  BitSet FOLLOW_INTEGER_in_attrib_default_names23539 = new BitSet(new long[]{2});
  BitSet FOLLOW_DATE_in_attrib_default_names23553 = new BitSet(new long[]{2});
  BitSet FOLLOW_USER_in_attrib_default_names23567 = new BitSet(new long[]{2});
  BitSet FOLLOW_NULL_in_attrib_default_names23573 = new BitSet(new long[]{2});
  BitSet FOLLOW_built_in_funcs_with_params_in_attrib_default_names23578 = new BitSet(new long[]{2});
  BitSet FOLLOW_literal_value_in_attrib_default_names23920 = new BitSet(new long[]{2});
  BitSet FOLLOW_sign_in_attrib_default_names23934 = new BitSet(new long[]{4});
  BitSet FOLLOW_NUMERIC_LITERAL_in_attrib_default_names23936 = new BitSet(new long[]{8});
  BitSet FOLLOW_literal_value_in_constant23962 = new BitSet(new long[]{2});
  BitSet FOLLOW_NULL_in_constant23976 = new BitSet(new long[]{2});
  BitSet FOLLOW_CONSTANT_RANGE_in_constant_range24003 = new BitSet(new long[]{4});
  /**
   * The first numeric_literal of a CONSTANT_RANGE is followed by members 17, 18, 905 and 1039 to
   * 1048, with no member 3. The second numeric_literal is followed by {8}.
   */
  BitSet FOLLOW_numeric_literal_in_constant_range24007 = new BitSet(new long[]{393216, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_numeric_literal_in_constant_range24011 = new BitSet(new long[]{8});
  BitSet FOLLOW_integer_type_name_in_integer_type24029 = new BitSet(new long[]{4});
  BitSet FOLLOW_ATTRIBUTES_in_integer_type24033 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_integer_type24037 = new BitSet(new long[]{8});
  BitSet FOLLOW_INTEGER_in_integer_type_name24073 = new BitSet(new long[]{2});
  BitSet FOLLOW_INT_in_integer_type_name24086 = new BitSet(new long[]{2});
  BitSet FOLLOW_SMALLINT_in_integer_type_name24098 = new BitSet(new long[]{2});
  BitSet FOLLOW_UDT_in_udt_type24121 = new BitSet(new long[]{4});
  /**
   * Same words as FOLLOW_object_name_helper_in_object_name_helper18701, except word 15, which here
   * is 536870912 and adds member 989. Literals with no L suffix, such as 16777216 and 536870912,
   * are int values widened to long; since they are positive they keep the same bits.
   */
  BitSet FOLLOW_SYSUDTLIB_in_udt_type24123 = new BitSet(new long[]{18999560927969280L, 72057594037927936L, 17594333528065L, -9220557012209761280L, 36591746972393472L, 281475027044364L, 537001984L, 8796898658432L, 2147497984L, 4303355904L, 666532744867610624L, 2305844658483234080L, 16777216, -4503599627362160L, 562949953422339L, 536870912, 536870912});
  BitSet FOLLOW_udt_name_in_udt_type24125 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_udt_type24129 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_udt_type24131 = new BitSet(new long[]{8});
  /**
   * The second udt_type alternative leaves out SYSUDTLIB. It otherwise repeats the same steps,
   * with udt_name followed by members 3 and 203.
   */
  BitSet FOLLOW_UDT_in_udt_type24141 = new BitSet(new long[]{4});
  BitSet FOLLOW_udt_name_in_udt_type24143 = new BitSet(new long[]{8, 0, 0, 2048});
  BitSet FOLLOW_ATTRIBUTES_in_udt_type24147 = new BitSet(new long[]{4});
  BitSet FOLLOW_attribute_list_in_udt_type24149 = new BitSet(new long[]{8});
  BitSet FOLLOW_object_name_in_udt_name24165 = new BitSet(new long[]{2});
  /**
   * COMPRESS and DEFAULT each nest one child, constant_list or constant, under {4} and close it
   * with {8}.
   */
  BitSet FOLLOW_COMPRESS_in_default_phrase_compress24178 = new BitSet(new long[]{4});
  BitSet FOLLOW_constant_list_in_default_phrase_compress24180 = new BitSet(new long[]{8});
  BitSet FOLLOW_DEFAULT_in_default_phrase_default24194 = new BitSet(new long[]{4});
  BitSet FOLLOW_constant_in_default_phrase_default24196 = new BitSet(new long[]{8});
  BitSet FOLLOW_YEAR_in_interval_qualifier24212 = new BitSet(new long[]{2});
  BitSet FOLLOW_MONTH_in_interval_qualifier24225 = new BitSet(new long[]{2});
  BitSet FOLLOW_DAY_in_interval_qualifier24238 = new BitSet(new long[]{2});
  BitSet FOLLOW_HOUR_in_interval_qualifier24251 = new BitSet(new long[]{2});
  BitSet FOLLOW_MINUTE_in_interval_qualifier24264 = new BitSet(new long[]{2});
  BitSet FOLLOW_SECOND_in_interval_qualifier24277 = new BitSet(new long[]{2});
  BitSet FOLLOW_PLUS_in_sign24302 = new BitSet(new long[]{2});
  BitSet FOLLOW_SUBTRACT_in_sign24318 = new BitSet(new long[]{2});
  BitSet FOLLOW_string_literal_in_quotestring24342 = new BitSet(new long[]{2});
  BitSet FOLLOW_NOT_in_default_not_null24362 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4096});
  BitSet FOLLOW_NULL_in_default_not_null24364 = new BitSet(new long[]{2});
  BitSet FOLLOW_numeric_literal_in_fractional_precision24382 = new BitSet(new long[]{2});
  BitSet FOLLOW_FORMAT_in_output_format_format24406 = new BitSet(new long[]{4});
  BitSet FOLLOW_string_literal_in_output_format_format24408 = new BitSet(new long[]{8});
  BitSet FOLLOW_TITLE_in_output_format_tile24427 = new BitSet(new long[]{4});
  BitSet FOLLOW_quotestring_in_output_format_tile24429 = new BitSet(new long[]{8});
  /**
   * ANTLR 3 names syntactic-predicate fragments synpredN_ followed by the grammar name. The first
   * three fragments here are each a single sign entry with {2}.
   */
  BitSet FOLLOW_sign_in_synpred1_TDWalker1563 = new BitSet(new long[]{2});
  BitSet FOLLOW_sign_in_synpred2_TDWalker1576 = new BitSet(new long[]{2});
  BitSet FOLLOW_sign_in_synpred3_TDWalker1591 = new BitSet(new long[]{2});
  BitSet FOLLOW_INSERT_in_synpred4_TDWalker2772 = new BitSet(new long[]{4});
  /**
   * Member 846 only: 16384 = 2^14 in word 13, before VALUES.
   */
  BitSet FOLLOW_table_or_view_name_in_synpred4_TDWalker2774 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16384});
  BitSet FOLLOW_VALUES_in_synpred4_TDWalker2777 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_list_in_synpred4_TDWalker2779 = new BitSet(new long[]{8});
  BitSet FOLLOW_INSERT_in_synpred5_TDWalker2802 = new BitSet(new long[]{4});
  /**
   * Word 15 is 8, so bit 3 lands in word 15 and the member is 963, not 3. It precedes COLUMN_LIST.
   */
  BitSet FOLLOW_table_or_view_name_in_synpred5_TDWalker2804 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8});
  BitSet FOLLOW_COLUMN_LIST_in_synpred5_TDWalker2807 = new BitSet(new long[]{4});
  BitSet FOLLOW_paren_column_list_in_synpred5_TDWalker2809 = new BitSet(new long[]{8});
  BitSet FOLLOW_VALUES_in_synpred5_TDWalker2813 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_list_in_synpred5_TDWalker2815 = new BitSet(new long[]{8});
  BitSet FOLLOW_INSERT_in_synpred6_TDWalker2843 = new BitSet(new long[]{4});
  BitSet FOLLOW_table_or_view_name_in_synpred6_TDWalker2845 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8});
  BitSet FOLLOW_COLUMN_LIST_in_synpred6_TDWalker2848 = new BitSet(new long[]{4});
  BitSet FOLLOW_paren_column_list_in_synpred6_TDWalker2850 = new BitSet(new long[]{8});
  /**
   * Members 3 and 487, from 549755813888 = 2^39 in word 7. The same long value in word 3 of the
   * data_attribute set is member 231, which shows that the word index matters as much as the
   * value.
   */
  BitSet FOLLOW_query_term_in_synpred6_TDWalker2854 = new BitSet(new long[]{8, 0, 0, 0, 0, 0, 0, 549755813888L});
  BitSet FOLLOW_logging_errors_in_synpred6_TDWalker2856 = new BitSet(new long[]{8});
  BitSet FOLLOW_PERIOD_in_synpred8_TDWalker12391 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker12393 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker12395 = new BitSet(new long[]{8});
  BitSet FOLLOW_PERIOD_in_synpred9_TDWalker12401 = new BitSet(new long[]{4});
  /**
   * Member 866, 2^34 in word 13. FOLLOW_sclarExpression_in_synpred10_TDWalker12413 uses 2^35 in
   * the same word, member 867, before UNTIL_CLOSED.
   */
  BitSet FOLLOW_sclarExpression_in_synpred9_TDWalker12403 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 17179869184L});
  BitSet FOLLOW_UNTIL_CHANGED_in_synpred9_TDWalker12405 = new BitSet(new long[]{8});
  BitSet FOLLOW_PERIOD_in_synpred10_TDWalker12411 = new BitSet(new long[]{4});
  BitSet FOLLOW_sclarExpression_in_synpred10_TDWalker12413 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 34359738368L});
  BitSet FOLLOW_UNTIL_CLOSED_in_synpred10_TDWalker12415 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred11_TDWalker14061 = new BitSet(new long[]{4});
  /**
   * Member 609: 8589934592 = 2^33 in word 9. Every field directly before a PRECEDING field in
   * these ROWS fragments carries this same one-member set.
   */
  BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker14063 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  /**
   * Member 825: 144115188075855872 = 2^57 in word 12. It is placed before the second UNBOUNDED
   * entry.
   */
  BitSet FOLLOW_PRECEDING_in_synpred11_TDWalker14065 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 144115188075855872L});
  /**
   * Seven words with 64 = 2^6 in word 6, giving member 390. Every field directly before a
   * FOLLOWING field in these fragments carries this set.
   */
  BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker14067 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred11_TDWalker14069 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred12_TDWalker14082 = new BitSet(new long[]{4});
  BitSet FOLLOW_UNBOUNDED_in_synpred12_TDWalker14084 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  /**
   * In synpred12_TDWalker, synpred14_TDWalker, synpred16_TDWalker and synpred18_TDWalker, a
   * PRECEDING entry directly followed by an expression field carries the sixteen-word expression
   * set without member 3.
   */
  BitSet FOLLOW_PRECEDING_in_synpred12_TDWalker14086 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_synpred12_TDWalker14088 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred12_TDWalker14090 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred13_TDWalker14106 = new BitSet(new long[]{4});
  BitSet FOLLOW_UNBOUNDED_in_synpred13_TDWalker14108 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  /**
   * Member 296, from 1099511627776 = 2^40 in word 4. It is the set before each CURRENT field that
   * follows another entry in these fragments.
   */
  BitSet FOLLOW_PRECEDING_in_synpred13_TDWalker14110 = new BitSet(new long[]{0, 0, 0, 0, 1099511627776L});
  BitSet FOLLOW_CURRENT_in_synpred13_TDWalker14112 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred14_TDWalker14125 = new BitSet(new long[]{4});
  BitSet FOLLOW_UNBOUNDED_in_synpred14_TDWalker14127 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred14_TDWalker14129 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_synpred14_TDWalker14131 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred14_TDWalker14133 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred15_TDWalker14149 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred15_TDWalker14151 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred15_TDWalker14153 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 144115188075855872L});
  BitSet FOLLOW_UNBOUNDED_in_synpred15_TDWalker14155 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred15_TDWalker14157 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred16_TDWalker14173 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred16_TDWalker14177 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred16_TDWalker14179 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_synpred16_TDWalker14183 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred16_TDWalker14185 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred17_TDWalker14206 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred17_TDWalker14208 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred17_TDWalker14210 = new BitSet(new long[]{0, 0, 0, 0, 1099511627776L});
  BitSet FOLLOW_CURRENT_in_synpred17_TDWalker14212 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred18_TDWalker14228 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred18_TDWalker14232 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 8589934592L});
  BitSet FOLLOW_PRECEDING_in_synpred18_TDWalker14234 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_synpred18_TDWalker14238 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred18_TDWalker14240 = new BitSet(new long[]{8});
  /**
   * The fragments that start with CURRENT, synpred19_TDWalker to synpred21_TDWalker, reuse the
   * one-member sets above: 825 before UNBOUNDED, 296 before CURRENT and 390 before FOLLOWING.
   */
  BitSet FOLLOW_ROWS_in_synpred19_TDWalker14261 = new BitSet(new long[]{4});
  BitSet FOLLOW_CURRENT_in_synpred19_TDWalker14263 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 144115188075855872L});
  BitSet FOLLOW_UNBOUNDED_in_synpred19_TDWalker14265 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred19_TDWalker14267 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred20_TDWalker14280 = new BitSet(new long[]{4});
  BitSet FOLLOW_CURRENT_in_synpred20_TDWalker14282 = new BitSet(new long[]{0, 0, 0, 0, 1099511627776L});
  BitSet FOLLOW_CURRENT_in_synpred20_TDWalker14284 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred21_TDWalker14297 = new BitSet(new long[]{4});
  BitSet FOLLOW_CURRENT_in_synpred21_TDWalker14299 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_synpred21_TDWalker14301 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred21_TDWalker14303 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred22_TDWalker14319 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred22_TDWalker14321 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker14323 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 144115188075855872L});
  BitSet FOLLOW_UNBOUNDED_in_synpred22_TDWalker14325 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker14327 = new BitSet(new long[]{8});
  BitSet FOLLOW_ROWS_in_synpred23_TDWalker14343 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred23_TDWalker14347 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker14349 = new BitSet(new long[]{393216, 140874960863232L, 4294967296L, 0, 0, 0, 0, 0, 0, 0, 0, 32, 960, 0, 8657502208L, 3518437208883200L});
  BitSet FOLLOW_expression_in_synpred23_TDWalker14353 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 64});
  BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker14355 = new BitSet(new long[]{8});
  /**
   * synpred29_TDWalker and synpred30_TDWalker copy the first two CAST alternatives of
   * conversion_function exactly, down to the numeric suffixes in their names. A change to the sets
   * of either alternative therefore has a twin here.
   */
  BitSet FOLLOW_CAST_in_synpred29_TDWalker15941 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred29_TDWalker15943 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_TYPE_NAME_in_synpred29_TDWalker15946 = new BitSet(new long[]{4});
  BitSet FOLLOW_TIMESTAMP_in_synpred29_TDWalker15948 = new BitSet(new long[]{393224, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_synpred29_TDWalker15950 = new BitSet(new long[]{8});
  BitSet FOLLOW_WITH_TIME_ZONE_in_synpred29_TDWalker15954 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_data_attribute_in_synpred29_TDWalker15960 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_CAST_in_synpred30_TDWalker15997 = new BitSet(new long[]{4});
  BitSet FOLLOW_expression_in_synpred30_TDWalker15999 = new BitSet(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_TYPE_NAME_in_synpred30_TDWalker16002 = new BitSet(new long[]{4});
  BitSet FOLLOW_TIME_in_synpred30_TDWalker16004 = new BitSet(new long[]{393224, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 512, 0, 33521664});
  BitSet FOLLOW_fractional_precision_in_synpred30_TDWalker16006 = new BitSet(new long[]{8});
  BitSet FOLLOW_WITH_TIME_ZONE_in_synpred30_TDWalker16010 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  BitSet FOLLOW_data_attribute_in_synpred30_TDWalker16016 = new BitSet(new long[]{8, 1073741824, 17314086912L, 549755813888L, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 9007199254740992L});
  /**
   * This field carries {2}, whereas FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase17005 holds
   * members 3 and 905. The two fields differ in both their suffix and their set.
   */
  BitSet FOLLOW_NUMERIC_LITERAL_in_synpred36_TDWalker16999 = new BitSet(new long[]{2});
}
