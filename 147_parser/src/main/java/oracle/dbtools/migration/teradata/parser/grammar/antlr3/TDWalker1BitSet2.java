/*
 * Holds the precomputed follow sets that a Teradata tree walker consults while it matches nodes.
 * Each constant lists, as token-type bits, the node types that may come directly after one element
 * of one grammar rule. ANTLR3 recognizers pass sets like these to match for a token, or push them
 * on the follow stack before calling a sub-rule. They are read only after a mismatch, when
 * recovery works out which nodes to skip. The interface declares no methods and no mutable fields;
 * the BitSet objects it builds once, on first use, are its only shared state. Because the contents
 * are token-type numbers, the sets stay valid only while the token vocabulary keeps its numbering.
 */
package oracle.dbtools.migration.teradata.parser.grammar.antlr3;

import org.antlr.runtime.BitSet;

/**
 * Interface fields are implicitly public, static and final, so any class can read them as
 * TDWalker1BitSet2.NAME or inherit them by implementing the interface. None of them is a
 * compile-time constant, so the JVM runs a single static initializer that builds every set in
 * textual order the first time a field is used. That initializer is one method and is bound by the
 * JVM's 64 KB limit on method code. Every long literal and array store adds to it, so adding many
 * more sets to this type can push it past the limit and stop it from compiling.
 */
public interface TDWalker1BitSet2 {

	/**
	 * BitSet(long[]) reads word i as token types 64*i through 64*i+63, lowest bit first. For
	 * example, type 70 is tested as bit 6 of word 1, since 70 / 64 = 1 and 70 % 64 = 6. With
	 * seventeen words this set can hold types 0 through 1087, because 17 × 64 − 1 = 1087. For any
	 * larger type, member returns false instead of failing, so array length caps the reach of a
	 * set but never makes a lookup throw.
	 */
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression7181 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000080L });

	/**
	 * A one-word set can only describe token types 0 through 63. The trailing zero words in longer
	 * sets exist only to reach higher types. A set may therefore be cut down to fewer words only
	 * when every dropped word is zero, or types held in those words would silently stop being
	 * members.
	 */
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression7185 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * A lowercase element name such as sclarSubExpression marks a rule call. The recognizer pushes
	 * this set before the call and pops it once the callee returns. If the callee hits an error,
	 * recovery takes the union of all sets still on the follow stack, so skipping stops at a node
	 * this position can accept. Pushes and pops must stay paired, or later recovery would mix in
	 * sets from positions that are no longer active.
	 */
	public static final BitSet FOLLOW_sclarSubExpression_in_sclarCompoundExpression7202 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same single-word contents as
	 * FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression7185, but a separate
	 * object. Each position keeps its own constant, so changing what may follow one occurrence
	 * leaves the other occurrence alone.
	 */
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression7205 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * An uppercase element name such as TD_CONVERSION_CLAUSE marks a token. The set goes to match
	 * together with the expected token type and matters only when the node in hand is of some
	 * other type. Many token positions in this interface that are followed by inner elements share
	 * this exact one-word content.
	 */
	public static final BitSet FOLLOW_TD_CONVERSION_CLAUSE_in_teradata_explicit_conversion_clause7248 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * This first data_attribute position in teradata_explicit_conversion_clause uses a
	 * seventeen-word set. The same set reappears after precision_scale and after the later
	 * data_attribute, so recovery in this clause stops at the same node types whichever of those
	 * elements was walked last.
	 */
	public static final BitSet FOLLOW_data_attribute_in_teradata_explicit_conversion_clause7262 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * Matches FOLLOW_data_attribute_in_teradata_explicit_conversion_clause7262 in every word
	 * except the last, where one extra bit is set. Exactly one token type is therefore accepted
	 * right after data_type_name that is not accepted after an attribute. That extra bit is the
	 * only thing that lets that type come directly after the type name.
	 */
	public static final BitSet FOLLOW_data_type_name_in_teradata_explicit_conversion_clause7278 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000001000000800L });

	/**
	 * Identical in all seventeen words to the set after the first data_attribute. Once
	 * precision_scale has been walked, the clause accepts exactly the node types it accepts after
	 * an attribute, and none of the extra type allowed straight after data_type_name.
	 */
	public static final BitSet FOLLOW_precision_scale_in_teradata_explicit_conversion_clause7280 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * The second data_attribute position carries the same contents again. BitSet is mutable
	 * through methods such as add and orInPlace, and this one object is shared by every reader of
	 * the interface. Any change made through those methods would alter recovery at this position
	 * everywhere at once, so a changed set belongs in a new constant.
	 */
	public static final BitSet FOLLOW_data_attribute_in_teradata_explicit_conversion_clause7286 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * First element of precision_scale. Its one-word content is the one shared by other token
	 * positions that are followed by inner elements, such as
	 * FOLLOW_CAST_in_conversion_function7414.
	 */
	public static final BitSet FOLLOW_PRECISION_SCALE_in_precision_scale7314 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The last nonzero word is the fifteenth, so this array cannot be shortened below fifteen
	 * words without losing a member. The fourteen words before it cover types 0 through 895 and
	 * are zero apart from the first.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_precision_scale7316 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L });

	/**
	 * data_attribute has five alternatives. Four of them, FORMAT, TITLE, NAMED and CHARACTER_SET,
	 * pair an opening token with this one-word set and a single inner element with the one-word
	 * set shown next.
	 */
	public static final BitSet FOLLOW_FORMAT_in_data_attribute7335 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The inner STRING_LITERAL of the FORMAT alternative. Its one-word content equals that of the
	 * inner elements of the TITLE, NAMED and CHARACTER_SET alternatives.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_data_attribute7337 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TITLE follows the same two-set layout as FORMAT, so the walker accepts the same next nodes
	 * after TITLE as after FORMAT.
	 */
	public static final BitSet FOLLOW_TITLE_in_data_attribute7346 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The inner STRING_LITERAL of the TITLE alternative. It is a separate constant from the FORMAT
	 * one even though the contents match.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_data_attribute7348 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * NAMED opens its alternative with the same one-word content as FORMAT and TITLE, although its
	 * inner element is a rule call rather than a token.
	 */
	public static final BitSet FOLLOW_NAMED_in_data_attribute7356 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * identifier is a rule call, so this set is pushed before identifier runs. Its single-word
	 * contents are the same as those used for the STRING_LITERAL children of this rule.
	 */
	public static final BitSet FOLLOW_identifier_in_data_attribute7358 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * CHARACTER_SET is the fourth two-element alternative and repeats the opener content once
	 * more.
	 */
	public static final BitSet FOLLOW_CHARACTER_SET_in_data_attribute7367 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The inner STRING_LITERAL of CHARACTER_SET. This is the third separate constant in
	 * data_attribute with this same single-word content.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_data_attribute7369 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * UPPER's one-word content differs from the sets after FORMAT, TITLE, NAMED and CHARACTER_SET.
	 * The position after UPPER therefore accepts different node types than the positions after the
	 * other four first tokens.
	 */
	public static final BitSet FOLLOW_UPPER_in_data_attribute7377 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * conversion_function has three alternatives that each begin with CAST: a TIMESTAMP one, a
	 * TIME one and a data_type_name one. Each alternative has its own CAST constant, and all three
	 * hold this same one-word content.
	 */
	public static final BitSet FOLLOW_CAST_in_conversion_function7414 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Only the seventeenth word is nonzero, so after the cast operand exactly the types in that
	 * word are accepted. The sixteen zero words only pad the array so it reaches that word.
	 */
	public static final BitSet FOLLOW_expression_in_conversion_function7416 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * TYPE_NAME opens the type part of the TIMESTAMP alternative and uses the shared opener
	 * content.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_conversion_function7419 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Shares all seventeen words with FOLLOW_TIME_in_conversion_function7449 and with the
	 * TIMESTAMP and TIME sets in synpred29 and synpred30. The TIMESTAMP and TIME alternatives
	 * therefore accept the same next nodes at this point.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_in_conversion_function7421 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * After fractional_precision only the single-word set applies. This is narrower than the set
	 * after TIMESTAMP, which also accepts fractional_precision itself.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function7423 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * After WITH_TIME_ZONE the walker uses the same seventeen-word set it uses after each
	 * data_attribute in this rule. Recovery past the zone marker therefore stops at the same node
	 * types it would stop at inside the attribute run.
	 */
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_conversion_function7427 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * This data_attribute set repeats the set after WITH_TIME_ZONE. The same contents appear at
	 * every data_attribute position in conversion_function, so the walker accepts the same next
	 * nodes after one attribute as after another.
	 */
	public static final BitSet FOLLOW_data_attribute_in_conversion_function7431 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * CAST that opens the TIME alternative. Its set matches the other two CAST positions, so the
	 * alternatives cannot be told apart by this set. Telling them apart happens elsewhere, which
	 * is what the synpred29 and synpred30 sets near the end of this interface serve.
	 */
	public static final BitSet FOLLOW_CAST_in_conversion_function7442 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Identical to FOLLOW_expression_in_conversion_function7416: in both the TIMESTAMP and TIME
	 * alternatives only the last word is populated after the operand.
	 */
	public static final BitSet FOLLOW_expression_in_conversion_function7444 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * TYPE_NAME opening the TIME alternative. It shares the one-word opener content.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_conversion_function7447 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same seventeen words as the TIMESTAMP set above.
	 */
	public static final BitSet FOLLOW_TIME_in_conversion_function7449 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Single-word set after the TIME alternative's optional fractional_precision, matching the one
	 * at FOLLOW_fractional_precision_in_conversion_function7423.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function7451 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The zone marker in the TIME alternative has the same contents as in the TIMESTAMP
	 * alternative.
	 */
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_conversion_function7455 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * data_attribute inside the TIME alternative. It has the same seventeen-word contents as every
	 * other data_attribute set in conversion_function.
	 */
	public static final BitSet FOLLOW_data_attribute_in_conversion_function7459 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * CAST opening the third alternative, the one built on data_type_name.
	 */
	public static final BitSet FOLLOW_CAST_in_conversion_function7470 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Unlike the operands of the first two alternatives, this operand is followed by the full
	 * seventeen-word attribute set, the same one used after data_attribute. Any node the attribute
	 * positions accept is also accepted directly after the operand here.
	 */
	public static final BitSet FOLLOW_expression_in_conversion_function7472 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * Equal to FOLLOW_fractional_precision_in_conversion_function7478. In its first, fifteenth and
	 * seventeenth words it holds the attribute-set bits plus the extra bits that the TIMESTAMP set
	 * holds in those words.
	 */
	public static final BitSet FOLLOW_data_type_name_in_conversion_function7475 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000800L });

	/**
	 * Same contents as the data_type_name set just before it. Two fractional_precision calls in a
	 * row share one follow set with the type name, so after the first of them a second may still
	 * come.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function7478 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000800L });

	/**
	 * After the second fractional_precision the set narrows back to the attribute pattern. A third
	 * precision is no longer accepted here.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function7480 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * Last data_attribute position in conversion_function, with the same seventeen-word content as
	 * all its siblings.
	 */
	public static final BitSet FOLLOW_data_attribute_in_conversion_function7488 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * sclarSubExpression has nine alternatives, and each opens with its own SUB_EXPR constant. All
	 * nine SUB_EXPR sets hold this same one-word content.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7529 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The sign position has the same one-word content as the SUB_EXPR opener, not the one used by
	 * the other alternatives' single inner element, because sign is followed by a further nested
	 * sclarSubExpression.
	 */
	public static final BitSet FOLLOW_sign_in_sclarSubExpression7532 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The recursive call back into sclarSubExpression. Each recursion level pushes this set again,
	 * so the follow stack grows with nesting depth until those calls return.
	 */
	public static final BitSet FOLLOW_sclarSubExpression_in_sclarSubExpression7536 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Second SUB_EXPR alternative, the one wrapping expressionWithParen.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7545 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * expressionWithParen is the only element of this alternative, so its set matches the one-word
	 * content used by the other single-element alternatives.
	 */
	public static final BitSet FOLLOW_expressionWithParen_in_sclarSubExpression7547 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Third SUB_EXPR alternative, the one for function calls.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7558 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The inner function call of the third alternative. It has the same single-word content as the
	 * other single-element alternatives.
	 */
	public static final BitSet FOLLOW_function_in_sclarSubExpression7560 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Fourth SUB_EXPR alternative, wrapping object_name.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7571 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * object_name here gets the single-word content that ends most sclarSubExpression
	 * alternatives.
	 */
	public static final BitSet FOLLOW_object_name_in_sclarSubExpression7573 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Fifth SUB_EXPR alternative, wrapping constant_range.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7583 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * constant_range is the whole body of its alternative, so it carries the shared one-word
	 * end-of-alternative content.
	 */
	public static final BitSet FOLLOW_constant_range_in_sclarSubExpression7585 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Sixth SUB_EXPR alternative, wrapping constant.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7595 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * constant inside the sixth alternative. It uses the same single-word set as the other inner
	 * elements.
	 */
	public static final BitSet FOLLOW_constant_in_sclarSubExpression7597 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Seventh SUB_EXPR alternative, wrapping coalesce_exp.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7608 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * coalesce_exp inside its SUB_EXPR node, with the same contents as its sibling inner elements.
	 */
	public static final BitSet FOLLOW_coalesce_exp_in_sclarSubExpression7610 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Eighth SUB_EXPR alternative, wrapping nullif_exp.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7617 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * nullif_exp inside its SUB_EXPR node.
	 */
	public static final BitSet FOLLOW_nullif_exp_in_sclarSubExpression7619 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Ninth and last SUB_EXPR alternative, wrapping case_expression.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression7627 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * case_expression as the inner element of the ninth alternative. It is the last of the nine
	 * single-word inner sets in this rule.
	 */
	public static final BitSet FOLLOW_case_expression_in_sclarSubExpression7629 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens expressionWithParen with the shared opener content.
	 */
	public static final BitSet FOLLOW_PAREN_SCLAR_EXPRESSION_in_expressionWithParen7649 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Eighteen words cover types 0 through 1151 (18 × 64 − 1). This same eighteen-word pattern
	 * recurs after sclarExpression and expression in many rules below, such as coalesce_exp,
	 * nullif_exp, string_func, random and width_bucket. Those positions therefore all accept the
	 * same next nodes. A change to it here touches this position only.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_expressionWithParen7651 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Opens interval_phrase with the shared opener content.
	 */
	public static final BitSet FOLLOW_INTERVAL_PHRASE_in_interval_phrase7673 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The first word here is the union of the one-bit first words used by the INTERVAL and TO
	 * positions in data_type_name, plus the low bit of the common closing content. After a start
	 * phrase, the same node types that can follow INTERVAL or TO there can begin a second phrase.
	 */
	public static final BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase7677 = new BitSet(
			new long[] { 0x001F800000000008L });

	/**
	 * After the second intervalStartEndPhrase only the single-word closing content remains, so a
	 * third phrase is not accepted.
	 */
	public static final BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase7682 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens coalesce_exp; the one-word content is the shared opener.
	 */
	public static final BitSet FOLLOW_COALESCE_in_coalesce_exp7697 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * A single sclarExpression position is followed by the eighteen-word operand pattern. Because
	 * that pattern admits another operand, one constant serves every repetition of the argument
	 * list.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_coalesce_exp7701 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Opens nullif_exp with the shared opener content.
	 */
	public static final BitSet FOLLOW_NULLIF_in_nullif_exp7718 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Like coalesce_exp, nullif_exp reuses the eighteen-word operand pattern after its
	 * sclarExpression.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_nullif_exp7722 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * built_in_funcs has two alternatives. Each one is a single rule call whose set holds the
	 * one-word content also used after identifier in alias_name and local_name.
	 */
	public static final BitSet FOLLOW_built_in_funcs_no_params_in_built_in_funcs7738 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The parameterised alternative of built_in_funcs. Its set has the same content as the
	 * no-parameter one.
	 */
	public static final BitSet FOLLOW_built_in_funcs_with_params_in_built_in_funcs7744 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * A name containing set_in_ belongs to a place where one token out of a group is matched. The
	 * trailing 0 in the name distinguishes it from numbered positions.
	 */
	public static final BitSet FOLLOW_set_in_built_in_funcs_no_params0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The first of four time_timestampname alternatives in built_in_funcs_with_params. The first
	 * three take the opener content, so they have inner elements.
	 */
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params7860 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Four words cover types 0 through 255. A single bit in the fourth word means exactly one node
	 * type is accepted after the precision here, and
	 * FOLLOW_fractional_precision_in_built_in_funcs_with_params7916 has the same contents.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params7862 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000080L });

	/**
	 * timezone_clause closes the first alternative, taking the single-word closing content.
	 */
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params7864 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Second time_timestampname alternative: precision with no zone.
	 */
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params7876 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Without a following timezone_clause, the precision in this alternative takes the single-word
	 * closing content instead of the four-word set used in the first alternative.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params7878 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Third time_timestampname alternative: a zone with no precision.
	 */
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params7890 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the zone in the third alternative.
	 */
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params7892 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The fourth time_timestampname alternative uses the content seen after UPPER in
	 * data_attribute rather than the opener, so unlike the first three it has no inner elements.
	 */
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params7902 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * TIME alternatives mirror the time_timestampname ones: precision and zone, precision alone,
	 * then zone alone.
	 */
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_with_params7914 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Identical to FOLLOW_fractional_precision_in_built_in_funcs_with_params7862. In both,
	 * precision followed by a zone admits one single node type after the precision.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params7916 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000080L });

	/**
	 * Closing set for the zone in the first TIME alternative.
	 */
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params7918 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Second TIME alternative: precision only.
	 */
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_with_params7931 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set after the precision of the second TIME alternative.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params7933 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Third TIME alternative: zone only.
	 */
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_with_params7946 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the zone in the third TIME alternative.
	 */
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params7948 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens the MOD alternative with the shared opener content.
	 */
	public static final BitSet FOLLOW_MOD_in_built_in_funcs_with_params7958 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The first MOD operand is followed by the eighteen-word operand pattern, so any operand start
	 * is accepted for the second operand.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_built_in_funcs_with_params7960 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * The second MOD operand takes only the single-word closing content, so MOD walks exactly two
	 * operands.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_built_in_funcs_with_params7962 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * timezone_clause has two AT alternatives, one with LOCAL and one with a scalar expression.
	 */
	public static final BitSet FOLLOW_AT_in_timezone_clause7977 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * LOCAL is the single element of the first AT alternative and takes the closing content.
	 */
	public static final BitSet FOLLOW_LOCAL_in_timezone_clause7979 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * AT opening the expression alternative of timezone_clause.
	 */
	public static final BitSet FOLLOW_AT_in_timezone_clause7987 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The expression after AT is followed only by the single-word closing content, unlike most
	 * sclarExpression positions, which use the eighteen-word pattern.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_timezone_clause7989 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * time_timestampname matches one token out of a group, and its set has the same one-word
	 * content as the other set_in_ positions.
	 */
	public static final BitSet FOLLOW_set_in_time_timestampname0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * intervalStartEndPhrase opens with a rule call whose set uses the opener content.
	 */
	public static final BitSet FOLLOW_interval_literal_names_in_intervalStartEndPhrase8030 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fifteen words, with the last bit in the fifteenth. The contents equal
	 * FOLLOW_NUMERIC_LITERAL_in_precision_scale7316, so the same single extra type may follow the
	 * first number in both rules.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase8040 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L });

	/**
	 * After the second NUMERIC_LITERAL only closing content remains, so at most two numbers are
	 * walked.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase8047 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens overlaps with the shared opener content.
	 */
	public static final BitSet FOLLOW_OVERLAPS_in_overlaps8068 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The first overlaps operand uses the eighteen-word operand pattern, the same as after
	 * sclarExpression elsewhere, even though this element is expression.
	 */
	public static final BitSet FOLLOW_expression_in_overlaps8070 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * The second overlaps operand closes the node with single-word content.
	 */
	public static final BitSet FOLLOW_expression_in_overlaps8072 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * string_func has several alternatives. The first is a name rule followed by one
	 * sclarExpression.
	 */
	public static final BitSet FOLLOW_string_func_name_in_string_func8090 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The single operand of the first string_func alternative takes the closing content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8092 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens the SUBSTR alternative, which walks three sclarExpression positions.
	 */
	public static final BitSet FOLLOW_SUBSTR_in_string_func8101 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * First SUBSTR operand: the eighteen-word operand pattern admits the second operand.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8103 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Second SUBSTR operand: the same eighteen-word pattern, so a third operand may follow.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8105 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Third SUBSTR operand: closing content only.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8107 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens the POSITION alternative, which takes two operands.
	 */
	public static final BitSet FOLLOW_POSITION_in_string_func8117 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * First POSITION operand: the eighteen-word operand pattern.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8119 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Second POSITION operand: closing content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8121 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * SUBSTRING walks three operands, laid out like SUBSTR.
	 */
	public static final BitSet FOLLOW_SUBSTRING_in_string_func8130 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * First SUBSTRING operand: the eighteen-word pattern.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8132 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Second SUBSTRING operand: the same pattern again.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8134 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Third SUBSTRING operand: closing content only.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8136 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens the translate alternative through the translate_name rule.
	 */
	public static final BitSet FOLLOW_translate_name_in_string_func8146 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Sixteen words, with a single bit in the last. After the translated expression exactly one
	 * node type is accepted, and TARGET_CHAR_SET is the element that comes next.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8148 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * TARGET_CHAR_SET opens an inner node, so it takes the opener content.
	 */
	public static final BitSet FOLLOW_TARGET_CHAR_SET_in_string_func8151 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * character_set ends the TARGET_CHAR_SET node.
	 */
	public static final BitSet FOLLOW_character_set_in_string_func8153 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Six words cover types 0 through 383. Besides the closing bit in the first word, one bit in
	 * the sixth word allows the ERROR element to follow the suffix.
	 */
	public static final BitSet FOLLOW_suffix_in_string_func8156 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000800000000000L });

	/**
	 * ERROR is the last element of the translate alternative.
	 */
	public static final BitSet FOLLOW_ERROR_in_string_func8159 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TRIM alternative. It can contain a nested trim_parens node.
	 */
	public static final BitSet FOLLOW_TRIM_in_string_func8169 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * trim_parens is followed by the opener content, so it has inner elements of its own.
	 */
	public static final BitSet FOLLOW_trim_parens_in_string_func8173 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * sclarExpression inside trim_parens, closed with single-word content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8175 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The later sclarExpression of the TRIM alternative, also closed with single-word content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8181 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens INDEX, which takes two operands.
	 */
	public static final BitSet FOLLOW_INDEX_in_string_func8191 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * First INDEX operand: the eighteen-word operand pattern.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8193 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Second INDEX operand: closing content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func8195 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * string_func_name matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_string_func_name0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * trim_parens matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_trim_parens0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * translate_name matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_translate_name0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Equal to the eighteen-word operand pattern except for the first word, which lacks the low
	 * bit that the pattern holds there. After DISTINCT or ALL an expression must follow, and the
	 * list cannot end at that point.
	 */
	public static final BitSet FOLLOW_distinct_all_in_func_param_list8274 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * The first word differs again from the operand pattern, this time holding the bit seen after
	 * UPPER in data_attribute. Because expression can follow itself, one constant serves every
	 * parameter in the list.
	 */
	public static final BitSet FOLLOW_expression_in_func_param_list8279 = new BitSet(
			new long[] { 0x0000000000030002L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * STAR is a complete parameter list on its own.
	 */
	public static final BitSet FOLLOW_STAR_in_func_param_list8288 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * distinct_all matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_distinct_all0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * arithmetic_funcs is a name followed by one operand.
	 */
	public static final BitSet FOLLOW_arithmetric_func_names_in_arithmetic_funcs8328 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The single operand of arithmetic_funcs, closed with single-word content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_arithmetic_funcs8330 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * arithmetric_func_names has nine single-token alternatives, ABS through ZEROIFNULL. Each one
	 * gets its own constant, and all of them hold the same one-word content.
	 */
	public static final BitSet FOLLOW_ABS_in_arithmetric_func_names8341 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * DEGREES alternative of arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_DEGREES_in_arithmetric_func_names8346 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * RADIANS alternative of arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_RADIANS_in_arithmetric_func_names8351 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * EXP alternative of arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_EXP_in_arithmetric_func_names8356 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The single-token alternative named LN in arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_LN_in_arithmetric_func_names8361 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * LOG alternative of arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_LOG_in_arithmetric_func_names8366 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * NULLIFZERO alternative of arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_NULLIFZERO_in_arithmetric_func_names8373 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * SQRT alternative of arithmetric_func_names.
	 */
	public static final BitSet FOLLOW_SQRT_in_arithmetric_func_names8378 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * ZEROIFNULL, the last of the nine name alternatives.
	 */
	public static final BitSet FOLLOW_ZEROIFNULL_in_arithmetric_func_names8383 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Opens random with the shared opener content.
	 */
	public static final BitSet FOLLOW_RANDOM_in_random8397 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The first random bound uses the eighteen-word operand pattern.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_random8401 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * The second random bound closes the node.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_random8405 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Opens width_bucket, which walks four expression positions.
	 */
	public static final BitSet FOLLOW_WIDTH_BUCKET_in_width_bucket8419 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * First width_bucket argument: the eighteen-word operand pattern.
	 */
	public static final BitSet FOLLOW_expression_in_width_bucket8423 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Second width_bucket argument: the same pattern.
	 */
	public static final BitSet FOLLOW_expression_in_width_bucket8427 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Third width_bucket argument: the same pattern again, so a fourth argument may follow.
	 */
	public static final BitSet FOLLOW_expression_in_width_bucket8431 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Fourth width_bucket argument: closing content only.
	 */
	public static final BitSet FOLLOW_expression_in_width_bucket8435 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * trigonometric_funcs starts with a single-operand alternative built from trig_func_names.
	 */
	public static final BitSet FOLLOW_trig_func_names_in_trigonometric_funcs8450 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The single trig operand, closed with single-word content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_trigonometric_funcs8452 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ATAN2 opens the two-operand trigonometric alternative.
	 */
	public static final BitSet FOLLOW_ATAN2_in_trigonometric_funcs8462 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The first ATAN2 operand is an expression followed by the eighteen-word operand pattern.
	 */
	public static final BitSet FOLLOW_expression_in_trigonometric_funcs8464 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * The second ATAN2 operand is a sclarExpression that closes the node.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_trigonometric_funcs8466 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * trig_func_names matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_trig_func_names0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * hyperbolic_funcs is a name followed by one operand.
	 */
	public static final BitSet FOLLOW_hyper_func_names_in_hyperbolic_funcs8523 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The hyperbolic operand, closed with single-word content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_hyperbolic_funcs8525 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * hyper_func_names matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_hyper_func_names0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * attribute_funcs begins with atrrib_func_names followed by a single sclarExpression.
	 */
	public static final BitSet FOLLOW_atrrib_func_names_in_attribute_funcs8581 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Operand of the atrrib_func_names alternative, closed with single-word content.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_attribute_funcs8583 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The attrib_func2_names alternative takes a column name instead of an expression.
	 */
	public static final BitSet FOLLOW_attrib_func2_names_in_attribute_funcs8593 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * column_name closes the attrib_func2_names alternative.
	 */
	public static final BitSet FOLLOW_column_name_in_attribute_funcs8595 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * OCTET_LENGTH opens an alternative with an optional character set phrase.
	 */
	public static final BitSet FOLLOW_OCTET_LENGTH_in_attribute_funcs8604 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Sixteen words, with a bit in the last word that allows character_set_phrase after the
	 * operand, alongside the closing bit.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_attribute_funcs8606 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * character_set_phrase closes OCTET_LENGTH.
	 */
	public static final BitSet FOLLOW_character_set_phrase_in_attribute_funcs8608 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The bare attrib_func2_names alternative has no inner element, so it takes the same one-word
	 * content as the other complete single-element alternatives.
	 */
	public static final BitSet FOLLOW_attrib_func2_names_in_attribute_funcs8615 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * atrrib_func_names matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_atrrib_func_names0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * attrib_func2_names matches one token from a group.
	 */
	public static final BitSet FOLLOW_set_in_attrib_func2_names0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * alias_name is just identifier; its set holds the one-word content of a complete alternative.
	 */
	public static final BitSet FOLLOW_identifier_in_alias_name8704 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * local_name is just identifier, with the same contents as alias_name.
	 */
	public static final BitSet FOLLOW_identifier_in_local_name8718 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * object_name is just object_name_helper.
	 */
	public static final BitSet FOLLOW_object_name_helper_in_object_name8736 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * First object_name_helper alternative: a plain identifier.
	 */
	public static final BitSet FOLLOW_identifier_in_object_name_helper8797 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * OBJECT_NAME opens the recursive alternative of object_name_helper.
	 */
	public static final BitSet FOLLOW_OBJECT_NAME_in_object_name_helper8807 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * A seventeen-word set with bits spread across most words. It equals
	 * FOLLOW_SYSUDTLIB_in_udt_type11760 in every word except the sixteenth, where that set has one
	 * more bit. The node types that can start an identifier are listed here in full, so any new
	 * keyword allowed as an identifier needs its bit in both sets.
	 */
	public static final BitSet FOLLOW_object_name_helper_in_object_name_helper8811 = new BitSet(
			new long[] { 0x0043800000000000L, 0x0100000000000000L,
					0x0002100080000001L, 0x800A004000000400L,
					0x010C000000002040L, 0x0004001006001018L,
					0x0000001080082000L, 0x0209000600508400L,
					0x0000018000070080L, 0x4000060200000090L,
					0x0800000800040000L, 0x001810018029204AL,
					0x0000002000002440L, 0x0000000008120000L,
					0x00000000100FFFC0L, 0x0000000000000084L,
					0x0008000000000000L });

	/**
	 * The trailing identifier in a qualified name closes the OBJECT_NAME node.
	 */
	public static final BitSet FOLLOW_identifier_in_object_name_helper8814 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * identifier has three alternatives. Each is complete on its own and carries the same one-word
	 * content.
	 */
	public static final BitSet FOLLOW_IDENTIFIER_in_identifier8832 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * perl_var_def alternative of identifier.
	 */
	public static final BitSet FOLLOW_perl_var_def_in_identifier8838 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * keywordasidentifier alternative of identifier.
	 */
	public static final BitSet FOLLOW_keywordasidentifier_in_identifier8846 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * PERL_VAR_DEF opens a node holding one IDENTIFIER.
	 */
	public static final BitSet FOLLOW_PERL_VAR_DEF_in_perl_var_def8859 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The IDENTIFIER inside PERL_VAR_DEF closes that node.
	 */
	public static final BitSet FOLLOW_IDENTIFIER_in_perl_var_def8861 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * keywordasidentifier matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_keywordasidentifier0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * table_or_view_name, column_name, function_name and database_name are each a single
	 * object_name, and all their sets hold the same one-word content.
	 */
	public static final BitSet FOLLOW_object_name_in_table_or_view_name9339 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * column_name as a bare object_name.
	 */
	public static final BitSet FOLLOW_object_name_in_column_name9353 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * correlation_name is a single alias_name.
	 */
	public static final BitSet FOLLOW_alias_name_in_correlation_name9366 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * function_name as a bare object_name.
	 */
	public static final BitSet FOLLOW_object_name_in_function_name9378 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * database_name as a bare object_name.
	 */
	public static final BitSet FOLLOW_object_name_in_database_name9391 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * column_position is a single NUMERIC_LITERAL.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_column_position9404 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * date_time_primary is a single string_literal.
	 */
	public static final BitSet FOLLOW_string_literal_in_date_time_primary9426 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * suffix is a single identifier.
	 */
	public static final BitSet FOLLOW_identifier_in_suffix9439 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * literal_value has eleven alternatives, each a marker token opening a node with one literal
	 * inside it. Every marker takes the opener content and every inner literal takes the closing
	 * content.
	 */
	public static final BitSet FOLLOW_NUMBER_CONSTANT_in_literal_value9453 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * numeric_literal inside NUMBER_CONSTANT.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_literal_value9455 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * COMPOSED_TEXT_LITERAL wraps string_literal_composed.
	 */
	public static final BitSet FOLLOW_COMPOSED_TEXT_LITERAL_in_literal_value9462 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the composed literal.
	 */
	public static final BitSet FOLLOW_string_literal_composed_in_literal_value9464 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TEXT_LITERAL wraps a plain string_literal.
	 */
	public static final BitSet FOLLOW_TEXT_LITERAL_in_literal_value9470 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the string_literal inside TEXT_LITERAL.
	 */
	public static final BitSet FOLLOW_string_literal_in_literal_value9472 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * UNICODE_CONSTANT wraps unicode_string_literal.
	 */
	public static final BitSet FOLLOW_UNICODE_CONSTANT_in_literal_value9479 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the Unicode literal.
	 */
	public static final BitSet FOLLOW_unicode_string_literal_in_literal_value9481 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * GRAPHIC_CONSTANT wraps graphic_literal.
	 */
	public static final BitSet FOLLOW_GRAPHIC_CONSTANT_in_literal_value9487 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the graphic literal.
	 */
	public static final BitSet FOLLOW_graphic_literal_in_literal_value9489 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * HEX_CONSTANT wraps hexadecimal_literal.
	 */
	public static final BitSet FOLLOW_HEX_CONSTANT_in_literal_value9496 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the hexadecimal literal.
	 */
	public static final BitSet FOLLOW_hexadecimal_literal_in_literal_value9498 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * INTERVAL_CONSTANT wraps interval_literal.
	 */
	public static final BitSet FOLLOW_INTERVAL_CONSTANT_in_literal_value9505 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the interval literal.
	 */
	public static final BitSet FOLLOW_interval_literal_in_literal_value9507 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TIME_CONSTANT wraps time_literal.
	 */
	public static final BitSet FOLLOW_TIME_CONSTANT_in_literal_value9513 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the time literal.
	 */
	public static final BitSet FOLLOW_time_literal_in_literal_value9515 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TIMESTAMP_CONSTANT wraps timestamp_literal.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_CONSTANT_in_literal_value9521 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the timestamp literal.
	 */
	public static final BitSet FOLLOW_timestamp_literal_in_literal_value9523 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DATE_CONSTANT wraps date_literal.
	 */
	public static final BitSet FOLLOW_DATE_CONSTANT_in_literal_value9530 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the date literal.
	 */
	public static final BitSet FOLLOW_date_literal_in_literal_value9532 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * NAMED_PARAMETER wraps a string_literal, reusing that rule instead of a separate parameter
	 * rule.
	 */
	public static final BitSet FOLLOW_NAMED_PARAMETER_in_literal_value9538 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Closing set for the named parameter; this is the last literal_value alternative.
	 */
	public static final BitSet FOLLOW_string_literal_in_literal_value9540 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * numeric_literal with a sign. sign takes the opener content because the literal is nested
	 * beneath it.
	 */
	public static final BitSet FOLLOW_sign_in_numeric_literal9552 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The NUMERIC_LITERAL under sign closes that node.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal9554 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * An unsigned NUMERIC_LITERAL is a complete alternative, so it takes the one-word content of a
	 * finished alternative rather than the closing one.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal9561 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Opens string_literal_composed.
	 */
	public static final BitSet FOLLOW_COMPOSED_STRING_in_string_literal_composed9574 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Sixteen words: the closing bit plus one bit in each of the fifteenth and sixteenth words.
	 * FOLLOW_character_set_in_hexadecimal_literal9743 and FOLLOW_sign_in_interval_literal9772 hold
	 * the same contents, so after each of them a string_literal can start.
	 */
	public static final BitSet FOLLOW_string_literal_in_string_literal_composed9578 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000040000000000L });

	/**
	 * ENCODING opens the character set prefix of string_literal.
	 */
	public static final BitSet FOLLOW_ENCODING_in_string_literal9596 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fifteen words with a single bit in the last. After the character set, exactly one node type
	 * is accepted, and that is the STRING_LITERAL shown next.
	 */
	public static final BitSet FOLLOW_character_set_in_string_literal9598 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L });

	/**
	 * After the encoded STRING_LITERAL, a casespecific_phrase may follow, shown by the bits in the
	 * fourth, fifth and fifteenth words, or the node may close.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal9600 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000040000000L,
					0x0000002000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * casespecific_phrase closes the ENCODING node.
	 */
	public static final BitSet FOLLOW_casespecific_phrase_in_string_literal9602 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Same as FOLLOW_STRING_LITERAL_in_string_literal9600 except for the first word. This
	 * unencoded alternative has no enclosing node to close, so the first word holds the bit used
	 * by complete alternatives.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal9612 = new BitSet(
			new long[] { 0x0000000000000002L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000040000000L,
					0x0000002000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * casespecific_phrase at the end of the unencoded alternative.
	 */
	public static final BitSet FOLLOW_casespecific_phrase_in_string_literal9614 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * unicode_string_literal has two UAMP alternatives; the first nests an ENCODING node before
	 * the string.
	 */
	public static final BitSet FOLLOW_UAMP_in_unicode_string_literal9631 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ENCODING inside UAMP opens its own node, so it takes the opener content too.
	 */
	public static final BitSet FOLLOW_ENCODING_in_unicode_string_literal9634 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * character_set closes the inner ENCODING node.
	 */
	public static final BitSet FOLLOW_character_set_in_unicode_string_literal9636 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Equal to FOLLOW_string_literal_in_unicode_string_literal9655. In both alternatives the
	 * string may be followed by a UESCAPE clause, through the bit in the sixteenth word, or the
	 * node may close.
	 */
	public static final BitSet FOLLOW_string_literal_in_unicode_string_literal9639 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000040000000040L });

	/**
	 * UESCAPE opens a node that holds the escape character.
	 */
	public static final BitSet FOLLOW_UESCAPE_in_unicode_string_literal9643 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * escape_character closes the UESCAPE node.
	 */
	public static final BitSet FOLLOW_escape_character_in_unicode_string_literal9645 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Second UAMP alternative, without an encoding prefix.
	 */
	public static final BitSet FOLLOW_UAMP_in_unicode_string_literal9653 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * String inside the second UAMP alternative. It has the same sixteen words as in the first.
	 */
	public static final BitSet FOLLOW_string_literal_in_unicode_string_literal9655 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000040000000040L });

	/**
	 * UESCAPE in the second UAMP alternative.
	 */
	public static final BitSet FOLLOW_UESCAPE_in_unicode_string_literal9659 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * escape_character closes the second UESCAPE node.
	 */
	public static final BitSet FOLLOW_escape_character_in_unicode_string_literal9661 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * escape_character is a single string_literal.
	 */
	public static final BitSet FOLLOW_string_literal_in_escape_character9675 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * DATE opens date_literal.
	 */
	public static final BitSet FOLLOW_DATE_in_date_literal9690 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The date string closes the DATE node.
	 */
	public static final BitSet FOLLOW_string_literal_in_date_literal9692 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * GRAPHIC_LITERAL opens graphic_literal.
	 */
	public static final BitSet FOLLOW_GRAPHIC_LITERAL_in_graphic_literal9710 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The graphic string closes its node.
	 */
	public static final BitSet FOLLOW_string_literal_in_graphic_literal9712 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The hexadecimal literal starts with character_set, whose set admits both the closing bit and
	 * a string_literal.
	 */
	public static final BitSet FOLLOW_character_set_in_hexadecimal_literal9743 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000040000000000L });

	/**
	 * Fifteen words with one bit in the last, so STRING_HEX_LITERAL is the only node type accepted
	 * after the string.
	 */
	public static final BitSet FOLLOW_string_literal_in_hexadecimal_literal9746 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000010000000L });

	/**
	 * STRING_HEX_LITERAL completes the hexadecimal alternative.
	 */
	public static final BitSet FOLLOW_STRING_HEX_LITERAL_in_hexadecimal_literal9748 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * INTERVAL opens interval_literal.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_interval_literal9770 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * sign is followed by the same sixteen-word set as
	 * FOLLOW_string_literal_in_string_literal_composed9578, so a string_literal comes next.
	 */
	public static final BitSet FOLLOW_sign_in_interval_literal9772 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000040000000000L });

	/**
	 * One word only, and the low bit is clear. After the interval string at least one
	 * interval_literal_names element must come, because the node cannot close at this point.
	 */
	public static final BitSet FOLLOW_string_literal_in_interval_literal9775 = new BitSet(
			new long[] { 0x001F800000000000L });

	/**
	 * Same contents as FOLLOW_intervalStartEndPhrase_in_interval_phrase7677. After one name, a
	 * second name may follow or the node may close.
	 */
	public static final BitSet FOLLOW_interval_literal_names_in_interval_literal9779 = new BitSet(
			new long[] { 0x001F800000000008L });

	/**
	 * After the second name only the closing content remains.
	 */
	public static final BitSet FOLLOW_interval_literal_names_in_interval_literal9783 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * interval_literal_names matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_interval_literal_names0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * TIME opens time_literal.
	 */
	public static final BitSet FOLLOW_TIME_in_time_literal9836 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The time string closes its node.
	 */
	public static final BitSet FOLLOW_string_literal_in_time_literal9838 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TIMESTAMP opens timestamp_literal.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_in_timestamp_literal9856 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The timestamp string closes its node.
	 */
	public static final BitSet FOLLOW_string_literal_in_timestamp_literal9858 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * encoding is a single identifier.
	 */
	public static final BitSet FOLLOW_identifier_in_encoding9873 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * data_type has nineteen alternatives, blob through period_type. Each is a single rule call
	 * with the one-word content of a complete alternative.
	 */
	public static final BitSet FOLLOW_blob_in_data_type9884 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * byte_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_byte_type_in_data_type9889 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * varbyte alternative of data_type.
	 */
	public static final BitSet FOLLOW_varbyte_in_data_type9894 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * character_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_character_type_in_data_type9899 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * clob_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_clob_type_in_data_type9904 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * long_varchar alternative of data_type.
	 */
	public static final BitSet FOLLOW_long_varchar_in_data_type9909 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * long_vargraphic alternative of data_type.
	 */
	public static final BitSet FOLLOW_long_vargraphic_in_data_type9914 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * varchar_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_varchar_type_in_data_type9919 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * vargraphic_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_vargraphic_type_in_data_type9924 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * date_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_date_type_in_data_type9929 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * interval_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_interval_type_in_data_type9934 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * float_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_float_type_in_data_type9939 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * integer_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_integer_type_in_data_type9944 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * numeric_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_numeric_type_in_data_type9949 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * bigint_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_bigint_type_in_data_type9954 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * byteint_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_byteint_type_in_data_type9959 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * time_datatype alternative of data_type.
	 */
	public static final BitSet FOLLOW_time_datatype_in_data_type9964 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * timestamp_type alternative of data_type.
	 */
	public static final BitSet FOLLOW_timestamp_type_in_data_type9968 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * period_type, the last data_type alternative.
	 */
	public static final BitSet FOLLOW_period_type_in_data_type9972 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Every data_type_name alternative opens with its own TYPE_NAME constant, and all of them have
	 * this same one-word opener content.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9984 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * PERIOD closes its TYPE_NAME node.
	 */
	public static final BitSet FOLLOW_PERIOD_in_data_type_name9986 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for the BINARY LARGE OBJECT alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name9992 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Eight words cover types 0 through 511. A single bit in the eighth word allows only LARGE
	 * next, and the first CHARACTER in FOLLOW_CHARACTER_in_data_type_name10054 has the same
	 * contents.
	 */
	public static final BitSet FOLLOW_BINARY_in_data_type_name9994 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000001000000L });

	/**
	 * Nine words, with one bit in the ninth, admit only OBJECT after LARGE.
	 * FOLLOW_LARGE_in_data_type_name10056 has the same contents.
	 */
	public static final BitSet FOLLOW_LARGE_in_data_type_name9996 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000020000000000L });

	/**
	 * OBJECT closes the BINARY LARGE OBJECT node.
	 */
	public static final BitSet FOLLOW_OBJECT_in_data_type_name9998 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for BLOB.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10004 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * BLOB closes its node.
	 */
	public static final BitSet FOLLOW_BLOB_in_data_type_name10006 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for BYTE.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10012 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * BYTE closes its node.
	 */
	public static final BitSet FOLLOW_BYTE_in_data_type_name10014 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for VARBYTE.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10020 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * VARBYTE closes its node.
	 */
	public static final BitSet FOLLOW_VARBYTE_in_data_type_name10022 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for a lone CHARACTER.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10028 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * CHARACTER closes its node here. Compare FOLLOW_CHARACTER_in_data_type_name10054 and 10102,
	 * where CHARACTER is followed by more tokens.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_data_type_name10030 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for CHAR.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10036 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * CHAR closes its node here, unlike FOLLOW_CHAR_in_data_type_name10112.
	 */
	public static final BitSet FOLLOW_CHAR_in_data_type_name10038 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for GRAPHIC.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10044 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * GRAPHIC closes its node.
	 */
	public static final BitSet FOLLOW_GRAPHIC_in_data_type_name10046 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for CHARACTER LARGE OBJECT.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10052 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same eight-word contents as after BINARY, so LARGE is the only accepted next node in both
	 * multi-word names.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_data_type_name10054 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000001000000L });

	/**
	 * LARGE in CHARACTER LARGE OBJECT, with the same contents as the LARGE in the binary form.
	 */
	public static final BitSet FOLLOW_LARGE_in_data_type_name10056 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000020000000000L });

	/**
	 * OBJECT closes CHARACTER LARGE OBJECT.
	 */
	public static final BitSet FOLLOW_OBJECT_in_data_type_name10058 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for CLOB.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10064 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * CLOB closes its node.
	 */
	public static final BitSet FOLLOW_CLOB_in_data_type_name10066 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for LONG VARCHAR.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10072 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * A single bit in the first word means exactly one node type is accepted after LONG here, and
	 * VARCHAR is the element that comes next.
	 */
	public static final BitSet FOLLOW_LONG_in_data_type_name10074 = new BitSet(
			new long[] { 0x0000000400000000L });

	/**
	 * VARCHAR closes LONG VARCHAR.
	 */
	public static final BitSet FOLLOW_VARCHAR_in_data_type_name10076 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for LONG VARGRAPHIC.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10082 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fourteen words cover types 0 through 895. One bit in the last word differs from the one-word
	 * set after LONG in the VARCHAR form, so which word follows LONG is fixed by the set chosen.
	 */
	public static final BitSet FOLLOW_LONG_in_data_type_name10084 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000080000000L });

	/**
	 * VARGRAPHIC closes LONG VARGRAPHIC.
	 */
	public static final BitSet FOLLOW_VARGRAPHIC_in_data_type_name10086 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for a lone VARCHAR.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10092 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * VARCHAR closes its own node in this alternative.
	 */
	public static final BitSet FOLLOW_VARCHAR_in_data_type_name10094 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for CHARACTER VARYING.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10100 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fourteen words with one bit in the last, the same contents as after CHAR in CHAR VARYING and
	 * as FOLLOW_set_in_varchar_name11032. All three lead only to VARYING.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_data_type_name10102 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000100000000L });

	/**
	 * VARYING closes CHARACTER VARYING.
	 */
	public static final BitSet FOLLOW_VARYING_in_data_type_name10104 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for CHAR VARYING.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10110 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Identical to the CHARACTER set before VARYING, so both spellings admit only VARYING next.
	 */
	public static final BitSet FOLLOW_CHAR_in_data_type_name10112 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000100000000L });

	/**
	 * VARYING closes CHAR VARYING.
	 */
	public static final BitSet FOLLOW_VARYING_in_data_type_name10114 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The first of seven INTERVAL range alternatives: YEAR TO MONTH.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10120 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * A single bit in the first word admits only YEAR after INTERVAL.
	 * FOLLOW_INTERVAL_in_data_type_name10242 has the same bit.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10122 = new BitSet(
			new long[] { 0x0000800000000000L });

	/**
	 * Seventeen words. The first word holds the TO bit, the extra bits also seen in the
	 * conversion_function TIMESTAMP set, and nothing else. The same contents follow DAY, HOUR and
	 * MINUTE in each range alternative, so the start field can be followed by a precision or by
	 * TO.
	 */
	public static final BitSet FOLLOW_YEAR_in_data_type_name10124 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * After the start field's precision only TO is accepted. The same single bit follows every
	 * fractional_precision in the range alternatives.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10126 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO in YEAR TO MONTH only MONTH is accepted. The bit equals the one in
	 * FOLLOW_INTERVAL_in_data_type_name10252, which admits MONTH after INTERVAL.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10129 = new BitSet(
			new long[] { 0x0001000000000000L });

	/**
	 * MONTH closes YEAR TO MONTH.
	 */
	public static final BitSet FOLLOW_MONTH_in_data_type_name10131 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DAY TO HOUR alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10138 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The DAY bit. The three DAY-based range alternatives and the lone DAY alternative at 10262
	 * share this same first word.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10140 = new BitSet(
			new long[] { 0x0002000000000000L });

	/**
	 * Same seventeen words as after YEAR, so the DAY start field also allows a precision or TO.
	 */
	public static final BitSet FOLLOW_DAY_in_data_type_name10142 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * After the precision only TO remains.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10144 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO only HOUR is accepted. The bit matches the one after INTERVAL in the HOUR-start
	 * alternatives.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10147 = new BitSet(
			new long[] { 0x0004000000000000L });

	/**
	 * HOUR closes DAY TO HOUR.
	 */
	public static final BitSet FOLLOW_HOUR_in_data_type_name10149 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DAY TO MINUTE alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10155 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by DAY, as in DAY TO HOUR.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10157 = new BitSet(
			new long[] { 0x0002000000000000L });

	/**
	 * The start-field set again, shared with YEAR and HOUR.
	 */
	public static final BitSet FOLLOW_DAY_in_data_type_name10159 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Precision followed only by TO.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10161 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO only MINUTE is accepted. The same bit appears after INTERVAL in the MINUTE TO
	 * SECOND alternative and after TO in HOUR TO MINUTE.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10164 = new BitSet(
			new long[] { 0x0008000000000000L });

	/**
	 * MINUTE closes DAY TO MINUTE.
	 */
	public static final BitSet FOLLOW_MINUTE_in_data_type_name10166 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DAY TO SECOND alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10172 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by DAY.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10174 = new BitSet(
			new long[] { 0x0002000000000000L });

	/**
	 * The start-field set again.
	 */
	public static final BitSet FOLLOW_DAY_in_data_type_name10176 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Precision followed only by TO.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10178 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO only SECOND is accepted. The same bit is used in all three TO positions that end in
	 * SECOND.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10181 = new BitSet(
			new long[] { 0x0010000000000000L });

	/**
	 * SECOND closes DAY TO SECOND.
	 */
	public static final BitSet FOLLOW_SECOND_in_data_type_name10183 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * HOUR TO MINUTE alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10189 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by HOUR.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10191 = new BitSet(
			new long[] { 0x0004000000000000L });

	/**
	 * The start-field set for HOUR, the same as for DAY.
	 */
	public static final BitSet FOLLOW_HOUR_in_data_type_name10193 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Precision followed only by TO.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10195 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO only MINUTE.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10198 = new BitSet(
			new long[] { 0x0008000000000000L });

	/**
	 * MINUTE closes HOUR TO MINUTE.
	 */
	public static final BitSet FOLLOW_MINUTE_in_data_type_name10200 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * HOUR TO SECOND alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10206 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by HOUR.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10208 = new BitSet(
			new long[] { 0x0004000000000000L });

	/**
	 * The start-field set for HOUR again.
	 */
	public static final BitSet FOLLOW_HOUR_in_data_type_name10210 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Precision followed only by TO.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10212 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO only SECOND.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10215 = new BitSet(
			new long[] { 0x0010000000000000L });

	/**
	 * SECOND closes HOUR TO SECOND.
	 */
	public static final BitSet FOLLOW_SECOND_in_data_type_name10217 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * MINUTE TO SECOND alternative, the last range alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10223 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by MINUTE.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10225 = new BitSet(
			new long[] { 0x0008000000000000L });

	/**
	 * The start-field set for MINUTE; it matches the sets after YEAR, DAY and HOUR.
	 */
	public static final BitSet FOLLOW_MINUTE_in_data_type_name10227 = new BitSet(
			new long[] { 0x0000400000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Precision followed only by TO.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name10229 = new BitSet(
			new long[] { 0x0000400000000000L });

	/**
	 * After TO only SECOND.
	 */
	public static final BitSet FOLLOW_TO_in_data_type_name10232 = new BitSet(
			new long[] { 0x0010000000000000L });

	/**
	 * SECOND closes MINUTE TO SECOND.
	 */
	public static final BitSet FOLLOW_SECOND_in_data_type_name10234 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Six single-field INTERVAL alternatives follow. Each is a two-step chain in which INTERVAL
	 * admits one field and the field closes the node.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10240 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same bit as FOLLOW_INTERVAL_in_data_type_name10122, so YEAR is the only field accepted.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10242 = new BitSet(
			new long[] { 0x0000800000000000L });

	/**
	 * Unlike YEAR in YEAR TO MONTH, this YEAR closes the node directly, with no precision or TO.
	 */
	public static final BitSet FOLLOW_YEAR_in_data_type_name10244 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Single-field MONTH.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10250 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by MONTH.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10252 = new BitSet(
			new long[] { 0x0001000000000000L });

	/**
	 * MONTH closes its node.
	 */
	public static final BitSet FOLLOW_MONTH_in_data_type_name10254 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Single-field DAY.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10260 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by DAY.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10262 = new BitSet(
			new long[] { 0x0002000000000000L });

	/**
	 * DAY closes its node.
	 */
	public static final BitSet FOLLOW_DAY_in_data_type_name10264 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Single-field HOUR.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10270 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by HOUR.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10272 = new BitSet(
			new long[] { 0x0004000000000000L });

	/**
	 * HOUR closes its node.
	 */
	public static final BitSet FOLLOW_HOUR_in_data_type_name10274 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Single-field MINUTE.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10280 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by MINUTE.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10282 = new BitSet(
			new long[] { 0x0008000000000000L });

	/**
	 * MINUTE closes its node.
	 */
	public static final BitSet FOLLOW_MINUTE_in_data_type_name10284 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Single-field SECOND.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10290 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTERVAL followed only by SECOND.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10292 = new BitSet(
			new long[] { 0x0010000000000000L });

	/**
	 * SECOND closes its node.
	 */
	public static final BitSet FOLLOW_SECOND_in_data_type_name10294 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * A bare INTERVAL alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10300 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * This INTERVAL closes its node at once, unlike the INTERVAL sets above, which each admit a
	 * field.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name10302 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for DATE.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10308 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * DATE closes its node.
	 */
	public static final BitSet FOLLOW_DATE_in_data_type_name10310 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for a plain TIME.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10316 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * TIME closes its node here.
	 */
	public static final BitSet FOLLOW_TIME_in_data_type_name10318 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for TIME WITH TIME ZONE.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10324 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * One bit, admitting only WITH after TIME. The TIMESTAMP form at
	 * FOLLOW_TIMESTAMP_in_data_type_name10348 uses the same bit, as does the timezone rule's first
	 * element.
	 */
	public static final BitSet FOLLOW_TIME_in_data_type_name10326 = new BitSet(
			new long[] { 0x0000010000000000L });

	/**
	 * WITH followed only by TIME, the same bit as in FOLLOW_WITH_in_timezone11181.
	 */
	public static final BitSet FOLLOW_WITH_in_data_type_name10328 = new BitSet(
			new long[] { 0x0000004000000000L });

	/**
	 * The second TIME admits only ZONE.
	 */
	public static final BitSet FOLLOW_TIME_in_data_type_name10330 = new BitSet(
			new long[] { 0x0000020000000000L });

	/**
	 * ZONE closes TIME WITH TIME ZONE.
	 */
	public static final BitSet FOLLOW_ZONE_in_data_type_name10332 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for a plain TIMESTAMP.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10338 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * TIMESTAMP closes its node here.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_in_data_type_name10340 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for TIMESTAMP WITH TIME ZONE.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10346 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * TIMESTAMP followed only by WITH.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_in_data_type_name10348 = new BitSet(
			new long[] { 0x0000010000000000L });

	/**
	 * WITH followed only by TIME.
	 */
	public static final BitSet FOLLOW_WITH_in_data_type_name10350 = new BitSet(
			new long[] { 0x0000004000000000L });

	/**
	 * TIME followed only by ZONE.
	 */
	public static final BitSet FOLLOW_TIME_in_data_type_name10352 = new BitSet(
			new long[] { 0x0000020000000000L });

	/**
	 * ZONE closes TIMESTAMP WITH TIME ZONE.
	 */
	public static final BitSet FOLLOW_ZONE_in_data_type_name10354 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for BIGINT.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10360 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * BIGINT closes its node.
	 */
	public static final BitSet FOLLOW_BIGINT_in_data_type_name10362 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for BYTEINT.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10368 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * BYTEINT closes its node.
	 */
	public static final BitSet FOLLOW_BYTEINT_in_data_type_name10370 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for DECIMAL.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10376 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * DECIMAL closes its node.
	 */
	public static final BitSet FOLLOW_DECIMAL_in_data_type_name10378 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for DEC.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10384 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * DEC closes its node.
	 */
	public static final BitSet FOLLOW_DEC_in_data_type_name10386 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for NUMERIC.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10392 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * NUMERIC closes its node.
	 */
	public static final BitSet FOLLOW_NUMERIC_in_data_type_name10394 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for INTEGER.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10400 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INTEGER closes its node.
	 */
	public static final BitSet FOLLOW_INTEGER_in_data_type_name10402 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for FLOAT.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10408 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * FLOAT closes its node.
	 */
	public static final BitSet FOLLOW_FLOAT_in_data_type_name10410 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for REAL.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10416 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * REAL closes its node.
	 */
	public static final BitSet FOLLOW_REAL_in_data_type_name10418 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for DOUBLE PRECISION.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10424 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * One bit admits only PRECISION after DOUBLE. FOLLOW_DOUBLE_in_float_type_name11442 has the
	 * same contents.
	 */
	public static final BitSet FOLLOW_DOUBLE_in_data_type_name10426 = new BitSet(
			new long[] { 0x0000000020000000L });

	/**
	 * PRECISION closes DOUBLE PRECISION.
	 */
	public static final BitSet FOLLOW_PRECISION_in_data_type_name10428 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for SMALLINT.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10434 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * SMALLINT closes its node.
	 */
	public static final BitSet FOLLOW_SMALLINT_in_data_type_name10436 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TYPE_NAME for INT, the last data_type_name alternative.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name10442 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * INT closes its node.
	 */
	public static final BitSet FOLLOW_INT_in_data_type_name10444 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * PERIOD opens period_type.
	 */
	public static final BitSet FOLLOW_PERIOD_in_period_type10460 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Four words, the closing bit plus one bit in the fourth word. That fourth-word bit recurs in
	 * every set that allows an ATTRIBUTES node to follow, such as those in byte_type and varbyte.
	 */
	public static final BitSet FOLLOW_period_names_in_period_type10462 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES opens a node of its own, so it takes the opener content.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_period_type10466 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes the ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_period_type10468 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * period_names has three single-element alternatives, DATE, TIME and timestamp_type. Each has
	 * the content of a complete alternative.
	 */
	public static final BitSet FOLLOW_DATE_in_period_names10482 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * TIME alternative of period_names.
	 */
	public static final BitSet FOLLOW_TIME_in_period_names10484 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * timestamp_type alternative of period_names.
	 */
	public static final BitSet FOLLOW_timestamp_type_in_period_names10486 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * BLOB_TYPE opens blob.
	 */
	public static final BitSet FOLLOW_BLOB_TYPE_in_blob10499 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Eight words. Besides closing and the ATTRIBUTES bit, the seventh and eighth words admit a
	 * storage_size. The same two words appear in FOLLOW_numeric_literal_in_clob_type10868.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_blob10501 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000080000L, 0x0001000000008000L });

	/**
	 * After storage_size, only closing or an ATTRIBUTES node are accepted. A second size is not.
	 */
	public static final BitSet FOLLOW_storage_size_in_blob10504 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES inside blob.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_blob10509 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes blob's ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_blob10513 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * storage_size matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_storage_size0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * BYTE opens byte_type.
	 */
	public static final BitSet FOLLOW_BYTE_in_byte_type10547 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The length may be followed by ATTRIBUTES or may close the node. This four-word pattern also
	 * follows the lengths in varbyte and vargraphic_type.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_byte_type10549 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES inside byte_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_byte_type10554 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes byte_type's ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_byte_type10558 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * VARBYTE opens varbyte.
	 */
	public static final BitSet FOLLOW_VARBYTE_in_varbyte10582 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same four words as the BYTE length set.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_varbyte10584 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES inside varbyte.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_varbyte10589 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes varbyte's ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_varbyte10593 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Five words, with one bit in each of the fourth and fifth. Equal to
	 * FOLLOW_NOT_in_attribute_list11510, so the token group matched after NOT is the same in both
	 * rules.
	 */
	public static final BitSet FOLLOW_NOT_in_casespecific_phrase10614 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000040000000L,
					0x0000002000000000L });

	/**
	 * The token group that completes casespecific_phrase.
	 */
	public static final BitSet FOLLOW_set_in_casespecific_phrase10617 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * ENCODING opens character_set_phrase.
	 */
	public static final BitSet FOLLOW_ENCODING_in_character_set_phrase10634 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * character_set closes the ENCODING node.
	 */
	public static final BitSet FOLLOW_character_set_in_character_set_phrase10636 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * character_type starts with a bare CHARACTER alternative, which is complete on its own.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_character_type10660 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The second CHARACTER alternative takes a length and more, so it uses the opener content.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_character_type10666 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Nine words, with bits in the fifth and ninth words only. A column_compress must follow the
	 * length here, because the closing bit is absent.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_character_type10668 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000001000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000004000000L });

	/**
	 * After column_compress: closing, ATTRIBUTES through the fourth word, or ENCODING through the
	 * sixteenth. FOLLOW_numeric_literal_in_character_type10732 has the same contents.
	 */
	public static final BitSet FOLLOW_column_compress_in_character_type10671 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * ENCODING inside character_type opens its own node.
	 */
	public static final BitSet FOLLOW_ENCODING_in_character_type10675 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fourteen words with bits in the seventh, eighth and fourteenth words but no closing bit. A
	 * character_set must follow the character element. FOLLOW_character_in_character_type10739 has
	 * the same contents.
	 */
	public static final BitSet FOLLOW_character_in_character_type10677 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000000038030000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * character_set closes the ENCODING node.
	 */
	public static final BitSet FOLLOW_character_set_in_character_type10679 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ATTRIBUTES inside the second CHARACTER alternative.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_character_type10686 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes that ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_character_type10688 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Third CHARACTER alternative: a length without column_compress.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_character_type10730 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The length here can be followed directly by closing, ATTRIBUTES or ENCODING. The same
	 * sixteen words appear after column_compress in the previous alternative.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_character_type10732 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * ENCODING in the third alternative.
	 */
	public static final BitSet FOLLOW_ENCODING_in_character_type10737 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The character element again requires a character_set next.
	 */
	public static final BitSet FOLLOW_character_in_character_type10739 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000020000000L, 0x0000000038030000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * character_set closes the ENCODING node.
	 */
	public static final BitSet FOLLOW_character_set_in_character_type10741 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ATTRIBUTES in the third alternative.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_character_type10748 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes that node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_character_type10752 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * character matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_character0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * character_set matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_character_set0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * GRAPHIC opens graphic_type.
	 */
	public static final BitSet FOLLOW_GRAPHIC_in_graphic_type10816 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The length is followed by closing, ATTRIBUTES or ENCODING, the same sixteen words used after
	 * the character_type lengths.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_graphic_type10818 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * ATTRIBUTES directly after the graphic length.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_graphic_type10823 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes that ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_graphic_type10825 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ENCODING in graphic_type.
	 */
	public static final BitSet FOLLOW_ENCODING_in_graphic_type10832 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fourteen words. After LATIN the node may close, an ATTRIBUTES node may follow, or UNICODE
	 * through the last word. Equal to FOLLOW_LATIN_in_clob_type10878.
	 */
	public static final BitSet FOLLOW_LATIN_in_graphic_type10834 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * After UNICODE only closing or ATTRIBUTES remain. The four words equal
	 * FOLLOW_UNICODE_in_clob_type10881.
	 */
	public static final BitSet FOLLOW_UNICODE_in_graphic_type10837 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES after the encoding in graphic_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_graphic_type10842 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes that node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_graphic_type10844 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * CLOB_TYPE opens clob_type.
	 */
	public static final BitSet FOLLOW_CLOB_TYPE_in_clob_type10865 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Sixteen words with no closing bit. After the length, either storage_size, through the
	 * seventh and eighth words, or ENCODING, through the sixteenth, must follow.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_clob_type10868 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000080000L, 0x0001000000008000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * After storage_size the only accepted node is ENCODING, a single bit in the sixteenth word.
	 */
	public static final BitSet FOLLOW_storage_size_in_clob_type10870 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * ENCODING in clob_type.
	 */
	public static final BitSet FOLLOW_ENCODING_in_clob_type10876 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same fourteen words as LATIN in graphic_type.
	 */
	public static final BitSet FOLLOW_LATIN_in_clob_type10878 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * Same four words as UNICODE in graphic_type.
	 */
	public static final BitSet FOLLOW_UNICODE_in_clob_type10881 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in clob_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_clob_type10886 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes clob's ATTRIBUTES node.
	 */
	public static final BitSet FOLLOW_attribute_list_in_clob_type10890 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * LONG_VARCHAR opens long_varchar.
	 */
	public static final BitSet FOLLOW_LONG_VARCHAR_in_long_varchar10912 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in long_varchar opens a node.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_long_varchar10917 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_long_varchar10921 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * LONG_VARGRAPHIC opens long_vargraphic.
	 */
	public static final BitSet FOLLOW_LONG_VARGRAPHIC_in_long_vargraphic10940 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in long_vargraphic.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_long_vargraphic10945 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_long_vargraphic10949 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * uppercase_phrase matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_uppercase_phrase0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * varchar_name opens varchar_type.
	 */
	public static final BitSet FOLLOW_varchar_name_in_varchar_type10988 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The VARCHAR length is followed by closing, ATTRIBUTES or ENCODING, the same sixteen words as
	 * the character_type lengths.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_varchar_type10990 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000040000000000L });

	/**
	 * ENCODING in varchar_type.
	 */
	public static final BitSet FOLLOW_ENCODING_in_varchar_type10994 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * character_set closes that ENCODING node.
	 */
	public static final BitSet FOLLOW_character_set_in_varchar_type10996 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ATTRIBUTES in varchar_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_varchar_type11003 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_varchar_type11007 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * varchar_name's first alternative, a plain VARCHAR, is complete on its own.
	 */
	public static final BitSet FOLLOW_VARCHAR_in_varchar_name11025 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The token group matched first in the second alternative admits only VARYING next, the same
	 * fourteen words as the CHARACTER and CHAR sets before VARYING in data_type_name.
	 */
	public static final BitSet FOLLOW_set_in_varchar_name11032 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000100000000L });

	/**
	 * VARYING completes the second varchar_name alternative.
	 */
	public static final BitSet FOLLOW_VARYING_in_varchar_name11038 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * VARGRAPHIC opens vargraphic_type.
	 */
	public static final BitSet FOLLOW_VARGRAPHIC_in_vargraphic_type11053 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * After the length only closing or ATTRIBUTES, the same four words as in byte_type.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_vargraphic_type11055 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in vargraphic_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_vargraphic_type11059 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_vargraphic_type11063 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DATE opens date_type.
	 */
	public static final BitSet FOLLOW_DATE_in_date_type11081 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in date_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_date_type11085 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_date_type11089 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * INTERVAL opens interval_type.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_interval_type11108 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Seventeen words. After the first qualifier come closing, ATTRIBUTES, TO through the first
	 * word, or a precision through the bits shared with the numeric-literal sets.
	 */
	public static final BitSet FOLLOW_interval_qualifier_in_interval_type11110 = new BitSet(
			new long[] { 0x0000400000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * After the precision only closing, TO or ATTRIBUTES remain. A second precision is not
	 * accepted here.
	 */
	public static final BitSet FOLLOW_precision_in_interval_type11112 = new BitSet(
			new long[] { 0x0000400000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * TO opens a nested node for the end qualifier.
	 */
	public static final BitSet FOLLOW_TO_in_interval_type11117 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * After the end qualifier, fractional_seconds_precision or closing. The words match the
	 * TIMESTAMP set in conversion_function.
	 */
	public static final BitSet FOLLOW_interval_qualifier_in_interval_type11119 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * fractional_seconds_precision closes the TO node.
	 */
	public static final BitSet FOLLOW_fractional_seconds_precision_in_interval_type11121 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ATTRIBUTES in interval_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_interval_type11129 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_interval_type11131 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * precision is a single numeric_literal.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_precision11154 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * fractional_seconds_precision is a single precision.
	 */
	public static final BitSet FOLLOW_precision_in_fractional_seconds_precision11168 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * timezone walks WITH, TIME and ZONE as a flat chain, with no nested node.
	 */
	public static final BitSet FOLLOW_WITH_in_timezone11181 = new BitSet(
			new long[] { 0x0000004000000000L });

	/**
	 * TIME in timezone admits only ZONE.
	 */
	public static final BitSet FOLLOW_TIME_in_timezone11183 = new BitSet(
			new long[] { 0x0000020000000000L });

	/**
	 * ZONE completes timezone.
	 */
	public static final BitSet FOLLOW_ZONE_in_timezone11185 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * TIME opens time_datatype.
	 */
	public static final BitSet FOLLOW_TIME_in_time_datatype11198 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * After the seconds precision: closing, timezone through the first word, or ATTRIBUTES. The
	 * same four words follow the precision in timestamp_type.
	 */
	public static final BitSet FOLLOW_fractional_seconds_precision_in_time_datatype11200 = new BitSet(
			new long[] { 0x0000010000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * After timezone only closing or ATTRIBUTES remain.
	 */
	public static final BitSet FOLLOW_timezone_in_time_datatype11206 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in time_datatype.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_time_datatype11212 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_time_datatype11216 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TIMESTAMP opens timestamp_type.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_in_timestamp_type11234 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same four words as in time_datatype.
	 */
	public static final BitSet FOLLOW_fractional_seconds_precision_in_timestamp_type11236 = new BitSet(
			new long[] { 0x0000010000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * Same four words as timezone in time_datatype.
	 */
	public static final BitSet FOLLOW_timezone_in_timestamp_type11242 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in timestamp_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_timestamp_type11248 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_timestamp_type11252 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * BIGINT opens bigint_type.
	 */
	public static final BitSet FOLLOW_BIGINT_in_bigint_type11270 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in bigint_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_bigint_type11274 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_bigint_type11278 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * BYTEINT opens byteint_type.
	 */
	public static final BitSet FOLLOW_BYTEINT_in_byteint_type11297 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in byteint_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_byteint_type11301 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_byteint_type11305 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * numeric_type_name opens numeric_type.
	 */
	public static final BitSet FOLLOW_numeric_type_name_in_numeric_type11335 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * After the first length: closing, ATTRIBUTES, or a second length through the bits shared with
	 * numeric-literal starts.
	 */
	public static final BitSet FOLLOW_length_in_numeric_type11339 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * After the second length only closing or ATTRIBUTES, so at most two lengths are walked.
	 */
	public static final BitSet FOLLOW_length_in_numeric_type11343 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in numeric_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_numeric_type11348 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_numeric_type11352 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * numeric_type_name matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_numeric_type_name0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * length is a single numeric_literal.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_length11400 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * float_type_name opens float_type.
	 */
	public static final BitSet FOLLOW_float_type_name_in_float_type11414 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in float_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_float_type11418 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_float_type11422 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * float_type_name's FLOAT alternative is complete on its own.
	 */
	public static final BitSet FOLLOW_FLOAT_in_float_type_name11438 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * REAL alternative of float_type_name.
	 */
	public static final BitSet FOLLOW_REAL_in_float_type_name11440 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * DOUBLE admits only PRECISION, the same bit as in data_type_name.
	 */
	public static final BitSet FOLLOW_DOUBLE_in_float_type_name11442 = new BitSet(
			new long[] { 0x0000000020000000L });

	/**
	 * PRECISION completes DOUBLE PRECISION in float_type_name.
	 */
	public static final BitSet FOLLOW_PRECISION_in_float_type_name11444 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * CONSTANT_LIST opens constant_list.
	 */
	public static final BitSet FOLLOW_CONSTANT_LIST_in_constant_list11457 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Seventeen words: closing, or another constant through the fifteenth and seventeenth words.
	 * One constant set serves every item of the list.
	 */
	public static final BitSet FOLLOW_constant_in_constant_list11461 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000040000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * The string_literal_composed alternative of constant_list is complete on its own.
	 */
	public static final BitSet FOLLOW_string_literal_composed_in_constant_list11469 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Fifteen words with one bit in the last, so NULL is the only node accepted after NOT.
	 * FOLLOW_NOT_in_default_not_null11918 has the same contents.
	 */
	public static final BitSet FOLLOW_NOT_in_attribute_list11482 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000040000000L });

	/**
	 * NULL completes NOT NULL.
	 */
	public static final BitSet FOLLOW_NULL_in_attribute_list11484 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * A bare NULL is its own attribute_list alternative.
	 */
	public static final BitSet FOLLOW_NULL_in_attribute_list11489 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * UPPERCASE is its own attribute_list alternative.
	 */
	public static final BitSet FOLLOW_UPPERCASE_in_attribute_list11495 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Two words, with one bit in the second, so only CASE is accepted after UPPER.
	 */
	public static final BitSet FOLLOW_UPPER_in_attribute_list11497 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000008L });

	/**
	 * CASE completes UPPER CASE.
	 */
	public static final BitSet FOLLOW_CASE_in_attribute_list11499 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The two-letter UC token as its own alternative.
	 */
	public static final BitSet FOLLOW_UC_in_attribute_list11503 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Same five words as NOT in casespecific_phrase.
	 */
	public static final BitSet FOLLOW_NOT_in_attribute_list11510 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000040000000L,
					0x0000002000000000L });

	/**
	 * The token group after NOT completes that alternative.
	 */
	public static final BitSet FOLLOW_set_in_attribute_list11512 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * A token group matched without NOT forms another alternative.
	 */
	public static final BitSet FOLLOW_set_in_attribute_list11523 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * FORMAT in attribute_list has the same two-set layout as in data_attribute.
	 */
	public static final BitSet FOLLOW_FORMAT_in_attribute_list11535 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * STRING_LITERAL closes FORMAT.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list11537 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TITLE in attribute_list.
	 */
	public static final BitSet FOLLOW_TITLE_in_attribute_list11545 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * STRING_LITERAL closes TITLE.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list11547 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * NAMED in attribute_list.
	 */
	public static final BitSet FOLLOW_NAMED_in_attribute_list11554 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * identifier closes NAMED.
	 */
	public static final BitSet FOLLOW_identifier_in_attribute_list11556 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * CHARACTER_SET in attribute_list.
	 */
	public static final BitSet FOLLOW_CHARACTER_SET_in_attribute_list11563 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * STRING_LITERAL closes CHARACTER_SET.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list11565 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DEFAULT opens a node holding attrib_default_names.
	 */
	public static final BitSet FOLLOW_DEFAULT_in_attribute_list11572 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attrib_default_names closes DEFAULT.
	 */
	public static final BitSet FOLLOW_attrib_default_names_in_attribute_list11574 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * WITH opens a node holding DEFAULT.
	 */
	public static final BitSet FOLLOW_WITH_in_attribute_list11582 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * DEFAULT closes the WITH node here, unlike the DEFAULT that opens its own node above.
	 */
	public static final BitSet FOLLOW_DEFAULT_in_attribute_list11584 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * column_compress as its own alternative.
	 */
	public static final BitSet FOLLOW_column_compress_in_attribute_list11590 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * column_constraint_attribute as its own alternative.
	 */
	public static final BitSet FOLLOW_column_constraint_attribute_in_attribute_list11595 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * attrib_default_names has seven alternatives; the first six are complete single elements.
	 */
	public static final BitSet FOLLOW_INTEGER_in_attrib_default_names11609 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * DATE alternative of attrib_default_names.
	 */
	public static final BitSet FOLLOW_DATE_in_attrib_default_names11615 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * USER alternative of attrib_default_names.
	 */
	public static final BitSet FOLLOW_USER_in_attrib_default_names11621 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * NULL alternative of attrib_default_names.
	 */
	public static final BitSet FOLLOW_NULL_in_attrib_default_names11627 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * built_in_funcs_with_params alternative of attrib_default_names.
	 */
	public static final BitSet FOLLOW_built_in_funcs_with_params_in_attrib_default_names11632 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * literal_value alternative of attrib_default_names.
	 */
	public static final BitSet FOLLOW_literal_value_in_attrib_default_names11638 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The signed-number alternative uses sign as a node with the number beneath it, as
	 * numeric_literal does.
	 */
	public static final BitSet FOLLOW_sign_in_attrib_default_names11644 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * NUMERIC_LITERAL closes the sign node.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_attrib_default_names11646 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * constant has two complete alternatives, literal_value and NULL.
	 */
	public static final BitSet FOLLOW_literal_value_in_constant11662 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * NULL alternative of constant.
	 */
	public static final BitSet FOLLOW_NULL_in_constant11668 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * CONSTANT_RANGE opens constant_range.
	 */
	public static final BitSet FOLLOW_CONSTANT_RANGE_in_constant_range11687 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Seventeen words without the closing bit, so a second numeric_literal must follow. The other
	 * words equal the numeric-start bits in the interval start-field sets.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_constant_range11691 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * The second bound closes CONSTANT_RANGE.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_constant_range11695 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * integer_type_name opens integer_type.
	 */
	public static final BitSet FOLLOW_integer_type_name_in_integer_type11712 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * ATTRIBUTES in integer_type.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_integer_type11716 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_integer_type11720 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * integer_type_name matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_integer_type_name0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * The first udt_type alternative names SYSUDTLIB before the type name.
	 */
	public static final BitSet FOLLOW_UDT_in_udt_type11758 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same as FOLLOW_object_name_helper_in_object_name_helper8811 except for one added bit in the
	 * sixteenth word, so one more node type may start the name after SYSUDTLIB than after
	 * OBJECT_NAME.
	 */
	public static final BitSet FOLLOW_SYSUDTLIB_in_udt_type11760 = new BitSet(
			new long[] { 0x0043800000000000L, 0x0100000000000000L,
					0x0002100080000001L, 0x800A004000000400L,
					0x010C000000002040L, 0x0004001006001018L,
					0x0000001080082000L, 0x0209000600508400L,
					0x0000018000070080L, 0x4000060200000090L,
					0x0800000800040000L, 0x001810018029204AL,
					0x0000002000002440L, 0x0000000008120000L,
					0x00000000100FFFC0L, 0x0008000000000084L,
					0x0008000000000000L });

	/**
	 * After udt_name, closing or ATTRIBUTES.
	 */
	public static final BitSet FOLLOW_udt_name_in_udt_type11762 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in the SYSUDTLIB alternative.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_udt_type11766 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_udt_type11768 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * The second udt_type alternative goes straight to udt_name.
	 */
	public static final BitSet FOLLOW_UDT_in_udt_type11778 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same four words as after udt_name in the first alternative.
	 */
	public static final BitSet FOLLOW_udt_name_in_udt_type11780 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000800L });

	/**
	 * ATTRIBUTES in the second udt_type alternative.
	 */
	public static final BitSet FOLLOW_ATTRIBUTES_in_udt_type11784 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * attribute_list closes it.
	 */
	public static final BitSet FOLLOW_attribute_list_in_udt_type11786 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * udt_name is a single object_name.
	 */
	public static final BitSet FOLLOW_object_name_in_udt_name11802 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * COMPRESS opens default_phrase_compress.
	 */
	public static final BitSet FOLLOW_COMPRESS_in_default_phrase_compress11815 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * constant_list closes it.
	 */
	public static final BitSet FOLLOW_constant_list_in_default_phrase_compress11817 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * DEFAULT opens default_phrase_default.
	 */
	public static final BitSet FOLLOW_DEFAULT_in_default_phrase_default11831 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * constant closes it.
	 */
	public static final BitSet FOLLOW_constant_in_default_phrase_default11833 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * interval_qualifier matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_interval_qualifier0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * sign matches one token out of a group.
	 */
	public static final BitSet FOLLOW_set_in_sign0 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * quotestring is a single string_literal.
	 */
	public static final BitSet FOLLOW_string_literal_in_quotestring11906 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * NOT admits only NULL, the same fifteen words as NOT in attribute_list.
	 */
	public static final BitSet FOLLOW_NOT_in_default_not_null11918 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000040000000L });

	/**
	 * NULL completes default_not_null; it is the only element after NOT.
	 */
	public static final BitSet FOLLOW_NULL_in_default_not_null11920 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * fractional_precision is a single numeric_literal.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_fractional_precision11934 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * FORMAT opens output_format_format.
	 */
	public static final BitSet FOLLOW_FORMAT_in_output_format_format11950 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * string_literal closes it.
	 */
	public static final BitSet FOLLOW_string_literal_in_output_format_format11952 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * TITLE opens output_format_tile.
	 */
	public static final BitSet FOLLOW_TITLE_in_output_format_tile11971 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * quotestring closes it.
	 */
	public static final BitSet FOLLOW_quotestring_in_output_format_tile11973 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Fourteen words with bits in ten of them and no closing bit. After DIAGNOSTIC one keyword
	 * from a wide group is required.
	 */
	public static final BitSet FOLLOW_DIAGNOSTIC_in_diagnostic_command11985 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000040000000L, 0x0000000018000000L,
					0x0000000C00000000L, 0x0000000000002000L,
					0x0000800238000000L, 0x0040000000000000L,
					0x0000000040000000L, 0x0400010000800000L,
					0x0000000000000000L, 0x0000040240200000L });

	/**
	 * Fifteen words, with one bit in the ninth and one in the fifteenth. Most diagnostic keyword
	 * positions below share these exact contents, so each of those keywords can be followed by the
	 * same two node types.
	 */
	public static final BitSet FOLLOW_COSTPRINT_in_diagnostic_command11993 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * This group match admits more than the common keyword set: it adds bits in the second, fifth
	 * and twelfth words.
	 */
	public static final BitSet FOLLOW_set_in_diagnostic_command11997 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0200000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000080000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000002L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * The second group match falls back to the common keyword contents.
	 */
	public static final BitSet FOLLOW_set_in_diagnostic_command12005 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * DUMPCACHE uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_DUMPCACHE_in_diagnostic_command12016 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * HELPSTATS uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_HELPSTATS_in_diagnostic_command12020 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * JOINPLAN uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_JOINPLAN_in_diagnostic_command12027 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * NOCSE uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_NOCSE_in_diagnostic_command12031 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * NODT uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_NODT_in_diagnostic_command12035 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * NOJIND uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_NOJIND_in_diagnostic_command12039 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * NOPRODJOIN uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_NOPRODJOIN_in_diagnostic_command12043 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * OLDREWRITES uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_OLDREWRITES_in_diagnostic_command12047 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * PSTEPS uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_PSTEPS_in_diagnostic_command12051 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * REQUEST uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_REQUEST_in_diagnostic_command12055 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * SPOIL uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_SPOIL_in_diagnostic_command12059 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * STEPS uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_STEPS_in_diagnostic_command12066 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * USESTATS uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_USESTATS_in_diagnostic_command12070 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * VALIDATEINDEX uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_VALIDATEINDEX_in_diagnostic_command12074 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * VERBOSEEXPLAIN uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_VERBOSEEXPLAIN_in_diagnostic_command12078 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * WHITE uses the common keyword contents.
	 */
	public static final BitSet FOLLOW_WHITE_in_diagnostic_command12082 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000400000000000L });

	/**
	 * Nine words with one bit in the ninth, the same bit the keyword sets hold there, so NOT leads
	 * only to that one element.
	 */
	public static final BitSet FOLLOW_NOT_in_diagnostic_command12086 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0002000000000000L });

	/**
	 * The two-letter ON token admits a single bit in the seventh word, which leads on to FOR.
	 */
	public static final BitSet FOLLOW_ON_in_diagnostic_command12089 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000200L });

	/**
	 * FOR admits a single bit in the third word, which leads on to SESSION.
	 */
	public static final BitSet FOLLOW_FOR_in_diagnostic_command12091 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000001000L });

	/**
	 * SESSION completes diagnostic_command.
	 */
	public static final BitSet FOLLOW_SESSION_in_diagnostic_command12093 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * Sets in synpred fragments serve speculative matching. While ANTLR3 is backtracking, match
	 * records failure in the recognizer state instead of recovering, so these sets affect push and
	 * pop bookkeeping more than error recovery.
	 */
	public static final BitSet FOLLOW_sign_in_synpred1_TDWalker11377 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * sign in the second predicate fragment, with the same contents as the first.
	 */
	public static final BitSet FOLLOW_sign_in_synpred2_TDWalker11390 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * sign in the third predicate fragment.
	 */
	public static final BitSet FOLLOW_sign_in_synpred3_TDWalker11405 = new BitSet(
			new long[] { 0x0000000000000002L });

	/**
	 * synpred4 begins with INSERT opening a node.
	 */
	public static final BitSet FOLLOW_INSERT_in_synpred4_TDWalker11931 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fourteen words with one bit in the last, so VALUES is the only node accepted after the table
	 * name in this fragment.
	 */
	public static final BitSet FOLLOW_table_or_view_name_in_synpred4_TDWalker11933 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000010000000L });

	/**
	 * VALUES opens its own node.
	 */
	public static final BitSet FOLLOW_VALUES_in_synpred4_TDWalker11936 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * expression_list closes the VALUES node.
	 */
	public static final BitSet FOLLOW_expression_list_in_synpred4_TDWalker11938 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * synpred5 also begins with INSERT, but continues with a column list.
	 */
	public static final BitSet FOLLOW_INSERT_in_synpred5_TDWalker11947 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Sixteen words with one bit in the last, so only COLUMN_LIST is accepted after the table name
	 * here. This single bit is what separates it from the synpred4 path at this position.
	 */
	public static final BitSet FOLLOW_table_or_view_name_in_synpred5_TDWalker11949 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000002000000L });

	/**
	 * COLUMN_LIST opens a node.
	 */
	public static final BitSet FOLLOW_COLUMN_LIST_in_synpred5_TDWalker11952 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * paren_column_list closes COLUMN_LIST.
	 */
	public static final BitSet FOLLOW_paren_column_list_in_synpred5_TDWalker11954 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * VALUES in synpred5.
	 */
	public static final BitSet FOLLOW_VALUES_in_synpred5_TDWalker11958 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * expression_list closes VALUES in synpred5.
	 */
	public static final BitSet FOLLOW_expression_list_in_synpred5_TDWalker11960 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * synpred6 has the same INSERT, table name and column list start as synpred5.
	 */
	public static final BitSet FOLLOW_INSERT_in_synpred6_TDWalker11969 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same sixteen words as the synpred5 table-name set.
	 */
	public static final BitSet FOLLOW_table_or_view_name_in_synpred6_TDWalker11971 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000002000000L });

	/**
	 * COLUMN_LIST in synpred6.
	 */
	public static final BitSet FOLLOW_COLUMN_LIST_in_synpred6_TDWalker11974 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * paren_column_list closes it.
	 */
	public static final BitSet FOLLOW_paren_column_list_in_synpred6_TDWalker11976 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Twelve words cover types 0 through 767. After with_stmt_clause the accepted types are a
	 * subset of the second, third and twelfth words of the eighteen-word operand pattern.
	 */
	public static final BitSet FOLLOW_with_stmt_clause_in_synpred6_TDWalker11980 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L });

	/**
	 * Eight words, the closing bit plus one bit in the eighth word, which allows logging_errors.
	 */
	public static final BitSet FOLLOW_query_term_in_synpred6_TDWalker11985 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000100000000000L });

	/**
	 * logging_errors closes the INSERT node in synpred6.
	 */
	public static final BitSet FOLLOW_logging_errors_in_synpred6_TDWalker11987 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * synpred8 through synpred10 each start with PERIOD opening a node.
	 */
	public static final BitSet FOLLOW_PERIOD_in_synpred8_TDWalker15605 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * The first PERIOD operand uses the eighteen-word operand pattern, so a second operand
	 * follows.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker15607 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * The second operand closes PERIOD in synpred8.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker15609 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * PERIOD in synpred9.
	 */
	public static final BitSet FOLLOW_PERIOD_in_synpred9_TDWalker15615 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Fourteen words with one bit in the last, so only UNTIL_CHANGED is accepted after the
	 * operand.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_synpred9_TDWalker15617 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0010000000000000L });

	/**
	 * UNTIL_CHANGED closes synpred9's node.
	 */
	public static final BitSet FOLLOW_UNTIL_CHANGED_in_synpred9_TDWalker15619 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * PERIOD in synpred10.
	 */
	public static final BitSet FOLLOW_PERIOD_in_synpred10_TDWalker15625 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same layout as in synpred9, but a different bit in the fourteenth word, so UNTIL_CLOSED is
	 * accepted instead.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_synpred10_TDWalker15627 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0020000000000000L });

	/**
	 * UNTIL_CLOSED closes synpred10's node.
	 */
	public static final BitSet FOLLOW_UNTIL_CLOSED_in_synpred10_TDWalker15629 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * synpred11 through synpred23 each open a ROWS node. The sets inside them differ only in which
	 * single bounds are allowed next.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred11_TDWalker16414 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Ten words with one bit in the tenth, so PRECEDING is the only node accepted after UNBOUNDED
	 * here.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker16416 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * Fourteen words with one bit in the last, the same contents as after CURRENT in synpred12,
	 * leading on to the second UNBOUNDED.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred11_TDWalker16418 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000040L });

	/**
	 * Seven words with one bit in the seventh, so only FOLLOWING is accepted.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker16420 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred11.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred11_TDWalker16422 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred12.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred12_TDWalker16429 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * After CURRENT only the next bound token, the single bit in the fourteenth word.
	 */
	public static final BitSet FOLLOW_CURRENT_in_synpred12_TDWalker16431 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000040L });

	/**
	 * Same seven-word FOLLOWING set as in synpred11.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred12_TDWalker16433 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred12.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred12_TDWalker16435 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred13.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred13_TDWalker16442 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Five words with one bit in the fifth, so the second CURRENT is the only node accepted after
	 * the first CURRENT.
	 */
	public static final BitSet FOLLOW_CURRENT_in_synpred13_TDWalker16444 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000020000000000L });

	/**
	 * The second CURRENT closes ROWS in synpred13.
	 */
	public static final BitSet FOLLOW_CURRENT_in_synpred13_TDWalker16446 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred14.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred14_TDWalker16453 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same ten-word PRECEDING set as in synpred11.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred14_TDWalker16455 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * Five words, the same CURRENT bit as in synpred13.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred14_TDWalker16457 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000020000000000L });

	/**
	 * CURRENT closes ROWS in synpred14.
	 */
	public static final BitSet FOLLOW_CURRENT_in_synpred14_TDWalker16459 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred15.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred15_TDWalker16466 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Ten-word set admitting only PRECEDING.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred15_TDWalker16468 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * The eighteen-word operand pattern minus the closing bit, plus one bit in the seventh word.
	 * Either an expression or FOLLOWING may come next.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred15_TDWalker16470 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Seven-word set admitting only FOLLOWING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred15_TDWalker16472 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred15.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred15_TDWalker16474 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred16.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred16_TDWalker16483 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same contents as FOLLOW_PRECEDING_in_synpred15_TDWalker16470: an expression or FOLLOWING may
	 * follow CURRENT.
	 */
	public static final BitSet FOLLOW_CURRENT_in_synpred16_TDWalker16485 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Seven-word FOLLOWING set.
	 */
	public static final BitSet FOLLOW_expression_in_synpred16_TDWalker16487 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred16.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred16_TDWalker16489 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred17.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred17_TDWalker16498 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Ten-word PRECEDING set.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred17_TDWalker16500 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * Like the synpred15 PRECEDING set, but the extra bit is in the tenth word, so an expression
	 * or PRECEDING comes next instead of FOLLOWING.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred17_TDWalker16502 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Ten words with one bit, admitting only PRECEDING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred17_TDWalker16504 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * PRECEDING closes ROWS in synpred17.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred17_TDWalker16506 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred18.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred18_TDWalker16513 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * After the leading expression only PRECEDING is accepted.
	 */
	public static final BitSet FOLLOW_expression_in_synpred18_TDWalker16515 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * After PRECEDING only the single bit in the fourteenth word, which leads to UNBOUNDED.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred18_TDWalker16517 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000040L });

	/**
	 * Seven-word FOLLOWING set.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred18_TDWalker16519 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred18.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred18_TDWalker16521 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred19.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred19_TDWalker16528 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Expression followed only by PRECEDING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred19_TDWalker16530 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * Same contents as FOLLOW_PRECEDING_in_synpred17_TDWalker16502: another expression or
	 * PRECEDING.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred19_TDWalker16532 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Expression followed only by PRECEDING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred19_TDWalker16534 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * PRECEDING closes ROWS in synpred19.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred19_TDWalker16536 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred20.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred20_TDWalker16543 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Expression followed only by PRECEDING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred20_TDWalker16545 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * Same five-word CURRENT set as in synpred13 and synpred14.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred20_TDWalker16547 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000020000000000L });

	/**
	 * CURRENT closes ROWS in synpred20.
	 */
	public static final BitSet FOLLOW_CURRENT_in_synpred20_TDWalker16549 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred21.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred21_TDWalker16556 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Expression followed only by PRECEDING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred21_TDWalker16558 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000080000000000L });

	/**
	 * Same contents as the synpred15 PRECEDING set: an expression or FOLLOWING.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred21_TDWalker16560 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Seven-word FOLLOWING set.
	 */
	public static final BitSet FOLLOW_expression_in_synpred21_TDWalker16562 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred21.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred21_TDWalker16564 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred22.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred22_TDWalker16571 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Here the leading expression is followed only by FOLLOWING, the seven-word set, rather than
	 * by PRECEDING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred22_TDWalker16573 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * After FOLLOWING only the single bit in the fourteenth word, leading to UNBOUNDED.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker16575 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000040L });

	/**
	 * Seven-word FOLLOWING set.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred22_TDWalker16577 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * The second FOLLOWING closes ROWS in synpred22.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker16579 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * ROWS in synpred23.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred23_TDWalker16586 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Expression followed only by FOLLOWING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred23_TDWalker16588 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * Same contents as the synpred15 PRECEDING set, here placed after FOLLOWING: an expression or
	 * FOLLOWING.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker16590 = new BitSet(
			new long[] { 0x0000000000030000L, 0x0000802002000000L,
					0x0000000100000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000010000L,
					0x0000000000780000L, 0x0000000000000000L,
					0x0008101C00000000L, 0x0000000000000000L,
					0x0000000000000320L, 0x0000000000000020L });

	/**
	 * Expression followed only by FOLLOWING.
	 */
	public static final BitSet FOLLOW_expression_in_synpred23_TDWalker16592 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000100L });

	/**
	 * FOLLOWING closes ROWS in synpred23.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker16594 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * synpred29 repeats the first CAST alternative of conversion_function element for element, and
	 * its sets equal those at the matching conversion_function positions. Changing one without the
	 * other lets the predicate and the real match disagree about which nodes may come next.
	 */
	public static final BitSet FOLLOW_CAST_in_synpred29_TDWalker17414 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same seventeen words as FOLLOW_expression_in_conversion_function7416.
	 */
	public static final BitSet FOLLOW_expression_in_synpred29_TDWalker17416 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * TYPE_NAME with the opener content, as in conversion_function.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_synpred29_TDWalker17419 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same contents as FOLLOW_TIMESTAMP_in_conversion_function7421.
	 */
	public static final BitSet FOLLOW_TIMESTAMP_in_synpred29_TDWalker17421 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Single-word set after the precision, as in conversion_function.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_synpred29_TDWalker17423 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Same attribute-pattern contents as after WITH_TIME_ZONE in conversion_function.
	 */
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_synpred29_TDWalker17427 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * data_attribute in synpred29, with the attribute pattern again.
	 */
	public static final BitSet FOLLOW_data_attribute_in_synpred29_TDWalker17431 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * synpred30 repeats the TIME alternative of conversion_function.
	 */
	public static final BitSet FOLLOW_CAST_in_synpred30_TDWalker17442 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same seventeen words as the TIME alternative's operand set.
	 */
	public static final BitSet FOLLOW_expression_in_synpred30_TDWalker17444 = new BitSet(
			new long[] { 0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * TYPE_NAME in synpred30.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_synpred30_TDWalker17447 = new BitSet(
			new long[] { 0x0000000000000004L });

	/**
	 * Same contents as FOLLOW_TIME_in_conversion_function7449.
	 */
	public static final BitSet FOLLOW_TIME_in_synpred30_TDWalker17449 = new BitSet(
			new long[] { 0x0000000000030008L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000008000000L, 0x0000000000000000L,
					0x00107FE000000000L });

	/**
	 * Single-word set after the precision in synpred30.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_synpred30_TDWalker17451 = new BitSet(
			new long[] { 0x0000000000000008L });

	/**
	 * Same attribute-pattern contents after the zone marker.
	 */
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_synpred30_TDWalker17455 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * data_attribute in synpred30.
	 */
	public static final BitSet FOLLOW_data_attribute_in_synpred30_TDWalker17459 = new BitSet(
			new long[] { 0x0000000000000008L, 0x0000000040000000L,
					0x0000000408000000L, 0x0000008000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000020000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000000L, 0x0000000000000000L,
					0x0000000000000800L });

	/**
	 * The sole set of synpred38. NUMERIC_LITERAL takes the one-word content of a complete
	 * alternative, so this predicate fragment is that single token.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_synpred38_TDWalker18034 = new BitSet(
			new long[] { 0x0000000000000002L });

}
