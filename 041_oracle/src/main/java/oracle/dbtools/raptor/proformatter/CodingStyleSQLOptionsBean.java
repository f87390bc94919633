/*
 * Holds a set of SQL formatting options as plain mutable state: each option lives in one private
 * field with an initial value, and a getter and setter pair that implements the options interface
 * reads and writes it. Values go in through setters and come back out through getters with no
 * validation, conversion, notification or other side effects, and no call order is required. A new
 * instance already holds the field defaults, so a caller can read it at once or change just the
 * options it cares about.
 */
package oracle.dbtools.raptor.proformatter;

/**
 * Declares no constructor, so the implicit no-argument one produces an instance carrying the
 * initializers below; the object is passed by reference, so a change made through one holder is
 * seen by every other holder of the same instance.
 */
public class CodingStyleSQLOptionsBean implements ICodingStyleSQLOptions {
	/**
	 * Initial name until setName runs; setName stores whatever it gets, null included, and getName
	 * then returns that same value.
	 */
	private String m_name = "madeup";
	/**
	 * Boolean switches in this block start as true, so an untouched instance reports each of them
	 * switched on.
	 */
	private boolean m_useTab = true;
	/**
	 * Int options start at 0; their setters store any int, negative or very large, as given, so
	 * range rules belong to the code that reads them.
	 */
	private int m_uppercase = 0;
	private boolean m_forceDifference = true;
	private boolean m_suppressComment = true;
	private int m_sqlSourceEnclosed = 0;
	private int m_sqlSourceEscape = 0;
	private int m_sourceSql = 0;
	private int m_smallSql = 0;
	private boolean m_replaceComment = true;
	/**
	 * An int rather than a char, so setQuoteChar passes any int through with no narrowing.
	 */
	private int m_quoteChar = 0;
	private int m_numSpaces = 0;
	private int m_numCommas = 0;
	private int m_bracketSpacing = 0;
	/**
	 * Boolean companion to the int bracket spacing option above; the two are separate fields, and
	 * setting one leaves the other as it was.
	 */
	private boolean m_bracketSpacingAndOrWhen = true;
	private int m_commaSpacing = 0;
	private int m_operatorSpacing = 0;
	private int m_lineWidth = 0;
	private int m_lineNum = 0;
	private boolean m_breakSelectBracket = true;
	/**
	 * An int among the boolean break switches, so it can carry more than an on and off state.
	 */
	private int m_breakSchema = 0;
	private boolean m_breakKeyword = true;
	private boolean m_breakJoin = true;
	private boolean m_breakCaseWhen = true;
	private boolean m_breakCaseThen = true;
	private boolean m_breakCaseElse = true;
	/**
	 * Kept apart from the WHEN, THEN and ELSE switches around it; changing this one does not
	 * change them, and no rule here makes them agree.
	 */
	private boolean m_breakCase = true;
	private boolean m_breakCaseAndOr = true;
	private boolean m_breakBeforeComment = true;
	private boolean m_breakBeforeConcat = true;
	private boolean m_breakBeforeComma = true;
	private boolean m_breakBeforeAnd = true;
	private boolean m_breakAfterConcat = true;
	private boolean m_breakAfterComma = true;
	private boolean m_breakAfterAnd = true;
	private boolean m_dblIndent = true;
	private boolean m_colored = true;
	private boolean m_indentAnd = true;
	private boolean m_alignOperator = true;
	private boolean m_alignKeyword = true;
	private boolean m_alignEqual = true;
	private boolean m_alignDecl = true;
	private boolean m_alignConcat = true;
	private boolean m_alignComment = true;
	private boolean m_alignComma = true;
	private boolean m_alignAs = true;
	private boolean m_sqlsourceCopied = true;
	private boolean m_moreNewlines = true;
	/**
	 * An int, unlike the boolean newline switch just above, so it can hold more than two settings.
	 */
	private int m_preserveNewlines = 0;
	private int m_targetSql = 0;

	@Override
	public String getName() {
		// String is immutable, so handing back the stored reference lets no caller change this
		// bean's name.
		return m_name;
	}

	@Override
	public void setName(String m_name) {
		// The parameter shadows the field, so the this qualifier is what makes the assignment
		// reach the field; without it the parameter would be assigned to itself and the option
		// would stay unchanged.
		this.m_name = m_name;
	}

	@Override
	public boolean getUseTab() {
		return m_useTab;
	}

	@Override
	public void setUseTab(boolean m_useTab) {
		this.m_useTab = m_useTab;
	}

	@Override
	public int getUppercase() {
		return m_uppercase;
	}

	@Override
	public void setUppercase(int m_uppercase) {
		// Stored as given; nothing checks the value against a fixed set of choices.
		this.m_uppercase = m_uppercase;
	}

	@Override
	public boolean getForceDifference() {
		return m_forceDifference;
	}

	@Override
	public void setForceDifference(boolean m_forceDifference) {
		// Takes effect only for code that calls the getter afterwards; nothing is notified and no
		// other option is touched.
		this.m_forceDifference = m_forceDifference;
	}
	
	@Override
	public boolean getSuppressComment() {
		return m_suppressComment;
	}

	@Override
	public void setSuppressComment(boolean m_suppressComment) {
		this.m_suppressComment = m_suppressComment;
	}

	@Override
	public int getSqlSourceEnclosed() {
		return m_sqlSourceEnclosed;
	}

	@Override
	public void setSqlSourceEnclosed(int m_sqlSourceEnclosed) {
		this.m_sqlSourceEnclosed = m_sqlSourceEnclosed;
	}

	@Override
	public int getSqlSourceEscape() {
		return m_sqlSourceEscape;
	}

	@Override
	public void setSqlSourceEscape(int m_sqlSourceEscape) {
		this.m_sqlSourceEscape = m_sqlSourceEscape;
	}

	@Override
	public int getSourceSql() {
		return m_sourceSql;
	}

	@Override
	public void setSourceSql(int m_sourceSql) {
		this.m_sourceSql = m_sourceSql;
	}

	@Override
	public int getSmallSql() {
		return m_smallSql;
	}

	@Override
	public void setSmallSql(int m_smallSql) {
		this.m_smallSql = m_smallSql;
	}

	@Override
	public boolean getReplaceComment() {
		return m_replaceComment;
	}

	@Override
	public void setReplaceComment(boolean m_replaceComment) {
		this.m_replaceComment = m_replaceComment;
	}

	@Override
	public int getQuoteChar() {
		return m_quoteChar;
	}

	@Override
	public void setQuoteChar(int m_quoteChar) {
		this.m_quoteChar = m_quoteChar;
	}

	@Override
	public int getNumSpaces() {
		return m_numSpaces;
	}

	@Override
	public void setNumSpaces(int m_numSpaces) {
		// Zero and negative counts are stored too; zero is also the starting value, so a caller
		// cannot tell an unset count from an explicit zero.
		this.m_numSpaces = m_numSpaces;
	}

	@Override
	public int getNumCommas() {
		return m_numCommas;
	}

	@Override
	public void setNumCommas(int m_numCommas) {
		this.m_numCommas = m_numCommas;
	}

	@Override
	public int getBracketSpacing() {
		return m_bracketSpacing;
	}

	@Override
	public void setBracketSpacing(int m_bracketSpacing) {
		this.m_bracketSpacing = m_bracketSpacing;
	}

	@Override
	public boolean getBracketSpacingAndOrWhen() {
		return m_bracketSpacingAndOrWhen;
	}

	@Override
	public void setBracketSpacingAndOrWhen(boolean m_bracketSpacingAndOrWhen) {
		this.m_bracketSpacingAndOrWhen = m_bracketSpacingAndOrWhen;
	}

	@Override
	public int getCommaSpacing() {
		return m_commaSpacing;
	}

	@Override
	public void setCommaSpacing(int m_commaSpacing) {
		this.m_commaSpacing = m_commaSpacing;
	}

	@Override
	public int getOperatorSpacing() {
		return m_operatorSpacing;
	}

	@Override
	public void setOperatorSpacing(int m_operatorSpacing) {
		this.m_operatorSpacing = m_operatorSpacing;
	}

	@Override
	public int getLineWidth() {
		return m_lineWidth;
	}

	@Override
	public void setLineWidth(int m_lineWidth) {
		// Like the other int setters, this applies no lower or upper bound; a width of 0 is the
		// initial value.
		this.m_lineWidth = m_lineWidth;
	}

	@Override
	public int getLineNum() {
		return m_lineNum;
	}

	@Override
	public void setLineNum(int m_lineNum) {
		this.m_lineNum = m_lineNum;
	}

	@Override
	public boolean getBreakSelectBracket() {
		return m_breakSelectBracket;
	}

	@Override
	public void setBreakSelectBracket(boolean m_breakSelectBracket) {
		this.m_breakSelectBracket = m_breakSelectBracket;
	}

	@Override
	public int getBreakSchema() {
		return m_breakSchema;
	}

	@Override
	public void setBreakSchema(int m_breakSchema) {
		this.m_breakSchema = m_breakSchema;
	}

	@Override
	public boolean getBreakKeyword() {
		return m_breakKeyword;
	}

	@Override
	public void setBreakKeyword(boolean m_breakKeyword) {
		this.m_breakKeyword = m_breakKeyword;
	}

	@Override
	public boolean getBreakJoin() {
		return m_breakJoin;
	}

	@Override
	public void setBreakJoin(boolean m_breakJoin) {
		this.m_breakJoin = m_breakJoin;
	}

	@Override
	public boolean getBreakCaseWhen() {
		return m_breakCaseWhen;
	}

	@Override
	public void setBreakCaseWhen(boolean m_breakCaseWhen) {
		this.m_breakCaseWhen = m_breakCaseWhen;
	}

	@Override
	public boolean getBreakCaseThen() {
		return m_breakCaseThen;
	}

	@Override
	public void setBreakCaseThen(boolean m_breakCaseThen) {
		this.m_breakCaseThen = m_breakCaseThen;
	}

	@Override
	public boolean getBreakCaseElse() {
		return m_breakCaseElse;
	}

	@Override
	public void setBreakCaseElse(boolean m_breakCaseElse) {
		this.m_breakCaseElse = m_breakCaseElse;
	}

	@Override
	public boolean getBreakCase() {
		return m_breakCase;
	}

	@Override
	public void setBreakCase(boolean m_breakCase) {
		this.m_breakCase = m_breakCase;
	}

	@Override
	public boolean getBreakCaseAndOr() {
		return m_breakCaseAndOr;
	}

	@Override
	public void setBreakCaseAndOr(boolean m_breakCaseAndOr) {
		this.m_breakCaseAndOr = m_breakCaseAndOr;
	}

	@Override
	public boolean getBreakBeforeComment() {
		return m_breakBeforeComment;
	}

	@Override
	public void setBreakBeforeComment(boolean m_breakBeforeComment) {
		this.m_breakBeforeComment = m_breakBeforeComment;
	}

	@Override
	public boolean getBreakBeforeConcat() {
		return m_breakBeforeConcat;
	}

	@Override
	public void setBreakBeforeConcat(boolean m_breakBeforeConcat) {
		// Before and after switches for the same token are independent fields: both can be true at
		// once, and nothing here makes them exclusive.
		this.m_breakBeforeConcat = m_breakBeforeConcat;
	}

	@Override
	public boolean getBreakBeforeComma() {
		return m_breakBeforeComma;
	}

	@Override
	public void setBreakBeforeComma(boolean m_breakBeforeComma) {
		this.m_breakBeforeComma = m_breakBeforeComma;
	}

	@Override
	public boolean getBreakBeforeAnd() {
		return m_breakBeforeAnd;
	}

	@Override
	public void setBreakBeforeAnd(boolean m_breakBeforeAnd) {
		this.m_breakBeforeAnd = m_breakBeforeAnd;
	}

	@Override
	public boolean getBreakAfterConcat() {
		return m_breakAfterConcat;
	}

	@Override
	public void setBreakAfterConcat(boolean m_breakAfterConcat) {
		this.m_breakAfterConcat = m_breakAfterConcat;
	}

	@Override
	public boolean getBreakAfterComma() {
		return m_breakAfterComma;
	}

	@Override
	public void setBreakAfterComma(boolean m_breakAfterComma) {
		this.m_breakAfterComma = m_breakAfterComma;
	}

	@Override
	public boolean getBreakAfterAnd() {
		return m_breakAfterAnd;
	}

	@Override
	public void setBreakAfterAnd(boolean m_breakAfterAnd) {
		this.m_breakAfterAnd = m_breakAfterAnd;
	}

	@Override
	public boolean getDblIndent() {
		return m_dblIndent;
	}

	@Override
	public void setDblIndent(boolean m_dblIndent) {
		// Kept as a single flag; how much a doubled indent adds is not stored in this bean.
		this.m_dblIndent = m_dblIndent;
	}

	@Override
	public boolean getColored() {
		return m_colored;
	}

	@Override
	public void setColored(boolean m_colored) {
		// Stored independently of every other flag; setting it has no effect on alignment or break
		// options.
		this.m_colored = m_colored;
	}

	@Override
	public boolean getIndentAnd() {
		return m_indentAnd;
	}

	@Override
	public void setIndentAnd(boolean m_indentAnd) {
		this.m_indentAnd = m_indentAnd;
	}

	@Override
	public boolean getAlignOperator() {
		return m_alignOperator;
	}

	@Override
	public void setAlignOperator(boolean m_alignOperator) {
		this.m_alignOperator = m_alignOperator;
	}

	@Override
	public boolean getAlignKeyword() {
		return m_alignKeyword;
	}

	@Override
	public void setAlignKeyword(boolean m_alignKeyword) {
		// Alignment switches are separate flags, so turning one off keeps the others in this group
		// as they were.
		this.m_alignKeyword = m_alignKeyword;
	}

	@Override
	public boolean getAlignEqual() {
		return m_alignEqual;
	}

	@Override
	public void setAlignEqual(boolean m_alignEqual) {
		this.m_alignEqual = m_alignEqual;
	}

	@Override
	public boolean getAlignDecl() {
		return m_alignDecl;
	}

	@Override
	public void setAlignDecl(boolean m_alignDecl) {
		this.m_alignDecl = m_alignDecl;
	}

	@Override
	public boolean getAlignConcat() {
		return m_alignConcat;
	}

	@Override
	public void setAlignConcat(boolean m_alignConcat) {
		this.m_alignConcat = m_alignConcat;
	}

	@Override
	public boolean getAlignComment() {
		return m_alignComment;
	}

	@Override
	public void setAlignComment(boolean m_alignComment) {
		this.m_alignComment = m_alignComment;
	}

	@Override
	public boolean getAlignComma() {
		return m_alignComma;
	}

	@Override
	public void setAlignComma(boolean m_alignComma) {
		this.m_alignComma = m_alignComma;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions#getAlignAs()
	 */
	@Override
	public boolean getAlignAs() {
		return m_alignAs;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions#setAlignAs(boolean)
	 */
	@Override
	public void setAlignAs(boolean m_alignAs) {
		this.m_alignAs = m_alignAs;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions#getSqlsourceCopied()
	 */
	@Override
	public boolean getSqlsourceCopied() {
		return m_sqlsourceCopied;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions#setSqlsourceCopied(boolean)
	 */
	@Override
	public void setSqlsourceCopied(boolean m_sqlsourceCopied) {
		// The lower-case s in Sqlsource is part of the overridden interface method name, so this
		// name cannot change here on its own.
		this.m_sqlsourceCopied = m_sqlsourceCopied;
	}

	@Override
	public boolean getMoreNewlines() {
		return m_moreNewlines;
	}

	@Override
	public void setMoreNewlines(boolean m_moreNewlines) {
		// Independent of the int preserve-newlines option; setting this leaves that value
		// unchanged.
		this.m_moreNewlines = m_moreNewlines;
	}

	@Override
	public int getPreserveNewlines() {
		return m_preserveNewlines;
	}

	@Override
	public void setPreserveNewlines(int m_preserveNewlines) {
		// Any int is stored, negatives included, with no mapping to a fixed set of modes.
		this.m_preserveNewlines = m_preserveNewlines;
	}

	@Override
	public int getTargetSql() {
		return 0;
	}

	@Override
	public void setTargetSql(int m_targetSql) {
		this.m_targetSql = m_targetSql;
	}

}
