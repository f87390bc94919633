package oracle.dss.util;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public interface MemberContext {

	char ENTRY_SEPARATOR = '*';
	char DIMENSION_SEPARATOR = ':';
	char MEMBER_SEPARATOR = '+';
	char ESCAPE_CHAR = '-';

	/**
	 * Each _S string is derived from its char above, so changing a separator char updates its
	 * string form too.
	 */
	@CodeSharingSafe("StaticField")
	static final String ENTRY_SEPARATOR_S   = String.valueOf(ENTRY_SEPARATOR);
	@CodeSharingSafe("StaticField")
	static final String DIMENSION_SEPARATOR_S = String.valueOf(DIMENSION_SEPARATOR);
	@CodeSharingSafe("StaticField")
	static final String MEMBER_SEPARATOR_S = String.valueOf(MEMBER_SEPARATOR);
	/**
	 * Lists the three separators only, and ESCAPE_CHAR is not among them.
	 */
	@CodeSharingSafe("StaticField")
	static final char[] ESCAPE_CHARS = {ENTRY_SEPARATOR, DIMENSION_SEPARATOR, MEMBER_SEPARATOR};


	/**
	 * Get the unique dimension ID for this member context
	 */
	String getDimID();

	/**
	 * Get the dimension index for this member context
	 */
	int getDimIndex();

	/**
	 * Get the member id for a specific member
	 */
	String getMemberID(int memberIndex);

	/**
	 * Get the member count
	 */
	int getMemberCount();

	/**
	 * Get the member index for a specific member
	 */
	int getMemberIndex(String strID);

	/**
	 * Indicates whether some other member context is "equal to" this
	 * one.
	 * This must be implemented explicitly. Don't use the equals method
	 * which is already taken by MemberContext's being objects.
	 */

	boolean	equals(MemberContext obj);
}
