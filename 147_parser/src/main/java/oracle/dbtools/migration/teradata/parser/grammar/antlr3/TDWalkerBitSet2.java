/*
 * Holds the follow sets for an ANTLR 3 tree grammar that walks SQL syntax trees: window frames,
 * analytical and built-in functions, scalar and compound expressions, casts, literals, data types,
 * attributes and diagnostic commands. Each constant is a BitSet of the token types allowed at one
 * point of one rule. In ANTLR 3, sets like these are passed when a token is matched or a sub-rule
 * is entered, and the runtime uses them to judge what may come next and how to recover from a
 * mismatch. Bits 1, 2 and 3 of word 0 are the runtime's end-of-rule, DOWN and UP types. So a set
 * of 2L lets the rule end there, 4L says the matched node has children, and 8L says the enclosing
 * subtree closes. Constants for one rule sit together, and the synpred entries repeat the sets of
 * the rule fragments they mirror.
 */
package oracle.dbtools.migration.teradata.parser.grammar.antlr3;

import org.antlr.runtime.BitSet;

/**
 * A constants-only interface: its fields are implicitly public, static and final, so a class that
 * implements it can read them by their short names. Each field is one BitSet built once when the
 * interface is initialised and then shared by every reader. Callers must treat it as read-only,
 * because a change to one object would change the follow information at every place that uses that
 * name.
 */
public interface TDWalkerBitSet2
{
	/**
	 * Names follow the pattern FOLLOW_<element>_in_<rule><suffix>: the element just matched, the
	 * rule it sits in, and a numeric suffix. The suffix keeps names distinct when one element
	 * occurs several times in a rule, as FOLLOWING does here and again with suffix 15085. A set of
	 * 8L holds only UP, so this FOLLOWING is the last child of its rows_clause subtree and the
	 * walk must step back up right after it.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15058 = new BitSet(new long[] { 8L });
	/**
	 * 4L holds only DOWN: ROWS is matched as a subtree root whose children must come next, so a
	 * ROWS node with no children fails at this point. Each rows_clause branch in this file opens
	 * with this same one-member set under its own suffix.
	 */
	public static final BitSet FOLLOW_ROWS_in_rows_clause15079 = new BitSet(new long[] { 4L });
	/**
	 * A single member: the only bit is 64L in word 13, which is bit 6 of that word, so exactly one
	 * token type (13*64+6) may follow CURRENT in this branch. The thirteen leading zero words only
	 * pad the array out to reach word 13. The synpred19 entry with the same suffix holds the
	 * identical set.
	 */
	public static final BitSet FOLLOW_CURRENT_in_rows_clause15081 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 64L });
	public static final BitSet FOLLOW_UNBOUNDED_in_rows_clause15083 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	/**
	 * Same contents as FOLLOWING with suffix 15058, but a separate object. Equal sets are not
	 * shared between names, so code that compares follow sets must compare their bits, not their
	 * references.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15085 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_rows_clause15098 = new BitSet(new long[] { 4L });
	/**
	 * Only one type may follow this CURRENT: bit 41 of word 4. The next constant is a second
	 * CURRENT match, and its set is UP only. The synpred13 entry expects the same one-member
	 * word-4 set after PRECEDING, right before its own CURRENT.
	 */
	public static final BitSet FOLLOW_CURRENT_in_rows_clause15100 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 2199023255552L });
	public static final BitSet FOLLOW_CURRENT_in_rows_clause15102 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_rows_clause15115 = new BitSet(new long[] { 4L });
	/**
	 * Eighteen words, so the highest members lie in word 17, among types 1088 to 1151. Word 0 is
	 * 196608, which is bits 16 and 17 with no 8, so UP is excluded and the subtree may not close
	 * yet. In this file the same words recur before a required expression or sclarExpression
	 * operand, for example after the first operand of each binary operator in
	 * sclarCompoundExpression. A variant ending in 196616 adds 8 and so also permits UP.
	 */
	public static final BitSet FOLLOW_CURRENT_in_rows_clause15117 = new BitSet(new long[] { 196608L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	/**
	 * After the expression, only bit 8 of word 6 (256L) may follow, and the next constant matches
	 * FOLLOWING. A frame bound written as an expression therefore has to be followed by that
	 * single token before the subtree can close.
	 */
	public static final BitSet FOLLOW_expression_in_rows_clause15119 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15121 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_rows_clause15137 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_rows_clause15139 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	/**
	 * Unlike the FOLLOWING sets around it, this one has no UP: after the first bound the frame
	 * must go on with the one word-13 member, and then UNBOUNDED and a second FOLLOWING whose own
	 * set is UP only. In this branch the first bound is never the last child.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15141 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 64L });
	public static final BitSet FOLLOW_UNBOUNDED_in_rows_clause15143 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15145 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_rows_clause15161 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_rows_clause15165 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	/**
	 * Here FOLLOWING is followed by the full operand set without UP, so a second expression is
	 * required. After that expression only the word-6 member is allowed, and the second FOLLOWING
	 * closes the subtree. The synpred23 entries with the same suffixes carry these same sets in
	 * the same order.
	 */
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15167 = new BitSet(new long[] { 196608L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_rows_clause15171 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_rows_clause15173 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_rows_clause15231 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_PRECEDING_in_rows_clause15235 = new BitSet(new long[] { 4L });
	/**
	 * Worked difference: 196616 − 196608 = 8, so this set is the required-operand set plus UP,
	 * which makes the expression after UNBOUNDED optional. If the next node is UP, the PRECEDING
	 * subtree (opened by the DOWN in PRECEDING's set) closes right after UNBOUNDED. Otherwise one
	 * expression is walked, and its set, 8L, forces the close.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_rows_clause15237 = new BitSet(new long[] { 196616L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_rows_clause15240 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CURRENT_in_rows_clause15246 = new BitSet(new long[] { 8L });
	/**
	 * DOWN only: the token that analytical_func_names matches becomes the root of a subtree, and
	 * the function's arguments are walked as its children. The name rule itself ends after a
	 * single set match; its set_in entry holds just the end-of-rule bit.
	 */
	public static final BitSet FOLLOW_analytical_func_names_in_analytical_funcs15606 = new BitSet(new long[] { 4L });
	/**
	 * After the argument expression, the set holds UP (8L) and members in words 3, 5, 8 and 16.
	 * The set after order_by_list keeps only UP and the word-8 member. So the word-3, word-5 and
	 * word-16 members may appear only straight after the expression, while the word-8 member may
	 * follow either position. window_function's own set is UP only, which makes it the last child.
	 */
	public static final BitSet FOLLOW_expression_in_analytical_funcs15609 = new BitSet(new long[] { 8L, 0L, 0L, 2L, 0L, 2048L, 0L, 0L,
			-9223372036854775808L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 281474976710656L });
	/**
	 * The negative literal is Long.MIN_VALUE, the sign bit alone, so word 8 adds one member at bit
	 * 63 (8*64+63 = 575). Together with 8L in word 0, this leaves two choices after order_by_list:
	 * close the subtree, or take that one member.
	 */
	public static final BitSet FOLLOW_order_by_list_in_analytical_funcs15612 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			-9223372036854775808L });
	public static final BitSet FOLLOW_window_function_in_analytical_funcs15615 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_analytical_func_names2_in_analytical_funcs15634 = new BitSet(new long[] { 4L });
	/**
	 * The first of two arguments. Its set is the required-operand set without UP, so a second
	 * expression must follow before the analytical_func_names2 subtree can close. The set after
	 * the second expression equals the optional-tail set of the one-argument form, so
	 * order_by_list and window_function behave the same in both forms.
	 */
	public static final BitSet FOLLOW_expression_in_analytical_funcs15638 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_analytical_funcs15642 = new BitSet(new long[] { 8L, 0L, 0L, 2L, 0L, 2048L, 0L, 0L,
			-9223372036854775808L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 281474976710656L });
	public static final BitSet FOLLOW_order_by_list_in_analytical_funcs15644 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			-9223372036854775808L });
	public static final BitSet FOLLOW_window_function_in_analytical_funcs15647 = new BitSet(new long[] { 8L });
	/**
	 * RANK opens a subtree whose one listed child is order_by_list, and that child's set is UP
	 * only, so RANK here takes exactly one child. keywordasidentifier also accepts RANK as a plain
	 * identifier, through a separate constant.
	 */
	public static final BitSet FOLLOW_RANK_in_analytical_funcs15667 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_order_by_list_in_analytical_funcs15671 = new BitSet(new long[] { 8L });
	/**
	 * PERCENT_RANK and then PARTITION both carry DOWN, so the subtrees nest. column_list's UP
	 * closes PARTITION, and order_by_clause's UP closes PERCENT_RANK. The walk therefore meets
	 * DOWN, DOWN, the columns, UP, the ordering, UP, in that order. The percent_rank rule repeats
	 * the same four sets.
	 */
	public static final BitSet FOLLOW_PERCENT_RANK_in_analytical_funcs15689 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_PARTITION_in_analytical_funcs15693 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_column_list_in_analytical_funcs15695 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_order_by_clause_in_analytical_funcs15700 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_RANK_ANALYTICAL_in_analytical_funcs15776 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_window_function_in_analytical_funcs15778 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_MLINREG_in_analytical_funcs15795 = new BitSet(new long[] { 4L });
	/**
	 * The MLINREG subtree takes an expression, a numeric_literal and an order_by_list, in that
	 * order. The expression's set has word 0 = 196608 plus single bits in words 14 and 16, with no
	 * UP. The same three words appear before numeric_literal in constant_range and before
	 * fractional_precision in the cast rules, so the literal is required here.
	 */
	public static final BitSet FOLLOW_expression_in_analytical_funcs15797 = new BitSet(new long[] { 196608L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	/**
	 * After the literal, the set holds members in words 3, 5 and 16 with no UP and no end bit.
	 * These are the same three members allowed after an analytical function's argument, but here
	 * one of them must come next. order_by_list, whose set is UP only, then closes the subtree.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_analytical_funcs15799 = new BitSet(new long[] { 0L, 0L, 0L, 2L, 0L, 2048L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 281474976710656L });
	public static final BitSet FOLLOW_order_by_list_in_analytical_funcs15801 = new BitSet(new long[] { 8L });
	/**
	 * set_in_<rule>0 marks a point where the rule matches any one token from a token set. Its set
	 * is 2L, the end-of-rule bit alone, so the name rule returns after that single token. Both
	 * analytical name rules use this shape.
	 */
	public static final BitSet FOLLOW_set_in_analytical_func_names0 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_set_in_analytical_func_names20 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PERCENT_RANK_in_percent_rank15884 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_PARTITION_in_percent_rank15888 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_column_list_in_percent_rank15890 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_order_by_clause_in_percent_rank15895 = new BitSet(new long[] { 8L });
	/**
	 * Each expression branch is a single sub-rule call with the end-of-rule set 2L: subQuery,
	 * constant_range or sclarExpression consumes the whole node, and expression returns at once.
	 * These sets don't pick the branch. They only say that nothing more is matched after the
	 * chosen call.
	 */
	public static final BitSet FOLLOW_subQuery_in_expression15985 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_constant_range_in_expression16002 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_sclarExpression_in_expression16009 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MACRO_PARAM_in_macroParam16038 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_identifier_in_macroParam16040 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_macroParam_in_sclarExpression16077 = new BitSet(new long[] { 2L });
	/**
	 * 2L plus bit 56 of word 15 (72057594037927936): the rule may end after the compound
	 * expression or go on into interval_phrase. interval_phrase's own set is end-of-rule only, so
	 * at most one interval phrase trails a scalar expression in this branch.
	 */
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarExpression16095 = new BitSet(new long[] { 2L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 72057594037927936L });
	public static final BitSet FOLLOW_interval_phrase_in_sclarExpression16097 = new BitSet(new long[] { 2L });
	/**
	 * COMPOUND_EXPR carries DOWN. The nested sclarCompoundExpression is followed by UP or bit 7 of
	 * word 16 (128L), the one extra member, after which the conversion-clause constant comes; that
	 * clause's set is UP only. The same 8L-plus-128L pair follows the second operand of each
	 * binary operator below.
	 */
	public static final BitSet FOLLOW_COMPOUND_EXPR_in_sclarCompoundExpression16217 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16221 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16224 = new BitSet(new long[] { 8L });
	/**
	 * The binary operators share one shape. The operator is a root (DOWN). The left operand has
	 * the required-operand set with no UP, so a right operand must follow. The right operand
	 * allows UP or the conversion-clause member, and an optional conversion clause comes last.
	 * Both operands recurse into sclarCompoundExpression, so nested operators walk as nested
	 * subtrees: in PLUS(a, STAR(b, c)), STAR closes with its own UP before PLUS's UP.
	 */
	public static final BitSet FOLLOW_PLUS_in_sclarCompoundExpression16244 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16248 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16252 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16257 = new BitSet(new long[] { 8L });
	/**
	 * SUBTRACT is matched here as a binary root with DOWN. The sign rule matches the same token as
	 * a leaf ending the rule, and several rules use sign as a root. One token type thus plays
	 * three roles, each with its own constant.
	 */
	public static final BitSet FOLLOW_SUBTRACT_in_sclarCompoundExpression16287 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16291 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16295 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16300 = new BitSet(new long[] { 8L });
	/**
	 * CONCAT follows the binary-operator shape. Chained concatenations therefore nest as subtrees,
	 * and each level may carry its own conversion clause before its UP.
	 */
	public static final BitSet FOLLOW_CONCAT_in_sclarCompoundExpression16329 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16333 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16337 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16342 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_P_INTERSECT_in_sclarCompoundExpression16372 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16376 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16380 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16385 = new BitSet(new long[] { 8L });
	/**
	 * P_NORMALIZE takes exactly two operands, like P_INTERSECT, LDIFF and RDIFF. A third operand
	 * is not allowed, because the second operand's set offers only UP or the conversion-clause
	 * member.
	 */
	public static final BitSet FOLLOW_P_NORMALIZE_in_sclarCompoundExpression16395 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16399 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16403 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16408 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_LDIFF_in_sclarCompoundExpression16418 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16422 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16426 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16431 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_RDIFF_in_sclarCompoundExpression16441 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16445 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16449 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16454 = new BitSet(new long[] { 8L });
	/**
	 * STAR as a multiplication root is followed by DOWN. In func_param_list the same token stands
	 * alone with the end-of-rule set, so the token type alone doesn't decide its role; where it
	 * sits in the tree does.
	 */
	public static final BitSet FOLLOW_STAR_in_sclarCompoundExpression16467 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16471 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16475 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16480 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_FORWARDSLASH_in_sclarCompoundExpression16508 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16512 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16516 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16521 = new BitSet(new long[] { 8L });
	/**
	 * MOD here is an infix root. built_in_funcs_with_params also matches MOD as a root with two
	 * sclarExpression children. There the first child has the same required-operand set, but the
	 * second child's set is UP only, with no conversion-clause member.
	 */
	public static final BitSet FOLLOW_MOD_in_sclarCompoundExpression16550 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16554 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16558 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16563 = new BitSet(new long[] { 8L });
	/**
	 * EXPONENTIATE is the last of eleven operator groups. All eleven groups have identical
	 * contents in their four constants and differ only in the root token.
	 */
	public static final BitSet FOLLOW_EXPONENTIATE_in_sclarCompoundExpression16592 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16596 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarCompoundExpression_in_sclarCompoundExpression16600 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16605 = new BitSet(new long[] { 8L });
	/**
	 * DOWN follows sclarSubExpression, so the node it matches must have children. The one child
	 * listed is the conversion clause, whose set is UP only.
	 */
	public static final BitSet FOLLOW_sclarSubExpression_in_sclarCompoundExpression16634 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_teradata_explicit_conversion_clause_in_sclarCompoundExpression16637 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TD_CONVERSION_CLAUSE_in_teradata_explicit_conversion_clause16686 = new BitSet(new long[] { 4L });
	/**
	 * After each data_attribute, the set is UP, the attribute members in words 1, 2, 3 and 8, or
	 * the word-16 2048L member. Attributes may therefore repeat and interleave with
	 * data_type_name. data_type_name's set is that one plus 2^36 in word 16 (68719478784 − 2048 =
	 * 68719476736). That extra member is what lets precision_scale follow, and only after a type
	 * name.
	 */
	public static final BitSet FOLLOW_data_attribute_in_teradata_explicit_conversion_clause16691 = new BitSet(new long[] { 8L, 1073741824L,
			17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_type_name_in_teradata_explicit_conversion_clause16704 = new BitSet(new long[] { 8L,
			1073741824L, 17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 68719478784L });
	public static final BitSet FOLLOW_precision_scale_in_teradata_explicit_conversion_clause16708 = new BitSet(new long[] { 8L,
			1073741824L, 17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_attribute_in_teradata_explicit_conversion_clause16714 = new BitSet(new long[] { 8L,
			1073741824L, 17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_PRECISION_SCALE_in_precision_scale16753 = new BitSet(new long[] { 4L });
	/**
	 * PRECISION_SCALE carries DOWN. After its first NUMERIC_LITERAL the subtree may close or take
	 * one more member (bit 27 of word 14). The same two-choice set follows the first
	 * NUMERIC_LITERAL in intervalStartEndPhrase, where the second literal's set is UP only.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_precision_scale16755 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L });
	/**
	 * The data_attribute branches: FORMAT, TITLE and CHARACTER_SET each root one STRING_LITERAL
	 * child, NAMED roots an identifier, and UPPER is a leaf with the end-of-rule set.
	 * attribute_list repeats the FORMAT, TITLE, NAMED and CHARACTER_SET shapes under its own
	 * names, so the two rules accept those four forms alike.
	 */
	public static final BitSet FOLLOW_FORMAT_in_data_attribute16775 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_data_attribute16777 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TITLE_in_data_attribute16786 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_data_attribute16788 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_NAMED_in_data_attribute16796 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_identifier_in_data_attribute16798 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CHARACTER_SET_in_data_attribute16806 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_data_attribute16808 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_UPPER_in_data_attribute16815 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CAST_in_conversion_function16852 = new BitSet(new long[] { 4L });
	/**
	 * First CAST form: CAST roots an expression and a TYPE_NAME subtree. The expression's set has
	 * one member, the word-16 2048L bit, so nothing but the type may follow the operand. Inside
	 * TYPE_NAME, TIMESTAMP's set includes UP (196616), so the subtree may close at once or take a
	 * fractional precision, after which UP is forced.
	 */
	public static final BitSet FOLLOW_expression_in_conversion_function16854 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_TYPE_NAME_in_conversion_function16857 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_TIMESTAMP_in_conversion_function16859 = new BitSet(new long[] { 196616L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function16861 = new BitSet(new long[] { 8L });
	/**
	 * WITH_TIME_ZONE is matched after the UP that closes TYPE_NAME. It is followed by UP or
	 * data-attribute members, and each data_attribute has the same set, so zero or more attributes
	 * end the CAST. The TIME form below has identical sets, with TIME in place of TIMESTAMP.
	 */
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_conversion_function16865 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_attribute_in_conversion_function16871 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_CAST_in_conversion_function16908 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_conversion_function16910 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_TYPE_NAME_in_conversion_function16913 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_TIME_in_conversion_function16915 = new BitSet(new long[] { 196616L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function16917 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_conversion_function16921 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_attribute_in_conversion_function16927 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_CAST_in_conversion_function16964 = new BitSet(new long[] { 4L });
	/**
	 * Third CAST form, with any data_type_name. The set after the expression includes UP as well
	 * as the attribute and type members, so the operand may be followed directly by the close, by
	 * attributes, or by the type.
	 */
	public static final BitSet FOLLOW_expression_in_conversion_function16966 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_type_name_in_conversion_function16969 = new BitSet(new long[] { 196616L, 1073741824L,
			17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676774400L });
	/**
	 * Two fractional_precision slots. The first slot's set equals data_type_name's own set,
	 * including the numeric-pattern words, so a second precision may follow. The second slot's set
	 * drops those bits (word 0 back to 8), which leaves only UP or attributes.
	 */
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function16974 = new BitSet(new long[] { 196616L, 1073741824L,
			17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676774400L });
	public static final BitSet FOLLOW_fractional_precision_in_conversion_function16978 = new BitSet(new long[] { 8L, 1073741824L,
			17314086912L, 549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_attribute_in_conversion_function16988 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	/**
	 * SUB_EXPR roots each sclarSubExpression branch. In the sign branch, sign is itself a root
	 * (DOWN) whose one child is a nested sclarSubExpression. That child's set holds only UP, which
	 * closes sign. The UP for SUB_EXPR is not part of this set, because each set covers the next
	 * step at one nesting level only.
	 */
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17045 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sign_in_sclarSubExpression17048 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarSubExpression_in_sclarSubExpression17052 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17074 = new BitSet(new long[] { 4L });
	/**
	 * A parenthesised expression, function, object name, constant range, constant, coalesce,
	 * nullif or case expression each sits as the single child of SUB_EXPR. Each has a UP-only set,
	 * so SUB_EXPR has exactly one child in these eight branches.
	 */
	public static final BitSet FOLLOW_expressionWithParen_in_sclarSubExpression17076 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17095 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_function_in_sclarSubExpression17097 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17116 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_object_name_in_sclarSubExpression17118 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17135 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_constant_range_in_sclarSubExpression17137 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17151 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_constant_in_sclarSubExpression17153 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17172 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_coalesce_exp_in_sclarSubExpression17174 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17190 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_nullif_exp_in_sclarSubExpression17192 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUB_EXPR_in_sclarSubExpression17208 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_case_expression_in_sclarSubExpression17210 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_PAREN_SCLAR_EXPRESSION_in_expressionWithParen17239 = new BitSet(new long[] { 4L });
	/**
	 * Under PAREN_SCLAR_EXPRESSION, the set after sclarExpression is the required-operand set plus
	 * UP (word 0 = 196616). Further scalar expressions or the close may therefore follow each one.
	 * coalesce_exp and nullif_exp use the identical set after their operands, which gives them the
	 * same open-ended list.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_expressionWithParen17243 = new BitSet(new long[] { 196616L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_INTERVAL_PHRASE_in_interval_phrase17282 = new BitSet(new long[] { 4L });
	/**
	 * 8866461766385672 is 8 plus 8866461766385664. The latter is exactly the sum of 2^47 through
	 * 2^52, the six single bits that data_type_name expects after INTERVAL or TO. So after the
	 * first intervalStartEndPhrase the node may close or take one more phrase, and that second
	 * phrase's set is UP only.
	 */
	public static final BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase17286 = new BitSet(new long[] { 8866461766385672L });
	public static final BitSet FOLLOW_intervalStartEndPhrase_in_interval_phrase17291 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_COALESCE_in_coalesce_exp17328 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_coalesce_exp17332 = new BitSet(new long[] { 196616L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_NULLIF_in_nullif_exp17361 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_nullif_exp17365 = new BitSet(new long[] { 196616L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	/**
	 * built_in_funcs delegates to one of two sub-rules and then ends. Each no-parameter function
	 * below is one leaf token with the end-of-rule set, so it has no children in the tree. The
	 * with-parameter forms differ by having DOWN after the function token.
	 */
	public static final BitSet FOLLOW_built_in_funcs_no_params_in_built_in_funcs17392 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_built_in_funcs_with_params_in_built_in_funcs17406 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ACCOUNT_in_built_in_funcs_no_params17440 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CURRENT_DATE_in_built_in_funcs_no_params17453 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CURRENT_ROLE_in_built_in_funcs_no_params17466 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CURRENT_USER_in_built_in_funcs_no_params17479 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DATABASE_in_built_in_funcs_no_params17493 = new BitSet(new long[] { 2L });
	/**
	 * DATE here is a leaf with 2L. It is a root with 4L in date_literal, the last child with 8L in
	 * data_type_name, and a leaf again in period_names and attrib_default_names. Each role is a
	 * separate constant, even though the token is the same.
	 */
	public static final BitSet FOLLOW_DATE_in_built_in_funcs_no_params17506 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PROFILE_in_built_in_funcs_no_params17519 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ROLE_in_built_in_funcs_no_params17534 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SESSION_in_built_in_funcs_no_params17547 = new BitSet(new long[] { 2L });
	/**
	 * TIME is a leaf here. In built_in_funcs_with_params it is a root with DOWN, so a TIME node
	 * with children and one without are told apart by whether DOWN follows it.
	 */
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_no_params17560 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_USER_in_built_in_funcs_no_params17573 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TEMPORAL_DATE_in_built_in_funcs_no_params17586 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TEMPORAL_TIMESTAMP_in_built_in_funcs_no_params17601 = new BitSet(new long[] { 2L });
	/**
	 * CURRENT_TIMESTAMP roots one fractional_precision child with a UP-only set.
	 * time_timestampname and TIME give other shapes: a precision and then a required
	 * timezone_clause (one member, bit 7 of word 3), a precision alone, or a timezone_clause
	 * alone. time_timestampname can also appear as a bare leaf.
	 */
	public static final BitSet FOLLOW_CURRENT_TIMESTAMP_in_built_in_funcs_with_params17654 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params17658 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params17746 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params17748 = new BitSet(new long[] { 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params17750 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params17781 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params17783 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params17808 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params17810 = new BitSet(new long[] { 8L });
	/**
	 * time_timestampname is a subtree root (DOWN) in the three branches above and a plain leaf
	 * here. The end-of-rule set means this branch matches it with no children at all.
	 */
	public static final BitSet FOLLOW_time_timestampname_in_built_in_funcs_with_params17833 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_with_params17851 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params17853 = new BitSet(new long[] { 0L, 0L, 0L, 128L });
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params17855 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_with_params17887 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_fractional_precision_in_built_in_funcs_with_params17889 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TIME_in_built_in_funcs_with_params17916 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_timezone_clause_in_built_in_funcs_with_params17918 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_MOD_in_built_in_funcs_with_params17942 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_built_in_funcs_with_params17946 = new BitSet(new long[] { 196608L,
			140874960863232L, 4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_built_in_funcs_with_params17950 = new BitSet(new long[] { 8L });
	/**
	 * timezone_clause has two shapes under AT: LOCAL alone, or one sclarExpression. Both children
	 * have UP-only sets, so AT takes exactly one child.
	 */
	public static final BitSet FOLLOW_AT_in_timezone_clause17982 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_LOCAL_in_timezone_clause17984 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_AT_in_timezone_clause18000 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_timezone_clause18002 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CURRENT_TIME_in_time_timestampname18031 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_interval_literal_names_in_intervalStartEndPhrase18060 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase18070 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 134217728L });
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_intervalStartEndPhrase18077 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_OVERLAPS_in_overlaps18214 = new BitSet(new long[] { 4L });
	/**
	 * OVERLAPS takes exactly two expressions: the first one's set lacks UP, so a second is
	 * required, and the second one's set allows only UP.
	 */
	public static final BitSet FOLLOW_expression_in_overlaps18216 = new BitSet(new long[] { 196608L, 140874960863232L, 4294967296L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_overlaps18218 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_string_func_name_in_string_func18236 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18238 = new BitSet(new long[] { 8L });
	/**
	 * SUBSTR and SUBSTRING share a shape. The first operand's set lacks UP, the second adds UP
	 * (196616), and the third is UP only, so both take two or three operands. A two-argument call
	 * closes after the second operand, and a three-argument call after the third.
	 */
	public static final BitSet FOLLOW_SUBSTR_in_string_func18261 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18265 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18269 = new BitSet(new long[] { 196616L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18273 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_POSITION_in_string_func18302 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18306 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18310 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_SUBSTRING_in_string_func18333 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18337 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18341 = new BitSet(new long[] { 196616L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18345 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_translate_name_in_string_func18374 = new BitSet(new long[] { 4L });
	/**
	 * translate_name roots the operand. The operand's set holds one word-15 member (2^43), the one
	 * before TARGET_CHAR_SET, so a target character set is required. TARGET_CHAR_SET nests its own
	 * subtree around character_set. suffix's set is UP or one word-5 member (2^47), so the ERROR
	 * child is optional and comes last.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_string_func18378 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 8796093022208L });
	public static final BitSet FOLLOW_TARGET_CHAR_SET_in_string_func18381 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_character_set_in_string_func18383 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_suffix_in_string_func18386 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 140737488355328L });
	public static final BitSet FOLLOW_ERROR_in_string_func18389 = new BitSet(new long[] { 8L });
	/**
	 * TRIM's first branch roots trim_parens under TRIM, and trim_parens itself carries DOWN. The
	 * walk is therefore TRIM, DOWN, the trim keyword, DOWN, operand, UP, UP. In the second branch
	 * the operand sits directly under TRIM. trim_parens matches one of BOTH, TRAILING or LEADING
	 * and ends.
	 */
	public static final BitSet FOLLOW_TRIM_in_string_func18431 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_trim_parens_in_string_func18435 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18439 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18447 = new BitSet(new long[] { 8L });
	/**
	 * INDEX, like POSITION, takes exactly two operands: the first one's set has no UP, and the
	 * second one's set is UP only.
	 */
	public static final BitSet FOLLOW_INDEX_in_string_func18476 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18480 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_string_func18484 = new BitSet(new long[] { 8L });
	/**
	 * The string_func_name branches are leaves that end the rule. string_func uses the rule as a
	 * root with a single sclarExpression child whose set is UP only, so these functions take one
	 * operand.
	 */
	public static final BitSet FOLLOW_CHAR2HEXINT_in_string_func_name18510 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LOWER_in_string_func_name18524 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SOUNDEX_in_string_func_name18537 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_STRING_CS_in_string_func_name18550 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UPPER_in_string_func_name18565 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_VARGRAPHIC_in_string_func_name18578 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_BOTH_in_trim_parens18602 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TRAILING_in_trim_parens18615 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LEADING_in_trim_parens18628 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TRANSLATE_in_translate_name18648 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TRANSLATE_CHK_in_translate_name18661 = new BitSet(new long[] { 2L });
	/**
	 * distinct_all's set is the required-operand set without the end bit, so DISTINCT, UNIQUE or
	 * ALL must be followed by at least one expression. Each expression's set is that operand set
	 * plus 2 (196608 + 2 = 196610), so another argument may follow or the rule may end; a
	 * qualifier with two arguments walks both through the same constant. STAR is a separate branch
	 * that ends the rule on its own.
	 */
	public static final BitSet FOLLOW_distinct_all_in_func_param_list18686 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_func_param_list18695 = new BitSet(new long[] { 196610L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_STAR_in_func_param_list18720 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DISTINCT_in_distinct_all18741 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UNIQUE_in_distinct_all18755 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ALL_in_distinct_all18768 = new BitSet(new long[] { 2L });
	/**
	 * One-argument arithmetic functions: the token from arithmetric_func_names becomes the root,
	 * and its single sclarExpression child, with a UP-only set, closes it. The nine names below
	 * are plain leaf branches that differ only in the token matched.
	 */
	public static final BitSet FOLLOW_arithmetric_func_names_in_arithmetic_funcs18796 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_arithmetic_funcs18798 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ABS_in_arithmetric_func_names18838 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DEGREES_in_arithmetric_func_names18851 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_RADIANS_in_arithmetric_func_names18864 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_EXP_in_arithmetric_func_names18877 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LN_in_arithmetric_func_names18890 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LOG_in_arithmetric_func_names18903 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NULLIFZERO_in_arithmetric_func_names18918 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SQRT_in_arithmetric_func_names18932 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ZEROIFNULL_in_arithmetric_func_names18944 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_RANDOM_in_random18966 = new BitSet(new long[] { 4L });
	/**
	 * RANDOM requires two scalar operands: the first one's set has no UP, and the second one's set
	 * is UP only.
	 */
	public static final BitSet FOLLOW_sclarExpression_in_random18970 = new BitSet(new long[] { 196608L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_random18974 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_WIDTH_BUCKET_in_width_bucket19001 = new BitSet(new long[] { 4L });
	/**
	 * width_bucket requires all four expressions. The first three sets are the operand set without
	 * UP, and only the fourth allows UP, so a call with three arguments fails when UP arrives in
	 * place of the fourth.
	 */
	public static final BitSet FOLLOW_expression_in_width_bucket19005 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_width_bucket19009 = new BitSet(new long[] { 196608L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_width_bucket19013 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_width_bucket19017 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_trig_func_names_in_trigonometric_funcs19055 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_trigonometric_funcs19057 = new BitSet(new long[] { 8L });
	/**
	 * ATAN2 takes an expression first and a sclarExpression second. The first one's set has no UP,
	 * so both arguments are required. The other trig names take a single sclarExpression.
	 */
	public static final BitSet FOLLOW_ATAN2_in_trigonometric_funcs19085 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_trigonometric_funcs19087 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_trigonometric_funcs19089 = new BitSet(new long[] { 8L });
	/**
	 * The six trig names and the six hyperbolic names are leaf branches that end their rules. Each
	 * calling rule uses the name as a root over one sclarExpression.
	 */
	public static final BitSet FOLLOW_COS_in_trig_func_names19120 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SIN_in_trig_func_names19134 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TAN_in_trig_func_names19148 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ACOS_in_trig_func_names19162 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ASIN_in_trig_func_names19176 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ATAN_in_trig_func_names19190 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_hyper_func_names_in_hyperbolic_funcs19212 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_hyperbolic_funcs19214 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_COSH_in_hyper_func_names19239 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SINH_in_hyper_func_names19253 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TANH_in_hyper_func_names19267 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ACOSH_in_hyper_func_names19281 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ASINH_in_hyper_func_names19295 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ATANH_in_hyper_func_names19309 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_atrrib_func_names_in_attribute_funcs19340 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_attribute_funcs19342 = new BitSet(new long[] { 8L });
	/**
	 * attrib_func2_names appears twice: as a root with one column_name child, and below as a leaf
	 * with the end-of-rule set, so these functions may appear with or without a column argument.
	 * OCTET_LENGTH's operand may be followed by UP or by character_set_phrase. Its member, 2^42 in
	 * word 15, is the same bit that sits before ENCODING in character_type.
	 */
	public static final BitSet FOLLOW_attrib_func2_names_in_attribute_funcs19364 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_column_name_in_attribute_funcs19366 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_OCTET_LENGTH_in_attribute_funcs19396 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_attribute_funcs19398 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 4398046511104L });
	public static final BitSet FOLLOW_character_set_phrase_in_attribute_funcs19400 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_attrib_func2_names_in_attribute_funcs19421 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_BYTE_in_atrrib_func_names19480 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHARACTERS_in_atrrib_func_names19494 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHARS_in_atrrib_func_names19508 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHAR_in_atrrib_func_names19522 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHARACTER_LENGTH_in_atrrib_func_names19536 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHAR_LENGTH_in_atrrib_func_names19550 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TITLE_FUNCTION_in_atrrib_func_names19564 = new BitSet(new long[] { 2L });
	/**
	 * TYPE is also listed in keywordasidentifier, so the same token is a function name here and an
	 * identifier there, with one constant for each use.
	 */
	public static final BitSet FOLLOW_TYPE_in_atrrib_func_names19580 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DEFAULT_in_attrib_func2_names19609 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_FORMAT_FUNCTION_in_attrib_func2_names19622 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_identifier_in_alias_name19651 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_identifier_in_local_name19680 = new BitSet(new long[] { 2L });
	/**
	 * object_name_helper is recursive. It is either an identifier leaf, or an OBJECT_NAME root
	 * holding a nested object_name_helper followed by an identifier. Nested OBJECT_NAME nodes are
	 * therefore walked inner-first, with the identifier last in each.
	 */
	public static final BitSet FOLLOW_object_name_helper_in_object_name19706 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_identifier_in_object_name_helper19779 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_OBJECT_NAME_in_object_name_helper19787 = new BitSet(new long[] { 4L });
	/**
	 * Seventeen words with no UP and no end bit: after the nested helper, the identifier must
	 * follow, and this set spans all of its possible starts, including the keywordasidentifier
	 * tokens. udt_type uses nearly the same words after SYSUDTLIB.
	 */
	public static final BitSet FOLLOW_object_name_helper_in_object_name_helper19791 = new BitSet(new long[] { 18999560927969280L,
			72057594037927936L, 580544286949377L, -9220557012209761280L, 75435293758464064L, 1125968726986776L, 70867492864L,
			146648488641332224L, 1649267900544L, 4611692624087089296L, 576460786663424000L, 6772998072246346L, 137438962752L, 135397376L,
			269483968L, 132L, 2251799813685248L });
	public static final BitSet FOLLOW_identifier_in_object_name_helper19794 = new BitSet(new long[] { 8L });
	/**
	 * identifier accepts three forms, each of which ends the rule at once: an IDENTIFIER token, a
	 * PERL_VAR_DEF subtree, or any keyword listed in keywordasidentifier.
	 */
	public static final BitSet FOLLOW_IDENTIFIER_in_identifier19821 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_perl_var_def_in_identifier19837 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_keywordasidentifier_in_identifier19853 = new BitSet(new long[] { 2L });
	/**
	 * perl_var_def wraps exactly one IDENTIFIER under PERL_VAR_DEF, and the IDENTIFIER's UP closes
	 * it. identifier then accepts the whole subtree as one identifier.
	 */
	public static final BitSet FOLLOW_PERL_VAR_DEF_in_perl_var_def19878 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_IDENTIFIER_in_perl_var_def19880 = new BitSet(new long[] { 8L });
	/**
	 * Each keywordasidentifier entry is one leaf token with the end-of-rule set. Adding or
	 * removing a token here widens or narrows what identifier accepts everywhere identifier is
	 * used, such as object names, aliases and NAMED attributes.
	 */
	public static final BitSet FOLLOW_TABLE_NAME_in_keywordasidentifier19903 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_COLUMN_NAME_in_keywordasidentifier19917 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_G_in_keywordasidentifier19931 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_K_in_keywordasidentifier19947 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_M_in_keywordasidentifier19963 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CLIENT_in_keywordasidentifier19977 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DUAL_in_keywordasidentifier19991 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NAME_in_keywordasidentifier20005 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NAMES_in_keywordasidentifier20019 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NAMED_in_keywordasidentifier20033 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NUMBER_in_keywordasidentifier20047 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LEVEL_in_keywordasidentifier20062 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CYCLE_in_keywordasidentifier20077 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_STRING_HEX_LITERAL_in_keywordasidentifier20092 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DROP_in_keywordasidentifier20106 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SELECT_in_keywordasidentifier20120 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UPDATE_in_keywordasidentifier20134 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DELETE_in_keywordasidentifier20148 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TEXT_in_keywordasidentifier20162 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SEQUENCE_in_keywordasidentifier20176 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SAMPLES_in_keywordasidentifier20190 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_STATE_in_keywordasidentifier20204 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ET_in_keywordasidentifier20218 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAYOFWEEK_in_keywordasidentifier20233 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAYOFMONTH_in_keywordasidentifier20247 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAYOFYEAR_in_keywordasidentifier20261 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAYOFCALENDAR_in_keywordasidentifier20275 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_WEEKDAYOFMONTH_in_keywordasidentifier20289 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_WEEKOFMONTH_in_keywordasidentifier20303 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_WEEKOFYEAR_in_keywordasidentifier20317 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_WEEKOFCALENDAR_in_keywordasidentifier20331 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MONTHOFQUARTER_in_keywordasidentifier20345 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MONTHOFYEAR_in_keywordasidentifier20359 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MONTHOFCALENDAR_in_keywordasidentifier20373 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_QUARTEROFYEAR_in_keywordasidentifier20387 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_QUARTEROFCALENDAR_in_keywordasidentifier20401 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_YEAROFCALENDAR_in_keywordasidentifier20415 = new BitSet(new long[] { 2L });
	/**
	 * RANK, ACCOUNT, POSITION, SAMPLES, NAMED and others in this list are also matched as keywords
	 * in other rules of this file. Each role has its own constant, so one token change touches
	 * several entries.
	 */
	public static final BitSet FOLLOW_RANK_in_keywordasidentifier20429 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ACTION_in_keywordasidentifier20444 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SOURCE_in_keywordasidentifier20460 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_RESULT_in_keywordasidentifier20476 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_STAT_in_keywordasidentifier20491 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_JAVA_in_keywordasidentifier20506 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CONDITION_in_keywordasidentifier20521 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_USE_in_keywordasidentifier20536 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ATTRIBUTE_in_keywordasidentifier20551 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LENGTH_in_keywordasidentifier20566 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_KEY_TYPE_in_keywordasidentifier20581 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CLASS_in_keywordasidentifier20596 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TYPE_in_keywordasidentifier20611 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PASSWORD_in_keywordasidentifier20626 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SCALE_in_keywordasidentifier20641 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_KEY_in_keywordasidentifier20656 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_VALUE_in_keywordasidentifier20671 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DESCRIBE_in_keywordasidentifier20686 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SERVER_NAME_in_keywordasidentifier20701 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DEGREE_in_keywordasidentifier20716 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_POWER_in_keywordasidentifier20731 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SCOPE_in_keywordasidentifier20746 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_HANDLER_in_keywordasidentifier20761 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ACCOUNT_in_keywordasidentifier20776 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_POSITION_in_keywordasidentifier20791 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAY_in_keywordasidentifier20806 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MONTH_in_keywordasidentifier20821 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_YEAR_in_keywordasidentifier20836 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHARACTER_in_keywordasidentifier20851 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_OA_in_keywordasidentifier20867 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DBC_in_keywordasidentifier20881 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TARGET_in_keywordasidentifier20895 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MEMBER_in_keywordasidentifier20909 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SECTION_in_keywordasidentifier20923 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_COMMENT_in_keywordasidentifier20937 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SYSTEM_in_keywordasidentifier20951 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PERIOD_in_keywordasidentifier20965 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MODULE_in_keywordasidentifier20979 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MATCH_in_keywordasidentifier20993 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_AG_in_keywordasidentifier21007 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ROW_COUNT_in_keywordasidentifier21021 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PARAMETER_NAME_in_keywordasidentifier21035 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_FREE_in_keywordasidentifier21052 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_RANGE_in_keywordasidentifier21066 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SIZE_in_keywordasidentifier21080 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PLI_in_keywordasidentifier21094 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_PAD_in_keywordasidentifier21108 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_HIERARCHY_in_keywordasidentifier21122 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DATA_in_keywordasidentifier21136 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_REF_in_keywordasidentifier21150 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SQLSTATE_in_keywordasidentifier21164 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ELAPSEDTIME_in_keywordasidentifier21178 = new BitSet(new long[] { 2L });
	/**
	 * Wrapper rules that each call one sub-rule and end: table_or_view_name, column_name,
	 * function_name and database_name all reduce to object_name, and correlation_name reduces to
	 * alias_name. The walker treats them alike apart from which rule method runs.
	 */
	public static final BitSet FOLLOW_object_name_in_table_or_view_name21201 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_object_name_in_column_name21224 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_alias_name_in_correlation_name21246 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_object_name_in_function_name21266 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_object_name_in_database_name21288 = new BitSet(new long[] { 2L });
	/**
	 * column_position is a bare NUMERIC_LITERAL leaf and date_time_primary a bare string_literal;
	 * neither takes children.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_column_position21310 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_string_literal_in_date_time_primary21340 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_identifier_in_suffix21361 = new BitSet(new long[] { 2L });
	/**
	 * literal_value branches: a marker token such as NUMBER_CONSTANT, TEXT_LITERAL or
	 * DATE_CONSTANT is the root, and exactly one literal sub-rule is its child, closed by UP.
	 * NAMED_PARAMETER uses string_literal as its child, as TEXT_LITERAL does.
	 */
	public static final BitSet FOLLOW_NUMBER_CONSTANT_in_literal_value21383 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_numeric_literal_in_literal_value21385 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_COMPOSED_TEXT_LITERAL_in_literal_value21400 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_composed_in_literal_value21402 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TEXT_LITERAL_in_literal_value21417 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_literal_value21419 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_UNICODE_CONSTANT_in_literal_value21434 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_unicode_string_literal_in_literal_value21436 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_GRAPHIC_CONSTANT_in_literal_value21451 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_graphic_literal_in_literal_value21453 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_HEX_CONSTANT_in_literal_value21468 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_hexadecimal_literal_in_literal_value21470 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_INTERVAL_CONSTANT_in_literal_value21486 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_interval_literal_in_literal_value21488 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TIME_CONSTANT_in_literal_value21503 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_time_literal_in_literal_value21505 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TIMESTAMP_CONSTANT_in_literal_value21520 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_timestamp_literal_in_literal_value21522 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_DATE_CONSTANT_in_literal_value21538 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_date_literal_in_literal_value21540 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_NAMED_PARAMETER_in_literal_value21555 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_literal_value21557 = new BitSet(new long[] { 8L });
	/**
	 * numeric_literal is either a sign root over one NUMERIC_LITERAL (DOWN, then UP) or a bare
	 * NUMERIC_LITERAL that ends the rule. A signed and an unsigned number therefore arrive in
	 * different tree shapes.
	 */
	public static final BitSet FOLLOW_sign_in_numeric_literal21579 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal21581 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_numeric_literal21601 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_COMPOSED_STRING_in_string_literal_composed21623 = new BitSet(new long[] { 4L });
	/**
	 * After the first string_literal under COMPOSED_STRING, the subtree may close or go on with
	 * one of two members: 2^29 in word 14 or 2^42 in word 15. In this file those are the members
	 * before STRING_LITERAL and before ENCODING, the two ways a string_literal begins, so more
	 * strings may follow.
	 */
	public static final BitSet FOLLOW_string_literal_in_string_literal_composed21627 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 536870912L, 4398046511104L });
	public static final BitSet FOLLOW_ENCODING_in_string_literal21659 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_character_set_in_string_literal21661 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 536870912L });
	/**
	 * In the ENCODING branch, character_set's set is the single member before STRING_LITERAL, so
	 * the literal is required. After it, UP ends ENCODING, or one of three members (word 3 bit 30,
	 * word 4 bit 37, word 14 bit 46) starts casespecific_phrase, whose set is UP only. The bare
	 * STRING_LITERAL branch has the same three members plus the end bit instead of UP.
	 */
	public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal21663 = new BitSet(new long[] { 8L, 0L, 0L, 1073741824L,
			137438953472L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_casespecific_phrase_in_string_literal21665 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_string_literal21685 = new BitSet(new long[] { 2L, 0L, 0L, 1073741824L,
			137438953472L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_casespecific_phrase_in_string_literal21687 = new BitSet(new long[] { 2L });
	/**
	 * UAMP roots both unicode forms, and the first form nests ENCODING with character_set as its
	 * only child. string_literal's set adds 64 to the word-15 value (4398046511168 − 4398046511104
	 * = 64). That extra member, bit 6 of word 15, sits where the UESCAPE subtree around
	 * escape_character may follow.
	 */
	public static final BitSet FOLLOW_UAMP_in_unicode_string_literal21723 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ENCODING_in_unicode_string_literal21726 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_character_set_in_unicode_string_literal21728 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_string_literal_in_unicode_string_literal21732 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 536870912L, 4398046511168L });
	public static final BitSet FOLLOW_UESCAPE_in_unicode_string_literal21739 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_escape_character_in_unicode_string_literal21741 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_UAMP_in_unicode_string_literal21760 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_unicode_string_literal21763 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 536870912L, 4398046511168L });
	public static final BitSet FOLLOW_UESCAPE_in_unicode_string_literal21770 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_escape_character_in_unicode_string_literal21772 = new BitSet(new long[] { 8L });
	/**
	 * escape_character is a plain string_literal, so a UESCAPE clause walks the full
	 * string_literal rule, including its optional encoding and casespecific parts.
	 */
	public static final BitSet FOLLOW_string_literal_in_escape_character21797 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DATE_in_date_literal21820 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_date_literal21822 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_GRAPHIC_LITERAL_in_graphic_literal21849 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_graphic_literal21851 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_character_set_in_hexadecimal_literal21898 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 536870912L, 4398046511104L });
	/**
	 * After the string_literal in hexadecimal_literal, only bit 28 of word 14 may follow, and
	 * STRING_HEX_LITERAL then ends the rule, so the hex marker is required after the string.
	 */
	public static final BitSet FOLLOW_string_literal_in_hexadecimal_literal21901 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 268435456L });
	public static final BitSet FOLLOW_STRING_HEX_LITERAL_in_hexadecimal_literal21903 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_INTERVAL_in_interval_literal21951 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sign_in_interval_literal21953 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 536870912L, 4398046511104L });
	/**
	 * No UP here: after the string, one of the six interval-name bits (8866461766385664) must
	 * follow. The first name allows UP or a second name, and the second name's set is UP only, so
	 * an interval literal ends with one or two names.
	 */
	public static final BitSet FOLLOW_string_literal_in_interval_literal21956 = new BitSet(new long[] { 8866461766385664L });
	public static final BitSet FOLLOW_interval_literal_names_in_interval_literal21960 = new BitSet(new long[] { 8866461766385672L });
	public static final BitSet FOLLOW_interval_literal_names_in_interval_literal21964 = new BitSet(new long[] { 8L });
	/**
	 * interval_literal_names picks one of six leaves, each ending the rule. These match the six
	 * single-bit sets that precede YEAR, MONTH, DAY, HOUR, MINUTE and SECOND in data_type_name,
	 * and their sum is the 8866461766385664 used in the interval sets.
	 */
	public static final BitSet FOLLOW_YEAR_in_interval_literal_names22006 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MONTH_in_interval_literal_names22020 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAY_in_interval_literal_names22034 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_HOUR_in_interval_literal_names22048 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MINUTE_in_interval_literal_names22062 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SECOND_in_interval_literal_names22076 = new BitSet(new long[] { 2L });
	/**
	 * time_literal shares one shape with timestamp_literal, date_literal and graphic_literal: a
	 * keyword root over one string_literal, closed by UP.
	 */
	public static final BitSet FOLLOW_TIME_in_time_literal22097 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_time_literal22099 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TIMESTAMP_in_timestamp_literal22130 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_timestamp_literal22132 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_identifier_in_encoding22157 = new BitSet(new long[] { 2L });
	/**
	 * data_type dispatches to one type rule and ends. The rules below define each type's children,
	 * and many of them end with an optional ATTRIBUTES subtree.
	 */
	public static final BitSet FOLLOW_blob_in_data_type22176 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_byte_type_in_data_type22189 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_varbyte_in_data_type22203 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_character_type_in_data_type22217 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_clob_type_in_data_type22231 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_long_varchar_in_data_type22245 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_long_vargraphic_in_data_type22258 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_varchar_type_in_data_type22271 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_vargraphic_type_in_data_type22285 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_date_type_in_data_type22299 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_interval_type_in_data_type22313 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_float_type_in_data_type22327 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_integer_type_in_data_type22341 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_numeric_type_in_data_type22355 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_bigint_type_in_data_type22369 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_byteint_type_in_data_type22383 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_time_datatype_in_data_type22397 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_timestamp_type_in_data_type22411 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_period_type_in_data_type22426 = new BitSet(new long[] { 2L });
	/**
	 * data_type_name matches TYPE_NAME as a root, with the type's keywords as its children.
	 * Multi-word names are chains of single-member sets: BINARY leads to one word-7 member, LARGE
	 * to one word-8 member, and OBJECT to UP. CHARACTER LARGE OBJECT reuses the same two values,
	 * so the LARGE OBJECT tail is shared.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22451 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_PERIOD_in_data_type_name22453 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22470 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_BINARY_in_data_type_name22472 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 16777216L });
	public static final BitSet FOLLOW_LARGE_in_data_type_name22474 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2199023255552L });
	public static final BitSet FOLLOW_OBJECT_in_data_type_name22476 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22493 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_BLOB_in_data_type_name22495 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22511 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_BYTE_in_data_type_name22513 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22529 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_VARBYTE_in_data_type_name22531 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22547 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CHARACTER_in_data_type_name22549 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22566 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CHAR_in_data_type_name22568 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22585 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_GRAPHIC_in_data_type_name22587 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22603 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CHARACTER_in_data_type_name22605 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 16777216L });
	public static final BitSet FOLLOW_LARGE_in_data_type_name22607 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2199023255552L });
	public static final BitSet FOLLOW_OBJECT_in_data_type_name22609 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22626 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CLOB_in_data_type_name22628 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22645 = new BitSet(new long[] { 4L });
	/**
	 * LONG is followed by a single member: bit 34 of word 0 before VARCHAR, or, in the next
	 * branch, bit 31 of word 13 before VARGRAPHIC. Both branches start with TYPE_NAME and LONG, so
	 * the token after LONG decides between them.
	 */
	public static final BitSet FOLLOW_LONG_in_data_type_name22647 = new BitSet(new long[] { 17179869184L });
	public static final BitSet FOLLOW_VARCHAR_in_data_type_name22649 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22666 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_LONG_in_data_type_name22668 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 2147483648L });
	public static final BitSet FOLLOW_VARGRAPHIC_in_data_type_name22670 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22687 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_VARCHAR_in_data_type_name22689 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22706 = new BitSet(new long[] { 4L });
	/**
	 * CHARACTER VARYING and CHAR VARYING both require the single word-13 member (bit 32) after the
	 * first word. The same value follows CHARACTER and CHAR in varchar_name.
	 */
	public static final BitSet FOLLOW_CHARACTER_in_data_type_name22708 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 4294967296L });
	public static final BitSet FOLLOW_VARYING_in_data_type_name22710 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22726 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CHAR_in_data_type_name22728 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 4294967296L });
	public static final BitSet FOLLOW_VARYING_in_data_type_name22730 = new BitSet(new long[] { 8L });
	/**
	 * INTERVAL range types. INTERVAL's set names the one leading field. The field's set is bit 46
	 * plus the numeric-pattern words (70368744374272 = 2^46 + 196608), so an optional
	 * fractional_precision may come first. After that precision only 2^46 is allowed, and TO is
	 * what comes next. TO's set names the one trailing field, which closes the subtree. DAY TO
	 * SECOND runs INTERVAL {2^49}, DAY, TO {2^52}, SECOND {UP}.
	 */
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22747 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22749 = new BitSet(new long[] { 140737488355328L });
	public static final BitSet FOLLOW_YEAR_in_data_type_name22751 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22753 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22756 = new BitSet(new long[] { 281474976710656L });
	public static final BitSet FOLLOW_MONTH_in_data_type_name22758 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22775 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22777 = new BitSet(new long[] { 562949953421312L });
	public static final BitSet FOLLOW_DAY_in_data_type_name22779 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22781 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22784 = new BitSet(new long[] { 1125899906842624L });
	public static final BitSet FOLLOW_HOUR_in_data_type_name22786 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22803 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22805 = new BitSet(new long[] { 562949953421312L });
	public static final BitSet FOLLOW_DAY_in_data_type_name22807 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22809 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22812 = new BitSet(new long[] { 2251799813685248L });
	public static final BitSet FOLLOW_MINUTE_in_data_type_name22814 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22831 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22833 = new BitSet(new long[] { 562949953421312L });
	public static final BitSet FOLLOW_DAY_in_data_type_name22835 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22837 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22840 = new BitSet(new long[] { 4503599627370496L });
	public static final BitSet FOLLOW_SECOND_in_data_type_name22842 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22859 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22861 = new BitSet(new long[] { 1125899906842624L });
	public static final BitSet FOLLOW_HOUR_in_data_type_name22863 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22865 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22868 = new BitSet(new long[] { 2251799813685248L });
	public static final BitSet FOLLOW_MINUTE_in_data_type_name22870 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22887 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22889 = new BitSet(new long[] { 1125899906842624L });
	public static final BitSet FOLLOW_HOUR_in_data_type_name22891 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22893 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22896 = new BitSet(new long[] { 4503599627370496L });
	public static final BitSet FOLLOW_SECOND_in_data_type_name22898 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22915 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22917 = new BitSet(new long[] { 2251799813685248L });
	public static final BitSet FOLLOW_MINUTE_in_data_type_name22919 = new BitSet(new long[] { 70368744374272L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_data_type_name22921 = new BitSet(new long[] { 70368744177664L });
	public static final BitSet FOLLOW_TO_in_data_type_name22924 = new BitSet(new long[] { 4503599627370496L });
	public static final BitSet FOLLOW_SECOND_in_data_type_name22926 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22943 = new BitSet(new long[] { 4L });
	/**
	 * Single-field intervals: INTERVAL's set has one field bit, and the field's set is UP only, so
	 * these take no precision, unlike the range forms. A bare INTERVAL has the set 8L and closes
	 * immediately.
	 */
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22945 = new BitSet(new long[] { 140737488355328L });
	public static final BitSet FOLLOW_YEAR_in_data_type_name22947 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22963 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22965 = new BitSet(new long[] { 281474976710656L });
	public static final BitSet FOLLOW_MONTH_in_data_type_name22967 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name22984 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name22986 = new BitSet(new long[] { 562949953421312L });
	public static final BitSet FOLLOW_DAY_in_data_type_name22988 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23006 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name23008 = new BitSet(new long[] { 1125899906842624L });
	public static final BitSet FOLLOW_HOUR_in_data_type_name23010 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23027 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name23029 = new BitSet(new long[] { 2251799813685248L });
	public static final BitSet FOLLOW_MINUTE_in_data_type_name23031 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23048 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name23050 = new BitSet(new long[] { 4503599627370496L });
	public static final BitSet FOLLOW_SECOND_in_data_type_name23052 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23071 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTERVAL_in_data_type_name23073 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23091 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_DATE_in_data_type_name23093 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23110 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_TIME_in_data_type_name23112 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23129 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_TIMESTAMP_in_data_type_name23131 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23148 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_BIGINT_in_data_type_name23150 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23167 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_BYTEINT_in_data_type_name23169 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23186 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_DECIMAL_in_data_type_name23188 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23205 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_DEC_in_data_type_name23207 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23225 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_NUMERIC_in_data_type_name23227 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23244 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_FLOAT_in_data_type_name23246 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23263 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INTEGER_in_data_type_name23265 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23282 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_REAL_in_data_type_name23284 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23301 = new BitSet(new long[] { 4L });
	/**
	 * DOUBLE must be followed by the one word-0 member at bit 29 (536870912), and PRECISION then
	 * closes the subtree. float_type_name uses the identical set for the same pair outside
	 * TYPE_NAME, where PRECISION ends the rule instead.
	 */
	public static final BitSet FOLLOW_DOUBLE_in_data_type_name23303 = new BitSet(new long[] { 536870912L });
	public static final BitSet FOLLOW_PRECISION_in_data_type_name23305 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23322 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_SMALLINT_in_data_type_name23324 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TYPE_NAME_in_data_type_name23341 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_INT_in_data_type_name23343 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_PERIOD_in_period_type23369 = new BitSet(new long[] { 4L });
	/**
	 * period_names is followed by UP or bit 11 of word 3 (2048L). That word-3 member recurs in the
	 * sets before ATTRIBUTES in blob, byte_type, varbyte, vargraphic_type and other type rules, so
	 * ATTRIBUTES is the optional last child.
	 */
	public static final BitSet FOLLOW_period_names_in_period_type23371 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_period_type23375 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_period_type23377 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_DATE_in_period_names23391 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TIME_in_period_names23393 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_timestamp_type_in_period_names23395 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_BLOB_TYPE_in_blob23408 = new BitSet(new long[] { 4L });
	/**
	 * BLOB_TYPE takes a size literal, then optionally storage_size (members in words 6 and 7) and
	 * ATTRIBUTES. storage_size's set no longer holds its own words, so at most one size unit
	 * follows. storage_size itself is a set match that ends the rule.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_blob23410 = new BitSet(new long[] { 8L, 0L, 0L, 2048L, 0L, 0L, 524288L,
			281474976743424L });
	public static final BitSet FOLLOW_storage_size_in_blob23413 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_blob23418 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_blob23422 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_set_in_storage_size0 = new BitSet(new long[] { 2L });
	/**
	 * byte_type, varbyte and vargraphic_type share a shape: the type token roots a size literal
	 * and an optional ATTRIBUTES subtree. The literal's set is UP or the word-3 member before
	 * ATTRIBUTES.
	 */
	public static final BitSet FOLLOW_BYTE_in_byte_type23477 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_numeric_literal_in_byte_type23479 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_byte_type23484 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_byte_type23488 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_VARBYTE_in_varbyte23533 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_numeric_literal_in_varbyte23535 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_varbyte23540 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_varbyte23544 = new BitSet(new long[] { 8L });
	/**
	 * casespecific_phrase is an optional NOT followed by either of two leaves (word 3 bit 30 and
	 * word 4 bit 37), after which the rule ends. The same two-member set follows NOT in
	 * attribute_list, where a set match of those tokens ends the rule.
	 */
	public static final BitSet FOLLOW_NOT_in_casespecific_phrase23586 = new BitSet(new long[] { 0L, 0L, 0L, 1073741824L, 137438953472L });
	public static final BitSet FOLLOW_CASESPECIFIC_in_casespecific_phrase23590 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CS_in_casespecific_phrase23592 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_ENCODING_in_character_set_phrase23628 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_character_set_in_character_set_phrase23630 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CHARACTER_in_character_type23657 = new BitSet(new long[] { 4L });
	/**
	 * character_type's literal may be followed by UP, ATTRIBUTES, or an ENCODING subtree (the
	 * word-15 2^42 member). Inside ENCODING, character's set has no UP, so a character_set is
	 * required, and its UP closes ENCODING before ATTRIBUTES. Another branch is the bare CHARACTER
	 * leaf with the end-of-rule set.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_character_type23659 = new BitSet(new long[] { 8L, 0L, 0L, 2048L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 4398046511104L });
	public static final BitSet FOLLOW_ENCODING_in_character_type23664 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_character_in_character_type23666 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 536870912L,
			939720704L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_character_set_in_character_type23668 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_character_type23675 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_character_type23679 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CHARACTER_in_character_type23714 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_set_in_character0 = new BitSet(new long[] { 2L });
	/**
	 * character_set is one of seven leaves, each ending the rule. It serves as the child of the
	 * ENCODING and TARGET_CHAR_SET subtrees elsewhere.
	 */
	public static final BitSet FOLLOW_LATIN_in_character_set23754 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UNICODE_in_character_set23767 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_GRAPHIC_in_character_set23780 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_KANJI1_in_character_set23793 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_KANJISJIS_in_character_set23806 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UNICODE_TO_LATIN_in_character_set23819 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_LATIN_TO_UNICODE_in_character_set23832 = new BitSet(new long[] { 2L });
	/**
	 * graphic_type allows ATTRIBUTES in two places: straight after the literal, or after an
	 * ENCODING subtree. Inside that subtree, LATIN's set allows UP or a following UNICODE (word 13
	 * bit 11), and UNICODE's set allows UP or ATTRIBUTES.
	 */
	public static final BitSet FOLLOW_GRAPHIC_in_graphic_type23855 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_numeric_literal_in_graphic_type23857 = new BitSet(new long[] { 8L, 0L, 0L, 2048L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 4398046511104L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_graphic_type23862 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_graphic_type23864 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ENCODING_in_graphic_type23871 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_LATIN_in_graphic_type23873 = new BitSet(new long[] { 8L, 0L, 0L, 2048L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 2048L });
	public static final BitSet FOLLOW_UNICODE_in_graphic_type23876 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_graphic_type23881 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_graphic_type23883 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CLOB_TYPE_in_clob_type23904 = new BitSet(new long[] { 4L });
	/**
	 * In clob_type the literal's set has no UP, so storage_size or an ENCODING subtree must follow
	 * it. storage_size's set holds only the word-15 member, so once a size unit is given, ENCODING
	 * is required.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_clob_type23907 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 524288L,
			281474976743424L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 4398046511104L });
	public static final BitSet FOLLOW_storage_size_in_clob_type23909 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 4398046511104L });
	public static final BitSet FOLLOW_ENCODING_in_clob_type23915 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_LATIN_in_clob_type23917 = new BitSet(new long[] { 8L, 0L, 0L, 2048L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 2048L });
	public static final BitSet FOLLOW_UNICODE_in_clob_type23920 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_clob_type23925 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_clob_type23929 = new BitSet(new long[] { 8L });
	/**
	 * LONG_VARCHAR and LONG_VARGRAPHIC carry DOWN, and their one listed child is ATTRIBUTES, which
	 * opens its own subtree around attribute_list. The attribute list's UP closes ATTRIBUTES, not
	 * the type node.
	 */
	public static final BitSet FOLLOW_LONG_VARCHAR_in_long_varchar23973 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_long_varchar23978 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_long_varchar23982 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_LONG_VARGRAPHIC_in_long_vargraphic24023 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_long_vargraphic24028 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_long_vargraphic24032 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_set_in_uppercase_phrase0 = new BitSet(new long[] { 2L });
	/**
	 * varchar_type: varchar_name roots the length literal, with ENCODING and ATTRIBUTES as
	 * optional trailing subtrees. varchar_name matches VARCHAR alone, or CHARACTER or CHAR
	 * followed by the required VARYING, and ends the rule in each case.
	 */
	public static final BitSet FOLLOW_varchar_name_in_varchar_type24093 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_numeric_literal_in_varchar_type24095 = new BitSet(new long[] { 8L, 0L, 0L, 2048L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 4398046511104L });
	public static final BitSet FOLLOW_ENCODING_in_varchar_type24099 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_character_set_in_varchar_type24101 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_varchar_type24108 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_varchar_type24112 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_VARCHAR_in_varchar_name24153 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CHARACTER_in_varchar_name24168 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 4294967296L });
	public static final BitSet FOLLOW_CHAR_in_varchar_name24170 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 4294967296L });
	public static final BitSet FOLLOW_VARYING_in_varchar_name24173 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_VARGRAPHIC_in_vargraphic_type24195 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_numeric_literal_in_vargraphic_type24197 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_vargraphic_type24201 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_vargraphic_type24205 = new BitSet(new long[] { 8L });
	/**
	 * date_type, bigint_type and byteint_type have the same shape: DOWN after the type token, with
	 * ATTRIBUTES as the listed child around an attribute_list.
	 */
	public static final BitSet FOLLOW_DATE_in_date_type24244 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_date_type24248 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_date_type24252 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_INTERVAL_in_interval_type24293 = new BitSet(new long[] { 4L });
	/**
	 * The first interval_qualifier may be followed by UP, a precision (the numeric-pattern words),
	 * bit 46 (70368744374280 = 2^46 + 196608 + 8), or ATTRIBUTES. After precision, only UP, bit 46
	 * or ATTRIBUTES remain (70368744177672 = 2^46 + 8). TO opens its own subtree, whose qualifier
	 * may take a fractional_seconds_precision before UP.
	 */
	public static final BitSet FOLLOW_interval_qualifier_in_interval_type24295 = new BitSet(new long[] { 70368744374280L, 0L, 0L, 2048L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_precision_in_interval_type24297 = new BitSet(new long[] { 70368744177672L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_TO_in_interval_type24302 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_interval_qualifier_in_interval_type24304 = new BitSet(new long[] { 196616L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_seconds_precision_in_interval_type24306 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_interval_type24314 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_interval_type24316 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_numeric_literal_in_precision24339 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_precision_in_fractional_seconds_precision24361 = new BitSet(new long[] { 2L });
	/**
	 * timezone is a flat sequence with no DOWN: WITH, then the single member at bit 38, TIME, then
	 * the single member at bit 41, ZONE, and the rule ends. TIME is a leaf here, while
	 * time_datatype matches the same token as a root.
	 */
	public static final BitSet FOLLOW_WITH_in_timezone24382 = new BitSet(new long[] { 274877906944L });
	public static final BitSet FOLLOW_TIME_in_timezone24384 = new BitSet(new long[] { 2199023255552L });
	public static final BitSet FOLLOW_ZONE_in_timezone24386 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_TIME_in_time_datatype24408 = new BitSet(new long[] { 4L });
	/**
	 * After fractional_seconds_precision the set is UP, ATTRIBUTES, or bit 40 (1099511627784 =
	 * 2^40 + 8), the member before timezone. timezone's own set then allows UP or ATTRIBUTES, so
	 * the order is precision, optional time zone, optional attributes. timestamp_type has the same
	 * sets.
	 */
	public static final BitSet FOLLOW_fractional_seconds_precision_in_time_datatype24410 = new BitSet(new long[] { 1099511627784L, 0L, 0L,
			2048L });
	public static final BitSet FOLLOW_timezone_in_time_datatype24416 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_time_datatype24422 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_time_datatype24426 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TIMESTAMP_in_timestamp_type24461 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_fractional_seconds_precision_in_timestamp_type24463 = new BitSet(new long[] { 1099511627784L, 0L, 0L,
			2048L });
	public static final BitSet FOLLOW_timezone_in_timestamp_type24469 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_timestamp_type24475 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_timestamp_type24479 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_BIGINT_in_bigint_type24514 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_bigint_type24518 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_bigint_type24522 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_BYTEINT_in_byteint_type24562 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_byteint_type24566 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_byteint_type24570 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_numeric_type_name_in_numeric_type24621 = new BitSet(new long[] { 4L });
	/**
	 * numeric_type takes up to two length children. The first length may be followed by UP,
	 * ATTRIBUTES or another numeric literal, and the second only by UP or ATTRIBUTES.
	 * numeric_type_name picks DECIMAL, DEC or NUMERIC and ends.
	 */
	public static final BitSet FOLLOW_length_in_numeric_type24625 = new BitSet(new long[] { 196616L, 0L, 0L, 2048L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_length_in_numeric_type24629 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_numeric_type24634 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_numeric_type24638 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_DECIMAL_in_numeric_type_name24678 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DEC_in_numeric_type_name24698 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NUMERIC_in_numeric_type_name24713 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_numeric_literal_in_length24732 = new BitSet(new long[] { 2L });
	/**
	 * float_type roots float_type_name over an ATTRIBUTES subtree. integer_type does the same with
	 * integer_type_name, which picks INTEGER, INT or SMALLINT.
	 */
	public static final BitSet FOLLOW_float_type_name_in_float_type24754 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_float_type24758 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_float_type24762 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_FLOAT_in_float_type_name24804 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_REAL_in_float_type_name24818 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DOUBLE_in_float_type_name24832 = new BitSet(new long[] { 536870912L });
	public static final BitSet FOLLOW_PRECISION_in_float_type_name24834 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CONSTANT_LIST_in_constant_list24856 = new BitSet(new long[] { 4L });
	/**
	 * CONSTANT_LIST roots its constants. Each constant's set is UP, word 14 bit 30 (the member
	 * before NULL in attribute_list), or the word-16 value also seen before numeric literals, so
	 * constants repeat until UP. The other branch is a composed string literal that ends the rule.
	 */
	public static final BitSet FOLLOW_constant_in_constant_list24860 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 1073741824L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_string_literal_composed_in_constant_list24876 = new BitSet(new long[] { 2L });
	/**
	 * attribute_list branches include NOT NULL as a flat pair (NOT's set is only bit 30 of word
	 * 14), NULL alone, UPPERCASE, UPPER CASE and UC. There are also the casespecific set forms,
	 * the FORMAT, TITLE, NAMED and CHARACTER_SET subtrees, DEFAULT with a default name, WITH
	 * DEFAULT, and the compress and constraint sub-rules.
	 */
	public static final BitSet FOLLOW_NOT_in_attribute_list24897 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 1073741824L });
	public static final BitSet FOLLOW_NULL_in_attribute_list24899 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NULL_in_attribute_list24913 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UPPERCASE_in_attribute_list24927 = new BitSet(new long[] { 2L });
	/**
	 * Here 8L sits in word 1, not word 0, so it is type 64 + 3 = 67 and not UP. After UPPER the
	 * next token must be that one type, and CASE then ends the rule. Which word a bit sits in
	 * matters as much as the bit itself.
	 */
	public static final BitSet FOLLOW_UPPER_in_attribute_list24929 = new BitSet(new long[] { 0L, 8L });
	public static final BitSet FOLLOW_CASE_in_attribute_list24931 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UC_in_attribute_list24935 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NOT_in_attribute_list24942 = new BitSet(new long[] { 0L, 0L, 0L, 1073741824L, 137438953472L });
	public static final BitSet FOLLOW_set_in_attribute_list24944 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_set_in_attribute_list24955 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_FORMAT_in_attribute_list24967 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list24969 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TITLE_in_attribute_list24977 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list24979 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_NAMED_in_attribute_list24987 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_identifier_in_attribute_list24989 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_CHARACTER_SET_in_attribute_list24996 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_STRING_LITERAL_in_attribute_list24998 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_DEFAULT_in_attribute_list25005 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attrib_default_names_in_attribute_list25007 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_WITH_in_attribute_list25023 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_DEFAULT_in_attribute_list25025 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_column_compress_in_attribute_list25031 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_column_constraint_attribute_in_attribute_list25045 = new BitSet(new long[] { 2L });
	/**
	 * attrib_default_names covers INTEGER, DATE, USER or NULL leaves, a built-in function with
	 * parameters, a literal_value, or a sign root over one NUMERIC_LITERAL. DEFAULT's child set is
	 * UP only, so a DEFAULT subtree holds exactly one of these.
	 */
	public static final BitSet FOLLOW_INTEGER_in_attrib_default_names25064 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DATE_in_attrib_default_names25078 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_USER_in_attrib_default_names25092 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NULL_in_attrib_default_names25098 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_built_in_funcs_with_params_in_attrib_default_names25103 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_literal_value_in_attrib_default_names25445 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_sign_in_attrib_default_names25459 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_attrib_default_names25461 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_literal_value_in_constant25487 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_NULL_in_constant25501 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_CONSTANT_RANGE_in_constant_range25528 = new BitSet(new long[] { 4L });
	/**
	 * constant_range needs two numeric literals: the first literal's set is the numeric-pattern
	 * words without UP, and the second's set is UP only, so CONSTANT_RANGE has exactly two
	 * children.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_constant_range25532 = new BitSet(new long[] { 196608L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_numeric_literal_in_constant_range25536 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_integer_type_name_in_integer_type25554 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_integer_type25558 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_integer_type25562 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_INTEGER_in_integer_type_name25598 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_INT_in_integer_type_name25611 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SMALLINT_in_integer_type_name25623 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_UDT_in_udt_type25646 = new BitSet(new long[] { 4L });
	/**
	 * With SYSUDTLIB, the set after it equals the broad set used after the nested name in
	 * object_name_helper, except that word 15 gains 2^51 (2251799813685380 − 132 =
	 * 2251799813685248). udt_name may therefore begin with one more member here. Without
	 * SYSUDTLIB, udt_name follows UDT directly. Both forms allow an optional ATTRIBUTES subtree
	 * last.
	 */
	public static final BitSet FOLLOW_SYSUDTLIB_in_udt_type25648 = new BitSet(new long[] { 18999560927969280L, 72057594037927936L,
			580544286949377L, -9220557012209761280L, 75435293758464064L, 1125968726986776L, 70867492864L,
			146648488641332224L, 1649267900544L, 4611692624087089296L, 576460786663424000L, 6772998072246346L,
			137438962752L, 135397376L, 269483968L, 2251799813685380L, 2251799813685248L });
	public static final BitSet FOLLOW_udt_name_in_udt_type25650 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_udt_type25654 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_udt_type25656 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_UDT_in_udt_type25666 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_udt_name_in_udt_type25668 = new BitSet(new long[] { 8L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_ATTRIBUTES_in_udt_type25672 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_attribute_list_in_udt_type25674 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_object_name_in_udt_name25690 = new BitSet(new long[] { 2L });
	/**
	 * default_phrase_compress and default_phrase_default each root one child, constant_list or
	 * constant, and close right after it.
	 */
	public static final BitSet FOLLOW_COMPRESS_in_default_phrase_compress25703 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_constant_list_in_default_phrase_compress25705 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_DEFAULT_in_default_phrase_default25719 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_constant_in_default_phrase_default25721 = new BitSet(new long[] { 8L });
	/**
	 * interval_qualifier offers the same six field leaves as interval_literal_names, each ending
	 * the rule. interval_type uses it for both ends of a range.
	 */
	public static final BitSet FOLLOW_YEAR_in_interval_qualifier25737 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MONTH_in_interval_qualifier25750 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_DAY_in_interval_qualifier25763 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_HOUR_in_interval_qualifier25776 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_MINUTE_in_interval_qualifier25789 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SECOND_in_interval_qualifier25802 = new BitSet(new long[] { 2L });
	/**
	 * sign is a one-token rule: PLUS or SUBTRACT, then end. numeric_literal, sclarSubExpression
	 * and attrib_default_names use it as a root (DOWN after it), so the signed value is its child.
	 */
	public static final BitSet FOLLOW_PLUS_in_sign25827 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_SUBTRACT_in_sign25843 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_string_literal_in_quotestring25867 = new BitSet(new long[] { 2L });
	/**
	 * default_not_null is the flat NOT NULL pair. It has the same single-member set after NOT as
	 * attribute_list's NOT NULL.
	 */
	public static final BitSet FOLLOW_NOT_in_default_not_null25887 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 1073741824L });
	public static final BitSet FOLLOW_NULL_in_default_not_null25889 = new BitSet(new long[] { 2L });
	/**
	 * fractional_precision is just numeric_literal, which is why the numeric-pattern words appear
	 * in the sets at each point where a fractional precision may come next.
	 */
	public static final BitSet FOLLOW_numeric_literal_in_fractional_precision25907 = new BitSet(new long[] { 2L });
	/**
	 * output_format_format and output_format_tile each root one string child. The TITLE form goes
	 * through quotestring, which is itself a plain string_literal.
	 */
	public static final BitSet FOLLOW_FORMAT_in_output_format_format25931 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_string_literal_in_output_format_format25933 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_TITLE_in_output_format_tile25952 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_quotestring_in_output_format_tile25954 = new BitSet(new long[] { 8L });
	/**
	 * diagnostic_command is walked as a flat token sequence with no DOWN: DIAGNOSTIC, one of the
	 * option keywords or keyword pairs below, an optional NOT, then ON, FOR and SESSION, and the
	 * rule ends. DIAGNOSTIC's 14-word set holds the members that may open the option part.
	 */
	public static final BitSet FOLLOW_DIAGNOSTIC_in_diagnostic_command25977 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 1073741824L, 402653184L,
			51539607552L, 8192L, 140747017814016L, 18014398509481984L, 1073741824L, 288231475671728128L, 0L,
			4407712284672L });
	/**
	 * After most option keywords the set has two members: bit 49 of word 8 and bit 46 of word 14.
	 * NOT's own set keeps only the word-8 member, so NOT is optional and, when present, must be
	 * followed by that same token, which the ON constant then matches.
	 */
	public static final BitSet FOLLOW_COSTPRINT_in_diagnostic_command25980 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	/**
	 * DUMP, HELP and SET share a wider set, with extra members in words 1, 4 and 11, so more than
	 * the NOT or ON tail may follow them.
	 */
	public static final BitSet FOLLOW_DUMP_in_diagnostic_command25985 = new BitSet(new long[] { 0L, 144115188075855872L, 0L, 0L, 2147483648L,
			0L, 0L, 0L, 562949953421312L, 0L, 0L, 2L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_HELP_in_diagnostic_command25987 = new BitSet(new long[] { 0L, 144115188075855872L, 0L, 0L, 2147483648L,
			0L, 0L, 0L, 562949953421312L, 0L, 0L, 2L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_SET_in_diagnostic_command25989 = new BitSet(new long[] { 0L, 144115188075855872L, 0L, 0L, 2147483648L,
			0L, 0L, 0L, 562949953421312L, 0L, 0L, 2L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_COSTS_in_diagnostic_command25993 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_SAMPLES_in_diagnostic_command25995 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_PROFILE_in_diagnostic_command25997 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_DUMPCACHE_in_diagnostic_command26003 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_HELPSTATS_in_diagnostic_command26007 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_JOINPLAN_in_diagnostic_command26017 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_NOCSE_in_diagnostic_command26021 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_NODT_in_diagnostic_command26025 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_NOJIND_in_diagnostic_command26029 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_NOPRODJOIN_in_diagnostic_command26033 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_OLDREWRITES_in_diagnostic_command26037 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_PSTEPS_in_diagnostic_command26041 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_REQUEST_in_diagnostic_command26045 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_SPOIL_in_diagnostic_command26049 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_STEPS_in_diagnostic_command26059 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_USESTATS_in_diagnostic_command26063 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_VALIDATEINDEX_in_diagnostic_command26067 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_VERBOSEEXPLAIN_in_diagnostic_command26071 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_WHITE_in_diagnostic_command26075 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L, 0L, 0L, 0L, 0L, 0L, 70368744177664L });
	public static final BitSet FOLLOW_NOT_in_diagnostic_command26079 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			562949953421312L });
	/**
	 * ON, FOR and SESSION form a fixed chain of single-member sets (word 6 bit 9, then word 2 bit
	 * 12), and SESSION ends the rule. SESSION is also a no-parameter built-in function leaf,
	 * through its own constant.
	 */
	public static final BitSet FOLLOW_ON_in_diagnostic_command26082 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 512L });
	public static final BitSet FOLLOW_FOR_in_diagnostic_command26084 = new BitSet(new long[] { 0L, 0L, 4096L });
	public static final BitSet FOLLOW_SESSION_in_diagnostic_command26086 = new BitSet(new long[] { 2L });
	/**
	 * Each synpredN_TDWalker entry mirrors a fragment of a rule. Where that rule's constants
	 * appear in this file, the fragment's set equals the rule's set with the same suffix. These
	 * three fragments match only a sign and then end.
	 */
	public static final BitSet FOLLOW_sign_in_synpred1_TDWalker2441 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_sign_in_synpred2_TDWalker2454 = new BitSet(new long[] { 2L });
	public static final BitSet FOLLOW_sign_in_synpred3_TDWalker2469 = new BitSet(new long[] { 2L });
	/**
	 * synpred4 to synpred6 cover three INSERT shapes: a name then VALUES; a name, COLUMN_LIST and
	 * VALUES; and a name, COLUMN_LIST, with_stmt_clause, query_term and optional logging_errors.
	 * The set after table_or_view_name has one member in each: word 13 bit 28 before VALUES, or
	 * word 15 bit 25 before COLUMN_LIST. This separates the VALUES form from the COLUMN_LIST
	 * forms.
	 */
	public static final BitSet FOLLOW_INSERT_in_synpred4_TDWalker3744 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_table_or_view_name_in_synpred4_TDWalker3746 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 268435456L });
	public static final BitSet FOLLOW_VALUES_in_synpred4_TDWalker3749 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_list_in_synpred4_TDWalker3751 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_INSERT_in_synpred5_TDWalker3774 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_table_or_view_name_in_synpred5_TDWalker3776 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 33554432L });
	public static final BitSet FOLLOW_COLUMN_LIST_in_synpred5_TDWalker3779 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_paren_column_list_in_synpred5_TDWalker3781 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_VALUES_in_synpred5_TDWalker3785 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_list_in_synpred5_TDWalker3787 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_INSERT_in_synpred6_TDWalker3815 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_table_or_view_name_in_synpred6_TDWalker3817 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 33554432L });
	public static final BitSet FOLLOW_COLUMN_LIST_in_synpred6_TDWalker3820 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_paren_column_list_in_synpred6_TDWalker3822 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_with_stmt_clause_in_synpred6_TDWalker3826 = new BitSet(new long[] { 0L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L });
	/**
	 * query_term's set is UP or bit 44 of word 7, the one member that lets logging_errors follow
	 * as the last child.
	 */
	public static final BitSet FOLLOW_query_term_in_synpred6_TDWalker3829 = new BitSet(new long[] { 8L, 0L, 0L, 0L, 0L, 0L, 0L,
			17592186044416L });
	public static final BitSet FOLLOW_logging_errors_in_synpred6_TDWalker3831 = new BitSet(new long[] { 8L });
	/**
	 * synpred8 to synpred10 cover three PERIOD shapes: two scalar expressions, or one expression
	 * followed by UNTIL_CHANGED (word 13 bit 52) or UNTIL_CLOSED (word 13 bit 53). Each shape's
	 * last child closes PERIOD.
	 */
	public static final BitSet FOLLOW_PERIOD_in_synpred8_TDWalker13209 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker13211 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_sclarExpression_in_synpred8_TDWalker13213 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_PERIOD_in_synpred9_TDWalker13219 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_synpred9_TDWalker13221 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 4503599627370496L });
	public static final BitSet FOLLOW_UNTIL_CHANGED_in_synpred9_TDWalker13223 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_PERIOD_in_synpred10_TDWalker13229 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_sclarExpression_in_synpred10_TDWalker13231 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 9007199254740992L });
	public static final BitSet FOLLOW_UNTIL_CLOSED_in_synpred10_TDWalker13233 = new BitSet(new long[] { 8L });
	/**
	 * synpred11 to synpred23 cover window-frame variants of ROWS. synpred19 to synpred23 carry the
	 * suffixes of the rows_clause constants at the top of this file and equal them set for set.
	 * The fragment and the rule therefore accept the same sequences, and each of those sets has a
	 * twin here.
	 */
	public static final BitSet FOLLOW_ROWS_in_synpred11_TDWalker14879 = new BitSet(new long[] { 4L });
	/**
	 * In synpred11, UNBOUNDED is followed by one word-9 member (2^43) and then PRECEDING. Each
	 * expression in these frame fragments that comes right before PRECEDING has the same
	 * one-member set, so PRECEDING follows either UNBOUNDED or a bound expression.
	 */
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker14881 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred11_TDWalker14883 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 64L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred11_TDWalker14885 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred11_TDWalker14887 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred12_TDWalker14900 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred12_TDWalker14902 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred12_TDWalker14904 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_synpred12_TDWalker14906 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred12_TDWalker14908 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred13_TDWalker14924 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred13_TDWalker14926 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred13_TDWalker14928 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 2199023255552L });
	public static final BitSet FOLLOW_CURRENT_in_synpred13_TDWalker14930 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred14_TDWalker14943 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred14_TDWalker14945 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	/**
	 * Here PRECEDING's set is the required-operand set, so a bound expression must follow. That
	 * expression's set allows only the word-6 member, which FOLLOWING then matches before UP. The
	 * order is UNBOUNDED, PRECEDING, expression, FOLLOWING.
	 */
	public static final BitSet FOLLOW_PRECEDING_in_synpred14_TDWalker14947 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_synpred14_TDWalker14949 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred14_TDWalker14951 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred15_TDWalker14967 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred15_TDWalker14969 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred15_TDWalker14971 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 64L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred15_TDWalker14973 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred15_TDWalker14975 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred16_TDWalker14991 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred16_TDWalker14995 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred16_TDWalker14997 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_synpred16_TDWalker15001 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred16_TDWalker15003 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred17_TDWalker15024 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred17_TDWalker15026 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred17_TDWalker15028 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 2199023255552L });
	public static final BitSet FOLLOW_CURRENT_in_synpred17_TDWalker15030 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred18_TDWalker15046 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred18_TDWalker15050 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			8796093022208L });
	public static final BitSet FOLLOW_PRECEDING_in_synpred18_TDWalker15052 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_synpred18_TDWalker15056 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred18_TDWalker15058 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred19_TDWalker15079 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CURRENT_in_synpred19_TDWalker15081 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 64L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred19_TDWalker15083 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred19_TDWalker15085 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred20_TDWalker15098 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CURRENT_in_synpred20_TDWalker15100 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 2199023255552L });
	public static final BitSet FOLLOW_CURRENT_in_synpred20_TDWalker15102 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred21_TDWalker15115 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_CURRENT_in_synpred21_TDWalker15117 = new BitSet(new long[] { 196608L, 140874960863232L, 4294967296L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_synpred21_TDWalker15119 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred21_TDWalker15121 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred22_TDWalker15137 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred22_TDWalker15139 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker15141 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 64L });
	public static final BitSet FOLLOW_UNBOUNDED_in_synpred22_TDWalker15143 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred22_TDWalker15145 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_ROWS_in_synpred23_TDWalker15161 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred23_TDWalker15165 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker15167 = new BitSet(new long[] { 196608L, 140874960863232L,
			4294967296L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 65536L, 7864320L, 0L, 2269512258813952L, 0L, 800L, 32L });
	public static final BitSet FOLLOW_expression_in_synpred23_TDWalker15171 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 256L });
	public static final BitSet FOLLOW_FOLLOWING_in_synpred23_TDWalker15173 = new BitSet(new long[] { 8L });
	/**
	 * synpred29 and synpred30 equal the TIMESTAMP and TIME CAST branches of conversion_function
	 * constant for constant, with matching suffixes from 16852 and from 16908. A change to one
	 * group must be made in the other for the fragment and the rule to agree.
	 */
	public static final BitSet FOLLOW_CAST_in_synpred29_TDWalker16852 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred29_TDWalker16854 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_TYPE_NAME_in_synpred29_TDWalker16857 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_TIMESTAMP_in_synpred29_TDWalker16859 = new BitSet(new long[] { 196616L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_synpred29_TDWalker16861 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_synpred29_TDWalker16865 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_attribute_in_synpred29_TDWalker16871 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_CAST_in_synpred30_TDWalker16908 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_expression_in_synpred30_TDWalker16910 = new BitSet(new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_TYPE_NAME_in_synpred30_TDWalker16913 = new BitSet(new long[] { 4L });
	public static final BitSet FOLLOW_TIME_in_synpred30_TDWalker16915 = new BitSet(new long[] { 196616L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
			0L, 0L, 0L, 0L, 0L, 134217728L, 0L, 4644199676772352L });
	public static final BitSet FOLLOW_fractional_precision_in_synpred30_TDWalker16917 = new BitSet(new long[] { 8L });
	public static final BitSet FOLLOW_WITH_TIME_ZONE_in_synpred30_TDWalker16921 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	public static final BitSet FOLLOW_data_attribute_in_synpred30_TDWalker16927 = new BitSet(new long[] { 8L, 1073741824L, 17314086912L,
			549755813888L, 0L, 0L, 0L, 0L, 131072L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 2048L });
	/**
	 * synpred39 consists of one NUMERIC_LITERAL followed by the end-of-rule set, so the fragment
	 * is complete as soon as that single token is matched.
	 */
	public static final BitSet FOLLOW_NUMERIC_LITERAL_in_synpred39_TDWalker18064 = new BitSet(new long[] { 2L });
}
